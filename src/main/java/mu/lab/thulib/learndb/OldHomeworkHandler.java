/*
 * Parses one course's old-site homework list page. Rows not yet stored are sent to
 * getHomeworkDetail, which fetches the detail page and, when graded, the review before anything is
 * inserted. Stored rows can only gain the done flag or get a review refresh. Listeners are told
 * once the page has been walked, before those follow-up requests answer.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.TextHttpResponseHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

import org.apache.http.Header;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

final class OldHomeworkHandler extends TextHttpResponseHandler {
    @Override
    public void onFailure(int statusCode, Header[] headers, String res, Throwable throwable) {
        Logger.error(CourseFetcher.TAG, "getHomeworkFromOld failure", throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
        Document doc = Jsoup.parse(responseBody);
        Elements homeworkList = doc.select("tr.tr2, tr.tr1");
        String cid = "";

        Pattern digit = Pattern.compile("[\\d]+");
        for (int i = 0; i < homeworkList.size(); i++) {
            Elements homeworkInfo = homeworkList.get(i).select("td");
            // Rows need six cells: the link, start date, end date, state and the grade button are
            // read from cells 0, 1, 2, 3 and 5; cell 4 is not read.
            if (homeworkInfo.size() < 6) {
                Logger.error(CourseFetcher.TAG, "getHomeworkFromOld with homework content size < 6");
                continue;
            }
            String uri = homeworkInfo.get(0).select("a").attr("href");

            // The first digit run in the link is the homework id and the second is the course id,
            // so "x.jsp?id=123&course_id=456" gives 123 and "456". The course id is taken from the
            // first row that has one and reused for the rest of the page. Integer.parseInt throws
            // NumberFormatException for a run beyond int range.
            Matcher matcher = digit.matcher(uri);
            long id = 0;
            if (matcher.find()) {
                id = Integer.parseInt(matcher.group());
            }
            if (cid.equals("") && matcher.find()) {
                cid = matcher.group();
            }

            Date startDate = null, endDate = null;
            String startDateCell = homeworkInfo.get(1).html();
            String endDateCell = homeworkInfo.get(2).html();
            SimpleDateFormat dateFormatShort =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat dateFormatLong =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // The end date gets 23:59:59 appended so the whole due day counts. If the start date
            // fails to parse, the end date is not tried and both stay null.
            try {
                startDate = dateFormatShort.parse(startDateCell);
                endDate = dateFormatLong.parse(endDateCell + " 23:59:59");
            } catch (ParseException e) {
                Logger.debug(CourseFetcher.TAG, "getHomeworkFromOld parse", e);
            }

            // The row counts as finished only when the state cell is exactly the Chinese or the
            // English submitted text.
            boolean finished = homeworkInfo.get(3).html().equals("已经提交") ||
                    homeworkInfo.get(3).html().equals("Have been submitted.");
            // The row counts as graded unless the #lookinfo element is disabled, so a row with no
            // #lookinfo element at all counts as graded.
            boolean hasGraded = !homeworkInfo.get(5).select("#lookinfo").hasAttr("disabled");

            if (!LearnDatabase.hasHomework(cid, id)) {
                CourseFetcher.getHomeworkDetail(uri, cid, id, startDate, endDate, finished, hasGraded);
            } else {
                // update
                if (finished && !LearnDatabase.isHomeworkDone(cid, id)) {
                    LearnDatabase.setHomeworkDone(cid, id, true);
                }
                // The review is requested again on each sync until a reply is stored locally.
                if (!LearnDatabase.isHomeworkReplied(cid, id) && hasGraded) {
                    CourseFetcher.updateHomeworkReview(cid, id);
                }
            }
        }
        CourseFetcher.notifyListeners();
    }
}
