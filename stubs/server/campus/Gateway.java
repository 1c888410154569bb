// Stand-in for the campus network gateway (part of CampusServer): Web login, logout and status at
// net.tsinghua.edu.cn, and SRun login (a UDP challenge, then the CHAP password over HTTP).
package campus;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

class Gateway {
    final CampusServer server;
    final Map<String, byte[]> challenges = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    DatagramSocket udp;

    Gateway(CampusServer server) {
        this.server = server;
    }

    String doLogin(Map<String, String> form) {
        if ("logout".equals(form.get("action"))) {
            CampusServer.Session session = server.sessionAt(server.clientAddress);
            if (session == null) {
                return "You are not online.";
            }
            server.close(session);
            return "Logout is successful.";
        }
        CampusServer.Account account = server.accounts.get(form.get("username"));
        String password = String.valueOf(form.get("password"));
        if (account == null) {
            return "E2531: User not found.";
        }
        if (!password.equals("{MD5_HEX}" + CampusServer.md5Hex(account.password.getBytes(StandardCharsets.UTF_8)))) {
            return "E2553: Password is error.";
        }
        return open(account, form.get("mac"), "Login is successful.");
    }

    private String open(CampusServer.Account account, String mac, String success) {
        synchronized (server) {
            if (server.sessionAt(server.clientAddress) != null) {
                return "IP has been online, please logout.";
            }
            server.open(account, server.clientAddress, mac == null ? "" : mac, "Android");
            return success;
        }
    }

    /** The caller's session as 13 comma-separated fields; empty without one. */
    String userInfo() {
        CampusServer.Session s = server.sessionAt(server.clientAddress);
        if (s == null) {
            return "";
        }
        long now = System.currentTimeMillis() / 1000;
        return s.account.username + "," + s.loginMillis / 1000 + "," + now + "," + s.received() + "," + s.sent()
                + ",0," + (s.account.traffic + s.received()) + ",0," + s.ip + ",0,,"
                + String.format("%.2f", s.account.balance) + ",0";
    }

    String srunLogin(Map<String, String> form) {
        CampusServer.Account account = server.accounts.get(form.get("username"));
        byte[] challenge;
        synchronized (challenges) {
            challenge = account == null ? null : challenges.remove(account.username);
        }
        if (account == null) {
            return "E2531: User not found.";
        }
        if (challenge == null) {
            return "E2553: Password is error.";
        }
        byte[] chap = new byte[49];
        chap[0] = (byte) (account.userId & 0xff);
        System.arraycopy(CampusServer.md5Hex(account.password.getBytes(StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.US_ASCII), 0, chap, 1, 32);
        System.arraycopy(challenge, 0, chap, 33, 16);
        if (!CampusServer.md5Hex(chap).equals(form.get("password"))) {
            return "E2553: Password is error.";
        }
        return open(account, form.get("mac"), "login_ok");
    }

    /** Answers each challenge request (type -100) with type -101, the user id and a fresh challenge. */
    void startSRunChallenges() throws java.io.IOException {
        udp = new DatagramSocket(new InetSocketAddress(CampusServer.LOCAL, 3335));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[56];
                while (!udp.isClosed()) {
                    try {
                        DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                        udp.receive(request);
                        ByteBuffer in = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
                        long type = in.getLong();
                        in.getLong();
                        String username = new String(buffer, 16, 40, StandardCharsets.ISO_8859_1).replace("\0", "");
                        CampusServer.Account account = server.accounts.get(username);
                        ByteBuffer out = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
                        if (type != -100) {
                            out.putLong(-102).putLong(-1);
                        } else {
                            byte[] challenge = new byte[16];
                            random.nextBytes(challenge);
                            synchronized (challenges) {
                                challenges.put(username, challenge);
                            }
                            out.putLong(-101).putLong(account == null ? 0 : account.userId).put(challenge);
                        }
                        udp.send(new DatagramPacket(out.array(), 64, request.getSocketAddress()));
                    } catch (java.io.IOException e) {
                        if (!udp.isClosed()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, "SRun challenges");
        thread.setDaemon(true);
        thread.start();
    }
}
