// Stand-in for the maker's exit library (not fetched): the device's id.
package com.hsmobile.hsexitapp.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfo {

	public String id;

	public DeviceInfo(Context context) {
		id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
