/*
 * Turns each incoming push data message into a system notification. The message's string data is
 * copied into a Bundle and handed to generateNotification, which reads a JSON "aps" block for
 * text, sound and channel, and an optional JSON "params" block for icons, sound, a custom layout
 * and a message type. A recognised type swaps the "ref" id for a fixed per-type id. That final id
 * keys the push delegate, the tap PendingIntent and the cancel-then-notify pair, so a newer push
 * with the same id replaces the older notification. generateCustomNotificationView builds the
 * custom layout used when Utils.canUseCustomPush() is true.
 */
package com.my.juggernautwars;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.my.utils.Utils;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGServiceCpp;
import games.my.mrgs.notifications.MRGSPushNotificationHandler;
import games.my.mrgs.utils.MRGSJson;

import java.util.Map;

public class JWIntentService extends FirebaseMessagingService
{
	public static final String TAG = "[JuggernautWars]";
	
	 @Override
	 public void onMessageReceived(RemoteMessage message)
	 {
		// Only the data payload is read: each key/value string pair becomes a Bundle string, and
		// that Bundle later travels inside the tap intent and to the push delegate.
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : message.getData().entrySet())
		{
			bundle.putString(entry.getKey(), entry.getValue());
		}
		generateNotification(bundle);
	 }

	/**
	 * Fills the custom layout with title and message. The big icon is set only when the name is
	 * non-empty and resolves to a drawable; otherwise the layout's own image stays.
	 */
	private RemoteViews generateCustomNotificationView(String msg, String title, String largeIcon)
	{
		RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.custom_notification_layout);
		if (largeIcon != null && !largeIcon.isEmpty()) {
			int res = getResources().getIdentifier(largeIcon, "drawable",getPackageName());
			if (res != 0) {
				contentView.setImageViewResource(R.id.big_icon,res);
			}
		}
		contentView.setTextViewText(R.id.content_title, title);
		contentView.setTextViewText(R.id.text, msg);
		return contentView;
	}

	 void generateNotification(Bundle bundle)
	 {
		// Without an "aps" entry, or if it doesn't parse to a map, the message is dropped and no
		// notification is shown.
		String apsStr = bundle.getString("aps");
		if(apsStr == null)
			return;

		MRGSMap apsMap = MRGSJson.mapWithString(apsStr);
		if(apsMap == null)
			return;
		  
		// A missing or non-numeric "ref" makes parseInt throw NumberFormatException, so nothing is
		// posted. The id is registered with the push delegate here, and again later if a message
		// type remaps it.
		int notificationId = Integer.parseInt(bundle.getString("ref"));
		MRGServiceCpp.PushDelegate.setData(notificationId, bundle);
		  
		int icon = getResources().getIdentifier("ic_dialog", "drawable", getPackageName());
		// The notification title is always this fixed string; the "aps" title is used only as the
		// first custom view's title.
		String title = "Juggernaut Wars";
		long timestamp = System.currentTimeMillis();
		Object titleObj = apsMap.valueForKey("title");
		Object alertObj = apsMap.valueForKey("alert");
		Object soundObj = apsMap.valueForKey("sound");
		apsMap.valueForKey("badge");
		Bitmap largeIconBmp = null;
		String sound = (soundObj != null) ? soundObj.toString() : null;
		String alert = (alertObj != null) ? alertObj.toString() : null;

		String paramsString = bundle.getString("params");
		MRGSMap  paramsMap = (paramsString != null) ? MRGSJson.mapWithString(paramsString) : null;

		Intent notificationIntent = new Intent(this, JuggernautWars.class);
		notificationIntent.putExtra("MRGSNotificationTitle", title);
		notificationIntent.putExtra("MRGSNotificationMessage", alert);
		notificationIntent.putExtra("MRGSNotificationId", notificationId);
		notificationIntent.putExtra("msgBundle", bundle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		//notifications call back
		MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate = MRGSPushNotificationHandler.getDelegate();
		if (delegate != null)
		{
			// The delegate is told about the "ref" id, not any per-type id chosen further down.
			delegate.receivedNotification(notificationId, title, alert, null, false);
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setContentTitle(title).setContentText(alert).setTicker(title).setWhen(timestamp).setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(alert));
		// Auto-cancel is applied instead through the notification's flags after build, so tapping
		// still dismisses it.
		notificationBuilder.setAutoCancel(false);
		// Without params the default sound is enabled; with params that depends on the sound name
		// checked below.
		if (paramsMap == null)
		{
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}
		// A channel id is set only on API 26+: "aps" "channelid", else a default channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// A supplied channel id is used as given and is not created here. Only the "default"
			// fallback channel is created, and creating an existing channel id again does not
			// duplicate it.
			Object channelIdObj = apsMap.valueForKey("channelid");
			String channelID = (channelIdObj != null) ? channelIdObj.toString() : null;
			if (channelID == null)
			{
				channelID = "default";
				((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(channelID, title, NotificationManager.IMPORTANCE_DEFAULT));
			}
			notificationBuilder.setChannelId(channelID);
		}

		if (paramsMap != null)
		{
			// A String "sound" in params overrides the "aps" sound; a value of any other type is
			// ignored.
			Object soundParam = paramsMap.valueForKey("sound");
			if (soundParam instanceof String)
				sound = (String) soundParam;
			if (sound == null || sound.isEmpty()){
				notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}

			// Whenever custom pushes are allowed, the view set here is replaced by the type-aware
			// one built after the icon handling.
			if (Utils.canUseCustomPush())
			{
				String largeIconName = (String) paramsMap.valueForKey("largeIcon_b7");
				RemoteViews contentView = generateCustomNotificationView( alert, (String) titleObj, largeIconName);
				notificationBuilder.setCustomContentView(contentView);
				notificationBuilder.setCustomBigContentView(contentView);
			}

		    Object iconParam = paramsMap.valueForKey("icon");
		    Object largeIconParam = paramsMap.valueForKey("largeIcon");
		    // Null, non-String, empty or unknown names keep the default icon.
		    int namedIcon = (iconParam instanceof String) ? getResources().getIdentifier((String)iconParam, "drawable", getPackageName()) : 0;
		    if(namedIcon != 0)
		    	icon = namedIcon;
		    // A non-empty name is resolved to a drawable id and decoded; the bitmap is applied
		    // further down only if decoding yields one.
		    if((largeIconParam instanceof String) && !largeIconParam.equals(""))
		    	largeIconBmp = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier((String)largeIconParam, "drawable", getPackageName()));

		    Object typeParam = paramsMap.valueForKey("type");
			if (Utils.canUseCustomPush())
			{
				String bigTitle;
				// For chat messages the custom view shows the "senderName" param as its title; for
				// other types it shows the fixed title.
				if ("chatMessage".equals(typeParam)) {
					bigTitle = (String) paramsMap.valueForKey("senderName");
				} else {
					bigTitle = title;
				}
				RemoteViews contentView = generateCustomNotificationView( alert, bigTitle, (String) paramsMap.valueForKey("largeIcon_b7"));
				notificationBuilder.setCustomContentView(contentView);
				notificationBuilder.setCustomBigContentView(contentView);
			}

			if(typeParam instanceof String)
		    {
		    	// Each recognised type replaces the "ref" id with a fixed id. For example, a
		    	// "chatMessage" push with ref "500" is cancelled, posted and keyed at id 14, so
		    	// each new chat push replaces the previous one. Unknown types keep the ref id.
		    	if(typeParam.equals("chatMessage"))
				{
					notificationId = 14;
				}
		    	if(typeParam.equals("contestCallMembers"))
		    	{
		    		notificationId = 13;
		    	}

		    	if(typeParam.equals("SocialGift"))
		    		notificationId = 11;
		    	
		    	if(typeParam.equals("personalGift"))
		    	{
                    notificationId = 15;
		    	}
		    	
		    	if(typeParam.equals("clanGift"))
		    		notificationId = 16;

				// Without the custom layout, a chat push becomes a max-priority notification
				// titled with the sender, with its time set to 0. It can also get a reply action
				// that opens the popup activity with the message bundle.
				if(typeParam.equals("chatMessage") && !Utils.canUseCustomPush())
				{
					boolean nativeLibraryLoaded = false;
					notificationBuilder.setContentTitle((String) paramsMap.valueForKey("senderName"));
					notificationBuilder.setContentText(alert);
					Intent actionIntent = new Intent(this, PopupNotificationActivity.class);
					actionIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					actionIntent.putExtras(bundle);
					// Request code 0 means every reply action shares one PendingIntent, and
					// FLAG_UPDATE_CURRENT overwrites its extras with the latest message.
					PendingIntent actionPendingIntent = PendingIntent.getActivity(this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

					notificationBuilder.setWhen(0);

					// The reply action is offered only when the native library is loaded
					try {
						// Any Throwable from this call leaves nativeLibraryLoaded false.
						JuggernautWars.nativeCheckLibrary();
						nativeLibraryLoaded = true;
					} catch (Throwable t) {
					}

					if (nativeLibraryLoaded) {
						notificationBuilder.addAction(android.R.drawable.ic_menu_directions, "Reply", actionPendingIntent);
					}
				}
		    	// Re-registers the bundle under the possibly remapped id and hands it to the popup
		    	// activity; this happens only when params carry a String type.
		    	MRGServiceCpp.PushDelegate.setData(notificationId, bundle);
		    	PopupNotificationActivity.setData(bundle);
			}
		}
		  
		if (icon != 0)
			notificationBuilder.setSmallIcon(icon);
		if(largeIconBmp != null)
		    notificationBuilder.setLargeIcon(largeIconBmp);
		    
		// The extra is written again because the type may have changed the id after it was first
		// put.
		notificationIntent.putExtra("MRGSNotificationId", notificationId);
		// Using the id as request code keeps one PendingIntent per id, and FLAG_UPDATE_CURRENT
		// refreshes its extras for repeat pushes.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notificationBuilder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first removes any notification already shown under this id before the new one
		// is posted.
		notificationManager.cancel(notificationId);
		if (sound == null || sound.isEmpty()) {
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
		}

		Context context = this.getApplicationContext();
		String packageName = context.getPackageName();
		Resources resources = context.getResources();
		// A null sound, or a name that matches no raw resource, gives id 0, so the URI ends in
		// "/0". The URI is written straight into the built notification's sound field.
		int resourceId = (sound != null) ? resources.getIdentifier(sound, "raw", packageName) : 0;
		String resourceURI = "android.resource://" + packageName + "/" + resourceId;
		Uri soundURI = Uri.parse(resourceURI);

		Notification notification = notificationBuilder.build();
		notification.sound = soundURI;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(notificationId, notification);
	 }	
}
