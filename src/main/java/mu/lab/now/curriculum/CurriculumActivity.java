/*
 * Shows the timetable as seven swipeable day pages, one CurriculumPerDayFragment each, under a
 * toolbar and a tab strip. onCreate builds the toolbar, then the pager, then the strip, because
 * the strip binds to the pager made before it, and then asks TimetableSync to sync with false.
 * Page positions run from Monday 0 to Sunday 6. getTodayIndex maps the calendar day onto that
 * scale, so the pager opens on today and the page listener can label today and tomorrow. The
 * options menu is kept in optionsMenu so the page listener can change it later.
 */
package mu.lab.now.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import logging.Logger;
import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.ui.TUNetActivity;
import mu.lab.tunet.ui.TUNetAppCompatActivity;
import mu.lab.thulib.curriculum.TimetableSync;

public class CurriculumActivity extends TUNetAppCompatActivity {

    private final String tag = CurriculumActivity.class.getName();

    Menu optionsMenu;

    private Toolbar toolbar = null;
    private ViewPager viewPager = null;

    /**
     * setupViewPager fills this list with seven fragments before the pager adapter is set, and
     * CurriculumPagerAdapter.getItem reads it by page position.
     */
    ArrayList<Fragment> dayFragments = new ArrayList<>();

    /**
     * Returns today's page position, Monday 0 to Sunday 6, in the default time zone. Calendar
     * numbers Sunday as 1, so on a Sunday the lookup of 1 in weekdayByCalendarDay gives
     * Weekday.Sunday.ordinal(), which is 6. Returns -1 for a day value that the map lacks.
     */
    public static int getTodayIndex(){
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = TimeZone.getDefault();
        calendar.setTimeZone(timeZone);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        if(weekdayByCalendarDay.containsKey(weekday)) {
            return weekdayByCalendarDay.get(weekday);
        }
        return -1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_curriculum);

        // With ToolBar
        setupToolbar();

        // For PagerStripFragment
        setupViewPager();

        // For PagerSlidingTabStrip
        setupTabStrip();

        // Credentials come from the application. If they are missing, the error is logged and the
        // activity stays open without a sync.
        try {
            TimetableSync.syncTimetable(false, TUNetApplication.getUsername(), TUNetApplication.getPassword(), TUNetApplication.getInstance());
        } catch ( UserCredentialNotFoundError e) {
            Logger.log(tag, "get username or get password failed", e);
        }
    }

    private void setupViewPager() {

        // Page i holds day i + 1, so pages 0 to 6 get the one-based days 1 to 7. The list must be
        // full before the adapter below reads it.
        for(int i=0; i!=7; i++) {
            CurriculumPerDayFragment fragment = CurriculumPerDayFragment.newInstance(i + 1);
            dayFragments.add(fragment);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new CurriculumPagerAdapter(this, getSupportFragmentManager()));
        viewPager.setCurrentItem(getTodayIndex());
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Add Back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    private void setupTabStrip() {
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Text size and side padding are both a 35th of the screen height in pixels; for example,
        // 1920 / 35 = 54 with integer division.
        final int textSize = metrics.heightPixels / 35;
        final int tabPadding = metrics.heightPixels / 35;
        tabStrip.setShouldExpand(true);
        tabStrip.setTabPaddingLeftRight(tabPadding);
        tabStrip.setViewPager(viewPager);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.accent));
        tabStrip.setTextColor(getResources().getColor(R.color.white));
        tabStrip.setTextSize(textSize);
        // Change menu item according to FragmentPagerAdapter
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // The same item reads "my curriculum" on today's page and "tomorrow" on the next
                // page, wrapping Sunday (6) to Monday (0); on every other page it is hidden.
                // optionsMenu stays null until onCreateOptionsMenu has run, as when a rotation
                // restores the page before the menu is made.
                if (optionsMenu == null)
                    return;
                int today = CurriculumActivity.getTodayIndex();
                if ( position == today) {
                    optionsMenu.findItem(R.id.menu_show_today).setVisible(true)
                            .setTitle(getString(R.string.my_curriculum));
                } else if ( position == ((today + 1) % 7) ) {
                    optionsMenu.findItem(R.id.menu_show_today).setVisible(true)
                            .setTitle(getString(R.string.tomorrow));
                } else {
                    optionsMenu.findItem(R.id.menu_show_today).setVisible(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept for the page listener. TimetableSync reports week 0 when no week is
        // known, and then the week item keeps its resource title and visibility. For any other
        // week, the item's title is the lesson_week format filled with the week number, and the
        // item is shown.
        getMenuInflater().inflate(R.menu.menu_curriculum, menu);
        optionsMenu = menu;

        MenuItem showWeek = menu.findItem(R.id.menu_show_week);

        Logger.log(tag, String.format("current week is %d from curriculum utilities.", TimetableSync.getCurrentWeek()));
        if(TimetableSync.getCurrentWeek() != 0)
            showWeek.setTitle(String.format(getString(R.string.lesson_week), TimetableSync.getCurrentWeek())
            ).setVisible(true);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Passes true where onCreate passes false. A missing credential is logged, and the
            // item is still reported as handled.
            case R.id.menu_sync:
                try {
                    TimetableSync.syncTimetable(true, TUNetApplication.getUsername(), TUNetApplication.getPassword(), TUNetApplication.getInstance());
                } catch (UserCredentialNotFoundError e) {
                    Logger.log(tag, "get username or get password failed", e);
                }
                return true;

            // Consumed with no action; only the page listener changes this item's title and
            // visibility.
            case R.id.menu_show_today:
                return true;
            // Refreshes the week title the same way as onCreateOptionsMenu, then leaves the event
            // to the superclass.
            case R.id.menu_show_week:
                int week = TimetableSync.getCurrentWeek();
                if(week != 0)
                    item.setTitle(String.format(getString(R.string.lesson_week), week));
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * On Back it opens TUNetActivity. It returns false for every key, so this method reports no
     * key press as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(this, TUNetActivity.class);
            startActivity(intent);
        }
        return false;
        }

        /**
         * Maps Calendar day constants to Weekday ordinals, for example Calendar.MONDAY to 0 and
         * Calendar.SUNDAY to 6. It is filled once when the class loads, so the static
         * getTodayIndex can use it before any activity exists.
         */
        private final static Map<Integer, Integer> weekdayByCalendarDay;

        static {
            weekdayByCalendarDay = new HashMap<>(); // [`calendar-day`, `weekday`] map
            weekdayByCalendarDay.put(Calendar.MONDAY, Weekday.Monday.ordinal());
            weekdayByCalendarDay.put(Calendar.TUESDAY, Weekday.Tuesday.ordinal());
            weekdayByCalendarDay.put(Calendar.WEDNESDAY, Weekday.Wednesday.ordinal());
            weekdayByCalendarDay.put(Calendar.THURSDAY, Weekday.Thursday.ordinal());
            weekdayByCalendarDay.put(Calendar.FRIDAY, Weekday.Friday.ordinal());
            weekdayByCalendarDay.put(Calendar.SATURDAY, Weekday.Saturday.ordinal());
            weekdayByCalendarDay.put(Calendar.SUNDAY, Weekday.Sunday.ordinal());
        }
    }
