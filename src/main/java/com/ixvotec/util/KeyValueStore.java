/*
 * Declares a typed key-value store contract with a getter and setter pair for each of boolean,
 * int, long, float and String; every getter also takes a default value of its type alongside the
 * string key.
 */
package com.ixvotec.util;

public interface KeyValueStore {
    public boolean getBooleanValue(String key, boolean defValue);
    public void setBooleanValue(String key, boolean value);
    
    public int getIntValue(String key, int defValue);
    public void setIntValue(String key, int value);

    public long getLongValue(String key, long defValue);
    public void setLongValue(String key, long value);

    public float getFloatValue(String key, float defValue);
    public void setFloatValue(String key, float value);
    
    public String getStringValue(String key, String defValue);
    public void setStringValue(String key, String value);
}
