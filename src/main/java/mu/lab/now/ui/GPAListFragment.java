/*
 * Hosts the term-summary list for the pager's second tab. The list stays empty until the activity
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

public class GPAListFragment extends Fragment {
    private RecyclerView recyclerView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout params are not applied.
        View rootView = inflater.inflate(R.layout.fragment_gpa_list, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gpa_list);
        return rootView;
    }

    public void populateList() {
        // Needs onCreateView to have run, since recyclerView is assigned there. Each call installs
        // a fresh adapter and layout manager.
        GPAListAdapter adapter = new GPAListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }
}
