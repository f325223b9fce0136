/*
 * Reads a mail from the inbox cache, walks to the compose screen for reply, forward and new mail,
 * then sends through each provider's stub server and checks what arrives. Compose screens take a
 * five-entry string array: account, password, mode, subject and body, and composeArgs reads that
 * array back from the next started screen. Each test gets fresh servers with five accounts, two of
 * them on the internal domain.
 */
package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uit.mmt02.activity.getGmailActivity;
import uit.mmt02.activity.newmailActivity;
import uit.mmt02.activity.readmailActivity;
import uit.mmt02.stubs.MailServers;

@RunWith(RobolectricTestRunner.class)
public class ReadSendTest {
	MailServers servers;

	@Before
	public void servers() {
		servers = MailServers.start();
		for (String user : new String[] { "an@gmail.com", "binh@yahoo.com", "chi@hotmail.com", "dung@uit.edu.vn",
				"em@uit.edu.vn" }) {
			servers.addUser(user, "secret");
		}
	}

	@After
	public void stop() {
		servers.stop();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next screen the given one started, asserts it is the compose screen, and returns
	 * its argument array.
	 */
	static String[] composeArgs(Activity from) {
		Intent compose = shadowOf(from).getNextStartedActivity();
		assertEquals(newmailActivity.class.getName(), compose.getComponent().getClassName());
		return compose.getStringArrayExtra("KeyArrToNewMail");
	}

	@Test
	public void tappingAMailShowsItFromTheCacheAndWalksNextBackReplyForward() {
		servers.deliver("x1@uit.edu.vn", "an@gmail.com", "m1", "body 1");
		servers.deliver("x2@uit.edu.vn", "an@gmail.com", "m2", "body 2");
		// m2 arrived last, so it is row 0 and the read screen shows it as number 1.
		Activity inbox = InboxTest.open(getGmailActivity.class, "an@gmail.com");
		InboxTest.row(inbox, 0).performClick();
		readmailActivity read = AppTestSupport.follow(inbox, readmailActivity.class);
		assertEquals("---- 1----", text(read, R.id.txt_readmail_stt));
		assertEquals(read.getString(R.string.mail_sub) + "m2", text(read, R.id.txt_readmail_sub));
		assertEquals(read.getString(R.string.mail_from) + "x2@uit.edu.vn", text(read, R.id.txt_readmail_from));
		assertTrue(text(read, R.id.txt_readmail_to).contains("an@gmail.com"));
		assertTrue(text(read, R.id.txt_readmail_body).contains("body 2"));

		// Next moves to the older mail, m1, and back returns to m2.
		read.findViewById(R.id.img_readmail_next).performClick();
		assertEquals(read.getString(R.string.mail_sub) + "m1", text(read, R.id.txt_readmail_sub));
		read.findViewById(R.id.img_readmail_back).performClick();
		assertEquals(read.getString(R.string.mail_sub) + "m2", text(read, R.id.txt_readmail_sub));

		shadowOf(read).clickMenuItem(R.id.item_newmail_reply);
		String[] reply = composeArgs(read);
		assertEquals("REPLY", reply[2]);
		// Index 3 holds the new subject: the reply label, a space, a colon, a space, then the old
		// subject.
		assertEquals(read.getString(R.string.mail_reply) + " : m2", reply[3]);
		// Opening the compose screen with the reply array fills its To field with the original
		// sender.
		newmailActivity answer = Robolectric.buildActivity(newmailActivity.class,
				new Intent().putExtra("KeyArrToNewMail", reply)).setup().get();
		assertEquals("x2@uit.edu.vn", text(answer, R.id.txt_newmail_to));

		shadowOf(read).clickMenuItem(R.id.item_newmail_forward);
		String[] forward = composeArgs(read);
		assertEquals(read.getString(R.string.mail_forward) + " : m2", forward[3]);
		// For a forward, index 4 carries the old body.
		assertTrue(forward[4].contains("body 2"));
		shadowOf(read).clickMenuItem(R.id.item_readmail_newmail);
		assertEquals("NEWMAIL", composeArgs(read)[2]);
	}

	static newmailActivity compose(String from, String to) {
		// Indexes 3 and 4 are null for a new mail, so the fields start empty before they are typed
		// in.
		newmailActivity c = Robolectric.buildActivity(newmailActivity.class,
				new Intent().putExtra("KeyArrToNewMail", new String[] { from, "secret", "NEWMAIL", null, null })).setup()
				.get();
		((EditText) c.findViewById(R.id.txt_newmail_to)).setText(to);
		((EditText) c.findViewById(R.id.txt_newmail_sub)).setText("hello");
		((EditText) c.findViewById(R.id.txt_newmail_body)).setText("a body");
		return c;
	}

	@Test
	public void sendingReachesEveryRecipientThroughTheSendersProvider() throws Exception {
		// Each case is a sender and a To field; the first names two recipients separated by a
		// semicolon.
		String[][] cases = { { "an@gmail.com", "binh@yahoo.com;chi@hotmail.com" }, { "binh@yahoo.com", "an@gmail.com" },
				{ "chi@hotmail.com", "an@gmail.com" }, { "dung@uit.edu.vn", "em@uit.edu.vn" } };
		// Running count of messages the provider server holds, one per recipient, since GreenMail
		// keeps a copy for each.
		int provider = 0;
		for (String[] c : cases) {
			compose(c[0], c[1]).findViewById(R.id.img_newmail_send).performClick();
			if (c[0].endsWith("uit.edu.vn")) {
				// An internal sender goes through the internal server, which must hold exactly one
				// message.
				AppTestSupport.waitFor(() -> servers.internal.getReceivedMessages().length == 1);
				MimeMessage m = servers.internal.getReceivedMessages()[0];
				assertEquals("dung@uit.edu.vn", m.getFrom()[0].toString());
				assertEquals("em@uit.edu.vn", m.getRecipients(Message.RecipientType.TO)[0].toString());
			} else {
				// The sum is copied to a local so the lambda can capture it; over the three
				// provider cases it becomes 2, then 3, then 4.
				int expected = provider += c[1].split(";").length;
				AppTestSupport.waitFor(() -> servers.provider.getReceivedMessages().length == expected);
			}
		}
		// The copy for the Hotmail domain comes from the first case and still names both
		// recipients in its To header.
		MimeMessage toHotmail = servers.provider.getReceivedMessagesForDomain("hotmail.com")[0];
		assertEquals("an@gmail.com", toHotmail.getFrom()[0].toString());
		assertEquals("hello", toHotmail.getSubject());
		assertEquals(2, toHotmail.getRecipients(Message.RecipientType.TO).length);
		AppTestSupport.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.send_success)
				.equals(ShadowToast.getTextOfLatestToast()));

		// a send that cannot reach the server is reported as failed
		servers.stop();
		compose("an@gmail.com", "binh@yahoo.com").findViewById(R.id.img_newmail_send).performClick();
		AppTestSupport.waitFor(() -> "Loi gui thu".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aBlankOrMalformedToIsRefused() {
		// A To field of one space counts as blank; an address without an at sign gets the format
		// error.
		newmailActivity c = compose("an@gmail.com", " ");
		c.findViewById(R.id.img_newmail_send).performClick();
		assertEquals(c.getString(R.string.email_err_blank),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		c = compose("an@gmail.com", "binh.yahoo.com");
		c.findViewById(R.id.img_newmail_send).performClick();
		assertEquals(c.getString(R.string.email_err_dinhdang),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
