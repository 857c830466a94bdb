// Stand-in for the Getui push core's config (com.igexin.push.config.m): the polling interval (short here so that a run
// of the start command shows a poll within seconds) and the quiet hours, in which the core does not poll (none unless set).
package com.igexin.push.config;

public class m {
    /** The polling interval, ms. */
    public static long G = 20000L;
    /** Quiet hours: quietHours hours from quietStart o'clock. */
    public static int quietStart;
    public static int quietHours;
}
