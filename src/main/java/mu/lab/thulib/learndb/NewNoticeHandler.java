/*
 * Merges one course's new-site notice list, parsed from JSON, into LearnDatabase. New notices are
 * inserted with their full text taken from the list itself. Known notices can only move from
 * unread to read. Listeners are told once per page.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.Logger;
import mu.lab.thulib.learndb.LearnModel.BodyRecord;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NewNoticeHandler extends JsonHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // getNewNotices asks only for the first page, with up to 500 records, so any notices
            // beyond that are not seen.
            JSONArray notices = response.getJSONObject("paginationList").getJSONArray("recordList");
            for (int i = 0; i < notices.length(); i++) {
                String cid = notices.getJSONObject(i).getJSONObject("courseNotice").getString("courseId");
                long id = notices.getJSONObject(i).getJSONObject("courseNotice").getLong("id");
                String title = notices.getJSONObject(i).getJSONObject("courseNotice").getString("title");
                String detail = notices.getJSONObject(i).getJSONObject("courseNotice").getString("detail");
                String dateString = notices.getJSONObject(i).getJSONObject("courseNotice").getString("regDate");
                String poster = notices.getJSONObject(i).getJSONObject("courseNotice").getString("owner");

                Date date = null;
                // regDate is parsed from its start, so any text after the yyyy-MM-dd part is
                // ignored. A parse failure leaves the date null, but the notice is still stored.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                try {
                    date = dateFormat.parse(dateString);
                } catch (ParseException e) {
                    Logger.debug(CourseFetcher.TAG, "getNoticeInfoFromNew parse", e);
                }

                // The status comes from the outer record, not from courseNotice, and 1 means read.
                boolean hasRead = notices.getJSONObject(i).getInt("status") == 1;
                // This handler only ever marks an existing notice read, so a read mark set locally
                // survives.
                if (!LearnDatabase.hasNotice(cid, id)) {
                    LearnDatabase.insertNotice
                            (new BodyRecord(cid, id, title,
                                    detail, hasRead, date, null, false,
                                    poster));
                } else if (hasRead) {
                    // 网络告知已读
                    LearnDatabase.setNoticeRead(id, 1);
                }
            }
            CourseFetcher.notifyListeners();
        } catch (JSONException e) {
            Logger.debug(CourseFetcher.TAG, "getNoticeInfoFromNew json", e);
        }
    }
}
