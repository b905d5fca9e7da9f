/*
 * Constant event names for reporting; interface fields are implicitly public, static and final, so
 * the strings are shared without an instance. Each value is its constant's name in lower case,
 * e.g. CMINPUT_GIFTCARD_SHOW is "cminput_giftcard_show".
 */
package panda.keyboard.emoji.commercial;

/**
 * Names of the events the module reports through the host's env.
 */
public interface ClickEvents {
    /**
     * Most names end in an action word such as click, show, start or done, after the item it
     * concerns.
     */
    String CMINPUT_EARN_TASK_COINS_CLICK = "cminput_earn_task_coins_click";
    String CMINPUT_EARN_TASK_COINS_SHOW = "cminput_earn_task_coins_show";
    String CMINPUT_EARN_TASK_DONE = "cminput_earn_task_done";
    String CMINPUT_EARN_TASK_START = "cminput_earn_task_start";
    String CMINPUT_GAME_RESULT_SHOW = "cminput_game_result_show";
    String CMINPUT_GAME_SCORE_SHOW = "cminput_game_score_show";
    String CMINPUT_GAME_VIDEO_SHOW = "cminput_game_video_show";
    String CMINPUT_GIFTCARD_CLICK = "cminput_giftcard_click";
    String CMINPUT_GIFTCARD_SHOW = "cminput_giftcard_show";
    String CMINPUT_LUCKYBOX_EXPLAIN = "cminput_luckybox_explain";
    String CMINPUT_LUCKYBOX_EXTRABONUS = "cminput_luckybox_extrabonus";
    String CMINPUT_LUCKYBOX_SHOW = "cminput_luckybox_show";
    String CMINPUT_TABLE_ICON_SHOW = "cminput_table_icon_show";
    String CMINPUT_WITHDRAW_RECORD = "cminput_withdraw_record";
    String CMINPUT_WITHDRAW_SHOW = "cminput_withdraw_show";
}
