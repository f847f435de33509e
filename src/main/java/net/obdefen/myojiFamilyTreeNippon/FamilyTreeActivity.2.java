package net.obdefen.myojiFamilyTreeNippon;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import net.obdefen.util.widget.MyDialogFragment;
import net.obdefen.util.widget.MyProgressFragment;

/**
 * Shows a family tree with pinch and button zoom, a settings dialog, distant-relative links and
 * undo. Dialogs built with MyDialogFragment report back through its Callback by request code.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback{

	private AdView adView;

	View drawingView;
	int selectedUserId;
	SharedUndoManager undoManager;
	int treeNo = 0;
	ArrayList familyTreeLink = new ArrayList();
	ArrayList familyTreePersons = new ArrayList();
	HashMap<String, String> familyTreeSettings = new HashMap<String, String>();
	HashSet usedGrid = new HashSet();
	HashSet drawnPersonId = new HashSet();
	Map drawnSpouseLineYGridCount = new HashMap();
	Map drawnSpouseLineId = new HashMap();
	HashSet drawnChildLine = new HashSet();
	int childLineNum = 0;
	Map drawnChildLineParentPosition = new HashMap();
	Map drawnChildLineYGridCount = new HashMap();
	int max_y = 0;
	boolean newData = false;
	boolean normalPosition = true;
	int createdUserId = 0;
	int spouseLineNum = 0;
	boolean isTouched = false;
	boolean isHorizontal = false;
	ArrayList<Map<String, String>> countryList = new ArrayList<Map<String, String>>();
	ArrayList<String> countryStringsList = new ArrayList<String>();
	ArrayList<Map<String, String>> jpnEraList = new ArrayList<Map<String, String>>();
	ArrayList<String> jpnEraStringsList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.familytree);

	    // Intent extras are read only on a fresh start. After recreation with saved state these
	    // fields are not filled from the intent.
	    if (savedInstanceState == null || savedInstanceState.isEmpty()) {
	    	// createdUserIdがnullでない場合取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("createdUserId") != null) {
	    		createdUserId = getIntent().getExtras().getInt("createdUserId");
	    	}
	    	// newDataがnullでない場合取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("newData") != null) {
	    		newData = getIntent().getExtras().getBoolean("newData");

	    		// newDataがある場合、normalPositionもnullでなければ取得
	    		if(getIntent().getExtras() != null && getIntent().getExtras().get("normalPosition") != null) {
		    		normalPosition = getIntent().getExtras().getBoolean("normalPosition");
		    	}
	    	}
	    	// selectedUserIdを取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("selectedUserId") != null) {
	    		selectedUserId = getIntent().getExtras().getInt("selectedUserId");
	    	}
	    	// treeNoを取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("treeNo") != null) {
	    		treeNo = getIntent().getExtras().getInt("treeNo");
	    	}
	    	// loginUserIdを取得
	    	if(getIntent().getExtras() != null && getIntent().getExtras().get("loginUserId") != null) {
	    		loginUserId = getIntent().getExtras().getInt("loginUserId");
	    	}
	    }
	    // インスタンス作成
	    undoManager = SharedUndoManager.getInstance();



        //国リスト
        //国csvから情報を取得
        InputStream is = null;
        // Each CSV line is split on commas, with column 0 stored as "value" and column 1 as "key"
        // and as the shown label. A line without a comma throws, and the swallowed exception stops
        // loading with the lines read so far. A missing asset leaves the lists empty.
        BufferedReader br = null;
        try {
            is = this.getResources().getAssets().open("country.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splits = line.split(",");
                Map<String, String> m = new HashMap<String, String>();
                m.put("value", splits[0]);
                m.put("key", splits[1]);
                countryList.add(m);
                countryStringsList.add(splits[1]);
            }
        } catch (Exception e) {

        } finally {
            // Streams are closed only if the reader was created.
            if (br != null) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        //日本暦リスト
        is = null;
        br = null;
        try {
            is = this.getResources().getAssets().open("jpnEra.csv");
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splits = line.split(",");
                Map<String, String> m = new HashMap<String, String>();
                m.put("value", splits[0]);
                m.put("key", splits[1]);
                jpnEraList.add(m);
                jpnEraStringsList.add(splits[1]);
            }
        } catch (Exception e) {

        } finally {
            if (br != null) {
                try {
                    is.close();
                    br.close();
                } catch (IOException e) {
                }
            }
        }


		gestureDetector = new GestureDetector(this,new GestureListener());

		//スケール検出器
		mScaleDetector = new ScaleGestureDetector(this,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float oldScale = mScale;
						// Pinch is applied additively to mScale, and the tree is shown at
						// 1/mScale, so spreading the fingers (factor above 1) lowers mScale and
						// enlarges the tree. A factor of 1.1 from mScale 1.0 gives 0.9, which
						// shows the tree at about 1.11x.
						mScale += (1.0f - detector.getScaleFactor());
						// mScale stays within 0.7 to 5, so the tree is shown between 0.2x (1/5)
						// and about 1.43x (1/0.7) of its size.
						if (mScale < 0.7f) mScale = 0.7f;
						if (mScale > 5f) mScale = 5f;

						FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
				        // Animates from the old inverse scale to the new one with the pivot fixed
				        // at the top-left corner, so zooming keeps the tree's origin in place
				        // instead of shifting it around the center.
				        ObjectAnimator scalePlus = ObjectAnimator.ofPropertyValuesHolder(frameLayout,
				        										PropertyValuesHolder.ofFloat("scaleX",1f/oldScale,1f/mScale),
				        										PropertyValuesHolder.ofFloat("scaleY",1f/oldScale,1f/mScale),
				        										PropertyValuesHolder.ofFloat("pivotX",0,0),
				        										PropertyValuesHolder.ofFloat("pivotY",0,0));

				        // A zero duration applies the new scale at once, and every gesture step
				        // starts a fresh animator.
				        scalePlus.setDuration(0);
				        scalePlus.start();
				        return true;
					}
				});

		Button button = (Button)findViewById(R.id.familyTreeSettingButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Settings are refused when the first person's creator differs from the login user
				// on tree 0, or from the selected user when one is set. A null or empty person
				// list skips this check and opens the dialog.
				if (familyTreePersons != null
						&& familyTreePersons.size() != 0
						&& ((treeNo == 0
								&& Integer.parseInt(((Map)familyTreePersons.get(0)).get("createdUserId").toString())
									!= loginUserId)
						|| (selectedUserId != 0
								&& Integer.parseInt(((Map)familyTreePersons.get(0)).get("createdUserId").toString())
									!= selectedUserId))){
					// Request codes tell the callback which dialog answered: 100 is a plain notice
					// and 101 the premium sign-up prompt.
					new MyDialogFragment.Builder(FamilyTreeActivity.this)
					.title("お知らせ")
					.message("自分の系図ではないため、設定変更はできません")
					.requestCode(100)
					.positive("OK")
					.show();
					return;
				}

				dialog = new Dialog(FamilyTreeActivity.this);
				dialog.setContentView(R.layout.familytree_settings_dialog);
				((EditText)dialog.findViewById(R.id.myojiEditText))
						.setText(familyTreeSettings.get("myoji"));
				((EditText)dialog.findViewById(R.id.memoEditText))
						.setText(familyTreeSettings.get("memo"));
				// Only "1" selects the horizontal layout. A missing or any other value falls back
				// to radio0.
				if (familyTreeSettings.get("horizontal") != null &&
						familyTreeSettings.get("horizontal").equals("1")){
					((RadioButton)dialog.findViewById(R.id.radio1)).setChecked(true);
				} else {
					((RadioButton)dialog.findViewById(R.id.radio0)).setChecked(true);
				}

				// bgcolorId "0" to "5" map to the six color buttons and "6" to "9" to the four
				// design buttons. Null counts as "0", and an unknown value leaves no button
				// pressed. The selection lives in each button's pressed flag, which the OK handler
				// reads back.
				if (familyTreeSettings.get("bgcolorId") == null ||
						familyTreeSettings.get("bgcolorId").equals("0")){
					dialog.findViewById(R.id.bgcolor0Button).setPressed(true);
				} else {
					if (familyTreeSettings.get("bgcolorId").equals("1")){
						dialog.findViewById(R.id.bgcolor1Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("2")){
						dialog.findViewById(R.id.bgcolor2Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("3")){
						dialog.findViewById(R.id.bgcolor3Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("4")){
						dialog.findViewById(R.id.bgcolor4Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("5")){
						dialog.findViewById(R.id.bgcolor5Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("6")){
						dialog.findViewById(R.id.bgdesign0Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("7")){
						dialog.findViewById(R.id.bgdesign1Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("8")){
						dialog.findViewById(R.id.bgdesign2Button).setPressed(true);
					} else if (familyTreeSettings.get("bgcolorId").equals("9")){
						dialog.findViewById(R.id.bgdesign3Button).setPressed(true);
					}
				}
				// paperId "0" to "3" map to paper0 to paper3, and null counts as "0".
				if (familyTreeSettings.get("paperId") == null ||
						familyTreeSettings.get("paperId").equals("0")){
					dialog.findViewById(R.id.paper0Button).setPressed(true);
				} else {
					if (familyTreeSettings.get("paperId").equals("1")){
						dialog.findViewById(R.id.paper1Button).setPressed(true);
					} else if (familyTreeSettings.get("paperId").equals("2")){
						dialog.findViewById(R.id.paper2Button).setPressed(true);
					} else if (familyTreeSettings.get("paperId").equals("3")){
						dialog.findViewById(R.id.paper3Button).setPressed(true);
					}
				}
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				// Both display options default to "1", so birthday and age are shown until the
				// user turns them off.
				if (prefs.getString("showBirthday", "1").equals("1")){
					((CheckBox)dialog.findViewById(R.id.birthdayCheckBox)).setChecked(true);
				}
				if (prefs.getString("showAge", "1").equals("1")){
					((CheckBox)dialog.findViewById(R.id.ageCheckBox)).setChecked(true);
				}

				//ダウンロードボタン
				Button downloadButton = (Button)dialog.findViewById(R.id.downloadButton);
				// With an uploaded file the dialog offers download and hides upload. Without one
				// it hides download and the delete checkbox.
				if (familyTreeSettings.get("filename") != null &&
						familyTreeSettings.get("filename").length() != 0){
					downloadButton.setVisibility(View.VISIBLE);
					downloadButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(FamilyTreeActivity.this.getText(R.string.https).toString() + FamilyTreeActivity.this.getText(R.string.serverUrl).toString() + "/familyTree/uploadFiles/" + familyTreeSettings.get("filename")));
							startActivity(intent);
						}
					});
					dialog.findViewById(R.id.uploadButton).setVisibility(View.GONE);
				} else {
					downloadButton.setVisibility(View.GONE);
					dialog.findViewById(R.id.delCheckBox).setVisibility(View.GONE);
					}


				//アップロードボタン
				dialog.findViewById(R.id.uploadButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only isPremium "1" may pick a file. The chosen file comes back to
						// onActivityResult under request code 3.
						if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("1")) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("file/*");
							startActivityForResult(intent, 3);
						} else {
							new MyDialogFragment.Builder(FamilyTreeActivity.this)
							.title("資料アップロード")
							.message("プレミアム会員になりますと、資料のアップロードができますので、こちらよりプレミアム会員登録をお願いいたします。")
							.requestCode(101)
							.positive("プレミアム会員登録")
							.negative("キャンセル")
							.show();
							return;
						}
					}
				});

				//系図保存ボタン
				dialog.findViewById(R.id.pdfButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new MyDialogFragment.Builder(FamilyTreeActivity.this)
						.title("家系図を保存")
						.message("家系図を保存できます。画像での保存を選択した場合、フォトライブラリに保存されます。PDFでの保存を選択した場合、連携できるアプリが開きますので、そちらで印刷を行ってください。\n\n※Adobe Acrobat Readerで表示が乱れる等により閲覧できない場合、Google PDFビューア等、他のアプリをご利用いただくか、パソコン等へメールで送信ください。最新版へのバージョンアップで改善される場合もございますのでお試しくださいませ。")
						.requestCode(107)
						.positive("PDFで保存")
						.negative("画像で保存")
						.show();
					}
				});

				//位置リセットボタン
				dialog.findViewById(R.id.positionResetButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new MyDialogFragment.Builder(FamilyTreeActivity.this)
						.title("位置リセット")
						.message("左上に系図が戻ります。画面の上下左右から系図が消えた方は画面上に系図が戻ります。\n"
								+ "よろしいですか？")
						.requestCode(108)
						.positive("OK")
						.negative("キャンセル")
						.show();
					}
				});

				// Consuming ACTION_DOWN is what makes ACTION_UP reach this listener. On UP every
				// color and design button is cleared and only the touched one stays pressed, so
				// colors and designs share a single selection.
				View.OnTouchListener onTouchBgColor = new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							return true;
						}
						if (event.getAction() != MotionEvent.ACTION_UP) {
							return false;
						}

						dialog.findViewById(R.id.bgcolor0Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor1Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor2Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor3Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor4Button).setPressed(false);
						dialog.findViewById(R.id.bgcolor5Button).setPressed(false);
						dialog.findViewById(R.id.bgdesign0Button).setPressed(false);
						dialog.findViewById(R.id.bgdesign1Button).setPressed(false);
						dialog.findViewById(R.id.bgdesign2Button).setPressed(false);
						dialog.findViewById(R.id.bgdesign3Button).setPressed(false);

						v.setPressed(true);

						return true;
					 }
				 };
				 // Handles touches the same way as the color listener and clears the same ten
				 // buttons, keeping one selection across both groups.
				 View.OnTouchListener onTouchBgDesign = new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								return true;
							}
							if (event.getAction() != MotionEvent.ACTION_UP) {
								return false;
							}

							dialog.findViewById(R.id.bgcolor0Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor1Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor2Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor3Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor4Button).setPressed(false);
							dialog.findViewById(R.id.bgcolor5Button).setPressed(false);
							dialog.findViewById(R.id.bgdesign0Button).setPressed(false);
							dialog.findViewById(R.id.bgdesign1Button).setPressed(false);
							dialog.findViewById(R.id.bgdesign2Button).setPressed(false);
							dialog.findViewById(R.id.bgdesign3Button).setPressed(false);

							v.setPressed(true);

							return true;
						 }
					 };
				 // Paper buttons form their own group, independent of the background selection.
				 View.OnTouchListener onTouchPaper = new View.OnTouchListener() {
					 public boolean onTouch(View v, MotionEvent event) {
						 if (event.getAction() == MotionEvent.ACTION_DOWN) {
							 return true;
						 }
						 if (event.getAction() != MotionEvent.ACTION_UP) {
							 return false;
						 }

						 dialog.findViewById(R.id.paper0Button).setPressed(false);
						 dialog.findViewById(R.id.paper1Button).setPressed(false);
						 dialog.findViewById(R.id.paper2Button).setPressed(false);
						 dialog.findViewById(R.id.paper3Button).setPressed(false);

						 v.setPressed(true);

						 return true;
					 }
				 };
				dialog.findViewById(R.id.bgcolor0Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor1Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor2Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor3Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor4Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgcolor5Button).setOnTouchListener(onTouchBgColor);
				dialog.findViewById(R.id.bgdesign0Button).setOnTouchListener(onTouchBgDesign);
				dialog.findViewById(R.id.bgdesign1Button).setOnTouchListener(onTouchBgDesign);
				dialog.findViewById(R.id.bgdesign2Button).setOnTouchListener(onTouchBgDesign);
				dialog.findViewById(R.id.bgdesign3Button).setOnTouchListener(onTouchBgDesign);
				dialog.findViewById(R.id.paper0Button).setOnTouchListener(onTouchPaper);
				dialog.findViewById(R.id.paper1Button).setOnTouchListener(onTouchPaper);
				dialog.findViewById(R.id.paper2Button).setOnTouchListener(onTouchPaper);
				dialog.findViewById(R.id.paper3Button).setOnTouchListener(onTouchPaper);

			    dialog.show();
			    ((View)dialog.findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		        		// This local map is the same object as the field, so the puts below change
		        		// the activity's settings directly.
		        		Map familyTreeSettings = FamilyTreeActivity.this.familyTreeSettings;
		        		familyTreeSettings.put("myoji",
		        					((EditText)dialog.findViewById(R.id.myojiEditText))
		        							.getText().toString());
		        		familyTreeSettings.put("memo",
	        							((EditText)dialog.findViewById(R.id.memoEditText))
	        									.getText().toString());
		        		familyTreeSettings.put("horizontal",
		        				(((RadioButton)dialog.findViewById(R.id.radio1)).isChecked() ? "1" : "0"));
		        		isHorizontal =
		        				(((RadioButton)dialog.findViewById(R.id.radio1)).isChecked() ? true : false);

						// The first pressed button in this order wins. If none is pressed,
						// bgcolorId keeps its previous value, and paperId below behaves the same
						// way.
						if (dialog.findViewById(R.id.bgcolor0Button).isPressed()) {
							familyTreeSettings.put("bgcolorId", "0");
						} else if (dialog.findViewById(R.id.bgcolor1Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "1");
						} else if (dialog.findViewById(R.id.bgcolor2Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "2");
						} else if (dialog.findViewById(R.id.bgcolor3Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "3");
						} else if (dialog.findViewById(R.id.bgcolor4Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "4");
						} else if (dialog.findViewById(R.id.bgcolor5Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "5");
						} else if (dialog.findViewById(R.id.bgdesign0Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "6");
						} else if (dialog.findViewById(R.id.bgdesign1Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "7");
						} else if (dialog.findViewById(R.id.bgdesign2Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "8");
						} else if (dialog.findViewById(R.id.bgdesign3Button).isPressed()){
							familyTreeSettings.put("bgcolorId", "9");
						}

						if (dialog.findViewById(R.id.paper0Button).isPressed()) {
							familyTreeSettings.put("paperId", "0");
						} else if (dialog.findViewById(R.id.paper1Button).isPressed()){
							familyTreeSettings.put("paperId", "1");
						} else if (dialog.findViewById(R.id.paper2Button).isPressed()){
							familyTreeSettings.put("paperId", "2");
						} else if (dialog.findViewById(R.id.paper3Button).isPressed()){
							familyTreeSettings.put("paperId", "3");
						}
						// Stored as "1"/"0" strings to match the "1" defaults read when the dialog
						// opens.
						String showBirthday = (((CheckBox)dialog.findViewById(R.id.birthdayCheckBox)).isChecked() ? "1" : "0");
						String showAge = (((CheckBox)dialog.findViewById(R.id.ageCheckBox)).isChecked() ? "1" : "0");
						String delFile = (((CheckBox)dialog.findViewById(R.id.delCheckBox)).isChecked() ? "1" : "0");
						familyTreeSettings.put("del", delFile);

						SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("showBirthday", showBirthday);
						editor.putString("showAge", showAge);
						// commit() writes synchronously, so both flags are stored before the save
						// and the reload start.
						editor.commit();

						progressDialog = MyProgressFragment.newInstance("データ取得中…");
				        progressDialog.show(getSupportFragmentManager(), "Tag");
		        		// The progress fragment shown above stays up until the redraw below
		        		// cancels it.
		        		insertFamilyTreeSettings(familyTreeSettings);

						final Handler handler = new Handler(Looper.getMainLooper());
						Thread thread = new Thread(new Runnable(){
							public void run() {
								try{
									// The reload runs on a worker thread and starts two seconds
									// after the save is started.
									Thread.sleep(2000);

									// Settings are reloaded for createdUserId when it is set,
									// otherwise for the login user on tree 0, otherwise for the
									// selected user.
									if (createdUserId != 0){
										getFamilyTreeSettings(createdUserId);
									} else if (treeNo == 0) {
										getFamilyTreeSettings(loginUserId);
									} else {
										getFamilyTreeSettings(selectedUserId);
									}

									//UIスレッドで系図を描き直す
									handler.post(new Runnable(){
										public void run() {
											try{
												FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
												frameLayout.removeAllViews();

												// All drawing bookkeeping is reset before
												// drawFamilyTree, so the new layout does not inherit
												// grid cells, drawn ids or line counts from the
												// previous one.
												max_y = 0;
												usedGrid = new HashSet();
												drawnPersonId = new HashSet();
												spouseLineNum = 0;
												drawnSpouseLineYGridCount = new HashMap();
												drawnSpouseLineId = new HashMap();
												drawnChildLine = new HashSet();
												childLineNum = 0;
												drawnChildLineParentPosition = new HashMap();
												drawnChildLineYGridCount = new HashMap();

												changeDesign();
												drawFamilyTree();

												// The dialogs are closed only after a successful
												// redraw. An exception leaves both the settings
												// dialog and the progress fragment showing.
												dialog.dismiss();
												if (progressDialog != null)
													progressDialog.cancel();
												if (drawingView != null){
													drawingView.invalidate();
													drawingView.requestLayout();
												}
											}catch(Exception e){
												e.printStackTrace();
											}
										}
									});
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
						thread.start();
		            }
		        });

			    ((View)dialog.findViewById(R.id.neutral_button)).setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	dialog.dismiss();
		            }
		        });

				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			    dialog.show();
			}
		});

		button = (Button)findViewById(R.id.relationshipButton);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				ArrayList existLinkArray = new ArrayList();

				// Only links with stateFlg "0" are listed. Links with other flags still count when
				// deciding whether any link exists.
				for(int i = 0; i < familyTreeLink.size(); i++) {
					Map data = (Map)familyTreeLink.get(i);
					if (data.get("stateFlg").toString().equals("0")) {
						existLinkArray.add(data);
					}
				}
				// The premium check runs only when at least one link exists, including links that
				// are not listed.
				if (familyTreeLink.size() != 0) {
					if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("1")) {
						// One extra slot holds the past-links entry, always last at index
						// existLinkArray.size(), so a tap on that index means that entry rather
						// than a link.
						final CharSequence[] items = new CharSequence[existLinkArray.size()+1];
						for (int i = 0; i < existLinkArray.size(); i++) {
							Map data = (Map)existLinkArray.get(i);
							// birthPrefecture 0 means the birthplace is unknown. Any other value
							// indexes prefectureStrings directly.
							int birthPrefecture = Integer.parseInt(data.get("birthPrefecture").toString());
							if (birthPrefecture == 0)
								items[i] = "出生地不明の方";
							else
								items[i] = prefectureStrings[birthPrefecture] + "の方";
						}
						items[existLinkArray.size()] = "過去のつながりリスト";
						LinkDialogListener listener = new LinkDialogListener();
						AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);
						builder.setTitle("遠縁の方が見つかりました")
								.setItems(items, listener)
								.setCancelable(true);
						// Any key on the list, including back, clears isTouched. Returning false
						// still lets the dialog handle the key.
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								isTouched = false;
								return false;
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else {
						new MyDialogFragment.Builder(FamilyTreeActivity.this)
						.title("遠縁検索")
						.message("プレミアム会員になりますと、繋がることができますので、こちらよりプレミアム会員登録をお願いいたします。")
						.requestCode(101)
						.positive("プレミアム会員登録")
						.negative("キャンセル")
						.show();
					}
				}else{
					new MyDialogFragment.Builder(FamilyTreeActivity.this)
					.title("遠縁")
					.message("まだ遠縁候補の方が見つかっていません。公開設定で人物をたくさん登録していきましょう。")
					.requestCode(100)
					.positive("OK")
					.show();
				}
			}
		});

		button = (Button)findViewById(R.id.undoButton);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Confirmation is asked only when the shared manager has something to undo.
				// Otherwise a toast is shown.
				if (undoManager.canUndo()){
					new MyDialogFragment.Builder(FamilyTreeActivity.this)
					.title("1つ前に戻す")
					.message("直前の操作を取り消します。よろしいですか？")
					.requestCode(104)
					.positive("OK")
					.negative("キャンセル")
					.show();
				} else{
					Toast toast = Toast.makeText(
							FamilyTreeActivity.this, "これ以上戻せません", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		ImageButton imageButton = (ImageButton)findViewById(R.id.premiumButton);
		imageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FamilyTreeActivity.this,
	    				SetFragmentActivity.class);
	    		intent.putExtra("fragment", JoinPremiumFragment.class.getName());
	    		startActivity(intent);
			}
		});


		button = (Button)findViewById(R.id.helpButtonTop);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FamilyTreeActivity.this, SetFragmentActivity.class);
		    	intent.putExtra("fragment", HowToUseFragment.class.getName());
		    	startActivity(intent);
			}
		});
		button = (Button)findViewById(R.id.helpButtonLeft);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FamilyTreeActivity.this, SetFragmentActivity.class);
		    	intent.putExtra("fragment", HowToUseFragment.class.getName());
		    	startActivity(intent);
			}
		});

		button = (Button)findViewById(R.id.zoomInButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					float oldScale = mScale;
					// Zooming in multiplies mScale by 0.8, which grows the shown size by 1.25.
					// From 1.0 the shown size goes to 1.25, then to 1/0.7 ≈ 1.43 after the clamp,
					// so only two presses take effect from the default.
					mScale *= 0.8f;
					if (mScale < 0.7f) mScale = 0.7f;
					if (mScale > 5f) mScale = 5f;

					FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			        ObjectAnimator scalePlus = ObjectAnimator.ofPropertyValuesHolder(frameLayout,
			        										PropertyValuesHolder.ofFloat("scaleX",1f/oldScale,1f/mScale),
			        										PropertyValuesHolder.ofFloat("scaleY",1f/oldScale,1f/mScale),
			        										PropertyValuesHolder.ofFloat("pivotX",0,0),
			        										PropertyValuesHolder.ofFloat("pivotY",0,0));

			        scalePlus.setDuration(0);
			        scalePlus.start();
			}
		});

		button = (Button)findViewById(R.id.zoomOutButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					float oldScale = mScale;
					// Zooming out multiplies mScale by 1.2, which shrinks the shown size to about
					// 0.83 per press. From 1.0 it hits the cap of 5 (0.2x) on the ninth press.
					mScale *= 1.2f;
					if (mScale < 0.7f) mScale = 0.7f;
					if (mScale > 5f) mScale = 5f;

					FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayout);
			        ObjectAnimator scalePlus = ObjectAnimator.ofPropertyValuesHolder(frameLayout,
			        										PropertyValuesHolder.ofFloat("scaleX",1f/oldScale,1f/mScale),
			        										PropertyValuesHolder.ofFloat("scaleY",1f/oldScale,1f/mScale),
			        										PropertyValuesHolder.ofFloat("pivotX",0,0),
			        										PropertyValuesHolder.ofFloat("pivotY",0,0));

			        scalePlus.setDuration(0);
			        scalePlus.start();
			}
		});

		//ロールボタン
		button = (Button)findViewById(R.id.rollButton);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FamilyTreeActivity.this,
		    				FamilyTreeRollActivity.class);
			    	startActivity(intent);
			}
		});

		// getButtonLink runs only when isPremium is "0". Any other value skips it.
		if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("0")){
			getButtonLink();
		}

		getSupportActionBar().setTitle("家系図");

	    getData();
	    getReceiveMessage();

		//広告の設置
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ViewGroup parentView = (ViewGroup)adView.getParent();
		// The AdView from the layout is replaced by one built in code with the unit id and size.
		// It is appended to the same parent, so it becomes that parent's last child.
		parentView.removeView(adView); // 一旦広告を削除

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(getAdSize());

		parentView.addView(adView); // 広告を追加

		adView.loadAd(adRequest);
	}

	Dialog dialog;

	private float mScale = 1.0f;
	private ScaleGestureDetector mScaleDetector;

	private MyProgressFragment progressDialog;

	GestureDetector gestureDetector;
	private class GestureListener extends android.view.GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent event) { return true; } // doubleTap, onSingleTapUp, onShowPress, onLongPress, onScrollを行うために必要

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Double taps are consumed with no action.
			return true;
		}
	};
}
