/*
 * Fetches the user's course scores through a chain of asynchronous requests: login posts the
 * credentials, fetchTicket pulls a ticket from the portal page, and fetchScores loads the score
 * page with it. parseScores and summarize then turn that page into course rows and per-term
 * summaries. One static HTTP client with a shared cookie store serves all three requests, and each
 * step starts the next only from its success handler. Results go into the static infos and terms
 * lists, which the getters read by index. The chain ends in one of onConnectFailed, onLoginFailed,
 * onProcessFailed or onFinished.
 */
package mu.lab.thulib.gpa;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

/**
 * Loads the user's scores: logs into the portal, takes the score page's ticket from the portal
 * page, fetches and parses the score page, and sums each term up.
 */
public class GPALoader {
    private static final String LOG_TAG = GPALoader.class.getName();
    private static final AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Replaced with new lists rather than changed in place, either by clearInfos or by a finished
     * score fetch. An index past the size throws.
     */
    private static List<GPAInfo> infos = new ArrayList<>();
    private static List<TermSummary> terms = new ArrayList<>();

    public static void clearInfos() {
        infos = new ArrayList<>();
        terms = new ArrayList<>();
    }

    public static int getInfoCount() {
        return infos.size();
    }

    public static GPAInfo getInfo(int index) {
        return infos.get(index);
    }

    public static int getTermCount() {
        return terms.size();
    }

    public static TermSummary getTerm(int index) {
        return terms.get(index);
    }

    /**
     * The credentials go out as form fields along with fixed x and y fields. A successful answer
     * only means the portal responded; fetchTicket decides whether the login worked by finding a
     * ticket.
     */
    public static void login(String username, String password, final GPACallback callback, Context context) {
        RequestParams params = new RequestParams();
        params.put("userName", username);
        params.put("password", password);
        params.put("x", "0");
        params.put("y", "0");
        // each login starts without the cookies of an earlier one
        httpClient.setCookieStore(new BasicCookieStore());
        httpClient.setEnableRedirects(true);
        callback.onConnecting();
        httpClient.post("https://portal.tsinghua.edu.cn/Login", params, new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callback.onLoggingIn();
                fetchTicket(callback);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug(LOG_TAG, "portal login failed: " + statusCode);
                callback.onConnectFailed();
            }
        });
    }

    private static void fetchTicket(final GPACallback callback) {
        httpClient.get("https://portal.tsinghua.edu.cn/render.userLayoutRootNode.uP", new TextHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Group 1 picks one of two path variants and group 2 is the 36-character ticket;
                // both go into the score URL. A page without a match counts as a failed login.
                Matcher m = Pattern.compile("jxmh.do&amp;m=(bks|yjs)_cjSearch&amp;ticket=(\\w{36})").matcher(responseString);
                if (m.find()) {
                    callback.onProcessing();
                    fetchScores("http://zhjw.cic.tsinghua.edu.cn/j_acegi_login.do?url=/jxmh.do&m="
                            + m.group(1) + "_cjSearch&ticket=" + m.group(2), callback);
                } else {
                    callback.onLoginFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onLoginFailed();
            }
        });
    }

    private static void fetchScores(String url, final GPACallback callback) {
        // The score page is decoded as gb2312, unlike the utf-8 portal pages.
        httpClient.get(url, new TextHttpResponseHandler("gb2312") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // a page asking to retry is a failure; a score page may list no scores yet
                if (responseString.contains("重试")) {
                    callback.onProcessFailed();
                } else {
                    // infos and terms are replaced only here, so a failed fetch keeps the previous
                    // result.
                    List<GPAInfo> scores = parseScores(responseString);
                    infos = scores;
                    terms = summarize(scores);
                    callback.onFinished();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callback.onProcessFailed();
            }
        });
    }

    /**
     * Reads the rows of table#scores: course id, name, credit, score or pass grade, property,
     * academic year (its first year) and term. Rows that do not parse are left out.
     */
    static List<GPAInfo> parseScores(String page) {
        List<GPAInfo> scores = new ArrayList<>();
        for (Element row : Jsoup.parse(page).select("table#scores tr")) {
            Elements cells = row.select("td");
            // Skips rows with fewer than seven cells, such as header rows made of th cells.
            if (cells.size() < 7) {
                continue;
            }
            try {
                GPAInfo info = new GPAInfo();
                info.name = cells.get(1).text().trim();
                info.credit = Double.parseDouble(cells.get(2).text().trim());
                String result = cells.get(3).text().trim();
                // A digits-only value is a numeric score. Anything else must match a PassGrade's
                // page text or the row is dropped. A digit string too long for int makes parseInt
                // throw NumberFormatException, so that row is dropped too.
                if (result.matches("\\d+")) {
                    info.setScore(Integer.parseInt(result));
                } else {
                    info.passGrade = byPageText(GPAInfo.PassGrade.values(), result);
                }
                info.courseProperty = cells.get(4).text().trim();
                info.year = Integer.parseInt(cells.get(5).text().trim());
                info.term = byPageText(GPAInfo.Term.values(), cells.get(6).text().trim());
                scores.add(info);
            } catch (IllegalArgumentException e) {
                Logger.warn(LOG_TAG, "score row not understood: " + row.text());
            }
        }
        return scores;
    }

    /**
     * Searches the values in order, comparing each one's page text. If none matches it throws
     * IllegalArgumentException carrying the text, which parseScores treats as a bad row.
     */
    private static <E extends Enum<E>> E byPageText(E[] values, String text) {
        for (E value : values) {
            String pageText = value instanceof GPAInfo.Term ? ((GPAInfo.Term) value).pageText
                    : ((GPAInfo.PassGrade) value).pageText;
            if (pageText.equals(text)) {
                return value;
            }
        }
        throw new IllegalArgumentException(text);
    }

    /**
     * One summary per academic year and term, the latest first.
     */
    static List<TermSummary> summarize(List<GPAInfo> scores) {
        List<TermSummary> summaries = new ArrayList<>();
        for (GPAInfo info : scores) {
            TermSummary summary = null;
            // At most one summary matches, because a new one is added only when none is found.
            for (TermSummary s : summaries) {
                if (s.year == info.year && s.term == info.term) {
                    summary = s;
                }
            }
            if (summary == null) {
                summary = new TermSummary(info.year, info.term);
                summaries.add(summary);
            }
            summary.add(info);
        }
        Collections.sort(summaries, new Comparator<TermSummary>() {
            @Override
            public int compare(TermSummary a, TermSummary b) {
                // Later years come first. Within a year a higher ordinal comes first, so year Y
                // sorts Summer, then Spring, then Autumn, and all of Y comes before Y-1.
                return a.year != b.year ? b.year - a.year : b.term.ordinal() - a.term.ordinal();
            }
        });
        return summaries;
    }
}
