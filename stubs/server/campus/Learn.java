// Stand-in for the course sites (part of CampusServer): the old site learn.tsinghua.edu.cn (HTML
// pages), the new site learn.cic.tsinghua.edu.cn (JSON) and its login at id.tsinghua.edu.cn, built
// from the learn, notice and homework lines of campus-data.txt. Every page is UTF-8.
package campus;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Learn {
    static final String SEMESTER = "2026-2027秋季学期";

    /** A course; old-site ids are digits. */
    public static class Course {
        public final String username, id, name;
        public final boolean old;
        final List<String[]> notices = new ArrayList<>();
        public final List<String[]> homework = new ArrayList<>();

        Course(String[] f) {
            username = f[1];
            id = f[2];
            old = f[3].equals("old");
            name = f[4];
        }
    }

    final CampusServer server;
    public final Map<String, Course> courses = new HashMap<>();
    /** Session cookies of the old site and the new one, and the login tickets, to their account. */
    final Map<String, CampusServer.Account> sessions = new HashMap<>();

    Learn(CampusServer server) {
        this.server = server;
    }

    void read(String[] f) {
        if (f[0].equals("learn")) {
            courses.put(f[2], new Course(f));
        } else if (f[0].equals("notice")) {
            courses.get(f[1]).notices.add(f);
        } else if (f[0].equals("homework")) {
            courses.get(f[1]).homework.add(f);
        }
    }

    synchronized String open(CampusServer.Account account) {
        String token = server.portal.token(32);
        sessions.put(token, account);
        return token;
    }

    synchronized CampusServer.Account session(String cookieHeader, String name) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";\\s*")) {
                if (cookie.startsWith(name + "=") && sessions.containsKey(cookie.substring(name.length() + 1))) {
                    return sessions.get(cookie.substring(name.length() + 1));
                }
            }
        }
        return null;
    }

    CampusServer.Account login(String username, String password) {
        CampusServer.Account account = server.accounts.get(username);
        return account != null && account.password.equals(password) ? account : null;
    }

    List<Course> coursesOf(CampusServer.Account account) {
        List<Course> list = new ArrayList<>();
        for (Course course : courses.values()) {
            if (course.username.equals(account.username)) {
                list.add(course);
            }
        }
        return list;
    }

    /** The old site's course list, with the new site's courses linked there. */
    String courseList(CampusServer.Account account) {
        StringBuilder page = new StringBuilder("<html><body><table><tr><td class=\"active_on\">" + SEMESTER
                + "</td></tr></table>\n<table>\n");
        for (Course c : coursesOf(account)) {
            String link = c.old ? "/MultiLanguage/lesson/student/course_locate.jsp?course_id=" + c.id
                    : "http://learn.cic.tsinghua.edu.cn/f/student/courseinfo/" + c.id;
            page.append("<tr class=\"info_tr\"><td width=\"55%\"><a href=\"").append(link).append("\">")
                    .append(c.name).append('(').append(SEMESTER).append(")</a></td></tr>\n");
        }
        return page.append("</table></body></html>").toString();
    }

    String notices(Course c) {
        StringBuilder page = new StringBuilder("<html><body><table>\n");
        for (String[] n : c.notices) {
            page.append("<tr class=\"tr1\"><td>").append(n[2]).append("</td><td><a href=\"note_reply.jsp?id=")
                    .append(n[2]).append("&course_id=").append(c.id).append("\">").append(n[6]).append("</a></td><td>")
                    .append(n[5]).append("</td><td>").append(n[3]).append("</td><td>")
                    .append(n[4].equals("1") ? "已读" : "未读").append("</td></tr>\n");
        }
        return page.append("</table></body></html>").toString();
    }

    static String[] find(List<String[]> list, String id) {
        for (String[] f : list) {
            if (f[2].equals(id)) {
                return f;
            }
        }
        return null;
    }

    String notice(Course c, String id) {
        String[] n = find(c.notices, id);
        return n == null ? "<html></html>" : "<html><body><table><tr><td class=\"tr_l2\">" + n[6]
                + "</td></tr><tr><td class=\"tr_l2\">" + n[7] + "</td></tr></table></body></html>";
    }

    String homeworkList(Course c) {
        StringBuilder page = new StringBuilder("<html><body><table>\n");
        for (String[] h : c.homework) {
            page.append("<tr class=\"tr1\"><td><a href=\"hom_wk_detail.jsp?id=").append(h[2]).append("&course_id=")
                    .append(c.id).append("\">").append(h[9]).append("</a></td><td>").append(h[3]).append("</td><td>")
                    .append(h[4]).append("</td><td>").append(h[5].equals("1") ? "已经提交" : "尚未提交")
                    .append("</td><td>0</td><td><input type=\"button\" id=\"lookinfo\" value=\"查看批阅\"")
                    .append(h[6].equals("-") ? " disabled=\"true\"" : "").append("></td></tr>\n");
        }
        return page.append("</table></body></html>").toString();
    }

    String homework(Course c, String id) {
        String[] h = find(c.homework, id);
        return h == null ? "<html></html>" : "<html><body><table><tr><td class=\"tr_2\">" + h[9]
                + "</td></tr><tr><td class=\"tr_2\"><textarea>" + h[10] + "</textarea></td></tr>"
                + "<tr><td class=\"tr_2\"></td></tr></table></body></html>";
    }

    String review(Course c, String id) {
        String[] h = find(c.homework, id);
        return h == null ? "<html></html>" : "<html><body><table><tr><td class=\"tr_1\">批阅老师</td>"
                + "<td class=\"tr_1\">" + h[7] + "</td><td class=\"tr_1\">" + h[6] + "</td></tr>"
                + "<tr><td><textarea>" + h[8] + "</textarea></td></tr></table></body></html>";
    }

    static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    String newNotices(Course c) {
        StringBuilder json = new StringBuilder("{\"paginationList\":{\"recordList\":[");
        for (String[] n : c.notices) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"status\":").append(n[4])
                    .append(",\"courseNotice\":{\"courseId\":").append(json(c.id)).append(",\"id\":").append(n[2])
                    .append(",\"title\":").append(json(n[6])).append(",\"detail\":").append(json(n[7]))
                    .append(",\"regDate\":").append(json(n[3])).append(",\"owner\":").append(json(n[5])).append("}}");
        }
        return json.append("]}}").toString();
    }

    static long millis(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.of("Asia/Shanghai")).toInstant().toEpochMilli();
    }

    String newHomework(Course c) {
        StringBuilder json = new StringBuilder("{\"resultList\":[");
        for (String[] h : c.homework) {
            json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"courseHomeworkInfo\":{\"courseId\":")
                    .append(json(c.id)).append(",\"homewkId\":").append(h[2]).append(",\"title\":").append(json(h[9]))
                    .append(",\"detail\":").append(json(h[10])).append(",\"beginDate\":").append(millis(h[3]))
                    .append(",\"endDate\":").append(millis(h[4])).append(",\"homewkAffixFilename\":null},")
                    .append("\"courseHomeworkRecord\":{\"status\":").append(h[5]).append(",\"mark\":")
                    .append(h[6].equals("-") ? "null" : h[6]).append(",\"replyDetail\":")
                    .append(h[6].equals("-") ? "null" : json(h[8])).append("}}");
        }
        return json.append("]}").toString();
    }
}
