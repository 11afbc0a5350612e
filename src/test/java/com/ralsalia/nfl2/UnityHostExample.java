/*
 * Runs a call script through MainActivity after startMain. Each line becomes one activity call
 * with fixed Unity object and callback names, and the only sign that Unity answered is that
 * UnityPlayer.messages has grown.
 */
package com.ralsalia.nfl2;

import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The start: plays Unity's part. With the server stand-in up, it starts MainActivity, then makes
 * each call of the file named by -Dcalls on it, one a line (login; switchAccount; pay JSON;
 * action ID JSON; showToast TEXT), and prints Unity's answers and each action's value.
 */
public class UnityHostExample extends PlatformTestBase {

    @Test
    public void run() throws Exception {
        startMain();
        System.out.println("MainActivity started; platform initialised");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/unity-calls.txt")))) {
            // A limit of 3 keeps an action's JSON whole even if it holds spaces, so "action 7
            // {"a": 1}" gives action, 7 and {"a": 1}.
            String[] call = line.trim().split(" ", 3);
            // A blank line trims to "" and splits to one empty part, so it is skipped, as are
            // lines starting with #.
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // This count is taken before the call, so the wait below ends only on a message that
            // this call caused.
            int before = UnityPlayer.messages.size();
            switch (call[0]) {
                case "login":
                    activity.login("Platform", "OnLogin", 1);
                    break;
                case "switchAccount":
                    activity.switchAccount("Platform", "OnSwitchAccount", 2);
                    break;
                case "pay":
                    // This takes everything after "pay " rather than call[1], because call[1]
                    // would cut the JSON at its first space.
                    activity.pay("Platform", "OnPay", line.trim().substring(4), 3);
                    break;
                case "action":
                    String value = activity.action("Platform", "OnAction", Integer.parseInt(call[1]),
                            call.length > 2 ? call[2] : "", 4);
                    System.out.println("action " + call[1] + " returned: " + value);
                    break;
                case "showToast":
                    activity.showToast(line.trim().substring(10));
                    break;
                default:
                    System.out.println("unknown call: " + call[0]);
            }
            // Unity's answer, if this call gives one, within 3 s.
            long end = System.currentTimeMillis() + 3000;
            waitFor(() -> UnityPlayer.messages.size() > before || System.currentTimeMillis() > end);
        }
    }
}
