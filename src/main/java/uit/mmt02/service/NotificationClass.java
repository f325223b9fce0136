/*
 * Builds status-bar notifications and posts them through the NotificationManager that the
 * constructor fetches once. It also removes them again. Each show overload sets the app icon, a
 * ticker text and the current time, then attaches a PendingIntent that opens an activity when the
 * notification is tapped. Posting under an id that is already showing replaces that notification.
 * Every method catches its exceptions and logs them instead of throwing. myService uses the
 * five-argument show for new-mail events and cancel() when it is destroyed.
 */
package uit.mmt02.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import uit.mmt02.R;
import uit.mmt02.activity.ListMailActivity;
import uit.mmt02.activity.getGmailActivity;
import uit.mmt02.activity.getHotmailActivity;
import uit.mmt02.activity.getNoiboActivity;
import uit.mmt02.activity.getYahooActivity;
import uit.mmt02.activity.loginActivity;

public class NotificationClass {

	/**
	 * khai bao cac biến can thiet
	 */
	String tag = "Notification";
	/**
	 * Set once in the constructor, and every show and cancel goes through it.
	 */
	NotificationManager nm;
	Context context;

	// khoi tao KEY_USER_NAME, KEY_PASS_WORD trong bundle
	static final String KEY_USERNAME_LOGIN = "USERNAMELOGIN";
	/**
	 * Keys under which the five-argument show puts the account's username, the password and a true
	 * flag into the extras of the tapped intent. Whatever that intent opens has to read these same
	 * strings.
	 */
	static final String KEY_PASSWORD_LOGIN = "PASSWORDLOGIN";
	static final String KEY_NOTIFICATION = "notification";

	/**
	 * Fixed id for show() and show(content), so each call replaces the notification the previous
	 * one posted.
	 */
	static final int NOTIFICATION_ID = 1;

	// ham khoi tao
	public NotificationClass(Context cx) {
		String ns = Context.NOTIFICATION_SERVICE;
		context = cx;
		nm = (NotificationManager) context.getSystemService(ns);
	}

	// ham show notification mau, mo loginActivity
	public void show() {
		int icon = R.drawable.ic_launcher;
		try {
			CharSequence tickettext = "EU";
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickettext,
					when);

			CharSequence contentTitle = "example user - title";
			CharSequence contentText = "Example user - text";
			Intent notification_Intent = new Intent(context,
					loginActivity.class);// intent se mo activity khi click
											// vao notification va
			// activity dang o duoi cung
			PendingIntent pending = PendingIntent.getActivity(context, 0,
					notification_Intent, 0);
			// Request code 0 with no flags means every call that targets loginActivity gets back
			// the same PendingIntent. No extras are added, so each tap opens loginActivity the
			// same way.
			notification.setLatestEventInfo(context, contentTitle,
					contentText, pending);
			nm.notify(NOTIFICATION_ID, notification);
		} catch (Exception e) {
			Log.e(tag, "show " + e.toString());
		}
	}

	// ham show notification co mail moi, mo loginActivity
	public void show(String content) {
		int icon = R.drawable.ic_launcher;
		CharSequence tickertext = content;
		try {
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickertext,
					when);
			// The title is this prefix plus the app's newmail string resource, shared by the three
			// mail overloads.
			CharSequence contentTitle = "Esafe - "+ context.getResources().getString(R.string.newmail);
			CharSequence contentText = content;
			Intent notification_Intent = new Intent(context,
					loginActivity.class);// intent se mo activity khi click
											// vao notification va
			// activity dang o duoi cung
			PendingIntent pending = PendingIntent.getActivity(context, 0,
					notification_Intent, 0);
			notification.setLatestEventInfo(context, contentTitle,
					contentText, pending);
			nm.notify(NOTIFICATION_ID, notification);
		} catch (Exception e) {
			Log.e(tag, "show " + e.toString());
		}
	}

	// ham show notification co mail moi voi ID, mo ListMailActivity
	public void show(String content, int idnotification) {
		int icon = R.drawable.ic_launcher;
		CharSequence tickertext = content;
		try {
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickertext,
					when);

			CharSequence contentTitle = "Esafe - "+ context.getResources().getString(R.string.newmail);
			CharSequence contentText = content;

			// Opens ListMailActivity, under an id chosen by the caller. Distinct ids stack as
			// separate notifications, while a repeated id replaces the earlier one.
			Intent notification_Intent = new Intent(context,
					ListMailActivity.class);// intent se mo activity khi click
											// vao notification va
			// activity dang o duoi cung
			PendingIntent pending = PendingIntent.getActivity(context, 0,
					notification_Intent, 0);
			notification.setLatestEventInfo(context, contentTitle,
					contentText, pending);
			nm.notify(idnotification, notification);
		} catch (Exception e) {
			Log.e(tag, "show " + e.toString());
		}
	}

	// ham show notification khi vao myservice
	public void show(String content, int idnotification,
			String loaiemail, String username,
			String password) {
		try {
			int icon = R.drawable.ic_launcher;
			CharSequence tickertext = content;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickertext,
					when);

			CharSequence contentTitle = "Esafe - "+ context.getResources().getString(R.string.newmail);
			CharSequence contentText = content;
			// The target is chosen from loaiemail. Exactly "gmail.com" opens getGmailActivity. Any
			// value starting with "yahoo", such as "yahoo.com.vn", opens getYahooActivity, and any
			// starting with "hotmail" opens getHotmailActivity. Everything else, including
			// "gmail.com.vn", opens getNoiboActivity. A null loaiemail throws here and is logged,
			// and nothing is posted.
			Intent notification_Intent = null;
			if (loaiemail.equals("gmail.com")) {
				Log.i("loaiemail", "tab gmail");
				notification_Intent = new Intent(context, getGmailActivity.class);
			} else if (loaiemail.startsWith("yahoo")
					|| loaiemail.equals("yahoo.com")) {
				notification_Intent = new Intent(context,getYahooActivity.class);
				Log.i("loaiemail", " tab YAHOO");
			} else if (loaiemail.startsWith("hotmail")) {
				Log.i("loaiemail", "tab hot mail");
				notification_Intent = new Intent(context, getHotmailActivity.class);
			} else {// rieng voi noibo hoac email khac
				Log.i("loaiemail", "Khac ");
				notification_Intent = new Intent(context, getNoiboActivity.class);
			}
			
			// The credentials and a true KEY_NOTIFICATION flag travel as extras on the tapped
			// intent.
			Bundle b = new Bundle();
			b.putString(KEY_USERNAME_LOGIN, username);
			b.putString(KEY_PASSWORD_LOGIN, password);
			b.putBoolean(KEY_NOTIFICATION, true);
			notification_Intent.putExtras(b);

			// Using idnotification as the request code gives each id its own PendingIntent.
			// PendingIntents are matched ignoring extras, so a shared code with no update flag
			// would return the existing one, still carrying an older account's username and
			// password.
			PendingIntent pending = PendingIntent.getActivity(context, idnotification,
					notification_Intent, 0);
			notification.setLatestEventInfo(context, contentTitle,
					contentText, pending);
			nm.notify(idnotification, notification);
		} catch (Exception e) {
			Log.e(tag, "show " + e.toString());
		}
	}

	// ham cancel tat ca notification
	public void cancel() {
		try {
			nm.cancelAll();
		} catch (Exception e) {
			Log.e(tag, "cancel " + e.toString());
		}
	}

	// ham cancel notification co ID = id
	public void cancel(int id) {
		try {
			// Removes only the notification posted under id.
			nm.cancel(id);
		} catch (Exception e) {
			Log.e(tag, "cancel " + e.toString());
		}
	}

}
