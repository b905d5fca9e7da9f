/*
 * Routes cloud-config reads and refresh requests to whichever process serves them, by packing each
 * call into a ContentValues and passing it to IpcProvider.invoke. Each request carries a
 * "func_type" number from 1 to 9 that picks the operation, plus positional "arg1" to "arg4"
 * values. On the serving side, IpcRequestHandler reads the same keys, calls the CloudConfigManager
 * singleton and returns its answer as a String. Back on the client, the typed getters parse that
 * String and keep the caller's default when it is null or empty, while list results travel as one
 * string joined with "**".
 */
package com.ixvotec.cloud.remoteconfig;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.cloud.CloudConfig;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.ipc.BaseIpcHandler;
import com.ixvotec.ipc.IpcClient;
import com.ixvotec.ipc.IpcProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 云平台配置项客户端
 */
public class CloudConfigClient implements CloudConfig, IpcClient {

    /**
     * Server-side counterpart of the client methods below; the func_type numbers and arg keys here
     * must stay in step with the values each client method puts.
     */
    public static class IpcRequestHandler extends BaseIpcHandler {

        @Override
        public String handleRequest(ContentValues contentValues) {

            String result = null;

            // func_type must be present, because getAsInteger yields null for a missing key and
            // unboxing that null into an int throws NullPointerException; the same holds for every
            // primitive arg read below.
            int funcType = contentValues.getAsInteger("func_type");
            switch (funcType) {
                case 1: {
                    // getData
                    int arg1 = contentValues.getAsInteger("arg1");
                    String arg2 = contentValues.getAsString("arg2");
                    result = CloudConfigManager.getInstance().getData(arg1, arg2);
                }
                break;
                case 2: {
                    // getDatas
                    int arg1 = contentValues.getAsInteger("arg1");
                    String arg2 = contentValues.getAsString("arg2");

                    List<String> d = CloudConfigManager.getInstance().getDatas(arg1, arg2);
                    // A null or empty list leaves result null, so the client's getDatas returns
                    // null rather than an empty list.
                    if (d != null && d.size() > 0) {
                        // Joins the list with "**", for example ["a","b","c"] becomes "a**b**c";
                        // the client splits on the same separator, so values containing "**" come
                        // back as extra elements.
                        StringBuilder sb = new StringBuilder(d.get(0));
                        for (int i = 1; i < d.size(); i++) {
                            sb.append("**").append(d.get(i));
                        }
                        result = sb.toString();
                    }
                }
                break;
                case 3: {
                    // getStringValue
                    int arg1 = contentValues.getAsInteger("arg1");
                    String arg2 = contentValues.getAsString("arg2");
                    String arg3 = contentValues.getAsString("arg3");
                    String arg4 = contentValues.getAsString("arg4");
                    result = CloudConfigManager.getInstance().getStringValue(arg1, arg2, arg3, arg4);
                }
                break;
                case 4: {
                    // getIntValue
                    int arg1 = contentValues.getAsInteger("arg1");
                    String arg2 = contentValues.getAsString("arg2");
                    String arg3 = contentValues.getAsString("arg3");
                    int arg4 = contentValues.getAsInteger("arg4");
                    // Numeric and boolean answers go back as their String.valueOf text, for
                    // example 42 becomes "42", which the matching client getter parses.
                    result = String.valueOf(CloudConfigManager.getInstance().getIntValue(arg1, arg2, arg3, arg4));
                }
                break;
                case 5: {
                    // getLongValue
                    int arg1 = contentValues.getAsInteger("arg1");
                    String arg2 = contentValues.getAsString("arg2");
                    String arg3 = contentValues.getAsString("arg3");
                    long arg4 = contentValues.getAsLong("arg4");
                    result = String.valueOf(CloudConfigManager.getInstance().getLongValue(arg1, arg2, arg3, arg4));
                }
                break;
                case 6: {
                    // getBooleanValue
                    int arg1 = contentValues.getAsInteger("arg1");
                    String arg2 = contentValues.getAsString("arg2");
                    String arg3 = contentValues.getAsString("arg3");
                    boolean arg4 = contentValues.getAsBoolean("arg4");
                    result = String.valueOf(CloudConfigManager.getInstance().getBooleanValue(arg1, arg2, arg3, arg4));
                }
                break;
                case 7: {
                    // getDoubleValue
                    int arg1 = contentValues.getAsInteger("arg1");
                    String arg2 = contentValues.getAsString("arg2");
                    String arg3 = contentValues.getAsString("arg3");
                    double arg4 = contentValues.getAsDouble("arg4");
                    result = String.valueOf(CloudConfigManager.getInstance().getDoubleValue(arg1, arg2, arg3, arg4));
                }
                break;
                case 8: {
                    // refreshData
                    boolean arg1 = contentValues.getAsBoolean("arg1");
                    // A Context cannot travel inside ContentValues, so the refresh uses the
                    // context this handler gets from getContext().
                    CloudConfigManager.getInstance().refreshData(getContext(), arg1);
                }
                break;
                case 9: {
                    // forceRefreshData
                    CloudConfigManager.getInstance().forceRefreshData(getContext());
                }
                break;
                // An unrecognised func_type does nothing and returns null, which the client
                // getters treat as "keep the default".
                default:
                    break;
            }

            return result;
        }
    }

    /**
     * 获取字符串类型的配置项值
     */
    @Override
    public String getData(int function, String section) {
        // Returns the server's string unchanged, including null when the server has no value.
        ContentValues values = new ContentValues();
        values.put("func_type", 1);
        values.put("arg1", function);
        values.put("arg2", section);
        return IpcProvider.invoke(values, this);
    }

    /**
     * 获取字符串类型的配置项值列表，若失败返回null
     */
    @Override
    public List<String> getDatas(int function, String section) {
        ContentValues values = new ContentValues();
        values.put("func_type", 2);
        values.put("arg1", function);
        values.put("arg2", section);
        String result = IpcProvider.invoke(values, this);

        if (result != null) {
            // The asterisks are escaped because split takes a regex in which * is a quantifier;
            // "a**b" yields ["a","b"], and trailing empty pieces are dropped by split.
            String[] tmps = result.split("\\*\\*");
            if (tmps != null && tmps.length > 0) {
                List<String> d = new ArrayList<String>(tmps.length);
                for (String s : tmps) {
                    d.add(s);
                }
                return d;
            }
        }

        return null;
    }

    /**
     * The default is sent along as arg4 so the server can apply it too; the client then repeats
     * the fallback locally in case the call yields nothing.
     */
    @Override
    public String getStringValue(int function, String section, String key, String defValue) {
        ContentValues values = new ContentValues();
        values.put("func_type", 3);
        values.put("arg1", function);
        values.put("arg2", section);
        values.put("arg3", key);
        values.put("arg4", defValue);
        String result = IpcProvider.invoke(values, this);
        // Both null and "" from the server keep defValue, so an empty configured string cannot be
        // returned through this method.
        if (!TextUtils.isEmpty(result)) {
            defValue = result;
        }
        return defValue;
    }

    @Override
    public int getIntValue(int function, String section, String key, int defValue) {
        ContentValues values = new ContentValues();
        values.put("func_type", 4);
        values.put("arg1", function);
        values.put("arg2", section);
        values.put("arg3", key);
        values.put("arg4", defValue);
        String result = IpcProvider.invoke(values, this);
        if (!TextUtils.isEmpty(result)) {
            // A non-numeric reply makes Integer.valueOf throw NumberFormatException out of this
            // method; the long and double getters below behave the same with Long.valueOf and
            // Double.valueOf.
            defValue = Integer.valueOf(result);
        }
        return defValue;
    }

    @Override
    public long getLongValue(int function, String section, String key, long defValue) {
        ContentValues values = new ContentValues();
        values.put("func_type", 5);
        values.put("arg1", function);
        values.put("arg2", section);
        values.put("arg3", key);
        values.put("arg4", defValue);
        String result = IpcProvider.invoke(values, this);
        if (!TextUtils.isEmpty(result)) {
            defValue = Long.valueOf(result);
        }
        return defValue;
    }

    @Override
    public boolean getBooleanValue(int function, String section, String key, boolean defValue) {
        ContentValues values = new ContentValues();
        values.put("func_type", 6);
        values.put("arg1", function);
        values.put("arg2", section);
        values.put("arg3", key);
        values.put("arg4", defValue);
        String result = IpcProvider.invoke(values, this);
        if (!TextUtils.isEmpty(result)) {
            // Boolean.valueOf gives true only for "true" in any letter case; any other non-empty
            // reply gives false, not defValue.
            defValue = Boolean.valueOf(result);
        }
        return defValue;
    }

    @Override
    public double getDoubleValue(int function, String section, String key, double defValue) {
        ContentValues values = new ContentValues();
        values.put("func_type", 7);
        values.put("arg1", function);
        values.put("arg2", section);
        values.put("arg3", key);
        values.put("arg4", defValue);
        String result = IpcProvider.invoke(values, this);
        if (!TextUtils.isEmpty(result)) {
            defValue = Double.valueOf(result);
        }
        return defValue;
    }

    /**
     * 刷新数据
     */
    @Override
    public void refreshData(Context context, boolean fromUi) {
        ContentValues values = new ContentValues();
        values.put("func_type", 8);
        values.put("arg1", fromUi);
        // The reply is ignored; the refresh itself happens in the serving process.
        IpcProvider.invoke(values, this);
    }

    /**
     * 强制刷新数据
     */
    @Override
    public void forceRefreshData(Context context) {
        ContentValues values = new ContentValues();
        values.put("func_type", 9);
        // Only func_type is sent, since the forced refresh takes no arguments besides the
        // server-side context.
        IpcProvider.invoke(values, this);
    }

    @Override
    public int getIpcId() {
        // Fixed id 1 returned by this client's getIpcId.
        return 1;
    }
}
