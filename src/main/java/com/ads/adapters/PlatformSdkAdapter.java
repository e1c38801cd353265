/*
 * Registers plat ids 111, 790, 195 and 196, and hands SDK initialization and privacy updates to
 * VungleSdkManager.
 */
package com.ads.adapters;

import android.app.Application;

public class PlatformSdkAdapter extends AdsSdkPlatform{
	public static final int[] PLAT_IDS = new int[] {
			111, 790, 195, 196
	};

	@Override
	public int[] getPLAT_IDS() {
		return PLAT_IDS;
	}

	@Override
	public void initAdsSdk(Application application, String appIds) {
		VungleSdkManager.getInstance().initSDK(application, appIds, null);
	}

	@Override
	public void updatePrivacyStates() {
		// Privacy updates are skipped until the SDK has been initialized.
		if(VungleSdkManager.getInstance().isInit()){
			VungleSdkManager.getInstance().updatePrivacyStates();
		}
	}
}
