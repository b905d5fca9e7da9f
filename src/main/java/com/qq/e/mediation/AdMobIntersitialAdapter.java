/*
 * Adapts an interstitial from the com.qq.e ad SDK to AdMob's mediation interstitial interface.
 * requestInterstitialAd reads APPID and POSID from the server parameters, builds an
 * InterstitialAD, attaches a listener and calls loadAD; AdMob later calls showInterstitial to
 * display it. SDK events are posted through a main-looper Handler to the
 * MediationInterstitialListener so that AdMob sees them on the UI thread, and onDestroy closes the
 * popup window.
 */
package com.qq.e.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.qq.e.ads.cfg.SDKSrcConfig;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.GDTLogger;

public class AdMobIntersitialAdapter implements MediationInterstitialAdapter {
	
	/**
	 * Replaced on each valid request; showInterstitial and onDestroy always act on the latest one.
	 */
	private InterstitialAD iad;
	
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	public void onDestroy() {
		// The null check covers onDestroy arriving before any valid request.
		if(iad != null) iad.closePopupWindow();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void requestInterstitialAd(Context context,
			final MediationInterstitialListener listener, Bundle serverParameters,
			MediationAdRequest request, Bundle extras) {
		// If either key is missing, the request fails synchronously with
		// ERROR_CODE_INVALID_REQUEST and nothing is posted.
		if(serverParameters.containsKey("APPID") && serverParameters.containsKey("POSID")) {
			final String appId = serverParameters.getString("APPID");
			final String posId = serverParameters.getString("POSID");
			// The context must be an Activity, or this cast throws ClassCastException.
			iad = new InterstitialAD((Activity) context, appId, posId);
			iad.setADListener(new InterstitialADListener() {
				
				@Override
				public void onADReceive() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdLoaded(AdMobIntersitialAdapter.this);
						}
					});
					GDTLogger.i("MediationInterstitialListener.onAdLoaded");
				}
				
				@Override
				public void onADOpened() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdOpened(AdMobIntersitialAdapter.this);
						}
					});
					GDTLogger.i("MediationInterstitialListener.onAdOpened");
				}
				
				@Override
				public void onADLeftApplication() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdLeftApplication(AdMobIntersitialAdapter.this);
						}
					});
					GDTLogger.i("MediationInterstitialListener.onAdLeftApplication");
				}
				
				@Override
				public void onADExposure() {
				}
				
				@Override
				public void onADClosed() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdClosed(AdMobIntersitialAdapter.this);
						}
					});
					GDTLogger.i("MediationInterstitialListener.onAdClosed");
				}
				
				@Override
				public void onADClicked() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdClicked(AdMobIntersitialAdapter.this);
						}
					});
					GDTLogger.i("MediationInterstitialListener.onAdClicked");
				}

				// Any SDK errorCode is reported to AdMob as ERROR_CODE_INTERNAL_ERROR.
				public void onNoAD(int errorCode) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdFailedToLoad(AdMobIntersitialAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
						}
					});
					GDTLogger.i("MediationInterstitialListener.onAdFailedToLoad");
				}

			});
			SDKSrcConfig.setSdkSrc("ADMOB");
			iad.loadAD();
		} else {
			listener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
		
	}

	@Override
	public void showInterstitial() {
		// Requires an earlier requestInterstitialAd with both keys, since iad is assigned only
		// there.
		iad.show();
	}
}
