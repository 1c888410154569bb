/*
 * Holds the three text views of one course row and opens CourseDetailActivity for that course when
 * the row is tapped.
 */
package mu.lab.now.learnHelperUi;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import mu.lab.thulib.learndb.LearnModel;

/**
 * Course row. It sends the course's name as "CourseName" and its id as "CourseId".
 */
public class CourseViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept so that a tap reads the adapter's current courses list, which setCourses may have
         * replaced after this holder was made.
         */
        final CourseAdapter adapter;
        public TextView titleView,unreadView,undoneView;
        public CourseViewHolder(CourseAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            titleView = (TextView)view.findViewById(R.id.course_detail_title);
            unreadView = (TextView)view.findViewById(R.id.course_not_read);
            undoneView = (TextView)view.findViewById(R.id.course_not_done);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();

                    // getAdapterPosition gives the row's position at tap time rather than when it
                    // was first bound, so the right course is found after list updates.
                    LearnModel.Option course=adapter.courses.get(getAdapterPosition());

                    intent.putExtra("CourseName", course.courseName);
                    intent.putExtra("CourseId", course.courseId);

                    Context context = view.getContext();
                    // The context comes from the tapped view, so whatever context shows the list
                    // can start the activity.
                    intent.setClass(context, CourseDetailActivity.class);
                    context.startActivity(intent);
                }
            });
        }


    }
