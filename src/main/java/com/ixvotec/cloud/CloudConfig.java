package com.ixvotec.cloud;

import android.content.Context;

import java.util.List;

/**
 * The cloud config: data the server hands out by function and section. A section's data is a list of
 * items, each a JSON object; the value getters read a key of the section's first item.
 */
public interface CloudConfig {

    static CloudConfig getInstance() {
        return CloudDataManager.getInstance();
    }

    String getData(int function, String section);

    List<String> getDatas(int function, String section);

    String getStringValue(int function, String section, String key, String defValue);

    int getIntValue(int function, String section, String key, int defValue);

    long getLongValue(int function, String section, String key, long defValue);

    boolean getBooleanValue(int function, String section, String key, boolean defValue);

    double getDoubleValue(int function, String section, String key, double defValue);

    void refreshData(Context context, boolean fromUi);

    void forceRefreshData(Context context);
}
