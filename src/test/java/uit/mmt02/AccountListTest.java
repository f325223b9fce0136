/*
 * Robolectric tests of the saved-account list. Before each test four accounts are stored with
 * passwords pw0 to pw3 and new-mail counts 1 to 4. The tests check the count shown per row, that
 * browsing needs a ticked account, and that browsing opens one tab per account chosen by mail
 * domain. They also check that removing ticked accounts restarts the list with only the others.
 */
package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import uit.mmt02.activity.ListMailActivity;
import uit.mmt02.activity.getGmailActivity;
import uit.mmt02.activity.getHotmailActivity;
import uit.mmt02.activity.getNoiboActivity;
import uit.mmt02.activity.getYahooActivity;
import uit.mmt02.activity.loginActivity;
import uit.mmt02.activity.showMailActivity;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.doituong.EmailLoginManager;

@RunWith(RobolectricTestRunner.class)
public class AccountListTest {
	/**
	 * Order matters: the tests find accounts by row position and expect insertion order.
	 */
	static final String[] USERS = { "an@gmail.com", "binh@yahoo.com", "chi@hotmail.com", "dung@uit.edu.vn" };

	@Before
	public void savedAccounts() {
		DB_EmailLoginManager_Adapter db = new DB_EmailLoginManager_Adapter(RuntimeEnvironment.getApplication());
		db.open();
		for (int i = 0; i < USERS.length; i++) {
			EmailLoginManager e = new EmailLoginManager();
			e.setUsername(USERS[i]);
			e.setPassword("pw" + i);
			e.setNewmail(i + 1);
			db.insert(e);
		}
		db.close();
	}

	/**
	 * Laying out with a fixed 2000-pixel height creates a child view for every row, so getChildAt
	 * can reach all four.
	 */
	static ListView rows(ListMailActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview_listmail);
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void browsingTickedAccountsOpensOneTabPerAccount() {
		ListMailActivity a = Robolectric.setupActivity(ListMailActivity.class);
		ListView list = rows(a);
		assertEquals(USERS.length, list.getAdapter().getCount());
		TextView count = (TextView) list.getChildAt(2).findViewById(R.id.txt_newmail);
		assertEquals(a.getString(R.string.newmail) + "  3", count.getText().toString());

		// Nothing is ticked yet, so browsing must show the warning dialog instead of starting a
		// screen.
		a.findViewById(R.id.btn_listmail_duyet).performClick();
		assertEquals("Chon it nhat 1 email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// item_mark ticks every row, so all four usernames are sent in listUsername in list order.
		shadowOf(a).clickMenuItem(R.id.item_mark);
		a.findViewById(R.id.btn_listmail_duyet).performClick();
		Intent browse = shadowOf(a).getNextStartedActivity();
		assertEquals(Arrays.asList(USERS), browse.getStringArrayListExtra("listUsername"));
		showMailActivity tabs = Robolectric.buildActivity(showMailActivity.class, browse).setup().get();
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		Class<?>[] screens = { getGmailActivity.class, getYahooActivity.class, getHotmailActivity.class,
				getNoiboActivity.class };
		int[] icons = { R.drawable.gmail_icon, R.drawable.yahoo_icon, R.drawable.hotmail_icon, R.drawable.mdaemon };
		// Each tab is tagged with its username. It opens the screen for that domain with the login
		// and password as extras, and shows that domain's icon. The uit.edu.vn address gets
		// getNoiboActivity and the mdaemon icon.
		for (int i = 0; i < 4; i++) {
			ShadowTabHost.ShadowTabSpec spec = shadowOf(host.getSpecByTag(USERS[i]));
			Intent tab = spec.getContentAsIntent();
			assertEquals(screens[i].getName(), tab.getComponent().getClassName());
			assertEquals(USERS[i], tab.getStringExtra("USERNAMELOGIN"));
			assertEquals("pw" + i, tab.getStringExtra("PASSWORDLOGIN"));
			assertEquals(icons[i], shadowOf(spec.getIndicatorIcon()).getCreatedFromResId());
		}
	}

	@Test
	public void unmarkAllThenRemoveTickedAccounts() {
		ListMailActivity a = Robolectric.setupActivity(ListMailActivity.class);
		// Marking and then unmarking must leave every box clear, so only the two clicks below
		// count.
		shadowOf(a).clickMenuItem(R.id.item_mark);
		shadowOf(a).clickMenuItem(R.id.item_unmark);
		ListView list = rows(a);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertTrue(!((CheckBox) list.getChildAt(i).findViewById(R.id.cb_adapter_check)).isChecked());
		}
		list.getChildAt(0).findViewById(R.id.cb_adapter_check).performClick();
		list.getChildAt(3).findViewById(R.id.cb_adapter_check).performClick();
		shadowOf(a).clickMenuItem(R.id.item_removeEmailLogin);
		// Removal starts a fresh ListMailActivity and finishes this one, rather than refreshing in
		// place.
		ListMailActivity reopened = AppTestSupport.follow(a, ListMailActivity.class);
		assertTrue(a.isFinishing()); // back does not lead to the removed accounts
		ListView left = rows(reopened);
		assertEquals(2, left.getAdapter().getCount());
		assertEquals(new ArrayList<>(Arrays.asList("binh@yahoo.com", "chi@hotmail.com")),
				new ArrayList<>(Arrays.asList(((EmailLoginManager) left.getAdapter().getItem(0)).getUsername(),
						((EmailLoginManager) left.getAdapter().getItem(1)).getUsername())));

		// The new-mail button must lead to loginActivity; follow fails the test if another screen
		// starts.
		reopened.findViewById(R.id.btn_listmail_newmail).performClick();
		AppTestSupport.follow(reopened, loginActivity.class);
	}
}
