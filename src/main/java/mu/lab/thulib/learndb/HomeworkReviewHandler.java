/*
 * Completes a newly found, graded old-site homework. It reads the mark and the teacher's reply
 * from the review page, then inserts the full record together with the title, body, dates and file
 * name that HomeworkDetailHandler parsed earlier.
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

final class HomeworkReviewHandler extends TextHttpResponseHandler {
    final String cid;
    final long id;
    final String title;
    final String body;
    final boolean finished;
    final Date begin, end;
    final String fileName;

    HomeworkReviewHandler(String cid, long id, String title, String body,
                          boolean finished, Date begin, Date end, String fileName) {
        this.cid = cid;
        this.id = id;
        this.title = title;
        this.body = body;
        this.finished = finished;
        this.begin = begin;
        this.end = end;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
        Logger.error(CourseFetcher.TAG, "getHomeworkReview failure", throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        Document doc = Jsoup.parse(responseBody);
        Elements reply = doc.select("td.tr_1");
        // The mark sits in the third td.tr_1 cell, so with fewer than three cells no record is
        // written for this homework.
        if (reply.size() < 3) {
            Logger.error(CourseFetcher.TAG, "getHomeworkReview with doc td.tr_1 size < 3");
            return;
        }
        String tutorMark = reply.get(2).html();
        // The reply is the inner HTML of every textarea on the page, joined by Jsoup.
        String tutorReply = doc.select("textarea").html();

        // Stored with status DONE_REPLY, because this path is reached only when the list row
        // showed a grade.
        LearnDatabase.insertHomework
                (new DetailedRecord(cid, id, title,
                        body, finished, begin, end,
                        finished,
                        ReplyStatus.DONE_REPLY.ordinal(),
                        tutorMark,
                        tutorReply,
                        fileName
                ));
        CourseFetcher.notifyListeners();
    }
}
