/*
 * Continues after the old-site login post. On success, whatever the body, it asks for the course
 * list again with afterLogin set, so a page that is still empty is reported as a login failure
 * rather than retried. A failed post ends the sync with nothing logged.
 */
package mu.lab.thulib.learndb;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

final class TeacherLoginHandler extends TextHttpResponseHandler {
    final Context context;
    final String password;

    TeacherLoginHandler(Context context, String password) {
        this.context = context;
        this.password = password;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        CourseFetcher.getCourseList(context, password, true);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
    }
}
