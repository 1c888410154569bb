/*
 * Serves the two pages of CourseDetailActivity by returning the fragments that activity has
 * already built, titled notice and homework.
 */
package mu.lab.now.learnHelperUi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class CoursePagerAdapter extends FragmentPagerAdapter {
    private final String[] titles;
    final CourseDetailActivity activity;
    public CoursePagerAdapter(CourseDetailActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        // Titles follow the order of activity.fragments: index 0 is notice, index 1 is homework.
        titles = new String[]{activity.getString(R.string.notice),activity.getString(R.string.homework)};
    }

    @Override
    public Fragment getItem(int position) {
        return activity.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle (int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // Fixed at 2 to match the two fragments added in CourseDetailActivity.onCreate.
        return 2;
    }
}
