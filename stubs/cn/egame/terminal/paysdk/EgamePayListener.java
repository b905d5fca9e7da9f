/*
 * Stand-in: the listener of the telecom carrier's game billing SDK (EgamePay), as its one caller uses it.
 */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
    void paySuccess(Map<String, String> params);

    void payFailed(Map<String, String> params, int errorCode);

    void payCancel(Map<String, String> params);
}
