/*
 * Feeds a RecyclerView with course rows: each row is inflated from item_learn, wrapped in a
 * CourseViewHolder and filled with a course's name, unread notice count and undone homework count.
 * The list is held by reference and can be replaced through setCourses, after which the caller
 * must notify the adapter itself, as LearnHelperActivity does.
 */
package mu.lab.now.learnHelperUi;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mu.lab.thulib.learndb.LearnModel;

public class CourseAdapter extends RecyclerView.Adapter<CourseViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    ArrayList<LearnModel.Option> courses=null;

    public CourseAdapter(ArrayList<LearnModel.Option> courses) {
        super();
        this.courses=courses;
    }

    public void setCourses(ArrayList<LearnModel.Option> courses) {
        this.courses = courses;
    }

    public CourseViewHolder createCourseViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learn,parent,false);
        return new CourseViewHolder(this,view);
    }

    public void bindCourseViewHolder(CourseViewHolder holder, int position) {
        LearnModel.Option course=courses.get(position);
        holder.titleView.setText(course.courseName);
        // The counts are ints, so they are turned into strings by concatenation; passing an int
        // straight to setText would be taken as a resource id.
        holder.unreadView.setText(""+course.unreadNotices);
        holder.undoneView.setText(""+course.undoneHomeworks);
    }

    @Override
    public int getItemCount() {
        return courses==null?0:courses.size();
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCourseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {
        bindCourseViewHolder(holder, position);
    }

}
