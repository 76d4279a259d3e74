package com.rentato.ads;

/**
 * State shared with the game's scripts.
 */
public class AdsUtil {
    /** Read by the game after a reward video: -50 rewarded; -49 clicked, failed or skipped. */
    public static int adEnd;
    /** Turns on RewardActivity's own log lines. */
    public static boolean debug;
}
