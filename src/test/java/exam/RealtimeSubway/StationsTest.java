/*
 * Tests the station list of the search tab and the favourites tab. The first start copies the
 * bundled files, and the list narrows by substring or by Korean initial consonants. A long press
 * adds or removes a favourite in favorite.txt, and the is_updated gate can keep a station from
 * opening.
 */
package exam.RealtimeSubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class StationsTest extends AppTest {

	/**
	 * Bundled stations in list order; 교대 has two entries, each with its own row.
	 */
	static final String[] ALL = { "강남", "역삼", "선릉", "교대", "교대", "남부터미널", "양재", "서울역", "시청" };

	static String raw(int id) {
		// The \A delimiter makes the whole stream a single token.
		return new Scanner(app().getResources().openRawResource(id), "UTF-8").useDelimiter("\\A").next();
	}

	/** Long-presses a station and takes the single entry of its menu. */
	static AlertDialog longPress(ListView list, String station) {
		int position = rows(list).indexOf(station);
		// The listener is called directly with a null view, and the position doubles as the id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the only entry: add in the search tab, delete in the favourites tab.
		shadowOf(menu).clickOnItem(0);
		return menu;
	}

	@Test
	public void firstRunCopiesTheDataAndListsEveryStation() throws Exception {
		ListView list = search(startApp()).listview;

		assertEquals(Arrays.asList(ALL), rows(list));
		assertEquals(raw(R.raw.subway_db), file("subway_database.txt"));
		assertEquals(raw(R.raw.subway_db_naver), file("subway_naver.txt"));
		assertEquals(raw(R.raw.subway_link), file("subway_link_info.txt"));
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 is 강남; its line text carries the 2호선 colour.
		assertEquals(Color.parseColor("#33A23D"), ((TextView) row.findViewById(R.id.bottomtext)).getCurrentTextColor());
	}

	@Test
	public void searchNarrowsBySubstringAndInitialConsonants() throws Exception {
		Tab2 tab = search(startApp());

		// A plain syllable matches anywhere in the name, so 서울역 matches as well as 역삼.
		tab.searchStation.setText("역");
		assertEquals(Arrays.asList("역삼", "서울역"), rows(tab.listview));
		tab.searchStation.setText("ㄱㄴ");
		assertEquals(Arrays.asList("강남"), rows(tab.listview));
		tab.searchStation.setText("ㄴㅂㅌ");
		assertEquals(Arrays.asList("남부터미널"), rows(tab.listview));
		tab.searchStation.setText("");
		assertEquals(Arrays.asList(ALL), rows(tab.listview));
	}

	@Test
	public void initialConsonantRules() {
		// An initials run may start mid-name: ㅌ and ㅁ are the initials of 터 and 미.
		assertTrue(Tab2.SoundSearcher.matchString("남부터미널", "ㅌㅁ"));
		assertTrue(Tab2.SoundSearcher.matchString("강남", "강ㄴ"));
		// A full syllable must match whole, so 가 does not match 강.
		assertFalse(Tab2.SoundSearcher.matchString("강남", "가"));
		// A pattern longer than the name never matches.
		assertFalse(Tab2.SoundSearcher.matchString("강남", "ㄱㄴㄷ"));
	}

	@Test
	public void longPressAddsAFavouriteThatTheFavouritesTabLists() throws Exception {
		RealtimeSubway main = startApp();
		Tab2 tab = search(main);

		AlertDialog menu = longPress(tab.listview, "강남");
		assertEquals("\n★ 즐겨찾기 등록\n", shadowOf(menu).getItems()[0].toString());
		// Each favourite line holds the name, station number, line name, line number and timetable
		// address, tab-separated.
		assertEquals("강남\t1002000222\t2호선\t1002\thttps://subway-notice.example/notice/timetable_1002000222.html\n",
				file("favorite.txt"));
		assertEquals("즐겨찾기 등록 완료", ShadowToast.getTextOfLatestToast());
		assertEquals(1, pref().getInt("is_favorite_refresh_ready", 0));

		chooseTab(main, 0);
		assertEquals(Arrays.asList("강남"), rows(page(main, Tab1.class).listview));
		// Building the favourites tab clears the refresh flag.
		assertEquals(0, pref().getInt("is_favorite_refresh_ready", 1));
	}

	@Test
	public void favouritesOpenFirstAndDeleteDownToTheEmptyPage() throws Exception {
		Tab2 tab = search(startApp());
		longPress(tab.listview, "강남");
		longPress(tab.listview, "역삼");

		RealtimeSubway main = startApp();
		// With favourites stored, a new start opens on the favourites page (item 0).
		assertEquals(0, main.mViewPager.getCurrentItem());
		Tab1 favourites = page(main, Tab1.class);
		assertEquals(Arrays.asList("강남", "역삼"), rows(favourites.listview));

		// The timetable comes from the station file.
		Intent open = tap(main, favourites.listview, "역삼");
		assertEquals("https://subway-notice.example/notice/timetable_1002000221.html", open.getStringExtra("TimeTable"));

		longPress(favourites.listview, "강남");
		// After a delete the file is rewritten, and the remaining line has only four fields.
		assertEquals("역삼\t1002000221\t2호선\t1002\n", file("favorite.txt"));
		assertEquals(Arrays.asList("역삼"), rows(favourites.listview));
		assertEquals("즐겨찾기 삭제 완료", ShadowToast.getTextOfLatestToast());

		longPress(favourites.listview, "역삼");
		// Deleting the last favourite removes the file.
		assertNull(file("favorite.txt"));
		chooseTab(main, 1);
		// Leaving and coming back rebuilds Tab1, whose whole view is then one TextView saying
		// there are no favourites.
		chooseTab(main, 0);
		TextView empty = (TextView) page(main, Tab1.class).getView();
		assertTrue(empty.getText().toString().contains("즐겨찾기가 없습니다"));
	}

	@Test
	public void updateGateHoldsTheStationBack() throws Exception {
		RealtimeSubway main = startApp();
		Tab2 tab = search(main);

		pref().edit().putInt("is_updated", 0).commit();
		// A null next activity means the tap started no screen and showed the update dialog
		// instead.
		assertNull(tap(main, tab.listview, "강남"));
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(gate).getMessage().toString().contains("업데이트"));
		assertEquals("market://details?id=exam.RealtimeSubway", click(main, gate));

		pref().edit().putInt("is_updated", 1).commit();
		Intent open = tap(main, tab.listview, "강남");
		assertStation(open, "강남", "1002000222", "2호선", "1002", "https://subway-notice.example/notice/timetable_1002000222.html");
	}
}
