/* Stand-in for GCMRegistrar of the GCM client library (gcm.jar), which no registry serves: keeps the registration id and sends REGISTER and UNREGISTER to the device's Google services. */
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class GCMRegistrar {

    private GCMRegistrar() {}

    /**
     * Returns the stored id as it is, whereas the library returns an empty id once the app's
     * version has changed.
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString("regId", "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * This stub has no expiry, whereas the library also treats the flag as false once its lifespan
     * has passed.
     */
    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean("onServer", flag).commit();
    }

    public static void register(Context context, String... senderIds) {
        context.startService(request(context, "com.google.android.c2dm.intent.REGISTER")
                .putExtra("sender", TextUtils.join(",", senderIds)));
    }

    public static void unregister(Context context) {
        context.startService(request(context, "com.google.android.c2dm.intent.UNREGISTER"));
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString("regId", regId).putBoolean("onServer", false).commit();
    }

    private static Intent request(Context context, String action) {
        return new Intent(action).setPackage("com.google.android.gsf")
                .putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
    }
}
