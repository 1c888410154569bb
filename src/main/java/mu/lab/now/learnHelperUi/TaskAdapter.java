/*
 * Shows a course's notices or homework as swipeable rows and writes swipe results back to
 * LearnDatabase. Binding fills the title, date, a short summary and a status from each
 * LearnModel.Record, picking fields by the record's subclass. The swipe library calls the on*
 * methods, and each forwards to a public helper. A completed swipe to either side removes the row,
 * toggles the record's done flag and stores it. setTasks swaps in a whole new list.
 */
package mu.lab.now.learnHelperUi;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.LegacySwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mu.lab.thulib.learndb.LearnDatabase;
import mu.lab.thulib.learndb.LearnModel;

public class TaskAdapter extends RecyclerView.Adapter<TaskViewHolder> implements LegacySwipeableItemAdapter<TaskViewHolder> {
    /**
     * Held by reference: swipes remove rows from it in place, and the view holders read it when a
     * row is tapped.
     */
    List<LearnModel.Record> tasks;

    public TaskAdapter(ArrayList<LearnModel.Record> tasks) {
        super();
        this.tasks=tasks;
        // Stable ids come from taskId, so task ids must be unique within one list.
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position)
    {
        // The same taskId is sent as "TaskId" when a row is opened.
        return tasks.get(position).taskId;
    }

    public TaskViewHolder createTaskViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_task,parent,false);
        return new TaskViewHolder(this,view);
    }

    public void bindTaskView(TaskViewHolder holder, int position) {
        LearnModel.Record record = tasks.get(position);

        // Titles may hold HTML, so they are rendered rather than shown raw.
        holder.titleView.setText(Html.fromHtml(record.title));

        // A BodyRecord shows its publish date and any other record shows its deadline, each after
        // a prefix string resource.
        if (record instanceof LearnModel.BodyRecord) {
            holder.dateView.setText(holder.dateView.getResources().getString(R.string.publish)+ DateFormat.getDateInstance().format(record.startDate));
        }
        else {
            holder.dateView.setText(holder.dateView.getResources().getString(R.string.deadline)+DateFormat.getDateInstance().format(record.endDate));
        }

        // Summary from detail: tabs and line breaks removed, then cut to 20 chars. A 25-char text
        // shows 20 chars plus "..."; a 20-char text is unchanged.
        String summary=stripLineBreaks(Html.fromHtml(record.detail).toString());
        int length=summary.length();
        if (length >20) 
            length=20;
        holder.summaryView.setText(summary.subSequence(0,length)+
                (length<summary.length()?"...":""));

        // A DetailedRecord shows done or undone. Other records show read or unread.
        if (record instanceof LearnModel.DetailedRecord) {
            holder.statusView.setText(record.done?R.string.done:R.string.undone);
            holder.statusView.setTextColor(record.done?Color.BLACK:Color.RED);
        }
        else{
            holder.statusView.setText(record.read?R.string.read:R.string.unread);
            holder.statusView.setTextColor(record.read?Color.BLACK:Color.RED);
        }

        // Rebinding a reused holder resets its slide: fully out if it is marked swiped, otherwise
        // at rest.
        holder.setSwipeItemSlideAmount(holder.swiped?Float.MAX_VALUE:0);

        // Unread records get a bold title; the else branch clears bold text left over from a
        // recycled row.
        if (!record.read) {
            holder.titleView.getPaint().setFakeBoldText(true);
        } else {
            holder.titleView.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Removes every tab, carriage return and line feed, e.g. "a\tb\r\nc" becomes "abc"; null gives
     * an empty string, so callers can always take its length.
     */
    public static String stripLineBreaks(String origin)
    {
        if(origin!=null)
        {
            Matcher matcher=Pattern.compile("\t|\r|\n").matcher(origin);
            return matcher.replaceAll("");
        }
        else
            return "";
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        bindTaskView(holder, position);
    }

    /**
     * Both horizontal directions may start a swipe, wherever the touch lands.
     */
    @Override
    public int onGetSwipeReactionType(TaskViewHolder holder, int position, int x, int y) {
        return getSwipeReactionType(holder, position ,x, y);
    }

    public int getSwipeReactionType(TaskViewHolder holder, int position, int x, int y) {
        // swipe reaction flags of the swipe manager
        return RecyclerViewSwipeManager.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSetSwipeBackground(TaskViewHolder holder, int position, int type) {
        setSwipeBackground(holder, position, type);
    }

    /**
     * The background reflects done before the swipe toggles it.
     */
    public void setSwipeBackground(TaskViewHolder holder, int position, int type) {
        LearnModel.Record record = tasks.get(position);
        // For example, a record not yet done shows the bg_swipe_item_done background while it
        // slides.
        int bgRes = record.done?R.drawable.bg_swipe_item_archived:R.drawable.bg_swipe_item_done;

        holder.itemView.setBackgroundResource(bgRes);
    }

    /**
     * The action returned here comes back as the action argument of onPerformAfterSwipeReaction.
     */
    @Override
    public int onSwipeItem(TaskViewHolder holder, int position, int result) {
        return getSwipeResult(holder, position ,result);
    }

    public int getSwipeResult(TaskViewHolder holder, int position, int result) {
        // after-swipe action of the swipe manager: a cancelled swipe leaves the row in place
        return result >= RecyclerViewSwipeManager.RESULT_SWIPED_LEFT
                ? RecyclerViewSwipeManager.AFTER_SWIPE_REACTION_REMOVE_ITEM
                : RecyclerViewSwipeManager.AFTER_SWIPE_REACTION_DEFAULT;
    }

    @Override
    public void onPerformAfterSwipeReaction(TaskViewHolder holder, int position, int result, int action) {
        performSwipeAction(holder, position, result, action);
    }

    /**
     * Removing the item is what getSwipeResult returns for a swipe to either side: it flips
     * done, saves it and removes the row from this list. A cancelled swipe changes nothing.
     */
    public void performSwipeAction(TaskViewHolder holder, int position, int result, int action) {
        LearnModel.Record record=this.tasks.get(position);
        // The list is indexed by the position the swipe manager passes, while the removal notice
        // uses the holder's own position.
        int adapterPosition = holder.getPosition();

        // Homework (DetailedRecord) and notices are stored through different LearnDatabase calls;
        // otherwise both branches act the same.
        if (record instanceof LearnModel.DetailedRecord) {
            if (action == RecyclerViewSwipeManager.AFTER_SWIPE_REACTION_REMOVE_ITEM) {
                // The flag is flipped in memory first, so the stored value and the record agree.
                record.done = !record.done;
                LearnDatabase.setHomeworkDone(record.courseId, record.taskId, record.done);
                // The row leaves this list either way, e.g. an undone homework that is swiped
                // becomes done and disappears from the list.
                tasks.remove(position);
                notifyItemRemoved(adapterPosition);
            }
        } else {
            if (action == RecyclerViewSwipeManager.AFTER_SWIPE_REACTION_REMOVE_ITEM) {
                record.done = !record.done;
                LearnDatabase.setNoticeDone(record.courseId, record.taskId, record.done);
                tasks.remove(position);
                notifyItemRemoved(adapterPosition);
            }
        }
    }

    public void setTasks(List<LearnModel.Record> tasks) {
        // The old size must be reported before the field is replaced; otherwise the removal notice
        // would use the new list's size.
        notifyItemRangeRemoved(0, this.tasks.size());
        this.tasks = tasks;
        notifyItemRangeInserted(0, this.tasks.size());
    }
}
