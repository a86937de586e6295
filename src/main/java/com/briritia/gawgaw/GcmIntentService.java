/*
 * Handles incoming GCM push intents. onHandleIntent reads the user token from the "user"
 * preferences and logs every extra. For a normal message that carries a message_id, it shows a
 * notification and then reports a delivered status to the messenger API. The fields token,
 * messageId, type and redirectId are written by onHandleIntent before it calls sendNotification,
 * which reads them to fill the extras of the intent that opens MainUI. The intent is handed back
 * to GcmBroadcastReceiver.completeWakefulIntent at the end.
 */
package com.briritia.gawgaw;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.qualelix.gawgaw.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GcmIntentService extends IntentService
{
	/**
	 * A fixed id is passed to notify, so each new push replaces the previous notification instead
	 * of stacking a new one.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	private static final String TAG = "GcmIntentService";
	/**
	 * These are set per message and shared with sendNotification; IntentService handles one intent
	 * at a time on its worker thread, so they hold the current message's values during that call.
	 */
	private String token, messageId, type, redirectId;

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		Log.d(TAG, "onHandleIntent");

		for (String key : extras.keySet())
			Log.d(TAG, "Message: " + key + ":" + extras.get(key));

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
		// This is an empty string when no token was saved, and it is still URL-encoded into the
		// delivery report.
		token = pref.getString("token", "");
		String messageType = gcm.getMessageType(intent);
		// Send errors and deleted-message notices are only logged; only MESSAGE_TYPE_MESSAGE can
		// lead to a notification.
		if (!extras.isEmpty())
		{
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
				Log.d(TAG, "Erro: " + extras.toString());
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
				Log.d(TAG, "Delete: " + extras.toString());
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{
				Log.i(TAG, "Received: " + extras.toString());
				// Concatenating with "" turns a missing url extra into the text "null", and the
				// check below maps an empty url to that same text, so both cases are stored alike.
				String URL = "" + extras.getString("url");
				messageId = extras.getString("message_id");
				type = extras.getString("type");
				redirectId = extras.getString("redirect_id");
				// Messages without message_id are logged but neither shown nor reported.
				if (messageId != null)
				{
					Log.d("MyLog", "messageId=" + messageId);
					if("".equals(URL)) URL = "null";
					// The notification is shown before the network report, so a failed report does
					// not prevent it.
					sendNotification(URL, extras.getString("title"), extras.getString("message"));
					try
					{
						// Report delivery of the push message to the server
						URL api = new URL("https://api.shop.example/api.php/messenger.push.sendOk?access_token=YOUR_ACCESS_TOKEN&v=99999999&token=" + URLEncoder.encode(token, "UTF-8") + "&message_id=" + URLEncoder.encode(messageId, "UTF-8") + "&status=delivered");
						HttpURLConnection urlConnection = (HttpURLConnection) api.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.connect();
						readStream(urlConnection);
						Log.d("MyLog", "receive message mylog");
					}
					catch (Exception e)
					{
						// Any failure of the report, including encoding or connection errors, is
						// only printed; the notification already posted stays.
						e.printStackTrace();
					}
				}
			}
		}
		// This is reached for every message type and for empty extras.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String URL, String title, String message)
	{
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo_gawgaw).setAutoCancel(true).setContentTitle(title).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.logo_gawgaw)).setTicker(title).setDefaults(Notification.DEFAULT_VIBRATE).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message);
		Intent resultIntent = new Intent(this, MainUI.class);
		resultIntent.putExtra("readMessage", true);
		resultIntent.putExtra("messageId", messageId);
		resultIntent.putExtra("token", token);
		resultIntent.putExtra("type", type);
		resultIntent.putExtra("title", title);
		resultIntent.putExtra("message", message);
		resultIntent.putExtra("redirectID", redirectId);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addParentStack(MainUI.class);
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
		// extras, so a tap opens MainUI, above its parent stack, with the latest message's data.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		// Keeps the last notification's title, message and url in the "Alias" preferences; each
		// value is committed synchronously in its own edit.
		SharedPreferences sPref = getSharedPreferences("Alias", MODE_PRIVATE);
		sPref.edit().putString("notificationTittle", title).commit();
		sPref.edit().putString("notificationMessage", message).commit();
		sPref.edit().putString("notificationURL", URL).commit();
	}

	/**
	 * Returns the whole body with a newline after each line, or null if reading fails; here the
	 * result is not used beyond completing the request.
	 */
	private String readStream(HttpURLConnection con)
	{
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
			reader.close();

			return sb.toString();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
