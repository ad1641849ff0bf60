package exam.RealtimeSubway;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Shows the station's timetable page, the "TimeTable" extra. "0" means the station has none: a
 * toast says so and the screen closes.
 */
public class TimeTable_Web extends Activity {

	WebView webview;
	String TimeTable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TimeTable = getIntent().getStringExtra("TimeTable");

		if (TimeTable.equals("0")) {
			Toast toast = Toast.makeText(this, "시간표 정보가 없습니다.", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
			return;
		}

		setContentView(R.layout.timetable_web);
		webview = findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(TimeTable);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A station of the naver file opens this screen again whenever its arrival screen
			// comes back to the front, so Back leaves that screen as well.
			Subway_Info._Subway_Info.finish();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
