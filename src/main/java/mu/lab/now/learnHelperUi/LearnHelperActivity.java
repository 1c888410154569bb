/*
 * Lists courses from LearnDatabase and keeps the list current. onCreate loads and shows the
 * courses and registers with CourseFetcher. onResume and each fetcher callback reload them through
 * onCoursesUpdated, and onDestroy unregisters. Before display, full-width parentheses and hyphens
 * in course names are replaced with ASCII ones.
 */
package mu.lab.now.learnHelperUi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import java.util.ArrayList;

import mu.lab.thulib.learndb.CourseFetcher;
import mu.lab.thulib.learndb.CourseListener;
import mu.lab.thulib.learndb.LearnDatabase;
import mu.lab.thulib.learndb.LearnModel;
import mu.lab.tunet.ui.TUNetActivity;
import mu.lab.tunet.ui.TUNetAppCompatActivity;

public class LearnHelperActivity extends TUNetAppCompatActivity implements CourseListener {
    private Toolbar toolbar=null;
    private RecyclerView recyclerView=null;
    /**
     * Replaced as a whole on each reload, and the adapter is handed the new list.
     */
    private ArrayList<LearnModel.Option> courses=null;
    CourseAdapter adapter=null;

    public LearnHelperActivity () {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);

        toolbar=(Toolbar)findViewById(R.id.learn_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.primary));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        courses = LearnDatabase.getCourses();

        for (LearnModel.Option course : courses) {
            // Normalises names, e.g. "Physics（A）" becomes "Physics(A)".
            course.courseName = course.courseName.replace("（","(");
            course.courseName = course.courseName.replace("）",")");
            course.courseName = course.courseName.replace("－","-");
        }


        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        adapter=new CourseAdapter(courses);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
        // This registration is undone in onDestroy; without that, the fetcher would keep calling a
        // destroyed activity.
        CourseFetcher.addListener(this);
    }

    @Override
    protected void onDestroy() {
        CourseFetcher.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return to this screen, so changes written to LearnDatabase in the
        // meantime are shown.
        onCoursesUpdated();
    }

    /**
     * Also called when a fetch has stored courses, notices or homework.
     */
    @Override
    public void onCoursesUpdated() {
        courses = LearnDatabase.getCourses();

        for (LearnModel.Option course : courses) {
            course.courseName = course.courseName.replace("（","(");
            course.courseName = course.courseName.replace("）",")");
            course.courseName = course.courseName.replace("－","-");
        }
        // Hands the fresh list to the adapter and redraws every row; the names are normalised
        // again above because the list was loaded anew.
        adapter.setCourses(courses);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key starts TUNetActivity.
            goToMainActivity();
        }
        return false;
    }

    public void goToMainActivity(){
        Intent intent=new Intent(this, TUNetActivity.class);
        startActivity(intent);
    }
}
