/*
 * Shows live arrival rows for one subway station given by Intent extras, and lets the user open a
 * timetable page or a neighbouring station. onCreate stacks a base layout and two overlays, then
 * starts a daemon thread that, while LOOP is true, calls SHOW_SUBWAY_ARRIVE and messages
 * mCompleteHandler, which attaches the freshly built adapters on the main thread.
 * SHOW_SUBWAY_ARRIVE checks a local station file first and either opens TimeTable_Web or requests
 * arrivals over HTTPS through an OkHttp client built on a bundled certificate, parsing the JSON
 * with Gson. The next-station dialog uses Link_Station_Extract and Extract_TimeTable, both reading
 * tab-separated files from app-private storage, to start another Subway_Info. onStart, onResume,
 * onPause, onStop and onDestroy only toggle the two loop flags.
 */
package exam.RealtimeSubway;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnApplyWindowInsetsListener;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.NodeList;

public class Subway_Info extends Activity {

	/**
	 * The polling thread started in onCreate; it reads LOOP and while_LOOP, which the lifecycle
	 * callbacks set from the main thread.
	 */
	Thread checking;
	private AdView admobView = null;
	/**
	 * LOOP pauses fetching without ending the thread: onStart and onResume set it, onPause and
	 * onStop clear it. while_LOOP ends the thread for good and is cleared only in onDestroy.
	 */
	boolean LOOP = true;
	boolean while_LOOP = true;

	/**
	 * Station identity from the launching Intent; StationNo and LineNo go into the arrival
	 * request, and TimeTable is passed on to TimeTable_Web as it came.
	 */
	String StationName;
	String StationNo;
	String LineName;
	String LineNo;
	String TimeTable;

	ListView LV_Title;
	ListView LV_Contents;

	ListAdapter_Title adapter_Title;
	List_Title_Contents LTC_Title;
	/**
	 * Both lists are replaced by new ones on every SHOW_SUBWAY_ARRIVE pass, so an adapter built on
	 * an earlier list keeps showing its old rows.
	 */
	ArrayList<List_Title_Contents> subway_info_title = new ArrayList<List_Title_Contents>();

	ListAdapter_Contents adapter_Contents;
	List_Where_When LTC_Contents;
	ArrayList<List_Where_When> subway_info_list = new ArrayList<List_Where_When>();

	/**
	 * Set in the adapters' getView for whichever row was bound last, so they are scratch
	 * references rather than fixed views.
	 */
	TextView text_StationName;
	TextView text_LineName;

	TextView text_Next;
	TextView text_Finish;
	TextView text_When;

	Matcher matcher;
	NodeList itemList;
	String tempString_Where;
	String[] tempString_Where_split;

	SharedPreferences pref;
	/**
	 * A value of 1 selects the white layout with black text; any other stored value selects the
	 * black layout with white text.
	 */
	int background_color = 1;

	/**
	 * Holds the next-station button first, then is reused in onCreate for the timetable button,
	 * whose listener is set through it.
	 */
	Button next_button;
	/**
	 * Both files are opened with openFileInput, so they live in this app's private storage; a
	 * missing file is logged and treated as having no match.
	 */
	String naver_file_name = "subway_naver.txt";
	String link_file_name = "subway_link_info.txt";

	/**
	 * Day selectors for is_Holiday: Today and Yesterday pick the date, and any other value, such
	 * as All or onlyTitle, falls back to today.
	 */
	public static final int All = 1;
	public static final int Today = 0;
	public static final int Yesterday = -1;
	public static final int onlyTitle = 2;
	/**
	 * Read from the "show_ad" preference; only the value 1 loads the banner.
	 */
	int show_ad = 1;
	/**
	 * Static handle to the most recently created instance, assigned in onCreate.
	 */
	public static Activity _Subway_Info;

	@Override
	protected void onStart() {
		super.onStart();
		LOOP = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		LOOP = false;
	}

	OnClickListener timetable_button_clicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 버튼을 누르면 TimeTable_Web 클래스로 값을 넘김.
			Intent intent = new Intent(Subway_Info.this, TimeTable_Web.class);
			intent.putExtra("TimeTable", TimeTable);
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_Subway_Info = this;

		// The same preference file is read again below for show_ad.
		pref = getSharedPreferences("Preferece", MODE_PRIVATE);
		background_color = pref.getInt("background_color", 1);

		// 공백 및 리스트 뷰 셋팅하기.
		Window window = Subway_Info.this.getWindow();
		// 초기 시작 레이아웃.
		if (background_color == 1) {
			// The base content view must be set before the overlays, because addContentView stacks
			// each one on top of what is already there.
			window.setContentView(R.layout.subway_info_white);
		} else {
			window.setContentView(R.layout.subway_info_black);
		}

		// 첫번째 오버레이 레이아웃.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout mRoot = (LinearLayout) inflater.inflate(R.layout.subway_info_over, null);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// MATCH_PARENT makes the overlay span the whole window; its views can be found by id only
		// after it has been added.
		window.addContentView(mRoot, p);

		// 다음역 이동 설정하기.
		next_button = findViewById(R.id.next_button);
		next_button.setOnClickListener(next_button_clicklistener);

		// 두번째 오버레이 레이아웃.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mRoot = (LinearLayout) inflater.inflate(R.layout.subway_info_over2, null);
		p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		window.addContentView(mRoot, p);

		// The second overlay supplies timetable_button; the first button keeps the listener it was
		// given above.
		next_button = findViewById(R.id.timetable_button);
		next_button.setOnClickListener(timetable_button_clicklistener);
		
		pref = getSharedPreferences("Preferece", MODE_PRIVATE);
		show_ad = pref.getInt("show_ad", 1);

		// Both list views start empty; mCompleteHandler sets their adapters after the first fetch.
		LV_Title = findViewById(R.id.LV_Title);
		LV_Contents = findViewById(R.id.LV_Contents);

		// A missing extra yields null from getStringExtra, and that null flows into the title row
		// and request; a missing StationName shows as "null역".
		Intent intent = getIntent();

		StationName = intent.getStringExtra("StationName");
		StationNo = intent.getStringExtra("StationNo");

		LineName = intent.getStringExtra("LineName");
		LineNo = intent.getStringExtra("LineNo");
		TimeTable = intent.getStringExtra("TimeTable");

		
		admobView = findViewById(R.id.admobView);
		// bringToFront lifts the banner above the overlays added over the base layout.
		if(show_ad==1){
			admobView.bringToFront();
			AdRequest adRequest = new AdRequest.Builder().build();
			admobView.loadAd(adRequest);
		}

		// Set before start so the first pass fetches at once instead of sleeping.
		LOOP = true;
		// An active pass fetches, messages the handler, then waits 3 s; a paused pass sleeps 3 s
		// twice, so a paused thread rechecks LOOP every 6 s. The fetch runs here because the
		// network call blocks.
		checking = new Thread() {
			@Override
			public void run() {
				while (while_LOOP) {
					if (LOOP) {
						SHOW_SUBWAY_ARRIVE();
						mCompleteHandler.sendEmptyMessage(0);
					} else {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// As a daemon the thread does not keep the process alive; clearing while_LOOP in onDestroy
		// lets it leave the loop after its current pass.
		checking.setDaemon(true);
		checking.start();
		
		Toast toast = Toast.makeText(this,"도착시간은 자동갱신됩니다." , Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		// Pads the content view by the system window insets and consumes them, so the stacked
		// layouts stay clear of the system bars.
		getWindow().getDecorView().findViewById(android.R.id.content).setOnApplyWindowInsetsListener(new OnApplyWindowInsetsListener() {
		    @Override
		    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
		        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
		        return insets.consumeSystemWindowInsets();
		    }
		});
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs where views may be
	 * touched. The polling thread sends its message only after SHOW_SUBWAY_ARRIVE returns, so both
	 * adapters exist by then.
	 */
	public Handler mCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter_Contents.notifyDataSetChanged();

			// Each pass builds new adapters over new lists, so they must be attached again;
			// notifying alone would not show the new rows.
			LV_Title.setAdapter(adapter_Title);
			LV_Contents.setAdapter(adapter_Contents);

			ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// getNetworkInfo returns null for a type the device lacks, such as a mobile radio; such
			// a type counts as not connected. A text toast of a newer target has no view to style:
			// the toast is shown first, and that failure ends in the empty catch.
			try {
				if ((mobile == null || !mobile.isConnected()) && (wifi == null || !wifi.isConnected())) {
					Toast toast = Toast.makeText(Subway_Info.this, "네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					LinearLayout layout = (LinearLayout) toast.getView();
					TextView v = (TextView) layout.getChildAt(0);

					v.setTextSize(20);
					v.setTextColor(Color.parseColor("#FFFFFF"));
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Binds the single title row: the station name in the theme color and the line name in a color
	 * chosen by its LineNo code.
	 */
	public class ListAdapter_Title extends ArrayAdapter<List_Title_Contents> {

		private ArrayList<List_Title_Contents> items;

		public ListAdapter_Title(Context context, int textViewResourceId,
				ArrayList<List_Title_Contents> items) {
			super(context, textViewResourceId, items);
			this.items = items;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.subway_arrive_title, null);
			}

			// Returning true consumes every touch, so the row does not react to taps.
			v.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			List_Title_Contents LTC_Title = items.get(position);

			if (LTC_Title != null) {

				// The found views are stored in the activity fields and replaced on each bind.
				text_StationName = v.findViewById(R.id.toptext);
				text_LineName = v.findViewById(R.id.bottomtext);

				if (text_StationName != null) {

					text_StationName.setText(LTC_Title.getStationName());

					// The theme is reread from preferences on every bind, so a changed setting
					// shows on the next refresh.
					background_color = pref.getInt("background_color", 1);
					if (background_color == 1) {
						text_StationName.setTextColor(Color.parseColor("#000000"));
					} else {
						text_StationName.setTextColor(Color.parseColor("#FFFFFF"));
					}

				}

				if (text_LineName != null) {

					text_LineName.setText(LTC_Title.getLineName());
					LineNo = LTC_Title.getLineNo();
					// Each listed code gets its own text color, and some codes share one; any code
					// not listed falls to "#333333".
					if (LineNo.equals("1001")) {
						text_LineName.setTextColor(Color.parseColor("#0D3692"));
					} else if (LineNo.equals("1002")) {
						text_LineName.setTextColor(Color.parseColor("#33A23D"));
					} else if (LineNo.equals("1003")) {
						text_LineName.setTextColor(Color.parseColor("#FE5B10"));
					} else if (LineNo.equals("1004")) {
						text_LineName.setTextColor(Color.parseColor("#32A1C8"));
					} else if (LineNo.equals("1005")) {
						text_LineName.setTextColor(Color.parseColor("#8B50A4"));
					} else if (LineNo.equals("1006")) {
						text_LineName.setTextColor(Color.parseColor("#C55C1D"));
					} else if (LineNo.equals("1007")) {
						text_LineName.setTextColor(Color.parseColor("#54640D"));
					} else if (LineNo.equals("1008")) {
						text_LineName.setTextColor(Color.parseColor("#F51361"));
					} else if (LineNo.equals("1009")) {
						text_LineName.setTextColor(Color.parseColor("#AA9872"));
					} else if (LineNo.equals("1075")) {
						text_LineName.setTextColor(Color.parseColor("#FFB300"));
					} else if (LineNo.equals("1061")) {
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					} else if (LineNo.equals("1069")) {
						text_LineName.setTextColor(Color.parseColor("#8CADCB"));
					} else if (LineNo.equals("1065")) {
						text_LineName.setTextColor(Color.parseColor("#3681B7"));
					} else if (LineNo.equals("1063")) {
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					} else if (LineNo.equals("1067")) {
						text_LineName.setTextColor(Color.parseColor("#32C6A6"));
					} else if (LineNo.equals("1071")) {
						text_LineName.setTextColor(Color.parseColor("#FFD400"));
					} else if (LineNo.equals("1077")) {
						text_LineName.setTextColor(Color.parseColor("#FF0000"));
					} else if (LineNo.equals("2000")) {
						text_LineName.setTextColor(Color.parseColor("#509F22"));
					} else if (LineNo.equals("3000")) {
						text_LineName.setTextColor(Color.parseColor("#FDA600"));
					} else if (LineNo.equals("1092")) {
						text_LineName.setTextColor(Color.parseColor("#B7C450"));
					} else if (LineNo.equals("1093")) {
						text_LineName.setTextColor(Color.parseColor("#8FC31F"));
					} else if (LineNo.equals("1094")) {
						text_LineName.setTextColor(Color.parseColor("#6789CA"));
					} else if (LineNo.equals("1081")) {
						text_LineName.setTextColor(Color.parseColor("#0054A6"));
					} else {
						text_LineName.setTextColor(Color.parseColor("#333333"));
					}
				}

			}

			return v;
		}
	}

	/**
	 * Immutable holder for the title row; StationName already carries the "역" suffix that
	 * SHOW_SUBWAY_ARRIVE appends.
	 */
	class List_Title_Contents {

		private String StationName, StationNo, LineName, LineNo, TimeTable;

		public List_Title_Contents(String StationName, String StationNo,
				String LineName, String LineNo, String TimeTable) {
			this.StationName = StationName;
			this.StationNo = StationNo;
			this.LineName = LineName;
			this.LineNo = LineNo;
			this.TimeTable = TimeTable;
		}

		public String getStationName() {
			return StationName;
		}

		public String getStationNo() {
			return StationNo;
		}

		public String getLineName() {
			return LineName;
		}

		public String getLineNo() {
			return LineNo;
		}

		public String getTimeTable() {
			return TimeTable;
		}

	}

	/**
	 * Binds arrival rows with Next_stn in gray, Finish_stn in the theme color and When in red;
	 * rows from the arrival service leave Next_stn empty, so that line is blank.
	 */
	public class ListAdapter_Contents extends ArrayAdapter<List_Where_When> {

		private ArrayList<List_Where_When> items;

		public ListAdapter_Contents(Context context, int textViewResourceId,
				ArrayList<List_Where_When> items) {
			super(context, textViewResourceId, items);
			this.items = items;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.subway_arrive_contents, null);
			}

			v.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});

			if (!items.isEmpty()) {

				List_Where_When LTC_Contents = items.get(position);

				if (LTC_Contents != null) {

					text_Next = v.findViewById(R.id.toptext);
					text_Finish = v.findViewById(R.id.toptext2);
					text_When = v.findViewById(R.id.bottomtext);

					if (text_Next != null) {
						text_Next.setText(LTC_Contents.getNext_stn());
						text_Next.setTextColor(Color.parseColor("#555555"));
					}
					if (text_Finish != null) {
						text_Finish.setText(LTC_Contents.getFinish_stn());
						background_color = pref.getInt("background_color", 1);
						if (background_color == 1) {
							text_Finish.setTextColor(Color.parseColor("#000000"));
						} else {
							text_Finish.setTextColor(Color.parseColor("#FFFFFF"));
						}
					}
					if (text_When != null) {
						text_When.setText(LTC_Contents.getWhen());
						text_When.setTextColor(Color.parseColor("#FF0000"));
					}

				}
			}

			return v;
		}
	}

	/**
	 * Holder for one arrival row; the three strings are shown exactly as given.
	 */
	class List_Where_When {

		private String Next_stn, Finish_stn, When;

		public List_Where_When(String Next_stn, String Finish_stn, String When) {
			this.Next_stn = Next_stn;
			this.Finish_stn = Finish_stn;
			this.When = When;
		}

		public String getNext_stn() {
			return Next_stn;
		}

		public String getFinish_stn() {
			return Finish_stn;
		}

		public String getWhen() {
			return When;
		}

	}

	/**
	 * Builds two lists from the same walk of the link file, raw entries and display labels, so
	 * label n in the dialog belongs to entry n in myItems.
	 */
	OnClickListener next_button_clicklistener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(Subway_Info.this);

			dlg.setTitle("다음역 도착 정보");

			// 다음 선택리스트 만들기...
			List<String> item_list = Link_Station_Extract(1);

			// For a line "A=Alpha=L=N\tB=Beta=L=N\tC=Gamma=L=N" and StationNo "B", the entries are
			// those of A and C, and the labels below become "△Alpha역" and "▼Gamma역".
			final String[] myItems = new String[item_list.size()];
			item_list.toArray(myItems);
			
			// 다음 선택...
			List<String> label_list = Link_Station_Extract(2);

			final String[] labels = new String[label_list.size()];
			label_list.toArray(labels);

			// -1 preselects nothing, so the dialog acts on the first tap.
			dlg.setSingleChoiceItems(labels, -1,
					new DialogInterface.OnClickListener() {
						// 라디오 버튼 클릭시 발생할 이벤트 처리.

						@Override
						public void onClick(DialogInterface di, int position) {
							String[] nextlist;

							// Each position opens its station. Each chosen entry needs at least
							// four '='-separated fields.
							switch (position) {
							case 0: // 0번째 항목 선택시 처리문
								// Fields are read in order as number, name, line name and line
								// code: "B=Beta=L=N" sends StationNo "B", StationName "Beta",
								// LineName "L" and LineNo "N".
								nextlist = new String[myItems[0].split("=").length];

								nextlist[0] = myItems[0].split("=")[0];
								nextlist[1] = myItems[0].split("=")[1];
								nextlist[2] = myItems[0].split("=")[2];
								nextlist[3] = myItems[0].split("=")[3];

								Intent intent_1 = new Intent(Subway_Info.this,
										Subway_Info.class);

								intent_1.putExtra("StationName", nextlist[1]);
								intent_1.putExtra("StationNo", nextlist[0]);
								intent_1.putExtra("LineName", nextlist[2]);
								intent_1.putExtra("LineNo", nextlist[3]);
								
								// The timetable value is looked up afresh for the chosen station
								// and is "0" when Extract_TimeTable finds none.
								intent_1.putExtra("TimeTable", Extract_TimeTable(nextlist[0]));

								// Starts a new Subway_Info on top of this one; this one is paused,
								// so its thread stops fetching but stays alive.
								startActivity(intent_1);
								break;

							case 1: // 1번째 항목 선택시 처리문

								nextlist = new String[myItems[1].split("=").length];

								nextlist[0] = myItems[1].split("=")[0];
								nextlist[1] = myItems[1].split("=")[1];
								nextlist[2] = myItems[1].split("=")[2];
								nextlist[3] = myItems[1].split("=")[3];

								Intent intent_2 = new Intent(Subway_Info.this,
										Subway_Info.class);

								intent_2.putExtra("StationName", nextlist[1]);
								intent_2.putExtra("StationNo", nextlist[0]);
								intent_2.putExtra("LineName", nextlist[2]);
								intent_2.putExtra("LineNo", nextlist[3]);
								
								intent_2.putExtra("TimeTable", Extract_TimeTable(nextlist[0]));

								startActivity(intent_2);
								break;

							default: // 2번째 이후 항목 선택시 처리문

								nextlist = new String[myItems[position].split("=").length];

								nextlist[0] = myItems[position].split("=")[0];
								nextlist[1] = myItems[position].split("=")[1];
								nextlist[2] = myItems[position].split("=")[2];
								nextlist[3] = myItems[position].split("=")[3];

								Intent intent_3 = new Intent(Subway_Info.this,
										Subway_Info.class);

								intent_3.putExtra("StationName", nextlist[1]);
								intent_3.putExtra("StationNo", nextlist[0]);
								intent_3.putExtra("LineName", nextlist[2]);
								intent_3.putExtra("LineNo", nextlist[3]);
								intent_3.putExtra("TimeTable", Extract_TimeTable(nextlist[0]));

								startActivity(intent_3);
								break;

							}
							di.dismiss(); // Dialog 닫기.
						}
					});

			dlg.create().show();

		}
	};

	/**
	 * on 1 returns raw neighbour entries, on 2 display labels, and any other value an empty list.
	 * Each line is an ordered run of tab-separated "number=name=..." entries; every match on every
	 * line adds the entry before it (△) and after it (▼), so a station on several lines gives
	 * several pairs.
	 */
	List<String> Link_Station_Extract(int on) {
		List<String> next = new ArrayList<String>();

		try (FileInputStream fis = openFileInput(link_file_name)) {

			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader bufReader = new BufferedReader(isr);
			String line = "";

			while ((line = bufReader.readLine()) != null) {
				String[] str = line.split("\t");

				for (int i = 0; i < str.length; i++) {
					// Only the text before the first '=' is compared, so the station number must
					// match exactly.
					if (str[i].split("=")[0].equals(StationNo)) {

						Log.w(StationNo, StationNo);
						// These two bounds checks let the first or last entry of a line add only
						// its one existing neighbour.
						if (i >= 1) {
							if (on == 1)
								next.add(str[i - 1]);
							else if (on == 2)
								next.add("△" + str[i - 1].split("=")[1] + "역");
						}

						if (i + 1 < str.length) {
							if (on == 1)
								next.add(str[i + 1]);
							else if (on == 2)
								next.add("▼" + str[i + 1].split("=")[1] + "역");
						}
					}
				}
			}

			return next;

		} catch (FileNotFoundException e) {
			Log.e("error", e.toString());
		} catch (IOException e) {
			Log.e("error", e.toString());
		}

		// After a read error the entries gathered so far are returned; a missing file gives an
		// empty list and so a dialog with no choices.
		return next;

	}

	/**
	 * Scans the file in order and stops at the first line whose second tab field equals StationNo,
	 * returning its fifth field. "0" comes back when that line has fewer than five fields, no line
	 * matches, or the file cannot be read. Example: "x\tB\ty\tz\tT" for StationNo "B" returns "T".
	 */
	public String Extract_TimeTable(String StationNo) {

		try (FileInputStream fis = openFileInput("subway_database.txt")) {

			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader bufReader = new BufferedReader(isr);

			String line = "";

			while ((line = bufReader.readLine()) != null) {

				String[] str = line.split("\t");

				// 처음 일치하는 역에서 결과를 정함.
				if (str[1].equals(StationNo)) {
					if (str.length >= 5) {
						return str[4];
					}
					return "0";
				}

			}

			return "0";

		} catch (FileNotFoundException e) {
			Log.e("error", e.toString());

		} catch (IOException e) {
			Log.e("error", e.toString());
		}
		return "0";

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing LOOP here halts fetching while another activity, such as TimeTable_Web or the
		// next station, is in front.
		LOOP = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The thread is not interrupted; it sees while_LOOP cleared after its current sleep or
		// fetch and then ends.
		while_LOOP = false;
		LOOP = false;

	}

	protected void onRetart() {
		super.onRestart();
		LOOP = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LOOP = true;
	}

	/**
	 * True if the chosen day's MMdd is in the fixed-date list or its yyyyMMdd is in the per-year
	 * list. The label entries, including the first of each list and the holiday names, are not
	 * digit strings of those forms, so they never match a formatted date. A year with no entries
	 * matches only the fixed list.
	 */
	public boolean is_Holiday(int whatday) {
		String[] Holiday_of_weekend_yymmdd = { "MMdd", "0101", "0301", "0505", "0606", "0815", "1003", "1009", "1225" };
		String[] Holiday_of_every_year = { "테스트", "yyyyMMdd",
			"설날", "20140130", "20140131", "20140201",
			"석가탄신일", "20140506",
			"추석", "20140907", "20140908", "20140909",
			"설날", "20150218", "20150219", "20150220",
			"석가탄신일", "20150525",
			"추석", "20150926", "20150927", "20150928",
			"설날", "20160207", "20160208", "20160209",
			"석가탄신일", "20160514",
			"추석", "20160914", "20160915", "20160916",
			"설날", "20170127", "20170128", "20170129",
			"석가탄신일", "20170503",
			"추석", "20171003", "20171004", "20171005",
			"설날", "20180215", "20180216", "20180217",
			"석가탄신일", "20180522",
			"추석", "20180923", "20180924", "20180925",
			"설날", "20190204", "20190205", "20190206",
			"석가탄신일", "20190512",
			"추석", "20190912", "20190913", "20190914",
			"설날", "20200124", "20200125", "20200126",
			"석가탄신일", "20200430",
			"추석", "20200930", "20201001", "20201002"
									};

		long Current = System.currentTimeMillis();
		Date mDate;
		if (whatday == Today) {
			mDate = new Date(Current);
		} else if (whatday == Yesterday) {
			// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; both formats use the device's default
			// time zone.
			mDate = new Date(Current - 24 * 60 * 60 * 1000);
		} else {
			mDate = new Date(Current);
		}

		SimpleDateFormat mFormat=new SimpleDateFormat("MMdd");		
		String mdate = mFormat.format(mDate);
		Boolean isHoliday = Arrays.asList(Holiday_of_weekend_yymmdd).contains(mdate);
		
		if(isHoliday) return true;
			
		 mFormat=new SimpleDateFormat("yyyyMMdd");		
		 mdate = mFormat.format(mDate);
		 isHoliday = Arrays.asList(Holiday_of_every_year).contains(mdate);
		    
		 if (isHoliday) return true;
		 
		 return false;
	}

	/**
	 * Returns a Calendar day constant, SUNDAY 1 through SATURDAY 7, counting the hour after
	 * midnight as the previous day and treating a holiday as Sunday.
	 */
	public int get_day_of_week() {
		
		long Current = System.currentTimeMillis();
		Date mDate = new Date(Current);

		SimpleDateFormat mFormat=new SimpleDateFormat("HHmm");
		String mdate = mFormat.format(mDate);
		
		
		Calendar cal = Calendar.getInstance();
		int dayNum = cal.get(Calendar.DAY_OF_WEEK);

		// Turns HHmm into a number by stripping leading zeros: "0045" becomes 45, "1330" stays
		// 1330, and "0000" becomes "0" because (?!$) keeps the final zero.
		int date = Integer.parseInt(mdate.replaceFirst("^0+(?!$)", ""));

		// Below 100 means 00:00 through 00:59.
		if (date < 100) { // 만약 새벽 1시전까지 어제의 안내를 받고 있다면?
			// 만약 휴일이라면 그 다음날 새벽까지는 일요일 배차를 받아야 함.
			if (is_Holiday(Yesterday)) {
				dayNum = Calendar.SUNDAY;
			} else {
				// Calendar.SUNDAY is 1, so stepping back from Sunday wraps to SATURDAY: at 00:30
				// on a Sunday after a plain Saturday the result is 7, and on a Monday it is 1.
				if (dayNum - 1 == 0) {
					dayNum = Calendar.SATURDAY;
				} else {
					dayNum = dayNum - 1;
				}
			}
		} else if (date >= 100) {
			// This branch covers every time from 01:00 on, where only today's holiday status can
			// change the day.
			if (is_Holiday(Today)) {
				dayNum = Calendar.SUNDAY;
			}
		}

		return dayNum;
	}

	// OKHTTP3 모듈을 셋팅하는 코드.
	public static class OkHttpClientFactory {

	    /**
	     * The socket factory comes from a context whose trust managers hold only the bundled
	     * certificate, while the X509TrustManager passed with it comes from the platform default
	     * key store, which init with null selects. Any failure, including an unreadable
	     * certificate, is rethrown as RuntimeException and logged by SHOW_SUBWAY_ARRIVE.
	     */
	    public static okhttp3.OkHttpClient createCustomClient(InputStream cert) {
	        try {
	            // CustomSSLFactory에서 설정 가져오기
	            javax.net.ssl.SSLContext sslContext = CustomSSLFactory.getSSLContext(cert);

	            // X509TrustManager 설정
	            javax.net.ssl.TrustManagerFactory trustManagerFactory =
	                javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
	            trustManagerFactory.init((java.security.KeyStore) null);

	            // The first trust manager is cast to X509TrustManager; if it is of another type
	            // the cast throws and ends in the catch below.
	            javax.net.ssl.X509TrustManager x509TrustManager = (javax.net.ssl.X509TrustManager)
	                    trustManagerFactory.getTrustManagers()[0];

	            // OkHttpClient 설정
	            return new okhttp3.OkHttpClient.Builder()
	                    .sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager)
	                    .build();
	        } catch (Exception e) {
	            throw new RuntimeException("Failed to create OkHttpClient", e);
	        }
	    }
	}
	
	
	// 번들된 인증서를 신뢰하는 SSLContext 만들기
	public static class CustomSSLFactory {
	    /**
	     * The key store starts empty through load(null, null) and holds just the given certificate
	     * under alias "ca", so the trust managers built from it accept chains to that certificate.
	     * The stream is read and closed here.
	     */
	    public static javax.net.ssl.SSLContext getSSLContext(InputStream cert) throws Exception {

	        // 인증서 로드
	        java.security.cert.CertificateFactory certificateFactory =
	                java.security.cert.CertificateFactory.getInstance("X.509");
	        java.security.cert.Certificate certificate = certificateFactory.generateCertificate(cert);
	        cert.close();

	        // KeyStore 생성 및 설정
	        java.security.KeyStore keyStore = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
	        keyStore.load(null, null);
	        keyStore.setCertificateEntry("ca", certificate);

	        // TrustManagerFactory 초기화
	        javax.net.ssl.TrustManagerFactory trustManagerFactory =
	                javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
	        trustManagerFactory.init(keyStore);

	        // SSLContext 설정
	        javax.net.ssl.SSLContext sslContext = javax.net.ssl.SSLContext.getInstance("TLS");
	        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

	        return sslContext;
	    }
	}
 
	/**
	 * Runs on the polling thread and builds both lists anew on each pass, so the lists on screen
	 * stay unchanged until handleMessage attaches the new adapters. A station
	 * found in the naver file opens TimeTable_Web instead of requesting arrivals. Otherwise the
	 * arrival service is queried, and if that adds no rows, one "no arrival" row is shown.
	 */
	public void SHOW_SUBWAY_ARRIVE() {
		subway_info_title = new ArrayList<List_Title_Contents>();
		subway_info_list = new ArrayList<List_Where_When>();

		// The "역" suffix is added here, so StationName "Beta" shows as "Beta역" in the title.
		LTC_Title = new List_Title_Contents(StationName + "역", StationNo,
				LineName, LineNo, TimeTable);
		subway_info_title.add(LTC_Title);

		adapter_Title = new ListAdapter_Title(Subway_Info.this,
				R.layout.subway_arrive_title, subway_info_title);
			
		// flag becomes 1 after a match in the local file, after any arrival row, or after the
		// notice row for an unsuccessful response; if it is still 0 at the end, the "no arrival"
		// row is added.
		int flag = 0;
		String NextStationNo;
		
		try (FileInputStream fis = openFileInput(naver_file_name)) {

			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader bufReader = new BufferedReader(isr);

			String line = "";

			while ((line = bufReader.readLine()) != null) {

				// Comment lines are skipped; a match needs at least six tab fields with StationNo
				// in the second, and the first match ends the scan.
				if (line.startsWith("//"))
					continue;

				String[] str = line.split("\t");

				if (str.length >= 6) {
					if (str[1].equals(StationNo)) {
						NextStationNo = str[4];
						
						flag = 1;
						
						break;

					}
				}
			}

		} catch (FileNotFoundException e) {
			Log.e("error", e.toString());

		} catch (IOException e) {
			Log.e("error", e.toString());
		}
			
		
	// This branch adds no rows, so the contents list is left empty.
	if(flag==1){
		Intent intent = new Intent(Subway_Info.this, TimeTable_Web.class);
		intent.putExtra("TimeTable", TimeTable);
		startActivity(intent);
	}else{

	        try {
	        	            
	            // A new client is built on every pass from the raw certificate resource.
	            okhttp3.OkHttpClient client = OkHttpClientFactory.createCustomClient(getResources().openRawResource(R.raw.gogetssl));

	            // 요청 생성
	           Request request = new Request.Builder()
	                   .url("https://bus.go.kr/sbus/bus/selectArvlAll.do?_dc=1731193691727&statnNm=&subwayId="+LineNo+"&statnId="+StationNo+"&dfkSe=1")
	                   .addHeader("accept", "application/json;charset=UTF-8")
	                   .addHeader("accept-encoding", "gzip")
	                   .addHeader("accept-language", "ko-KR,ko;q=0.9,en-US;q=0.8,en;q=0.7")
	                   .addHeader("cache-control", "max-age=0")
	                   .addHeader("connection", "keep-alive")
	                   .addHeader("host", "bus.go.kr")
	                   .build();

	            // 요청 실행 및 응답 처리
	            try (Response response = client.newCall(request).execute()) {
	                // Only a 2xx response that has a body is parsed.
	                if (response.isSuccessful() && response.body() != null) {
	                    // 응답 헤더 출력
	                    for (String headerName : response.headers().names()) {
	                        System.out.println(headerName + ": " + response.header(headerName));
	                    }

	                    // 응답 body 처리
	                    String responseBody = new String(response.body().bytes(), StandardCharsets.UTF_8);
	                    System.out.println(responseBody);

	                    // The expected shape is ResponseVO.data.resultListArvl holding an array; a
	                    // missing member makes getAsJsonObject or getAsJsonArray return null, and
	                    // the next call throws into the inner catch.
	                    JsonObject jsonObject = JsonParser.parseString(responseBody).getAsJsonObject();

	                    JsonObject responseVO = jsonObject.getAsJsonObject("ResponseVO");

	                    JsonObject data = responseVO.getAsJsonObject("data");
	                    JsonArray resultListArrive = data.getAsJsonArray("resultListArvl");

	                    // Each element may carry up to four arrivals under the prefixes l1, l2, r1
	                    // and r2, so it adds zero to four rows; an element with only l1 and r2
	                    // adds two rows in that order.
	                    for(JsonElement item : resultListArrive){

	                    	JsonObject obj = item.getAsJsonObject();
	                    	
	                    	// Presence is checked on the message field only; the matching
	                    	// TrainLineNm is then read, and the row's destination text is "→ "
	                    	// plus that name.
	                    	if (obj.get("l1ArvlMsg2")!=null) {
	                    		LTC_Contents = new List_Where_When("", "→ "+obj.get("l1TrainLineNm").getAsString(),
	                    				obj.get("l1ArvlMsg2").getAsString());
	                    		subway_info_list.add(LTC_Contents);
		                    	flag =1;
	                    	}
	                    	if (obj.get("l2ArvlMsg2")!=null) {
	                    		LTC_Contents = new List_Where_When("", "→ "+obj.get("l2TrainLineNm").getAsString(),
	                    				obj.get("l2ArvlMsg2").getAsString());
	                    		subway_info_list.add(LTC_Contents);
		                    	flag =1;
	                    	}
	                    	if (obj.get("r1ArvlMsg2")!=null) {
	                    		LTC_Contents = new List_Where_When("", "→ "+obj.get("r1TrainLineNm").getAsString(),
	                    				obj.get("r1ArvlMsg2").getAsString());
	                    		subway_info_list.add(LTC_Contents);
		                    	flag =1;
	                    	}
	                    	if (obj.get("r2ArvlMsg2")!=null) {
	                    		LTC_Contents = new List_Where_When("", "→ "+obj.get("r2TrainLineNm").getAsString(),
	                    				obj.get("r2ArvlMsg2").getAsString());
	                    		subway_info_list.add(LTC_Contents);
		                    	flag =1;
	                    	}

	                    	
	                    }
	                    
	                } else {
	            			LTC_Contents = new List_Where_When("도착 정보가 제공되지 않습니다.",
	            					" ", "차후 업데이트 예정");
	            			subway_info_list.add(LTC_Contents);
	            			// 안내 문구를 이미 넣었으므로 아래의 "도착 정보 없음" 문구는 생략
	            			flag = 1;
	                }
	            } catch (Exception e) {
	                // Request and parsing failures end here; rows added before the failure stay,
	                // and flag stays 0 only if none were added.
	                e.printStackTrace();
	            }
	        } catch (Exception e) {
	            // Reached when the client cannot be built, for example when the certificate
	            // resource cannot be parsed.
	            Log.e("error~~~~", e.toString());
	        }

			if(flag==0){
				LTC_Contents = new List_Where_When(" ", " ",
						"도착 정보가 없습니다.");
				subway_info_list.add(LTC_Contents);
			}

	}


		// Built after either branch, so the handler always has a contents adapter to attach, even
		// over an empty list.
		adapter_Contents = new ListAdapter_Contents(Subway_Info.this,
				R.layout.subway_arrive_contents, subway_info_list);

	}

}
