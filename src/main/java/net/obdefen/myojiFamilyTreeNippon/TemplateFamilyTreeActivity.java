/*
 * Base activity for family-tree screens that sets up the home button and handles the menu. Home
 * opens TopActivity and the family-tree item opens FamilyTreeActivity. The search item is open
 * only when isPremium is not "0"; otherwise a dialog with request code 201 offers premium sign-up,
 * and its positive button opens SetFragmentActivity with JoinPremiumFragment through the
 * MyDialogFragment callback. getAdSize sizes banners to the screen width.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdSize;

import net.obdefen.util.widget.MyDialogFragment;

public class TemplateFamilyTreeActivity extends AppCompatActivity implements MyDialogFragment.Callback{


	/**
	 * Stays 0 here unless set elsewhere; it is passed to FamilyTreeSearchActivity as the
	 * "loginUserId" extra.
	 */
	int loginUserId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setHomeAsUpIndicator(R.mipmap.ic_launcher_round);
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				actionBar.setHomeButtonEnabled(true);
			}
		}
	};

	public boolean onOptionsItemSelected(MenuItem item){
		FragmentManager mgr = getSupportFragmentManager();
		FragmentTransaction trans = mgr.beginTransaction();
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			intent = new Intent(TemplateFamilyTreeActivity.this, TopActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_familytree:
			intent = new Intent(TemplateFamilyTreeActivity.this, FamilyTreeActivity.class);
			startActivity(intent);
			break;

		case R.id.menu_search:
			// Only the exact string "0" blocks search; any other value, "1" included, opens
			// FamilyTreeSearchActivity.
			if(((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("0")){
				new MyDialogFragment.Builder(this).title("遠縁検索")
						.message("プレミアム会員になりますと、遠縁検索が利用できます。こちらよりプレミアム会員登録をお願いいたします。")
						.requestCode(201).positive("プレミアム会員登録")
						.negative("キャンセル").show();
			}else{
				intent = new Intent(TemplateFamilyTreeActivity.this, FamilyTreeSearchActivity.class);
				intent.putExtra("loginUserId", loginUserId);
				startActivity(intent);
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	};

	@Override
	public void onMyDialogCancelled(int requestCode, Bundle bundle) {
	}

	@Override
	public void onMyDialogSucceeded(int requestCode, int which, Bundle bundle) {
		// response to which
		switch (requestCode) {
		case 201:
			// PositiveButton
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Intent intent = new Intent(TemplateFamilyTreeActivity.this, SetFragmentActivity.class);
				// The target fragment is passed by class name in the "fragment" extra.
				intent.putExtra("fragment", JoinPremiumFragment.class.getName());
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Banner width in dp is screen pixels divided by density, truncated: 720 px at density 2.0
	 * gives 360.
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
