/*
 * Syncs course data from two versions of a course website into LearnDatabase, using one shared
 * AsyncHttpClient. A refresh clears the cookies and requests the course list. From there, response
 * handlers call back into the static methods here to log in or to queue the next requests.
 * Old-site course ids go to the notice and homework pages. New-site ids first go through a
 * teaching-week probe and, when needed, a login, before the JSON notice and homework lists are
 * fetched. The static username and semester carry state between handlers, and notifyListeners is
 * called after database writes.
 */
package mu.lab.thulib.learndb;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public class CourseFetcher {
    static final String TAG = CourseFetcher.class.getName();

    /**
     * Recreated and emptied by initCookieStore on each refresh, so every sync starts with no
     * session cookies.
     */
    private static PersistentCookieStore cookieStore = null;

    /**
     * Every request in this package goes through this client, including the ticket request that
     * NewLoginHandler sends directly. The static block below gives it a single-thread pool and a
     * 30000 ms timeout.
     */
    static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Set by refreshCourses and forceRefreshCourses before any request is queued. Both login
     * methods read it, and CourseListHandler compares it with the last stored user.
     */
    static String username;
    /**
     * Written by CourseListHandler from the course page, and used there to cut each course name.
     */
    static String semester;
    /**
     * notifyListeners calls these in the order they were registered. A listener added twice is
     * called twice, and removeListener drops only its first occurrence.
     */
    private static List<CourseListener> listeners = new ArrayList<>();

    static {
        // One request at a time: the client shares one HTTP context between its requests, and
        // parallel ones mix up which host a cookie came from.
        client.setThreadPool(Executors.newSingleThreadExecutor());
        client.setTimeout(30000);
    }

    /**
     * Gives the client a new persistent store with any saved cookies removed, so a sync never
     * carries over an earlier session.
     */
    private static void initCookieStore(Context context) {
        cookieStore = new PersistentCookieStore(context);
        cookieStore.clear();
        client.setCookieStore(cookieStore);
    }

    public static void addListener(CourseListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(CourseListener listener) {
        listeners.remove(listener);
    }

    // 存入数据库后通知
    static void notifyListeners() {
        for (CourseListener listener : listeners) {
            listener.onCoursesUpdated();
        }
    }

    // 从web learn刷新课程信息
    public static void refreshCourses(Context context, String username, String password) {
        initCookieStore(context);
        cookieStore.clear();

        long newRefreshTime = new Date().getTime();
        SharedPreferences preferences =
                context.getSharedPreferences("mu.lab.now.learnHelper.lastRefreshTime.key",
                        Context.MODE_PRIVATE);
        // The stored time defaults to 0 when none was saved, so the first call after install or
        // after a removal always fetches.
        long lastRefreshTime = preferences.getLong("mu.lab.now.learnHelper.lastRefreshTime", 0L);

        CourseFetcher.username = username;
        // Fetches only when more than 9000001 ms have passed since the stored time. For example,
        // with the time stored at T, a call at T + 9000001 is skipped and a call at T + 9000002
        // goes ahead.
        if (newRefreshTime > lastRefreshTime + 9000001L) {  //150min
            // A null username returns before any request and leaves the stored time unchanged.
            if (CourseFetcher.username == null)
                return;
            getCourseList(context, password, false);

            // The time is saved as soon as the request is queued, before any answer arrives.
            // CourseListHandler removes it on failure or on bad credentials, so the next call is
            // not throttled.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("mu.lab.now.learnHelper.lastRefreshTime", newRefreshTime);
            editor.apply();
        }
    }

    /**
     * Runs the same sync as refreshCourses, but skips the throttle check and writes no refresh
     * time.
     */
    public static void forceRefreshCourses(Context context, String username, String password) {
        initCookieStore(context);
        cookieStore.clear();

        CourseFetcher.username = username;
        getCourseList(context, password, false);
    }

    // 获取课程列表; afterLogin: the old site's login was just tried
    static void getCourseList(Context context, String password, boolean afterLogin) {
        // An empty page with afterLogin false makes CourseListHandler call loginOldSite. That
        // login comes back here with afterLogin true, which bounds each sync to one old-site login
        // attempt.
        client.get("http://learn.tsinghua.edu.cn/MultiLanguage/lesson/student/MyCourse.jsp?language=cn",
                new CourseListHandler(context, password, afterLogin));
    }

    // 旧版登录
    static void loginOldSite(Context context, String password) {
        // Posts the shared username with this password. TeacherLoginHandler asks for the course
        // list again on any successful answer, whatever its body.
        RequestParams oldLoginParams = new RequestParams();
        oldLoginParams.put("userid", username);
        oldLoginParams.put("userpass", password);

        client.post("https://learn.tsinghua.edu.cn/MultiLanguage/lesson/teacher/loginteacher.jsp",
                oldLoginParams, new TeacherLoginHandler(context, password));
    }

    // 获取当前周信息
    static void getTeachingWeek(ArrayList<String> courseIds, Context context, String password) {
        // Used as a probe only: CurrentWeekHandler reads the response headers or the status code
        // to choose between loginNewSite and getNewNotices.
        client.get("http://learn.cic.tsinghua.edu.cn/b/myCourse/courseList/getCurrentTeachingWeek",
                new CurrentWeekHandler(courseIds, context, password));
    }

    // 新版登录
    static void loginNewSite(ArrayList<String> courseIds, Context context, String password) {
        // NewLoginHandler turns the JSON answer into a ticket request, and the ticket handler then
        // calls getNewNotices with these same ids.
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        client.post("https://id.tsinghua.edu.cn/thuser/authapi/login/WLXT/0_0_0_0", params,
                new NewLoginHandler(courseIds));
    }

    // 以下为从旧版网站抓取Content.
    // 抓取课程公告
    static void getOldNotices(ArrayList<String> courseIds) {
        // Queues one request per course on the single-thread pool. Each page is parsed on its own
        // by a new OldNoticeHandler.
        for (String id : courseIds) {
            client.get("http://learn.tsinghua.edu.cn/MultiLanguage/public/bbs/getnoteid_student.jsp?course_id=" + id,
                    new OldNoticeHandler());
        }
    }

    // 获取公告详情
    static void getNoticeDetail(long id, String courseId, String poster, String dateString,
                                boolean hasUnread) {
        // Called by OldNoticeHandler only for notices it has not stored yet. The poster, date and
        // read flag from the list row ride along to NoticeDetailHandler.
        client.get
                ("http://learn.tsinghua.edu.cn/MultiLanguage/public/bbs/note_reply.jsp?bbs_type=%E8%AF%BE%E7%A8%8B" +
                        "%E5%85%AC%E5%91%8A" +
                        "&id=" + id + "&course_id=" + courseId,
                        new NoticeDetailHandler(dateString, courseId, id, hasUnread, poster)
                );
    }

    // 抓取课程作业
    static void getOldHomeworks(ArrayList<String> courseIds) {
        for (String id : courseIds) {
            client.get("http://learn.tsinghua.edu.cn/MultiLanguage/lesson/student/hom_wk_brw.jsp?course_id=" + id,
                    new OldHomeworkHandler());
        }
    }

    // 获取作业详情
    static void getHomeworkDetail(String uri, String courseId, long id, Date begin, Date end,
                                  boolean finished, boolean hasReview) {
        // uri is the href taken from the homework list row, appended to the student directory
        // path.
        client.get("http://learn.tsinghua.edu.cn/MultiLanguage/lesson/student/" + uri,
                new HomeworkDetailHandler(hasReview, id, courseId, begin, end, finished)
        );
    }

    // 获取作业评分
    static void getHomeworkReview(long id, String courseId,
                                  Date begin, Date end, boolean finished,
                                  String type, String detail, String fileName) {
        // Reached only for graded homeworks that are not yet stored. HomeworkReviewHandler then
        // inserts one complete record that includes the mark and the reply.
        client.get("http://learn.tsinghua.edu.cn/MultiLanguage/lesson/student/hom_wk_view.jsp?id=" + id + "&course_id=" + courseId,
                new HomeworkReviewHandler(courseId, id, type, detail, finished, begin, end, fileName)
        );
    }

    // 是否有作业评分更新
    static void updateHomeworkReview(String courseId, long id) {
        // Requests the same review page as getHomeworkReview, but for a homework already stored,
        // so only its mark and reply are updated.
        client.get("http://learn.tsinghua.edu.cn/MultiLanguage/lesson/student/hom_wk_view.jsp?id=" + id + "&course_id=" + courseId,
                new HomeworkReviewUpdateHandler(courseId, id)
        );
    }

    // 从新版web learning获取信息.
    static void getNewNotices(ArrayList<String> courseIds) {
        for (String id : courseIds) {
            client.get("http://learn.cic.tsinghua.edu.cn/b/myCourse/notice/listForStudent/" + id + "?currentPage=1&pageSize=500",
                    new NewNoticeHandler());
        }
        // Homework requests are queued after all the notice requests of this batch, so the
        // single-thread pool sends them afterwards.
        getNewHomeworks(courseIds);
    }

    private static void getNewHomeworks(ArrayList<String> courseIds) {
        // One timestamp is shared by every course in the batch, and it only changes the query
        // string from one sync to the next.
        long timestamp = System.currentTimeMillis();
        for (String id : courseIds) {
            client.get("http://learn.cic.tsinghua.edu.cn/b/myCourse/homework/list4Student/" + id + "/0?_=" + timestamp,
                    new NewHomeworkHandler());
        }
    }

}
