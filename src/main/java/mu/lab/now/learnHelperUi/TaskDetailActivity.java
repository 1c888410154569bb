/*
 * Opens one notice or homework record from LearnDatabase, marks it read there, and fills a detail
 * layout whose sections depend on the type. Notices show their publish date and a body, with the
 * file section hidden. Homework hides the start and body sections and shows its deadline. Title,
 * course name and status are filled for both types, and the attachment section is always hidden.
 */
package mu.lab.now.learnHelperUi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;

import mu.lab.thulib.learndb.LearnDatabase;
import mu.lab.thulib.learndb.LearnModel;
import mu.lab.tunet.ui.TUNetAppCompatActivity;

/**
 * Shows one notice or homework. Expects "CourseId", "TaskId" (the record's taskId, as
 * TaskViewHolder sends it) and "TaskType": 0 for a notice, any other value for homework.
 */
public class TaskDetailActivity extends TUNetAppCompatActivity {
    private Toolbar toolbar = null;

    private LearnModel.Record task;
    private String courseId=null;
    /**
     * Falls back to 0 through getLongExtra when the extra is absent.
     */
    private long taskId=0;
    /**
     * Compared against ListType.NOTICE.ordinal(), so a missing "TaskType" extra, read as 0, is
     * treated as a notice.
     */
    private int taskType=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);

        Intent intent = getIntent();
        courseId = intent.getStringExtra("CourseId");
        taskId = intent.getLongExtra("TaskId",0);
        taskType = intent.getIntExtra("TaskType",0);

        if (taskType == ListType.NOTICE.ordinal()) {
            task = LearnDatabase.getNotice(courseId,taskId);
            // The read mark is written on opening, before anything is shown; notices take an int
            // flag and homework takes a boolean.
            LearnDatabase.setNoticeReadInCourse(courseId,taskId, 1);
        } else {
            task = LearnDatabase.getHomework(courseId,taskId);
            LearnDatabase.setHomeworkRead(courseId,taskId, true);
        }

        setupToolbar();

        TextView title = (TextView)findViewById(R.id.task_detail_title);
        // Requires the lookup above to have found the record, since task is dereferenced here.
        title.setText(Html.fromHtml(task.title));

        TextView courseName = (TextView)findViewById(R.id.task_detail_course_name);
        // The course name is fetched by id rather than passed in the intent.
        courseName.setText(LearnDatabase.getCourseName(courseId));

        if (taskType == ListType.NOTICE.ordinal()) {
            TextView publish = (TextView)findViewById(R.id.task_detail_start_date);
            publish.setText(DateFormat.getDateInstance().format(task.startDate));

            TextView body = (TextView)findViewById(R.id.task_detail_body);
            // The cast holds only for notices, which this branch handles; the body view shows the
            // record's publisher field.
            String bodyStr = ((LearnModel.BodyRecord)task).publisher;
            body.setText(Html.fromHtml(bodyStr));

            LinearLayout fileLayout = (LinearLayout)findViewById(R.id.task_detail_layout_file);
            fileLayout.setVisibility(View.GONE);
        } else {
            // Homework shows neither the start-date section nor the body section.
            LinearLayout startLayout = (LinearLayout)findViewById(R.id.task_detail_layout_start);
            LinearLayout bodyLayout = (LinearLayout)findViewById(R.id.task_detail_layout_body);

            startLayout.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);

            TextView endDate = (TextView)findViewById(R.id.task_detail_end_date);
            endDate.setText(DateFormat.getDateInstance().format(task.endDate));
        }

        TextView status = (TextView)findViewById(R.id.task_detail_status);
        // detail is rendered as HTML, except for homework in courses where isCourseNewVersion is
        // true; there it is shown as plain text.
        if (taskType == ListType.NOTICE.ordinal()) {
            status.setText(Html.fromHtml(task.detail));
        } else if (LearnDatabase.isCourseNewVersion(courseId)){
            // Plain setText keeps any tags in detail as literal text.
            status.setText(task.detail);
        } else {
            status.setText(Html.fromHtml(task.detail));
        }

        LinearLayout attachLayout = (LinearLayout)findViewById(R.id.task_detail_layout_attach);
        // Hidden for both types; no attachment data is filled in.
        attachLayout.setVisibility(View.GONE);

        if (Build.VERSION.SDK_INT >= 21 ) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.task_detail_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.primary));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The up arrow enabled in setupToolbar acts as the back key.
                onBackPressed();
                ret = true;
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
