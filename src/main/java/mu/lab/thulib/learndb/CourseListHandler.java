/*
 * Handles the course-list page that starts every sync. An empty page means there is no session:
 * the first time it triggers the old-site login, and after that login it reports bad credentials.
 * A non-empty page is parsed with Jsoup into course ids and names. The local course table is then
 * rebuilt to match, and the content fetches for each site are queued from here.
 */
package mu.lab.thulib.learndb;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Vector;

import logging.Logger;
import mu.lab.thulib.learndb.LearnModel.Option;
import mu.lab.tunet.R;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

final class CourseListHandler extends TextHttpResponseHandler {
    final Context context;
    final String password;
    final boolean afterLogin;

    CourseListHandler(Context context, String password, boolean afterLogin) {
        this.context = context;
        this.password = password;
        this.afterLogin = afterLogin;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        // afterLogin comes from TeacherLoginHandler, so this branch ends the sync instead of
        // logging in again.
        if (responseBody.isEmpty() && afterLogin) {
            // still not logged in: the credentials are wrong, and this was no refresh
            Toast.makeText(context, R.string.learn_login_failed, Toast.LENGTH_LONG).show();
            context.getSharedPreferences("mu.lab.now.learnHelper.lastRefreshTime.key", Context.MODE_PRIVATE)
                    .edit().remove("mu.lab.now.learnHelper.lastRefreshTime").apply();
        } else if (responseBody.isEmpty()) {
            CourseFetcher.loginOldSite(context, password);
        } else {
            Document courses = Jsoup.parse(responseBody);
            // Each matched cell is one course. The two selectors cover the two alternating row
            // classes.
            Elements list = courses.select("tr.info_tr>td[width=\"55%\"], tr.info_tr2>td[width=\"55%\"]");
            // semester
            CourseFetcher.semester = courses.select("td.active_on").text();
            // database reset
            SharedPreferences latestUsername = context.getSharedPreferences
                    ("mu.lab.tunet.plugin.key", Context.MODE_PRIVATE);
            // The default empty string makes the first sync with any non-empty username count as a
            // change of user, and a change wipes every table before the rebuild.
            if (!latestUsername.getString("mu.lab.tunet.plugin.learn.helper.username", "")
                    .equals(CourseFetcher.username)) {
                SharedPreferences.Editor editor = latestUsername.edit();
                editor.putString("mu.lab.tunet.plugin.learn.helper.username", CourseFetcher.username);
                editor.apply();
                LearnDatabase.deleteAll();
            }

            // get all old courses
            Vector<String> oldCourseIds = LearnDatabase.getCourseIds();
            LearnDatabase.deleteAllCourses();

            // http is new. old has no http.
            ArrayList<String> courseIdOldWeb = new ArrayList<>();
            ArrayList<String> courseIdNewWeb = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                String nameFull = list.get(i).text();
                // The name is the text before the semester string, minus one separator character.
                // For example, "Physics(SEM)" with semester "SEM" finds the index 8 and keeps
                // "Physics".
                String courseName = nameFull.substring(0, nameFull.indexOf(CourseFetcher.semester) - 1);
                boolean isOld;
                String courseId;

                String link = list.get(i).select("a").attr("href");
                // Links without "http" point to the old site, and the id is the text after the
                // first '=', so "x.jsp?course_id=123" gives "123". Full URLs point to the new
                // site, and the id is the last path segment.
                if (link.indexOf("http") == -1) {
                    courseId = link.substring(link.indexOf('=') + 1);
                    courseIdOldWeb.add(courseId);
                    isOld = true;
                } else {
                    String[] linkSubStrings = link.split("/");
                    courseId = linkSubStrings[linkSubStrings.length - 1];
                    courseIdNewWeb.add(courseId);
                    isOld = false;
                }
                // Removing every listed id leaves only the vanished courses in oldCourseIds, and
                // these are passed to deleteCourse below.
                oldCourseIds.remove(courseId);
                LearnDatabase.insertCourse(new Option(courseId, courseName, !isOld));
            }
            for (int i = 0; i < oldCourseIds.size(); i++) {
                LearnDatabase.deleteCourse(oldCourseIds.get(i));
            }
            // Listeners hear about the new course list before any content request is queued.
            CourseFetcher.notifyListeners();

            CourseFetcher.getOldNotices(courseIdOldWeb);
            CourseFetcher.getOldHomeworks(courseIdOldWeb);

            // New-site ids go through the teaching-week probe, which decides whether a login is
            // needed first.
            CourseFetcher.getTeachingWeek(courseIdNewWeb, context, password);
            Logger.debug(CourseFetcher.TAG, "get course list");
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
        Logger.error(CourseFetcher.TAG, "getCourseList failure", throwable);
        // nothing came, so the next refresh fetches at once
        context.getSharedPreferences("mu.lab.now.learnHelper.lastRefreshTime.key", Context.MODE_PRIVATE)
                .edit().remove("mu.lab.now.learnHelper.lastRefreshTime").apply();
    }
}
