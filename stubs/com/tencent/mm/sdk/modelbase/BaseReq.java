/*
 * Stand-in: the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package. A request the app
 * hands to the messenger.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
