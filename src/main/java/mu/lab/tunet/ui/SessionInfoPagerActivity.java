/*
 * Shows the account's online sessions as swipeable pages, one SessionPagerFragment per session,
 * opening at the position sent by the caller. Intent extras carry the AccountInfo, the start
 * position and whether logout is allowed. A NetworkManagerProxy created here is passed with that
 * flag to SessionPagerFragment.configure and unbound in onDestroy.
 */
package mu.lab.tunet.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import mu.lab.tunet.R;
import mu.lab.tunet.backend.NetworkManagerProxy;
import mu.lab.tunet.protocol.AccountInfo;

public class SessionInfoPagerActivity extends TUNetAppCompatActivity {

    private ViewPager mViewPager = null;

    AccountInfo mAccountInfo;
    List<AccountInfo.OnlineSession> mSessions;
    private int startPos = 0;

    private NetworkManagerProxy serviceProxy = null;
    private boolean isAllowLogout = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_info_pager);

        mAccountInfo = getIntent().getParcelableExtra("mu.lab.tunet.ui.AccountInfo");
        startPos = getIntent().getIntExtra("mu.lab.tunet.ui.position", 0);
        isAllowLogout = getIntent().getBooleanExtra("mu.lab.tunet.ui.AllowLogout", true);


        // The AccountInfo extra is expected to be present; mSessions backs both the page count and
        // each page's fragment.
        mSessions = mAccountInfo.getCurrentSessions();

        mViewPager = (ViewPager)findViewById(R.id.view_pager);

        mViewPager.setAdapter(new SwipeViewsAdapter(this, getSupportFragmentManager()));
        mViewPager.setCurrentItem(startPos);
        serviceProxy = new NetworkManagerProxy(this);
        SessionPagerFragment.configure(serviceProxy, isAllowLogout);
    }

    @Override
    protected void onDestroy() {
        // Unbinds the proxy created in onCreate before the activity goes away.
        serviceProxy.unbindService();
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager by position, so getItem
     * runs only for pages not yet created.
     */
    static class SwipeViewsAdapter extends FragmentPagerAdapter{
        final SessionInfoPagerActivity activity;

        public SwipeViewsAdapter(SessionInfoPagerActivity sessionInfoPagerActivity, FragmentManager fragmentManager) {
            super(fragmentManager);
            activity = sessionInfoPagerActivity;
        }

        @Override
        public Fragment getItem(int position) {
            return SessionPagerFragment.newInstance(activity.mSessions.get(position), activity.mAccountInfo);
        }

        @Override
        public int getCount() {
            return activity.mSessions.size();
        }
    }

}
