/*
 * Adapts a banner from the com.qq.e ad SDK to AdMob's mediation banner interface. requestBannerAd
 * reads APPID and POSID from the server parameters, builds a BannerView, attaches a listener and
 * starts the load, and getBannerView hands that same view to AdMob. Each SDK event is posted
 * through a main-looper Handler to the MediationBannerListener, so AdMob's callbacks run on the UI
 * thread. onDestroy destroys the view, and pause and resume do nothing.
 */
package com.qq.e.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.BannerRollAnimation;
import com.qq.e.ads.cfg.SDKSrcConfig;
import com.qq.e.comm.util.GDTLogger;

public class AdMobBannerAdapter implements MediationBannerAdapter {

	/**
	 * Built anew on each valid request and returned by getBannerView; null until the first valid
	 * request.
	 */
	private BannerView banner;
	
	/**
	 * Bound to the main looper, so every posted listener call runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	@Override
	public void onDestroy() {
		if(banner != null) banner.destroy();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public View getBannerView() {
		return banner;
	}

	@Override
	public void requestBannerAd(Context context,
			final MediationBannerListener listener, Bundle serverParameters,
			AdSize size, MediationAdRequest request, Bundle extras) {
		// Both keys must be present; otherwise the request fails at once on the calling thread
		// with ERROR_CODE_INVALID_REQUEST, and banner keeps its earlier value.
		if(serverParameters.containsKey("APPID") && serverParameters.containsKey("POSID")) {
			final String appId = serverParameters.getString("APPID");
			final String posId = serverParameters.getString("POSID");
			// The context must be an Activity; any other Context makes this cast throw
			// ClassCastException.
			banner = new BannerView((Activity) context, ADSize.BANNER, appId, posId);
			banner.setADListener(new BannerADListener() {

				@Override
				public void onADReceiv() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdLoaded(AdMobBannerAdapter.this);
						}
					});
					// The log is written right away, so it can appear before the posted onAdLoaded
					// call has run.
					GDTLogger.i("MediationBannerListener.onAdLoaded");
				}

				@Override
				public void onADExposure() {
				}

				@Override
				public void onADClosed() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdClosed(AdMobBannerAdapter.this);
						}
					});
					GDTLogger.i("MediationBannerListener.onAdClosed");
				}

				@Override
				public void onADClicked() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdClicked(AdMobBannerAdapter.this);
						}
					});
					GDTLogger.i("MediationBannerListener.onAdClicked");
				}

				@Override
				public void onADLeftApplication() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdLeftApplication(AdMobBannerAdapter.this);
						}
					});
					GDTLogger.i("MediationBannerListener.onAdLeftApplication");
				}

				// Whatever errorCode the SDK gives, AdMob is told ERROR_CODE_NO_FILL.
				public void onNoAD(int errorCode) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdFailedToLoad(AdMobBannerAdapter.this, AdRequest.ERROR_CODE_NO_FILL);
						}
					});
					GDTLogger.i("MediationBannerListener.onAdFailedToLoad");
				}

				@Override
				public void onADOpenOverlay() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdOpened(AdMobBannerAdapter.this);
						}
					});
					GDTLogger.i("MediationBannerListener.onAdOpened");
				}

				// Closing the overlay is reported as onAdClosed, the same call that onADClosed
				// makes.
				@Override
				public void onADCloseOverlay() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onAdClosed(AdMobBannerAdapter.this);
						}
					});
					GDTLogger.i("MediationBannerListener.onAdClosed");
				}
				
			});
			
			banner.setRefresh(0);
			banner.setRollAnimation(BannerRollAnimation.NoAnimation);
			// This is a process-wide setting, made on each request before loadAD starts the load.
			SDKSrcConfig.setSdkSrc("ADMOB");
			banner.loadAD();
		} else {
			listener.onAdFailedToLoad(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
		
	}
}
