// Stand-in for the research part's "age" server (part of CampusServer): it reads the posted Tsinghua
// scan results and the current connection, and answers with a direct switch to the strongest
// access point that is not the current one, or no switch when there is none.
package campus;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Age {
    static final int NO_SWITCH = 0, DIRECT_SWITCH = 2;
    /** The last request's fields, for a look at what the app sent. */
    public volatile Map<String, String> lastRequest;

    String answer(Map<String, String> form) {
        lastRequest = form;
        Matcher current = Pattern.compile("\"BSSID\":\"([^\"]*)\"").matcher(String.valueOf(form.get("wifiInfo")));
        String currentBssid = current.find() ? current.group(1) : "";
        String best = null;
        int bestLevel = Integer.MIN_VALUE;
        Matcher result = Pattern.compile("\\{[^{}]*\\}").matcher(String.valueOf(form.get("results")));
        while (result.find()) {
            Matcher bssid = Pattern.compile("\"BSSID\":\"([^\"]*)\"").matcher(result.group());
            Matcher level = Pattern.compile("\"level\":(-?\\d+)").matcher(result.group());
            if (bssid.find() && level.find() && !bssid.group(1).equalsIgnoreCase(currentBssid)
                    && Integer.parseInt(level.group(1)) > bestLevel) {
                best = bssid.group(1);
                bestLevel = Integer.parseInt(level.group(1));
            }
        }
        return best == null ? "{\"option\":" + NO_SWITCH + "}"
                : "{\"option\":" + DIRECT_SWITCH + ",\"bssid\":\"" + best + "\"}";
    }
}
