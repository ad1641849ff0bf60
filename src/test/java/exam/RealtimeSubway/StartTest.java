/*
 * Tests start-up. The launcher has three tabs with search selected and counts one use. Its splash,
 * started for result with Splash_END, returns RESULT_OK at once with a background that follows the
 * stored colour.
 */
package exam.RealtimeSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppTest {

	@Test
	public void mainScreenOpensWithThreeTabsOnSearch() throws Exception {
		RealtimeSubway main = startApp();

		assertEquals(3, main.getActionBar().getTabCount());
		// Index 1 is the search tab; the action bar and the ViewPager agree on it.
		assertEquals(1, main.getActionBar().getSelectedNavigationIndex());
		assertEquals(1, main.mViewPager.getCurrentItem());
		// use_count goes from none to 1 on the first start.
		assertEquals(1, pref().getInt("use_count", 0));
	}

	@Test
	public void splashReturnsOkWithTheChosenBackground() throws Exception {
		RealtimeSubway main = Robolectric.buildActivity(RealtimeSubway.class).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RealtimeSubway.Splash_END, started.requestCode);
		Intent splashIntent = started.intent;
		assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());

		SplashActivity white = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		// The splash sets RESULT_OK and finishes during setup, so no timer has to pass.
		assertEquals(Activity.RESULT_OK, shadowOf(white).getResultCode());
		assertTrue(white.isFinishing());
		assertEquals(Color.WHITE, ((ColorDrawable) white.layout.getBackground()).getColor());

		// A stored 2 makes the next splash black.
		pref().edit().putInt("background_color", 2).commit();
		SplashActivity black = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(black).getResultCode());
		assertEquals(Color.BLACK, ((ColorDrawable) black.layout.getBackground()).getColor());
	}
}
