package mu.lab.tunet.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * The base of the app's AppCompat screens.
 */
public abstract class TUNetAppCompatActivity extends AppCompatActivity {
}
