package com.belratix.base.controllers.helpers;

/**
 * A task the game loop runs once the delay and then the interval have passed, and again every
 * interval while it repeats (times in seconds).
 */
public class GameLoopTimerSelector {

    public String name;
    private final double interval;
    private final double delay;
    private final boolean repeats;
    private final Runnable runnable;
    /** Game time of the next run; negative until the loop first sees this timer. */
    private double nextFireTime = -1;

    public GameLoopTimerSelector(String name, Runnable runnable, double interval, double delay, boolean repeats) {
        this.name = name;
        this.runnable = runnable;
        this.interval = interval;
        this.delay = delay;
        this.repeats = repeats;
    }

    public static GameLoopTimerSelector timerSelector(String name, Runnable runnable, double interval, double delay, boolean repeats) {
        return new GameLoopTimerSelector(name, runnable, interval, delay, repeats);
    }

    /** Runs the task if it is due at now; returns true while the timer should stay scheduled. */
    public boolean fire(double now) {
        if (nextFireTime < 0) {
            nextFireTime = now + delay + interval;
        }
        if (now < nextFireTime) {
            return true;
        }
        runnable.run();
        nextFireTime = now + interval;
        return repeats;
    }
}
