package uit.mmt02;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Runs the app's background work to its end and follows the screens it opens. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the screen that the given activity started last. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getName() + " but got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
