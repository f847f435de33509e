package net.obdefen.myojiFamilyTreeNippon;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.takusemba.spotlight.Spotlight;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.obdefen.util.widget.MyDialogFragment;

public class FamilyTreeActivity
        extends TemplateFamilyTreeActivity
        implements MyDialogFragment.Callback {

    private AdView adView ;

    int		treeNo = 0 ;

    ArrayList   familyTreeLink = new ArrayList();
    ArrayList   familyTreePersons   = new ArrayList() ;
    HashMap<String,String> familyTreeSettings   = new HashMap<>() ;
    HashMap parentChildLinkList = new HashMap() ;
    LinkedHashMap   personList  = new LinkedHashMap() ;

    int     selectedImage       ;
    int     selectedUserId      ;

    int     createdUserId       = 0 ;

    boolean isHorizontal    = false; //左右だとtrue

    Dialog dialog ;

    File    uploadFile      = null ;
    boolean uploadFileChanged = false ;
    Bitmap  bitmap          = null ;
    boolean imageChanged    = false ;
    Bitmap  bitmap1          = null ;
    boolean imageChanged1    = false ;
    Bitmap  bitmap3          = null ;
    boolean imageChanged3    = false ;

    private ScaleGestureDetector mScaleDetector;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig) ;
        // Any exception from closing the spotlight is swallowed, so a configuration change always
        // completes.
        try {
            Spotlight.with(this).closeSpotlight();
        }
        catch(Exception e) {
        }
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity's own pause handling.
        if (adView != null) {
            adView.pause();
        }
        super.onPause() ;
    }

    @Override
    public void onDestroy() {
        // isShown() is false for a view that is GONE, so an ad hidden in onResume does not reach
        // destroy() here.
        if(adView != null && adView.isShown()){
            adView.destroy();
        }
        super.onDestroy() ;
    }

    @Override
    public void onResume(){
        super.onResume() ;
        if(adView != null) {
            // Premium only hides the ad. resume() is still called either way.
            if (((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("1")) {
                adView.setVisibility(View.GONE);
            }
            adView.resume();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_familytree, menu);
		return true ;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent ;
		switch (item.getItemId()) {
			case R.id.menu_search:
                //プレミアム会員じゃないと、遠縁検索へはいけません
                if(((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("0")) {
                    new MyDialogFragment.Builder(this)
                            .title("遠縁検索")
                            .message("プレミアム会員になりますと、遠縁検索が利用できます。こちらよりプレミアム会員登録をお願いいたします。")
                            .requestCode(101)
                            .positive("プレミアム会員登録")
                            .negative("キャンセル")
                            .show();
                    break ;
                }
                //遠縁検索画面を表示
				intent = new Intent(FamilyTreeActivity.this, FamilyTreeSearchActivity.class) ;
				intent.putExtra("loginUserId",loginUserId) ;
				startActivity(intent) ;
				break ;
			case R.id.menu_timeline:
				//年表表示画面を表示
				intent = new Intent(FamilyTreeActivity.this, FamilyTreeTimelineActivity.class) ;
                intent.putExtra("isPremium",((MyojiFamilyTreeNipponApplication)getApplication()).isPremium) ;
                intent.putExtra("loginUserId",loginUserId) ;
                intent.putExtra("selectedUserId",selectedUserId) ;
                intent.putExtra("treeNo",treeNo) ;
				startActivity(intent) ;
				break ;
			case android.R.id.home:
				startActivity(new Intent(FamilyTreeActivity.this, TopActivity.class)) ;
                break ;
		}
		// Every item, handled or not, is reported as consumed.
		return true ;
	}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The super call runs first so child views still receive the touch. The scale detector
        // then sees every event whether or not a child consumed it. The result of super is
        // dropped.
        super.dispatchTouchEvent(ev);

        //ズーム用のイベントを実行する
        mScaleDetector.onTouchEvent(ev);
        return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent) ;
		if (resultCode != RESULT_OK) {
			// キャンセルされた場合は何もしない
			return;
		}

		//画像が対象
		switch (requestCode) {
			// Codes 1 and 2 share the image path. The inner switch picks the target view from
			// selectedImage: 1 is imageView1, 3 is the family crest, 4 is the event image.
			case 1:
			case 2:
			    //イメージを選択した際の動作
				switch(selectedImage) {
					case 1:
						try {
							InputStream in = getContentResolver().openInputStream(intent.getData());
                            bitmap1 = BitmapFactory.decodeStream(in) ;
							in.close(); // ここで一度閉じる

							// 先頭列の値を回転角度として使う
							String[] orientationColumn = {MediaStore.MediaColumns.DATA} ;
							Cursor cursor = getContentResolver().query(intent.getData(), orientationColumn, null, null, null) ;
							cursor.moveToFirst() ;
							ImageView imageView = dialog.findViewById(R.id.imageView1) ;
							int orientation = cursor.getInt(0) ;  // Matrix オブジェクトを生成
							Matrix matrix = new Matrix() ;  // 取得した角度を回転角度に指定
                            matrix.postRotate(orientation) ;
							// 画像サイズを変更
							bitmap1 = Bitmap.createScaledBitmap(bitmap1,240,240*bitmap1.getHeight()/bitmap1.getWidth(),false);
                            // Bitmap を再生成
                            bitmap1 = Bitmap.createBitmap(bitmap1,0,0,bitmap1.getWidth(),bitmap1.getHeight(),matrix,true) ;
                            imageView.setImageBitmap(bitmap1) ;
                            imageChanged1 = true ;
						}
						catch (FileNotFoundException e) {
							e.printStackTrace() ;
						}
						catch(Exception e) {
							e.printStackTrace() ;
						}
						break ;
					case 3: //家紋のイメージを選択した場合
                        // Non-premium users get the upgrade dialog. The break leaves only the
                        // inner switch, so bitmap3 and imageChanged3 stay as they were.
                        if(((MyojiFamilyTreeNipponApplication)getApplication()).isPremium.equals("0")) {
                            new MyDialogFragment.Builder(this)
                                    .title("お知らせ")
                                    .message("家紋登録はプレミアム会員のみご利用いただけます。こちらよりプレミアム会員登録をお願いいたします。")
                                    .requestCode(101)
                                    .positive("プレミアム会員登録")
                                    .negative("キャンセル")
                                    .show();
                            break;
                        }
                        try {
                            // Request code 1 decodes the picked content. Request code 2 takes a
                            // URL from the "image" extra instead.
                            if(requestCode == 1) {
                                InputStream in = getContentResolver().openInputStream(intent.getData());
                                bitmap3 = BitmapFactory.decodeStream(in);
                                in.close(); // ここで一度閉じる

                                // 先頭列の値を回転角度として使う
                                String[] orientationColumn = {MediaStore.MediaColumns.DATA};
                                Cursor cursor = getContentResolver().query(intent.getData(), orientationColumn, null, null, null);
                                cursor.moveToFirst();
                                ImageView imageView = dialog.findViewById(R.id.imageView3);
                                int orientation = cursor.getInt(0);  // Matrix オブジェクトを生成
                                Matrix matrix = new Matrix();  // 取得した角度を回転角度に指定
                                matrix.postRotate(orientation);
                                // 画像サイズを変更
                                bitmap3 = Bitmap.createScaledBitmap(bitmap3, 240, 240 * bitmap3.getHeight() / bitmap3.getWidth(), false);
                                // Bitmap を再生成
                                bitmap3 = Bitmap.createBitmap(bitmap3, 0, 0, bitmap3.getWidth(), bitmap3.getHeight(), matrix, true);
                                imageView.setImageBitmap(bitmap3);
                                imageChanged3 = true;
                            }
                            else if(requestCode == 2) {

                                Bundle bundle = intent.getExtras();
                                String url = bundle.getString("image");
                                final ImageView imageView3 = dialog.findViewById(R.id.imageView3);
                                // This flag is set before Picasso finishes. If the load fails,
                                // bitmap3 keeps its previous value while the flag still reports a
                                // change.
                                imageChanged3 = true;
                                Picasso.get().load(url).into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom from) {
                                        // 読み込み成功時の処理
                                        bitmap3 = loadedBitmap ;
                                        imageView3.setImageBitmap(bitmap3);
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        // 読み込み失敗時の処理

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                        // 読み込み中の処理
                                    }
                                });
                            }
                        }
                        catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
						break ;
					case 4: //イベントイメージを選択した場合
						try {
							InputStream in = getContentResolver().openInputStream(intent.getData());
                            bitmap = BitmapFactory.decodeStream(in) ;
							in.close(); // ここで一度閉じる

							// 先頭列の値を回転角度として使う
							String[] orientationColumn = {MediaStore.MediaColumns.DATA} ;
							Cursor cursor = getContentResolver().query(intent.getData(), orientationColumn, null, null, null) ;
							cursor.moveToFirst() ;
							ImageView imageView = dialog.findViewById(R.id.event1ImageView) ;
							int orientation = cursor.getInt(0) ;  // Matrix オブジェクトを生成
							Matrix matrix = new Matrix() ;  // 取得した角度を回転角度に指定
                            matrix.postRotate(orientation) ;
							// 画像サイズを変更
							bitmap = Bitmap.createScaledBitmap(bitmap,240,240*bitmap.getHeight()/bitmap.getWidth(),false);
                            // Bitmap を再生成
                            bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true) ;
                            imageView.setImageBitmap(bitmap) ;
                            imageChanged = true ;
						}
						catch (FileNotFoundException e) {
							e.printStackTrace() ;
						}
						catch(Exception e) {
							e.printStackTrace() ;
						}
						break ;
				}
				break ;

				//ファイルが対象
			case 3:

				try {
					String path = URLDecoder.decode(intent.getDataString().replace("file://", ""),"utf-8");
                    uploadFile = new File(path) ;
					// A decoded content URI is not a real path, so the DATA column is queried for
					// one. If there is no row or the value is null, uploadFile keeps the decoded
					// string.
					if(path.contains("content:")){
						String[] filePathColumn = { MediaStore.MediaColumns.DATA };
						Cursor cursor = getContentResolver().query(Uri.parse(path), filePathColumn, null, null, null);
						if (cursor != null) {
							String filePath = null;
							if (cursor.moveToFirst()) {
								filePath = cursor.getString(0);
							}
							cursor.close();
							if (filePath != null) {
                                uploadFile = new File(filePath);
							}
						}
					}
                    // This is set only after the path steps finish without an exception, even when
                    // no filesystem path was found.
                    uploadFileChanged = true ;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break ;
		}
	}

    /**
     * 家系図のデザインを設定に合わせて変更する
     */
    private void changeDesign() {

        // Once the map is non-empty, the keys "horizontal", "bgcolorId", "paperId" and "myoji"
        // must all be present. A missing key makes get() return null and the equals call throws.
        if(familyTreeSettings != null && familyTreeSettings.size() != 0) {
            //縦横の切り替え
            if(familyTreeSettings.get("horizontal").equals("0")) {
                findViewById(R.id.frameLayoutTop).setVisibility(View.VISIBLE);
                findViewById(R.id.frameLayoutLeft).setVisibility(View.GONE);
            }
            else if(familyTreeSettings.get("horizontal").equals("1")) {
                findViewById(R.id.frameLayoutTop).setVisibility(View.GONE);
                findViewById(R.id.frameLayoutLeft).setVisibility(View.VISIBLE);
            }

            //背景色、背景デザイン
            if(familyTreeSettings.get("bgcolorId").equals("0")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#ffffff"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#ffffff"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("1")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#808080"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#808080"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("2")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#CEBE2C"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#CEBE2C"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("3")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#5B8E55"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#5B8E55"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("4")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#3B6AE0"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#3B6AE0"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("5")) {
                findViewById(R.id.familyTreeTop).setBackgroundColor(Color.parseColor("#ED4B43"));
                findViewById(R.id.familyTreeLeft).setBackgroundColor(Color.parseColor("#ED4B43"));
            }
            else if(familyTreeSettings.get("bgcolorId").equals("6")) {
                findViewById(R.id.familyTreeTop).setBackgroundResource(R.drawable.bgdesign0_tile);
                findViewById(R.id.familyTreeLeft).setBackgroundResource(R.drawable.bgdesign0_tile);
            }
            else if(familyTreeSettings.get("bgcolorId").equals("7")) {
                findViewById(R.id.familyTreeTop).setBackgroundResource(R.drawable.bgdesign1_tile);
                findViewById(R.id.familyTreeLeft).setBackgroundResource(R.drawable.bgdesign1_tile);
            }
            else if(familyTreeSettings.get("bgcolorId").equals("8")) {
                findViewById(R.id.familyTreeTop).setBackgroundResource(R.drawable.bgdesign2_tile);
                findViewById(R.id.familyTreeLeft).setBackgroundResource(R.drawable.bgdesign2_tile);
            }
            else if(familyTreeSettings.get("bgcolorId").equals("9")) {
                findViewById(R.id.familyTreeTop).setBackgroundResource(R.drawable.bgdesign3_tile);
                findViewById(R.id.familyTreeLeft).setBackgroundResource(R.drawable.bgdesign3_tile);
            }

            //用紙
            FrameLayout layout = (FrameLayout) findViewById(R.id.backgroundFrameLayout);
            if(familyTreeSettings.get("paperId").equals("0")) {
                layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            else if(familyTreeSettings.get("paperId").equals("1")) {
                layout.setBackgroundResource(R.drawable.paper1_tile);
            }
            else if(familyTreeSettings.get("paperId").equals("2")) {
                layout.setBackgroundResource(R.drawable.paper2_tile);
            }
            else if(familyTreeSettings.get("paperId").equals("3")) {
                layout.setBackgroundResource(R.drawable.paper3_tile);
            }

            //名字ボタンの表示
            if(!familyTreeSettings.get("myoji").toString().equals("")) {
                ((Button) findViewById(R.id.myojiButtonTop)).setText(familyTreeSettings.get("myoji").toString() + "家");
                ((Button) findViewById(R.id.myojiButtonLeft)).setText(familyTreeSettings.get("myoji").toString() + "家");
            }
        }

        // The surname buttons open the tree selector only when createdUserId is 0. Otherwise this
        // method attaches no listener.
        if(createdUserId == 0) {
            findViewById(R.id.myojiButtonTop).setOnClickListener(familyTreeSelectListener);
            findViewById(R.id.myojiButtonLeft).setOnClickListener(familyTreeSelectListener);
        }
    }

    /**
     * 家系図を描く
     */
    private void drawFamilyTree() {

        // Both a null list and an empty list return before personList or any lines are touched.
        if(familyTreePersons == null || familyTreePersons.isEmpty()){
            return ;
        }
        //Listをmapにして、あとはxy座標でitemを描く
        for(int i=0;i<familyTreePersons.size();i++){
            Map person = (Map)familyTreePersons.get(i) ;
            // Keys are personId strings, in list order. A duplicate personId overwrites the
            // earlier person. This loop must finish before parent links are built, since they look
            // parents up here.
            personList.put(person.get("personId").toString(),person) ;

            if(person.get("x") != null) {
                person.get("y") ;
            }
        }

        //horizontalの設定があれば反映する
        if(familyTreeSettings.get("horizontal") != null && familyTreeSettings.get("horizontal").length() != 0){
            isHorizontal = familyTreeSettings.get("horizontal").equals("1") ;
        }
        //線を引く準備
        for(int i=0;i<familyTreePersons.size();i++){
            Map person = (Map)familyTreePersons.get(i) ;

            if((person.get("fatherIdForView") != null && person.get("fatherIdForView").toString().length() != 0) ||
                    (person.get("motherIdForView") != null && person.get("motherIdForView").toString().length() != 0)) {

                Map parentChild = new HashMap<String,String>() ;
                if(person.get("fatherIdForView") != null) {
                    // A parent id that is not in this tree is stored as null, so lines are drawn
                    // only between people shown on this tree.
                    if(personList.containsKey(person.get("fatherIdForView").toString())){
                        parentChild.put("fatherId",person.get("fatherIdForView").toString()) ;
                    }
                    else {
                        parentChild.put("fatherId",null) ;
                    }
                }
                else {
                    parentChild.put("fatherId",null) ;
                }
                if(person.get("motherIdForView") != null) {
                    if(personList.containsKey(person.get("motherIdForView").toString())){
                        parentChild.put("motherId",person.get("motherIdForView").toString()) ;
                    }
                    else {
                        parentChild.put("motherId",null) ;
                    }
                }
                else {
                    parentChild.put("motherId",null) ;
                }
                //どちらかがnullでないときのみセットする
                if(parentChild.get("fatherId") != null || parentChild.get("motherId") != null) {
                    parentChildLinkList.put(person.get("personId").toString(), parentChild);
                }
            }
        }

        //件数分レイアウトにfor文で追加していく
        for(int i=0;i<familyTreePersons.size();i++) {
            // Elements here must be HashMap instances with numeric "x" and "y". A missing value
            // throws NullPointerException, and a non-numeric one throws NumberFormatException.
            HashMap person = (HashMap) familyTreePersons.get(i);
            int x = Integer.parseInt(person.get("x").toString());
            int y = Integer.parseInt(person.get("y").toString());
            // Every person is placed before any lines are drawn.
            drawPerson(x, y, person);

        }

        //配偶者との線を引く
        drawSpouseLine();

        //子供と親との線を引く
        drawChildLine(parentChildLinkList);

        //他の家系図への線を引く
        if(familyTreeLink != null){
            drawLinkLine();
        }

    }

}
