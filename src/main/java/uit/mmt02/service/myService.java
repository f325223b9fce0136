/*
 * Watches mail accounts for new messages in the background. onStartCommand reads parallel username
 * and password lists from the start intent. For the first account of each provider type it starts
 * a doing_service task, which hands off to a plain thread running the matching xulyrieng method.
 * That method counts messages over and over and posts a notification under a fresh id whenever the
 * count rises. Threads leave their loops when onDestroy sets flag_stop or a later start bumps
 * lan_chay.
 */
package uit.mmt02.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

import javax.mail.Message;

import uit.mmt02.R;
import uit.mmt02.mailControl.GmailControl;
import uit.mmt02.mailControl.HotmailControl;
import uit.mmt02.mailControl.YahooControl;
import uit.mmt02.xuly.XuLyChuoi;

public class myService extends Service {

	/*** khai bao cac bien can thiet */
	static final String KEY_USERNAME_LOGIN = "USERNAMELOGIN";
	static final String KEY_LIST_USERNAME = "listUsername";
	static final String KEY_LIST_PASSWORD = "listPassword";

	/**
	 * These lists are kept between starts, so a start intent without extras reuses the previous
	 * lists.
	 */
	ArrayList<String> listUsername = new ArrayList<String>();
	ArrayList<String> listPassword = new ArrayList<String>();

	String tag = "My service";
	/**
	 * Text appended to the account name in each new-mail notification, loaded in onCreate.
	 */
	String have_new_mail;

	Context context;
	Message[] mess;
	int n1, n2;
	String username, password, loai_email;

	// su dung cac class
	XuLyChuoi xlchuoi;
	playmp3 mp3;
	NotificationClass nc;
	GmailControl g;
	HotmailControl h;
	YahooControl y;

	/**
	 * Shared by all polling threads and bumped after each notification, so successive events get
	 * separate notifications and PendingIntents.
	 */
	int notification_id = 1;

	volatile boolean flag_stop = false;
	// each start counts a new run; the polling threads of an earlier run (lan) end
	volatile int lan_chay = 0;

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(tag, "on bind");
		return null;
	}

	@Override
	public void onCreate() {
		Log.v(tag, "oncreate");
		super.onCreate();

		/***** khoi tao cac lop xu ly */
		xlchuoi = new XuLyChuoi();
		have_new_mail = getResources().getString(R.string.havanewmail);
		nc = new NotificationClass(this);
		Log.v(tag, "oncreate 2");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {

			boolean flag_g = false;
			boolean flag_y = false;
			boolean flag_h = false;

			Log.v(tag, "onstart command");
			// These fields are updated before any task is created, so each new doing_service
			// captures this run's number. Threads from the earlier run see lan_chay change and
			// leave their loops.
			flag_stop = false;
			lan_chay++;

			/*********** lay listusername listpassword gui ve tu intent */
			Bundle b = intent.getExtras();
			if (b != null) {
				listUsername = b.getStringArrayList(KEY_LIST_USERNAME);
				listPassword = b.getStringArrayList(KEY_LIST_PASSWORD);
			}
			// Passwords are paired with usernames by index. If listPassword is shorter, get(i)
			// throws, the catch logs it and the remaining accounts are skipped. A bundle missing
			// either key leaves that list null, which also lands in the catch.
			int t = listUsername.size();
			int t1 = listPassword.size();
			Log.v(tag, "list username: " + t + "-list pass:" + t1);
			/********* gọi lần lượt cho từng mail của từng user name */
			for (int i = 0; i < t; i++) {
				username = listUsername.get(i);
				password = listPassword.get(i);

				/******** lay loai email gmail , yahoo, hotmail */
				loai_email = xlchuoi.kt_loai_email_login(username);
				// moi loai email chi chay mot tac vu kiem tra
				if (loai_email.startsWith("gmail") && flag_g == false) {
					new doing_service().execute(username, password, loai_email);
					flag_g = true;
				}

				if (loai_email.startsWith("yahoo") && flag_y == false) {
					new doing_service().execute(username, password, loai_email);
					flag_y = true;
				}

				if (loai_email.startsWith("hotmail") && flag_h == false) {
					new doing_service().execute(username, password, loai_email);
					flag_h = true;
				}

				Log.v(tag, "username:" + username
						+ "-loaiemail:" + loai_email);
			}

		} catch (Exception e) {

			Log.v(tag, "startcommand " + e.toString());
		}
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so the account lists come back.
		return Service.START_REDELIVER_INTENT;

	}

	@Override
	public void onDestroy() {
		Log.v(tag, "on destroy");
		// Polling loops test this flag only between getmail calls, so each thread exits after its
		// current fetch returns.
		flag_stop = true;
		super.onDestroy();
		nc.cancel();
		Log.v(tag, "on destroy 2");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);

	}

	/******** ham de delay 10s */
	public void delay10s() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.v(tag, "delay 10s lan ");

			}
		}, 10000);

	}

	/*** ham xu ly rieng gmail */
	public void xulyrieng_gmail(final String u1, final String p1,
			final String e1, int lan) {
		try {
			g = new GmailControl(u1, p1);
			Message[] mess_gmail = g.getmail();
			// The first count becomes the baseline.
			int n1 = mess_gmail.length;

			// Repeats until flag_stop is set or lan_chay no longer equals this thread's run
			// number.
			do {
				int n2 = (g.getmail()).length;

				// For example, with a baseline of 5, a poll returning 7 notifies and moves the
				// baseline to 7. If mail then drops to 6, the baseline stays at 7, so the next
				// notification comes only at 8.
				if (n2 > n1) {

					nc.show(new StringBuilder(String.valueOf(u1)).append(have_new_mail)
							.toString(), notification_id, e1, u1, p1);

					notification_id++;
					n1 = n2;

				}
			} while (!flag_stop && lan == lan_chay);
		} catch (Exception e) {
			// Any failure, including a getmail error, ends polling for this account until the
			// service is started again.
			Log.e(tag, "xu ly rieng gmail " + e.toString());

		}
	}

	/*** ham xu ly rieng yahoo */
	public void xulyrieng_yahoo(final String u1, final String p1,
			final String e1, int lan) {
		// Same baseline-and-compare loop as xulyrieng_gmail, run against YahooControl.
		try {
			y = new YahooControl(u1, p1);
			Message[] mess_yahoo = y.getmail();
			int n1 = mess_yahoo.length;

			do {
				int n2 = (y.getmail()).length;

				if (n2 > n1) {

					nc.show(new StringBuilder(String.valueOf(u1)).append(have_new_mail)
							.toString(), notification_id, e1, u1, p1);
					notification_id++;
					n1 = n2;
				}
			} while (!flag_stop && lan == lan_chay);
		} catch (Exception e) {
			Log.e(tag, "xu ly rieng yahoo " + e.toString());

		}
	}

	/*** ham xu ly rieng hotmail */
	public void xulyrieng_hotmail(final String u1, final String p1,
			final String e1, int lan) {
		// Same baseline-and-compare loop as xulyrieng_gmail, run against HotmailControl.
		try {
			h = new HotmailControl(u1, p1);
			Message[] mess_hotmail = h.getmail();
			int n1 = mess_hotmail.length;

			do {
				int n2 = (h.getmail()).length;

				if (n2 > n1) {

					nc.show(new StringBuilder(String.valueOf(u1)).append(have_new_mail)
							.toString(), notification_id, e1, u1, p1);
					notification_id++;
					n1 = n2;
				}
			} while (!flag_stop && lan == lan_chay);
		} catch (Exception e) {
			Log.e(tag, "xu ly rieng hotmail " + e.toString());

		}
	}

	/************ class doing de thuc thi thread */
	private class doing_service extends AsyncTask<String, String, String> {
		// the run that started this task, taken when onStartCommand creates it
		final int lan = lan_chay;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... params) {

			/**** lay ket qua gui ve */
			final String u1 = params[0];
			final String p1 = params[1];
			final String e1 = params[2];
			Log.v(tag, "doing:" + u1 + "-" + e1);

			/***** goi thread cho tung loai mail */
			if (e1.startsWith("gmail.com")) {
				// Polling runs on its own thread, so this background call returns at once. The
				// captured lan goes with it so the thread can tell when its run is over.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						xulyrieng_gmail(u1, p1, e1, lan);
					}
				});
				t.start();
			} else if (e1.startsWith("yahoo")) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						xulyrieng_yahoo(u1, p1, e1, lan);
					}
				});
				t.start();
			} else if (e1.startsWith("hotmail")) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						xulyrieng_hotmail(u1, p1, e1, lan);
					}
				});
				t.start();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String re) {
			super.onPostExecute(re);
		}
	}

}
