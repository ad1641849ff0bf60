/*
 * Tests the timetable screen. The button on the arrival screen starts TimeTable_Web, which loads
 * the station's address. A naver-file station opens that screen on its own, and Back then closes
 * both screens. A station whose timetable is "0" gets a toast and the screen closes.
 */
package exam.RealtimeSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TimeTableTest extends AppTest {

	static Intent timetableButton(Subway_Info info) {
		info.findViewById(R.id.timetable_button).performClick();
		// Pressing the button only queues the intent; the tests build TimeTable_Web themselves
		// from it.
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(TimeTable_Web.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void timetableButtonShowsTheStationsPage() throws Exception {
		TimeTable_Web web = open(TimeTable_Web.class, timetableButton(station("강남")));
		WebView page = web.findViewById(R.id.webview);
		assertEquals("https://subway-notice.example/notice/timetable_1002000222.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void naverStationOpensTheTimetableAtOnceAndBackLeavesBoth() throws Exception {
		Subway_Info info = station("시청");
		// The start comes from the arrival screen itself rather than from a button, so the test
		// waits for it.
		waitFor(() -> shadowOf(info).peekNextStartedActivity() != null);
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(TimeTable_Web.class.getName(), intent.getComponent().getClassName());

		TimeTable_Web web = open(TimeTable_Web.class, intent);
		assertEquals("https://subway-notice.example/notice/timetable_1001000132.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertFalse(info.isFinishing());
		// Back runs onKeyDown, which finishes Subway_Info through its static _Subway_Info field as
		// well as the web screen.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		assertTrue(info.isFinishing());
	}

	@Test
	public void noTimetableSaysSoAndCloses() throws Exception {
		// 선릉's timetable extra is "0", so TimeTable_Web finishes inside onCreate.
		TimeTable_Web web = open(TimeTable_Web.class, timetableButton(station("선릉")));
		assertTrue(web.isFinishing());
		assertEquals("시간표 정보가 없습니다.", ShadowToast.getTextOfLatestToast());
	}
}
