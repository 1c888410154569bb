/*
 * Drives the app's launch path under Robolectric and records every screen it reaches. start() sets
 * up the host's Wi-Fi, launches BootActivity with a launcher intent, follows it to the guide,
 * jumps to the guide's last page, taps start, follows to the main screen and opens its drawer.
 * After each step, show() idles the main looper and draws the window's decor view into a bitmap.
 * It then paints any showing dialog fragment on top, gathers visible texts through collectTexts(),
 * writes a PNG and prints the texts. The steps run in a fixed order, and each Host.follow() call
 * receives the activity whose action should have opened the next screen.
 */
package mu.lab.tunet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mu.lab.tunet.ui.BootActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: the launcher intent to BootActivity, then each screen it goes to.
 * Each screen's visible texts are printed and its picture saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.wifi(RuntimeEnvironment.getApplication(), "59.66.1.2", "aa:bb:cc:dd:ee:01", "Tsinghua");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), BootActivity.class);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the next screen is followed.
        Activity boot = Robolectric.buildActivity(BootActivity.class, launcher).setup().get();
        Activity guide = Host.follow(boot);
        show(guide, "guide");
        ViewPager pages = guide.findViewById(R.id.guidePages);
        // Jumps to the last page without animation, so a 4-page adapter lands on index 3 and the
        // picture taken next is not caught mid-scroll.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        show(guide, "guide-last-page");
        guide.findViewById(R.id.startButtonLayout).performClick();
        Activity main = Host.follow(guide);
        show(main, "main");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        show(main, "main-drawer");
    }

    static void show(Activity activity, String name) throws Exception {
        // Idling first lets posted layout and fragment work finish; without it the decor could
        // still measure zero, and createBitmap rejects a zero width or height.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // A dialog draws in its own window, so the activity's decor never contains it;
                // each DialogFragment whose dialog is showing is drawn onto the same canvas.
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    View dialogView = dialog.getWindow().getDecorView();
                    canvas.save();
                    // Centres the dialog over the screen: a 300-pixel-wide dialog on a
                    // 1000-pixel-wide decor is shifted right by 350, and save/restore keeps the
                    // shift from carrying over to the next dialog.
                    canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                            (decor.getHeight() - dialogView.getHeight()) / 2f);
                    dialogView.draw(canvas);
                    canvas.restore();
                    texts.append("[dialog]\n");
                    collectTexts(dialogView, texts);
                }
            }
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")\n" + texts);
    }

    static void collectTexts(View view, StringBuilder texts) {
        // A view that is not visible is skipped together with its whole subtree, so a child marked
        // visible under a hidden parent never prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank labels add no empty lines to the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
