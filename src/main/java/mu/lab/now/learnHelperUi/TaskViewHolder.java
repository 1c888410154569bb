/*
 * Holds one task row's views and opens TaskDetailActivity when the row's container is tapped,
 * passing the course id, task id and a list type. The tap also marks the record read in memory and
 * updates the row's look at once, without rebinding.
 */
package mu.lab.now.learnHelperUi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;

import mu.lab.thulib.learndb.LearnModel;

public class TaskViewHolder extends AbstractSwipeableItemViewHolder {
        final TaskAdapter adapter;
        TextView titleView,statusView,dateView,summaryView;
        public View container;
        /**
         * Read in bindTaskView to set the row's slide; starts false.
         */
        boolean swiped;

    @Override
    public View getSwipeableContainerView(){
        // Only this inner container slides during a swipe, so the rest of the row stays in place.
        return container;
    }

        public TaskViewHolder(TaskAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            container = view.findViewById(R.id.course_task_container);
            titleView= (TextView)view.findViewById(R.id.course_task_title);
            statusView= (TextView)view.findViewById(R.id.course_task_status);
            dateView= (TextView)view.findViewById(R.id.course_task_date);
            summaryView= (TextView)view.findViewById(R.id.course_task_summary);
            swiped = false;

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();

                    LearnModel.Record record = adapter.tasks.get(getAdapterPosition());
                    intent.putExtra("CourseId", record.courseId);
                    intent.putExtra("TaskId", record.taskId);

                    titleView.getPaint().setFakeBoldText(false);
                    // Changes only the in-memory record; TaskDetailActivity writes the read mark
                    // to the database.
                    record.read = true;

                    // The type sent is taken from the list's first record, e.g. a list that starts
                    // with a DetailedRecord sends HOMEWORK.
                    LearnModel.Record task=adapter.tasks.get(0);
                    if (task instanceof LearnModel.DetailedRecord) {
                        intent.putExtra("TaskType", ListType.HOMEWORK.ordinal());
                    }
                    else {
                        intent.putExtra("TaskType", ListType.NOTICE.ordinal());
                        // Only notices show read status here; homework rows show done status,
                        // which opening a row does not change.
                        statusView.setText(R.string.read);
                        statusView.setTextColor(Color.BLACK);
                    }

                    Context context = view.getContext();
                    intent.setClass(context, TaskDetailActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }
