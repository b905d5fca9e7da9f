/*
 * Constants naming the rewards server's base URLs and the request paths for balance, config,
 * record, notice, lottery, withdrawal and coin-action calls; @Keep stops code shrinking from
 * removing or renaming the interface.
 */
package panda.keyboard.emoji.commercial.earncoin.server;

import android.support.annotation.Keep;

@Keep
public interface EarnApi {

    String API = "https://rewards.api.example";

    String API_FORMAL = "https://rewards.api.example";


    String UserInfo_PATH = "/coin/balance";       // 用户信息


    /**
     * Tasks_PATH and Config_PATH share one path, as do doTask_PATH and doTaskWithTimeOut_PATH.
     */
    String Tasks_PATH = "/coin/config";           //Tasks info

    String Config_PATH = "/coin/config";          // app配置信息

    String WithdrawList_PATH = "/coin/record";    // 我的礼品列表

    String Notice_PATH = "/coin/notice";          //广播

    String Lottery_PATH = "/coin/lottery";        //抽奖

    String BalanceInfo_PATH = "/withdraw/getBalanceInfo"; //获取infomation

    String apply_PATH = "/withdraw/applyByLevel"; //申请提现

    String doTask_PATH = "/coin/action";

    String doTaskWithTimeOut_PATH = "/coin/action"; //做任务 带参timeout

}
