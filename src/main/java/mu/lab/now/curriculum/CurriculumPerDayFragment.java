/*
 * Shows one day's courses in an expandable list inside the curriculum pager. onCreateView reads
 * the day from the arguments and loads that day's courses from TimetableSync. It wraps a
 * CurriculumAdapter for expanding and then swiping, and registers the fragment as a grid listener
 * so onGridUpdated can redraw the list. The expand state is saved under a fixed key and handed
 * back to a new expandable item manager when the view is rebuilt. onDestroy undoes both the
 * registration and the wrapping.
 */
package mu.lab.now.curriculum;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;

import mu.lab.tunet.R;
import mu.lab.thulib.curriculum.Course;
import mu.lab.thulib.curriculum.GridListener;
import mu.lab.thulib.curriculum.TimetableSync;

/**
 * A fragment containing a Curriculum list for each day.
 */
public class CurriculumPerDayFragment extends Fragment implements GridListener{

    public CurriculumAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerViewExpandableItemManager expandManager;

    private RecyclerViewTouchActionGuardManager touchGuardManager;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerView.Adapter wrappedAdapter;

    /**
     * One-based day passed to TimetableSync.getWeekCourses. newInstance puts it in the arguments,
     * which a fragment rebuilt after a rotation gets back.
     */
    private int dayIndex = 1;

    /**
     * The activity passes 1 to 7, and the value reaches getWeekCourses unchanged.
     */
    public static CurriculumPerDayFragment newInstance(int dayIndex) {
        CurriculumPerDayFragment fragment  = new CurriculumPerDayFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("dayIndex", dayIndex);
        fragment.setArguments(arguments);
        return fragment;
    }

    public CurriculumPerDayFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_curriculum_list, null);
        // Falls back to the field's current value, 1 at first, when the key is absent.
        // getArguments() must not be null, so the fragment has to be made by newInstance.
        dayIndex = getArguments().getInt("dayIndex", dayIndex);

        // touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // swipe manager
        swipeManager = new RecyclerViewSwipeManager();

        // expandable item manager, restored from the saved state if any
        final Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        // Gets the state that onSaveInstanceState stored, or null on first creation.
        expandManager = new RecyclerViewExpandableItemManager(eimSavedState);

        // The adapter and the listener registration share this same list object. The adapter is
        // created before registering, so onGridUpdated never finds it null from this registration.
        ArrayList<Course> courses = TimetableSync.getWeekCourses(dayIndex);

        adapter = new CurriculumAdapter (getActivity(), courses);
        TimetableSync.addListener(courses, this);

        //wrap for expanding and swiping
        wrappedAdapter = expandManager.createWrappedAdapter(adapter);
        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);

        final SwipeDismissItemAnimator animator = new SwipeDismissItemAnimator();

        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);

        touchGuardManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);
        expandManager.attachRecyclerView(recyclerView);

        return rootView;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_curriculum, menu);
    }

    /**
     * Key shared by onSaveInstanceState and onCreateView for the expandable item manager's state.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The manager is null before the view exists and after onDestroy, and then nothing is
        // saved.
        if (expandManager != null) {
            outState.putParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER, expandManager.getSavedState());
        }
    }

    /**
     * The fragment stops listening to TimetableSync, managers are released, then the view drops its
     * animator and adapter, then the wrapper chain is released. Fields are nulled so a repeated
     * call does nothing.
     */
    @Override
    public void onDestroy() {
        TimetableSync.removeListener(this);

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }

        if (touchGuardManager != null) {
            touchGuardManager.release();
            touchGuardManager = null;
        }

        if (expandManager != null) {
            expandManager.release();
            expandManager = null;
        }

        if (recyclerView != null) {
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        super.onDestroy();
    }

    /**
     * Called through the TimetableSync registration. It redraws every row from the adapter's list,
     * which is the one handed to addListener.
     */
    @Override
    public void onGridUpdated() {
        adapter.notifyDataSetChanged();
    }

}
