package panda.keyboard.emoji.commercial.earncoin.aidl;

import java.util.concurrent.Callable;

import panda.keyboard.emoji.commercial.RewardsExample;

/** Tests' callback of the earn service: waits for the answer and keeps it. */
public class Outcome extends EarnManagerClient.ICallBackAdapter {
    public boolean done;
    public boolean success;
    public int error;

    @Override
    public void success() {
        success = done = true;
    }

    @Override
    public void error(int errcode) {
        error = errcode;
        done = true;
    }

    /** Waits for the answer; true on success. */
    public boolean await() throws Exception {
        RewardsExample.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done;
            }
        });
        return success;
    }
}
