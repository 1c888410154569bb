/*
 * Finishes the new-site login: any successful answer to the ticket request, whatever its body,
 * starts the notice and homework fetch for the saved course ids, and a failure ends it with
 * nothing logged.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.TextHttpResponseHandler;

import logging.Logger;

import org.apache.http.Header;

class NewLoginTicketHandler extends TextHttpResponseHandler {
    final NewLoginHandler login;

    NewLoginTicketHandler(NewLoginHandler login) {
        this.login = login;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        Logger.debug(CourseFetcher.TAG, "login success.");
        CourseFetcher.getNewNotices(login.courseIds);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
    }
}
