/*
 * Shows a student's course scores and per-term GPA in two swipeable tabs, with the data loaded
 * through GPALoader. onCreate builds the toolbar, a pager holding a score list and a term list,
 * and the tab strip. It then opens a progress dialog, clears loader data and logs in with the
 * stored credentials, and the one gpaCallback reports each stage into the shared dialog field.
 * When loading finishes, both list fragments are filled and the dialog is dropped; a network-stage
 * failure swaps in an error dialog whose Retry button logs in again. The resumed flag keeps
 * dialogs hidden while the activity is paused.
 */
package mu.lab.now.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import logging.Logger;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.ui.TUNetActivity;
import mu.lab.tunet.ui.TUNetAppCompatActivity;
import mu.lab.thulib.gpa.GPACallback;
import mu.lab.thulib.gpa.GPALoader;

public class GPACalculatorActivity extends TUNetAppCompatActivity {
    public static final String TAG = GPACalculatorActivity.class.getName();

    private ViewPager viewPager = null;
    /**
     * Order is fixed by setupViewPager: index 0 is the score list and index 1 is the term list.
     * GPAPagerAdapter and onFinished both read the fragments by these indexes.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * True only between onResume and onPause. A dialog built while this is false is stored in the
     * dialog field but is not shown until onResume.
     */
    private boolean resumed = false;
    /**
     * The one current dialog, either the loading dialog or the error dialog. It becomes null after
     * onFinished fills the lists, so onResume and onPause then skip it. The stage callbacks
     * dereference it with no check, so it must be set whenever GPALoader reports a stage.
     */
    MaterialDialog dialog = null;
    /**
     * Set by the one login that onFinished repeats after zero results.
     */
    private boolean reloaded = false;

    /**
     * This one instance is passed to every login made here. Stage callbacks rewrite the loading
     * dialog's text, and failure callbacks replace that dialog with an error dialog.
     */
    final GPACallback gpaCallback = new GPACallback() {
        @Override
        public void onProcessing() {
            dialog.setContent(getString(R.string.gpa_processing));
        }

        @Override
        public void onProcessFailed() {
            // The processing, connecting and login failures all show the same network error
            // message.
            showErrorDialog(getString(R.string.gpa_network_error));
        }

        @Override
        public void onConnecting() {
            dialog.setContent(getString(R.string.gpa_connecting));
        }

        @Override
        public void onConnectFailed() {
            showErrorDialog(getString(R.string.gpa_network_error));
        }

        @Override
        public void onLoggingIn() {
            dialog.setContent(getString(R.string.gpa_logging_in));
        }

        @Override
        public void onLoginFailed() {
            showErrorDialog(getString(R.string.gpa_network_error));
        }

        @Override
        public void onFinished() {
            // Zero results count as not loaded yet, so the same callback logs in again once; zero
            // again is an account with no scores yet, shown as empty lists. Indexes 0 and 1 must
            // match the order set in setupViewPager.
            if (GPALoader.getInfoCount() == 0 && !reloaded) {
                reloaded = true;
                onReload();
            } else {
                ((ScoreListFragment) fragments.get(0)).populateList();
                ((GPAListFragment) fragments.get(1)).populateList();
                // The dialog may already be cancelled, for example by onPause, so cancel is called
                // only when it is not.
                if (!dialog.isCancelled())
                    dialog.cancel();
                // Dropping the reference stops onResume from showing the finished loading dialog
                // again.
                dialog = null;
            }
        }

        @Override
        public void onReload() {
            try {
                // Passing this callback itself sends the repeated login's result to the same
                // onFinished, where reloaded is now true and the lists get filled.
                GPALoader.login(TUNetApplication.getUsername(), TUNetApplication.getPassword(), this, GPACalculatorActivity.this);
                // This is skipped when login throws, so the credential message set by
                // onCredentialNotFound stays in the dialog.
                dialog.setContent(getString(R.string.gpa_requesting));
            } catch (UserCredentialNotFoundError e) {
                onCredentialNotFound();
            }
        }

        @Override
        public void onCredentialNotFound() {
            // The loading dialog stays open with this message, and its Cancel button is the only
            // way out.
            dialog.setContent(getString(R.string.gpa_no_authentication));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gpa);

        Logger.log(TAG, "GPA Calc Plugin onCreate");

        setupToolbar();
        setupViewPager();
        setupTabStrip();

        // The dialog is created before login so the stage callbacks find it set.
        showLoadingDialog();
        // Data is cleared only here; the Retry path and onReload log in again without clearing it.
        GPALoader.clearInfos();

        try {
            // Missing stored credentials throw UserCredentialNotFoundError, which is shown as a
            // message in the loading dialog.
            GPALoader.login(TUNetApplication.getUsername(), TUNetApplication.getPassword(), gpaCallback, this);
        } catch (UserCredentialNotFoundError e) {
            gpaCallback.onCredentialNotFound();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Shows whichever dialog is still pending, loading or error, including one that was built
        // or cancelled while paused.
        if (dialog != null)
            dialog.show();
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Cancelling here does not drop the reference, so onResume shows the same dialog object
        // again.
        if (dialog != null)
            dialog.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false without calling super. Back also opens TUNetActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openTUNet();
        }
        return false;
    }

    final void openTUNet() {
        // Starts a new TUNetActivity; this activity is not finished here.
        startActivity(new Intent(this, TUNetActivity.class));
    }

    final void showLoadingDialog() {
        // progress(true, 0) makes the dialog an indeterminate spinner. Cancel leaves for
        // TUNetActivity.
        dialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.gpa_process))
                .content(getString(R.string.gpa_loading))
                .progress(true, 0)
                .titleColorRes(R.color.colorAccent)
                .widgetColorRes(R.color.colorAccent)
                .backgroundColor(getResources().getColor(R.color.gpa_highlight))
                .titleColor(getResources().getColor(R.color.gpa_title))
                .contentColor(getResources().getColor(R.color.gpa_text))
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // When user cancels this, then we have nothing to do but return.
                        super.onNegative(dialog);
                        openTUNet();
                    }
                })
                .build();
        // Touching outside does not dismiss the dialog, so only Cancel, an error or completion
        // closes it.
        dialog.setCanceledOnTouchOutside(false);
        if (resumed)
            dialog.show();
    }

    final void showErrorDialog(String content) {
        // Closes the current loading dialog before the field is pointed at the new error dialog.
        if (!dialog.isCancelled())
            dialog.cancel();
        // The retry hint is appended on its own line below the failure message.
        content += "\n" + getString(R.string.gpa_error_retry);
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.gpa_error)
                .content(content)
                .backgroundColor(getResources().getColor(R.color.gpa_highlight))
                .titleColor(getResources().getColor(R.color.gpa_title))
                .contentColor(getResources().getColor(R.color.gpa_text))
                .negativeText(android.R.string.cancel)
                .neutralText(R.string.retry)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        openTUNet();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        // Here dialog is the callback parameter, the error dialog itself, which
                        // hides the field of the same name.
                        dialog.cancel();
                        // A new loading dialog is stored in the field before login so the stage
                        // callbacks update it.
                        showLoadingDialog();
                        try {
                            // Retry neither resets reloaded nor clears loader data. Once the one
                            // repeat has been used, a zero-count finish fills empty lists at once.
                            GPALoader.login(TUNetApplication.getUsername(), TUNetApplication.getPassword(), gpaCallback, GPACalculatorActivity.this);
                        } catch (UserCredentialNotFoundError e) {
                            gpaCallback.onCredentialNotFound();
                        }
                    }
                })
                .build();
        if (resumed)
            dialog.show();
    }

    private void setupViewPager() {
        // Clearing first keeps exactly two entries even if this runs again. Their order must match
        // the gpa_titles order and the casts in onFinished.
        fragments.clear();
        fragments.add(new ScoreListFragment());
        fragments.add(new GPAListFragment());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new GPAPagerAdapter(this, getSupportFragmentManager()));
        viewPager.setCurrentItem(0);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.gpa_window));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupTabStrip() {
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        tabStrip.setShouldExpand(true);
        tabStrip.setTabPaddingLeftRight(8);
        // The tab strip needs viewPager already set, so setupViewPager must run first in onCreate.
        tabStrip.setViewPager(viewPager);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.gpa_window));
        tabStrip.setIndicatorColor(getResources().getColor(R.color.gpa_emphasize));
        tabStrip.setTextColor(getResources().getColor(R.color.gpa_text_alt));
        // Converts 16 density-independent units to pixels; for example, density 2.0 gives 32 px.
        tabStrip.setTextSize((int) (16 * getResources().getDisplayMetrics().density));
    }
}
