/* Stand-in for GCMBroadcastReceiver of the GCM client library (gcm.jar), which no registry serves: hands each GCM broadcast on to the app's intent service. */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.startService(intent.setClassName(context, getGCMIntentServiceClassName(context)));
    }

    /**
     * This is abstract here, whereas the library defaults it to the package's GCMIntentService.
     */
    protected abstract String getGCMIntentServiceClassName(Context context);
}
