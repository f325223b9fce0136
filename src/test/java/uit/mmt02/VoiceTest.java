/*
 * Drives the voice attachment feature end to end against the MailServers test servers. A clip is
 * recorded in attach_send_manager, and a second add on the taken name goes through the rename
 * dialog. The clip is sent to two recipients, and both inboxes show the voice icon. The reader
 * downloads and plays it on voice_download_Activity and again from attach_download_Activity, and a
 * clip the player cannot open is reported by a toast. A second test checks that a voice name
 * climbing out of the download folder opens no dialog. DeviceMedia.clip writes a small file and
 * tells ShadowMediaPlayer its length, so every duration shown comes from those registrations.
 */
package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import uit.mmt02.activity.attach_download_Activity;
import uit.mmt02.activity.attach_send_manager;
import uit.mmt02.activity.getYahooActivity;
import uit.mmt02.activity.newmailActivity;
import uit.mmt02.activity.readmailActivity;
import uit.mmt02.activity.voice_download_Activity;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.doituong.EmailLoginManager;
import uit.mmt02.doituong.attach;
import uit.mmt02.stubs.DeviceMedia;
import uit.mmt02.stubs.MailServers;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * Started before each test and stopped after it.
	 */
	MailServers servers;

	@Before
	public void setUp() {
		servers = MailServers.start();
		// Three mailboxes: the sender, the reader and a second recipient whose inbox is checked
		// for the voice icon too.
		servers.addUser(SecureMailTest.SENDER, "secret");
		servers.addUser(SecureMailTest.READER, "secret");
		servers.addUser("an2@gmail.com", "secret");
	}

	@After
	public void stop() {
		servers.stop();
	}

	static void click(Dialog d, int id) {
		// The id is looked up in the dialog's own view tree, since a dialog's views live in its
		// own window, not in the activity's.
		d.findViewById(id).performClick();
	}

	@Test
	public void aRecordedVoiceIsPlayedBackSentAndPlayedByTheReader() throws Exception {
		String voice = Environment.getExternalStorageDirectory() + "/EncryptEmail/voice/voice.3gpp";
		// Two recipients separated by ';', so the send delivers two messages, which the wait for
		// two received messages later counts.
		newmailActivity compose = ReadSendTest.compose(SecureMailTest.SENDER, SecureMailTest.READER + ";an2@gmail.com");
		compose.findViewById(R.id.img_newmail_voice_att).performClick();
		attach_send_manager manager = AppTestSupport.follow(compose, attach_send_manager.class);

		// record, stop, play back, OK
		manager.findViewById(R.id.btn_voice_send_add).performClick();
		// The record dialog opened by the add click is taken as the latest dialog shown.
		Dialog record = ShadowDialog.getLatestDialog();
		assertEquals("Path:" + voice, ((TextView) record.findViewById(R.id.txt_recordaudio_path_file)).getText().toString());
		// Registered before the first start, so the path already holds a file when recording
		// begins.
		DeviceMedia.clip(voice, 3000); // what the device's recorder leaves
		// stopped and started again within the second: one timer counts
		click(record, R.id.btn_recordaudio_start_record);
		click(record, R.id.btn_recordaudio_stop_record);
		click(record, R.id.btn_recordaudio_start_record);
		// Runs the main looper's posted work for one second of simulated time, so the dialog's
		// timer can update.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("00:02", ((TextView) record.findViewById(R.id.txt_recordaudio_time_record)).getText().toString());
		// Registers the 3000 ms length again before stopping; the play-back row then shows it as
		// 00:03.
		DeviceMedia.clip(voice, 3000);
		click(record, R.id.btn_recordaudio_stop_record);
		assertEquals(View.VISIBLE, record.findViewById(R.id.ln_recordaudio_play_recorded).getVisibility());
		assertEquals("00:03", ((TextView) record.findViewById(R.id.txt_recordaudio_musicDuration_record)).getText().toString());
		click(record, R.id.tgbtn_recordaudio_playPauseButton_record);
		// A checked toggle after the click means playback of the recorded clip started.
		assertTrue(((ToggleButton) record.findViewById(R.id.tgbtn_recordaudio_playPauseButton_record)).isChecked());
		click(record, R.id.btn_recordaudio_OK);
		ListView rows = ContactsTemplatesTest.rows(manager, R.id.lv_attachsend);
		// OK adds the recorded path as the first row of the attachment list.
		assertEquals(voice, ((attach) rows.getAdapter().getItem(0)).getStr_attach());

		// the name exists now: the rename dialog leads to a new name
		manager.findViewById(R.id.btn_voice_send_add).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		click(rename, R.id.rdb_checknamevoice_doiten);
		((EditText) rename.findViewById(R.id.et_checknamevoice_tenmoi)).setText("hello");
		// Choosing rename with the name hello makes the next record dialog target hello.3gpp in
		// the same voice folder.
		click(rename, R.id.btn_checknamevoice_ok);
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) second.findViewById(R.id.txt_recordaudio_path_file)).getText().toString()
				.endsWith("/EncryptEmail/voice/hello.3gpp"));
		click(second, R.id.btn_recordaudio_Cancel);

		// Returns the attachment list to the compose screen before sending.
		AttachmentTest.okToCompose(compose, manager);
		compose.findViewById(R.id.img_newmail_send).performClick();

		// the reader sees the voice icon, downloads the voice and plays it
		DB_EmailLoginManager_Adapter db = new DB_EmailLoginManager_Adapter(compose);
		db.open();
		EmailLoginManager reader = new EmailLoginManager();
		reader.setUsername(SecureMailTest.READER);
		reader.setPassword("secret");
		db.insert(reader);
		db.close();
		// The send runs off the test thread, so this waits until the server holds both copies, one
		// per recipient, before any inbox is opened.
		AppTestSupport.waitFor(() -> servers.provider.getReceivedMessages().length == 2);
		// The second recipient's Gmail inbox also marks the message with the voice icon.
		Activity gmail = InboxTest.open(uit.mmt02.activity.getGmailActivity.class, "an2@gmail.com");
		assertEquals(View.VISIBLE, InboxTest.row(gmail, 0).findViewById(R.id.image_duyetmail_voice).getVisibility());
		Activity inbox = InboxTest.open(getYahooActivity.class, SecureMailTest.READER);
		assertEquals(View.VISIBLE, InboxTest.row(inbox, 0).findViewById(R.id.image_duyetmail_voice).getVisibility());
		InboxTest.row(inbox, 0).performClick();
		readmailActivity read = AppTestSupport.follow(inbox, readmailActivity.class);
		assertEquals(View.VISIBLE, read.findViewById(R.id.img_readmail_voice).getVisibility());
		read.findViewById(R.id.img_readmail_voice).performClick();
		Intent openVoices = shadowOf(read).getNextStartedActivity();
		// Built from the intent readmailActivity started; openVoices is kept so the same screen
		// can be built again for the damaged-file case.
		ActivityController<voice_download_Activity> screen = Robolectric.buildActivity(voice_download_Activity.class,
				openVoices).setup();
		voice_download_Activity voices = screen.get();
		ListView list = (ListView) voices.findViewById(R.id.lv_attach_voice);
		assertEquals("voice.3gpp", list.getAdapter().getItem(0));
		String downloaded = Environment.getExternalStorageDirectory() + "/downloaddir/voice.3gpp";
		// The folder is made and a 3000 ms length registered for the download path; deleting the
		// file afterwards means its presence after the item click shows the app fetched it from
		// the mail.
		new File(downloaded).getParentFile().mkdirs();
		DeviceMedia.clip(downloaded, 3000);
		new File(downloaded).delete(); // the player knows the clip; the file comes from the mail
		list.performItemClick(null, 0, 0);
		// The play dialog is awaited because the download runs in the background before it
		// appears.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tgbtn_playPauseButton) != null);
		Dialog play = ShadowDialog.getLatestDialog();
		assertTrue(new File(downloaded).isFile());
		// The 3000 ms registered for the downloaded path shows as 00:03.
		assertEquals("00:03", ((TextView) play.findViewById(R.id.txt_musicDuration)).getText().toString());
		click(play, R.id.tgbtn_playPauseButton);
		// The player is read through playerOf, from the private mediaPlayer field.
		ShadowMediaPlayer player = shadowOf(playerOf(voices));
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		click(play, R.id.btn_cancelplayaudio);
		// Cancel only pauses the player; it reaches END only when the screen is destroyed.
		assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
		screen.destroy(); // leaving the screen ends the player
		assertEquals(ShadowMediaPlayer.State.END, player.getState());

		// downloaded from the attachment screen, the voice is played too
		read.findViewById(R.id.img_readmail_int_attach).performClick();
		AppTestSupport.follow(read, attach_download_Activity.class).findViewById(R.id.btn_attach_down).performClick();
		// Passes once a dialog other than the first play dialog has a play toggle, i.e. a play
		// dialog opened from the attachment screen.
		AppTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d != play && d.findViewById(R.id.tgbtn_playPauseButton) != null));

		// a voice the player cannot open is reported
		ShadowMediaPlayer.addException(DataSource.toDataSource(downloaded), new IOException("damaged"));
		// A fresh screen from the same intent; the file already exists, so clicking the voice
		// brings the dialog asking to redownload and replace it.
		voices = Robolectric.buildActivity(voice_download_Activity.class, openVoices).setup().get();
		((ListView) voices.findViewById(R.id.lv_attach_voice)).performItemClick(null, 0, 0);
		// The negative button declines the redownload; the toast awaited next is what the test
		// expects from the open that fails.
		SecureMailTest.latestDialogWith("redownload and replace").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.waitFor(() -> "Khong mo duoc file voice".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aVoiceNameLeadingOutOfTheDownloadFolderIsNotFetched() {
		// The attachment extra holds one name, '../../evil.3gpp', which would resolve two folders
		// above the download folder.
		android.content.Intent i = new android.content.Intent().putExtra("username", SecureMailTest.READER)
				.putExtra("loai_email", "yahoo.com").putExtra("chuoi_attach", "../../evil.3gpp;").putExtra("_stt", 1);
		voice_download_Activity voices = org.robolectric.Robolectric.buildActivity(voice_download_Activity.class, i)
				.setup().get();
		// Clears earlier dialogs, so a null latest dialog means the item click opened none.
		ShadowDialog.reset();
		((ListView) voices.findViewById(R.id.lv_attach_voice)).performItemClick(null, 0, 0);
		// Runs pending main-looper work, so any dialog the click posts would be shown before the
		// check.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	/**
	 * Reflection on the private mediaPlayer field; a renamed field makes getDeclaredField throw
	 * NoSuchFieldException and fail the test.
	 */
	static android.media.MediaPlayer playerOf(voice_download_Activity a) throws Exception {
		java.lang.reflect.Field f = voice_download_Activity.class.getDeclaredField("mediaPlayer");
		f.setAccessible(true);
		return (android.media.MediaPlayer) f.get(a);
	}
}
