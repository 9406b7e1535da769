/*
 * Hands incoming GCM broadcasts to CorePushIntentService, whose fully qualified name the returned
 * string must match exactly.
 */
package com.prirerio;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * BroadcastReceiver for receiving Google Cloud Messaging (GCM).
 */
public class CorePushBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
    	return "com.prirerio.CorePushIntentService";
    }
}
