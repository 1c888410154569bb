/*
 * Lists every course record from GPALoader, one per row, with the course name, its score or pass
 * grade, and its academic year and term. Tapping a row opens a dialog with the record's
 * description. Records are read from the loader when each row binds, so the list reflects the
 * loader once ScoreListFragment installs this adapter.
 */
package mu.lab.now.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;

import mu.lab.thulib.gpa.GPAInfo;
import mu.lab.thulib.gpa.GPALoader;

public class ScoreListAdapter extends RecyclerView.Adapter<ScoreListViewHolder> {

    private Activity activity = null;

    public ScoreListAdapter(Activity activity) {
        this.activity = activity;
    }

    public ScoreListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        ContextThemeWrapper ctw = new ContextThemeWrapper(parent.getContext(), R.style.GPATerm);
        View thisView = activity.getLayoutInflater().cloneInContext(ctw)
                .inflate(R.layout.score_item, parent, false);
        return new ScoreListViewHolder(thisView);
    }

    public void bindScore(ScoreListViewHolder holder, int dataSetPosition) {

        // Held as final so the click listener shows the record bound at this row.
        final GPAInfo score = GPALoader.getInfo(dataSetPosition);
        holder.container.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showScoreDetail(score);
            }
        });
        holder.nameView.setText(score.name);
        // A scored record shows score(gradePoint, letterGrade), for example 90(4.0, A). Any other
        // record shows its pass grade text instead.
        if (score.scored)
            holder.scoreView.setText(String.valueOf(score.score)+"("+String.valueOf(score.gradePoint)+", "+ score.letterGrade +")");
        else
            holder.scoreView.setText(score.passGrade.getText(activity));
        // The year and the following year are joined by a hyphen, so year N gives "N-(N+1)",
        // followed by a space and the term's text.
        String term = String.valueOf(score.year)+"-"+String.valueOf(score.year+1)+" "+score.term.getText(activity);
        holder.termView.setText(term);
    }

    @Override
    public ScoreListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ScoreListViewHolder viewHolder, int pos) {
        bindScore(viewHolder, pos);

    }

    @Override
    public int getItemCount() {
        // Positions 0 to count minus 1 are passed to GPALoader.getInfo in bindScore.
        return GPALoader.getInfoCount();
    }

    final void showScoreDetail(GPAInfo score) {
        // Built and shown at once; the body text comes from score.describe.
        new MaterialDialog.Builder(activity)
                .title(score.name)
                .content(score.describe(activity))
                .positiveText(android.R.string.ok)
                .backgroundColorRes(android.R.color.white)
                .contentColorRes(R.color.gpa_detail_text)
                .titleColorRes(android.R.color.black)
                .show();
    }
}
