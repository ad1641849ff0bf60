package exam.RealtimeSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests: the stand-in server (stubs/server) up on a data folder emptied before each
 * test, and the app started as a person starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final Path DATA = Paths.get("target", "standin-data").toAbsolutePath();

	List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void standIn() throws Exception {
		Files.createDirectories(DATA);
		for (File f : DATA.toFile().listFiles()) {
			f.delete();
		}
		// One server a JVM, whichever sandbox class loader comes first.
		if (System.getProperty("standin.started") == null) {
			stubs.StandInServer.start(DATA, Paths.get("stubs", "standin.p12"));
			System.setProperty("standin.started", "1");
		}
	}

	@After
	public void close() {
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
	}

	static void serve(String name, String text, String charset) throws Exception {
		Files.write(DATA.resolve(name), text.getBytes(Charset.forName(charset)));
	}

	static String served(String name) throws Exception {
		Path p = DATA.resolve(name);
		return Files.exists(p) ? new String(Files.readAllBytes(p), "UTF-8") : "";
	}

	/** A file of the app's own files folder, or null. */
	static String file(String name) throws Exception {
		File f = new File(app().getFilesDir(), name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : null;
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences pref() {
		return app().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Starts the launcher, answers its splash with the splash's own result, and waits for the notice check. */
	RealtimeSubway startApp() throws Exception {
		RealtimeSubway main = Robolectric.buildActivity(RealtimeSubway.class).setup().get();
		Intent splashIntent = shadowOf(main).getNextStartedActivity();
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
		shadowOf(main).receiveResult(splashIntent, shadowOf(splash.get()).getResultCode(),
				shadowOf(splash.get()).getResultIntent());
		waitFor(() -> main.pd != null && !main.pd.isShowing());
		return main;
	}

	/** Presses a dialog's positive button and returns the address it opened. */
	static String click(Activity main, AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(main).getNextStartedActivity().getDataString();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(RealtimeSubway main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return (T) f;
			}
		}
		return null;
	}

	/** The search tab, once its station list is read. */
	static Tab2 search(RealtimeSubway main) throws Exception {
		waitFor(() -> {
			Tab2 t = page(main, Tab2.class);
			return t != null && t.pd != null && !t.pd.isShowing();
		});
		return page(main, Tab2.class);
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			names.add(item instanceof Tab2.List_Title_Contents ? ((Tab2.List_Title_Contents) item).getStationName()
					: ((Tab1.List_Title_Contents) item).getStationName());
		}
		return names;
	}

	/** Taps the row of a station in the list and returns the screen it asked for. */
	static Intent tap(Activity main, ListView list, String station) {
		shadowOf(list).performItemClick(rows(list).indexOf(station));
		return shadowOf(main).getNextStartedActivity();
	}

	/** Starts the app and opens the arrival screen of a station tapped in the search tab. */
	Subway_Info station(String name) throws Exception {
		RealtimeSubway main = startApp();
		return open(Subway_Info.class, tap(main, search(main).listview, name));
	}

	static void chooseTab(RealtimeSubway main, int position) {
		main.getActionBar().selectTab(main.getActionBar().getTabAt(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent opens Subway_Info with these five extras. */
	static void assertStation(Intent open, String... extras) {
		assertEquals(Subway_Info.class.getName(), open.getComponent().getClassName());
		String[] names = { "StationName", "StationNo", "LineName", "LineNo", "TimeTable" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(extras[i], open.getStringExtra(names[i]));
		}
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}
}
