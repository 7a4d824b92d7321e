// Stand-in for the Facebook SDK share dialog: presentable only where the Facebook app is installed;
// present() starts that app's share activity for a result.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {

	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String PLATFORM_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
	public static final int DEFAULT_REQUEST_CODE = 0xface;

	public static final String EXTRA_LINK = "com.facebook.platform.extra.LINK";
	public static final String EXTRA_PICTURE = "com.facebook.platform.extra.IMAGE";
	public static final String EXTRA_NAME = "com.facebook.platform.extra.TITLE";
	public static final String EXTRA_DESCRIPTION = "com.facebook.platform.extra.DESCRIPTION";
	public static final String EXTRA_APPLICATION_NAME = "com.facebook.platform.extra.APPLICATION_NAME";

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		public PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String link, description, applicationName, picture, name;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setLink(String link) { this.link = link; return this; }

		public ShareDialogBuilder setDescription(String description) { this.description = description; return this; }

		public ShareDialogBuilder setApplicationName(String applicationName) { this.applicationName = applicationName; return this; }

		public ShareDialogBuilder setPicture(String picture) { this.picture = picture; return this; }

		public ShareDialogBuilder setName(String name) { this.name = name; return this; }

		public FacebookDialog build() {
			Intent intent = shareIntent();
			intent.putExtra(EXTRA_LINK, link);
			intent.putExtra(EXTRA_PICTURE, picture);
			intent.putExtra(EXTRA_NAME, name);
			intent.putExtra(EXTRA_DESCRIPTION, description);
			intent.putExtra(EXTRA_APPLICATION_NAME, applicationName);
			return new FacebookDialog(activity, intent);
		}
	}

	private final Activity activity;
	private final Intent intent;

	private FacebookDialog(Activity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	private static Intent shareIntent() {
		return new Intent(PLATFORM_ACTION).setPackage(FACEBOOK_PACKAGE);
	}

	/** True only if the Facebook app has an activity that handles the share intent. */
	public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
		return context.getPackageManager().resolveActivity(shareIntent(), 0) != null;
	}

	public PendingCall present() {
		PendingCall call = new PendingCall(DEFAULT_REQUEST_CODE);
		activity.startActivityForResult(intent, call.getRequestCode());
		return call;
	}
}
