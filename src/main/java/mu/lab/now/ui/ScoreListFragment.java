/*
 * Hosts the course score list for the pager's first tab. The list stays empty until the activity
 * calls populateList after loading finishes.
 */
package mu.lab.now.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ScoreListFragment extends Fragment {
    private RecyclerView recyclerView = null;
    /**
     * Holds the adapter from the latest populateList, which each call replaces.
     */
    ScoreListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied.
        View rootView = inflater.inflate(R.layout.fragment_score_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.score_list);
        return rootView;
    }

    /**
     * Needs onCreateView to have run first, since recyclerView is assigned there.
     */
    public void populateList() {
        adapter = new ScoreListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
