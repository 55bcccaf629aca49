/*
 * Fakes loading progress with a horizontal bar that moves on its own. setSchedule starts a
 * self-rescheduling Handler tick that adds one per tick with growing delays and pauses at 90% of
 * the max. A call with the max switches to fast steps of three, then resets and hides the bar.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

public class LoadingProgressbar extends ProgressBar {
    private static final int WHAT_ATTENUATION = 291;
    private static final int WHAT_FINISH = 292;
    private int progressStep;
    private float speed;
    /**
     * 定时handler
     */
    private Handler mTimeHandler;
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_ATTENUATION) {
                setProgress(++progressStep);
                // slows down as the progress grows
                speed = ((10f * 1700) / progressStep / progressStep);
                // Ticking stops at 90% of the max (step 90 of 100), so the bar holds there until
                // the finish message arrives.
                if (progressStep >= getMax() * 0.9) {
                    return false;
                }
                mTimeHandler.sendEmptyMessageDelayed(WHAT_ATTENUATION, (long) (1000 / speed));
            } else if (msg.what == WHAT_FINISH) {
                // Pending slow ticks are cancelled so they cannot move the bar again while it
                // finishes.
                mTimeHandler.removeMessages(WHAT_ATTENUATION);
                setProgress((progressStep += 3));
                if (getMax() <= progressStep) {
                    setProgress(getMax());
                    reset();
                    setVisibility(GONE);
                    mTimeHandler.removeMessages(WHAT_FINISH);
                    return false;
                }
                mTimeHandler.sendEmptyMessageDelayed(WHAT_FINISH, 10);
            }
            return false;
        }
    };

    public LoadingProgressbar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init();
    }

    private void init() {
        mTimeHandler = new Handler(callback);
    }

    public void setSchedule(int progress) {
        // The bar starts only when idle, so repeated calls do not queue a second tick chain;
        // values below the max are otherwise ignored.
        if (progress != getMax() && progressStep == 0) {
            setVisibility(VISIBLE);
            mTimeHandler.sendEmptyMessage(WHAT_ATTENUATION);
        } else if (progress == getMax()) {
            mTimeHandler.sendEmptyMessage(WHAT_FINISH);
        }
    }

    public void reset() {
        setProgress(0);
        speed = 60f;
        progressStep = 0;
    }
}
