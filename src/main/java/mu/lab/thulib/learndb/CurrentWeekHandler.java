/*
 * Decides from the teaching-week response whether the new site needs a login before its notice and
 * homework lists are fetched.
 */
package mu.lab.thulib.learndb;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

import logging.Logger;

final class CurrentWeekHandler extends TextHttpResponseHandler {
    final ArrayList<String> courseIds;
    final Context context;
    final String password;

    CurrentWeekHandler(ArrayList<String> courseIds, Context context, String password) {
        this.courseIds = courseIds;
        this.context = context;
        this.password = password;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        // an html response means login is needed.
        for (Header head : headers) {
            // Only the headers are checked; the body is ignored. The first header whose name
            // contains "Type" and whose value contains "text/html" sends the flow to the login.
            String value = head.getValue();
            String name = head.getName();
            if (value.contains("text/html") && name.contains("Type")) {
                CourseFetcher.loginNewSite(courseIds, context, password);
                return;
            }
        }
        // Any other successful answer means the session is valid, so the content lists are fetched
        // directly.
        CourseFetcher.getNewNotices(courseIds);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
        // A 500 status is also read as a missing session. Any other failure is logged and ends the
        // new-site part of the sync.
        if (statusCode == 500) {
            CourseFetcher.loginNewSite(courseIds, context, password);
        } else {
            Logger.error(CourseFetcher.TAG, "getTeachingWeek failure: " + statusCode, throwable);
        }
    }
}
