// Stand-in for the university portal, the info platform and the academic system zhjw (part of
// CampusServer): portal and info logins with session cookies, pages with one-time tickets, and zhjw
// pages for a ticket: the timetable built from the account's courses, the current week counted
// from the term's start, and the scores.
package campus;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Portal {
    /** A course of the timetable; teacher and type may be null. */
    public static class Course {
        public final int day, slot;
        public final String teacher, type, weeks, room, name;

        public Course(int day, int slot, String teacher, String type, String weeks, String room, String name) {
            this.day = day;
            this.slot = slot;
            this.teacher = teacher;
            this.type = type;
            this.weeks = weeks;
            this.room = room;
            this.name = name;
        }
    }

    static final String RETRY = "<html><body>票据无效，请重试</body></html>";
    final CampusServer server;
    final SecureRandom random = new SecureRandom();
    /** Cookie value to the account logged in, for portal and info alike. */
    final Map<String, CampusServer.Account> sessions = new HashMap<>();
    /** One-time ticket to the account and the zhjw page it opens. */
    final Map<String, Object[]> tickets = new HashMap<>();
    public final Map<String, List<Course>> courses = new HashMap<>();
    /** The score lines of each account. */
    public final Map<String, List<String[]>> scores = new HashMap<>();
    public LocalDate termStart;

    Portal(CampusServer server) {
        this.server = server;
    }

    void read(String[] f) {
        if (f[0].equals("score")) {
            if (!scores.containsKey(f[1])) {
                scores.put(f[1], new ArrayList<String[]>());
            }
            scores.get(f[1]).add(f);
        } else if (f[0].equals("term")) {
            termStart = LocalDate.parse(f[1]);
        } else if (f[0].equals("course")) {
            List<Course> list = courses.get(f[1]);
            if (list == null) {
                courses.put(f[1], list = new ArrayList<>());
            }
            list.add(new Course(Integer.parseInt(f[2]), Integer.parseInt(f[3]), f[4].equals("-") ? null : f[4],
                    f[5].equals("-") ? null : f[5], f[6], f[7], f[8]));
        }
    }

    String token(int length) {
        StringBuilder token = new StringBuilder();
        while (token.length() < length) {
            token.append(Integer.toHexString(random.nextInt(16)));
        }
        return token.toString();
    }

    /** Login with the plain password: a session cookie, or none. */
    String login(Map<String, String> form, Map<String, String> setCookie, String cookieName) {
        CampusServer.Account account = server.accounts.get(form.get("userName"));
        if (account == null || !account.password.equals(form.get("password"))) {
            return null;
        }
        String cookie = token(32);
        synchronized (sessions) {
            sessions.put(cookie, account);
        }
        setCookie.put(cookieName, cookie);
        return cookie;
    }

    CampusServer.Account loggedIn(String cookieHeader, String cookieName) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";\\s*")) {
                if (cookie.startsWith(cookieName + "=")) {
                    synchronized (sessions) {
                        CampusServer.Account account = sessions.get(cookie.substring(cookieName.length() + 1));
                        if (account != null) {
                            return account;
                        }
                    }
                }
            }
        }
        return null;
    }

    void logout(String cookieHeader, String cookieName) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";\\s*")) {
                if (cookie.startsWith(cookieName + "=")) {
                    synchronized (sessions) {
                        sessions.remove(cookie.substring(cookieName.length() + 1));
                    }
                }
            }
        }
    }

    String ticket(CampusServer.Account account, String page) {
        String ticket = token(36);
        synchronized (tickets) {
            tickets.put(ticket, new Object[]{account, page});
        }
        return ticket;
    }

    /** The portal's page: the links to the timetable and the scores, each with a fresh ticket. */
    String portalPage(CampusServer.Account account) {
        if (account == null) {
            return "<html><body><form action=\"/Login\">请登录</form></body></html>";
        }
        return "<html><body>\n<a href=\"http://zhjw.cic.tsinghua.edu.cn/j_acegi_login.do?url=/jxmh.do&amp;m=bks_yjkbSearch&amp;ticket="
                + ticket(account, "bks_yjkbSearch") + "\">课表</a>\n"
                + "<a href=\"http://zhjw.cic.tsinghua.edu.cn/j_acegi_login.do?url=/jxmh.do&amp;m=bks_cjSearch&amp;ticket="
                + ticket(account, "bks_cjSearch") + "\">成绩</a>\n</body></html>";
    }

    /** The info platform's page: the link to the current week. */
    String infoPage(CampusServer.Account account) {
        if (account == null) {
            return "<html><body>请登录</body></html>";
        }
        return "<html><body><a href=\"http://zhjw.cic.tsinghua.edu.cn/j_acegi_login.do?url=/portal3rd.do&amp;m=tsxx&amp;sjxl=true&amp;ticket="
                + ticket(account, "tsxx") + "\">教学周</a></body></html>";
    }

    /** A zhjw page for a ticket, which is used up; an unknown ticket asks to retry. */
    String zhjw(Map<String, String> form) {
        Object[] entry;
        synchronized (tickets) {
            entry = tickets.remove(String.valueOf(form.get("ticket")));
        }
        if (entry == null || !entry[1].equals(form.get("m"))) {
            return RETRY;
        }
        CampusServer.Account account = (CampusServer.Account) entry[0];
        if (entry[1].equals("tsxx")) {
            return "<html><body>" + termStart.getYear() + "学年 第" + currentWeek() + "周</body></html>";
        }
        return entry[1].equals("bks_cjSearch") ? scores(account) : timetable(account);
    }

    /** The score page: one row per course, the academic year given by its first year. */
    public String scores(CampusServer.Account account) {
        StringBuilder page = new StringBuilder("<html><body><table id=\"scores\">\n"
                + "<tr><th>课程号</th><th>课程名</th><th>学分</th><th>成绩</th><th>课程属性</th><th>学年</th><th>学期</th></tr>\n");
        List<String[]> list = scores.get(account.username);
        for (String[] f : list == null ? new ArrayList<String[]>() : list) {
            page.append(Usereg.row(f[2], f[8], f[3], f[4], f[5], f[6], f[7]));
        }
        return page.append("</table></body></html>").toString();
    }

    public int currentWeek() {
        return (int) Math.max(1, ChronoUnit.DAYS.between(termStart, LocalDate.now()) / 7 + 1);
    }

    /** The timetable page: a script that adds each course to its cell a[slot]_[day]. */
    public String timetable(CampusServer.Account account) {
        StringBuilder page = new StringBuilder("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\">"
                + "<title>kb</title></head><body>\n<script type=\"text/javascript\">\nvar strHTML1 = \"\";\nvar strHTML = \"\";\n");
        List<Course> list = courses.get(account.username);
        for (Course c : list == null ? new ArrayList<Course>() : list) {
            page.append("strHTML1 = \"\";\n");
            for (String field : new String[]{c.teacher, c.type, c.weeks, c.room}) {
                if (field != null) {
                    page.append("strHTML1 += \"；").append(field).append("\";\n");
                }
            }
            page.append("strHTML = \"<span onmouseover=\\\"return overlib('\"+strHTML1+\"');\\\" onmouseout=\\\"return nd();\\\">")
                    .append(c.name).append("</span>\";\n")
                    .append("document.getElementById('a").append(c.slot).append('_').append(c.day)
                    .append("').innerHTML += strHTML;\n");
        }
        return page.append("</script></body></html>").toString();
    }
}
