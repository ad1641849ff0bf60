/*
 * Tests the three server jobs that run when the app starts. The notice file sets the update gate,
 * the ad preference and the dialog that is shown. Registration stores the id the server hands out
 * and then reports later starts under that id. The station-data files are downloaded only when the
 * served version number is higher than the stored one.
 */
package exam.RealtimeSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notice check, registration and the station-data update, against the stand-in server. */
public class ServerJobsTest extends AppTest {

	/**
	 * Takes the dialog the shadows saw last, which after startApp is the notice check's dialog.
	 */
	static AlertDialog notice() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void newerVersionAsksForTheUpdate() throws Exception {
		// The file is written in EUC-KR. After a comment line and the show_ad line, the update
		// line names version 9.9. Its \\n is a backslash and an n in the file, which the dialog
		// shows as a line break.
		serve("notice_subway.txt", "// notice\nshow_ad,0\n0,9.9,market://details?id=exam.RealtimeSubway,새 버전이 있습니다.\\n업데이트 하세요\n", "EUC-KR");
		RealtimeSubway main = startApp();

		AlertDialog dialog = notice();
		assertEquals("새 버전이 있습니다.\n업데이트 하세요", message(dialog));
		assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// A newer version clears is_updated, which holds stations back until the app is updated.
		assertEquals(0, pref().getInt("is_updated", 1));
		assertEquals(0, pref().getInt("show_ad", 1));
		assertEquals("market://details?id=exam.RealtimeSubway", click(main, dialog));
	}

	@Test
	public void confirmAlwaysShowsAndAnOlderVersionIsPassedOver() throws Exception {
		// 6.7 counts as not newer, so is_updated stays 1. The confirm line is shown again at each
		// start.
		serve("notice_subway.txt", "0,6.7,market://details?id=exam.RealtimeSubway,이미 최신\n1,confirm,-,운행 시간이 바뀌었습니다\n", "EUC-KR");
		startApp();
		assertEquals("운행 시간이 바뀌었습니다", message(notice()));
		assertEquals(1, pref().getInt("is_updated", 0));
		assertEquals(1, pref().getInt("show_ad", 0));

		startApp();
		assertTrue(notice().isShowing());
		assertEquals("운행 시간이 바뀌었습니다", message(notice()));
	}

	@Test
	public void numberedNoticeShowsOnce() throws Exception {
		// Notice number 5 is stored in "notice", so a later start with the same number skips it.
		serve("notice_subway.txt", "5,link,https://app-server.example/notice/event.html,새 노선 안내\n", "EUC-KR");
		RealtimeSubway main = startApp();
		AlertDialog dialog = notice();
		assertEquals("새 노선 안내", message(dialog));
		assertEquals(5, pref().getInt("notice", 0));
		assertEquals("https://app-server.example/notice/event.html", click(main, dialog));

		startApp();
		assertNotEquals("새 노선 안내", message(notice()));
	}

	@Test
	public void registrationKeepsTheHandedOutIdThenReportsAccesses() throws Exception {
		// The server hands out one more than the number of lines already in users.txt, so this
		// gives id 2.
		serve("users.txt", "1\t260101000000\n", "UTF-8");
		startApp();
		assertEquals("2", pref().getString("join_id", "null"));
		// The Access value reaches the server as twelve digits.
		assertTrue(served("users.txt").matches("1\t260101000000\n2\t\\d{12}\n"));

		startApp();
		// The second start reports an access under id 2 instead of registering again.
		assertTrue(served("accesses.txt").matches("2\t\\d{12}\n"));
	}

	@Test
	public void newerDataVersionDownloadsTheStationFiles() throws Exception {
		// The first start copies the bundled station data before the version file is served.
		search(startApp());

		serve("version_DB_subway.txt", "// station data\nVersion:2", "UTF-8");
		serve("subway_DB.txt", "성수\t1002000211\t2호선\t1002\t0\n", "UTF-8");
		serve("subway_DB_naver.txt", "// none\n", "UTF-8");
		serve("subway_link.txt", "1002000211=성수=2호선=1002\n", "UTF-8");
		// Served Version:2 is above the stored version, so this start downloads all three files
		// and the list shows the new single station.
		Tab2 tab = search(startApp());
		assertEquals(java.util.Arrays.asList("성수"), rows(tab.listview));
		assertEquals(2, pref().getInt("DB_version", 0));
		assertEquals("// none\n", file("subway_naver.txt"));
		assertEquals("1002000211=성수=2호선=1002\n", file("subway_link_info.txt"));

		// The version stays at 2, so this changed database is never fetched and 성수 remains.
		serve("subway_DB.txt", "뚝섬\t1002000210\t2호선\t1002\t0\n", "UTF-8");
		tab = search(startApp());
		assertEquals(java.util.Arrays.asList("성수"), rows(tab.listview));
	}
}
