package host;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: runs the app under Robolectric, starts MainActivity as the launcher does (or
 * the activity named as the first argument) and reads the host's lines from standard input:
 * call METHOD [ARG], tap ID, type ID TEXT, back, wait MILLIS, shot FILE.PNG.
 */
public class AppHost {
    static String activity = "com.jalneto.cpch.gg.MainActivity";

    public static void main(String[] args) {
        if (args.length > 0) {
            activity = args[0];
        }
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Host host = new Host();
            host.start(Class.forName(activity).asSubclass(Activity.class));
            report(host);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split(" ", 3);
                try {
                    switch (w[0]) {
                        case "call":
                            Object result = w.length > 2 ? host.call(w[1], line.trim().split(" ", 3)[2]) : host.call(w[1]);
                            if (result != null) {
                                System.out.println("returned: " + result);
                            }
                            break;
                        case "tap": host.tap(w[1]); break;
                        case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                        case "back": host.back(); break;
                        case "wait": host.waitFor(Long.parseLong(w[1])); break;
                        case "shot": host.shot(w[1]); break;
                        case "": continue;
                        default: System.out.println("unknown command: " + w[0]);
                    }
                } catch (Exception e) {
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
                report(host);
            }
        }

        private static void report(Host host) {
            for (String m : host.unityMessages()) {
                System.out.println("unity: " + m);
            }
            String toast = host.lastToast();
            if (toast != null) {
                System.out.println("toast: " + toast);
            }
            org.robolectric.shadows.ShadowToast.reset();
            System.out.println("screen: " + (host.top() == null ? "-" : host.top().getClass().getName()));
            for (String t : host.texts()) {
                System.out.println("  " + t);
            }
            System.out.println("> ");
        }
    }
}
