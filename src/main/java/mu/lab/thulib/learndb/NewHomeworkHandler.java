/*
 * Merges a new-site homework list, given as JSON, into LearnDatabase. In each resultList entry,
 * courseHomeworkInfo describes the assignment and courseHomeworkRecord holds the student's status
 * and grade. Unknown homeworks are inserted whole. Known ones can only gain the done state and a
 * reply they lacked. Listeners are told once after the whole list.
 */
package mu.lab.thulib.learndb;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Date;

import logging.Logger;
import mu.lab.thulib.learndb.LearnModel.DetailedRecord;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NewHomeworkHandler extends JsonHttpResponseHandler {
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        try {
            // Any JSONException, such as a missing key or a mark that is not an integer, stops the
            // loop. Rows already written stay, and no listener call is made.
            JSONArray homeworks = response.getJSONArray("resultList");
            for (int i = 0; i < homeworks.length(); i++) {
                String cid = homeworks.getJSONObject(i).getJSONObject("courseHomeworkInfo").getString("courseId");
                long id = homeworks.getJSONObject(i).getJSONObject("courseHomeworkInfo").getLong("homewkId");
                String title = homeworks.getJSONObject(i).getJSONObject("courseHomeworkInfo").getString("title");
                String detail = homeworks.getJSONObject(i).getJSONObject("courseHomeworkInfo").getString("detail");

                // Both dates arrive as epoch milliseconds and are wrapped without conversion.
                long beginDateLong = homeworks.getJSONObject(i).getJSONObject("courseHomeworkInfo").getLong("beginDate");
                long endDateLong = homeworks.getJSONObject(i).getJSONObject("courseHomeworkInfo").getLong("endDate");
                Date begin = new Date();
                begin.setTime(beginDateLong);
                Date end = new Date();
                end.setTime(endDateLong);

                String attachmentName = "null";
                // org.json's getString turns a JSON null into the string "null", so these string
                // comparisons detect absent values.
                if (!homeworks.getJSONObject(i).getJSONObject("courseHomeworkInfo")
                        .getString("homewkAffixFilename").equals("null")) {
                    attachmentName = homeworks.getJSONObject(i).getJSONObject("courseHomeworkInfo")
                            .getString("homewkAffixFilename");
                }

                int status = homeworks.getJSONObject(i).getJSONObject("courseHomeworkRecord").getInt("status");
                // Any status other than 0 counts as finished.
                int finished = status == 0 ? 0 : 1;
                int tutorMark = 0;
                int hasReplied = 0;
                // Only a present mark sets hasReplied. A reply text without a mark is still kept
                // in tutorReply, but hasReplied stays 0.
                if (!homeworks.getJSONObject(i).getJSONObject("courseHomeworkRecord")
                        .getString("mark").equals("null")) {
                    tutorMark = homeworks.getJSONObject(i).getJSONObject("courseHomeworkRecord")
                            .getInt("mark");
                    hasReplied = ReplyStatus.DONE_REPLY.ordinal();
                }
                String tutorReply = "null";
                if (!homeworks.getJSONObject(i).getJSONObject("courseHomeworkRecord")
                        .getString("replyDetail").equals("null")) {
                    tutorReply = homeworks.getJSONObject(i).getJSONObject("courseHomeworkRecord")
                            .getString("replyDetail");
                }
                // A missing mark is stored as "0"; a mark of 95 becomes "95".
                String mark = "" + tutorMark;

                // This handler does not rewrite a known homework, so its title, detail and dates
                // keep the values first stored.
                if (!LearnDatabase.hasHomework(cid, id)) {
                    LearnDatabase.insertHomework
                            (new DetailedRecord(cid, id, title, detail,
                                    false, begin, end,
                                    finished != 0, hasReplied, mark, tutorReply,
                                    attachmentName));
                } else {
                    if (finished != 0) {
                        // Applied on every sync while the homework shows as finished, not only
                        // when the state changes.
                        LearnDatabase.setHomeworkStatus(id, ReplyStatus.DONE_NOT_REPLY.ordinal());
                    }
                    // A stored reply is never overwritten here. Only the first mark and reply seen
                    // are written.
                    if (!LearnDatabase.isHomeworkReplied(cid, id) && hasReplied == ReplyStatus.DONE_REPLY.ordinal()) {
                        LearnDatabase.setHomeworkReply(cid, id, mark, tutorReply);
                    }
                }
            }
            CourseFetcher.notifyListeners();
        } catch (JSONException e) {
            Logger.debug(CourseFetcher.TAG, "getNoticeInfoFromNew json", e);
        }
    }
}
