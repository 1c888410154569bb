/*
 * Holds one course row's four text views, looked up once from the group layout so that binding can
 * fill them without searching again.
 */
package mu.lab.now.curriculum;

import android.view.View;
import android.widget.TextView;

import mu.lab.tunet.R;

public class GroupViewHolder extends CurriculumViewHolder {
    final CurriculumAdapter adapter;

    TextView courseView;
    TextView indexView;
    TextView placeView;
    TextView dayView;

    /**
     * The last listener the adapter built for this holder; the adapter also sets it on the course
     * and venue views.
     */
    View.OnClickListener clickListener;

    public GroupViewHolder(CurriculumAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter =  adapter;

        courseView = (TextView) itemView.findViewById(R.id.curr_gp_course);
        indexView = (TextView) itemView.findViewById(R.id.curr_gp_index);
        placeView = (TextView) itemView.findViewById(R.id.curr_gp_place);
        dayView = (TextView) itemView.findViewById(R.id.curr_gp_day);
    }
}
