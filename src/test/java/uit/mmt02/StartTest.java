/*
 * Checks where the app goes from its start screen under Robolectric. With no stored account,
 * Esafe2Activity starts its media player and opens IntroduceActivity, whose next image then opens
 * loginActivity. With one account inserted through DB_EmailLoginManager_Adapter, the start opens
 * ListMailActivity instead.
 */
package uit.mmt02;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import uit.mmt02.activity.IntroduceActivity;
import uit.mmt02.activity.ListMailActivity;
import uit.mmt02.activity.loginActivity;
import uit.mmt02.dataAccess.DB_EmailLoginManager_Adapter;
import uit.mmt02.doituong.EmailLoginManager;
import uit.mmt02.stubs.DeviceMedia;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void media() {
		// Registers the click sound with ShadowMediaPlayer before any activity is built; the
		// player reaching STARTED depends on Robolectric knowing that source.
		DeviceMedia.install();
	}

	@Test
	public void firstStartShowsIntroWhoseNextOpensLogin() {
		Esafe2Activity main = Robolectric.setupActivity(Esafe2Activity.class);
		// Reads the activity's mp field directly; its shadow reports the state reached during
		// setup.
		ShadowMediaPlayer player = shadowOf(main.mp);
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Takes the first intent the start screen launched; IntroduceActivity is then built from
		// that same intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroduceActivity.class.getName(), next.getComponent().getClassName());

		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, next).setup().get();
		assertTrue(intro.findViewById(R.id.img_intro_next).performClick());
		assertEquals(loginActivity.class.getName(),
				shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withASavedAccountTheStartOpensTheAccountList() {
		// The account is stored before the activity is created, because the next screen is chosen
		// while setupActivity runs create, start and resume.
		DB_EmailLoginManager_Adapter db = new DB_EmailLoginManager_Adapter(RuntimeEnvironment.getApplication());
		db.open();
		EmailLoginManager account = new EmailLoginManager();
		account.setUsername("an@gmail.com");
		account.setPassword("pw");
		db.insert(account);
		db.close();

		Esafe2Activity main = Robolectric.setupActivity(Esafe2Activity.class);
		assertEquals(ListMailActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
