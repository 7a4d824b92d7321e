// Stand-in for the anjlab in-app billing library: talks to no store; nothing is ever purchased.
package com.anjlab.android.iab.v3;

import android.content.Context;

public class BillingProcessor {

	private IBillingHandler handler;

	public BillingProcessor(Context context) {
	}

	public void setBillingHandler(IBillingHandler handler) {
		this.handler = handler;
	}

	public void release() {
		handler = null;
	}
}
