/*
 * Feeds the two GPA tabs to the ViewPager. The pages are the activity's existing fragment
 * instances, and the titles come from the gpa_titles string array at the same positions.
 */
package mu.lab.now.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GPAPagerAdapter extends FragmentPagerAdapter {
    // The pages are taken from the activity's fragment list.
    private final String[] pageTitles;
    final GPACalculatorActivity activity;

    public GPAPagerAdapter(GPACalculatorActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
        pageTitles = activity.getResources().getStringArray(R.array.gpa_titles);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the activity's instances rather than new ones. FragmentPagerAdapter calls this
        // only for a position that has no fragment yet.
        return activity.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // gpa_titles must have at least two entries, one for each page position.
        return pageTitles[position];
    }

    @Override
    public int getCount() {
        // Fixed at 2 to match the two fragments added in setupViewPager.
        return 2;
    }

}
