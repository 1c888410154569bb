/*
 * Base holder for the expandable list rows, giving each group and child holder a reference to the
 * CurriculumAdapter that created it.
 */
package mu.lab.now.curriculum;

import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public abstract class CurriculumViewHolder extends AbstractExpandableItemViewHolder {
    final CurriculumAdapter adapter;

    public CurriculumViewHolder(CurriculumAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}
