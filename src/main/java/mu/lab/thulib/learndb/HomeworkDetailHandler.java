/*
 * Parses an old-site homework detail page for a homework that is not yet stored. When the list row
 * showed a grade, the parsed text is passed on to the review request, so the single full record is
 * written there. Otherwise the record is inserted here with no mark, and listeners are told.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Date;

import logging.Logger;
import mu.lab.thulib.learndb.LearnModel.DetailedRecord;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

final class HomeworkDetailHandler extends TextHttpResponseHandler {
    final boolean hasReview;
    final long id;
    final String cid;
    final Date begin, end;
    final boolean finished;

    HomeworkDetailHandler(boolean hasReview, long id, String cid, Date begin, Date end, boolean finished) {
        this.hasReview = hasReview;
        this.id = id;
        this.cid = cid;
        this.begin = begin;
        this.end = end;
        this.finished = finished;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
        Logger.error(CourseFetcher.TAG, "getHomeworkDetail failure", throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        Document doc = Jsoup.parse(responseBody);
        Elements detail = doc.select("td.tr_2");
        // Title, body and attachment need three td.tr_2 cells. A shorter page is logged, and
        // nothing is stored for this homework.
        if (detail.size() < 3) {
            Logger.error(CourseFetcher.TAG, "getHomeworkDetail with content size < 3");
            return;
        }
        String title = detail.get(0).html();
        // The body is the inner HTML of the textarea in the second cell. The attachment name is
        // the link text in the third cell, which is empty when there is no link.
        String body = detail.get(1).select("textarea").html();
        String attachmentName = detail.get(2).select("a").html();

        if (hasReview) {
            CourseFetcher.getHomeworkReview(id, cid, begin, end, finished,
                    title, body, attachmentName
            );
        } else {
            // Inserted with reply status NOT_DONE_NOT_REPLY, mark "0" and an empty reply, because
            // no grade was shown for this row.
            LearnDatabase.insertHomework
                    (new DetailedRecord(cid, id, title,
                            body, finished, begin, end,
                            finished, ReplyStatus.NOT_DONE_NOT_REPLY.ordinal(), "0", "",
                            attachmentName
                    ));
            CourseFetcher.notifyListeners();
        }
    }
}
