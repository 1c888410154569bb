/*
 * Child row holder for the expandable course list; it keeps its adapter, and the adapter never
 * fills it with data.
 */
package mu.lab.now.curriculum;

import android.view.View;

public class ChildViewHolder extends CurriculumViewHolder {
    final CurriculumAdapter adapter;

    public ChildViewHolder(CurriculumAdapter adapter, View itemView) {
        super(adapter, itemView);
        this.adapter =  adapter;

    }
}
