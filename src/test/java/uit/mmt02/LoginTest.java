/*
 * Logs in through the login screen for each provider against stub servers, then checks the saved
 * account, the error dialogs for bad input, and the skip button. The servers start once for the
 * whole class and hold two mails per account. typeLogin fills the fields and presses login, and
 * each test then waits for the next screen or reads the latest dialog.
 */
package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uit.mmt02.activity.ListMailActivity;
import uit.mmt02.activity.loginActivity;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.stubs.MailServers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Static and shared by every test in the class, so none of these tests may change what the
	 * servers hold.
	 */
	static MailServers servers;

	@BeforeClass
	public static void servers() {
		servers = MailServers.start();
		for (String user : new String[] { "an@gmail.com", "binh@yahoo.com", "chi@hotmail.com", "dung@uit.edu.vn" }) {
			servers.addUser(user, "secret");
			servers.deliver("x@uit.edu.vn", user, "one", "first");
			servers.deliver("x@uit.edu.vn", user, "two", "second");
		}
	}

	@AfterClass
	public static void stop() {
		servers.stop();
	}

	/**
	 * Fills user, password and the remember box, then presses login; callers wait for the outcome
	 * themselves.
	 */
	static loginActivity typeLogin(String user, String password, boolean remember) {
		loginActivity login = Robolectric.setupActivity(loginActivity.class);
		((EditText) login.findViewById(R.id.et_UsernameLogin)).setText(user);
		((EditText) login.findViewById(R.id.et_PasswordLogin)).setText(password);
		((CheckBox) login.findViewById(R.id.CheckBox_remember)).setChecked(remember);
		login.findViewById(R.id.img_login).performClick();
		return login;
	}

	@Test
	public void eachProviderChecksTheLoginOnItsServerAndSavesTheAccount() {
		for (String user : new String[] { "an@gmail.com", "binh@yahoo.com", "chi@hotmail.com", "dung@uit.edu.vn" }) {
			loginActivity login = typeLogin(user, "secret", true);
			// Waits until the login screen has started another screen before following it.
			AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
			AppTestSupport.follow(login, ListMailActivity.class);
			DB_EmailLoginManager_Adapter db = new DB_EmailLoginManager_Adapter(RuntimeEnvironment.getApplication());
			db.open();
			Cursor c = db.get_byEmail(user);
			// One saved row per account, whose column 2 equals 2, the number of mails delivered to
			// each account in setup.
			assertEquals(user, 1, c.getCount());
			assertEquals(user, 2, c.getInt(2));
			c.close();
			db.close();
		}
	}

	@Test
	public void aWrongPasswordShowsTheErrorDialogAndSavesNothing() {
		loginActivity login = typeLogin("an@gmail.com", "wrong", true);
		AppTestSupport.waitFor(() -> "kiem ra lai Username, password"
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertNull(shadowOf(login).getNextStartedActivity());
		DB_EmailLoginManager_Adapter db = new DB_EmailLoginManager_Adapter(RuntimeEnvironment.getApplication());
		db.open();
		// The saved account list must stay empty after a failed login.
		assertEquals(0, db.get_email_tongmail_newmail().getCount());
		db.close();
	}

	@Test
	public void blankFieldsAndAnAddressWithoutAtAreRefusedBeforeAnyServer() {
		// A password of a single space counts as blank and is refused with the blank error.
		typeLogin("an@gmail.com", " ", true);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_err_khoangtrong),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// An address without an at sign gets the login error instead.
		typeLogin("an.gmail.com", "secret", true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_err_login1),
				shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void skipOpensTheAccountList() {
		loginActivity login = Robolectric.setupActivity(loginActivity.class);
		login.findViewById(R.id.btn_login_boqua).performClick();
		assertNotNull(AppTestSupport.follow(login, ListMailActivity.class));
	}
}
