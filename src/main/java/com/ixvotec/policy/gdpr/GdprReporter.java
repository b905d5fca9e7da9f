package com.ixvotec.policy.gdpr;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what the player did with the consent dialog (shown, agreed) to the analytics service.
 */
public class GdprReporter {

    public void report(Context context, int type, int action) {
        Map<String, String> values = new HashMap<String, String>();
        values.put("type", String.valueOf(type));
        values.put("action", String.valueOf(action));
        MobclickAgent.onEvent(context, "gdpr_dialog", values);
    }
}
