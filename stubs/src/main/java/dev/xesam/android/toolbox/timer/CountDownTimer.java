package dev.xesam.android.toolbox.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for dev.xesam's toolbox CountDownTimer (no registry serves it): a countdown on the main
 * looper that ticks at once and then every interval, and can be paused and resumed.
 */
public class CountDownTimer {
    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopAt;
    private long left;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long millisLeft = stopAt - SystemClock.uptimeMillis();
            if (millisLeft <= 0) {
                running = false;
                onFinish();
            } else {
                onTick(millisLeft);
                handler.postDelayed(this, Math.min(interval, millisLeft));
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.interval = countDownInterval;
    }

    public void start() {
        run(millisInFuture);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
    }

    public void pause() {
        if (running) {
            cancel();
            left = stopAt - SystemClock.uptimeMillis();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            run(left);
        }
    }

    private void run(long millis) {
        cancel();
        running = true;
        stopAt = SystemClock.uptimeMillis() + millis;
        tick.run();
    }

    protected void onTick(long millisUntilFinished) {
    }

    public void onFinish() {
    }
}
