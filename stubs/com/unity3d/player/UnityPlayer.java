// Stand-in for Unity's com.unity3d.player.UnityPlayer: records the messages sent to the game.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    private static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        // Nothing reaches a game here; Unity delivers the call to the named object's method.
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + arg);
        messages.add(new String[]{gameObject, method, arg});
    }

    /** Test-facing: the calls so far, each {gameObject, method, arg}; the list may be cleared. */
    public static List<String[]> getMessages() {
        return messages;
    }
}
