/*
 * Handles the GCM callbacks for the push channel. After registration or unregistration it posts
 * the device token as a form to a token endpoint and reads the integer status from the JSON reply.
 * A registration status of 0 marks the device as registered on the server, and any other status
 * shows a toast. An incoming message becomes a status-bar notification whose tap opens the
 * configured activity with the payload attached. The sender ID, config key, icon and target
 * activity all come from the CorePushManager singleton, so they must be set before GCM starts this
 * service.
 */
package com.prirerio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CORE ASP PUSH GCMレシーバー.
 */
public class CorePushIntentService extends GCMBaseIntentService {

    private static final String LOG_TAG = "COREPUSH";
    /**
     * Extra keys that onMessage reads from the incoming GCM message intent.
     */
    private static final String COREPUSH_DATA_TITLE = "title";
    private static final String COREPUSH_DATA_MESSAGE = "message";
    private static final String COREPUSH_DATA_URL = "url";

    public CorePushIntentService() {
        // The sender ID is read when the library constructs the service, so
        // CorePushManager.setSenderId must already have run; otherwise null is passed.
        super(CorePushManager.getInstance().getSenderId());
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.d(LOG_TAG, "device token (onRegistered): " + regId);

        // Form fields posted to the token endpoint; only the mode value differs from the list
        // built in onUnregistered.
        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("config_key", CorePushManager.getInstance().getConfigKey()));
        nameValuePair.add(new BasicNameValuePair("device_token", regId));
        nameValuePair.add(new BasicNameValuePair("device_id", "1"));
        nameValuePair.add(new BasicNameValuePair("category_id", "1"));
        nameValuePair.add(new BasicNameValuePair("mode", "1"));

        JSONObject json;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // The endpoint can be replaced through the corepush.api.url system property; otherwise
            // the built-in default is used.
            URI uri = new URI(System.getProperty("corepush.api.url", "https://api.core-asp.com/android_token_regist.php"));
            HttpPost httpPost = new HttpPost(uri);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse httpResponse = httpclient.execute(httpPost);
            ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
  		    httpResponse.getEntity().writeTo(responseBody);
            json = new JSONObject(responseBody.toString());
        }
        catch(Exception e) {
        	// Any failure while building the URI, sending the request or parsing the body ends the
        	// callback here, leaving the server-registered flag unchanged.
        	return;
        }
        finally {
        	// Runs on success and failure alike, so the client's connections are released before
        	// the JSON is examined.
        	httpclient.getConnectionManager().shutdown();
        }
        try {
            int status = json.getInt("status");
            // registToken asks GCM to register again whenever this flag is false, so a non-zero
            // status leads to another attempt on its next call.
            GCMRegistrar.setRegisteredOnServer(context, status == 0);

            if(status != 0) {
            	// The toast is posted to the main looper's handler because the library runs these
            	// callbacks on a worker thread.
            	new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "", Toast.LENGTH_LONG).show());
            }

        }
        catch(JSONException e) {
        	// A reply without an integer status field is dropped without changing any state.
        	return;
        }
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.d(LOG_TAG, "device token (onUnregistered): " + regId);

        List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("config_key", CorePushManager.getInstance().getConfigKey()));
        nameValuePair.add(new BasicNameValuePair("device_token", regId));
        nameValuePair.add(new BasicNameValuePair("device_id", "1"));
        nameValuePair.add(new BasicNameValuePair("category_id", "1"));
        nameValuePair.add(new BasicNameValuePair("mode", "2"));

        JSONObject json;
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            URI uri = new URI(System.getProperty("corepush.api.url", "https://api.core-asp.com/android_token_regist.php"));
            HttpPost httpPost = new HttpPost(uri);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
            HttpResponse httpResponse = httpclient.execute(httpPost);
            ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
  		    httpResponse.getEntity().writeTo(responseBody);
            json = new JSONObject(responseBody.toString());
        }
        catch(Exception e) {
        	// Unlike onRegistered, a failed request is logged before the callback returns.
        	Log.e(LOG_TAG, "onUnregistered", e);
        	return;
        }
        finally {
        	httpclient.getConnectionManager().shutdown();
        }
        try {
            int status = json.getInt("status");

            // The status only decides whether a toast is shown; the server-registered flag is not
            // touched here.
            if(status != 0) {
            	new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "", Toast.LENGTH_LONG).show());
            }

        }
        catch(JSONException e) {
        	return;
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        //キー名指定で取得
        String title = intent.getStringExtra(COREPUSH_DATA_TITLE);
        String message = intent.getStringExtra(COREPUSH_DATA_MESSAGE);
        String url = intent.getStringExtra(COREPUSH_DATA_URL);

        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        // Uses the icon resource ID from CorePushManager, and the message text doubles as the
        // ticker text.
        Notification notification = new Notification(
        		CorePushManager.getInstance().getIconResourceId(),
                message,
                System.currentTimeMillis());
        Intent notificationIntent = new Intent(context, CorePushManager.getInstance().getActivity());

        Date receivedDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The receipt time, formatted as year-month-day hours:minutes:seconds, and the payload go
        // under cp_ keys, which CorePushManager.getDate, getTitle, getMessage and getUrl read back
        // in the opened activity.
        notificationIntent.putExtra("cp_date", simpleDateFormat.format(receivedDate));
        notificationIntent.putExtra("cp_title", title);
        notificationIntent.putExtra("cp_message", message);
        notificationIntent.putExtra("cp_url", url);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent and overwrites its
        // extras with this message's values.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, title, message, contentIntent);

        // Because the notification ID is always 0, each new message replaces the previous
        // notification.
        manager.notify(0, notification);
        Log.i(LOG_TAG, title + ":" + message + ":" + url);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {

    }

    @Override
    public void onError(Context context, String errorId) {
        // Errors are only logged; nothing is retried or shown to the user here.
        Log.d(LOG_TAG, "errorId:" + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Returning the superclass result keeps the library's default decision on whether to
        // retry.
        return super.onRecoverableError(context, errorId);
    }
}
