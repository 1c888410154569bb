/*
 * Shows the guide or the main screen on launch, chosen by comparing the stored guide version with
 * a fixed version code. Before the chosen activity starts, the window is made fullscreen and start
 * configuration is synced. A guide launch first promotes credentials and records the new guide
 * version. The activity then finishes itself and reports the app start to the push agent.
 */
package mu.lab.tunet.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.message.PushAgent;

import mu.lab.tunet.TUNetApplication;

/**
 * BootActivity shows the guide or launches TUNetActivity based on the guide version.
 */
public class BootActivity extends Activity {
    public static final String LogTag = BootActivity.class.getName();

    private int guideVersion = 0;
    private int versionCode = 0;

    /**
     * Returns a fixed constant rather than the package version; raising it makes every install
     * whose stored guide version is lower see the guide once more.
     */
    public int getVersionCode(){
        return 42;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN );
        guideVersion = TUNetApplication.getGuideVersion();
        versionCode = this.getVersionCode();
        Intent intent  = new Intent();
        // With a stored guide version of 0 this takes the guide branch; once 42 is stored, it
        // takes the main-screen branch.
        if (guideVersion < versionCode){
            // Guide not yet shown for this version
            TUNetApplication.promoteCredentials();
            intent.setClass(BootActivity.this, GuideActivity.class);
            // Stored before the guide opens, so later launches compare 42 against 42 and skip the
            // guide.
            TUNetApplication.setGuideVersion(versionCode);
        }
        else{
            // show TUNetActivity
            intent.setClass(BootActivity.this, TUNetActivity.class);

        }

        TUNetApplication.syncStartConfig();
        startActivity(intent);
        // Finishing removes this activity from the back stack, so backing out of the next screen
        // does not return here.
        finish();
        PushAgent.getInstance(this).onAppStart();
    }
}
