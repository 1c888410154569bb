/*
 * RecyclerView adapter for the navigation drawer. It reads four parallel resource arrays (icons,
 * icon colors, titles and type strings), all indexed by row position. Binding a row sets its icon,
 * tint and title, and attaches a click listener. The listener closes the drawer and calls the
 * TUNetActivity method matching the row's type string. Binding the feedback row also hands its
 * label view to the activity.
 */
package mu.lab.tunet.ui;

import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mu.lab.tunet.R;

public class DrawerListAdapter extends RecyclerView.Adapter<DrawerListAdapter.ViewHolder> {
    /**
     * The four arrays are read by the same position index, so their entries must line up.
     */
    TypedArray icons;
    TypedArray iconColors;
    TypedArray texts;
    String[] types;
    TUNetActivity activity;

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        bindItemViewHolder(viewHolder, i);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }


    DrawerListAdapter(TUNetActivity activity) {
        icons = activity.getResources().obtainTypedArray(R.array.navigation_icons);
        iconColors = activity.getResources().obtainTypedArray(R.array.navigation_icon_colors);
        texts = activity.getResources().obtainTypedArray(R.array.navigation_options);
        types = activity.getResources().getStringArray(R.array.navigation_option_types);
        this.activity = activity;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The listener captures position at bind time and reads types[position] only when clicked.
     */
    public void bindItemViewHolder(final ViewHolder holder, final int position) {
        holder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.mDrawerLayout.closeDrawers();
                // Switch on the type string; an unknown type only closes the drawer.
                switch (types[position]) {
                    case "settings":
                        activity.openSettings();
                        break;

                    case "help":
                        activity.openHelp();
                        break;

                    case "feedback":
                        activity.openFeedback();
                        break;

                    case "update":
                        activity.checkForUpdate();
                        break;

                    case "learnHelper":
                        activity.openLearnHelper();
                        break;

                    case "curriculum":
                        activity.openCurriculum();
                        break;

                    case "gpacalculator":
                        activity.openGpaCalculator();
                        break;

                    case "debug":
                        activity.openDebug();
                        break;

                    default:
                        break;
                }
            }
        });

        // A missing entry yields -1 as the resource id.
        holder.mIcon.setImageResource(icons.getResourceId(position, -1));
        // Falls back to R.color.darkgrey when the row has no color entry.
        holder.mIcon.setColorFilter(activity.getResources().getColor(iconColors.getResourceId(position, R.color.darkgrey)));
        holder.mTitle.setText(texts.getResourceId(position, -1));

        // the feedback label needs reference to set visibility
        if (types[position].equals("feedback"))
            activity.feedbackLabel = ((TextView) holder.mItem.findViewById(R.id.textViewFeedbackLabel));
    }

    @Override
    public int getItemCount() {
        // One fewer than the icon count, so the last array entry is never shown; 9 icons give 8
        // rows.
        return icons.length() - 1;
    }

    /**
     * Caches the row's icon and title views so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        View mItem;
        ImageView mIcon;
        TextView mTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mItem = itemView;
            mIcon = ((ImageView) mItem.findViewById(R.id.navigationIcon));
            mTitle = ((TextView) mItem.findViewById(R.id.navigationTitle));
        }
    }
}
