package org.lorrarix.micro.engine;

/**
 * Millisecond countdown read from the system clock. A new or reset timer is stopped with 0
 * elapsed. While running, the elapsed time grows up to the duration and stays there (the timer
 * does not stop by itself), so an ended timer reports getRemaining() == 0 and getElapsed() ==
 * getDuration() until it is stopped, reset or restarted.
 */
public class Timer {

    private long duration;
    private long elapsed;
    private long startTime;
    private boolean running;

    public Timer(long duration) {
        this.duration = duration;
    }

    /**
     * Starts the timer, or resumes it with the elapsed time it had when stopped.
     */
    public void start() {
        if (!running) {
            // Backdating the start resumes the count: stopped at 300 ms and started at clock 1000,
            // startTime becomes 700.
            startTime = System.currentTimeMillis() - elapsed;
            running = true;
        }
    }

    /**
     * Stops the timer; the elapsed time is kept.
     */
    public void stop() {
        // Reading the clock before clearing running keeps the time up to this moment.
        tick();
        running = false;
    }

    /**
     * Stops the timer and sets the elapsed time back to 0.
     */
    public void reset() {
        running = false;
        elapsed = 0;
    }

    /**
     * Runs the timer again from 0.
     */
    public void restart() {
        reset();
        start();
    }

    /**
     * Reads the clock into the elapsed time, which never goes past the duration.
     */
    public void tick() {
        if (running) {
            elapsed = System.currentTimeMillis() - startTime;
        }
        // The clamp also applies while stopped, so a shorter duration from setDuration cuts
        // elapsed at the next read.
        if (elapsed > duration) {
            elapsed = duration;
        }
    }

    /**
     * Ends the current run at once: afterwards getRemaining() is 0.
     */
    public void expire() {
        elapsed = duration;
        // startTime moves back too, so a running timer reads the full duration at its next tick.
        startTime = System.currentTimeMillis() - duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getElapsed() {
        tick();
        return elapsed;
    }

    public long getRemaining() {
        return duration - getElapsed();
    }

    /**
     * Gives the timer a new run of the given length counted from now; a running timer keeps
     * running.
     */
    public void setTime(long time) {
        duration = time;
        elapsed = 0;
        // running is not touched: a stopped timer stays at 0 until start.
        startTime = System.currentTimeMillis();
    }

    public boolean isStopped() {
        return !running;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Tells whether the run has reached its end (no time remains).
     */
    public boolean isExpired() {
        return getRemaining() == 0;
    }
}
