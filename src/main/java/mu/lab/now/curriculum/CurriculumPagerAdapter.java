/*
 * Serves the activity's seven day fragments to the pager, titled by position from the days_of_week
 * array.
 */
package mu.lab.now.curriculum;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import mu.lab.tunet.R;

public class CurriculumPagerAdapter extends FragmentPagerAdapter {

    final CurriculumActivity activity;

    private final String titles[];

    public CurriculumPagerAdapter(CurriculumActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        titles = activity.getResources().getStringArray(R.array.days_of_week);
    }

    @Override
    public Fragment getItem(int i) {
        return activity.dayFragments.get(i);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // Fixed at seven to match the seven fragments the activity creates, so days_of_week needs
        // seven entries too.
        return 7;
    }
}
