/*
 * Text view that shows a countdown in seconds, as mm:ss, or as hh:mm:ss from one hour up.
 * setTimeText stores a start value and a listener and shows the value without running. start()
 * then runs a CountDownTimer from that value, updating the text and the listener on each tick and
 * clearing the text at the end. Detaching from the window cancels the timer.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CounterTimeTextView extends AppCompatTextView {
    private CountDownTimer countDownTimer;
    private long timeInFuture;

    private RemainTimeListener remainTimeListener;

    public CounterTimeTextView(Context context) {
        super(context);
    }

    public CounterTimeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterTimeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTimeText(long time, RemainTimeListener remainTimeListener) {
        timeInFuture = time;
        this.remainTimeListener = remainTimeListener;
        setText(formatTime(time));
    }

    public void start() {
        if (timeInFuture > 0) {
            start(timeInFuture, remainTimeListener);
        }
    }

    /**
     * Cancels any running timer first, so only one timer writes to the text. time is in seconds
     * and does not overwrite the stored value, so a later start() begins again from the
     * setTimeText value.
     */
    public void start(long time, final RemainTimeListener remainTimeListener) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        setText(formatTime(time));
        final long millis = time * 1000;
        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remainder, so a tick at 59600 ms shows and
                // reports 59.
                final long time = millisUntilFinished / 1000;
                if (remainTimeListener != null) {
                    remainTimeListener.onCurrentRemainTime(time);
                }
                setText(formatTime(time));
            }

            @Override
            public void onFinish() {
                if (remainTimeListener != null) {
                    remainTimeListener.onCurrentRemainTime(0);
                }
                setText("");
            }
        };
        countDownTimer.start();
    }

    /**
     * Example: 3725 seconds gives 1 h, 2 min, 5 s, shown as 01:02:05; 125 seconds gives 02:05.
     */
    private String formatTime(long second) {
        long hour = second / 3600;

        long minute = (second % 3600) / 60;

        long lastSecond = second % 60;

        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, lastSecond);
        } else {
            return String.format("%02d:%02d", minute, lastSecond);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public interface RemainTimeListener {
        void onCurrentRemainTime(long time);
    }
}
