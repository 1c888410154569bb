/*
 * Refreshes the mark and reply of an old-site homework that is already in the database. It parses
 * the review page the same way HomeworkReviewHandler does.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.TextHttpResponseHandler;

import logging.Logger;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

final class HomeworkReviewUpdateHandler extends TextHttpResponseHandler {
    final String cid;
    final long id;

    HomeworkReviewUpdateHandler(String cid, long id) {
        this.cid = cid;
        this.id = id;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
        Logger.error(CourseFetcher.TAG, "updateHomeworkReview failure", throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        Document doc = Jsoup.parse(responseBody);
        Elements reply = doc.select("td.tr_1");
        // Fewer than three td.tr_1 cells leaves the stored mark and reply as they are.
        if (reply.size() < 3) {
            Logger.error(CourseFetcher.TAG, "updateHomeworkReview with doc td.tr_1 size < 3");
            return;
        }
        String tutorMark = reply.get(2).html();
        String tutorReply = doc.select("textarea").html();
        // Only the reply fields change. No listener call is made here; OldHomeworkHandler made its
        // own call after walking the list.
        LearnDatabase.setHomeworkReply(cid, id, tutorMark, tutorReply);
    }
}
