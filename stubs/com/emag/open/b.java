/*
 * Plain stand-in for the operator's game-community service (the emag open platform), a game
 * server that cannot be had here. Initialising it does nothing; a score submission answers as an
 * unreachable server does and fails.
 */
package com.emag.open;

public final class b {

    public static void a(int appCode, String appId, String appKey) {
    }

    public static boolean a(int score) {
        return false;
    }
}
