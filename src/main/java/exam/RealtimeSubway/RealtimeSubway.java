/*
 * Runs the app's main screen, a three-page pager kept in step with action-bar tabs, and a startup
 * routine. When the splash activity returns RESULT_OK, a worker thread in dochecking reads a
 * remote notice file. It writes flags to the "Preferece" preferences and fills fields such as
 * do_update, notice_contents and move_link, then calls register_user. mCompleteHandler then shows
 * at most one dialog from those fields on the main thread. The same preferences file supplies
 * show_ad and background_color to the splash screen.
 */
package exam.RealtimeSubway;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class RealtimeSubway extends FragmentActivity implements
		ActionBar.TabListener {

	static final int Splash_END = 0;

	SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	SharedPreferences pref;
	/**
	 * Only whether this file exists in the app's private files directory is used: onCreate picks
	 * the start page from it and never reads the contents.
	 */
	String file_name = "favorite.txt";
	
	/**
	 * The string "null", not a Java null, marks a device with no stored registration id;
	 * register_user compares against it.
	 */
	String join_id = "null";
	String jsp_link;
	String url_string;
	/**
	 * Seoul-time stamp in yyMMddHHmmss form, built in dochecking and sent as the Access parameter.
	 */
	String CUR_TIME;
	String notice_contents;
	String move_link;
	/**
	 * Highest numbered notice already shown, loaded from preferences; a numbered line in the
	 * notice file is shown only if its number is larger.
	 */
	int notice;
	int use_count;
	int show_closed_ad=1;

	/**
	 * Set to 1 by the worker thread and read by mCompleteHandler, which tests do_update first,
	 * then do_confirm, then do_link, so at most one dialog appears.
	 */
	int do_update = 0;
	int do_confirm = 0;
	int do_link=0;
	ProgressDialog pd;
	private static final String APP_CODE = "nrHmTG4G";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realtimesubway);

		final ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		// Tabs are added in order 0, 1, 2 and must match the pager positions, because both
		// listeners pass positions straight across.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());

		mViewPager = findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Swiping the pager selects the matching tab, and onTabSelected moves the pager when a tab
		// is tapped, so the two stay in step both ways.
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						actionBar.setSelectedNavigationItem(position);
					}
				});

		actionBar.addTab(actionBar.newTab()
				.setIcon(R.drawable.favorite)
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab()
				.setIcon(R.drawable.search)
				.setTabListener(this));
		actionBar.addTab(actionBar.newTab()
				.setIcon(R.drawable.setting)
				.setTabListener(this));

		// With a saved favourites file the first page opens; without one the second page is shown.
		File file = new File(getFilesDir(), file_name);

		if (file.exists()) {

			mViewPager.setCurrentItem(0);

		} else {

			mViewPager.setCurrentItem(1);

		}
		// On API 30 and above the container's padding is reset to zero whenever insets are
		// applied; the insets are returned unchanged so child views still receive them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			findViewById(R.id.container).setOnApplyWindowInsetsListener((view, windowInsets)->{ 
				view.setPadding( 0, 0, 0, 0 );
				
				return windowInsets; 
			});
		}
		
		// Splash_END is the request code that onActivityResult waits for before starting the notice
		// check.
		startActivityForResult(new Intent(this, SplashActivity.class), Splash_END);

		pref = getSharedPreferences("Preferece", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Counts launches: a first run reads the default 0 and stores 1.
		use_count = pref.getInt("use_count", 0) + 1;
		editor.putInt("use_count", use_count);
		// use_count_max is rewritten as 10 on every launch, replacing any other stored value.
		editor.putInt("use_count_max", 10);

		editor.commit();

	}

	protected void onResume() {

		super.onResume();

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly, and returning true consumes the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		if (requestCode == Splash_END) {
			// Any other result or request code skips the whole notice check and registration.
			if (resultCode == RESULT_OK) {
				pd = ProgressDialog.show(RealtimeSubway.this, "", "Loading...",
						true);
				// Network work runs off the main thread; the empty message sent after dochecking
				// returns reaches mCompleteHandler, which runs on the main thread because it was
				// created there with the activity.
				new Thread() {
					public void run() {
						dochecking();
						mCompleteHandler.sendEmptyMessage(0);
					}
				}.start();

			}
		}
	}

	public Handler mCompleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Closes the progress dialog from onActivityResult before any notice dialog.
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// The notice file stores line breaks as a backslash followed by n, and replace turns
			// A\nB into two lines; Update opens move_link with ACTION_VIEW.
			if (do_update == 1) {
				new AlertDialog.Builder(RealtimeSubway.this)
				
						.setMessage(notice_contents.replace("\\n", "\n"))
						.setPositiveButton("Update",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse(move_link)));

									}

									public void Onclick(
											DialogInterface dialoginterface,
											int i) {

									}
								}).show();
			} else if (do_confirm == 1) {
				// Confirm notices only show the text, and the button just closes the dialog.
				new AlertDialog.Builder(RealtimeSubway.this)
						.setMessage(notice_contents.replace("\\n", "\n"))
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialoginterface,
											int i) {

									}

									public void Onclick(
											DialogInterface dialoginterface,
											int i) {

									}
								}).show();
			}
			else if (do_link == 1) {
				// Link notices add a cancel button, so the user can dismiss without opening
				// move_link.
				new AlertDialog.Builder(RealtimeSubway.this)
						.setMessage(notice_contents.replace("\\n", "\n"))
						.setPositiveButton("이동",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse(move_link)));

									}

									public void Onclick(
											DialogInterface dialoginterface,
											int i) {

									}
								})

						.setNegativeButton("취소", null).show();
			}

		}
	};

	/**
	 * Runs on the worker thread. The jsp_link preference is overwritten with a fixed value before
	 * being read back, so register_user gets that value.
	 */
	void dochecking() {
		pref = getSharedPreferences("Preferece", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("jsp_link", "https://app-server.example/subway.jsp");
		editor.commit();
		jsp_link=pref.getString("jsp_link", "");
		// 버젼 정보 가져오기
		PackageInfo pInfo = null;
		// The installed versionName is compared as a decimal number, so "2.5" becomes 2.5; if the
		// package lookup fails it stays 1.0.
		Double version = 1.0;
		try {
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
			version=Double.parseDouble(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
		
		}
		
		Date date=new Date();
		SimpleDateFormat df=new SimpleDateFormat("yyyyMMddHHmmss");
	    df.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		
	    // Formatting gives 14 digits starting with a four-digit year; substring(2) drops the first
	    // two, leaving 12 digits.
	    CUR_TIME=df.format(date).substring(2);
		notice = pref.getInt("notice", 0);
		// Defaults set before the file is read: is_updated 1 and show_ad 1 unless a line changes
		// them. The edits are committed after the try, so they are saved even when the request or
		// parsing throws.
		editor.putInt("is_updated", 1);
		editor.putInt("show_ad", 1);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(
					"https://app-server.example/notice/notice_subway.txt");
			conn = (HttpURLConnection) url.openConnection();

			if (conn != null) {
				// Only the connect step is bounded, to 3 seconds; no read timeout is set.
				conn.setConnectTimeout(3000);
				conn.setUseCaches(false);

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// The notice file is decoded as EUC-KR, a Korean character set.
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream(),
									"EUC-KR"));

					while (true) {
						String line = br.readLine();

						if (line == null) {
							break;
						}

						// Lines shorter than three characters and lines starting with // are
						// skipped.
						if (line.length() < 3 || line.substring(0, 2).equals("//")) {
							continue;
						}

						// Each line holds a key or number, then a value, a link and the message
						// text, split on commas; text containing a comma is cut there because only
						// fields[3] is kept.
						String[] fields = line.split(",");
						
						// show_ad and show_closed_ad lines set their flag and reading goes on; any
						// value but 1 turns the flag off.
						if(fields[0].equals("show_ad")){
							if(Integer.parseInt(fields[1])==1){
								editor.putInt("show_ad", 1);
							}
							else{
								editor.putInt("show_ad", 0);
							}
							continue;
						}
						
						else if(fields[0].equals("show_closed_ad")){
							if(Integer.parseInt(fields[1])==1){
								show_closed_ad=1;
							}
							else{
								show_closed_ad=0;
							}
							
							continue;
						}
						
						// Number 0 is an update line used only if its version is higher: 2.6
						// against an installed 2.5 sets do_update, stores is_updated 0 and stops
						// reading. An older or equal version falls through, and 0 is never larger
						// than a stored notice of 0 or more.
						if (Integer.parseInt(fields[0]) == 0
								&& Double.parseDouble(fields[1]) > version) {
							do_update = 1;
							move_link = fields[2];
							notice_contents = fields[3];
							editor.putInt("is_updated", 0);
							break;
						}

						// Number 1 is a standing notice shown on every launch; reading stops at it
						// whatever its type, and its number is never stored.
						if (Integer.parseInt(fields[0]) == 1) {
							if (fields[1].equals("confirm")) {
								do_confirm = 1;
								notice_contents = fields[3];
								break;
							}
							if (fields[1].equals("link")) {
								do_link = 1;
								move_link = fields[2];
								notice_contents = fields[3];
							}
							break;
						}

						if (Integer.parseInt(fields[0]) > notice) {

							if (fields[1].equals("confirm")) {
								do_confirm = 1;
								notice_contents = fields[3];

							} else if (fields[1].equals("link")) {
								do_link = 1;
								move_link=fields[2];
								notice_contents = fields[3];

							}
							editor.putInt("notice", Integer.parseInt(fields[0]));
							break;
						}

					}

				}
			}
			else{
				editor.putInt("show_ad", 1);
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		editor.commit();
		
		// Runs on the same worker thread after the notice check, so it uses the jsp_link and
		// CUR_TIME just set.
		register_user();
	}
	
	/**
	 * Sends command=1 to obtain an id when none is stored, otherwise command=2 with the stored ID;
	 * exceptions are caught and dropped, so the completion message is still sent.
	 */
	void register_user(){

		pref = getSharedPreferences("Preferece", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		join_id=pref.getString("join_id","null");
		
		try {
			
			if(join_id.equals("null")){
				url_string=jsp_link+"?command=1&Access="+CUR_TIME;
				URL url = new URL(url_string);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(3000);
				InputStream inputStream = connection.getInputStream();
	
				Source source = new Source( new InputStreamReader(inputStream, "UTF-8"));
				inputStream.close();
				source.fullSequentialParse();
	
				// Each td element's text is saved as join_id in turn, so with several cells the
				// last one wins; with none, join_id stays "null" and the next launch asks again.
				List<Element> result=source.getAllElements("td");
				for(Element e:result){
				
					join_id=e.getContent().getTextExtractor().toString();
					editor.putString("join_id", join_id);
					editor.commit();
				}	
				
			}
			
			else{
				url_string=jsp_link+"?command=2&ID="+join_id+"&Access="+CUR_TIME;
				
				HttpURLConnection conn = (HttpURLConnection) new URL(url_string)
				.openConnection();

		if (conn != null) {
			conn.setConnectTimeout(3000);
			conn.setUseCaches(false);

			// Reading the response code sends the request; the body is never read.
			conn.getResponseCode();
			conn.disconnect();
		}
				
			}}
			catch (Exception e) {
				
			}
		
	}

	@SuppressLint("NewApi")
	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {

		pref = getSharedPreferences("Preferece", MODE_PRIVATE);
		// A tap on the first tab while is_favorite_refresh_ready is 1 sets the adapter on the
		// pager again, then clears the flag so this happens once each time it is set.
		if (pref.getInt("is_favorite_refresh_ready", 0) == 1
				&& tab.getPosition() == 0) {
			mViewPager = findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);

			pref = getSharedPreferences("Preferece", MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putInt("is_favorite_refresh_ready", 0);
			editor.commit();

		}
		
		// Moves the pager to the tapped tab's position, which matches the getItem positions 0 to
		// 2.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * getCount fixes the page count at 3, so the pager asks getItem and getPageTitle only for
	 * positions 0 to 2 and their null fallbacks are not reached.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		Context mContext;

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new Tab1(mContext);
			case 1:
				return new Tab2(mContext);
			case 2:
				return new Tab3(mContext);
			}
			return null;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the device's default locale.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:

				return getString(R.string.title_section1).toUpperCase(l);
			case 1:

				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}
	}

	/**
	 * Needs an arguments bundle holding ARG_SECTION_NUMBER before its view is created; the view
	 * shows that number as text.
	 */
	public static class DummySectionFragment extends Fragment {

		public static final String ARG_SECTION_NUMBER = "section_number";

		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.fragment_realtime_subway_dummy, container, false);
			TextView dummyTextView = rootView
					.findViewById(R.id.section_label);
			dummyTextView.setText(Integer.toString(getArguments().getInt(
					ARG_SECTION_NUMBER)));
			return rootView;
		}
	}

}
