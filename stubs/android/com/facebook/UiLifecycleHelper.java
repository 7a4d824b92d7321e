// Stand-in for the Facebook SDK: tracks the pending share-dialog call across the activity lifecycle
// and hands its result to the FacebookDialog.Callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private static final String PENDING_REQUEST_CODE = "com.facebook.UiLifecycleHelper.pendingRequestCode";

	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(PENDING_REQUEST_CODE)) {
			pendingCall = new FacebookDialog.PendingCall(savedInstanceState.getInt(PENDING_REQUEST_CODE));
		}
	}

	public void onResume() { }

	public void onPause() { }

	public void onSaveInstanceState(Bundle outState) {
		if (pendingCall != null) outState.putInt(PENDING_REQUEST_CODE, pendingCall.getRequestCode());
	}

	public void onDestroy() { }

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback facebookDialogCallback) {
		FacebookDialog.PendingCall call = pendingCall;
		if (call == null || call.getRequestCode() != requestCode) return;
		pendingCall = null;
		Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
		if (facebookDialogCallback == null) return;
		if (resultCode == Activity.RESULT_OK) {
			facebookDialogCallback.onComplete(call, extras);
		} else {
			facebookDialogCallback.onError(call, new FacebookOperationCanceledException("Share dialog cancelled"), extras);
		}
	}
}
