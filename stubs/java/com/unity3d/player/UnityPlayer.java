package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Unity's player, which can't run here: it prints each message the SDK sends to the
 * game and keeps them in order ({game object, method, message}) for whoever plays the game's part.
 */
public class UnityPlayer {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("[Unity] " + gameObject + "." + method + " " + message);
        messages.add(new String[]{gameObject, method, message});
    }
}
