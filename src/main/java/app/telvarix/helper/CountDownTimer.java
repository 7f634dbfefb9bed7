package app.telvarix.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A count down like android.os.CountDownTimer that can also be paused and resumed. Ticks come
 * every countDownInterval ms on the main thread, and onFinish once millisInFuture has run out
 * (time spent paused does not count).
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopTimeInFuture;
    private long millisLeftWhenPaused;
    private boolean paused;
    private boolean cancelled;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountDownTimer.this) {
                if (cancelled || paused) {
                    return;
                }
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    cancelled = true;
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                if (cancelled || paused) {
                    return;
                }
                long delay;
                if (millisLeft < countDownInterval) {
                    delay = millisLeft - (SystemClock.elapsedRealtime() - tickStart);
                } else {
                    delay = countDownInterval - (SystemClock.elapsedRealtime() - tickStart);
                    while (delay < 0) {
                        delay += countDownInterval;
                    }
                }
                handler.postDelayed(this, Math.max(0, delay));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts (or restarts) the count down from the full time.
     */
    public synchronized final CountDownTimer start() {
        handler.removeCallbacks(tick);
        cancelled = false;
        paused = false;
        if (millisInFuture <= 0) {
            cancelled = true;
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(tick);
        return this;
    }

    public synchronized final void cancel() {
        cancelled = true;
        paused = false;
        handler.removeCallbacks(tick);
    }

    /**
     * Stops the ticks and keeps the time left for resume().
     */
    public synchronized void pause() {
        if (cancelled || paused) {
            return;
        }
        millisLeftWhenPaused = stopTimeInFuture - SystemClock.elapsedRealtime();
        paused = true;
        handler.removeCallbacks(tick);
    }

    /**
     * Goes on with the time that was left when pause() was called.
     */
    public synchronized void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisLeftWhenPaused;
        handler.post(tick);
    }

    public synchronized boolean isPaused() {
        return paused;
    }
}
