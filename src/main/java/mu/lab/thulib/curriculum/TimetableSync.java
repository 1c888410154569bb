/*
 * Keeps one process-wide timetable for the signed-in user and syncs it from several web hosts
 * through one shared async HTTP client. A portal login leads to the portal page, where a ticket is
 * parsed. That ticket fetches the timetable page, whose course blocks are parsed into a 7-by-6
 * grid and a store. A separate login on the info site finds a link to the current week number.
 * Each step after the first request runs inside a response callback, so results arrive later.
 * Credentials, ticket, graduate flag and login state are static fields shared by all of these
 * steps, and registered listeners are notified after the grid or the week changes.
 */
package mu.lab.thulib.curriculum;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

import logging.Logger;
import mu.lab.thulib.StringResourceIds;

/**
 * All state is static, so every caller shares one set of credentials, one login state and one
 * grid.
 */
public class TimetableSync {
    final static String LOG_TAG = TimetableSync.class.getName();
    /**
     * 当前的周次（第几周）
     */
    static int currentWeek;
    /**
     * 当前登陆的用户名
     */
    private static String username;
    /**
     * 当前内存里有没有保存的登陆状态
     */
    static boolean loggedIn = false;
    /**
     * To prevent too much refreshing(which cost time)
     */
    private static long lastRefreshTime = 0;
    /**
     * 当前登陆的用户密码
     */
    private static String password;
    /**
     * Every request here uses this client, so its cookie store carries each login's session into
     * the page fetches that follow; clearCookies swaps in a new store.
     */
    static AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Set by parseLoginTicket from the portal page and appended to the timetable URL by
     * fetchTimetable; it keeps its old value when no 36-character run is found.
     */
    private static String ticket;
    /**
     * Chooses which of the two timetable URLs fetchTimetable requests; only parseLoginTicket
     * writes it.
     */
    private static boolean graduate;
    //gridGrid[0]代表星期一
    //gridGrid[i][0]代表第一节课
    final static ArrayList<ArrayList<Course>> courseGrid = new ArrayList<>();
    static{
        // One request at a time: the client shares one HTTP context between its requests, and
        // parallel ones mix up which host a cookie came from.
        httpClient.setThreadPool(Executors.newSingleThreadExecutor());
        // Builds 7 day lists of 6 period cells each, seeded with one-based day and period; for
        // example, courseGrid.get(2).get(4) is day 3, period 5. Later updates only clear and copy
        // into these cells, so the lists and cells keep their identity.
        for(int i=0;i!=7;++i){
            courseGrid.add(new ArrayList<Course>());
            for(int j=0;j!=6; ++j){
                courseGrid.get(i).add(new Course(i+1, j+1));
            }
        }
    }
    /**
     * Kept in step with listeners by index: entry i of both lists comes from one addListener call.
     */
    private static List<ArrayList<Course>> listenerGrids = new ArrayList<>();
    private static List<GridListener> listeners = new ArrayList<>();

    /**
     * 外部调用函数
     * @param userName
     * @param passWord
     */
    public static void loginAndSync(String userName, String passWord){
        // Only the current week is refreshed here. updateCurrentWeek first estimates it from the
        // stored values, then the info-site login chain fetches it. No timetable request is made.
        updateCredentials(userName, passWord);
        updateCurrentWeek();
        loginInfoPlatform();
    }

    /**
     * Clear all cookies.
     * @param ctx
     */
    public static void clearCookies(Context ctx){
        // The new store is backed by the context's persistent storage, so clearing it also drops
        // cookies saved in earlier runs before the client starts using it.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(ctx);
        myCookieStore.clear();
        httpClient.setCookieStore(myCookieStore);
    }

    /**
     * If username and password are unchanged, nothing's updated; otherwise, update them.
     * @param usr
     * @param pwd
     * @return false if username and password are unchanged, otherwise true.
     */
    private static boolean updateCredentials(String usr, String pwd){
        boolean loginDataChanged;
        // A null stored name or password counts as a change, so the first call always stores the
        // given pair and returns true.
        if( ((username != null) && username.equals(usr)) && ((password != null) && password.equals(pwd)) ){
            loginDataChanged = false;
        } else {
            loginDataChanged = true;
            username = usr;
            password = pwd;
        }
        return loginDataChanged;
    }

    /**
     * Get the courses of one day of the week.
     * @param week One based, from 1 to 7.
     * @return The courses of that day
     */
    public static ArrayList<Course> getWeekCourses(int week){
        // Returns the live list from courseGrid, not a copy, so callers see later syncs in place;
        // a day of 0 or 8 throws IndexOutOfBoundsException.
        return courseGrid.get(week-1);
    }

    /**
     * @param usr
     * @param pwd
     */
    public static void syncTimetable(boolean refreshByUser, String usr, String pwd, Context context){
        // Read before the credentials are updated; it decides below whether a background sync is
        // due.
        long syncDate = CurriculumPrefs.getSyncDate();
        long currDate = (new Date()).getTime();
        Logger.debug(LOG_TAG, String.format("previous username: %s.", username));
        boolean loginDataChanged = updateCredentials(usr, pwd);
        Logger.debug(LOG_TAG, String.format("after refreshing, username: %s.", username));
        // The week is refreshed on every call, whichever branch follows.
        loginInfoPlatform();
        // With new credentials, the cached portal session belongs to the old user. It is logged
        // out, and loggedIn is cleared so the code below runs a full portal login rather than a
        // page fetch. The single-thread pool runs the logout before any request queued after it.
        if (loginDataChanged){
            // 在线版的登录信息也都应该退了
            logoutPortal();
            // 之前已经登录的，也需要重新登录
            loggedIn = false;
        }

        // 情境1：如果是用户主动触发的同步
        if(refreshByUser){
            // Taps less than 3000 ms after the last accepted one are dropped; with taps at 10000
            // and 12500, only the first runs. The timestamp is set before the request, so a failed
            // request still starts the 3-second window.
            if ((currDate - lastRefreshTime < 3000)){ //在3秒以内，不再刷新
            } else {
                lastRefreshTime = currDate;
                // With a live session, only the portal page is fetched again. Otherwise the full
                // login chain runs, which also reaches that page to get the ticket.
                if (loggedIn){
                    fetchPortalPage(true, context);
                } else {
                    loginPortal(true, context);
                }
            }
        } else {
            // 情境2：非用户主动触发的同步
            Logger.debug(LOG_TAG, String.format("previous time: %d, current time: %d", syncDate, currDate));
            // The stored grid is shown at once, so listeners have data before any network answer
            // arrives.
            loadGrid();
            notifyListeners();
            // 604800000 ms is 7 days, so after a sync at day 0 this is true from day 7 on. The
            // login passes true, so toasts still appear on this path.
            if( ((currDate - syncDate) >= 604800000L) //过去一星期中没有更新
                || loginDataChanged // 或者用户名和密码更改
            ) {
                loginPortal(true, context);
            }
        }
    }

    /**
     * Silently refreshes the timetable after a week and the current week after a day.
     */
    public static void autoSync(Context context){
        // Both stamps are written only by successful callbacks, so after a failed sync they stay
        // old and the next call tries again.
        long syncDate = CurriculumPrefs.getSyncDate();
        long weekSyncTime = CurriculumPrefs.getWeekSyncTime();
        long currDate = (new Date()).getTime();
        // Passes false, so no step of the chain shows a toast.
        if( (currDate - syncDate) >= 604800000L ){
            loginPortal(false, context);
        }
        // 86400000 ms is one day; the info-site chain writes a new week stamp only when it finds
        // the week number.
        if ( (currDate - weekSyncTime) >= 86400000L){
            loginInfoPlatform();
        }
    }

    /**
     * 这里加载courseGrid
     */
    private static void loadGrid(){
        // Fills the existing grid cells in place from the store.
        CourseDao.loadAll(courseGrid);
    }

    /**
     * Login to portal.tsinghua.edu.cn, then fetch the portal page.
     */
    private static void loginPortal(final boolean refreshByUser, final Context context){
        // The fields are posted as a form; x and y are always sent as zeros.
        RequestParams params = new RequestParams();
        Logger.info(LOG_TAG, "username:" + username);
        params.put("userName", username);
        params.put("password", password);
        params.put("x", "0");
        params.put("y", "0");
        httpClient.setEnableRedirects(true);
        // Any HTTP success counts here, even when the body reports a bad password; fetchPortalPage
        // detects that case by failing to find a ticket link. A failed request is only logged,
        // with no toast even for user refreshes.
        httpClient.post("https://portal.tsinghua.edu.cn/Login", params, new TextHttpResponseHandler("utf-8"){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.debug(LOG_TAG, "Login success in URL_LOGIN.");
                fetchPortalPage(refreshByUser, context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug(LOG_TAG, "login failed in URL_LOGIN");
            }
        });
    }

    /**
     * Extracts the 36-character timetable ticket and whether the user is a graduate student.
     * @return false if no timetable link was found
     */
    static boolean parseLoginTicket(String httpResponse, boolean refreshByUser, Context ctx){
        // Both patterns match the link as HTML-escaped text, so the ampersands appear as &amp;
        // entities; \w* stops at the first non-word character after ticket=.
        Pattern pattern_regular = Pattern.compile("jxmh.do&amp;m=bks_yjkbSearch&amp;ticket=\\w*");
        Pattern pattern_graduate = Pattern.compile("jxmh.do&amp;m=yjs_kbSearch&amp;ticket=\\w*");
        Matcher m_regular = pattern_regular.matcher(httpResponse);
        Matcher m_graduate = pattern_graduate.matcher(httpResponse);
        String result;
        // The regular link is tried first, and the graduate link is checked only when it is
        // absent, so a page holding both is treated as non-graduate.
        if (m_regular.find()){
            if(refreshByUser){
                showToast(ctx.getString(StringResourceIds.login_success), ctx);
            }
            result = m_regular.group();
            Logger.debug(LOG_TAG, "matcher result: " + result);
            graduate = false;
        } else {
            if(m_graduate.find()){
                if(refreshByUser){
                    showToast(ctx.getString(StringResourceIds.login_success), ctx);
                }
                result = m_graduate.group();
                Logger.debug(LOG_TAG, "matcher result: " + result);
                graduate = true;
            } else {
                // A page with neither link is taken as a failed login, hence the wrong-password
                // message.
                if(refreshByUser){
                    showToast(ctx.getString(StringResourceIds.fetch_failed_wrong_username_or_password), ctx);
                }
                return false;
            }
        }
        // Takes the first run of 36 word characters in the matched link; the earlier parts of the
        // link are shorter, so that run lies in the ticket value. If fewer than 36 follow, ticket
        // keeps its old value but true is still returned.
        pattern_regular = Pattern.compile("\\w{36}");
        m_regular = pattern_regular.matcher(result);
        if (m_regular.find()){
            ticket = m_regular.group();
            Logger.debug(LOG_TAG, "ticket: " + ticket);
        }
        return true;
    }

    /**
     * 获取该页面之后，再拿到个性化课程表的入口GET URL
     */
    static void fetchPortalPage(final boolean refreshByUser, final Context ctx){
        // Relies on the session cookie from the portal login; the body holds the links that
        // parseLoginTicket looks for.
        httpClient.get("https://portal.tsinghua.edu.cn/render.userLayoutRootNode.uP", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // loggedIn records only whether a ticket link was found; it becomes true as soon
                // as the timetable request is queued, before that request finishes.
                if (parseLoginTicket(s, refreshByUser, ctx)) {
                    fetchTimetable(refreshByUser, ctx);
                    loggedIn = true;
                } else {
                    loggedIn = false;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                if(refreshByUser) {
                    showToast(ctx.getString(StringResourceIds.fetch_failed), ctx);
                }
                loggedIn = false;
            }
        });
    }

    static void fetchTimetable(final boolean refreshByUser, final Context ctx){
        // Uses the ticket and graduate flag left by the last parseLoginTicket call, so that call
        // must come first.
        String finalURL = (graduate? "http://zhjw.cic.tsinghua.edu.cn/j_acegi_login.do?url=/jxmh.do&m=yjs_kbSearch&ticket="
                : "http://zhjw.cic.tsinghua.edu.cn/j_acegi_login.do?url=/jxmh.do&m=bks_yjkbSearch&ticket=") + ticket;
        httpClient.get(finalURL, new TextHttpResponseHandler("gb2312") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A page containing this retry text counts as a failed fetch despite HTTP success,
                // and the grid and sync date stay untouched.
                Pattern p = Pattern.compile("重试");
                Matcher m = p.matcher(responseString);
                if (m.find()) {
                    if(refreshByUser) {
                        showToast(ctx.getString(StringResourceIds.fetch_failed), ctx);
                    }
                } else {
                    //存放所有课程信息的数组，每个元素代表一门课程
                    ArrayList<Course> courses = parseCourses(responseString);
                    applyCourses(courses);//把新的数据应用
                    // The sync date is stamped only here, so syncTimetable and autoSync keep
                    // retrying until a timetable is actually applied.
                    CurriculumPrefs.setSyncDate((new Date()).getTime());//更新记录的更新时间
                    if(refreshByUser){
                        showToast(ctx.getString(StringResourceIds.fetch_success), ctx);
                    }
                    // Listeners are told only after both the grid and the store are rebuilt.
                    notifyListeners();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug(LOG_TAG, "can't download curriculum with this ticket in URL_PERSONAL_CURRICULUM_TSINGHUA");
                if(refreshByUser){
                    showToast(ctx.getString(StringResourceIds.fetch_failed), ctx);
                }
            }
        });
    }

    static ArrayList<Course> parseCourses(String httpResponse){
        ArrayList<ArrayList<String>> courseTexts = new ArrayList<>();
        //存放所有课程信息的数组，每个元素代表一门课程
        ArrayList<Course> courses = new ArrayList<>();
        // Three token kinds are matched in page order: text appended to strHTML1, text in a span
        // after an onmouseout handler, and a cell marker such as ('a3_5') with two digits from 1
        // to 7. Each marker closes one course block.
        String sp1 = "strHTML1 \\+\\= *\".+?\"";
        String sp2 = "onmouseout=\\\\\\\"return nd\\(\\);\\\\\\\">.*?</span>";
        Pattern sp = Pattern.compile(sp1 + "|" + sp2 + "|" + "\\('a[1-7]_[1-7]'\\)");
        Matcher sm = sp.matcher(httpResponse);
        boolean first = true;
        int pos = 0;
        //every matches of delimiter
        while(sm.find()) {
            //whether current match is the first one
            if(first) {
                first = false;
                courseTexts.add(new ArrayList<String>());
            }
            String str = sm.group();
            // Strips the assignment prefix (with or without a space before the quote, followed by
            // a fullwidth semicolon), the span wrapper and double quotes. It also turns fullwidth
            // parentheses and hyphens into ASCII.
            str = str.replace("strHTML1 += \"\uff1b", "");
            str = str.replace("strHTML1 +=\"\uff1b", "");
            str = str.replace("onmouseout=\\\"return nd();\\\">","");
            str = str.replace("</span>", "");
            str = str.replace("\"", "");
            str = str.replace("\uff08", "(");
            str = str.replace("\uff09", ")");
            str = str.replace("\uff0d", "-");
            Pattern end = Pattern.compile("\\('a[1-7]_[1-7]'\\)");
            Matcher e = end.matcher(str);
            // A marker is stored as the last entry of its block and makes the next token start a
            // new block.
            if(e.find()){
                courseTexts.get(pos).add(str);
                first = true;
                pos++;
            } else {
                courseTexts.get(pos).add(str);
            }
            Logger.debug(LOG_TAG, "text: " + str);
        }

        //对于每一个课元素进行操作
        for(ArrayList<String> mElementStr : courseTexts) {
            Course course = new Course();

            if(mElementStr.size() == 6) {
                course.setTeacher(mElementStr.get(0));
                course.setCourseType(mElementStr.get(1));
                course.setDuration(mElementStr.get(2));
                course.setVenue(mElementStr.get(3));
                course.setCaption(mElementStr.get(4));
                // Single quotes survive the cleanup, so in ('a3_5') index 3 holds the first digit
                // and index 5 the second. The first digit becomes the period and the second the
                // day, here period 3 on day 5.
                course.setDay(Integer.parseInt(mElementStr.get(5).substring(5,6)));
                course.setTime(Integer.parseInt(mElementStr.get(5).substring(3,4)));
                // Weeks are parsed from the duration text just stored.
                course.parseWeeks(course.getDuration());
            } else if(mElementStr.size() == 5) {
                course.setTeacher(mElementStr.get(0));
                course.setDuration(mElementStr.get(1));
                course.setVenue(mElementStr.get(2));
                course.setCaption(mElementStr.get(3));
                course.setDay(Integer.parseInt(mElementStr.get(4).substring(5,6)));
                course.setTime(Integer.parseInt(mElementStr.get(4).substring(3,4)));
                course.parseWeeks(course.getDuration());
            } else if(mElementStr.size() == 4) {
                course.setDuration(mElementStr.get(0));
                course.setVenue(mElementStr.get(1));
                course.setCaption(mElementStr.get(2));
                course.setDay(Integer.parseInt(mElementStr.get(3).substring(5,6)));
                course.setTime(Integer.parseInt(mElementStr.get(3).substring(3,4)));
                course.parseWeeks(course.getDuration());
            } else {
                // no day and time to place it: a block of another shape or an unfinished one
                continue;
            }
            courses.add(course);
            Logger.debug(LOG_TAG, "course information: " + course);
        }
        return courses;
    }

    /**
     * The store and the grid are both emptied before refilling, so courses missing from the new
     * list disappear. Cells are cleared rather than replaced, which keeps the lists handed out by
     * getWeekCourses valid.
     */
    private static void applyCourses(ArrayList<Course> courses) {
        //把原有的课程表按照一定规则上覆写，一定注意并行问题
        //TODO: 并行的修改filesystem的游标
        CourseDao.clearAll();
        for(int i=0;i!=7;i++){
            for(int j=0;j!=6;j++){
                courseGrid.get(i).get(j).clear();
            }
        }
        for(Course course : courses) {
            Logger.debug(LOG_TAG, String.format("course day: %d, course time: %d", course.getDay()-1, course.getTime()-1));
            // Converts one-based day and period to grid indices; day 5, period 3 goes to
            // courseGrid.get(4).get(2). When two courses share a cell, the grid keeps the later
            // one, while the store receives both.
            courseGrid.get(course.getDay() - 1).get(course.getTime() - 1).copyFrom(course);
            CourseDao.insert(course);
        }
    }

    /**
     * Logout from portal.tsinghua.edu.cn
     */
    private static void logoutPortal(){
        // The response is only logged; syncTimetable clears loggedIn itself without waiting for
        // it.
        httpClient.get("https://portal.tsinghua.edu.cn/Logout", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                Logger.debug(LOG_TAG, "Logout success in URL_LOGOUT.");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Logger.debug(LOG_TAG, "Logout failed in URL_LOGOUT.");
            }
        });
    }

    /**
     * Login to info.tsinghua.edu.cn and fetch the current week from there.
     */
    private static void loginInfoPlatform(){
        RequestParams params = new RequestParams();
        Logger.info(LOG_TAG, "username:" + username);
        params.put("redirect", "NO");
        params.put("userName", username);
        params.put("password", password);
        params.put("x", "0");
        params.put("y", "0");
        httpClient.setEnableRedirects(true);
        httpClient.post("https://info.tsinghua.edu.cn/Login", params, new TextHttpResponseHandler("gb2312"){
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Logger.debug(LOG_TAG, "Login success in URL_LOGIN_NEW_INFO.");
                // HTTP success is not enough: only a body containing login_result = '1' leads on
                // to the layout page that holds the week link.
                Pattern p = Pattern.compile("login_result = '1'");
                Matcher m = p.matcher(responseString);
                if (m.find()) {
                    httpClient.get("https://info.tsinghua.edu.cn/render.userLayoutRootNode.uP", new TextHttpResponseHandler("utf-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            fetchWeekTicketPage(responseString);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Logger.debug(LOG_TAG, "cannot fetch the current week ticket from new info platform.");
                        }
                    });
                } else {
                    Logger.debug(LOG_TAG, "login failed in URL_LOGIN_NEW_INFO");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Logger.debug(LOG_TAG, "login failed in URL_LOGIN_NEW_INFO");
            }
        });
    }

    static void fetchWeekTicketPage(String httpResponse) {
        // The link appears HTML-escaped in the page; removing "amp;" turns each &amp; into &
        // before the request.
        Pattern p = Pattern.compile("http://zhjw.cic.tsinghua.edu.cn/j_acegi_login.do\\?url=/portal3rd.do&amp;m=tsxx&amp;sjxl=true&amp;ticket=\\w+");
        Matcher m = p.matcher(httpResponse);
        if (m.find()) {
            String weekTicketURL = m.group().replace("amp;", "");
            Logger.debug(LOG_TAG, "URL_CURRENT_WEEK: " + weekTicketURL);
            httpClient.get(weekTicketURL, new TextHttpResponseHandler("gb2312") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Takes the first 第…周 run and strips its first and last characters, so 第7周
                    // gives 7. The week and its fetch time are stored together because
                    // updateCurrentWeek extrapolates from that pair.
                    Pattern p = Pattern.compile("第\\w+周");
                    Matcher m = p.matcher(responseString);
                    if (m.find()) {
                        String week = m.group();
                        currentWeek = Integer.parseInt(week.substring(1, week.length() - 1));
                        CurriculumPrefs.setWeekSyncTime((new Date()).getTime());
                        CurriculumPrefs.setCurrentWeek(currentWeek);
                        Logger.debug(LOG_TAG, String.format("fetch successfully, current week is %d.", currentWeek));
                        notifyListeners();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Logger.debug(LOG_TAG, "fetch current week failed.");
                }
            });
        } else {
            Logger.debug(LOG_TAG, "cannot resolve the current week ticket.");
        }
    }

    /**
     * Update the current week based on current date, local date synchronization week and
     * local date synchronization date.
     */
    public static void updateCurrentWeek(){
        // A stored week or time of 0 means no week has been fetched yet, and the week is then set
        // to 0.
        int savedCurrentWeek = CurriculumPrefs.getCurrentWeek();
        long savedCurrentTime = CurriculumPrefs.getWeekSyncTime();
        Logger.debug(LOG_TAG, String.format("synchronization week: %d, synchronization time: %d", savedCurrentWeek, savedCurrentTime));
        if (savedCurrentWeek != 0 && savedCurrentTime != 0) {
            // Counts whole days since the stored fetch, truncated, so 47 hours count as 1 day.
            int interval_day = (int)((new Date().getTime() - savedCurrentTime) / 1000 / 60 / 60 / 24);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(savedCurrentTime));
            int savedDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7. For other days, adding day-1 counts
            // days from the Sunday before the fetch: week 3 fetched on a Wednesday (4) gives 3 +
            // (5+3)/7 = 4 five days later. A Sunday fetch adds a full 7 days instead, so week 3
            // fetched on a Sunday reads as week 4 that same day.
            if (savedDayOfWeek == Calendar.SUNDAY){
                interval_day += 7;
                currentWeek = savedCurrentWeek + interval_day / 7;
            } else {
                currentWeek = savedCurrentWeek + (interval_day + savedDayOfWeek - 1) / 7;
            }
            // Weeks past 18 fall back to 0, the same value used when nothing is stored.
            if (currentWeek > 18){
                currentWeek = 0;
            }
            Logger.debug(LOG_TAG, String.format("currentWeek is %d after initialization.", currentWeek));
        } else {
            currentWeek = 0;
        }
    }

    public static int getCurrentWeek(){
        return currentWeek;
    }

    private static void showToast(String s, Context ctx){
        Toast.makeText(ctx, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * The grid is stored only for the null check in notifyListeners, so a listener added with a
     * null grid is never called.
     */
    public static void addListener(ArrayList<Course> grid, GridListener listener){
        listenerGrids.add(grid);
        listeners.add(listener);
    }

    public static void removeListener(GridListener listener){
        // Walking backwards keeps indices valid while removing, and every registration of the same
        // listener object (compared by identity) is dropped from both lists.
        for(int index = listeners.size() - 1; index >= 0; --index){
            if (listeners.get(index) == listener){
                listenerGrids.remove(index);
                listeners.remove(index);
            }
        }
    }

    static void notifyListeners(){
        // Listeners are called in registration order, synchronously on the calling thread, which
        // here includes response callbacks.
        for(int index = 0; index != listenerGrids.size(); ++index){
            if (listenerGrids.get(index) !=null ){
                listeners.get(index).onGridUpdated();
            }
        }
    }
}
