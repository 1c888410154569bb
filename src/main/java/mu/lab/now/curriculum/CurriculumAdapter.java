/*
 * Feeds one day's course list to an expandable RecyclerView: each Course is a group row, and each
 * group has a single child row that is never bound. Group and child ids are the group position,
 * and setHasStableIds makes the list rely on them. onBindGroupViewHolder fills the row's four text
 * views. For flagged courses active this week, it also attaches a click listener that opens a
 * detail dialog. The expansion check refuses rows that are not clickable, and each bound row is
 * made unclickable.
 */
package mu.lab.now.curriculum;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.ArrayList;

import logging.Logger;
import mu.lab.tunet.R;
import mu.lab.thulib.curriculum.Course;
import mu.lab.thulib.curriculum.TimetableSync;

public class CurriculumAdapter
        extends AbstractExpandableItemAdapter<GroupViewHolder, ChildViewHolder> {
    private final String tag = TimetableSync.class.getName();


    /**
     * Row labels from the course_index array, picked by group position, so the array needs at
     * least as many entries as there are groups.
     */
    private String[] groupNames;
    /**
     * The caller's list is kept as given, and getGroupCount follows its current size.
     */
    private ArrayList<Course> groups;

    Context context;

    public CurriculumAdapter(Context context, ArrayList<Course> groups) {
        this.context = context;
        this.groups = groups;
        groupNames = context.getResources().getStringArray(R.array.course_index);
        setHasStableIds(true); // this is required for expandable feature.
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id equals its group's id, because each group has exactly one child.
        return groupPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_item, parent, false);

        return new GroupViewHolder(this, view);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_child_item, parent, false);

        return new ChildViewHolder(this, view);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int groupPosition, int viewType) {
        // call members of viewHolder and fill them
        final Course course;

        course = groups.get(groupPosition);

        // course.getTime() fills the lesson_number format for the index column.
        holder.indexView.setText(String.format(context.getString(R.string.lesson_number), course.getTime()));
        holder.dayView.setText(groupNames[groupPosition]);
        // Caption, venue and the detail dialog are set only for flagged courses active in the
        // current week, and cleared for the others.
        if (course.isFlagged() && course.isActiveInWeek(TimetableSync.getCurrentWeek())) {
            holder.courseView.setText(course.getCaption());
            holder.placeView.setText(course.getVenue());
            // Builds one line per non-empty field as label, colon, value and semicolon; only the
            // duration line has no trailing newline. Html.fromHtml turns each label's markup into
            // styled text, and string concatenation keeps only its plain characters.
            String message = "";
            if (!course.getTeacher().equals(""))
                message += Html.fromHtml(context.getString(R.string.course_teacher)) + ": " + course.getTeacher() + ";\n";
            if (!course.getVenue().equals(""))
                message += Html.fromHtml(context.getString(R.string.course_location)) + ": " + course.getVenue() + ";\n";
            if (!course.getCourseType().equals(""))
                message += Html.fromHtml(context.getString(R.string.course_type)) + ": " + course.getCourseType() + ";\n";
            if (!course.getDuration().equals(""))
                message += Html.fromHtml(context.getString(R.string.course_duration)) + ": " + course.getDuration() + ";";
            Logger.log(tag, message);
            final String finalmessage = message;
            // The listener is stored on the holder and set on both the course and venue views, so
            // a tap on either opens the same dialog titled with the caption.
            holder.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MaterialDialog.Builder(context)
                            .backgroundColor(context.getResources().getColor(R.color.transparent_primary))
                            .titleColor(context.getResources().getColor(R.color.primaryDarkText))
                            .contentColor(context.getResources().getColor(R.color.secondaryDarkText))
                            .title(course.getCaption())
                            .content(finalmessage)
                            .positiveText(android.R.string.ok)
                            .show();
                }
            };
            holder.courseView.setOnClickListener(holder.clickListener);
            holder.placeView.setOnClickListener(holder.clickListener);
        } else {
            // Holders are reused across rows, so text and listeners are cleared here. Without
            // this, a recycled row would keep the previous course's caption and dialog.
            holder.courseView.setText("");
            holder.placeView.setText("");
            holder.courseView.setOnClickListener(null);
            holder.placeView.setOnClickListener(null);
        }


        // Making the row unclickable makes canExpandOrCollapseGroup return false for it, so taps
        // never expand or collapse groups.
        holder.itemView.setClickable(false);

        // Odd lesson times get the highlight background and even ones the normal background; for
        // example, time 3 is highlighted and time 4 is not.
        if (course.getTime() % 2 != 0) {
            holder.indexView.setBackgroundColor(context.getResources().getColor(R.color.background_highlight));
            holder.dayView.setBackgroundColor(context.getResources().getColor(R.color.background_highlight));
        } else {
            holder.indexView.setBackgroundColor(context.getResources().getColor(R.color.background_normal));
            holder.dayView.setBackgroundColor(context.getResources().getColor(R.color.background_normal));
        }
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int groupPosition, int childPosition, int viewType) {

    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {

        return canExpandOrCollapseGroup(holder, groupPosition, x, y, expand);
    }

    /**
     * Allows expanding or collapsing only when the row's view is both enabled and clickable. The
     * touch position and direction are not used.
     */
    public boolean canExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {

        // check is enabled
        if (!(holder.itemView.isEnabled() && holder.itemView.isClickable())) {
            return false;
        }
        return true;

    }

}
