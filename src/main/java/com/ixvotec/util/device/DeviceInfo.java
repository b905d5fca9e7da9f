/*
 * Plain data holder with public fields and no behaviour. Every field stays null, or 0 for sdk,
 * until a caller fills it.
 */
package com.ixvotec.util.device;

/**
 * The device and build facts that DeviceUtils.getDeviceInfo collects.
 */
public class DeviceInfo {
    public String strVersionCode;
    public String strVersionName;
    public String strChannel;
    public String strAppFlags;
    public String strDebug;
    public String strImei;
    public String strBoard;
    public String strBrand;
    public String strCpuAbi;
    public String strCpuAbi2;
    public String strDevice;
    public String strDisplay;
    public String strFingerprint;
    public String strHost;
    public String strNid;
    public String strManufacturer;
    public String strModel;
    public String strProduct;
    public String strTags;
    public String strType;
    public String strUser;
    public String strCodeName;
    public String strIncremental;
    public String strRelease;
    public String strSdk;
    public String strBootLoader;
    public String strHardware;
    public String strRadio;
    /**
     * The one int field; all the others are Strings, so a missing value shows as null there but as
     * 0 here.
     */
    public int sdk;
}
