/*
 * Stand-in: the mobile carrier's game billing SDK. It bills nothing: each doBilling() answers unpaid (result 2,
 * failed) on the main thread, unless a test's own call to setNextResult() asks for another result for the next
 * billing. Its exit dialog is taken as confirmed.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class GameInterface {
    public static final int RESULT_PAID = 1;
    public static final int RESULT_FAILED = 2;
    public static final int RESULT_CANCELLED = 3;

    private static int sNextResult = RESULT_FAILED;

    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object extra);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    private GameInterface() {
    }

    /** For tests only: the result of the next doBilling(); afterwards it answers failed again. */
    public static synchronized void setNextResult(int result) {
        sNextResult = result;
    }

    public static void initializeApp(Activity activity) {
    }

    public static void doBilling(Activity activity, int mode, final String billingIndex, String cpOrderId, int count,
                                 final IPayCallback callback) {
        final int result;
        synchronized (GameInterface.class) {
            result = sNextResult;
            sNextResult = RESULT_FAILED;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, billingIndex, null);
            }
        });
    }

    public static void exit(Activity activity, GameExitCallback callback) {
        callback.onConfirmExit();
    }
}
