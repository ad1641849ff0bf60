/*
 * Shows a splash layout and returns RESULT_OK to its caller at once, which lets RealtimeSubway
 * start its notice check. It reads show_ad and background_color from the shared "Preferece"
 * preferences but finishes inside onCreate, so the layout appears only briefly.
 */
package exam.RealtimeSubway;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class SplashActivity extends Activity {
	
	public RelativeLayout layout;
	public RelativeLayout test;
	int show_ad = 0;
	int background_color=1;
	
    private InterstitialAd mInterstitialAd;
    

SharedPreferences pref;
   
 
 
  public void onConfigurationChanged(final Configuration newConfig) {
   
   super.onConfigurationChanged(newConfig);
  
   if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
   {
   
   }
   else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
   {
    
   }
  }
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   
	pref = getSharedPreferences("Preferece",MODE_PRIVATE);
	show_ad=pref.getInt("show_ad", 1);
	background_color=pref.getInt("background_color", 1);
	   
   // background_color 1, also the default, picks the white layout; any other value picks the black
   // one.
   if(background_color==1)setContentView(R.layout.splashactivity_white);
   else setContentView(R.layout.splashactivity_black);
   
   layout=findViewById( R.id.layout);
   
   // RESULT_OK is the result RealtimeSubway.onActivityResult waits for.
   setResult(RESULT_OK, new Intent());
   finish();
  
  
   
  }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also reports RESULT_OK, so leaving the splash early still starts the check.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
        	setResult(RESULT_OK, new Intent());
   			finish();

           return true;
       }

       return super.onKeyDown(keyCode, event);
   }
}
