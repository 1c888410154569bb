/*
 * Backs an expandable help list. Each question is a group with exactly one child, the answer at
 * the same index. Questions and answers come from two parallel string-array resources, and the
 * group count is taken from the questions alone, so the answers array needs at least as many
 * entries. Positions serve as item ids, and a row expands only when its view is enabled and
 * clickable.
 */
package mu.lab.tunet.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import mu.lab.tunet.R;

public class HelpListAdapter extends AbstractExpandableItemAdapter<HelpListAdapter.HelpGroupViewHolder, HelpListAdapter.HelpChildViewHolder> {
    private String[] mQuestions;
    private String[] mAnswers;

    public HelpListAdapter(Context context) {
        mQuestions = context.getResources().getStringArray(R.array.general_help_questions);
        mAnswers = context.getResources().getStringArray(R.array.general_help_answers);

        // Positions can serve as stable ids because the arrays never change after construction.
        setHasStableIds(true);
    }

    @Override
    public int getGroupCount() {
        return mQuestions.length;
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Every question has exactly one child, its answer.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, the child reuses its group's position as its id.
        return groupPosition;
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Groups and children each use a single layout, so one view type is enough for each.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public HelpGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.help_questions, parent, false);
        return new HelpGroupViewHolder(this, v);
    }

    @Override
    public HelpChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.help_answers, parent, false);
        return new HelpChildViewHolder(this, v);
    }

    @Override
    public void onBindGroupViewHolder(HelpGroupViewHolder holder, int groupPosition, int viewType) {
        // Text is parsed as HTML, so the question strings may contain markup.
        holder.questionView.setText(Html.fromHtml(mQuestions[groupPosition]));
        // Marking the row clickable on every bind lets onCheckCanExpandOrCollapseGroup allow
        // toggling.
        holder.itemView.setClickable(true);
    }

    @Override
    public void onBindChildViewHolder(HelpChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // The answer is looked up by group position, since childPosition is always 0.
        holder.answerView.setText(Html.fromHtml(mAnswers[groupPosition]));
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(HelpGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // The tap coordinates are ignored, so a tap anywhere on an enabled, clickable row expands
        // or collapses it.
        return holder.itemView.isEnabled() && holder.itemView.isClickable();

    }

    public abstract class HelpBaseViewHolder extends AbstractExpandableItemViewHolder {
        final HelpListAdapter adapter;

        public HelpBaseViewHolder(HelpListAdapter adapter, View v) {
            super(v);
            this.adapter = adapter;
        }
    }

    public class HelpGroupViewHolder extends HelpBaseViewHolder {
        TextView questionView;

        public HelpGroupViewHolder(HelpListAdapter adapter, View v) {
            super(adapter, v);
            questionView = (TextView) v.findViewById(R.id.question);
        }

    }

    public class HelpChildViewHolder extends HelpBaseViewHolder {
         TextView answerView;

        public HelpChildViewHolder(HelpListAdapter adapter, View v) {
            super(adapter, v);
            answerView = (TextView) v.findViewById(R.id.answer);
        }

    }
}
