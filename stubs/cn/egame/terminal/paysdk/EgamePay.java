/*
 * Stand-in: the telecom carrier's game billing SDK. It bills nothing: each pay() answers unpaid (failed) on the
 * main thread, unless a test's own call to setNextAnswer() asks for another answer for the next pay().
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class EgamePay {
    public static final int ANSWER_FAILED = 0;
    public static final int ANSWER_PAID = 1;
    public static final int ANSWER_CANCELLED = 2;
    /** The code payFailed() carries. */
    public static final int ERROR_NOT_PAID = -1;

    private static int sNextAnswer = ANSWER_FAILED;

    private EgamePay() {
    }

    /** For tests only: what the next pay() answers; afterwards it answers failed again. */
    public static synchronized void setNextAnswer(int answer) {
        sNextAnswer = answer;
    }

    public static void init(Activity activity) {
    }

    public static void pay(Activity activity, final HashMap<String, String> params, final EgamePayListener listener) {
        final int answer;
        synchronized (EgamePay.class) {
            answer = sNextAnswer;
            sNextAnswer = ANSWER_FAILED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == ANSWER_PAID) {
                    listener.paySuccess(params);
                } else if (answer == ANSWER_CANCELLED) {
                    listener.payCancel(params);
                } else {
                    listener.payFailed(params, ERROR_NOT_PAID);
                }
            }
        });
    }
}
