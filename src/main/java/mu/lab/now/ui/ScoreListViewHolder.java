/*
 * Gives ScoreListAdapter the name, score and term views of one row to fill, plus the row container
 * that takes its click listener.
 */
package mu.lab.now.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Holds the score_item row views, found once per row.
 */
public class ScoreListViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView scoreView;
    public TextView termView;
    View container;

    public ScoreListViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.score_item_container);
        nameView = (TextView) itemView.findViewById(R.id.score_info_name);
        // The score and term views use gpa_info_ ids even though they sit inside the score_item
        // layout.
        scoreView = (TextView) itemView.findViewById(R.id.gpa_info_score);
        termView = (TextView) itemView.findViewById(R.id.gpa_info_term);
    }

}
