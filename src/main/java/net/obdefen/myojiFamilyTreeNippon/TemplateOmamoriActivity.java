/*
 * Base activity for charm screens that hides the home icon, adds a close menu, and routes results
 * to the fragment on screen. The home item runs the default Back and the close item finishes the
 * activity. Activity results go to the first visible fragment among the kamon, myoji and sengoku
 * preview fragments and the kamon select fragment, checked in that order. getAdSize gives a banner
 * as wide as the screen in dp.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdSize;

public class TemplateOmamoriActivity extends AppCompatActivity {

	int loginUserId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		// From Ice Cream Sandwich on, both the home button and the home icon are hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the inflated menu_omamori items show.
		getMenuInflater().inflate(R.menu.menu_omamori, menu);
		return true;
	};

	public boolean onOptionsItemSelected(MenuItem item){
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction trans = mgr.beginTransaction();
		switch(item.getItemId()){
		case android.R.id.home:
			super.onBackPressed();
			break;
		// finish closes this activity and returns to whatever is below it in the task.
		case R.id.menu_close:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// At most one fragment receives the result; if none of the four is visible, it is dropped
		// after super.
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag("KamonOmamoriPreviewFragment");
		if (fragment != null && fragment.isVisible()) {
			((KamonOmamoriPreviewFragment)fragment).onActivityResult(requestCode, resultCode, data);
		}else{
			fragment = manager.findFragmentByTag("MyojiOmamoriPreviewFragment");
			if (fragment != null && fragment.isVisible()) {
				((MyojiOmamoriPreviewFragment)fragment).onActivityResult(requestCode, resultCode, data);
			}else{
				fragment = manager.findFragmentByTag("SengokuOmamoriPreviewFragment");
				if (fragment != null && fragment.isVisible()) {
					((SengokuOmamoriPreviewFragment)fragment).onActivityResult(requestCode, resultCode, data);
				}else{
					fragment = manager.findFragmentByTag("KamonOmamoriSelectFragment");
					if (fragment != null && fragment.isVisible()) {
						((KamonOmamoriSelectFragment)fragment).onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}
	}

	/**
	 * Width in dp is pixels over density, truncated: 1440 px at density 3.5 gives 411.4, sent as
	 * 411.
	 */
	public AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		int adWidth = (int) (widthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
}
