/*
 * End-to-end Robolectric tests of attachments. Files are chosen through FileDialog_OpenActivity
 * and sent from the compose screen to the servers that MailServers starts. They are encrypted with
 * a cipher whose key comes from KeyServer, then downloaded and decrypted by the reader. Each test
 * starts both servers and writes a.txt, b.bin and c.txt under docs/ on external storage. The
 * static helpers click through the screens and hand each child screen's result intent to its
 * parent with receiveResult. SecureMailTest, ReadSendTest, InboxTest and ContactsTemplatesTest
 * supply the shared steps.
 */
package uit.mmt02;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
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

import uit.mmt02.activity.FileDialog_OpenActivity;
import uit.mmt02.activity.attach_download_Activity;
import uit.mmt02.activity.attach_encryptActivity;
import uit.mmt02.activity.attach_send_manager;
import uit.mmt02.activity.encryptActivity;
import uit.mmt02.activity.newmailActivity;
import uit.mmt02.activity.readmailActivity;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.doituong.EmailLoginManager;
import uit.mmt02.doituong.attach;
import uit.mmt02.stubs.KeyServer;
import uit.mmt02.stubs.MailServers;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
	static final String SENDER = SecureMailTest.SENDER, READER = SecureMailTest.READER;
	/**
	 * The bytes include 0, 0xff, LF and CR, so any change made by treating the file as text shows
	 * up in the exact byte comparisons.
	 */
	static final byte[] BINARY = { 0, 1, 2, (byte) 0xff, 10, 13, 'z' };
	MailServers servers;
	KeyServer keys;
	File docs;

	@Before
	public void setUp() throws Exception {
		servers = MailServers.start();
		servers.addUser(SENDER, "secret");
		servers.addUser(READER, "secret");
		keys = KeyServer.start();
		// External storage is the browser's root, so docs/ is listed on the first screen it opens.
		docs = new File(Environment.getExternalStorageDirectory(), "docs");
		docs.mkdirs();
		Files.write(new File(docs, "a.txt").toPath(), "alpha text".getBytes());
		Files.write(new File(docs, "b.bin").toPath(), BINARY);
		// c.txt is the file the tests leave out, either by unticking it or by deleting it after
		// attaching.
		Files.write(new File(docs, "c.txt").toPath(), "left out".getBytes());
	}

	@After
	public void stop() {
		servers.stop();
		keys.stop();
	}

	/**
	 * Matches the row text exactly, so folders need their trailing "/". The click with a null view
	 * still reaches onListItemClick with the position.
	 */
	static String choose(FileDialog_OpenActivity dialog, String name) {
		ListView l = dialog.getListView();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			if (l.getAdapter().getItem(i).equals(name)) {
				l.performItemClick(null, i, i);
				return name;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** compose -> attach -> Add -> browse docs/ and choose each file -> the manager's list. */
	static attach_send_manager attachThroughTheBrowser(newmailActivity compose, String... names) {
		compose.findViewById(R.id.img_newmail_int_att).performClick();
		attach_send_manager manager = AppTestSupport.follow(compose, attach_send_manager.class);
		for (String name : names) {
			manager.findViewById(R.id.btn_att_send_add).performClick();
			FileDialog_OpenActivity browser = AppTestSupport.follow(manager, FileDialog_OpenActivity.class);
			// A new browser is opened for each file, so every choice starts again at the storage
			// root.
			choose(browser, "docs/");
			choose(browser, name);
			assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
			// Gives the manager the browser's result intent, which carries the chosen path, as
			// though the browser had returned to it.
			shadowOf(manager).receiveResult(new Intent(manager, FileDialog_OpenActivity.class), Activity.RESULT_OK,
					shadowOf(browser).getResultIntent());
		}
		return manager;
	}

	static void okToCompose(newmailActivity compose, attach_send_manager manager) {
		manager.findViewById(R.id.btn_att_send_OK).performClick();
		// Compose gets the chosen paths only through this handed-back intent, here under result
		// code 99.
		shadowOf(compose).receiveResult(new Intent(compose, attach_send_manager.class), 99,
				shadowOf(manager).getResultIntent());
	}

	/**
	 * Body part 0 is skipped. Parts from 1 onward are read as attachments, in the order they were
	 * added.
	 */
	static List<String> attachmentNames(MimeMessage m) throws Exception {
		List<String> names = new ArrayList<String>();
		Multipart parts = (Multipart) m.getContent();
		for (int i = 1; i < parts.getCount(); i++) {
			names.add(parts.getBodyPart(i).getFileName());
		}
		return names;
	}

	@Test
	public void chosenFilesAreSentAsAttachmentsNamedByTheirFileName() throws Exception {
		newmailActivity compose = ReadSendTest.compose(SENDER, READER);
		attach_send_manager manager = attachThroughTheBrowser(compose, "a.txt", "b.bin", "c.txt");
		ListView rows = ContactsTemplatesTest.rows(manager, R.id.lv_attachsend);
		assertEquals(3, rows.getAdapter().getCount());
		// Row 2 is c.txt. Unticking it leaves only a.txt and b.bin in the returned path string.
		rows.getChildAt(2).findViewById(R.id.cb_row_att).performClick(); // untick c.txt
		manager.findViewById(R.id.btn_att_send_OK).performClick();
		String paths = shadowOf(manager).getResultIntent().getStringExtra("chuoi_attach_send");
		// Each kept path is followed by ';', for example ".../docs/a.txt;.../docs/b.bin;".
		assertEquals(new File(docs, "a.txt") + ";" + new File(docs, "b.bin") + ";", paths);
		okToCompose(compose, manager);
		// The attachment counter on compose shows the two ticked files, not the three listed.
		assertEquals("2", SecureMailTest.text(compose, R.id.txt_newmail_int_att));

		compose.findViewById(R.id.img_newmail_send).performClick();
		// Sending runs in the background. waitFor keeps running the main looper until the server
		// holds one message or 30 seconds pass.
		AppTestSupport.waitFor(() -> servers.provider.getReceivedMessages().length == 1);
		MimeMessage m = servers.provider.getReceivedMessages()[0];
		assertEquals(List.of("a.txt", "b.bin"), attachmentNames(m));
		// Part 0 is the text, 1 is a.txt and 2 is b.bin, whose bytes must arrive unchanged.
		BodyPart b = ((Multipart) m.getContent()).getBodyPart(2);
		assertArrayEquals(BINARY, b.getInputStream().readAllBytes());
	}

	@Test
	public void theBrowserNeverGoesAboveTheStorageRoot() {
		FileDialog_OpenActivity browser = Robolectric.setupActivity(FileDialog_OpenActivity.class);
		// At the root the first row is a real entry, not "..".
		assertFalse(browser.getListView().getAdapter().getItem(0).equals(".."));
		choose(browser, "docs/");
		choose(browser, "..");
		// Going up from docs/ returns to the root: the title is the root path again and ".." is
		// gone.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), browser.getTitle().toString());
		assertFalse(browser.getListView().getAdapter().getItem(0).equals(".."));
	}

	/** encrypt screen's file icon -> choose the cipher -> key on first use -> Next -> OK. */
	static List<String> encryptAttachments(newmailActivity compose, int choice) {
		((TextView) compose.findViewById(R.id.txt_newmail_body)).setText("files inside");
		encryptActivity enc = SecureMailTest.openEncrypt(compose);
		enc.findViewById(R.id.img_encrypt_file).performClick();
		attach_encryptActivity files = AppTestSupport.follow(enc, attach_encryptActivity.class);
		// Clearing old dialogs lets latestDialogWith find only the ones this step opens.
		ShadowAlertDialog.reset();
		files.findViewById(R.id.btn_att_encrypt_mahoa).performClick();
		AlertDialog pick = SecureMailTest.latestDialogWith("OK");
		// The choice index selects the cipher. The last test pairs 0 with enc3/AES, 1 with
		// enc1/DES, 2 with enc2/3DES and 3 with enc4/ENC4.
		shadowOf(pick).clickOnItem(choice);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SecureMailTest.latestDialogWith(files.getString(R.string.Next)).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		ListView rows = ContactsTemplatesTest.rows(files, R.id.lv_attachencrypt);
		// Encryption runs in the background. Its end is seen when the first row's path gains an
		// ".enc" suffix.
		AppTestSupport.waitFor(() -> ((attach) rows.getAdapter().getItem(0)).getStr_attach().contains(".enc"));
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			listed.add(((attach) rows.getAdapter().getItem(i)).getStr_attach());
		}
		files.findViewById(R.id.btn_att_encrypt_OK).performClick();
		shadowOf(enc).receiveResult(new Intent(enc, attach_encryptActivity.class), Activity.RESULT_OK,
				shadowOf(files).getResultIntent());
		SecureMailTest.okAndSend(compose, enc);
		return listed;
	}

	@Test
	public void encryptedAttachmentsAreWrittenListedAndSent() throws Exception {
		newmailActivity compose = ReadSendTest.compose(SENDER, READER);
		okToCompose(compose, attachThroughTheBrowser(compose, "a.txt", "b.bin"));
		List<String> listed = encryptAttachments(compose, 0);
		// The encrypted files sit beside the originals in docs/ with the cipher's suffix, and
		// b.bin is listed before a.txt.
		assertEquals(List.of(new File(docs, "b.bin.enc3").getPath(), new File(docs, "a.txt.enc3").getPath()), listed);
		assertTrue(new File(docs, "a.txt.enc3").length() > 0);
		AppTestSupport.waitFor(() -> servers.provider.getReceivedMessages().length == 1);
		// The mail carries the encrypted files, named by their new file names, in the same order
		// as the list.
		assertEquals(List.of("b.bin.enc3", "a.txt.enc3"), attachmentNames(servers.provider.getReceivedMessages()[0]));
	}

	static List<String> listed(attach_encryptActivity files) {
		ListView rows = ContactsTemplatesTest.rows(files, R.id.lv_attachencrypt);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			names.add(((attach) rows.getAdapter().getItem(i)).getStr_attach());
		}
		return names;
	}

	static void pickCipher(attach_encryptActivity files, int choice) {
		ShadowAlertDialog.reset();
		files.findViewById(R.id.btn_att_encrypt_mahoa).performClick();
		AlertDialog pick = SecureMailTest.latestDialogWith("OK");
		shadowOf(pick).clickOnItem(choice);
		pick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void aKeyFetchChangesNoListAndAFileThatCannotBeReadStaysUnencrypted() throws Exception {
		newmailActivity first = ReadSendTest.compose(SENDER, READER);
		okToCompose(first, attachThroughTheBrowser(first, "a.txt"));
		// The first run fetches the AES key, so later runs with cipher 0 find it already there.
		encryptAttachments(first, 0); // the AES key is here now
		newmailActivity compose = ReadSendTest.compose(SENDER, READER);
		okToCompose(compose, attachThroughTheBrowser(compose, "a.txt", "c.txt"));
		// Deleting c.txt after attaching makes its encryption fail to read the file.
		Files.delete(new File(docs, "c.txt").toPath()); // gone since it was attached
		encryptActivity enc = SecureMailTest.openEncrypt(compose);
		enc.findViewById(R.id.img_encrypt_file).performClick();
		attach_encryptActivity files = AppTestSupport.follow(enc, attach_encryptActivity.class);
		List<String> plain = listed(files);
		pickCipher(files, 0);
		// The failure is reported with a toast and leaves the whole list as it was, a.txt
		// included.
		AppTestSupport.waitFor(() -> "Loi ma hoa file".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(plain, listed(files));

		// encrypted, then a key fetched for another cipher: the list stays as the encryption left it
		Files.write(new File(docs, "c.txt").toPath(), "back".getBytes());
		// Toggles the tick box on row 1 once c.txt exists again, before encrypting with cipher 0.
		ContactsTemplatesTest.rows(files, R.id.lv_attachencrypt).getChildAt(1).findViewById(R.id.cb_row_att).performClick();
		pickCipher(files, 0);
		AppTestSupport.waitFor(() -> listed(files).get(1).endsWith(".enc3"));
		List<String> encrypted = listed(files);
		// Cipher 1 has no key yet, so a key fetch shows the Next dialog. The list must keep the
		// encrypted names.
		pickCipher(files, 1);
		SecureMailTest.latestDialogWith(files.getString(R.string.Next));
		assertEquals(encrypted, listed(files));
	}

	@Test
	public void theReaderDownloadsAndDecryptsEachCipherToTheOriginalBytes() throws Exception {
		// The reader's account is saved so that readNewest can log in as the reader.
		DB_EmailLoginManager_Adapter db = new DB_EmailLoginManager_Adapter(RuntimeEnvironment.getApplication());
		db.open();
		EmailLoginManager reader = new EmailLoginManager();
		reader.setUsername(READER);
		reader.setPassword("secret");
		db.insert(reader);
		db.close();
		// The two arrays pair up by cipher index: each suffix is the one written on encryption,
		// and each name is the one added on decryption.
		String[] suffixes = { "enc3", "enc1", "enc2", "enc4" }, names = { "AES", "DES", "3DES", "ENC4" };
		// Decrypted copies are written under EncryptEmail/FileDecrypt on external storage.
		File decrypted = new File(Environment.getExternalStorageDirectory(), "EncryptEmail/FileDecrypt");
		for (int i = 0; i < 4; i++) {
			newmailActivity compose = ReadSendTest.compose(SENDER, READER);
			okToCompose(compose, attachThroughTheBrowser(compose, "a.txt", "b.bin"));
			encryptAttachments(compose, i);
			// Each pass sends one more mail, so the reader's newest message is number i+1.
			readmailActivity read = SecureMailTest.readNewest(servers, i + 1);
			// The same mail is downloaded twice to show where a second copy of a name goes.
			for (int copy = 0; copy < 2; copy++) { // the second copy of a name goes to a numbered folder
				read.findViewById(R.id.img_readmail_int_attach).performClick();
				attach_download_Activity down = AppTestSupport.follow(read, attach_download_Activity.class);
				down.findViewById(R.id.btn_attach_down).performClick();
				SecureMailTest.latestDialogWith(down.getString(R.string.Next)).getButton(DialogInterface.BUTTON_POSITIVE)
						.performClick();
				// For AES the output name is "a.txt.enc3.de.AES.txt", whatever the original file
				// type.
				File outA = new File(decrypted, "a.txt." + suffixes[i] + ".de." + names[i] + ".txt");
				File outB = new File(decrypted, "b.bin." + suffixes[i] + ".de." + names[i] + ".txt");
				// The expected lengths are 10, the length of "alpha text", and the 7 bytes of
				// BINARY.
				AppTestSupport.waitFor(() -> outA.length() == 10 && outB.length() == BINARY.length);
				assertEquals(names[i], "alpha text", new String(Files.readAllBytes(outA.toPath())));
				assertArrayEquals(names[i], BINARY, Files.readAllBytes(outB.toPath()));
				// The outputs are deleted so that the second pass waits for fresh files, not the
				// first pass's.
				outA.delete();
				outB.delete();
			}
			File downloads = new File(Environment.getExternalStorageDirectory(), "downloaddir");
			assertTrue(new File(downloads, "b.bin." + suffixes[i]).isFile());
			// The second download of b.bin.enc3 goes to a folder named by the file name plus "0",
			// here downloaddir/b.bin.enc30/.
			assertTrue(new File(downloads, "b.bin." + suffixes[i] + "0/b.bin." + suffixes[i]).isFile());
		}

		// a damaged encrypted file is reported, and leaves no decrypted file
		InboxTest.deliverMime(servers, SENDER, READER, "damaged", Message.RecipientType.TO, "x.txt.enc3");
		// Four mails were sent above, so this one is the fifth.
		readmailActivity read = SecureMailTest.readNewest(servers, 5);
		read.findViewById(R.id.img_readmail_int_attach).performClick();
		attach_download_Activity down = AppTestSupport.follow(read, attach_download_Activity.class);
		down.findViewById(R.id.btn_attach_down).performClick();
		SecureMailTest.latestDialogWith(down.getString(R.string.Next)).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		AppTestSupport.waitFor(() -> "Loi giai ma".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(decrypted, "x.txt.enc3.de.AES.txt").exists());
		// a download the server cannot give is reported
		servers.stop();
		down.findViewById(R.id.btn_attach_down).performClick();
		AppTestSupport.waitFor(() -> "Loi tai file".equals(ShadowToast.getTextOfLatestToast()));
	}
}
