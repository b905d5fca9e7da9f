/*
 * Builds and sends one WeChat share request per shareContent call. Each call creates and registers
 * an IWXAPI for the app id of the context's package. It shares an image object when the image path
 * names an existing file and a webpage object for the target URL otherwise, then sets thumbnail,
 * title and description and sends to the caller's scene. The outcome comes back later through a
 * WXEntryActivity and WechatHelper.onResp.
 */
package com.ixvotec.tiles2_cn.wxapi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.sharebase.AppConfig;
import com.ixvotec.sharebase.ShareParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

class WeChatShareApi {


	private IWXAPI mApi = null;
	private Context mContext;

	public WeChatShareApi(Context context) {
		mContext = context;
	}

	/**
	 * 分享内容
	 * 
	 * @param content 分享内容
	 * @param scene 分享场景：聊天、朋友圈等
	 */
	public void shareContent(ShareParams content, int scene) {
		String pkg = mContext.getPackageName();
		Log.d("Wechat", "check pkg is " + pkg);
		String appid = AppConfig.getAppId(pkg);
		// The API object is rebuilt on every call, so mApi holds whatever was created by the most
		// recent share.
		mApi = WXAPIFactory.createWXAPI(mContext, appid, true);
		mApi.registerApp(appid);

		WXImageObject imageObj;
		WXWebpageObject webpage;
		WXMediaMessage msg = new WXMediaMessage();
		String imagePath = content.getImagePath();
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			imageObj = new WXImageObject();
			imageObj.imagePath = imagePath;//设置路径
			msg.mediaObject = imageObj;
		}
		// This branch runs when the image path is empty or the file does not exist, and the target
		// URL is shared as a webpage instead.
		if (msg.mediaObject == null){
			webpage = new WXWebpageObject();
			webpage.webpageUrl = content.getTargetUrl();
			msg.mediaObject = webpage;
		}

		msg.setThumbImage(content.getThumb()); //微信分享的缩略图用bitmap进行设置
		msg.title = content.getTitle();
		msg.description = content.getDesc();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds is used as the transaction tag, so two shares in the
		// same millisecond get the same tag.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		mApi.sendReq(req);
	}

}
