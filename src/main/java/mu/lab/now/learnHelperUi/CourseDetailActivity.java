/*
 * Shows one course, picked by the "CourseName" and "CourseId" extras, as two swipeable tabs: a
 * notice list and a homework list. Each tab is a TaskListFragment that learns its course and list
 * type from its arguments. The fragments are created in onCreate and kept in the fragments list,
 * which CoursePagerAdapter reads by position, so notices sit at index 0 and homework at index 1.
 * The filter menu item flips filterEnabled and reloads both lists from LearnDatabase with that
 * flag.
 */
package mu.lab.now.learnHelperUi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import logging.Logger;
import mu.lab.thulib.learndb.LearnDatabase;
import mu.lab.tunet.ui.TUNetAppCompatActivity;

public class CourseDetailActivity extends TUNetAppCompatActivity {
    private Toolbar toolbar = null;
    private ViewPager viewPager = null;
    /**
     * Read by CoursePagerAdapter.getItem, so it must be filled before the pager adapter is set.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    private String courseName = null;
    private String courseId = null;

    private PagerSlidingTabStrip tabStrip = null;

    /**
     * Taken from the fragments on the first use of the filter, since each fragment creates its
     * adapter only in onCreateView.
     */
    TaskAdapter noticeAdapter,homeworkAdapter;

    private Menu menu;
    /**
     * Starts false on each onCreate; each tap on the filter item flips it.
     */
    private boolean filterEnabled;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);

        Intent intent = getIntent();
        courseName = intent.getStringExtra("CourseName");
        courseId = intent.getStringExtra("CourseId");

        filterEnabled = false;

        setupToolbar();

        Bundle noticeBundle = new Bundle();
        noticeBundle.putString("CourseId",courseId);
        // The ordinal is passed as an int; TaskListFragment compares it against
        // ListType.NOTICE.ordinal().
        noticeBundle.putInt("listType", ListType.NOTICE.ordinal());
        TaskListFragment noticeListFragment = new TaskListFragment();
        noticeListFragment.setArguments(noticeBundle);

        fragments.add(noticeListFragment);

        Bundle homeworkBundle = new Bundle();
        homeworkBundle.putString("CourseId",courseId);
        homeworkBundle.putInt("listType", ListType.HOMEWORK.ordinal());
        TaskListFragment homeworkListFragment = new TaskListFragment();
        homeworkListFragment.setArguments(homeworkBundle);

        fragments.add(homeworkListFragment);
        if (Build.VERSION.SDK_INT >= 21 ) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set only after both fragments are in the list, because it reads them by
        // index.
        viewPager.setAdapter(new CoursePagerAdapter(this,getSupportFragmentManager()));
        viewPager.setCurrentItem(0);

        PagerSlidingTabStrip pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        pagerSlidingTabStrip.setShouldExpand(true);
        pagerSlidingTabStrip.setTabPaddingLeftRight(8);
        pagerSlidingTabStrip.setViewPager(viewPager);

        setupTabs();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        if (item.getItemId() == R.id.menu_learn_filter) {
            filterEnabled = !filterEnabled;

            // Both adapters are looked up together once, and later taps reuse the cached pair.
            if (noticeAdapter == null || homeworkAdapter == null) {
                noticeAdapter = ((TaskListFragment)fragments.get(0)).adapter;
                homeworkAdapter = ((TaskListFragment)fragments.get(1)).adapter;
            }

            // Replaces each list wholesale; TaskAdapter.setTasks reports the old rows as removed
            // and the new ones as inserted.
            noticeAdapter.setTasks(LearnDatabase.getNotices(courseId,filterEnabled));
            homeworkAdapter.setTasks(LearnDatabase.getHomeworks(courseId,filterEnabled));

            // The title alternates with the flag: R.string.all while filterEnabled is true,
            // R.string.filter while it is false.
            item.setTitle(filterEnabled?R.string.all:R.string.filter);
            ret = super.onOptionsItemSelected(item);
        } else if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow, enabled in setupToolbar, acts like the back key.
            onBackPressed();
            ret=true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.log("CourseDetailActivity","CreateOptionMenu");
        getMenuInflater().inflate(R.menu.menu_learn, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
        // courseName comes from the intent, so setupToolbar must run after the extras are read.
        setTitle(courseName);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupTabs() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabStrip.setShouldExpand(true);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.primary));
        tabStrip.setTabPaddingLeftRight(8);
        tabStrip.setViewPager(viewPager);

        tabStrip.setBackgroundColor(getResources().getColor(R.color.primary));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.primary_dark));
        tabStrip.setTextColor(getResources().getColor(R.color.white));

        // The size is 16 times the screen density, e.g. 32 pixels at density 2.0.
        tabStrip.setTextSize((int) (16 * getResources().getDisplayMetrics().density));
    }
}
