/*
 * Tests the settings tab. The black button stores 2 and rebuilds the pages in black with white
 * station names, and the white button stores 1 and raises the favourites refresh flag. The map
 * button opens Subway_MAP, which finishes at once after starting either the first installed map
 * app of its list or that app's market page.
 */
package exam.RealtimeSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;

public class SettingsTest extends AppTest {

	/**
	 * The settings page is tab index 2.
	 */
	static Tab3 settings(RealtimeSubway main) {
		chooseTab(main, 2);
		return page(main, Tab3.class);
	}

	/**
	 * Registers the package and a launcher activity, so a launch intent for that package resolves
	 * in Robolectric's package manager.
	 */
	static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(app().getPackageManager()).installPackage(info);
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = packageName;
		launcher.activityInfo.name = packageName + ".Main";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
	}

	/** Taps the map button and opens what it starts; returns what Subway_MAP starts in turn. */
	Intent map(RealtimeSubway main) {
		settings(main).getView().findViewById(R.id.map_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Subway_MAP.class.getName(), intent.getComponent().getClassName());
		Subway_MAP map = open(Subway_MAP.class, intent);
		// Subway_MAP closes itself as soon as it has started its target.
		assertTrue(map.isFinishing());
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void blackBackgroundRebuildsThePages() throws Exception {
		RealtimeSubway main = startApp();
		search(main);
		settings(main).getView().findViewById(R.id.black_button).performClick();
		assertEquals(2, pref().getInt("background_color", 1));

		// Leaving for tab 0 rebuilds the pages, so the search tab and the settings page both come
		// back black.
		chooseTab(main, 0);
		Tab2 tab = search(main);
		assertEquals(Color.BLACK, ((ColorDrawable) tab.getView().getBackground()).getColor());
		TextView name = tab.listview.getAdapter().getView(0, null, tab.listview).findViewById(R.id.toptext);
		// On a black page the station names turn white.
		assertEquals(Color.WHITE, name.getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) settings(main).getView().getBackground()).getColor());

		settings(main).getView().findViewById(R.id.white_button).performClick();
		assertEquals(1, pref().getInt("background_color", 2));
		assertEquals(1, pref().getInt("is_favorite_refresh_ready", 0));
	}

	@Test
	public void mapOpensTheFirstInstalledAppOfItsList() throws Exception {
		RealtimeSubway main = startApp();
		// With neither app installed, the market page of net.orizinal.subway is opened.
		assertEquals("market://details?id=net.orizinal.subway", map(main).getDataString());

		install("com.kfmes.subway");
		install("net.orizinal.subway");
		// net.orizinal.subway wins even though it was installed second, so the order of the list
		// decides and not the install order.
		assertEquals("net.orizinal.subway", map(main).getComponent().getPackageName());
	}
}
