// Stand-in for the Unity engine: UnitySendMessage prints each message that would reach the game's
// scripts and keeps it, so the example and the tests can read Unity's answers.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    public static final List<String> messages = new CopyOnWriteArrayList<String>();

    /**
     * Unlike Unity, no script method is called here; the message is only printed and stored.
     */
    public static void UnitySendMessage(String objectName, String methodName, String message) {
        System.out.println("UnitySendMessage " + objectName + "." + methodName + " " + message);
        messages.add(message);
    }
}
