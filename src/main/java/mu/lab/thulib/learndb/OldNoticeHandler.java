/*
 * Parses one course's old-site notice list page. Unseen notices go to getNoticeDetail, and stored
 * ones are marked read when the row says so. Listeners are told after the page is walked.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

final class OldNoticeHandler extends TextHttpResponseHandler {
    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
        Logger.error(CourseFetcher.TAG, "getNoticeInfoFromOld failure", throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        Document noticeList = Jsoup.parse(responseBody);
        Elements list = noticeList.select("tr.tr1, tr.tr2");
        Pattern digit = Pattern.compile("[\\d]+");
        String cid = "";
        for (int i = 0; i < list.size(); i++) {
            Elements info = list.get(i).select("td");
            // Rows need five cells: the second holds the link, the third the poster, the fourth
            // the date and the fifth the read state.
            if (info.size() < 5) {
                Logger.error(CourseFetcher.TAG, "getNoticeInfoFromOld with notice column size < 5");
                continue;
            }
            String noticeUri = info.get(1).select("a").attr("href");
            // Uses the same digit-run rule as the homework list: the first run is the notice id
            // and the second is the course id, taken once per page. For example,
            // "x.jsp?id=7&course_id=456" gives 7 and "456".
            Matcher matcher = digit.matcher(noticeUri);
            long id = 0;
            if (matcher.find()) {
                id = Integer.parseInt(matcher.group());
            }
            if (cid.equals("") && matcher.find()) {
                cid = matcher.group();
            }

            String poster = info.get(2).html();
            String dateString = info.get(3).html();
            // True when the fifth cell reads 已读, the same state that marks a stored notice read
            // below.
            boolean hasUnread = info.get(4).html().equals("已读");

            if (!LearnDatabase.hasNotice(cid, id)) {
                CourseFetcher.getNoticeDetail(id, cid, poster, dateString, hasUnread);
            } else if (hasUnread) {
                // update
                LearnDatabase.setNoticeReadInCourse(cid, id, 1);
            }
        }
        CourseFetcher.notifyListeners();
    }
}
