/*
 * Looks up the views of one gpa_item row once, so GPAListAdapter can fill term data and set the
 * row's click listener without repeated lookups.
 */
package mu.lab.now.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class GPAListViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView avgScoreView;
    public TextView gradePointView;
    /**
     * The whole-row view that GPAListAdapter gives its click listener.
     */
    View container;

    public GPAListViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.gpa_item_container);
        nameView = (TextView) itemView.findViewById(R.id.gpa_info_name);
        // Found by the gpa_info_credit id, yet GPAListAdapter writes the average score into it.
        avgScoreView = (TextView) itemView.findViewById(R.id.gpa_info_credit);
        gradePointView = (TextView) itemView.findViewById(R.id.gpa_info_GPA);
    }

}
