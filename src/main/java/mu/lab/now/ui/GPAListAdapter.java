/*
 * Lists one row per term summary taken from GPALoader, showing the term title, average score and
 * grade point. Tapping a row opens a dialog with the term's full text. Rows are inflated under the
 * GPATerm style. The count and the data are read from the loader when the list lays out, so they
 * show whatever the loader holds once the fragment installs this adapter.
 */
package mu.lab.now.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import mu.lab.thulib.gpa.GPALoader;
import mu.lab.thulib.gpa.TermSummary;

public class GPAListAdapter extends RecyclerView.Adapter<GPAListViewHolder> {

    /**
     * Supplies the layout inflater and the context used for term titles and the detail dialog.
     */
    private Activity activity = null;

    public GPAListAdapter(Activity activity) {
        this.activity = activity;
    }

    public GPAListViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Wrapping the parent's context in GPATerm makes the inflated row take that style's
        // attributes.
        ContextThemeWrapper ctw = new ContextThemeWrapper(parent.getContext(), R.style.GPATerm);
        View thisView = activity.getLayoutInflater().cloneInContext(ctw)
                .inflate(R.layout.gpa_item, parent, false);
        return new GPAListViewHolder (thisView);
    }

    public void bindTerm(GPAListViewHolder holder, int dataSetPosition) {

        // Held as final so the click listener shows the term bound at this position.
        final TermSummary term = GPALoader.getTerm(dataSetPosition);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermDetail(term);
            }
        });
        String title = term.getTitle(activity);
        holder.nameView.setText(title);
        // Numbers are shown as String.valueOf gives them, with no rounding or formatting.
        holder.avgScoreView.setText(String.valueOf(term.avgScore));
        holder.gradePointView.setText(String.valueOf(term.gradePoint));
    }

    @Override
    public GPAListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(GPAListViewHolder viewHolder, int pos) {
        bindTerm(viewHolder, pos);

    }

    @Override
    public int getItemCount() {
        // Positions 0 to count minus 1 are passed to GPALoader.getTerm in bindTerm.
        return GPALoader.getTermCount();
    }

    final void showTermDetail(TermSummary term) {
        String title = term.getTitle(activity);
        MaterialDialog dlg = new MaterialDialog.Builder(activity)
                .title(title)
                .customView(R.layout.gpa_course_dialog, true)
                .positiveText(android.R.string.ok)
                .backgroundColorRes(android.R.color.white)
                .contentColorRes(R.color.gpa_detail_text)
                .titleColorRes(android.R.color.black)
                .show();
        ((TextView)dlg.getCustomView().findViewById(R.id.gpa_info_detail_context)).setText(term.toText());
    }
}
