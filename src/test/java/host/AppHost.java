/*
 * Runs the app as a command-line session: main starts JUnit on Run, and Run starts the chosen
 * activity in a Host. Run then executes one host command per line of standard input. After each
 * command, report prints what changed: Unity messages, the last toast, intents sent outside the
 * app, the top activity and the shown texts. It finishes with a "> " prompt. The session ends at
 * end of input, or as soon as the app ends its process.
 */
package host;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app under Robolectric, starts MainActivity as the launcher does (or
 * the activity named as the first argument) and reads the host's lines from standard input:
 * call METHOD [ARG], tap ID, drag ID DX DY, type ID TEXT, back, wait MILLIS, shot FILE.PNG,
 * result ok|cancel|fail [USER_ID [TOKEN]] (a sign-in provider's answer), press TEXT (a shown text, e.g. a
 * grid cell), page NAME[.METHOD [ARG [REST]]] (the shown page loads; its script calls its JavaScript interface).
 */
public class AppHost {
    /**
     * The default activity, used when no argument sets host.activity.
     */
    static String activity = "com.jalneto.cpch.gg.MainActivity";

    public static void main(String[] args) {
        if (args.length > 0) {
            // Run lives in Robolectric's class loader, with its own copy of the static field.
            System.setProperty("host.activity", args[0]);
        }
        // The exit code is 0 when Run succeeds, and 1 if it fails, for example when starting the
        // activity throws.
        System.exit(JUnitCore.runClasses(Run.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(HostRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pictures for shot
    public static class Run {
        @Test
        public void run() throws Exception {
            Host host = new Host();
            host.start(Class.forName(System.getProperty("host.activity", activity)).asSubclass(Activity.class));
            host.mailApp();
            report(host);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                // Splits into at most three pieces (command, first word, rest), so "type name
                // Hello world" gives type, name and "Hello world".
                String[] w = line.trim().split(" ", 3);
                try {
                    switch (w[0]) {
                        case "call":
                            // An argument may hold spaces, since it is everything after the method
                            // name; a non-null return value is printed.
                            Object result = w.length > 2 ? host.call(w[1], line.trim().split(" ", 3)[2]) : host.call(w[1]);
                            if (result != null) {
                                System.out.println("returned: " + result);
                            }
                            break;
                        case "tap": host.tap(w[1]); break;
                        // "drag cmge_bar 10 -5" moves by dx 10 and dy -5; a missing number throws,
                        // and the catch below prints it as an error.
                        case "drag": host.drag(w[1], Integer.parseInt(w[2].split(" ")[0]), Integer.parseInt(w[2].split(" ")[1])); break;
                        case "type": host.type(w[1], w.length > 2 ? w[2] : ""); break;
                        case "back": host.back(); break;
                        case "press": host.press(line.trim().split(" ", 2)[1]); break;
                        case "page": {
                            // page NAME[.METHOD [ARG [REST]]]: a word, then the rest of the line.
                            String[] p = line.trim().split(" ", 2)[1].split(" ", 2);
                            String[] args = p.length > 1 ? p[1].split(" ", 2) : new String[0];
                            String[] call = p[0].split("\\.", 2);
                            host.page(call[0], call.length > 1 ? call[1] : null, args);
                            break;
                        }
                        case "result": {
                            // Runs of spaces count as one here; any word other than ok or cancel,
                            // including fail, becomes RESULT_FIRST_USER.
                            String[] r = line.trim().split(" +");
                            host.result(r[1].equals("ok") ? Activity.RESULT_OK : r[1].equals("cancel") ? Activity.RESULT_CANCELED
                                    : Activity.RESULT_FIRST_USER, r.length > 2 ? r[2] : null, r.length > 3 ? r[3] : null);
                            break;
                        }
                        case "wait":
                            // The wall clock moves too (the SDK ignores taps within 2 s of the last one).
                            Thread.sleep(Long.parseLong(w[1]));
                            // Both clocks move by the same number of milliseconds.
                            host.waitFor(Long.parseLong(w[1]));
                            break;
                        case "shot": host.shot(w[1]); break;
                        // A blank line prints nothing, not even a report.
                        case "": continue;
                        default: System.out.println("unknown command: " + w[0]);
                    }
                } catch (Exception e) {
                    // A failing command does not end the session; its cause is printed when there
                    // is one, otherwise the exception itself.
                    System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
                }
                report(host);
                // Returning here ends Run normally, so main exits with 0.
                if (host.exitStatus() != null) {
                    // The app ended its process.
                    System.out.println("exit: " + host.exitStatus());
                    return;
                }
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
            // Resetting after each report means a toast is printed only once.
            org.robolectric.shadows.ShadowToast.reset();
            for (android.content.Intent sent : host.outside) {
                System.out.println("outside: " + sent.toUri(0));
            }
            // Cleared so that each intent sent outside the app is reported only once.
            host.outside.clear();
            System.out.println("screen: " + (host.top() == null ? "-" : host.top().getClass().getName()));
            for (String t : host.texts()) {
                System.out.println("  " + t);
            }
            System.out.println("> ");
        }
    }
}
