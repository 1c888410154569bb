// Stand-in for the account self-service site usereg.tsinghua.edu.cn (part of CampusServer): login
// with the password's MD5, the profile, the account's online sessions (those the gateway part
// holds) and dropping one. Pages are GB2312 both ways.
package campus;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class Usereg {
    static final String LOGIN_REQUIRED = "请先登录";
    final CampusServer server;
    /** Session cookie value to the account it logged in. */
    final Map<String, CampusServer.Account> cookies = new HashMap<>();

    Usereg(CampusServer server) {
        this.server = server;
    }

    /** action=login: "ok" and a new cookie, or why not. */
    String login(Map<String, String> form, Map<String, String> setCookie) {
        CampusServer.Account account = server.accounts.get(form.get("user_login_name"));
        if (account == null) {
            return "用户不存在";
        }
        if (!CampusServer.md5Hex(account.password.getBytes(StandardCharsets.UTF_8)).equals(form.get("user_password"))) {
            return "密码错误";
        }
        String cookie = UUID.randomUUID().toString();
        synchronized (cookies) {
            cookies.put(cookie, account);
        }
        setCookie.put("PHPSESSID", cookie);
        return "ok";
    }

    CampusServer.Account loggedIn(String cookieHeader) {
        if (cookieHeader != null) {
            for (String cookie : cookieHeader.split(";\\s*")) {
                synchronized (cookies) {
                    CampusServer.Account account = cookies.get(cookie.replaceFirst("^PHPSESSID=", ""));
                    if (account != null && cookie.startsWith("PHPSESSID=")) {
                        return account;
                    }
                }
            }
        }
        return null;
    }

    static String row(String... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String cell : cells) {
            row.append("<td>").append(cell).append("</td>");
        }
        return row.append("</tr>\n").toString();
    }

    /** The profile: rows as the site lays them out, traffic before the online sessions (the app adds those). */
    public String profile(CampusServer.Account account) {
        long traffic = account.traffic;
        return "<html><body><table><form name=\"form1\"></form><tbody>\n"
                + row("用户信息")
                + row("用户名", account.username, "用户组", "student")
                + row("姓名", account.realName)
                + row("证件号", account.campusNumber)
                + row("电子邮件", "")
                + row("住址", "<input name=\"address\" value=\"\">")
                + row("帐户状态", "正常")
                + row("本月", "", "累计流量", traffic + "(byte)")
                + row("", "")
                + row("帐户余额", String.format(Locale.US, "%.2f(元)", account.balance))
                + row("", "")
                + "</tbody></table></body></html>";
    }

    static String traffic(long bytes) {
        return bytes < 1000 ? bytes + "B" : bytes < 1000000 ? String.format(Locale.US, "%.2fK", bytes / 1e3)
                : bytes < 1000000000 ? String.format(Locale.US, "%.2fM", bytes / 1e6)
                : String.format(Locale.US, "%.2fG", bytes / 1e9);
    }

    /** The account's online sessions, in the second table inside the main one. */
    public String sessions(CampusServer.Account account) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        StringBuilder page = new StringBuilder("<html><body><table class=\"maintab\"><tr><td>\n"
                + "<table><tr><td>在线状态</td></tr></table>\n<table>\n"
                + row("IP", "MAC", "登录时间", "入流量", "出流量", "终端"));
        for (CampusServer.Session s : server.sessionsOf(account)) {
            page.append(row(s.ip, s.mac, time.format(new Date(s.loginMillis)), traffic(s.received()),
                    traffic(s.sent()), s.device));
        }
        return page.append("</table></td></tr></table></body></html>").toString();
    }

    /** action=drop: closes the account's session at user_ip. */
    String drop(CampusServer.Account account, String ip) {
        CampusServer.Session session = server.sessionAt(ip);
        if (session != null && session.account == account) {
            server.close(session);
        }
        return "下线请求已发送";
    }
}
