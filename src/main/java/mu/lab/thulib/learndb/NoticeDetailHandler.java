/*
 * Stores an old-site notice that is not yet in the database. It combines the title and body from
 * the notice's detail page with the poster, date and read flag that OldNoticeHandler took from the
 * list row.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.TextHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import logging.Logger;
import mu.lab.thulib.learndb.LearnModel.BodyRecord;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

final class NoticeDetailHandler extends TextHttpResponseHandler {
    final String dateString;
    final String cid;
    final long id;
    final boolean hasUnread;
    final String poster;

    NoticeDetailHandler(String dateString, String cid, long id, boolean hasUnread, String poster) {
        this.dateString = dateString;
        this.cid = cid;
        this.id = id;
        this.hasUnread = hasUnread;
        this.poster = poster;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        Document doc = Jsoup.parse(responseBody);
        Elements detail = doc.select("td.tr_l2");
        // Title and body need two td.tr_l2 cells. Shorter pages are logged and skipped without a
        // record.
        if (detail.size() < 2) {
            Logger.error(CourseFetcher.TAG, "getNoticeDetail with content size < 2");
            return;
        }
        String title = detail.get(0).html();
        // Both are kept as inner HTML, markup included.
        String body = detail.get(1).html();

        Date date = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // A date that does not parse leaves date null, and the notice is still inserted.
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            Logger.debug(CourseFetcher.TAG, "getNoticeDetail parse", e);
        }
        LearnDatabase.insertNotice
                (new BodyRecord(cid, id, title, body, hasUnread, date, null, false, poster));
        Logger.debug(CourseFetcher.TAG, title);
        CourseFetcher.notifyListeners();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
        Logger.error(CourseFetcher.TAG, "getNoticeInfoFromOld failure", throwable);
    }
}
