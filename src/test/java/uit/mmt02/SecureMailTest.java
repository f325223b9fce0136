/*
 * Runs the encrypt screen from the compose screen against stub mail and key servers: each cipher
 * is chosen, applied and sent, then the reader opens the mail from the inbox and decrypts or
 * verifies it. encryptWith and okAndSend carry the encrypt screen's result back to the compose
 * screen, and readNewest waits for delivery before opening the reader's newest mail. Other tests
 * check refusals of blank or malformed input, a key server out of reach, the shorter cipher list
 * for several recipients, and the key files written by create all keys. Both servers are fresh for
 * each test.
 */
package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uit.mmt02.activity.encryptActivity;
import uit.mmt02.activity.getYahooActivity;
import uit.mmt02.activity.newmailActivity;
import uit.mmt02.activity.readmailActivity;
import uit.mmt02.stubs.KeyServer;
import uit.mmt02.stubs.MailServers;

@RunWith(RobolectricTestRunner.class)
public class SecureMailTest {
	/**
	 * The only two accounts; the reader's inbox is opened through the Yahoo screen.
	 */
	static final String SENDER = "an@gmail.com", READER = "binh@yahoo.com";
	MailServers servers;
	KeyServer keys;

	@Before
	public void servers() throws Exception {
		servers = MailServers.start();
		servers.addUser(SENDER, "secret");
		servers.addUser(READER, "secret");
		keys = KeyServer.start();
	}

	@After
	public void stop() {
		servers.stop();
		keys.stop();
	}

	/**
	 * Presses encrypt on the compose screen and follows the screen it starts.
	 */
	static encryptActivity openEncrypt(newmailActivity compose) {
		compose.findViewById(R.id.img_newmail_encrypt).performClick();
		return AppTestSupport.follow(compose, encryptActivity.class);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the latest dialog is showing and its positive button has the given text, then
	 * returns it; a dialog with any other button text does not match.
	 */
	static AlertDialog latestDialogWith(String button) {
		AppTestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && d.getButton(DialogInterface.BUTTON_POSITIVE) != null
					&& button.equals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks the algorithm, fetches the key the first time, and encrypts with "Next". */
	static String encryptWith(encryptActivity enc, int choice) {
		// Forgets earlier dialogs so the wait below cannot match a picker opened by an earlier
		// call.
		ShadowAlertDialog.reset();
		enc.findViewById(R.id.btn_encrypt_encrypt).performClick();
		AlertDialog pick = latestDialogWith("OK");
		// choice is the picker index: 0 AES, 1 DES, 2 3DES, 3 public key, as the first test's list
		// check shows.
		shadowOf(pick).clickOnItem(choice);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the key is fetched a second dialog asks to go on; its positive button, labelled
		// with the Next string, runs the encryption.
		latestDialogWith(enc.getString(R.string.Next)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> text(enc, R.id.txt_encrypt_encrypt).endsWith("@encrypt"));
		return text(enc, R.id.txt_encrypt_encrypt);
	}

	/** Sends the compose screen's mail after the encrypt screen's OK. */
	static void okAndSend(newmailActivity compose, encryptActivity enc) {
		enc.findViewById(R.id.btn_encrypt_OK).performClick();
		// The encrypt screen must finish with result code 1234; Robolectric does not pass the
		// result back on its own, so it is handed to the compose screen before send.
		assertEquals(1234, shadowOf(enc).getResultCode());
		shadowOf(compose).receiveResult(new Intent(compose, encryptActivity.class), 1234, shadowOf(enc).getResultIntent());
		compose.findViewById(R.id.img_newmail_send).performClick();
	}

	/**
	 * Waits until the provider server holds that many messages, then opens the reader's inbox and
	 * taps row 0, the newest mail.
	 */
	static readmailActivity readNewest(MailServers servers, int expectedMails) {
		AppTestSupport.waitFor(() -> servers.provider.getReceivedMessages().length == expectedMails);
		android.app.Activity inbox = InboxTest.open(getYahooActivity.class, READER);
		InboxTest.row(inbox, 0).performClick();
		return AppTestSupport.follow(inbox, readmailActivity.class);
	}

	@Test
	public void eachCipherEncryptsForTheReaderWhoDecryptsWithTheServersKey() {
		// Each marker is the prefix the encrypted text starts with for the picker choice of the
		// same index.
		String[] markers = { "AES@", "DES@", "3DES@", "ENC4@" };
		for (int i = 0; i < markers.length; i++) {
			newmailActivity compose = ReadSendTest.compose(SENDER, READER);
			((TextView) compose.findViewById(R.id.txt_newmail_body)).setText("secret number " + i);
			encryptActivity enc = openEncrypt(compose);
			// Only on the first pass is the picker opened once to check its four items;
			// encryptWith then resets the dialogs and opens it again.
			if (i == 0) {
				enc.findViewById(R.id.btn_encrypt_encrypt).performClick();
				AlertDialog pick = latestDialogWith("OK");
				assertEquals(Arrays.asList("AES", "DES", "3DES", "Public key "), Arrays.asList(
						shadowOf(pick).getItems()).stream().map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
			}
			String encrypted = encryptWith(enc, i);
			assertTrue(encrypted, encrypted.startsWith(markers[i]) && encrypted.endsWith("@encrypt"));
			assertTrue(!encrypted.contains("secret number"));
			okAndSend(compose, enc);
			// After OK the compose screen shows the encrypted text as the body it sends.
			assertEquals(encrypted, text(compose, R.id.txt_newmail_bodyEnc));

			// The i-th pass sends the reader's mail number i + 1.
			readmailActivity read = readNewest(servers, i + 1);
			read.findViewById(R.id.img_readmail_decrypt).performClick();
			String plain = "secret number " + i;
			AppTestSupport.waitFor(() -> text(read, R.id.txt_readmail_bodyDecrypt).equals(plain));
		}
		// After the four rounds, AES key files named after the sender, the reader and the
		// algorithm sit in shared storage, next to the reader's public key.
		File store = Environment.getExternalStorageDirectory();
		assertTrue(new File(store, "EncryptEmail/keymail/an@gmail.com binh@yahoo.com AES").isFile());
		assertTrue(new File(store, "EncryptEmail/getkey_de/an@gmail.com binh@yahoo.com  AES").isFile());
		assertTrue(new File(store, "EncryptEmail/getkey_de/binh@yahoo.com keypu.key").isFile());
		// a private key stays in the app's own folder, out of the shared storage
		File own = RuntimeEnvironment.getApplication().getFilesDir();
		assertTrue(new File(own, "EncryptEmail/keymail/binh@yahoo.com keypri.key").isFile());
		assertTrue(!new File(store, "EncryptEmail/keymail/binh@yahoo.com keypri.key").exists());
	}

	@Test
	public void aSignedMailVerifiesGreenAndAChangedOneRed() throws Exception {
		newmailActivity compose = ReadSendTest.compose(SENDER, READER);
		((TextView) compose.findViewById(R.id.txt_newmail_body)).setText("pay 10 dollars");
		encryptActivity enc = openEncrypt(compose);
		enc.findViewById(R.id.btn_encrypt_ky).performClick(); // fetches the private key, then signs
		// Waits for the signature text, which starts with SignByEsafe@ and must end with @sign.
		AppTestSupport.waitFor(() -> text(enc, R.id.txt_encrypt_sign).startsWith("SignByEsafe@"));
		assertTrue(text(enc, R.id.txt_encrypt_sign).endsWith("@sign"));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "EncryptEmail/keymail/an@gmail.com keypri.key")
				.isFile());
		assertTrue(!new File(Environment.getExternalStorageDirectory(), "EncryptEmail/keymail/an@gmail.com keypri.key").exists());
		okAndSend(compose, enc);
		String body = text(compose, R.id.txt_newmail_bodyEnc);
		// The sent body is the plain text, then a line break and a row of stars before the
		// signature.
		assertTrue(body.startsWith("pay 10 dollars\n\r****"));

		readmailActivity read = readNewest(servers, 1);
		verify(read, R.string.sign_success, R.color.green);

		// a copy with one character of the signature changed, checked after the genuine one on the
		// same screen (the arrows move between them)
		int at = body.indexOf("SignByEsafe@") + 20;
		servers.deliver(SENDER, READER, "altered", body.substring(0, at) + (body.charAt(at) == 'A' ? 'B' : 'A')
				+ body.substring(at + 1));
		// The altered copy is the newest, so row 0 opens it; next steps to the genuine mail, which
		// still verifies green, and back returns to the altered one, which fails red.
		readmailActivity altered = readNewest(servers, 2);
		altered.findViewById(R.id.img_readmail_next).performClick();
		verify(altered, R.string.sign_success, R.color.green);
		altered.findViewById(R.id.img_readmail_back).performClick();
		verify(altered, R.string.sign_Unsuccess, R.color.red);

		// Changing the signed text instead of the signature must fail as well.
		servers.deliver(SENDER, READER, "changed", body.replaceFirst("pay 10", "pay 90"));
		verify(readNewest(servers, 3), R.string.sign_Unsuccess, R.color.red);
	}

	/** Checks the shown mail's signature with the unlock button: the message and its colour. */
	static void verify(readmailActivity read, int message, int colour) {
		// For a signed mail the decrypt button runs the signature check; the outcome is read from
		// the sign view's text and background colour.
		read.findViewById(R.id.img_readmail_decrypt).performClick();
		AppTestSupport.waitFor(() -> text(read, R.id.txt_readmail_body_sign).contains(read.getString(message)));
		assertEquals(read.getResources().getColor(colour),
				((ColorDrawable) read.findViewById(R.id.txt_readmail_body_sign).getBackground()).getColor());
	}

	@Test
	public void blankOrMalformedInputIsRefusedBeforeTheEncryptScreen() {
		// A To field of one space is refused before the encrypt screen opens.
		newmailActivity compose = ReadSendTest.compose(SENDER, " ");
		compose.findViewById(R.id.img_newmail_encrypt).performClick();
		assertEquals(compose.getString(R.string.err_newmail_toblank), ShadowToast.getTextOfLatestToast());
		compose = ReadSendTest.compose(SENDER, READER);
		((TextView) compose.findViewById(R.id.txt_newmail_body)).setText(" ");
		compose.findViewById(R.id.img_newmail_encrypt).performClick();
		assertEquals(compose.getString(R.string.err_encrypt_plantext), ShadowToast.getTextOfLatestToast());
		// the text cleared on the encrypt screen is refused there too
		compose = ReadSendTest.compose(SENDER, READER);
		encryptActivity enc = openEncrypt(compose);
		((TextView) enc.findViewById(R.id.et_encrypt_plantext)).setText(" ");
		// Toasts are reset before each press so an earlier toast with the same text cannot pass
		// the check.
		ShadowToast.reset();
		enc.findViewById(R.id.btn_encrypt_ky).performClick();
		assertEquals(compose.getString(R.string.err_encrypt_plantext), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		enc.findViewById(R.id.btn_encrypt_encrypt).performClick();
		AlertDialog pick = latestDialogWith("OK");
		shadowOf(pick).clickOnItem(0);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String blank = compose.getString(R.string.err_encrypt_plantext);
		AppTestSupport.waitFor(() -> blank.equals(ShadowToast.getTextOfLatestToast()));
		// a body edited after it was encrypted is not sent as the old encrypted one
		compose = ReadSendTest.compose(SENDER, READER);
		enc = openEncrypt(compose);
		// AES is chosen and OK returns the result, then the body is edited before send.
		encryptWith(enc, 0);
		enc.findViewById(R.id.btn_encrypt_OK).performClick();
		shadowOf(compose).receiveResult(new Intent(compose, encryptActivity.class), 1234, shadowOf(enc).getResultIntent());
		((TextView) compose.findViewById(R.id.txt_newmail_body)).setText("a body, edited");
		compose.findViewById(R.id.img_newmail_send).performClick();
		assertEquals("Thu da sua sau khi ma hoa, hay ma hoa lai", ShadowToast.getTextOfLatestToast());
		// An address with an at sign but no dot after it is still refused, and no encrypt screen
		// is started.
		compose = ReadSendTest.compose(SENDER, "binh@yahoo");
		compose.findViewById(R.id.img_newmail_encrypt).performClick();
		assertEquals("nhap sai dia chi email nguoi nhan, nhap lai!!!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(compose).getNextStartedActivity());
	}

	@Test
	public void aKeyServerOutOfReachIsReportedOnceForEachJob() {
		// With the key server stopped, each job that needs a key fails with the same toast.
		keys.stop();
		String error = RuntimeEnvironment.getApplication().getString(R.string.err_createkey_1);
		encryptActivity enc = openEncrypt(ReadSendTest.compose(SENDER, READER));
		enc.findViewById(R.id.btn_encrypt_encrypt).performClick();
		AlertDialog pick = latestDialogWith("OK");
		shadowOf(pick).clickOnItem(0);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// Without a key the Next dialog never appears, so the latest dialog is still the picker or
		// a progress dialog.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog(); // no Next to encrypt without a key
		assertTrue(last == pick || last instanceof android.app.ProgressDialog);
		ShadowToast.reset();
		enc.findViewById(R.id.btn_encrypt_ky).performClick();
		AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));

		// the reader's decrypt and verify
		servers.deliver(SENDER, READER, "sealed", "AES@c2VhbGVk@encrypt");
		// The first body has the encrypted-mail shape; decrypting it fails with the same error.
		readmailActivity read = readNewest(servers, 1);
		ShadowToast.reset();
		read.findViewById(R.id.img_readmail_decrypt).performClick();
		AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		servers.deliver(SENDER, READER, "signed", "hello\n\r************************** \n\rSignByEsafe@c2lnbg==@sign");
		// The second has the signed-mail shape, and its check fails the same way.
		read = readNewest(servers, 2);
		ShadowToast.reset();
		read.findViewById(R.id.img_readmail_decrypt).performClick();
		AppTestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void publicKeyIsOfferedOnlyForOneRecipient() {
		newmailActivity compose = ReadSendTest.compose(SENDER, READER + ";chi@hotmail.com");
		encryptActivity enc = openEncrypt(compose);
		enc.findViewById(R.id.btn_encrypt_encrypt).performClick();
		// With two recipients the picker offers three items, leaving out the public key choice.
		assertEquals(3, shadowOf(latestDialogWith("OK")).getItems().length);
	}

	@Test
	public void createAllKeysWritesTheRsaPairAndEachSymmetricKey() {
		newmailActivity compose = ReadSendTest.compose(SENDER, READER);
		encryptActivity enc = openEncrypt(compose);
		shadowOf(enc).clickMenuItem(R.id.item_encrypt_createAllkey);
		File dir = new File(Environment.getExternalStorageDirectory(), "EncryptEmail/keymail");
		// The sizes are the usual key lengths in bytes for DES, triple DES and 128-bit AES; the
		// RSA files only have to be non-empty.
		assertEquals(8, new File(dir, "keydes.key").length());
		assertEquals(24, new File(dir, "key3des.key").length());
		assertEquals(16, new File(dir, "keyaes.key").length());
		assertTrue(new File(dir, "keypu.key").length() > 0 && new File(dir, "keypri.key").length() > 0);
	}
}
