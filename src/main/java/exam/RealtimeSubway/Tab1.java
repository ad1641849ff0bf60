/*
 * Shows the user's favorite stations, read from a private tab-separated file, as a list whose rows
 * are colored by line code and theme. Each row also gets a timetable value, looked up by station
 * number in a second local file. A tap opens Subway_Info with the row's fields, or prompts a store
 * update when the is_updated preference is 0. A long press offers removal: the favorites file is
 * rewritten without that station, deleted if nothing remains, and the list is reloaded.
 * favoriteList is the shared state: the adapter renders it, and the listeners and background HTTP
 * tasks index into it by list position.
 */
package exam.RealtimeSubway;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class Tab1 extends Fragment {
    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public Tab1() {}

    ProgressDialog pd;
    TextView text_LineName, text_StationName;
    /**
     * Shared by both background tasks and overwritten by each parse, so it holds the itemList
     * elements of the most recent response.
     */
    NodeList itemList;

    /**
     * Backs the adapter, and click positions index straight into it, so its order must match the
     * line order of the favorites file; SHOW_FAVORITE_LIST clears and refills it.
     */
    ArrayList<List_Title_Contents> favoriteList = new ArrayList<List_Title_Contents>();

    /**
     * Scratch value that getView overwrites for every row it draws.
     */
    String LineNo="";
    ListView listview;
    ListAdapter adapter;
    List_Title_Contents temp_LTC;

    Context mContext;
    public Tab1(Context context) {
        mContext = context;
    }
    /**
     * Private app file; whether it exists decides which layout onCreateView inflates.
     */
    String file_name = "favorite.txt";
    SharedPreferences pref;

    /**
     * Theme flag: 1 means white background with black text, any other value means black background
     * with white text; it defaults to 1 when the preference is absent.
     */
    int background_color = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        File file = new File(getActivity().getFilesDir(), file_name);
        // Same preferences name is used throughout this class for background_color,
        // is_favorite_refresh_ready and is_updated.
        pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
        background_color = pref.getInt("background_color",1);

        // Fades from transparent to opaque in 100 ms after a 300 ms offset; with REVERSE and a
        // repeat count of 5 it plays six times, alternating direction.
        anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(100);
        anim.setStartOffset(300);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(5);

        View rootView;

        // No favorites file yet, so a placeholder layout is chosen by theme; listview stays
        // unassigned on this path, which is why SHOW_FAVORITE_LIST is only called in the other
        // branch.
        if(!file.exists()) {
            if(background_color==1) {
                rootView = inflater.inflate(R.layout.tab1_nofavorite_white, container, false);
            }
            else {
                rootView = inflater.inflate(R.layout.tab1_nofavorite_black, container, false);
            }
        }
        else {
            rootView = inflater.inflate(R.layout.tab1, container, false);

            // Must be assigned before SHOW_FAVORITE_LIST, which sets the adapter and listeners on
            // it.
            listview = rootView.findViewById(R.id.LV);
            SHOW_FAVORITE_LIST();

            // From API 30, pads the top and bottom by the system bar heights so rows are not drawn
            // under the bars; for example, a 24 px status bar and a 48 px navigation bar give
            // padding (0, 24, 0, 48).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                rootView.setOnApplyWindowInsetsListener((v, insets) -> {
                    int topPadding = insets.getInsets(WindowInsets.Type.systemBars()).top;
                    int bottomPadding = insets.getInsets(WindowInsets.Type.systemBars()).bottom;

                    v.setPadding(0, topPadding, 0, bottomPadding);
                    return insets;
                });
            } else {
                // Below API 30 the padding is reset to zero on every global layout pass instead.
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    rootView.setPadding(0, 0, 0, 0);
                });
            }
        }
        // Applied after inflation on both paths, so it overrides whatever background the layout
        // declares.
        if(background_color==1) {
            rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        else {
            rootView.setBackgroundColor(getResources().getColor(android.R.color.black));
        }

        return rootView;
    }

    /**
     * Scans subway_database.txt line by line and returns field 4 of the first line whose field 1
     * equals the station number. A missing file, an unreadable file, no match, or a match with
     * fewer than five fields all give "0". Example: for station X, the line "A\tX\tB\tC\tD" gives
     * "D" and "A\tX\tB" gives "0". It is called once per favorite, so each row rescans the whole
     * file.
     */
    public String Extract_TimeTable(String temp_StationNo) {
        try (FileInputStream fis = Tab1.this.getActivity().openFileInput("subway_database.txt")) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String line = null;

            while ((line = reader.readLine()) != null) {
                // split drops trailing empty fields, so "A\tX\tB\tC\t" has length 4 and gives "0";
                // lines with fewer than two fields are skipped.
                String[] temp = line.split("\t");
                if(temp.length >= 2) {
                    if (temp[1].equals(temp_StationNo)) {
                        if(temp.length>=5) {
                            return temp[4];
                        }
                        return "0";
                    }
                }
            }
        }
        catch(FileNotFoundException e) {
            Log.e("error", e.toString());
        }
        catch(IOException e) {
            Log.e("error", e.toString());
        }
        return "0";
    }

    /**
     * Rebuilds favoriteList from the favorites file and binds it to listview, which must already
     * be assigned. Each line must have at least four tab-separated fields, in the order station
     * name, station number, line name, line number; a shorter line throws
     * ArrayIndexOutOfBoundsException, which neither catch handles. A missing file only logs, and
     * the list is still bound, empty.
     */
    public void SHOW_FAVORITE_LIST() {
        // Cleared first so a reload does not append duplicates to the rows already shown.
        favoriteList.clear();

        try (FileInputStream fis = Tab1.this.getActivity().openFileInput(file_name)) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String line = null;

            while ((line = reader.readLine()) != null) {
                String[] temp = line.split("\t");
                // The timetable is not stored in the favorites file; it is looked up fresh from
                // the database file by station number (field 1).
                temp_LTC = new List_Title_Contents(temp[0], temp[1], temp[2], temp[3], Extract_TimeTable(temp[1]));
                favoriteList.add(temp_LTC);
            }
        }
        catch(FileNotFoundException e) {
            Log.e("error", e.toString());
        }
        catch(IOException e) {
            Log.e("error", e.toString());
        }
        // A new adapter is created on every reload over the same list, and both listeners are
        // attached again.
        adapter = new ListAdapter(getActivity(), R.layout.row_main, favoriteList);
        listview.setAdapter(adapter);
        listview.setOnItemLongClickListener(ItemLongClickListener);
        listview.setOnItemClickListener(ItemShortClickListener);
    }

    TextView map_button;
    View.OnClickListener textview_clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(Intent.ACTION_VIEW);
            Uri uri=Uri.parse("market://details?id="+"exam.RealtimeSubway_NoAD");
            intent=new Intent(Intent.ACTION_VIEW,uri);
        }
    };

    /**
     * Shows a dialog titled with the station and line name; returning true consumes the long
     * press, so the short-click listener does not also fire.
     */
    AdapterView.OnItemLongClickListener ItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // The menu holds a single entry, at index 0, whose selection removes this station.
            final String[] menu_list = new String[] {"\n☆ 즐겨찾기 삭제\n"};
            AlertDialog.Builder dialog_item= new AlertDialog.Builder(getActivity())
                    .setTitle(favoriteList.get(position).getStationName()+"역 ("+favoriteList.get(position).getLineName()+")");

            // -1 means no entry is preselected; choosing an entry acts at once, with no confirm
            // button.
            dialog_item.setSingleChoiceItems(menu_list, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Becomes true as soon as any other line is kept; it stays false when the
                    // removed station was the only entry, or when the file was empty or missing.
                    boolean exist_same=false;
                    switch(which)
                    {
                        case 0:
                            // Rewrite the favorites file without the selected station
                            String new_line="";
                            try (FileInputStream fis = Tab1.this.getActivity().openFileInput(file_name)) {

                                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                                String line = null;

                                // Lines are matched on the station number in field 1, so every
                                // line with that number is dropped, duplicates included. Kept
                                // lines are rebuilt from their first four fields, which discards
                                // any extra fields. Example: removing X from
                                // "A\tX\tL\t1\nB\tY\tM\t2\n" gives new_line "B\tY\tM\t2\n" with
                                // exist_same true.
                                while ((line = reader.readLine()) != null) {
                                    String[] temp = line.split("\t");
                                    String new_str;
                                    if(favoriteList.get(position).getStationNo().equals(temp[1])) {
                                        continue;
                                    }
                                    new_str = temp[0] + "\t"
                                            + temp[1] + "\t"
                                            + temp[2] + "\t"
                                            + temp[3];
                                    new_line += (new_str + "\n");
                                    exist_same=true;
                                }
                            }
                            catch(FileNotFoundException e) {
                                Log.e("error", e.toString());
                            }
                            catch(IOException e) {
                                Log.e("error", e.toString());
                            }
                            if(favoriteList.get(position)!=null) {
                                FileOutputStream fos = null;
                                try {
                                    // MODE_PRIVATE truncates the file, so the whole file is
                                    // replaced by new_line; an empty new_line leaves an empty file
                                    // until the deletion below.
                                    fos = Tab1.this.getActivity().openFileOutput(file_name, Context.MODE_PRIVATE);
                                    fos.write(new_line.getBytes());
                                    fos.close();
                                } catch (IOException e) {
                                }
                            }

                            Toast toast = Toast.makeText(Tab1.this.getActivity(), "즐겨찾기 삭제 완료", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER,0,0);
                            toast.show();

                            // No favorites left: remove the file and flag the list for refresh
                            if(exist_same==false) {
                                // Only reached when no line survived, so the file is removed
                                // entirely; the next onCreateView then shows the placeholder
                                // layout.
                                File new_file = new File(getActivity().getFilesDir(), file_name);
                                new_file.delete();

                                pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // commit writes synchronously, so the flag is stored before the
                                // list reloads.
                                editor.putInt("is_favorite_refresh_ready",1);
                                editor.commit();
                            }

                            // After a deletion the reload hits FileNotFoundException and shows an
                            // empty list; the layout does not switch to the placeholder until the
                            // view is created again.
                            SHOW_FAVORITE_LIST();
                            break;
                        case 1:
                            // Both tasks receive the list position, and their doInBackground reads
                            // favoriteList off the main thread, so the list must not change while
                            // they run.
                            new Load_Station_Info().execute(position);
                            break;
                        case 2:
                            new Load_MAP_Station().execute(position);
                            break;
                    }
                    // The dialog is dismissed after whatever choice was made.
                    dialog.dismiss();
                }
            });
            dialog_item.show();

            return true;
        }
    };

    AdapterView.OnItemClickListener ItemShortClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
            // The default of 1 means a missing key opens the station screen; only an explicit 0
            // shows the update prompt.
            if (pref.getInt("is_updated", 1) == 0) {
                new AlertDialog.Builder(getActivity())
                        .setMessage("\n아래의 [Update] 버튼을 눌러\n\nPlay 스토어에서 업데이트를 하세요\n")
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // Points the store at this app's own package name, taken at run
                                // time.
                                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).show();
            }
            else {
                // Passes all five fields of the tapped row; TimeTable is "0" when
                // Extract_TimeTable found nothing.
                Intent mIntent = new Intent(getActivity(), Subway_Info.class);
                mIntent.putExtra("StationName", favoriteList.get(position).getStationName());
                mIntent.putExtra("StationNo", favoriteList.get(position).getStationNo());
                mIntent.putExtra("LineName", favoriteList.get(position).getLineName());
                mIntent.putExtra("LineNo", favoriteList.get(position).getLineNo());
                mIntent.putExtra("TimeTable", favoriteList.get(position).getTimeTable());
                startActivity(mIntent);
            }
        }
    };

    /**
     * Fetches one station's details over HTTP. Only the first line of the response is parsed as
     * XML, and adres and telNo are taken from each itemList element and shown in a dialog on the
     * main thread. Any exception, such as a timeout, a malformed body or a missing tag, ends in
     * the network-error toast. A non-200 response shows nothing.
     */
    private class Load_Station_Info extends AsyncTask<Integer, Void, Void> {
        Toast toast;
        LinearLayout toastLayout;
        TextView toastTV;
        String address, phoneNo;

        @Override
        protected Void doInBackground(final Integer... position) {
            try {
                // position[0] is the list index passed to execute(); the station and line numbers
                // of that row become the query parameters.
                URL url = new URL("http://203.0.113.10:8099/api/rest/subwayInfo/getStatnById?statnId=" + favoriteList.get(position[0]).getStationNo() + "&subwayId=" + favoriteList.get(position[0]).getLineNo());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                if (urlConnection != null) {
                    // Only the connect timeout is set, to one second; the read timeout keeps the
                    // connection default.
                    urlConnection.setConnectTimeout(1000);
                    urlConnection.setUseCaches(false);

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                        // The whole XML document is expected on a single line; anything after the
                        // first line is ignored.
                        String result = br.readLine();
                        try {
                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                            ByteArrayInputStream bis = new ByteArrayInputStream(result.getBytes("UTF-8"));
                            Document doc = dBuilder.parse(bis);
                            itemList = doc.getElementsByTagName("itemList");
                        } catch (Exception e) {
                            // Rethrown so that a parse failure reaches the outer catch and
                            // produces the error toast.
                            throw e;
                        }

                        for (int i = 0; i < itemList.getLength(); i++) {
                            Node n = itemList.item(i);
                            if (n.getNodeType() == Node.ELEMENT_NODE) {
                                Element eElement = (Element) n;
                                // item(0) is null when a tag is absent, and the resulting
                                // NullPointerException also lands in the outer catch.
                                address = eElement.getElementsByTagName("adres").item(0).getTextContent();
                                phoneNo = eElement.getElementsByTagName("telNo").item(0).getTextContent();

                                // Dialogs must be created on the main thread, so the display is
                                // posted to the main looper with a 100 ms delay.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SpannableString addressText = new SpannableString("\n"+favoriteList.get(position[0]).getStationName()+"역 ("+favoriteList.get(position[0]).getLineName()+")\n\n==============\n\n"+address+"\n\n☎ "+phoneNo+"\n");
                                        // Phone numbers in the text become tappable spans.
                                        Linkify.addLinks(addressText, Linkify.PHONE_NUMBERS);

                                        AlertDialog dialog = new AlertDialog.Builder(Tab1.this.getActivity())
                                                .setPositiveButton(android.R.string.ok, null)
                                                .setMessage(addressText)
                                                .create();
                                        // The message TextView only exists after show(), so the
                                        // movement method that makes the links clickable has to be
                                        // set after this call.
                                        dialog.show();
                                        ((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                                    }
                                }, 100);
                            }
                        }
                    }
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                // Toasts must also be shown from the main thread, so the error path posts to the
                // main looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast = Toast.makeText(Tab1.this.getActivity(),
                                "네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // Relies on the toast's view being a LinearLayout whose first child is its
                        // text, in order to enlarge the text to 20 sp and make it white.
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
     * Works like Load_Station_Info against a different endpoint, but reads gpsX and gpsY and opens
     * a map app through a geo URI instead of showing a dialog; failures end in the same
     * network-error toast.
     */
    private class Load_MAP_Station extends AsyncTask<Integer, Void, Void> {
        Toast toast;
        LinearLayout toastLayout;
        TextView toastTV;
        String GPS_X, GPS_Y;

        @Override
        protected Void doInBackground(final Integer... position) {
            try {
                URL url = new URL("http://203.0.113.10:8099/api/rest/subwayInfo/getArvlByInfo?statnId=" + favoriteList.get(position[0]).getStationNo() + "&subwayId=" + favoriteList.get(position[0]).getLineNo());

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                if (urlConnection != null) {
                    urlConnection.setConnectTimeout(1000);
                    urlConnection.setUseCaches(false);

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                        String result = br.readLine();
                        try {
                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                            ByteArrayInputStream bis = new ByteArrayInputStream(result.getBytes("UTF-8"));
                            Document doc = dBuilder.parse(bis);
                            itemList = doc.getElementsByTagName("itemList");
                        } catch (Exception e) {
                            throw e;
                        }

                        // Each element overwrites the coordinates, so the last itemList element
                        // wins; with no elements both remain null and the URI becomes
                        // "geo:null,null".
                        for (int i = 0; i < itemList.getLength(); i++) {
                            Node n = itemList.item(i);
                            if (n.getNodeType() == Node.ELEMENT_NODE) {
                                Element eElement = (Element) n;
                                GPS_X = eElement.getElementsByTagName("gpsX").item(0).getTextContent();
                                GPS_Y = eElement.getElementsByTagName("gpsY").item(0).getTextContent();
                            }
                        }

                        // A geo URI takes latitude then longitude, so gpsY goes first: gpsX "a"
                        // and gpsY "b" give "geo:b,a".
                        final String geoUri = "geo:" + GPS_Y + "," + GPS_X;

                        // Started directly from doInBackground, on the task's worker thread.
                        startActivity(new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(geoUri)));
                    }
                }
                urlConnection.disconnect();
            } catch (Exception e) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toast = Toast.makeText(Tab1.this.getActivity(),
                                "네트워크 연결 오류\n\n네트워크 상태를 확인하세요.", Toast.LENGTH_SHORT);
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

    Animation anim;
    /**
     * Holds one favorite row: the four fields from the favorites file, in file order, plus the
     * looked-up timetable. All fields are set only in the constructor.
     */
    class List_Title_Contents
    {
        private String StationName;
        private String StationNo;
        private String LineName;
        private String LineNo;
        private String TimeTable;

        public List_Title_Contents(String StationName, String StationNo, String LineName, String LineNo, String TimeTable) {
            this.StationName = StationName;
            this.StationNo = StationNo;
            this.LineName = LineName;
            this.LineNo = LineNo;
            this.TimeTable = TimeTable;
        }

        public String getStationName() {return StationName;}
        public String getStationNo() {return StationNo;}
        public String getLineName() {return LineName;}
        public String getLineNo() {return LineNo;}
        public String getTimeTable() {return TimeTable;}
    }

    /**
     * Renders favoriteList rows; it keeps the same list reference passed to the base class, so
     * items.get(position) reads the fragment's current data.
     */
    public class ListAdapter extends ArrayAdapter<List_Title_Contents> {
        private ArrayList<List_Title_Contents> items;

        public ListAdapter(Context context, int textViewResourceId,
                           ArrayList<List_Title_Contents> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused, and a new row is inflated only when none is supplied.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_main, null);
            }
            List_Title_Contents item = items.get(position);
            if (item != null) {
                // Views are looked up on every call and stored in the fragment's shared fields, so
                // those fields only refer to the row currently being drawn.
                text_StationName = v.findViewById(R.id.toptext);
                text_LineName = v.findViewById(R.id.bottomtext);

                if (text_StationName != null) {
                    text_StationName.setText(item.getStationName());
                    // Station-name color follows the theme flag, black on white or white on black.
                    if (background_color == 1) {
                        text_StationName.setTextColor(Color.parseColor("#000000"));
                    } else {
                        text_StationName.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                }
                if (text_LineName != null) {
                    // Four trailing spaces are appended after the line name.
                    text_LineName.setText(item.getLineName() + "    ");
                    // Each known line code maps to a fixed text color, and several codes share one
                    // color (1061, 1063 and 1067 all use #32C6A6); an unlisted code falls through
                    // to #333333.
                    LineNo = item.getLineNo();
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
                    else
                        text_LineName.setTextColor(Color.parseColor("#333333"));
                }
            }
            // Returns the recycled or newly inflated row; a null item leaves its previous contents
            // untouched.
            return v;
        }
    }
}
