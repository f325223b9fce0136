/*
 * Drives each provider's inbox screen under Robolectric against stub mail servers, which the setup
 * fills with seven mails per account. It checks what the list, the footer, the menu actions and
 * the local cache show, and what the servers hold afterwards. The static helpers open a screen
 * with the login extras, read the list's subjects without the footer, build single row views, and
 * query the cache or the server store; the other test classes reuse open and row. Every test gets
 * fresh servers from the per-test setup and teardown.
 */
package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.util.GreenMail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uit.mmt02.activity.ListMailActivity;
import uit.mmt02.activity.getGmailActivity;
import uit.mmt02.activity.getHotmailActivity;
import uit.mmt02.activity.getNoiboActivity;
import uit.mmt02.activity.getYahooActivity;
import uit.mmt02.activity.newmailActivity;
import uit.mmt02.dataAccess.db_email;
import uit.mmt02.doituong.OneMail;
import uit.mmt02.stubs.MailServers;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {
	/**
	 * Created in servers() and stopped in stop() for each test, so deleted or flagged mails from
	 * one test never reach the next.
	 */
	MailServers servers;

	@Before
	public void servers() {
		servers = MailServers.start();
		// Each account gets m1 to m7 from x1 to x7, delivered in that order, so m7 is the newest
		// and the first page of five is m7 down to m3.
		for (String user : new String[] { "an@gmail.com", "binh@yahoo.com", "chi@hotmail.com", "dung@uit.edu.vn" }) {
			servers.addUser(user, "secret");
			for (int i = 1; i <= 7; i++) {
				servers.deliver("x" + i + "@uit.edu.vn", user, "m" + i, "body " + i);
			}
		}
	}

	@After
	public void stop() {
		servers.stop();
	}

	/**
	 * Starts the given inbox screen with the login extras it reads and notifications off, then
	 * waits on AppTestSupport.waitFor until the list has an adapter, so the callers' reads of the
	 * list find one in place.
	 */
	static <T extends Activity> T open(Class<T> screen, String user) {
		Intent i = new Intent().putExtra("USERNAMELOGIN", user).putExtra("PASSWORDLOGIN", "secret")
				.putExtra("notification", false);
		T inbox = Robolectric.buildActivity(screen, i).setup().get();
		AppTestSupport.waitFor(() -> list(inbox).getAdapter() != null);
		return inbox;
	}

	static ListView list(Activity inbox) {
		return (ListView) inbox.findViewById(R.id.listview_list_email);
	}

	static List<String> subjects(Activity inbox) {
		List<String> s = new ArrayList<String>();
		ListView l = list(inbox);
		// Once the list has a footer its adapter counts the footer rows too, so they are
		// subtracted; with five mails and one footer the loop reads positions 0 to 4.
		for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
			s.add(((OneMail) l.getAdapter().getItem(i)).getSub());
		}
		return s;
	}

	/**
	 * Asks the adapter for a fresh view with nothing to reuse, so the row reflects the current
	 * item even when the list has not laid it out; clicks on it reach the row's own listeners.
	 */
	static View row(Activity inbox, int position) {
		ListView l = list(inbox);
		return l.getAdapter().getView(position, null, l);
	}

	/**
	 * Opens the screen's local mail database under the given name and returns all its rows; the
	 * caller must close the cursor.
	 */
	static Cursor cache(Activity inbox, String dbName) {
		return new db_email(inbox, dbName).open().query();
	}

	@Test
	public void eachProviderListsTheNewestFiveThenMore() {
		// Each pair is a screen class and the account it logs in with; the same steps run for all
		// four.
		Object[][] screens = { { getGmailActivity.class, "an@gmail.com" }, { getYahooActivity.class, "binh@yahoo.com" },
				{ getHotmailActivity.class, "chi@hotmail.com" }, { getNoiboActivity.class, "dung@uit.edu.vn" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity inbox = open((Class<Activity>) s[0], (String) s[1]);
			assertEquals(s[1].toString(), Arrays.asList("m7", "m6", "m5", "m4", "m3"), subjects(inbox));
			View first = row(inbox, 0);
			assertEquals("1", ((TextView) first.findViewById(R.id.txtSTT)).getText().toString());
			assertEquals("m7", ((TextView) first.findViewById(R.id.txtSub)).getText().toString());
			assertTrue(((TextView) first.findViewById(R.id.txtNameFrom)).getText().toString().contains("x7@uit.edu.vn"));
			// The footer shows the account address and holds the more and logout buttons.
			View footer = findFooter(inbox);
			assertEquals(s[1], ((TextView) footer.findViewById(R.id.txt_foot_email)).getText().toString());
			// One press of more adds the next page; only m2 and m1 are left, so the list reaches
			// seven, and a second press finds nothing older and keeps seven.
			footer.findViewById(R.id.btn_foot_more).performClick();
			assertEquals(Arrays.asList("m7", "m6", "m5", "m4", "m3", "m2", "m1"), subjects(inbox));
			footer.findViewById(R.id.btn_foot_more).performClick();
			assertEquals(7, subjects(inbox).size());
			// refreshed: one footer, and more pages on from the first five again
			shadowOf(inbox).clickMenuItem(R.id.item_layout_refresh);
			// Refresh shrinks the list back to the first page of five; a footer count of one shows
			// the footer was not added again, and more then pages from five to seven once more.
			AppTestSupport.waitFor(() -> subjects(inbox).size() == 5);
			assertEquals(1, list(inbox).getFooterViewsCount());
			footer.findViewById(R.id.btn_foot_more).performClick();
			assertEquals(7, subjects(inbox).size());
			// delete two ticked mails (m7, m5): gone from the list and the server
			row(inbox, 0).findViewById(R.id.cb_duyetmail_check).performClick();
			row(inbox, 2).findViewById(R.id.cb_duyetmail_check).performClick();
			shadowOf(inbox).clickMenuItem(R.id.item_layout_delete);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The server is read oldest first, keeping mails without the deleted flag, so after
			// the delete it must hold m1, m2, m3, m4, m6; the list shows all that is left, m6 down
			// to m1.
			AppTestSupport.waitFor(() -> Arrays.asList("m6", "m4", "m3", "m2", "m1").equals(subjects(inbox))
					&& Arrays.asList("m1", "m2", "m3", "m4", "m6")
							.equals(onServer(servers, (String) s[1], Flags.Flag.DELETED, false)));

			// opened again, from the cache, after a new mail came: the star and delete still reach
			// the mail of their row
			servers.deliver("x8@uit.edu.vn", (String) s[1], "m8", "body 8");
			@SuppressWarnings("unchecked")
			Activity again = open((Class<Activity>) s[0], (String) s[1]);
			// The position of m6 is looked up rather than assumed, since the reopened list may
			// also hold m8; the row after it is m4, the mail the flag check below expects.
			int m6 = subjects(again).indexOf("m6");
			row(again, m6 + 1).findViewById(R.id.cb_duyetmail_favorite).performClick();
			row(again, m6).findViewById(R.id.cb_duyetmail_check).performClick();
			shadowOf(again).clickMenuItem(R.id.item_layout_delete);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits until m6 has left a non-empty list and the server keeps m1, m2, m3, m4 and m8
			// undeleted; the flagged set is then m4 for the Gmail and Yahoo accounts and empty for
			// the other two.
			AppTestSupport.waitFor(() -> !subjects(again).contains("m6") && !subjects(again).isEmpty()
					&& Arrays.asList("m1", "m2", "m3", "m4", "m8")
							.equals(onServer(servers, (String) s[1], Flags.Flag.DELETED, false)));
			// POP3 keeps no flags: the star reaches the server for the IMAP accounts alone
			assertEquals(s[1].toString(), s[1].toString().contains("@gmail") || s[1].toString().contains("@yahoo")
					? Arrays.asList("m4") : Arrays.asList(), onServer(servers, (String) s[1], Flags.Flag.FLAGGED, true));
		}
	}

	@Test
	public void aFullCacheIsSavedAgainWhenNewMailCame() {
		// Adds m8 to m11 to the seven mails from setup, eleven in all, so the first open lists m11
		// first and fills the cache.
		for (int i = 8; i <= 11; i++) {
			servers.deliver("x" + i + "@uit.edu.vn", "an@gmail.com", "m" + i, "body " + i);
		}
		assertEquals("m11", subjects(open(getGmailActivity.class, "an@gmail.com")).get(0));
		// the cache holds ten mails before and after: only their subjects tell that they moved
		servers.deliver("x12@uit.edu.vn", "an@gmail.com", "m12", "body 12");
		// After m12 arrives the reopened first page must start with it, so the cache has to be
		// written again even though its row count stays the same.
		assertEquals(Arrays.asList("m12", "m11", "m10", "m9", "m8"),
				subjects(open(getGmailActivity.class, "an@gmail.com")));
	}

	@Test
	public void mailsWithoutSubjectToOrTextPartAreSavedWhole() throws Exception {
		Object[][] screens = { { getGmailActivity.class, "an@gmail.com", "db_an_gmail" },
				{ getYahooActivity.class, "binh@yahoo.com", "db_binh_yahoo" },
				{ getHotmailActivity.class, "chi@hotmail.com", "db_chi_hotmail" },
				{ getNoiboActivity.class, "dung@uit.edu.vn", "db_dung_noibo" } };
		for (Object[] s : screens) {
			String user = (String) s[1];
			// Three awkward mails: one made only of two attachments, one with no subject, and one
			// that names the account only as a Bcc recipient, so no To header holds it.
			deliverMime(servers, "y@uit.edu.vn", user, "files", Message.RecipientType.TO, "a.txt", "b.txt");
			deliverMime(servers, "y@uit.edu.vn", user, null, Message.RecipientType.TO);
			deliverMime(servers, "y@uit.edu.vn", user, "bcc", Message.RecipientType.BCC);
			@SuppressWarnings("unchecked")
			Cursor c = cache(open((Class<Activity>) s[0], user), (String) s[2]);
			List<String> rows = new ArrayList<String>();
			while (c.moveToNext()) {
				// Each cache row is flattened to subject, sender, column 6 and column 11; a null
				// column prints as "null" through string concatenation.
				rows.add(c.getString(3) + "|" + c.getString(1) + "|" + c.getInt(6) + "|" + c.getString(11));
			}
			c.close();
			// The expected rows show column 6 as 1 only for the mail with attachments and column
			// 11 as the file names, each followed by a semicolon; containsAll lets the seven plain
			// mails from setup sit among them.
			assertTrue(user + rows, rows.containsAll(Arrays.asList("files|y@uit.edu.vn|1|a.txt;b.txt;",
					"null|y@uit.edu.vn|0|null", "bcc|y@uit.edu.vn|0|null")));
		}
	}

	@Test
	public void anInternalInboxFirstOpenedWithItsServerDownListsNothing() {
		// Stops only the internal server, so the internal screen's first open has nothing cached
		// and nothing to fetch.
		servers.internal.stop();
		Activity inbox = open(getNoiboActivity.class, "dung@uit.edu.vn");
		assertEquals(0, subjects(inbox).size());
		// Mark all on an empty list only has to finish without throwing; nothing is asserted after
		// it.
		shadowOf(inbox).clickMenuItem(R.id.item_layout_markAll);
	}

	/** Delivers a mail with the user as the given kind of recipient, made of attachments alone when named. */
	static void deliverMime(MailServers servers, String from, String user, String subject, Message.RecipientType kind,
			String... files) throws Exception {
		// A session from empty properties is enough because the message is only built here, never
		// sent through a transport.
		MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
		m.setFrom(from);
		m.setRecipients(kind, user);
		m.setSubject(subject);
		m.setText("text");
		// Setting multipart content replaces the text set above, so a mail given file names
		// carries only its attachment parts.
		if (files.length > 0) {
			MimeMultipart parts = new MimeMultipart();
			for (String f : files) {
				MimeBodyPart p = new MimeBodyPart();
				p.setText("data of " + f);
				p.setFileName(f);
				p.setDisposition(Part.ATTACHMENT);
				parts.addBodyPart(p);
			}
			m.setContent(parts);
		}
		// Writes the headers that follow from the content before the message is delivered.
		m.saveChanges();
		// Delivers straight into the user's store on the server that hosts the address, bypassing
		// SMTP, so the recipient kind only changes the headers.
		servers.serverOf(user).getManagers().getUserManager().getUser(user).deliver(m);
	}

	/** The subjects of the user's server mails that have (set) or lack the flag, oldest first. */
	static List<String> onServer(MailServers servers, String user, Flags.Flag flag, boolean set) {
		GreenMail gm = servers.serverOf(user);
		List<String> found = new ArrayList<String>();
		try {
			for (StoredMessage m : gm.getManagers().getImapHostManager()
					.getInbox(gm.getManagers().getUserManager().getUser(user)).getMessages()) {
				if (m.isSet(flag) == set) {
					found.add(m.getMimeMessage().getSubject());
				}
			}
		} catch (Exception e) {
			// Checked exceptions become an AssertionError so the helper can run inside waitFor
			// lambdas and still fail the test.
			throw new AssertionError(e);
		}
		return found;
	}

	static View findFooter(Activity inbox) {
		ListView l = list(inbox);
		// Measuring and laying out at 480 by 4000 pixels makes the list create child views; the
		// last child is taken as the footer, which relies on every row fitting in that height.
		l.measure(0, 0);
		l.layout(0, 0, 480, 4000);
		return l.getChildAt(l.getChildCount() - 1);
	}

	@Test
	public void starDeleteMarkRefreshComposeAndLogout() throws Exception {
		Activity inbox = open(getGmailActivity.class, "an@gmail.com");
		GreenMail gm = servers.provider;
		// Index 6 of this list is m7, the seventh mail delivered, which row 0 shows.
		List<StoredMessage> stored = gm.getManagers().getImapHostManager()
				.getInbox(gm.getManagers().getUserManager().getUser("an@gmail.com")).getMessages();

		// the star flags the newest mail on the server and in the cache
		row(inbox, 0).findViewById(R.id.cb_duyetmail_favorite).performClick();
		assertTrue(stored.get(6).isSet(Flags.Flag.FLAGGED));
		// The cache row looked up by 1, the number row 0 shows, must have column 7 set to 1 after
		// the star.
		Cursor c = new db_email(inbox, "db_an_gmail").open().query_get_by_stt(1);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(7));
		c.close();

		// mark all / unmark all
		shadowOf(inbox).clickMenuItem(R.id.item_layout_markAll);
		for (int i = 0; i < 5; i++) {
			assertTrue(((OneMail) list(inbox).getAdapter().getItem(i)).isCheck());
		}
		shadowOf(inbox).clickMenuItem(R.id.item_layout_unMark);
		for (int i = 0; i < 5; i++) {
			assertFalse(((OneMail) list(inbox).getAdapter().getItem(i)).isCheck());
		}

		// delete the ticked second mail (m6): gone from the server, the cache and the list read again
		row(inbox, 1).findViewById(R.id.cb_duyetmail_check).performClick();
		shadowOf(inbox).clickMenuItem(R.id.item_layout_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> Arrays.asList("m7", "m5", "m4", "m3", "m2").equals(subjects(inbox)));
		// m6 is no longer among the server's mails without the deleted flag.
		assertEquals(Arrays.asList("m1", "m2", "m3", "m4", "m5", "m7"),
				onServer(servers, "an@gmail.com", Flags.Flag.DELETED, false));
		c = new db_email(inbox, "db_an_gmail").open().query();
		while (c.moveToNext()) {
			assertFalse(c.getString(3).equals("m6"));
		}
		c.close();

		// refresh fetches from the server again
		servers.deliver("x8@uit.edu.vn", "an@gmail.com", "m8", "body 8");
		shadowOf(inbox).clickMenuItem(R.id.item_layout_refresh);
		// Refresh rebuilds the first page from the server, which now starts with m8.
		AppTestSupport.waitFor(() -> subjects(inbox).size() == 5 && "m8".equals(subjects(inbox).get(0)));

		// compose opens a new mail from this account; logout opens the account list
		shadowOf(inbox).clickMenuItem(R.id.item_layout_compose);
		Intent compose = shadowOf(inbox).getNextStartedActivity();
		assertEquals(newmailActivity.class.getName(), compose.getComponent().getClassName());
		// Index 0 of the array carries the account and index 2 the mode, NEWMAIL for a blank mail.
		assertEquals("an@gmail.com", compose.getStringArrayExtra("KeyArrToNewMail")[0]);
		assertEquals("NEWMAIL", compose.getStringArrayExtra("KeyArrToNewMail")[2]);
		// findFooter lays the list out again so the logout button can be reached; the test ends
		// once AppTestSupport.follow accepts the account list screen.
		findFooter(inbox).findViewById(R.id.btn_foot_logout).performClick();
		AppTestSupport.follow(inbox, ListMailActivity.class);
	}
}
