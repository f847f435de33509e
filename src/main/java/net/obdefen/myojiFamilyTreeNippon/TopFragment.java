/*
 * Builds the app's top menu screen, where each tile swaps another fragment into the activity's
 * container, starts an activity, or opens an external link, and some tiles first check the saved
 * credentials or the premium flags on the application object. Each time the fragment starts,
 * background threads fetch small HTML notice pages, read their div elements by id with Jsoup, and
 * post the results to the main thread. Those results fill two scrolling message lines, show a
 * popup whose id has not been seen before and, for non-premium users, pick a random banner.
 * Creation also starts a JSON request that checks for a waiting message and may raise a dialog.
 * That dialog and the premium prompt both report their answer through onMyDialogSucceeded. Shared
 * state lives in the instance fields, which worker threads write and main-thread runnables and
 * click listeners read.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.protocol.HTTP;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.SerializableCookieStore;
import net.obdefen.util.widget.MyDialogFragment;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Implements the dialog callback so that dialogs built with TopFragment.this as their target
 * report their button result back here, keyed by request code 101 or 102.
 */
public class TopFragment extends Fragment implements MyDialogFragment.Callback {

	/**
	 * Cleared in onDetach so the fragment keeps no listener reference after it leaves its
	 * activity.
	 */
	private OnFragmentInteractionListener mListener;
	/**
	 * Text and link for the first marquee line, filled from the divs with ids message and url on
	 * the scroll worker thread and read later on the main thread; an empty message hides the line.
	 */
	String message = "";
	String url = "";
	/**
	 * Same pair for the second marquee line, taken from the divs with ids message2 and url2.
	 */
	String message2 = "";
	String url2 = "";
	/**
	 * popupId is compared with the stored lastPopupId to decide whether the popup is new, and the
	 * image and link values are read by the popup's image button.
	 */
	String popupId = "";
	String popupImageUrl = "";
	String popupLinkUrl = "";
	/**
	 * Receives the cookie store of the client used by the message check, so the cookies from that
	 * response stay with this fragment.
	 */
	private SerializableCookieStore store = new SerializableCookieStore();
	/**
	 * Zero means not yet known; handlers copy the hosting activity's value in on first use and
	 * reuse it after that.
	 */
	int loginUserId = 0;
	/**
	 * Index of the banner chosen in getButtonLink; the banner's click handler reads this field at
	 * tap time to find its entry.
	 */
	int rand = 0;

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getReceiveMessage is started here rather than in onStart, so the message check runs once
		// per fragment creation and not on every return to the screen; setHasOptionsMenu is what
		// makes onCreateOptionsMenu get called.
		super.onCreate(savedInstanceState);
		getArguments();
		setHasOptionsMenu(true);
		getReceiveMessage();
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.top, container, false);
		// These three tiles use listener fields declared below because they share the same login
		// check; the other tiles use inline listeners.
		view.findViewById(R.id.topFamilyTreeLinearLayout).setOnClickListener(familyTreeListener);
        view.findViewById(R.id.topFamilyTreeTimelineLinearLayout).setOnClickListener(familyTreeTimelineListener);
        view.findViewById(R.id.topHowToUseLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               // Each in-app navigation replaces whatever fills R.id.container and adds the
               // transaction to the back stack, so the back button returns to this menu; the tag
               // is the new fragment's class name.
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               FamilyTreeHowToCreateFragment fragment = new FamilyTreeHowToCreateFragment();
               fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           }
        });
        view.findViewById(R.id.topPremiumLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               JoinPremiumFragment fragment = new JoinPremiumFragment();
               fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           }
        });
        view.findViewById(R.id.topFamilyTreeSearchLinearLayout).setOnClickListener(familyTreeSearchListener);
        view.findViewById(R.id.topPreferenceLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               PreferenceFragment fragment = new PreferenceFragment();
               fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           }
        });
        view.findViewById(R.id.topFamilyTreeHowToCreateLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               // Hands the URI to whatever app handles ACTION_VIEW for it, so the page opens
               // outside this app.
               Uri uri = Uri.parse("https://familytree-site.example/familyTree/applicationManage/");
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               startActivity(intent);
           }
        });
        view.findViewById(R.id.topBasicKnowledgeLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               BasicKnowledgeFragment fragment = new BasicKnowledgeFragment();
               fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           }
        });
        view.findViewById(R.id.topSnsLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               // The id is read lazily from the hosting TemplateActivity, which assumes this
               // fragment is only ever hosted by that activity; another host would make the cast
               // throw.
               if (loginUserId == 0) {
                   loginUserId = ((TemplateActivity)getActivity()).loginUserId;
               }
               // Only super premium users with a known user id get a choice, and everyone else
               // goes straight to the SNS screen with no arguments.
               if (((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isSuperPremium.equals("1") && loginUserId != 0) {
                   CharSequence[] items = new CharSequence[] { "家系図SNS", "個人メッセージ" };
                   // ダイアログの生成
                   AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                   builder.setTitle("家系図SNS")
                           // アイテムを追加します
                           .setItems(items, new DialogInterface.OnClickListener() {
                               // which is the index into items: 0 opens the SNS screen as it is,
                               // and 1 opens it with toUserId set to the user's own id.
                               public void onClick(DialogInterface dialog, int which) {
                                   FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                   if (which == 0) {
                                       SnsFragment fragment = new SnsFragment();
                                       fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
                                       fragmentTransaction.addToBackStack(null);
                                       fragmentTransaction.commit();
                                   } else if (which == 1) {
                                       SnsFragment fragment = new SnsFragment();
                                       Bundle args = new Bundle();
                                       args.putInt("toUserId", loginUserId);
                                       fragment.setArguments(args);
                                       fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
                                       fragmentTransaction.addToBackStack(null);
                                       fragmentTransaction.commit();
                                   }
                               }
                           })
                           .setCancelable(true);
                   builder.create().show();
               } else {
                   FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                   SnsFragment fragment = new SnsFragment();
                   fragmentTransaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
                   fragmentTransaction.addToBackStack(null);
                   fragmentTransaction.commit();
               }
           }
        });
        view.findViewById(R.id.topReferenceSearchLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               SuperPremiumFragment fragment = new SuperPremiumFragment();
               fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           }
        });
        view.findViewById(R.id.topFamousLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               // The package lookup serves as an installed check: getApplicationInfo throws
               // NameNotFoundException when the other app is missing, and that path offers the
               // store listing instead.
               PackageManager pm = getActivity().getPackageManager();
               try {
                   pm.getApplicationInfo("net.mnk_news.mnkNews", 0);
                   Intent intent = new Intent();
                   // NEW_TASK together with MULTIPLE_TASK starts the other app's activity in a
                   // task of its own instead of on top of this app's stack.
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                   intent.setClassName("net.mnk_news.mnkNews", "net.mnk_news.mnkNews.SearchResultActivity");
                   intent.putExtra("tab", 7);
                   startActivity(intent);
               } catch (PackageManager.NameNotFoundException e) {
                   confirmMarketMnkNews();
               }
           }
        });
        view.findViewById(R.id.topFamilyTreeRollLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               getFragmentManager().beginTransaction();
               // Starts a separate activity rather than a fragment, so this screen stays beneath
               // it in the activity stack.
               Intent intent = new Intent(getActivity(), FamilyTreeRollActivity.class);
               startActivity(intent);
           }
        });
        view.findViewById(R.id.topAppsLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               AppsFragment fragment = new AppsFragment();
               fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           }
        });
        view.findViewById(R.id.topOmamoriLinearLayout).setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View view) {
               // Each item index maps to one activity: 0, 1 and 2 start the three omamori
               // activities in the order listed.
               CharSequence[] items = new CharSequence[] { "武将御守", "名字御守", "家紋御守" };
               // ダイアログの生成
               AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
               builder.setTitle("御守")
                   // アイテムを追加します
                   .setItems(items, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           if (which == 0) {
                               Intent intent = new Intent(getActivity(), SengokuOmamoriActivity.class);
                               startActivity(intent);
                           } else if (which == 1) {
                               Intent intent = new Intent(getActivity(), MyojiOmamoriActivity.class);
                               startActivity(intent);
                           } else if (which == 2) {
                               Intent intent = new Intent(getActivity(), KamonOmamoriActivity.class);
                               startActivity(intent);
                           }
                       }
                   })
                   .setCancelable(true);
               builder.create().show();
           }
        });
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference here keeps the listener, if one is set, from outliving the
		// attachment to the activity.
		mListener = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The three fetches each run on their own thread, so this try only covers starting them
		// and the analytics call; network errors are handled inside each thread.
		try {
			getScroll();
			getPopup();
			// The banner is fetched only when isPremium is exactly "0", and any other value skips
			// it.
			if (((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isPremium.equals("0")) {
				getButtonLink();
			}
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
			// Logs this screen under its class name each time the fragment starts.
			mFirebaseAnalytics.setCurrentScreen(getActivity(), getClass().getSimpleName(), getClass().getSimpleName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}		

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// The cast assumes an AppCompatActivity host with a support action bar; any failure is
			// caught and printed, and the screen still shows without the title.
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			activity.getSupportActionBar().setTitle("ニッポンの家系図");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    View.OnClickListener familyTreeListener = new View.OnClickListener(){
       @Override
       public void onClick(View view) {
           // A user counts as logged out only when both the saved email and the saved hashed
           // password are empty, and if either one is present the family tree activity opens;
           // missing keys read as empty strings.
           SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
           if (settings.getString(getText(R.string.email).toString(), "").length() == 0 &&
                   settings.getString(getText(R.string.hashedPassword).toString(), "").length() == 0) {
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               FamilyTreeHowToCreateFragment fragment = new FamilyTreeHowToCreateFragment();
               fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           } else {
               if (loginUserId == 0) {
                   loginUserId = ((TemplateActivity)getActivity()).loginUserId;
               }
               Intent intent = new Intent(getActivity(), FamilyTreeActivity.class);
               // The login id travels as an extra so the started activity does not have to look it
               // up again.
               intent.putExtra("loginUserId", loginUserId);
               startActivity(intent);
           }
       }
    };

    View.OnClickListener familyTreeTimelineListener = new View.OnClickListener(){
       @Override
       public void onClick(View view) {
           SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
           if (settings.getString(getText(R.string.email).toString(), "").length() == 0 &&
                   settings.getString(getText(R.string.hashedPassword).toString(), "").length() == 0) {
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               FamilyTreeHowToCreateFragment fragment = new FamilyTreeHowToCreateFragment();
               fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           } else {
               if (loginUserId == 0) {
                   loginUserId = ((TemplateActivity)getActivity()).loginUserId;
               }
               Intent intent = new Intent(getActivity(), FamilyTreeTimelineActivity.class);
               intent.putExtra("loginUserId", loginUserId);
               // The same id is passed as both the viewer and the selected user, so the timeline
               // opens on the user's own tree; isPremium is forwarded as its string value.
               intent.putExtra("selectedUserId", loginUserId);
               intent.putExtra("isPremium", ((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isPremium);
               startActivity(intent);
           }
       }
    };

    View.OnClickListener familyTreeSearchListener = new View.OnClickListener(){
       @Override
       public void onClick(View view) { // 遠祖検索
           // Three outcomes: a logged-out user goes to the how-to screen, a logged-in user whose
           // isPremium is not "1" gets the premium dialog, and a premium user opens the search
           // activity.
           SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
           if (settings.getString(getText(R.string.email).toString(), "").length() == 0 &&
                   settings.getString(getText(R.string.hashedPassword).toString(), "").length() == 0) {
               FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
               FamilyTreeHowToCreateFragment fragment = new FamilyTreeHowToCreateFragment();
               fragmentTransaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
               fragmentTransaction.addToBackStack(null);
               fragmentTransaction.commit();
           } else if (!((MyojiFamilyTreeNipponApplication) getActivity().getApplication()).isPremium.equals("1")) {
               // 遠祖検索-無料
               if (settings.getString(getText(R.string.email).toString(), "").length() == 0 &&
                       settings.getString(getText(R.string.hashedPassword).toString(), "").length() == 0) {
                   FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                   FamilyTreeHowToCreateFragment fragment = new FamilyTreeHowToCreateFragment();
                   fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
                   fragmentTransaction.addToBackStack(null);
                   fragmentTransaction.commit();
               } else {
                   // The dialog carries request code 101, so a positive tap arrives in
                   // onMyDialogSucceeded and opens the premium sign-up screen, while a negative
                   // tap does nothing.
                   new MyDialogFragment.Builder(TopFragment.this)
                           .title("遠祖検索")
                           .message("プレミアム会員になりますと、遠祖検索が利用できます。こちらよりプレミアム会員登録をお願いいたします。")
                           .requestCode(101)
                           .positive("プレミアム会員登録")
                           .negative("キャンセル")
                           .show();
               }
           } else {
               if (loginUserId == 0) {
                   loginUserId = ((TemplateActivity)getActivity()).loginUserId;
               }
               Intent intent = new Intent(getActivity(), FamilyTreeSearchActivity.class);
               intent.putExtra("loginUserId", loginUserId);
               startActivity(intent);
           }
       }
    };

    View.OnClickListener messageTextViewListener = new View.OnClickListener(){
       @Override
       public void onClick(View v) {
           // url stays empty until the scroll fetch finds a url div, so a tap before that, or on a
           // line with no link, does nothing.
           if (url != null && url.length() != 0) {
               FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
               Bundle bundle = new Bundle();
               bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Message");
               bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
               bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
               // The tap is logged as a select-content event before the link opens, and the item
               // id Message separates it from taps on the second line.
               mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
               startActivity(intent);
           }
       }
    };
    View.OnClickListener message2TextViewListener = new View.OnClickListener(){
       @Override
       public void onClick(View v) {
           if (url2 != null && url2.length() != 0) {
               FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
               Bundle bundle = new Bundle();
               // Logged with the item id Message2 so that taps on the two lines are counted apart.
               bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Message2");
               bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
               bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Scroll");
               mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url2));
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
               startActivity(intent);
           }
       }
    };

    @Override
    public void onMyDialogSucceeded(int requestCode, int resultCode, Bundle arguments) {
        // Request code 101 is the premium prompt from the search tile and 102 is the new-message
        // prompt from getReceiveMessage; only BUTTON_POSITIVE acts, so any other result leaves the
        // screen as it is.
        if (requestCode == 101) {
            if (resultCode == AlertDialog.BUTTON_POSITIVE) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                JoinPremiumFragment fragment = new JoinPremiumFragment();
                fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        } else if (requestCode == 102) {
            if (resultCode == AlertDialog.BUTTON_POSITIVE) {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                SnsFragment fragment = new SnsFragment();
                Bundle args = new Bundle();
                // Unlike the SNS tile, this branch reads the id from the activity each time
                // instead of using the cached field.
                args.putInt("toUserId", ((TemplateActivity)getActivity()).loginUserId);
                fragment.setArguments(args);
                fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public void onMyDialogCancelled(int requestCode, Bundle arguments) {
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Adds the shared menu resource to the action bar, and onOptionsItemSelected handles
		// menu_preferences from it.
		inflater.inflate(R.menu.menu,  menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// dispatch records whether the item was left unhandled: true passes the item to the
		// superclass, and false returns true to consume it. For example, menu_preferences opens
		// the settings screen and returns true without calling super.
		boolean dispatch = true;
		switch (item.getItemId()) {
			case R.id.menu_preferences:
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                PreferenceFragment fragment = new PreferenceFragment();
                fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
				dispatch = false;
				break;
		}
		return dispatch ? super.onOptionsItemSelected(item) : true;
	}	

	private void confirmMarketMnkNews() {
		// Asks whether to open the store listing: Yes launches a market URI, which needs an
		// installed store app that handles it, and No just closes the dialog.
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle(R.string.mnk_news_not_installed);
		ab.setMessage(R.string.mnk_news_confirm_goto_market);
		ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Uri uri = Uri.parse("market://details?id=net.mnk_news.mnkNews" );
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		ab.setNegativeButton(R.string.no, null);
		ab.create().show();
	}

	void getScroll()
	{	
		// The Handler is bound to the main looper before the thread starts because the views may
		// only be changed on that thread, and the worker hands its results over through
		// handler.post.
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
				    HttpPost httppost = new HttpPost("https://www.app-notice.example/android/myojiFamilyTreeNippon.html");
					DefaultHttpClient httpclient = new DefaultHttpClient();
				    HttpResponse response = httpclient.execute(httppost);
				    HttpEntity entity = response.getEntity();
				    // The body is decoded as UTF-8, and the message texts below have their CRLF
				    // pairs turned into single newlines.
				    String html = EntityUtils.toString(entity, "UTF-8");
				    final Document document = Jsoup.parse(html);
				    Elements list = document.select("div");
				    // Only divs with the four known ids are copied into the fields; others are
				    // ignored, and when none match, the fields keep whatever values they already
				    // held.
				    if (list.size() != 0) {
						for (Element element : list) {
						    if (element.id().equals("message")) {
								message = element.text().replace("\r\n", "\n");
							} else if (element.id().equals("url")) {
							    url = element.text();
							} else if (element.id().equals("message2")) {
							    message2 = element.text().replace("\r\n", "\n");
							} else if (element.id().equals("url2")) {
							    url2 = element.text();
							}
						}
				    }

				    handler.post(new Runnable() { 

					    @Override
					    public void run() { 
							try {
								// The fragment may have been detached while the request ran, and
								// isAdded guards the getView calls that follow.
								if (!isAdded()) {
									return;
								}
								TextViewMarquee textview = (TextViewMarquee)getView().findViewById(R.id.infoTextView);
								if (message != null && message.length() != 0) {
									// Focusable in touch mode, a single line and MARQUEE
									// ellipsizing together make the text scroll sideways instead
									// of being cut off.
									textview.setFocusableInTouchMode(true);
									textview.setSingleLine();
									textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
									textview.setVisibility(View.VISIBLE);
									textview.setText(message);
									// White at alpha 170 out of 255, about two-thirds opaque, so
									// the content behind the line shows through faintly.
									textview.setBackgroundColor(Color.argb(170, 255, 255, 255));
									textview.setClickable(true);
									textview.setOnClickListener(messageTextViewListener);
								} else {
									textview.setVisibility(View.GONE);
								}
								textview = (TextViewMarquee)getView().findViewById(R.id.info2TextView);
								if (message2 != null && message2.length() != 0) {
									textview.setFocusableInTouchMode(true);
									textview.setSingleLine();
									textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
									textview.setVisibility(View.VISIBLE);
									textview.setText(message2);
									textview.setBackgroundColor(Color.argb(170, 255, 255, 255));
									textview.setClickable(true);
									textview.setOnClickListener(message2TextViewListener);
								} else {
									textview.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
					    }
				    });
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	void getPopup()
	{
		// The popup page is fetched on a worker thread, but parsing happens in the posted runnable
		// on the main thread, which also reads and writes SharedPreferences and builds the popup
		// views.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpGet request = new HttpGet("https://www.app-notice.example/popup/myojiFamilyTreeNipponAndroid.html");
					HttpResponse response = new DefaultHttpClient().execute(request);
					// Any status other than 200 throws and lands in the outer catch, so no popup
					// appears for that start.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new Exception("");
			        final String html = EntityUtils.toString(response.getEntity(), "UTF-8");				    
	
					handler.post(new Runnable() { 					
						@Override
						public void run() { 
							boolean isNewPopup = false;
							try {
								if (!isAdded()) {
									return;
								}
								// An empty body means there is no popup to show.
								if (html == null || html.length() == 0) {
									return;
								}
								SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

							    final Document document = Jsoup.parse(html);
							    Elements list = document.select("div");
							    if (list.size() != 0) {
									for (Element element : list) {
									    if (element.id().equals("popupId")) {
									    	popupId = element.text();
									    	// The popup counts as new only when its id differs
									    	// from lastPopupId, and the id is saved at once with
									    	// commit. For example, with "4" stored and "5"
									    	// fetched, the popup shows and "5" is stored; the next
									    	// start fetches "5" again and shows nothing.
									    	if (!settings.getString("lastPopupId", "").equals(popupId)) {
									    		isNewPopup = true;
									    		SharedPreferences.Editor editor = settings.edit();
									    		editor.putString("lastPopupId", popupId);
									    		editor.commit();
									    	}
    									} else if (element.id().equals("popupImageUrl")) {
									    	popupImageUrl = element.text();
									    } else if (element.id().equals("popupLinkUrl")) {
									    	popupLinkUrl = element.text();
									    }
									}
							    }
							} catch (Exception e) {
								e.printStackTrace();
							}
						    // This check sits outside the parsing try, so the popup still shows if
						    // parsing throws after isNewPopup has been set.
						    if (isNewPopup) {
								try {
									// The popup layout is inflated without a parent and added on
									// top of the activity's topFrameLayout, and it stays there
									// until its close button removes it.
									final FrameLayout frameLayout = (FrameLayout) getActivity().findViewById(R.id.topFrameLayout);
							    	LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							    	final FrameLayout layout = (FrameLayout) layoutInflater.inflate(R.layout.popup, null);
							    	frameLayout.addView(layout);
							    	
							    	final ImageButton imageButton = (ImageButton)layout.findViewById(R.id.popupImageButton);
									// Picasso loads the image asynchronously, so the popup may
									// already be fading in, from transparent to opaque over 300
									// ms, before the image arrives.
									Picasso.get().load(popupImageUrl).into(imageButton);
							    	
									AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
									anim.setDuration(300);
									layout.startAnimation(anim);
									frameLayout.invalidate();

									ImageButton closeImageButton = (ImageButton)layout.findViewById(R.id.popupCloseImageButton);
									closeImageButton.setOnClickListener(new View.OnClickListener(){
									   @Override
									   public void onClick(View v) {
									       frameLayout.removeView(layout);
									   }
									});
									imageButton.setOnClickListener(new View.OnClickListener(){
									   @Override
									   public void onClick(View v) {
									       // Tapping the image opens popupLinkUrl only when it is
									       // set, and the popup stays open afterwards.
									       if (popupLinkUrl != null && popupLinkUrl.length() != 0) {
												Uri uri = Uri.parse(popupLinkUrl);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(intent);
									       }
									   }
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
						    }
					    }
					});
				} catch (Exception e) {
				}
			}
		}).start();
	}

	void getButtonLink() {
		// The worker puts every div's id and text into one map, then the main thread builds up to
		// three banner entries from the bannerTop1 to bannerTop3 keys and shows one at random. The
		// post runs even when the request fails; the map is then empty and nothing changes.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> map = new HashMap<String, String>();
				try {
					HttpGet request = new HttpGet("https://www.app-notice.example/android/myojiFamilyTreeNippon/bannerLink.html");
					HttpResponse response = new DefaultHttpClient().execute(request);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new Exception("");
					String html = EntityUtils.toString(response.getEntity(), "UTF-8");
					final Document document = Jsoup.parse(html);
					Elements list = document.select("div");
					if (list.size() != 0) {
						for (Element element : list) {
							// A later div with the same id overwrites an earlier one in the map.
							map.put(element.id(), element.text());
						}
					}
				} catch (Exception e) {
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							final List list = new ArrayList();
							// A slot counts only when its image value is present and non-empty,
							// and its url and analytics values may be null.
							if (map.get("bannerTop1image") != null && map.get("bannerTop1image").length() != 0) {
								Map innerMap = new HashMap();
								innerMap.put("image", map.get("bannerTop1image"));
								innerMap.put("url", map.get("bannerTop1url"));
								innerMap.put("analytics", map.get("bannerTop1analytics"));
								list.add(innerMap);
							}
							if (map.get("bannerTop2image") != null && map.get("bannerTop2image").length() != 0) {
								Map innerMap = new HashMap();
								innerMap.put("image", map.get("bannerTop2image"));
								innerMap.put("url", map.get("bannerTop2url"));
								innerMap.put("analytics", map.get("bannerTop2analytics"));
								list.add(innerMap);
							}
							if (map.get("bannerTop3image") != null && map.get("bannerTop3image").length() != 0) {
								Map innerMap = new HashMap();
								innerMap.put("image", map.get("bannerTop3image"));
								innerMap.put("url", map.get("bannerTop3url"));
								innerMap.put("analytics", map.get("bannerTop3analytics"));
								list.add(innerMap);
							}
							if (!list.isEmpty()) {
								// Picks an index into the slots that are present. With banners 1
								// and 3 present the list has size 2, and a Math.random() result of
								// 0.7 gives (int)(1.4) = 1, the entry built from bannerTop3.
								rand = (int)(Math.random() * list.size());
								ImageButton imageButton = (ImageButton) getView().findViewById(R.id.topBannerButton);
								imageButton.setVisibility(View.VISIBLE);
								if (((Map)list.get(rand)).get("image") != null && ((String)((Map)list.get(rand)).get("image")).length() != 0) {
									// Images ending in .gif go through Glide, which can play
									// animated GIFs, and all other formats go through Picasso.
									if (((String)((Map)list.get(rand)).get("image")).endsWith(".gif")) {
										Glide.with(getActivity()).load((String)((Map)list.get(rand)).get("image")).into(imageButton);
									} else {
										Picasso.get().load((String) ((Map) list.get(rand)).get("image")).into(imageButton);
									}
								}
								// A banner without a url is still shown but gets no click handler.
								if (((Map)list.get(rand)).get("url") != null && ((String)((Map)list.get(rand)).get("url")).length() != 0) {
									imageButton.setOnClickListener(new View.OnClickListener(){
										@Override
										public void onClick(View v) {
											// The analytics value becomes the item id of the
											// logged event, so each banner's taps can be counted
											// separately.
											if (((Map)list.get(rand)).get("analytics") != null
													&& ((String)((Map)list.get(rand)).get("analytics")).length() != 0) {
												FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
												Bundle bundle = new Bundle();
												bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (String)((Map)list.get(rand)).get("analytics"));
												bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
												bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "bannerTop");
												mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
											}
											// URLs that name the reference download page or the
											// roll intro page open in-app screens after the
											// keyboard is hidden, and any other URL goes to an
											// external viewer.
											if (((String)((Map)list.get(rand)).get("url")).contains("referenceDownload.htm")) {
												InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
												FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
												ReferenceDownloadFragment fragment = new ReferenceDownloadFragment();
												fragmentTransaction.replace(R.id.container,  fragment, fragment.getClass().getSimpleName());
												fragmentTransaction.addToBackStack(null);
												fragmentTransaction.commit();
											} else if (((String)((Map)list.get(rand)).get("url")).contains("familyTreeRollIntro.htm")) {
												InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
												Intent intent = new Intent(getActivity(), FamilyTreeRollActivity.class);
												startActivity(intent);
											} else {
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)((Map)list.get(rand)).get("url")));
												startActivity(intent);
											}
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}).start();
	}

	void getReceiveMessage()
	{
		// Sends the saved email and hashed password as query parameters with a ClientName header
		// and expects JSON, unless the body is empty or "fail". When hasSnsThread is "1" and
		// threadId differs from the stored one, it shows the dialog with request code 102 and then
		// stores the new threadId, so each thread raises the dialog once.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// If the fragment has no activity when the thread runs, getActivity returns
					// null, this call throws, and the outer catch ends the check.
					final SharedPreferences settings = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
					String requestUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/familyTreeSns/receiveMessageJSON.htm?";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", settings.getString(getText(R.string.email).toString(), "")));
					params.add(new BasicNameValuePair("hashedPassword", settings.getString(getText(R.string.hashedPassword).toString(), "")));
					// format percent-encodes each parameter as UTF-8 and joins them with &, so an
					// @ in the email becomes %40 before it is appended after the question mark.
					String paramString = URLEncodedUtils.format(params, HTTP.UTF_8);
					HttpGet request = new HttpGet(requestUrl + paramString);
					request.setHeader("ClientName", "myojiAndroid");
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(request);
					// The client's cookie store is kept before the status check, so cookies are
					// saved even when the reply is not 200.
					store.cookieStore = client.getCookieStore();
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new Exception("");
					String json = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
					if (json != null && json.length() != 0 && !json.equals("fail")) {
						final JSONObject jsonObject = new JSONObject(json);
						// getString throws a JSONException when hasSnsThread is missing, and the
						// outer catch then ends the check without a dialog.
						final String hasSnsThread = jsonObject.getString("hasSnsThread");
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (hasSnsThread.equals("1")) {
										String threadId = jsonObject.getString("threadId");
										// The stored threadId defaults to "0", so any thread id
										// other than "0" counts as new the first time it is seen.
										if (!threadId.equals(settings.getString("threadId", "0"))) {
											new MyDialogFragment.Builder(TopFragment.this)
													.title("家系図SNS")
													.message("あなた宛にメッセージが届いています。")
													.requestCode(102)
													.positive("今すぐ確認")
													.negative("キャンセル")
													.show();

											SharedPreferences.Editor editor = settings.edit();
											editor.putString("threadId", threadId);
											editor.commit();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

}
