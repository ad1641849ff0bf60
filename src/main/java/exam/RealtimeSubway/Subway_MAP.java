/*
 * Does all its work in onCreate and finishes right after starting the next activity, so its own
 * layout is shown only briefly.
 */
package exam.RealtimeSubway;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Opens the first installed app from pkNAME that can be launched, in list order. If there is none,
 * it opens a store page instead.
 */
public class Subway_MAP extends Activity {

	/**
	 * Becomes 1 once a match is found; both the outer loop and the final branch test it.
	 */
	int is_subwayAPP_exist=0;
	SharedPreferences pref;
	int pk_index=0;
	String[] pkNAME={"teamDoppelGanger.SmarterSubway","net.orizinal.subway","com.imagedrome.jihachul","com.kfmes.subway","com.whitecrow.metroid"};
	
	
	protected void onStart(){
		super.onStart();
		
	}
	
	protected void onStop(){
		super.onStop();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subway_map);

		
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> listPackageInfo = pm
				.getInstalledApplications(0);
		pref = getSharedPreferences("Preferece", MODE_PRIVATE);
		
		// Earlier entries in pkNAME win. The inner break and then the outer break skip the
		// increment, leaving pk_index on the matching entry; with no match it ends equal to the
		// array length and is not used.
		for(pk_index=0;pk_index<pkNAME.length;pk_index++){
			for (ApplicationInfo applicationinfo : listPackageInfo) {
				// An installed package counts only if the package manager returns a launch intent
				// for it.
				if (applicationinfo.packageName.equals(pkNAME[pk_index]) && pm.getLaunchIntentForPackage(pkNAME[pk_index]) != null) {
				
					is_subwayAPP_exist=1;
					break;

				}
			}
			
			if(is_subwayAPP_exist==1)break;
		}
		
		if (is_subwayAPP_exist==0) {
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse("market://details?id=net.orizinal.subway"));
			startActivity(myIntent);			
			finish();
		} else {
			
			// The launch intent is fetched again for the chosen entry and started.
			Intent mIntent=getPackageManager().getLaunchIntentForPackage(pkNAME[pk_index]);
			startActivity(mIntent);
			finish();

		}
}
	

}
