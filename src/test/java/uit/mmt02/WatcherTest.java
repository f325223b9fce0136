package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import uit.mmt02.activity.ListMailActivity;
import uit.mmt02.activity.getGmailActivity;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.doituong.EmailLoginManager;
import uit.mmt02.service.myService;
import uit.mmt02.stubs.MailServers;

@RunWith(RobolectricTestRunner.class)
public class WatcherTest {
	/**
	 * Two Gmail accounts, so three pollers with a single xulyrieng_gmail means one thread per
	 * provider, not per account.
	 */
	static final String[] USERS = { "an@gmail.com", "binh@yahoo.com", "chi@hotmail.com", "an2@gmail.com" };
	MailServers servers;

	@Before
	public void setUp() {
		servers = MailServers.start();
		DB_EmailLoginManager_Adapter db = new DB_EmailLoginManager_Adapter(RuntimeEnvironment.getApplication());
		db.open();
		for (String user : USERS) {
			servers.addUser(user, "secret");
			// Each inbox starts with one old message, so only mail delivered later counts as new.
			servers.deliver("x@uit.edu.vn", user, "old", "old mail");
			EmailLoginManager e = new EmailLoginManager();
			e.setUsername(user);
			e.setPassword("secret");
			db.insert(e);
		}
		db.close();
	}

	@After
	public void stop() {
		servers.stop();
	}

	/** The polling threads, by provider (one per provider, whatever the number of accounts). */
	static List<String> pollers() {
		List<String> found = new ArrayList<String>();
		// Scans every live thread's stack; each matching frame adds an entry, so a poller with two
		// matching frames would be counted twice.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getMethodName().startsWith("xulyrieng_")) {
					found.add(frame.getMethodName());
				}
			}
		}
		return found;
	}

	@Test
	public void aNewMailIsNotifiedAndOpensItsInboxUntilTheServiceStops() throws Exception {
		ListMailActivity accounts = Robolectric.setupActivity(ListMailActivity.class);
		shadowOf(accounts).clickMenuItem(R.id.item_mark);
		accounts.findViewById(R.id.btn_listmail_startService).performClick();
		Intent start = shadowOf(accounts).getNextStartedService();
		assertEquals(myService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the started intent, so the service is built and started by hand
		// from it, here with flags 0 and start id 1.
		ServiceController<myService> service = Robolectric.buildService(myService.class, start).create().startCommand(0, 1);
		AppTestSupport.waitFor(() -> pollers().size() == 3);
		// Of the three poller frames, exactly one may be Gmail's.
		assertEquals(1, pollers().stream().filter(m -> m.equals("xulyrieng_gmail")).count());

		NotificationManager nm = (NotificationManager) accounts.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shadowNm = shadowOf(nm);
		// started again, as a second tap on start does: the pollers of the first start end
		service.startCommand(0, 2);
		Thread.sleep(3000); // the pollers have counted the old mail
		// After the restart the count must come back to three, not six.
		AppTestSupport.waitFor(() -> pollers().size() == 3);
		// Delivered only after the old mail was counted, so this is the one message that should
		// notify.
		servers.deliver("y@uit.edu.vn", "an@gmail.com", "new", "new mail");
		AppTestSupport.waitFor(() -> shadowNm.getAllNotifications().size() == 1);
		Notification n = shadowNm.getAllNotifications().get(0);
		// The ticker is the address followed directly by the havanewmail string, with no
		// separator.
		assertEquals("an@gmail.com" + accounts.getString(R.string.havanewmail), n.tickerText.toString());
		// The PendingIntent's shadow gives back the intent it wraps.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(getGmailActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("notification", false));
		assertEquals("an@gmail.com", open.getStringExtra("USERNAMELOGIN"));

		getGmailActivity inbox = Robolectric.buildActivity(getGmailActivity.class, open).setup().get();
		// Opening the inbox from the notification must cancel it and list both messages, the new
		// one first.
		AppTestSupport.waitFor(() -> shadowNm.getAllNotifications().isEmpty() && InboxTest.list(inbox).getAdapter() != null
				&& InboxTest.subjects(inbox).size() == 2);
		assertEquals("new", InboxTest.subjects(inbox).get(0));

		accounts.findViewById(R.id.btn_listmail_stopService).performClick();
		assertEquals(myService.class.getName(), shadowOf(accounts).getNextStoppedService().getComponent().getClassName());
		// The stop click only records the stop request, so destroy is called on the controller to
		// run the service's shutdown.
		service.destroy();
		AppTestSupport.waitFor(() -> pollers().isEmpty());
	}
}
