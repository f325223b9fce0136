/*
 * Drives a mail login screen that reads a username and password, checks them locally, then picks
 * one of four background tasks by the kind of address entered. Each task builds a mail control
 * from the shared username and password fields and calls check_connect off the UI thread. When the
 * remember box is ticked, the task stores the credentials and new-mail count through the login
 * database adapter. Back on the UI thread, a progress dialog closes and the screen either opens
 * ListMailActivity or shows an alert.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import uit.mmt02.R;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.doituong.EmailLoginManager;
import uit.mmt02.doituong.showToast;
import uit.mmt02.mailControl.GmailControl;
import uit.mmt02.mailControl.HotmailControl;
import uit.mmt02.mailControl.MdeamonControl;
import uit.mmt02.mailControl.YahooControl;
import uit.mmt02.xuly.XuLyChuoi;

public class loginActivity extends Activity {
	/**
	 * Set from the text boxes on each login press and read later by whichever task
	 * check_login_to_server started, so a second press before a task ends replaces the values it
	 * will use.
	 */
	String username, password;
	EditText et_username, et_password;
	CheckBox cb_remember;

	showToast st;

	String str_err_login, str_welcome_connect;

	String tag = "loginActivity";

	static final String GMAIL = "gmail";
	static final String YAHOO = "yahoo";
	static final String KHAC = "khac";
	static final String HOTMAIL = "hotmail";
	String str_connect_err;

	/**
	 * Caches the error title, toast helper and input views; img_onClick and the tasks use these
	 * fields, so they must be set here before any button press.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Log.v(tag, "start login");

		str_err_login = getResources().getString(R.string.str_err_login);

		st = new showToast(getBaseContext());

		et_username = (EditText) findViewById(R.id.et_UsernameLogin);
		et_password = (EditText) findViewById(R.id.et_PasswordLogin);

		cb_remember = (CheckBox) findViewById(R.id.CheckBox_remember);
	}

	public void img_onClick(View v) {// xu ly su kien nhan vao cac button
		// The cast needs the clicked view to be an ImageButton; any other view type throws
		// ClassCastException before the switch.
		ImageButton btn = (ImageButton) v;
		switch (btn.getId()) {
		case R.id.img_login_backA:
			finish();
			break;
		case R.id.img_login:
			// Both inputs are trimmed, so an entry of only spaces, such as "   ", becomes "" with
			// length 0 and gets the blank-field alert.
			username = et_username.getText().toString().trim();
			password = et_password.getText().toString().trim();

			// kiem tra xem co du thong tin de thu dang nhap hay khong
			if (username.length() > 0 && password.length() > 0) {
				// kiem tra username truyen vao co chua "@" ko, neu ko thi
				// bao loi de nhap lai
				if (username.indexOf("@") > -1) {
					// Only the presence of '@' is tested, so "a@" and "@b" both pass and reach the
					// server check.
					check_login_to_server();
				} else {
					AlertDialogshow(
							str_err_login,
							getResources()
									.getString(R.string.str_err_login1),
							"Oh yeah!");
				}

			} else
				AlertDialogshow(str_err_login, getResources().getString(
						R.string.str_err_khoangtrong), "Oh yeah!");
			break;
		case R.id.img_login_menu:
			openOptionsMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Only btn_login_boqua is handled; it opens ListMailActivity with no connection check and
	 * nothing stored, and other Button ids fall through silently.
	 */
	public void btn_onClick(View v) {// xu ly su kien nhan vao cac button
		Button btn = (Button) v;
		switch (btn.getId()) {
		case R.id.btn_login_boqua:
			// bo qua dang nhap, qua activity khac
			Intent i = new Intent(loginActivity.this, ListMailActivity.class);
			startActivity(i);
			break;
		}
	}

	public void AlertDialogshow(String title, String mess, String button) {
		// su dung AlertDialog de tra loi khi login khong thanh cong
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(mess);
		alert.setButton(button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alert.show();
	}

	/**
	 * Tests the string kt_loai_email_login returns for the username by prefix, in order:
	 * gmail.com, yahoo.com, hotmail.com, otherwise the internal MdeamonControl task. Because
	 * startsWith is used, a value like "gmail.com.xx" still picks the Gmail task.
	 */
	public void check_login_to_server() {
		try {
			// kiem tra username nhap vao la kieu mail nao
			// neu la gmail, yahoo, hotmail thi thu connect toi chung, neu ko
			// thi connect noi bo
			XuLyChuoi xuLy = new XuLyChuoi();
			String loai_email = xuLy.kt_loai_email_login(username);
			if (loai_email.startsWith("gmail.com")) { // login vao gmail
				new check_login_gmail().execute("gmail");
			}

			else if (loai_email.startsWith("yahoo.com")) { // login vao yahoo
				new check_login_yahoo().execute("yahoo mail");
			}

			else if (loai_email.startsWith("hotmail.com")) { // login vao hotmail
				new check_login_hotmail().execute("hot mail");
			}

			else { // login vao noi bo
				new check_login_mdaemon().execute("internal");
			}
		} catch (Exception e) {
			// Errors here are only logged, so if the type lookup throws, the user sees no dialog
			// and no task runs.
			Log.i(tag, "Loi check login " + e.toString());

		}
	}

	/**
	 * The progress dialog is created with the task object, on the thread that builds it. The other
	 * three tasks repeat this shape and differ in the control class and the messages shown.
	 */
	private class check_login_gmail extends AsyncTask<String, Boolean, Boolean> {
		ProgressDialog pd = new ProgressDialog(loginActivity.this);

		// thanh lam truoc khi qua trinh bat dau duoc thuc thi
		protected void onPreExecute() {
			// Also writes the shared str_welcome_connect field before showing it; the internal
			// task skips this field.
			str_welcome_connect = getResources().getString(
					R.string.str_gmail_check_connect);
			pd.setMessage(str_welcome_connect);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			GmailControl mailConnector;
			// Stays false unless check_connect reports success, and that value decides navigation
			// in onPostExecute.
			Boolean connected = false;
			mailConnector = new GmailControl(username, password);
			if (mailConnector.check_connect()) {
				connected = true;
				// check xem co luu password ko, neu co luu lai password de lan
				// sau k can nhap nua
				if (cb_remember.isChecked()) {
					DB_EmailLoginManager_Adapter mydb = new DB_EmailLoginManager_Adapter(
							loginActivity.this);
					mydb.open();
					EmailLoginManager email = new EmailLoginManager();
					email.setUsername(username);
					email.setPassword(password);
					// Read after check_connect, so the stored new-mail count comes from the
					// connection just made.
					email.setNewmail(mailConnector.getN_newmail());
					mydb.insert(email);
					mydb.close();
					Log.i(tag, "insert " + username);
				}
			}
			return connected;
		}

		/**
		 * Runs on the UI thread after doInBackground; the dialog is dismissed first so it does not
		 * stay over the next screen or the alert.
		 */
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			// Comparing the Boolean with true unboxes it; doInBackground returns a non-null value.
			if (result == true) {// check login thanh cong thi moi cho qua man
									// hinh chinh
				Intent i = new Intent(loginActivity.this, ListMailActivity.class);
				startActivity(i);
			} else {
				// Unlike the other three tasks, this failure alert uses fixed text instead of
				// string resources.
				AlertDialogshow(
						"Loi ket noi",
						"kiem ra lai Username, password", "OK");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same flow as the Gmail task, with HotmailControl as the connector and the hotmail progress
	 * message.
	 */
	private class check_login_hotmail extends
			AsyncTask<String, Boolean, Boolean> {
		ProgressDialog pd = new ProgressDialog(loginActivity.this);

		// thanh lam truoc khi qua trinh bat dau duoc thuc thi
		protected void onPreExecute() {
			str_welcome_connect = getResources().getString(
					R.string.str_hotmail_check_connect);
			pd.setMessage(str_welcome_connect);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			HotmailControl mailConnector;
			Boolean connected = false;
			mailConnector = new HotmailControl(username, password);
			if (mailConnector.check_connect()) {
				connected = true;
				// The same remember-me rule applies: a row is inserted only after check_connect
				// succeeds.
				if (cb_remember.isChecked()) {
					DB_EmailLoginManager_Adapter mydb = new DB_EmailLoginManager_Adapter(
							loginActivity.this);
					mydb.open();
					EmailLoginManager email = new EmailLoginManager();
					email.setUsername(username);
					email.setPassword(password);
					email.setNewmail(mailConnector.getN_newmail());
					mydb.insert(email);
					mydb.close();
					Log.i(tag, "insert " + username);
				}
			}
			return connected;
		}

		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			if (result == true) {
				Intent i = new Intent(loginActivity.this, ListMailActivity.class);
				startActivity(i);
			} else {

				// Failure shows the shared error title with the check-again message from
				// resources.
				AlertDialogshow(
						str_err_login,
						getResources().getString(R.string.str_err_checkAgain), "OK");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Handles any address whose type matched none of the three prefixes, using MdeamonControl.
	 */
	private class check_login_mdaemon extends
			AsyncTask<String, Boolean, Boolean> {
		ProgressDialog pd = new ProgressDialog(loginActivity.this);

		// thanh lam truoc khi qua trinh bat dau duoc thuc thi
		protected void onPreExecute() {
			// Sets the progress message directly and leaves str_welcome_connect unchanged.
			pd.setMessage(getResources().getString(R.string.connect_noibo));
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			MdeamonControl mailConnector;
			Boolean connected = false;
			mailConnector = new MdeamonControl(username, password);
			if (mailConnector.check_connect()) {
				connected = true;

				if (cb_remember.isChecked()) {
					DB_EmailLoginManager_Adapter mydb = new DB_EmailLoginManager_Adapter(
							loginActivity.this);
					mydb.open();
					EmailLoginManager email = new EmailLoginManager();
					email.setUsername(username);
					email.setPassword(password);
					// The new-mail count is read from MdeamonControl after the successful check,
					// as in the other tasks.
					email.setNewmail(mailConnector.getN_newmail());
					mydb.insert(email);
					mydb.close();
					Log.i(tag, "insert " + username);
				}

			}
			return connected;
		}

		protected void onPostExecute(Boolean result) {
			pd.dismiss();

			if (result == true) {

				Intent i = new Intent(loginActivity.this, ListMailActivity.class);

				startActivity(i);
			} else {

				AlertDialogshow(
						str_err_login,
						getResources().getString(R.string.str_err_checkAgain), "OK");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same flow as the Gmail task, with YahooControl as the connector and the yahoo progress
	 * message.
	 */
	private class check_login_yahoo extends
			AsyncTask<String, Boolean, Boolean> {
		ProgressDialog pd = new ProgressDialog(loginActivity.this);

		// thanh lam truoc khi qua trinh bat dau duoc thuc thi
		protected void onPreExecute() {
			str_welcome_connect = getResources().getString(
					R.string.str_yahoo_check_connect);
			pd.setMessage(str_welcome_connect);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			YahooControl mailConnector;
			Boolean connected = false;
			mailConnector = new YahooControl(username, password);
			// Credentials are saved and the count stored only when this check succeeds; otherwise
			// connected stays false.
			if (mailConnector.check_connect()) {
				connected = true;
				if (cb_remember.isChecked()) {
					DB_EmailLoginManager_Adapter mydb = new DB_EmailLoginManager_Adapter(
							loginActivity.this);
					mydb.open();
					EmailLoginManager email = new EmailLoginManager();
					email.setUsername(username);
					email.setPassword(password);
					email.setNewmail(mailConnector.getN_newmail());
					mydb.insert(email);
					mydb.close();
					Log.i(tag, "insert " + username);
				}
			}
			return connected;
		}

		protected void onPostExecute(Boolean result) {
			// Dismisses the dialog before either opening ListMailActivity or showing the
			// check-again alert.
			pd.dismiss();
			if (result == true) {

				Intent i = new Intent(loginActivity.this, ListMailActivity.class);
				startActivity(i);
			} else {

				AlertDialogshow(
						str_err_login,
						getResources().getString(R.string.str_err_checkAgain), "OK");
			}
			super.onPostExecute(result);
		}
	}

}
