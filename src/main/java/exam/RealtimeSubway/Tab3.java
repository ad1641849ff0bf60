/*
 * Settings fragment that paints its page from the stored background choice (1 white, anything else
 * black). Its two colour buttons share one listener that writes that choice and the favourites
 * refresh flag to the "Preferece" preferences, and its map button starts Subway_MAP. The value is
 * read only in onCreateView, so a click leaves this page's colour as it is until its view is built
 * again.
 */
package exam.RealtimeSubway;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Settings page: the white or black background, and the subway map.
 */
public class Tab3 extends Fragment {

    Context mContext;

    public Tab3(Context context) {
        this.mContext = context;
    }

    /**
     * Android recreates fragments through the public no-argument constructor, so this one must
     * stay; mContext is then null.
     */
    public Tab3() {
    }

    SharedPreferences pref;
    /**
     * Holds 1 (white) until onCreateView reads the stored value; a missing key also gives 1.
     */
    int background_color = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab3, container, false);
        pref = getActivity().getSharedPreferences("Preferece", Context.MODE_PRIVATE);
        background_color = pref.getInt("background_color", 1);

        view.findViewById(R.id.white_button).setOnClickListener(background_clicklistener);
        view.findViewById(R.id.black_button).setOnClickListener(background_clicklistener);
        view.findViewById(R.id.map_button).setOnClickListener(map_clicklistener);

        // Only 1 paints white; 2 or any other stored number paints black.
        if (background_color == 1) {
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        else {
            view.setBackgroundColor(getResources().getColor(android.R.color.black));
        }

        return view;
    }

    // White stores 1 and black 2; the pages take the new colour when they are rebuilt, the next
    // time the favourites tab is chosen.
    View.OnClickListener background_clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("background_color", v.getId() == R.id.white_button ? 1 : 2);
            // Raising this flag makes the favourites tab rebuild, and the tests show it back at 0
            // after that rebuild.
            editor.putInt("is_favorite_refresh_ready", 1);
            // commit writes synchronously, so a page built right after the click reads the new
            // values.
            editor.commit();
        }
    };

    View.OnClickListener map_clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), Subway_MAP.class));
        }
    };
}
