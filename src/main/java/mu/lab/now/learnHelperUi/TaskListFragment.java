/*
 * Builds one task list for a course, showing undone notices or undone homework as chosen by the
 * "listType" argument, and makes its rows swipeable. The plain TaskAdapter stays public so
 * CourseDetailActivity can replace its data. The RecyclerView itself is given the swipe manager's
 * wrapper around that adapter.
 */
package mu.lab.now.learnHelperUi;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import mu.lab.thulib.learndb.LearnDatabase;

public class TaskListFragment extends Fragment {
    private String courseId = null;
    private RecyclerView recyclerView = null;

    /**
     * Created in onCreateView, so it is null until the fragment's view exists.
     */
    public TaskAdapter adapter;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewSwipeManager swipeManager;
    private RecyclerViewTouchActionGuardManager touchGuardManager;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_task_list, null);

        courseId = getArguments().getString("CourseId","");
        // Defaults to 0, the NOTICE ordinal, when the argument is missing.
        int listType = getArguments().getInt("listType",0);

        recyclerView = (RecyclerView)layout.findViewById(R.id.task_recycler_view);

        if (listType == ListType.NOTICE.ordinal()) {
            adapter = new TaskAdapter(LearnDatabase.getUndoneNotices(courseId));
        }
        else {
            adapter = new TaskAdapter(LearnDatabase.getUndoneHomeworks(courseId));
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (savedInstanceState != null) {
            savedInstanceState.getParcelable("RecyclerViewExpandableItemManager");
        }

        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        // Blocks vertical scrolling while a swipe animation runs.
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        swipeManager = new RecyclerViewSwipeManager();
        // Wrapping must come after the adapter is created; the swipe manager calls TaskAdapter's
        // LegacySwipeableItemAdapter methods through this wrapper.
        wrappedAdapter = swipeManager.createWrappedAdapter(adapter);
        final SwipeDismissItemAnimator animator = new SwipeDismissItemAnimator();

        recyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(false);

        // Both managers are attached only after the wrapped adapter and the animator are set.
        touchGuardManager.attachRecyclerView(recyclerView);
        swipeManager.attachRecyclerView(recyclerView);

        return layout;
    }
}
