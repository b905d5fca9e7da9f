/* Stand-in: the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package. A web page to share. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
