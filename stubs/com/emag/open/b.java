/*
 * Plain stand-in for the operator's game-community service (the emag open platform), a game
 * server that cannot be had here. It only remembers that it was initialised; a score submission
 * answers as an unreachable server does and fails.
 */
package com.emag.open;

public final class b {

    private static boolean initialised;

    public static void a(int appCode, String appId, String appKey) {
        initialised = true;
    }

    public static boolean a(int score) {
        return false;
    }
}
