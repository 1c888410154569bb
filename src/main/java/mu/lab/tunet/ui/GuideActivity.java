/*
 * Runs a four-page intro in a ViewPager, with a row of dot indicators and a start button that
 * shows only on the last page and opens TUNetActivity. The pages are inflated once in onCreate and
 * kept in pageViews. The inner adapter and page listener read pageViews, indicatorImageViews and
 * startButton through a reference to the activity, so all three fields must be set before the
 * adapter and listener are attached.
 */
package mu.lab.tunet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;

public class GuideActivity extends Activity {
    List<View> pageViews;
    ImageView[] indicatorImageViews;
    FrameLayout startButton;
    private ViewGroup activityViewGroup;
    private ViewGroup indicatorViewGroup;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TUNetApplication.syncStartConfig();
        setContentView(R.layout.guide_activity);

        // The content root holds the inflated guide layout, so the lookups below search it. It
        // also serves as the inflation parent for the pages, so their layout params resolve
        // without attaching them.
        activityViewGroup = (ViewGroup) findViewById(android.R.id.content);

        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<>();
        // Pages are not attached here, because the adapter adds each one to the pager when it is
        // needed.
        pageViews.add(inflater.inflate(R.layout.page1, activityViewGroup, false));
        pageViews.add(inflater.inflate(R.layout.page2, activityViewGroup, false));
        pageViews.add(inflater.inflate(R.layout.page3, activityViewGroup, false));
        pageViews.add(inflater.inflate(R.layout.page4, activityViewGroup, false));

        // One dot per page. The listener indexes this array and pageViews by the same position, so
        // their lengths must match.
        indicatorImageViews = new ImageView[pageViews.size()];

        indicatorViewGroup = (ViewGroup) activityViewGroup.findViewById(R.id.indicator);
        viewPager = (ViewPager) activityViewGroup.findViewById(R.id.guidePages);
        startButton = (FrameLayout) activityViewGroup.findViewById(R.id.startButtonLayout);

        for (int i = 0; i < pageViews.size(); i++) {
            indicatorImageViews[i] = new ImageView(this);
            // The sizes are raw pixels: 25x25 dots with 20 pixels of padding on the left and
            // right.
            indicatorImageViews[i].setLayoutParams(new ViewGroup.LayoutParams(25, 25));
            indicatorImageViews[i].setPadding(20, 0, 20, 0);
            // The first page shows first and ViewPager does not call onPageSelected for it, so its
            // dot has to start out filled here.
            if (i == 0) {
                indicatorImageViews[i].setBackgroundResource(R.drawable.circle_filled);
            } else {
                indicatorImageViews[i].setBackgroundResource(R.drawable.circle_border);
            }
            indicatorViewGroup.addView(indicatorImageViews[i]);
        }

        //设置Adapter
        viewPager.setAdapter(new GuidePageAdapter(this));
        //绑定回调
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, TUNetActivity.class);
                startActivity(intent);
                // Finishing the guide means Back from TUNetActivity does not return to it.
                finish();
                // Called right after startActivity and finish, so this slide animation replaces
                // the default transition.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        PushAgent.getInstance(this).onAppStart();


    }

    /**
     * Serves the prebuilt page views by index, so position n is pageViews.get(n).
     */
    class GuidePageAdapter extends PagerAdapter {
        final GuideActivity activity;

        GuidePageAdapter(GuideActivity ac) {
            activity = ac;
        }

        @Override
        public int getCount() {
            return activity.pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default returns POSITION_UNCHANGED, so pages keep their slots after
            // notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the cached view and returns it as the page key. This relies on destroyItem
            // having removed it before, because a view can have only one parent.
            container.addView(activity.pageViews.get(position));
            return activity.pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(activity.pageViews.get(position));
        }

    }

    class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        final GuideActivity activity;

        GuidePageChangeListener(GuideActivity ac) {
            activity = ac;
        }

        @Override
        public void onPageSelected(int position) {
            // With four pages, only position 3 shows the button. Positions 0 to 2 use GONE, so the
            // button also takes no layout space.
            if (position == activity.pageViews.size() - 1) {
                activity.startButton.setVisibility(View.VISIBLE);
            } else {
                activity.startButton.setVisibility(View.GONE);
            }

            // After the loop, only the selected dot is filled. For position 2, dots 0, 1 and 3 get
            // a border and dot 2 is filled.
            for (int i = 0; i < activity.indicatorImageViews.length; i++) {
                activity.indicatorImageViews[position].setBackgroundResource(R.drawable.circle_filled);
                if (position != i) {
                    activity.indicatorImageViews[i].setBackgroundResource(R.drawable.circle_border);
                }
            }
        }
    }


}
