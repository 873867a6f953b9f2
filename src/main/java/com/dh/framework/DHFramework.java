package com.dh.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dh.logsdk.log.Log;

/**
 * The SDK's configuration: the application's meta-data from the manifest.
 */
public class DHFramework {
	private static DHFramework instance = new DHFramework();

	public static DHFramework getInstance() {
		return instance;
	}

	public static class DHConfig {
		public final Bundle DATA;
		private final boolean init;

		DHConfig(Bundle data, boolean init) {
			this.DATA = data;
			this.init = init;
		}

		/** False when the manifest's meta-data could not be read; DATA is then empty. */
		public boolean isInit() {
			return init;
		}
	}

	public DHConfig getConf(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return new DHConfig(info.metaData, true);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("config not found: " + e.getMessage());
		}
		return new DHConfig(new Bundle(), false);
	}
}
