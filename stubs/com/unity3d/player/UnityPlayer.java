/*
 * Stand-in for Unity's player class (Unity itself is not here). The plug-ins call only
 * UnitySendMessage; this prints each message on one line, as Unity would receive it.
 */
package com.unity3d.player;

public class UnityPlayer {

    /**
     * Unity calls that method on the named GameObject; here nothing is called.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + ": " + message);
    }
}
