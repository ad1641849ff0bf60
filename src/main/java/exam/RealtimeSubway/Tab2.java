/*
 * Shows a searchable list of stations, backed by three text files kept in the app's private
 * storage. When the view is created, a background thread asks a server for a version number. It
 * refreshes the files from the server only when that number is newer than the stored one, and
 * seeds them from bundled raw resources the first time. A Handler then returns to the UI thread,
 * parses the station file into rows and installs an adapter. After that, typing filters the rows
 * by exact text or Hangul initial consonants. A tap opens a details screen, and a long press
 * offers to append the row to a favorites file. The click listeners, the filter and two background
 * tasks share state: search_mode decides which list tempList points to, and positions from the
 * ListView are looked up in that list.
 */
package exam.RealtimeSubway;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * onCreateView assigns pref, listview and searchStation, and onStart, the Handler and the
 * listeners use them, so all of those rely on onCreateView having run first.
 */
public class Tab2 extends Fragment {

    /**
     * Set only by the one-argument constructor and not read anywhere in this class, which uses
     * getActivity() for every context it needs.
     */
    Context mContext;
    Animation anim;

    public Tab2(Context context) {
        this.mContext = context;
    }

    /**
     * Android recreates fragments through the no-argument constructor, and in that case mContext
     * stays null.
     */
    public Tab2() {
    }

    /**
     * Every row parsed from the station database file, in file order; SHOW_SUBWAY_LIST clears and
     * refills it.
     */
    ArrayList<List_Title_Contents> searchList = new ArrayList<List_Title_Contents>();
    /**
     * Copies of the rows whose station name matches the current search text; it is refilled on
     * every non-empty text change.
     */
    ArrayList<List_Title_Contents> newSearchList = new ArrayList<List_Title_Contents>();
    /**
     * An alias, not a copy: each click points it at the list currently shown, so a ListView
     * position indexes the same row the user saw, and the background tasks read it later by that
     * position.
     */
    ArrayList<List_Title_Contents> tempList = new ArrayList<List_Title_Contents>();
    ListAdapter adapter;
    TextView text_StationName, text_LineName, map_button;
    ProgressDialog pd;
    ListView listview;
    List_Title_Contents temp_LTC;
    EditText searchStation;
    /**
     * 0 while the search box is empty and the full list is shown, 1 while the filtered
     * newSearchList is shown; only the TextWatcher changes it.
     */
    int search_mode = 0;
    /**
     * Scratch value written by getView for each row it draws, so it holds the line number of the
     * last row rendered.
     */
    String LineNo = "";
    /**
     * Private file names; MAKE_SUBWAY_DB writes all three, but in this class only file_name is
     * read back, by SHOW_SUBWAY_LIST.
     */
    String file_name = "subway_database.txt";
    String naver_file_name = "subway_naver.txt";
    String link_file_name = "subway_link_info.txt";
    SharedPreferences pref;
    /**
     * 1 selects the white theme and any other value the black one; it is read from preferences in
     * onCreateView and consulted by getView for text colors.
     */
    int background_color=1;

    @Override
    public void onStart() {
        super.onStart();

        // The long-press handler sets this flag after a favorite is written; clearing the text
        // here fires the TextWatcher with an empty string, which brings back the full list. The
        // flag is not reset here.
        if (pref.getInt("is_favorite_refresh_ready", 0) == 1) {
            searchStation.setText(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // pref must be assigned before the background thread starts, because MAKE_SUBWAY_DB reads
        // DB_version from it before reassigning it.
        pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);        //Preference 설정
        background_color = pref.getInt("background_color", 1);     //update로 인한 배경색 결정



        anim = new AlphaAnimation(0.0f, 1.0f);        //애니메이션 설정 함수
        anim.setDuration(100);        //애니메이션 시간 결정
        anim.setStartOffset(300);
        anim.setRepeatMode(Animation.REVERSE);        //애니메이션 설정
        anim.setRepeatCount(5);          //반복 횟수 결정


        // use_count defaults to 11 and use_count_max to 0, so with neither key stored the
        // condition holds and a "_noad_link" layout is used. For example, use_count 5 and
        // use_count_max 10 gives 5 > 10, false, so with background_color 1 the plain tab2_white
        // layout is inflated.
        if (pref.getInt("use_count", 11) > pref.getInt("use_count_max", 0)) {
            if(background_color==1){
                view = inflater.inflate(R.layout.tab2_white_noad_link, container, false);
            }
            else {
                view = inflater.inflate(R.layout.tab2_black_noad_link, container, false);
            }

        } else {
            if(background_color==1){
                view = inflater.inflate(R.layout.tab2_white, container, false);
            }
            else {
                view = inflater.inflate(R.layout.tab2_black, container, false);
            }
        }

        listview = view.findViewById(R.id.LV);

        searchStation = view.findViewById(R.id.search_Station);
        // The watcher is attached before loading finishes, so text typed early is matched against
        // a still-empty searchList.
        searchStation.addTextChangedListener(textWatcherInput);
        // The indeterminate progress dialog stays up until CompleteHandler dismisses it after the
        // worker thread is done.
        pd = ProgressDialog.show(getActivity(), "", "Loading...", true);
        // Network and file work runs off the UI thread; because views may only be touched on the
        // main thread, the list is built by sending a message to CompleteHandler, not by calling
        // SHOW_SUBWAY_LIST here.
        new Thread() {
            public void run() {
                // Thread 동작 부분 (메인스레드 작업이 아닐경우 handler 사용해서 Ui 관련 작업 설정)
                MAKE_SUBWAY_DB();
                // The message value is ignored; any message to CompleteHandler dismisses the
                // dialog and builds the list.
                CompleteHandler.sendEmptyMessage(0);
            }
        }.start();


        if(background_color==1){
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        else {
            view.setBackgroundColor(getResources().getColor(android.R.color.black));
        }

        return view;
    }


    /**
     * Built with the no-argument Handler constructor while the fragment is created on the main
     * thread, so it is bound to the main looper and handleMessage runs on the UI thread.
     */
    public Handler CompleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 닫기
            if (pd.isShowing()) {
                // The isShowing check guards against dismissing a dialog that is already gone.
                pd.dismiss();
            }
            // 결과처리
            SHOW_SUBWAY_LIST();        //앱 초기화면 실행 부분
        }
    };


    /**
     * Runs on the worker thread, in three phases with the same pattern, one per file. If the
     * private file exists, it is re-downloaded only when version_update is true. If it is missing,
     * the bundled raw resource is read first, and then replaced by the server copy when
     * version_update is true. The accumulated text is written only when its success flag is true,
     * so a failed download over an existing file leaves that file as it was.
     */
    public void MAKE_SUBWAY_DB() {

        String finish_line_DB="";
        String finish_line_naver="";
        String finish_line_info="";

        boolean read_db_success = false;
        boolean read_naver_success = false;
        boolean read_info_success = false;
        boolean version_update = false;

        Resources res = getResources();
        // 0 when no version has ever been stored, so the first successful check against any
        // positive server version triggers an update.
        int db_version = pref.getInt("DB_version", 0);

        pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);        //Preference 설정
        SharedPreferences.Editor editor = pref.edit();

        // Any exception here, such as a timeout or an unparsable number, leaves version_update
        // false, so the rest of the method works only from local files or bundled resources.
        try {
            //서버에 업데이트 버전 확인
            URL url_version = new URL("https://subway-notice.example/notice/" + "version_DB_subway.txt");
            HttpURLConnection httpCon_version = (HttpURLConnection) url_version.openConnection();
            if (httpCon_version != null) {
                // setConnectTimeout bounds only connection setup; reading the body has no timeout
                // set.
                httpCon_version.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                httpCon_version.setUseCaches(false);

                if (httpCon_version.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader br_version = new BufferedReader(new InputStreamReader(httpCon_version.getInputStream(), "UTF-8"));
                    String line_version;
                    while (true) {
                        line_version = br_version.readLine();
                        if (line_version == null) break;
                        // Lines shorter than three characters and lines starting with "//" are
                        // skipped as blanks or remarks.
                        if (line_version.length() < 3 || line_version.substring(0, 2).equals("//"))
                            continue;
                        if (line_version.substring(0, 7).equals("Version")) {
                            // A line such as "Version:7" splits into ["Version", "7"]. With a
                            // stored version of 5, 7 > 5, so 7 is committed and version_update
                            // becomes true; with a stored 7, 7 <= 7 and the loop stops with no
                            // update.
                            String[] line2_version = line_version.split(":");
                            if (Integer.parseInt(line2_version[1]) <= db_version)    //서버 버전이 폰 자체 버전보다 클때만 업데이트
                                break;
                            // The stored version moves forward here, before any of the three files
                            // is fetched, and later launches compare against this new value.
                            editor.putInt("DB_version", Integer.parseInt(line2_version[1]));
                            editor.commit();
                            version_update = true;        //서버 버전>폰 버전일 경우 업데이트
                        }
                        if (line_version != null) {
                            continue;
                        }
                        break;
                    }
                } else {
                    version_update = false;
                }
            }
        } catch (Exception e) {
            version_update = false;
        }


        //1. DB 읽기
        if ((new File(getActivity().getFilesDir(), file_name).exists())) {
            if (version_update == true) {
                try {
                    URL url = new URL("https://subway-notice.example/notice/" + "subway_DB.txt");
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    if (httpCon != null) {
                        httpCon.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                        httpCon.setUseCaches(false);

                        if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
                            String line;

                            while ((line = br.readLine()) != null) {
                                // Each line is re-joined with "\n", so the saved text always ends
                                // with a newline.
                                finish_line_DB += line+"\n";
                            }
                            read_db_success = true;
                        } else
                            read_db_success = false;
                    }
                    // On a non-200 response the body is not read, but the connection is still
                    // closed here.
                    httpCon.disconnect();
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        }
        else {      //파일 없을때 리소스 읽어오기
            try {
                // First run: the bundled copy gives the list content even when the server cannot
                // be reached.
                BufferedReader br = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.subway_db), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    finish_line_DB += line+"\n";
                }
                br.close();
                read_db_success = true;


            } catch (Exception e) {
                read_db_success = false;
            }

            if(version_update==true) {
                try {
                    URL url = new URL("https://subway-notice.example/notice/" + "subway_DB.txt");
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    if (httpCon != null) {
                        httpCon.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                        httpCon.setUseCaches(false);

                        if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // Cleared so the server copy replaces the bundled text instead of
                            // being appended to it.
                            finish_line_DB="";
                            BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
                            String line;

                            finish_line_DB="";
                            while ((line = br.readLine()) != null) {
                                finish_line_DB +=line+"\n";
                            }
                            read_db_success=true;
                        }
                    }
                    httpCon.disconnect();
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        }
        // openFileOutput in MODE_PRIVATE overwrites the whole file. getBytes() uses Android's
        // default UTF-8, which matches the UTF-8 reader in SHOW_SUBWAY_LIST.
        if(read_db_success==true) {     //DB 읽기 성공했을시 파일에 저장
            try {
                FileOutputStream outputStream = getActivity().openFileOutput(file_name, Context.MODE_PRIVATE);
                outputStream.write(finish_line_DB.getBytes());
                outputStream.close();

            } catch (FileNotFoundException e) {
            } catch (IOException e) {

            }
        }


        //2. 네이버 DB 읽어오기
        if ((new File(getActivity().getFilesDir(), naver_file_name).exists())) {
            if (version_update == true) {
                try {
                    URL url = new URL("https://subway-notice.example/notice/" + "subway_DB_naver.txt");
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    if (httpCon != null) {
                        httpCon.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                        httpCon.setUseCaches(false);

                        if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            finish_line_naver="";
                            BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
                            String line;

                            while ((line = br.readLine()) != null) {
                                finish_line_naver +=line+"\n";
                            }
                            read_naver_success=true;
                        }
                    }
                    httpCon.disconnect();
                }
                catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        }
        else{
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.subway_db_naver), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    finish_line_naver += line+"\n";
                }
                br.close();
                read_naver_success=true;
            } catch (Exception e) {
                read_naver_success=false;
            }
            if(version_update==true){
                try {
                    URL url = new URL("https://subway-notice.example/notice/" + "subway_DB_naver.txt");
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    if (httpCon != null) {
                        httpCon.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                        httpCon.setUseCaches(false);

                        if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            finish_line_naver="";
                            BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
                            String line;

                            finish_line_naver="";
                            while ((line = br.readLine()) != null) {
                                finish_line_naver +=line+"\n";
                            }
                            read_naver_success=true;
                        }
                    }
                    httpCon.disconnect();
                }
                catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        }
        if(read_naver_success==true) {
            try {
                FileOutputStream outputStream = getActivity().openFileOutput(naver_file_name, Context.MODE_PRIVATE);
                outputStream.write(finish_line_naver.getBytes());
                outputStream.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }

        //3. 참고사항 정보 읽어오기
        if ((new File(getActivity().getFilesDir(), link_file_name).exists())) {
            if (version_update == true) {
                try {
                    URL url = new URL("https://subway-notice.example/notice/" + "subway_link.txt");
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

                    if (httpCon != null) {
                        httpCon.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                        httpCon.setUseCaches(false);

                        if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
                            String line;

                            while ((line = br.readLine()) != null) {
                                finish_line_info += line+"\n";
                            }
                            read_info_success = true;
                        } else
                            read_info_success = false;
                    }
                    httpCon.disconnect();
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        }
        else {      //파일 없을때 리소스 읽어오기
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(res.openRawResource(R.raw.subway_link), "UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    finish_line_info += line+"\n";
                }
                br.close();
                read_info_success = true;
            } catch (Exception e) {
                read_info_success = false;
            }


            if(version_update==true) {
                try {
                    URL url = new URL("https://subway-notice.example/notice/" + "subway_link.txt");
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    if (httpCon != null) {
                        httpCon.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                        httpCon.setUseCaches(false);

                        if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
                            String line;
                            finish_line_info="";
                            while ((line = br.readLine()) != null) {
                                finish_line_info +=line+"\n";
                            }
                            read_info_success=true;
                        }
                    }
                    httpCon.disconnect();
                } catch (Exception e) {
                    Log.e("error", e.toString());
                }
            }
        }

        if(read_info_success==true) {     //정보 메시지 읽기 성공했을시 파일에 저장
            try {
                FileOutputStream outputStream = getActivity().openFileOutput(link_file_name, Context.MODE_PRIVATE);
                outputStream.write(finish_line_info.getBytes());
                outputStream.close();

            } catch (FileNotFoundException e) {
            } catch (IOException e) {

            }
        }
    }


    /**
     * Must run on the UI thread, because it replaces the ListView's adapter. Each line is split on
     * tabs and needs at least five fields, used in constructor order. For example,
     * "A\t10\tL\t1001\tT" gives StationName A, StationNo 10, LineName L, LineNo 1001 and TimeTable
     * T; fields past the fifth are ignored.
     */
    public void SHOW_SUBWAY_LIST() {

        // Cleared first so a repeated call does not duplicate rows.
        searchList.clear();

        // If the file cannot be opened, the exception is only logged and execution continues
        // below, so an empty list is still installed with its listeners.
        try (FileInputStream fis = getActivity().openFileInput(file_name)) {
            String str = "";
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);

            String[] readBuf;

            while ((str = bufferedReader.readLine()) != null) {


                readBuf = str.split("\t");

                temp_LTC = new List_Title_Contents(readBuf[0],readBuf[1],readBuf[2], readBuf[3], readBuf[4]);
                searchList.add(temp_LTC);
            }
            Log.e("1", "1");
        } catch (FileNotFoundException e) {
            Log.e("error", e.toString());
        } catch (IOException e) {
            Log.e("error", e.toString());
        }
        adapter = new ListAdapter(getActivity(), R.layout.row_main, searchList);
        listview.setAdapter(adapter);
        listview.setOnItemLongClickListener(ItemLongClickListener);
        listview.setOnItemClickListener(ItemShortClickListener);
    }

    /**
     * Picks the list that matches search_mode, so the pressed position refers to the row on
     * screen. Returning true consumes the long press, so the short-click listener does not also
     * fire.
     */
    AdapterView.OnItemLongClickListener ItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            if (search_mode == 0)
                tempList = searchList;
            else tempList = newSearchList;


            // A single entry, so choosing it reports whichButton 0.
            final String[] check_text= {"\n★ 즐겨찾기 등록\n"};
            AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
            ab.setTitle(tempList.get(position).StationName+"역 ("+tempList.get(position).LineName+")");
            ab.setSingleChoiceItems(check_text, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                switch (whichButton){
                    case 0:
                        if(tempList.get(position)!=null) {
                            // Written in the same five-field, tab-separated order as the database
                            // file, ending with a newline.
                            String txt_string = tempList.get(position).StationName+"\t"+ tempList.get(position).StationNo+"\t" + tempList.get(position).LineName+"\t" + tempList.get(position).LineNo + "\t"+ tempList.get(position).TimeTable+"\n";
                            try {
                                // MODE_APPEND keeps earlier favorites; adding the same row twice
                                // appends a second identical line.
                                FileOutputStream outputStream = getActivity().openFileOutput("favorite.txt", Context.MODE_APPEND);
                                outputStream.write(txt_string.getBytes());
                                outputStream.close();

                                pref =getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);        //Preference 설정
                                SharedPreferences.Editor editor = pref.edit();
                                // Read in onStart, where it triggers clearing the search box.
                                editor.putInt("is_favorite_refresh_ready", 1);
                                editor.commit();

                                Toast toast = Toast.makeText(getActivity(), "즐겨찾기 등록 완료", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } catch (java.io.IOException e) {
                            }
                        }
                    break;

                    case 1:
                        // Only the position is passed; the task looks the row up in tempList when
                        // it runs, so it uses whichever list tempList points to at that moment.
                        new Load_Station_Info().execute(position);
                        break;
                    case 2:
                        new Load_MAP_Station().execute(position);
                        break;
                }
                    // Dismissed after any choice, so the dialog closes as soon as an entry is
                    // picked.
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = ab.create();
            dialog.show();


            return true;
        }


    };
    /**
     * When is_updated is stored as 0, an update dialog is shown in place of the details screen.
     * The key defaults to 1, so when it is absent the details open normally.
     */
    AdapterView.OnItemClickListener ItemShortClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);        //Preference 설정
            if (pref.getInt("is_updated", 1) == 0) {
                new AlertDialog.Builder(getActivity())        //알람을 객체화
                        .setMessage("\n아래의 [Update] 버튼을 눌러\n\nPlay 스토어에서 업데이트를 하세요\n")
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The store page is addressed by this app's own package name.
                                final String appName = getActivity().getPackageName();
                                Intent intent = new Intent(Intent.ACTION_VIEW);        //구글 플레이 연결
                                intent.setData(Uri.parse("market://details?id=" + appName));
                                startActivity(intent);
                            }
                        })        //알람 창 버튼 이름 결정
                        .show();        //알람창 보여줌
            } else {

                if (search_mode == 0)
                    tempList = searchList;
                else tempList = newSearchList;

                // The five row fields are passed as string extras named after the fields;
                // Subway_Info reads them by these keys.
                Intent intent = new Intent(getActivity(), Subway_Info.class);

                //convert intent
                intent.putExtra("StationName", tempList.get(position).StationName);
                intent.putExtra("StationNo", tempList.get(position).StationNo);
                intent.putExtra("LineName", tempList.get(position).LineName);
                intent.putExtra("LineNo", tempList.get(position).LineNo);
                intent.putExtra("TimeTable", tempList.get(position).TimeTable);
                startActivity(intent);
            }
        }
    };
    /**
     * Shared by both background task classes; each assigns it from its own parsed response just
     * before looping over it.
     */
    NodeList itemList;

    /**
     * Fetches details for one row and turns each itemList element's adres and telNo into a dialog
     * posted to the main thread. Any exception, including a missing tag that makes item(0) null,
     * is caught and turned into a network-error toast instead.
     */
    private class Load_Station_Info extends AsyncTask<Integer, Void, Void> {
        String address, phoneNo;
        Toast toast;
        LinearLayout toastLayout;
        TextView toastTV;

        @Override
        protected Void doInBackground(Integer... position) {
            try {
                int i;
                // Both query parameters come from the row at the given position in tempList.
                URL url = new URL("http://203.0.113.10:8099/api/rest/subwayInfo/getStatnById?statnId=" + tempList.get(position[0]).StationNo + "&subwayId=" + tempList.get(position[0]).LineNo);
                // 접속할 페이지 주소 입력

                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();        // 해당 URL로 접속하기.

                if (httpCon != null) {    // Web의 소스를 읽어온다.
                    httpCon.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                    httpCon.setUseCaches(false);

                    if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
                        // Only the first line of the body is parsed, so the whole XML response
                        // must arrive on one line.
                        String xml = br.readLine();        //응답 XML 첫 줄
                        try {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(is);

                            itemList = doc.getElementsByTagName("itemList");
                        }
                        catch (Exception e) {
                            // Rethrowing sends parse failures to the outer catch, so they end in
                            // the same error toast.
                            throw e;
                        }

                        for (i = 0; i < itemList.getLength(); i++) {
                            Node node = itemList.item(i);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element elem = (Element) node;
                                address = elem.getElementsByTagName("adres").item(0).getTextContent();
                                phoneNo = elem.getElementsByTagName("telNo").item(0).getTextContent();


                                // Views can only be touched on the main thread, so the dialog is
                                // posted there through the main looper, 100 ms later, with one
                                // post for each itemList element.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final SpannableString mSpannableString=new SpannableString("\n"+tempList.get(position[0]).StationName+"역 (" + tempList.get(position[0]).LineName+")\n\n==============\n\n"+
                                                address+"\n\n☎ "+phoneNo+"\n");
                                        // Linkify marks the phone number as a tappable link inside
                                        // the message text.
                                        Linkify.addLinks(mSpannableString, Linkify.PHONE_NUMBERS);
                                        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                .setPositiveButton(android.R.string.ok, null)
                                                .setMessage(mSpannableString)
                                                .create();

                                        dialog.show();
                                        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

                                    }
                                }, 100);
                            }
                        }
                    }
                }
                httpCon.disconnect();
            } catch (Exception e) {
                // Posted to the main looper because a Toast cannot be shown from this background
                // thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast = Toast.makeText(getActivity(), "네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toastLayout = (LinearLayout) toast.getView();
                        toastTV = (TextView) toastLayout.getChildAt(0);
                        toastTV.setTextSize(20);
                        toastTV.setTextColor(Color.parseColor("#FFFFFF"));
                        toast.show();
                    }
                }, 100);
            }
            return null;
        }
    }









    /**
     * Each itemList element overwrites GPS_X and GPS_Y, so the last element's coordinates are
     * used. A geo URI takes latitude first, so gpsY is placed first. For example, gpsX 127.0 and
     * gpsY 37.5 give "geo:37.5,127.0". With no elements, both stay null and the URI reads
     * "geo:null,null".
     */
    private class Load_MAP_Station extends AsyncTask<Integer, Void, Void> {
        String GPS_X, GPS_Y;
        Toast toast;
        LinearLayout toastLayout;
        TextView toastTV;

        @Override
        protected Void doInBackground(Integer... params) {
            try {
                int i;
                URL url = new URL("http://203.0.113.10:8099/api/rest/subwayInfo/getArvlByInfo?statnId=" + tempList.get(params[0]).StationNo + "&subwayId=" + tempList.get(params[0]).LineNo);
                // 접속할 페이지 주소 입력

                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();        // 해당 URL로 접속하기.

                if (httpCon != null) {    // Web의 소스를 읽어온다.
                    httpCon.setConnectTimeout(1000);    //1초 내 응답 없으면 끊음
                    httpCon.setUseCaches(false);

                    if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(httpCon.getInputStream(), "UTF-8"));
                        String xml = br.readLine();        //응답 XML 첫 줄
                        try {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            InputStream is = new ByteArrayInputStream(xml.getBytes("UTF-8"));
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(is);

                            itemList = doc.getElementsByTagName("itemList");

                        }
                        catch (Exception e) {
                            // Rethrowing lets the outer catch show the network-error toast for
                            // parse failures as well.
                            throw e;
                        }


                        for (i = 0; i < itemList.getLength(); i++) {
                            Node node = itemList.item(i);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element elem = (Element) node;
                                GPS_X = elem.getElementsByTagName("gpsX").item(0).getTextContent();
                                GPS_Y = elem.getElementsByTagName("gpsY").item(0).getTextContent();
                            }
                        }

                        String pos="geo:"+GPS_Y+","+GPS_X;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pos));
                        startActivity(intent);
                    }
                }
                httpCon.disconnect();
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast = Toast.makeText(getActivity(), "네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toastLayout = (LinearLayout) toast.getView();
                        toastTV = (TextView) toastLayout.getChildAt(0);
                        toastTV.setTextSize(20);
                        toastTV.setTextColor(Color.parseColor("#FFFFFF"));
                        toast.show();
                    }
                }, 100);
            }
            return null;
        }
    }

    View.OnClickListener textview_clicklistener = new View.OnClickListener() {
        public void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=exam.RealtimeSubway_NoAD"));
        }
    };


    /**
     * Wraps whichever list it is given, either searchList or newSearchList, without copying it.
     */
    public class ListAdapter extends ArrayAdapter<List_Title_Contents> {
        private ArrayList<List_Title_Contents> items;

        public ListAdapter(Context context, int textViewResourceId, ArrayList<List_Title_Contents> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when the ListView supplies one; row_main is inflated
            // only when convertView is null.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_main, null);
            }


            List_Title_Contents S_list_item = items.get(position);
            if (S_list_item != null) {
                // These lookups overwrite the fragment-level fields on every call, so they end up
                // pointing at the views of the last row drawn.
                text_StationName = v.findViewById(R.id.toptext);
                text_LineName = v.findViewById(R.id.bottomtext);

                if (text_StationName != null) {
                    text_StationName.setText(S_list_item.getStationName());
                    if(background_color==1)
                        text_StationName.setTextColor(Color.parseColor("#000000"));
                    else
                        text_StationName.setTextColor(Color.parseColor("#FFFFFF"));
                }

                if (text_LineName != null) {        //호선 번호에 따른 색상 표시
                    // The four trailing spaces are part of the displayed text.
                    text_LineName.setText(S_list_item.getLineName() + "    ");

                    LineNo = S_list_item.getLineNo();

                    // The color is chosen by exact string match on the line number; any value not
                    // listed, including an empty string, falls through to "#333333".
                    if (LineNo.equals("1001"))
                        text_LineName.setTextColor(Color.parseColor("#0D3692"));
                    else if (LineNo.equals("1002"))
                        text_LineName.setTextColor(Color.parseColor("#33A23D"));
                    else if (LineNo.equals("1003"))
                        text_LineName.setTextColor(Color.parseColor("#FE5B10"));
                    else if (LineNo.equals("1004"))
                        text_LineName.setTextColor(Color.parseColor("#32A1C8"));
                    else if (LineNo.equals("1005"))
                        text_LineName.setTextColor(Color.parseColor("#8B50A4"));
                    else if (LineNo.equals("1006"))
                        text_LineName.setTextColor(Color.parseColor("#C55C1D"));
                    else if (LineNo.equals("1007"))
                        text_LineName.setTextColor(Color.parseColor("#54640D"));
                    else if (LineNo.equals("1008"))
                        text_LineName.setTextColor(Color.parseColor("#F51361"));
                    else if (LineNo.equals("1009"))
                        text_LineName.setTextColor(Color.parseColor("#AA9872"));
                    else if (LineNo.equals("1075"))
                        text_LineName.setTextColor(Color.parseColor("#FFB300"));
                    else if (LineNo.equals("1061"))
                        text_LineName.setTextColor(Color.parseColor("#32C6A6"));
                    else if (LineNo.equals("1069"))
                        text_LineName.setTextColor(Color.parseColor("#8CADCB"));
                    else if (LineNo.equals("1065"))
                        text_LineName.setTextColor(Color.parseColor("#3681B7"));
                    else if (LineNo.equals("1063"))
                        text_LineName.setTextColor(Color.parseColor("#32C6A6"));
                    else if (LineNo.equals("1067"))
                        text_LineName.setTextColor(Color.parseColor("#32C6A6"));
                    else if (LineNo.equals("1071"))
                        text_LineName.setTextColor(Color.parseColor("#FFD400"));
                    else if (LineNo.equals("1077"))
                        text_LineName.setTextColor(Color.parseColor("#FF0000"));
                    else if (LineNo.equals("2000"))
                        text_LineName.setTextColor(Color.parseColor("#509F22"));
                    else if (LineNo.equals("3000"))
                        text_LineName.setTextColor(Color.parseColor("#FDA600"));
                    else if (LineNo.equals("1092"))
                        text_LineName.setTextColor(Color.parseColor("#B7C450"));
                    else if (LineNo.equals("1093"))
                        text_LineName.setTextColor(Color.parseColor("#8FC31F"));
                    else if (LineNo.equals("1094"))
                        text_LineName.setTextColor(Color.parseColor("#6789CA"));
                    else if (LineNo.equals("1081"))
                        text_LineName.setTextColor(Color.parseColor("#0054A6"));
                    else text_LineName.setTextColor(Color.parseColor("#333333"));
                }
            }

            return v;
        }
    }


    /**
     * Every keystroke installs a new adapter, and a new adapter scrolls the list back to the top.
     */
    TextWatcher textWatcherInput = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            int str_length = str.length();
            // An empty box means search_mode 0 and the full searchList, so clicks index searchList
            // again.
            if (str_length == 0) {
                search_mode = 0;
                adapter = new ListAdapter(getActivity(), R.layout.row_main, searchList);        //검색어가 없을 때 전체 목록
                listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // search_mode must change together with the adapter, because both click listeners
                // choose their list from it.
                search_mode = 1;
                // Cleared before refilling, so results from the previous text do not carry over.
                newSearchList.clear();
                for (int i = 0; i < searchList.size(); i++) {
                    if (SoundSearcher.matchString(searchList.get(i).StationName, s.toString())) {

                        // A fresh object with the same five fields is stored, so newSearchList
                        // never shares row objects with searchList.
                        temp_LTC = new List_Title_Contents(searchList.get(i).StationName, searchList.get(i).StationNo, searchList.get(i).LineName, searchList.get(i).LineNo , searchList.get(i).TimeTable);
                        newSearchList.add(temp_LTC);
                    }
                }
                adapter = new ListAdapter(getActivity(), R.layout.row_main, newSearchList);
                listview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * An immutable row of five strings. The fragment reads the private fields directly, which Java
     * allows because this class is nested inside it.
     */
    class List_Title_Contents {
        private String StationName;
        private String StationNo;
        private String LineName;
        private String LineNo;
        private String TimeTable;

        public List_Title_Contents(String StationName, String StationNo, String LineName, String LineNo, String TimeTable) {
            super();
            this.StationName = StationName;
            this.StationNo = StationNo;
            this.LineName = LineName;
            this.LineNo = LineNo;
            this.TimeTable = TimeTable;

        }

        public String getStationName() {return StationName; }
        public String getStationNo() {return StationNo; }

        public String getLineName() {
            return LineName;
        }
        public String getLineNo() {
            return LineNo;
        }
        public String getTimeTable(){ return TimeTable; }

    }


    /**
     * Substring search for Hangul. A search character that is one of the 19 initial consonants
     * matches any precomposed syllable that begins with that consonant; every other character must
     * match exactly.
     */
    public static class SoundSearcher {

        /**
         * 588 is 21 medial vowels times 28 finals, the number of consecutive Unicode syllables
         * that share one initial consonant.
         */
        private static final char HANGUL_BASE_UNIT = 588;
        private static final char HANGUL_BEGIN_UNICODE = 44032; // 가
        private static final char HANGUL_LAST_UNICODE = 55203; // 힣

        /**
         * Listed in Unicode's initial-consonant order, so dividing a syllable's offset by 588
         * indexes this array directly.
         */
        private static final char[] INITIAL_SOUND =
                {'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};


        private static boolean isInitialSound(char searchChar) {
            for (char c : INITIAL_SOUND) {
                if (c == searchChar) {
                    return true;
                }
            }
            return false;
        }

        /**
         * c must lie within the syllable range, or index falls outside the array; matchString
         * calls this only after isHangul. For example, '서' is 49436: 49436 - 44032 = 5404, and
         * 5404 / 588 = 9, which gives 'ㅅ'.
         */
        private static char getInitialSound(char c) {
            int hanBegin = (c - HANGUL_BEGIN_UNICODE);
            int index = hanBegin / HANGUL_BASE_UNIT;
            return INITIAL_SOUND[index];
        }

        /**
         * Tries each start index from 0 through seof, the last position where search still fits
         * inside value. For example, value "서울" with search "ㅅ울" gives seof 0; at i = 0, 'ㅅ'
         * matches the initial of '서', then '울' equals '울', so t reaches 2 and the method returns
         * true. A search longer than value returns false at once.
         */
        public static boolean matchString(String value, String search) {
            int t = 0;
            int seof = value.length() - search.length();
            int slen = search.length();
            if (seof < 0) return false;
            for (int i = 0; i <= seof; i++) {
                t = 0;
                while (t < slen) {
                    // The consonant rule applies only when the value character is a precomposed
                    // syllable; a consonant compared against any other character falls through to
                    // exact equality.
                    if (isInitialSound(search.charAt(t)) && isHangul(value.charAt(i + t))) {
                        if (getInitialSound(value.charAt(i + t)) == search.charAt(t)) t++;
                        else break;

                    } else if (value.charAt(i + t) == search.charAt(t)) {
                        t++;
                    } else break;
                }
                // Stops at the first full match; the window shifts by one only after a mismatch.
                if (t == slen) return true;
            }
            return false;
        }

        /**
         * Both ends are inclusive, covering every precomposed syllable from 가 to 힣.
         */
        private static boolean isHangul(char c) {
            return HANGUL_BEGIN_UNICODE <= c && c <= HANGUL_LAST_UNICODE;
        }
    }
}
