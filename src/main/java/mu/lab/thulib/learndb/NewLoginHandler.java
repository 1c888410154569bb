/*
 * Takes the JSON answer of the new-site login and opens the session by requesting the roaming
 * entry URL with the returned ticket.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import logging.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class NewLoginHandler extends JsonHttpResponseHandler {
    final ArrayList<String> courseIds;

    NewLoginHandler(ArrayList<String> courseIds) {
        this.courseIds = courseIds;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        String ticket;
        try {
            ticket = response.getString("ticket");
            // Passes itself on so that NewLoginTicketHandler can read courseIds. An answer without
            // a ticket is logged, and the new-site fetch stops there.
            CourseFetcher.client.get("https://learn.cic.tsinghua.edu.cn/j_spring_security_thauth_roaming_entry?status=SUCCESS&ticket="
                    + ticket, new NewLoginTicketHandler(this));
        } catch (JSONException e) {
            Logger.debug(CourseFetcher.TAG, "new version login", e);
        }
    }
}
