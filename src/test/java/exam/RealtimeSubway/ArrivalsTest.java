package exam.RealtimeSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The arrival screen of a station tapped in the search tab, against the stand-in server. */
public class ArrivalsTest extends AppTest {

	static final String ARRIVALS = "1002000222\t1002\tl1\t성수행\t전역 도착\n"
			+ "1002000222\t1002\tr1\t신도림행\t3분 후 (역삼)\n"
			+ "1002000221\t1002\tl1\t성수행\t역삼 도착\n";

	/** Each row's three texts, joined by '|'. */
	static List<String> shown(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh with a null convertView. A TextView the row lacks is
			// skipped, so a two-text row joins only two texts.
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<>();
			for (int id : new int[] { R.id.toptext, R.id.toptext2, R.id.bottomtext }) {
				TextView t = row.findViewById(id);
				if (t != null) {
					texts.add(t.getText().toString());
				}
			}
			rows.add(String.join("|", texts));
		}
		return rows;
	}

	static List<String> arrivals(Subway_Info info) throws Exception {
		// Arrivals arrive off the main thread, and waitFor idles the main looper until the adapter
		// is set.
		waitFor(() -> info.LV_Contents.getAdapter() != null);
		return shown(info.LV_Contents);
	}

	@Test
	public void arrivalsShowAsDestinationRowsAndRefresh() throws Exception {
		serve("arrivals.txt", ARRIVALS, "UTF-8");
		Subway_Info info = station("강남");

		// Only the two 1002000222 rows appear, because the server keeps lines whose statnId
		// matches. Each row's toptext is empty, which is why every string starts with '|'.
		assertEquals(Arrays.asList("|→ 성수행|전역 도착", "|→ 신도림행|3분 후 (역삼)"), arrivals(info));
		assertEquals(Arrays.asList("강남역|2호선"), shown(info.LV_Title));
		// The stub AdView turns light grey when loadAd is called, so this checks that the banner
		// was loaded.
		assertEquals(Color.LTGRAY, ((ColorDrawable) info.findViewById(R.id.admobView).getBackground()).getColor());

		serve("arrivals.txt", "1002000222\t1002\tl2\t내선순환\t곧 도착\n", "UTF-8");
		// The next pass is built on the polling thread: until the main thread takes it, the list
		// on screen keeps the rows it counted.
		ListAdapter onScreen = info.LV_Contents.getAdapter();
		// This loop sleeps without idling the main looper. The polling thread can swap in its new
		// adapter object, but nothing posted to the main thread runs yet.
		for (long end = System.currentTimeMillis() + 15000; info.adapter_Contents == onScreen; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
		// The ListView still counts from the old adapter, so the rows on screen and the count it
		// draws from stay in step.
		assertEquals(info.LV_Contents.getCount(), onScreen.getCount());
		// waitFor idles the looper, which lets the queued update reach the list.
		waitFor(() -> shown(info.LV_Contents).equals(Arrays.asList("|→ 내선순환|곧 도착")));
	}

	@Test
	public void noArrivalsAndAnUnsuccessfulReplyEachShowTheirRow() throws Exception {
		serve("arrivals.txt", ARRIVALS, "UTF-8");
		assertEquals(Arrays.asList(" | |도착 정보가 없습니다."), arrivals(station("선릉")));
		assertEquals(Arrays.asList("도착 정보가 제공되지 않습니다.| |차후 업데이트 예정"), arrivals(station("양재")));
	}

	@Test
	public void offlineShowsTheNetworkErrorToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Both mobile and wifi are reported disconnected, so neither counts as a connection.
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		arrivals(station("강남"));
		assertEquals("네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextButtonOpensANeighbour() throws Exception {
		Subway_Info info = station("강남");
		info.findViewById(R.id.next_button).performClick();
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		// In the link file 강남 sits between 역삼 and 교대, so the previous station comes first (△) and
		// the next second (▼).
		assertEquals("△역삼역", shadowOf(next).getItems()[0].toString());
		assertEquals("▼교대역", shadowOf(next).getItems()[1].toString());

		shadowOf(next).clickOnItem(1);
		Intent open = shadowOf(info).getNextStartedActivity();
		assertStation(open, "교대", "1002000223", "2호선", "1002", "https://subway-notice.example/notice/timetable_1002000223.html");
		Subway_Info neighbour = open(Subway_Info.class, open);
		arrivals(neighbour);
		assertEquals(Arrays.asList("교대역|2호선"), shown(neighbour.LV_Title));
	}

	@Test
	public void aStationOnTwoRunsOpensItsFourthNeighbour() throws Exception {
		Subway_Info info = station("강남");
		// The dialog reads this file when the button is pressed, so a file written after the
		// screen opened still counts. On the second run 강남 lies between 남부터미널 and 양재, so the items
		// are △역삼, ▼교대, △남부터미널, ▼양재, and index 3 is 양재.
		Files.write(new File(app().getFilesDir(), "subway_link_info.txt").toPath(), ("1002000221=역삼=2호선=1002\t1002000222=강남=2호선=1002\t1002000223=교대=2호선=1002\n"
				+ "1003000341=남부터미널=3호선=1003\t1002000222=강남=2호선=1002\t1003000342=양재=3호선=1003\n").getBytes("UTF-8"));
		info.findViewById(R.id.next_button).performClick();
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("▼양재역", shadowOf(next).getItems()[3].toString());

		shadowOf(next).clickOnItem(3);
		assertStation(shadowOf(info).getNextStartedActivity(), "양재", "1003000342", "3호선", "1003",
				"https://subway-notice.example/notice/timetable_1003000342.html");
	}
}
