package net.obdefen.myojiFamilyTreeNippon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.squareup.picasso.Picasso;
import com.takusemba.spotlight.OnSpotlightStateChangedListener;
import com.takusemba.spotlight.OnTargetStateChangedListener;
import com.takusemba.spotlight.Spotlight;
import com.takusemba.spotlight.shape.Circle;
import com.takusemba.spotlight.target.CustomTarget;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.obdefen.util.string.StringUtil;
import net.obdefen.util.widget.BothScrollView;
import net.obdefen.util.widget.MyDialogFragment;

/**
 * Family tree screen. People are laid out on a grid of cells and can be dragged to a new cell, and
 * tapping a person opens a menu. Confirmations go through MyDialogFragment with request codes 100,
 * 103 and 114.
 */
public class FamilyTreeActivity extends TemplateFamilyTreeActivity implements MyDialogFragment.Callback {

    Dialog dialog;

    int fatherId;

    View menuButtonView;

    int motherId;
    int realFatherId;
    int realMotherId;

    PersonView selectedPersonView;

    int selectedUserId;

    SharedUndoManager undoManager;

    int treeNo = 0;

    /**
     * Combo lists hold single-entry maps from person id to display label. They feed the parent and
     * spouse pickers.
     */
    ArrayList familyTreePersonMenCombo = new ArrayList();
    ArrayList familyTreePersonWomenCombo = new ArrayList();
    ArrayList familyTreeLink = new ArrayList();
    ArrayList familyTreePersons = new ArrayList();
    ArrayList familyTreeSpouse = new ArrayList();
    HashMap parentChildLinkList = new HashMap();

    /**
     * Occupied cells, stored as "x,y" strings.
     */
    HashSet usedGrid = new HashSet();
    /**
     * Person ids are stored as strings, so drawPerson skips anyone already placed.
     */
    HashSet drawnPersonId = new HashSet();
    /**
     * Line-drawing bookkeeping. It is reset before every redraw after a drop.
     */
    Map drawnSpouseLineYGridCount = new HashMap();
    Map drawnSpouseLineId = new HashMap();
    HashSet drawnChildLine = new HashSet();
    int childLineNum = 0;
    Map drawnChildLineParentPosition = new HashMap();
    Map drawnChildLineYGridCount = new HashMap();

    int max_y = 0;

    // 縮小率（デフォルトは 1）
    private float mScale = 1;

    /**
     * Cell size in dp. drawPerson resets it to 50x150 in horizontal mode and 50x100 in vertical
     * mode.
     */
    int gridSize_x = 50;
    int gridSize_y = 100;

    boolean isHorizontal = false;
    /**
     * Set by scroll or fling and cleared once a drop is handled.
     */
    boolean onMoving = false;
    boolean showMenu = false;

    // 選択した人の配偶者数
    int spouseCount = 0;

    /**
     * Events of the person whose detail dialog is open. The detail list has this many rows plus
     * 15.
     */
    ArrayList selectedFamilyTreePersonEvent = new ArrayList();

    ArrayList<Map<String, String>> countryList = new ArrayList<Map<String, String>>();

    /**
     * Adds one person card to frameLayout at grid cell (x, y) and attaches drag and tap handling.
     * The map must hold personId, ownFlg and createdUserId, plus x, y and other fields for the
     * handlers. Returns x, or 0 when the person was already drawn.
     */
    int drawPerson(int x, int y, HashMap familyTreePerson) {

        // すでに描画済みの場合は表示しない
        if (drawnPersonId.contains(familyTreePerson.get("personId").toString())) {
            // A value of 0 is returned when the person was already drawn. A person drawn at column
            // 0 also returns 0.
            return 0;
        }

        // 登録者 ID が数値であることの確認（結果は使わない）
        if (familyTreePerson.get("ownFlg").equals("1")
                && (treeNo != 0 || loginUserId != Integer.parseInt(familyTreePerson.get("createdUserId").toString()))) {
            Integer.parseInt(familyTreePerson.get("createdUserId").toString());
        }

        // max_y keeps the deepest row drawn so far.
        if (max_y < y) {
            max_y = y;
        }

        // 描画した人の ID を保存
        drawnPersonId.add(familyTreePerson.get("personId").toString());

        // 描画したグリッドを保存
        usedGrid.add(x + "," + y);

        // Density converts dp to pixels. For example, at density 2.0 a vertical person at x 3 gets
        // a left margin of 3 * 50 * 2 = 300 px.
        final float scale = getResources().getDisplayMetrics().density;

        // 表示中の家系図の登録者
        int createdUserId = 0;
        // In tree 0 cards are built for the login user. In any other tree they are built for
        // selectedUserId.
        if (treeNo == 0) {
            createdUserId = loginUserId;
        } else {
            createdUserId = selectedUserId;
        }
        PersonView personView = new PersonView(this, familyTreePerson, createdUserId, isHorizontal);

        // アニメーションでだんだん表れる処理
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(700);
        personView.startAnimation(animation);

        // Elevation 対応（Android API 21 以上のみ）
        if (Build.VERSION.SDK_INT >= 21) {
            personView.setZ(2);
        }

        // 画面に追加
        FrameLayout frameLayout = findViewById(R.id.frameLayout);

        // Horizontal mode swaps the axes: the row (y) sets the left margin with 150 dp rows, and
        // the column (x) sets the top margin. For example, x 2 and y 1 at density 2 place the view
        // at left 300 px and top 200 px. Person cards are 102x50 dp here and 50x73 dp in vertical
        // mode.
        if (isHorizontal) {
            // The grid size fields are reassigned on every call. Drag and drop math elsewhere
            // reads them, so they always match the orientation of the last person drawn.
            gridSize_x = 50;
            gridSize_y = 150;

            // 配置する
            FrameLayout.LayoutParams frameParams1 =
                    new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
            frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
            frameParams1.setMargins(
                    (int) (y * gridSize_y * scale),
                    (int) (x * gridSize_x * scale),
                    0, 0);
            personView.setLayoutParams(frameParams1);

            frameLayout.addView(personView);
        } else {
            gridSize_x = 50;
            gridSize_y = 100;

            // 配置する
            FrameLayout.LayoutParams frameParams1 =
                    new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
            frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
            frameParams1.setMargins(
                    (int) (x * gridSize_x * scale),
                    (int) (y * gridSize_y * scale),
                    0, 0);
            personView.setLayoutParams(frameParams1);

            frameLayout.addView(personView);
        }

        // ジェスチャーリスナの登録
        final GestureDetector detector =
                new GestureDetector(
                        this, new GestureDetector.OnGestureListener() {
                    // タッチを検出したときに呼ばれる
                    public boolean onDown(MotionEvent e) {
                        // onDown() は必ず true を返す
                        return true;
                    }

                    // 指でフリックしたときに呼ばれる
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Marks a drag so that ACTION_UP in onTouch runs the drop logic.
                        onMoving = true;

                        return true;
                    }

                    // 長押しされた時に呼ばれる
                    public void onLongPress(MotionEvent e) {
                    }

                    public void onShowPress(MotionEvent e) {
                    }

                    // 指一本でスクロールした時に呼ばれる
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {

                        // 他人の家系図の場合は移動できない
                        if (familyTreePersons != null && familyTreePersons.size() != 0 &&
                                ((treeNo == 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != loginUserId) ||
                                (selectedUserId != 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != selectedUserId))) {
                            return false;
                        }

                        int gridX = Integer.parseInt(personView.personMap.get("x").toString());
                        int gridY = Integer.parseInt(personView.personMap.get("y").toString());

                        onMoving = true;

                        BothScrollView scrollView = findViewById(R.id.scrollView1);

                        // ScrollView との相対位置を取得
                        int[] scrollViewPoints = new int[2];
                        scrollView.getLocationOnScreen(scrollViewPoints);

                        if (isHorizontal) {
                            // While dragging, the view is sized from the grid cell (for example
                            // 50x100 dp in vertical mode), not from the 50x73 dp card size it gets
                            // once placed.
                            FrameLayout.LayoutParams frameParams1 =
                                    new FrameLayout.LayoutParams((int) (gridSize_y * scale), (int) (gridSize_x * scale));
                            frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                            frameParams1.setMargins(
                                    (int) (e2.getRawX() * mScale + scrollView.getScrollX() * mScale - mScale * 150.0f - scrollViewPoints[0] - gridSize_y * scale / 2.0f * mScale),
                                    (int) (e2.getRawY() * mScale + scrollView.getScrollY() * mScale - scrollViewPoints[1] - gridSize_x * scale / 2.0f * mScale),
                                    0, 0);
                            personView.setLayoutParams(frameParams1);
                        } else {
                            FrameLayout.LayoutParams frameParams1 =
                                    new FrameLayout.LayoutParams((int) (gridSize_x * scale), (int) (gridSize_y * scale));
                            frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                            frameParams1.setMargins(
                                    (int) (e2.getRawX() * mScale + scrollView.getScrollX() * mScale - mScale * 150.0f - scrollViewPoints[0] - gridSize_x * scale / 2.0f * mScale),
                                    (int) (e2.getRawY() * mScale + scrollView.getScrollY() * mScale - scrollViewPoints[1] - gridSize_y * scale / 2.0f * mScale),
                                    0, 0);
                            personView.setLayoutParams(frameParams1);
                        }

                        return false;
                    }

                    // 指でタッチしてすぐに離した時に呼ばれる
                    public boolean onSingleTapUp(MotionEvent e) {

                        // A second tap on the selected person closes the menu. A tap on another
                        // person while a menu is open is ignored, and a tap with no menu open
                        // opens one.
                        if (showMenu == true && selectedPersonView.equals(personView)) {
                            showMenu = false;
                        } else if (showMenu == true) {
                            return true;
                        } else {
                            showMenu = true;
                        }

                        // メニューを閉じた場合はここで終了
                        if (showMenu == false) {
                            return true;
                        }

                        // 一つの人物を選択した状態にする
                        selectedPersonView = personView;

                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // Passing a fresh FrameLayout as root attaches the inflated layout to it
                        // and returns that FrameLayout. menuButtonView is therefore the wrapper,
                        // which is later handed to the spotlight as its overlay.
                        menuButtonView = layoutInflater.inflate(R.layout.familytree_person_button, new FrameLayout(FamilyTreeActivity.this));

                        Button personDetailButton = (Button) menuButtonView.findViewById(R.id.personDetailButton);
                        Button personLinkButton = (Button) menuButtonView.findViewById(R.id.personLinkButton);
                        Button personDeleteButton = (Button) menuButtonView.findViewById(R.id.personDeleteButton);

                        View addMotherButton = menuButtonView.findViewById(R.id.addMotherButton);
                        addMotherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Adding is allowed when the tree is empty, when treeNo is not 0,
                                // or when the selected person was created by the login user or by
                                // selectedUserId.
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    if (selectedPersonView.personMap.get("motherId") != null && selectedPersonView.personMap.get("motherId").toString().length() != 0) {
                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("お知らせ")
                                                .message("母親はすでに登録されています。")
                                                .requestCode(100)
                                                .positive("OK")
                                                .show();
                                        return;
                                    }
                                    // Sex code "1" is passed for a mother and "0" for a father,
                                    // matching the "0" male and "1" female codes used in the
                                    // detail rows.
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "1", "mother", 0, 0);
                                }
                            }
                        });

                        View addFatherButton = menuButtonView.findViewById(R.id.addFatherButton);
                        addFatherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    if (selectedPersonView.personMap.get("fatherId") != null && selectedPersonView.personMap.get("fatherId").toString().length() != 0) {
                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("お知らせ")
                                                .message("父親はすでに登録されています。")
                                                .requestCode(100)
                                                .positive("OK")
                                                .show();
                                        return;
                                    }
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "0", "father", 0, 0);
                                }
                            }
                        });

                        View addRealFatherButton = menuButtonView.findViewById(R.id.addRealFatherButton);
                        addRealFatherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    if (selectedPersonView.personMap.get("realFatherId") != null && selectedPersonView.personMap.get("realFatherId").toString().length() != 0) {
                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("お知らせ")
                                                .message("実父はすでに登録されています。")
                                                .requestCode(100)
                                                .positive("OK")
                                                .show();
                                        return;
                                    }
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "0", "realFather", 0, 0);
                                }
                            }
                        });

                        View addSiblingButton = menuButtonView.findViewById(R.id.addSiblingButton);
                        addSiblingButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {

                                    // A parent id stays 0 when the selected person has no such
                                    // parent recorded. The new sibling then gets no link on that
                                    // side.
                                    Integer motherId = 0;
                                    if (selectedPersonView.personMap.get("motherId") != null && selectedPersonView.personMap.get("motherId").toString().length() != 0) {
                                        motherId = Integer.parseInt(selectedPersonView.personMap.get("motherId").toString());
                                    }

                                    Integer fatherId = 0;
                                    if (selectedPersonView.personMap.get("fatherId") != null && selectedPersonView.personMap.get("fatherId").toString().length() != 0) {
                                        fatherId = Integer.parseInt(selectedPersonView.personMap.get("fatherId").toString());
                                    }

                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "", "sibling", fatherId, motherId);
                                }
                            }
                        });

                        View addChildButton = menuButtonView.findViewById(R.id.addChildButton);
                        addChildButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    int fatherId = 0;
                                    int motherId = 0;
                                    // The selected person becomes the father when sex is "0" and
                                    // the mother otherwise. The other parent is taken from the
                                    // spouse list; with several spouses, the last match wins.
                                    if (selectedPersonView.personMap.get("sex").equals("0")) {
                                        fatherId = Integer.parseInt(selectedPersonView.personMap.get("personId").toString());
                                        for (int i = 0; i < familyTreeSpouse.size(); i++) {
                                            Map familyTreeSpouseMap = (Map) familyTreeSpouse.get(i);
                                            if (Integer.parseInt(familyTreeSpouseMap.get("husbandId").toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())) {
                                                // The spouse is filled in only when the selected
                                                // person was created by the login user in tree 0, or
                                                // by selectedUserId. Otherwise the second parent
                                                // stays 0.
                                                if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                        || (Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                                                    motherId = Integer.parseInt(familyTreeSpouseMap.get("wifeId").toString());
                                                }
                                            }
                                        }
                                    } else {
                                        motherId = Integer.parseInt(selectedPersonView.personMap.get("personId").toString());
                                        for (int i = 0; i < familyTreeSpouse.size(); i++) {
                                            Map familyTreeSpouseMap = (Map) familyTreeSpouse.get(i);
                                            if (Integer.parseInt(familyTreeSpouseMap.get("wifeId").toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())) {
                                                if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                        || (Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                                                    fatherId = Integer.parseInt(familyTreeSpouseMap.get("husbandId").toString());
                                                }
                                            }
                                        }
                                    }
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "", "child", fatherId, motherId);
                                }
                            }
                        });

                        View addSpouseButton = menuButtonView.findViewById(R.id.addSpouseButton);
                        addSpouseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    // Any sex other than "0" is treated as female, so the new
                                    // spouse gets "0".
                                    String sex = "";
                                    if (selectedPersonView.personMap.get("sex").equals("0")) {
                                        sex = "1";
                                    } else {
                                        sex = "0";
                                    }

                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, sex, "spouse", 0, 0);
                                }
                            }
                        });

                        View addRealMotherButton = menuButtonView.findViewById(R.id.addRealMotherButton);
                        addRealMotherButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (familyTreePersons == null || familyTreePersons.size() == 0 || treeNo != 0 || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                    if (selectedPersonView.personMap.get("realMotherId") != null && selectedPersonView.personMap.get("realMotherId").toString().length() != 0) {
                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("お知らせ")
                                                .message("実母はすでに登録されています。")
                                                .requestCode(100)
                                                .positive("OK")
                                                .show();
                                        return;
                                    }
                                    showPersonEditDialog(selectedPersonView.personMap, "0", true, "1", "realMother", 0, 0);
                                }
                            }
                        });

                        // Linking and deleting are offered only for people created by the login
                        // user in tree 0, or by selectedUserId.
                        if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                || (Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)) {
                            personLinkButton.setVisibility(View.VISIBLE);
                            personDeleteButton.setVisibility(View.VISIBLE);
                        } else {
                            personLinkButton.setVisibility(View.GONE);
                            personDeleteButton.setVisibility(View.GONE);
                        }

                        personDetailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This local dialog is separate from the activity's dialog field.
                                // The handlers below close this one.
                                final Dialog dialog = new Dialog(FamilyTreeActivity.this);
                                dialog.setContentView(R.layout.person_info_dialog);

                                TextView title = (TextView) dialog.findViewById(R.id.title);
                                title.setText(selectedPersonView.personMap.get("myojiKanji").toString() + selectedPersonView.personMap.get("namae").toString() + "さん");

                                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                ListView listView = (ListView) dialog.findViewById(R.id.listView);
                                getFamilyTreePersonEvent(listView);
                                listView.setAdapter(new BaseAdapter() {
                                    public int getCount() {
                                        // Row order in this list: 0 header, 1 name, 2 sex, 3 birth
                                        // date, 4 death date, 5 relationship, 6 birthplace, 7
                                        // parents and other, 8 remarks, 9 messaging, 10 scroll
                                        // family tree, 11 event header, 12 add event, 13 birth,
                                        // then one row per event, then death. With 2 events this
                                        // gives 17 rows: the events are at 14 and 15 and death is
                                        // at 16.
                                        return selectedFamilyTreePersonEvent.size() + 14 + 1;
                                    }

                                    public Object getItem(int position) {
                                        return position;
                                    }

                                    public long getItemId(int position) {
                                        return position;
                                    }

                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // Each row is inflated fresh, and convertView is never
                                        // reused.
                                        if (position == 0) {
                                            View headerView = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

                                            TextView textView = (TextView) headerView.findViewById(R.id.textView);
                                            textView.setText("人物情報");

                                            return headerView;
                                        }

                                        if (position == 1) {
                                            View phoneView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            if (selectedPersonView.personMap.get("image1") != null && selectedPersonView.personMap.get("image1").toString().length() != 0) {
                                                String imageUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/" + selectedPersonView.personMap.get("image1").toString();

                                                ImageView imageView = (ImageView) phoneView.findViewById(R.id.imageView);
                                                Picasso.get().load(imageUrl).fit().centerInside().into(imageView);
                                                imageView.setVisibility(View.VISIBLE);
                                            }

                                            TextView textView = (TextView) phoneView.findViewById(R.id.textView);

                                            // A surname of "不明" with a given name present shows
                                            // only the given name.
                                            if (selectedPersonView.personMap.get("myojiKanji").toString().equals("不明") && selectedPersonView.personMap.get("namae").toString().length() != 0) {
                                                textView.setText(selectedPersonView.personMap.get("namae").toString());
                                            } else {
                                                textView.setText(selectedPersonView.personMap.get("myojiKanji") + " " + selectedPersonView.personMap.get("namae"));
                                            }

                                            // When an old surname exists, it replaces the text set
                                            // just above and is shown in parentheses.
                                            if (selectedPersonView.personMap.get("oldMyojiKanji") != null && selectedPersonView.personMap.get("oldMyojiKanji").toString().length() != 0) {
                                                textView.setText(selectedPersonView.personMap.get("myojiKanji") + "(" + selectedPersonView.personMap.get("oldMyojiKanji") + ") " + selectedPersonView.personMap.get("namae"));
                                            }

                                            return phoneView;
                                        }

                                        if (position == 2) {
                                            View phoneView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) phoneView.findViewById(R.id.textView);

                                            if (selectedPersonView.personMap.get("sex") != null && selectedPersonView.personMap.get("sex").toString().equals("0")) {
                                                textView.setText("性別：男性");
                                            } else if (selectedPersonView.personMap.get("sex").toString().equals("1")) {
                                                textView.setText("性別：女性");
                                            } else {
                                                textView.setText("性別：不明");
                                            }

                                            return phoneView;
                                        }

                                        if (position == 3) {
                                            View homeView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) homeView.findViewById(R.id.textView);

                                            // A birth date counts as unknown when year, month and
                                            // day are all 1, or when the year is 1 and month and
                                            // day are both 0.
                                            if ((selectedPersonView.personMap.get("birthYear").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthMonth").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthDay").toString().equals("1"))
                                                    || (selectedPersonView.personMap.get("birthYear").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthMonth").toString().equals("0")
                                                    && selectedPersonView.personMap.get("birthDay").toString().equals("0"))) {
                                                textView.setText("生年月日：不明");
                                            } else {
                                                String jpnYear1 = greToJpn(
                                                        Integer.parseInt(selectedPersonView.personMap.get("birthYear").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthMonth").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthDay").toString()));

                                                // 年齢 表示
                                                Calendar birth = new GregorianCalendar();
                                                // Calendar months are zero-based, hence the -1 on
                                                // the stored month.
                                                birth.set(Integer.parseInt(selectedPersonView.personMap.get("birthYear").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthMonth").toString()) - 1
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthDay").toString()));
                                                Calendar now = Calendar.getInstance();

                                                // 亡くなっている場合は没年月日までの年齢
                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0 ) {
                                                    int deathMonth = 0;
                                                    if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0) {
                                                        deathMonth = Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString());
                                                    }

                                                    int deathDay = 0;
                                                    if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0) {
                                                        deathDay = Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString());
                                                    }

                                                    // For a deceased person, "now" is replaced by the
                                                    // death date. Missing death month or day become 0
                                                    // before this call.
                                                    now.set(Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString()), deathMonth - 1, deathDay);
                                                }

                                                // Example: born 1980-05-10, measured at 2020-03-01.
                                                // The year difference is 40, and March comes before
                                                // May, so the age becomes 39.
                                                int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
                                                if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) ||
                                                        now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) &&
                                                                now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
                                                    age--;
                                                }

                                                String birthInfo = "生年月日：";

                                                if (!selectedPersonView.personMap.get("birthYear").toString().equals("1")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthYear") + "(" + jpnYear1 + ")" + "年";
                                                }

                                                if (!selectedPersonView.personMap.get("birthMonth").toString().equals("0")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthMonth") + "月";
                                                }

                                                if (!selectedPersonView.personMap.get("birthDay").toString().equals("0")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthDay") + "日";
                                                }

                                                // No age is shown when the birth year is unknown. An
                                                // age is shown when a death year exists, or when no
                                                // death field is set at all. Ages of 130 or more are
                                                // never shown.
                                                if ((selectedPersonView.personMap.get("birthYear").toString().equals("1"))) {

                                                } else if ((selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0)
                                                        || ((selectedPersonView.personMap.get("deathYear") == null || selectedPersonView.personMap.get("deathYear").toString().length() == 0)
                                                        && (selectedPersonView.personMap.get("deathMonth") == null || selectedPersonView.personMap.get("deathMonth").toString().length() == 0)
                                                        && (selectedPersonView.personMap.get("deathDay") == null || selectedPersonView.personMap.get("deathDay").toString().length() == 0))) {
                                                    if (age < 130) {
                                                        birthInfo += " (" + age + "歳)";
                                                    }
                                                }

                                                textView.setText(birthInfo);
                                            }

                                            return homeView;
                                        }

                                        if (position == 4) {
                                            View homeView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) homeView.findViewById(R.id.textView);

                                            if ((selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0)
                                                    || (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0)
                                                    || (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0)) {
                                                // Missing or zero parts default to 1 only for the
                                                // era conversion. The text below prints only the
                                                // parts that are present and non-zero.
                                                int deathYear = 1;
                                                int deathMonth = 1;
                                                int deathDay = 1;

                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString()) != 0) {
                                                    deathYear = Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString());
                                                }

                                                if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString()) != 0) {
                                                    deathMonth = Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString());
                                                }

                                                if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString()) != 0) {
                                                    deathDay = Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString());
                                                }

                                                String jpnYear2 = greToJpn(deathYear, deathMonth, deathDay);

                                                String deathInfo = "没年月日：";

                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathYear").toString().equals("0")) {
                                                    deathInfo += selectedPersonView.personMap.get("deathYear") + "(" + jpnYear2 + ")" + "年";
                                                }

                                                if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathMonth").toString().equals("0")) {
                                                    deathInfo += selectedPersonView.personMap.get("deathMonth") + "月";
                                                }

                                                if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathDay").toString().equals("0")) {
                                                    deathInfo += selectedPersonView.personMap.get("deathDay") + "日";
                                                }
                                                textView.setText(deathInfo);
                                            } else {
                                                textView.setText("没年月日：―");
                                            }

                                            return homeView;
                                        }

                                        if (position == 5) {
                                            View pcView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) pcView.findViewById(R.id.textView);

                                            textView.setText("続柄：" + selectedPersonView.personMap.get("relationship").toString());

                                            return pcView;
                                        }

                                        if (position == 6) {
                                            View pcView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) pcView.findViewById(R.id.textView);

                                            String birthCountry = "";
                                            for (int i = 0; i < countryList.size(); i++) {
                                                Map<String, String> stringStringMap = countryList.get(i);
                                                // countryList entries map a stored code in "value"
                                                // to a display name in "key". If several entries
                                                // match, the last one wins.
                                                if (stringStringMap.get("value").toString().equals(selectedPersonView.personMap.get("birthCountry"))) {
                                                    birthCountry = stringStringMap.get("key").toString();
                                                }
                                            }

                                            // A numeric birthPrefecture is used directly as an
                                            // index into prefectureStrings.
                                            if (selectedPersonView.personMap.get("birthPrefecture") != null && StringUtil.isNumber(selectedPersonView.personMap.get("birthPrefecture").toString())) {
                                                textView.setText("出生地：" + birthCountry + " " + prefectureStrings[Integer.parseInt(selectedPersonView.personMap.get("birthPrefecture").toString())] + selectedPersonView.personMap.get("birthAddress"));
                                            } else {
                                                textView.setText("出生地：" + birthCountry + " " + selectedPersonView.personMap.get("birthAddress"));
                                            }

                                            return pcView;
                                        }

                                        if (position == 7) {
                                            View mailView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) mailView.findViewById(R.id.textView);

                                            String otherStr = "その他：";

                                            if (selectedPersonView.personMap.get("fatherId") != null && selectedPersonView.personMap.get("fatherId").toString().length() != 0
                                                    && familyTreePersons != null) {
                                                for (int i = 0; i < familyTreePersons.size(); i++) {
                                                    Map familyTreePerson = (Map) familyTreePersons.get(i);
                                                    if (familyTreePerson.get("fatherId") != null) {
                                                        if (Integer.parseInt(selectedPersonView.personMap.get("fatherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                            otherStr += "父:";
                                                            otherStr += familyTreePerson.get("myojiKanji");
                                                            otherStr += familyTreePerson.get("namae");
                                                            otherStr += "　";
                                                        }
                                                    }
                                                }
                                            }

                                            if (selectedPersonView.personMap.get("motherId") != null && selectedPersonView.personMap.get("motherId").toString().length() != 0
                                                    && familyTreePersons != null) {
                                                for (int i = 0; i < familyTreePersons.size(); i++) {
                                                    Map familyTreePerson = (Map) familyTreePersons.get(i);
                                                    if (familyTreePerson.get("motherId") != null) {
                                                        if (Integer.parseInt(selectedPersonView.personMap.get("motherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                            otherStr += "母:";
                                                            otherStr += familyTreePerson.get("myojiKanji");
                                                            otherStr += familyTreePerson.get("namae");
                                                            otherStr += "　";
                                                        }
                                                    }
                                                }
                                            }

                                            if (selectedPersonView.personMap.get("realFatherId") != null && selectedPersonView.personMap.get("realFatherId").toString().length() != 0
                                                    && familyTreePersons != null) {
                                                for (int i = 0; i < familyTreePersons.size(); i++) {
                                                    Map familyTreePerson = (Map) familyTreePersons.get(i);
                                                    if (familyTreePerson.get("realFatherId") != null) {
                                                        if (Integer.parseInt(selectedPersonView.personMap.get("realFatherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                            otherStr += "実父:";
                                                            otherStr += familyTreePerson.get("myojiKanji");
                                                            otherStr += familyTreePerson.get("namae");
                                                            otherStr += "　";
                                                        }
                                                    }
                                                }
                                            }

                                            if (selectedPersonView.personMap.get("realMotherId") != null && selectedPersonView.personMap.get("realMotherId").toString().length() != 0
                                                    && familyTreePersons != null) {
                                                for (int i = 0; i < familyTreePersons.size(); i++) {
                                                    Map familyTreePerson = (Map) familyTreePersons.get(i);
                                                    if (familyTreePerson.get("realMotherId") != null) {
                                                        if (Integer.parseInt(selectedPersonView.personMap.get("realMotherId").toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                            otherStr += "実母:";
                                                            otherStr += familyTreePerson.get("myojiKanji");
                                                            otherStr += familyTreePerson.get("namae");
                                                            otherStr += "　";
                                                        }
                                                    }
                                                }
                                            }

                                            if (selectedPersonView.personMap.get("adoptedFlg") != null && selectedPersonView.personMap.get("adoptedFlg").toString().equals("1")) {
                                                otherStr += "養子";
                                            }

                                            if (selectedPersonView.personMap.get("job") != null && selectedPersonView.personMap.get("job").toString().length() != 0) {
                                                otherStr += "\n";
                                                otherStr += "職業：";
                                                otherStr += selectedPersonView.personMap.get("job").toString();
                                            }

                                            textView.setText(otherStr);

                                            return mailView;
                                        }

                                        if (position == 8) {
                                            View logoutView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) logoutView.findViewById(R.id.textView);

                                            textView.setText("備考：" + selectedPersonView.personMap.get("comments").toString());

                                            return logoutView;
                                        }

                                        if (position == 9) {
                                            View snsView = layoutInflater.inflate(R.layout.familytree_sns_list, null);

                                            TextView textView = (TextView) snsView.findViewById(R.id.textView);

                                            // The wording depends on whether isSuperPremium is
                                            // "0".
                                            if (((MyojiFamilyTreeNipponApplication) getApplication()).isSuperPremium.equals("0")) {
                                                textView.setText("他の" + selectedPersonView.personMap.get("myojiKanji").toString() + "さんとやりとりする");
                                            } else {
                                                textView.setText(selectedPersonView.personMap.get("myojiKanji").toString() + "さんの登録者にメッセージを送る");
                                            }

                                            return snsView;
                                        }

                                        if (position == 10) {
                                            View logoutView = layoutInflater.inflate(R.layout.familytree_roll_list, null);

                                            TextView textView = (TextView) logoutView.findViewById(R.id.textView);

                                            textView.setText("巻物家系図について");

                                            return logoutView;
                                        }

                                        if (position == 11) {
                                            View headerView = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

                                            TextView textView = (TextView) headerView.findViewById(R.id.textView);

                                            textView.setText("イベント");

                                            return headerView;
                                        }

                                        if (position == 12) {
                                            View logoutView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) logoutView.findViewById(R.id.textView);

                                            textView.setText("イベント追加");

                                            return logoutView;
                                        }

                                        // 13: 誕生, 14 以降: イベント, 最後: 死去
                                        if (position == selectedFamilyTreePersonEvent.size() + 13 + 1) {
                                            View homeView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            // The death row is hidden when the death fields are
                                            // all null or all empty.
                                            if (((selectedPersonView.personMap.get("deathYear") == null && selectedPersonView.personMap.get("deathMonth") == null && selectedPersonView.personMap.get("deathDay") == null)
                                                    || (selectedPersonView.personMap.get("deathYear").toString().length() == 0 && selectedPersonView.personMap.get("deathMonth").toString().length() == 0 && selectedPersonView.personMap.get("deathDay").toString().length() == 0))) {
                                                homeView.setVisibility(View.GONE);
                                            } else {
                                                TextView textView = (TextView) homeView.findViewById(R.id.textView);

                                                int deathYear = 1;
                                                int deathMonth = 1;
                                                int deathDay = 1;

                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString()) != 0) {
                                                    deathYear = Integer.parseInt(selectedPersonView.personMap.get("deathYear").toString());
                                                }

                                                if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString()) != 0) {
                                                    deathMonth = Integer.parseInt(selectedPersonView.personMap.get("deathMonth").toString());
                                                }

                                                if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0
                                                        && Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString()) != 0) {
                                                    deathDay = Integer.parseInt(selectedPersonView.personMap.get("deathDay").toString());
                                                }

                                                String jpnYear = greToJpn(deathYear, deathMonth, deathDay);

                                                String eventInfo = "";

                                                if (selectedPersonView.personMap.get("deathYear") != null && selectedPersonView.personMap.get("deathYear").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathYear").toString().equals("0")) {
                                                    eventInfo += selectedPersonView.personMap.get("deathYear") + "(" + jpnYear + ")" + "年";
                                                }

                                                if (selectedPersonView.personMap.get("deathMonth") != null && selectedPersonView.personMap.get("deathMonth").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathMonth").toString().equals("0")) {
                                                    eventInfo += selectedPersonView.personMap.get("deathMonth") + "月";
                                                }

                                                if (selectedPersonView.personMap.get("deathDay") != null && selectedPersonView.personMap.get("deathDay").toString().length() != 0
                                                        && !selectedPersonView.personMap.get("deathDay").toString().equals("0")) {
                                                    eventInfo += selectedPersonView.personMap.get("deathDay") + "日";
                                                }

                                                eventInfo += " 死去";

                                                textView.setText(eventInfo);
                                            }

                                            return homeView;
                                        } else if (position == 13) {
                                            View homeView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) homeView.findViewById(R.id.textView);

                                            if (selectedPersonView.personMap.get("birthYear").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthMonth").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthDay").toString().equals("1")
                                                    || (selectedPersonView.personMap.get("birthYear").toString().equals("1")
                                                    && selectedPersonView.personMap.get("birthMonth").toString().equals("0")
                                                    && selectedPersonView.personMap.get("birthDay").toString().equals("0"))) {
                                                textView.setText("生年月日：不明");
                                            } else {

                                                String jpnYear = greToJpn(
                                                        Integer.parseInt(selectedPersonView.personMap.get("birthYear").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthMonth").toString())
                                                        , Integer.parseInt(selectedPersonView.personMap.get("birthDay").toString()));

                                                String birthInfo = "";

                                                if (!selectedPersonView.personMap.get("birthYear").toString().equals("1")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthYear") + "(" + jpnYear + ")" + "年";
                                                }

                                                if (!selectedPersonView.personMap.get("birthMonth").toString().equals("0")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthMonth") + "月";
                                                }

                                                if (!selectedPersonView.personMap.get("birthDay").toString().equals("0")) {
                                                    birthInfo += selectedPersonView.personMap.get("birthDay") + "日";
                                                }

                                                birthInfo += " 生";

                                                textView.setText(birthInfo);
                                            }

                                            return homeView;
                                        } else if (position > 13 && position < selectedFamilyTreePersonEvent.size() + 13 + 1) {
                                            View homeView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            // Event rows start at position 14, so position 14 maps
                                            // to event index 0.
                                            Map map = (Map) selectedFamilyTreePersonEvent.get(position - 14);

                                            if (map.get("image1") != null && map.get("image1").toString().length() != 0) {
                                                String imageUrl = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/familyTree/uploadImages/" + map.get("image1").toString();

                                                ImageView imageView = (ImageView) homeView.findViewById(R.id.imageView);
                                                Picasso.get().load(imageUrl).fit().centerCrop().into(imageView);
                                                imageView.setVisibility(View.VISIBLE);
                                            }

                                            TextView textView = (TextView) homeView.findViewById(R.id.textView);

                                            String eventKindName = "";

                                            // Event kinds "01" to "06" get a label. Any other code
                                            // shows only the date and event name.
                                            if (map.get("eventKind").toString().equals("01")) {
                                                eventKindName = "入学 ";
                                            } else if (map.get("eventKind").toString().equals("02")) {
                                                eventKindName = "卒業 ";
                                            } else if (map.get("eventKind").toString().equals("03")) {
                                                eventKindName = "就職 ";
                                            } else if (map.get("eventKind").toString().equals("04")) {
                                                eventKindName = "退職 ";
                                            } else if (map.get("eventKind").toString().equals("05")) {
                                                eventKindName = "結婚 ";
                                            } else if (map.get("eventKind").toString().equals("06")) {
                                                eventKindName = "離婚 ";
                                            }

                                            // Event year, month and day must all parse as
                                            // integers.
                                            String jpnYear = greToJpn(
                                                    Integer.parseInt(map.get("eventYear").toString())
                                                    , Integer.parseInt(map.get("eventMonth").toString())
                                                    , Integer.parseInt(map.get("eventDay").toString()));

                                            String eventInfo = "";

                                            eventInfo += map.get("eventYear") + "(" + jpnYear + ")" + "年";

                                            eventInfo += map.get("eventMonth") + "月";

                                            eventInfo += map.get("eventDay") + "日";

                                            eventInfo += " ";

                                            eventInfo += eventKindName;

                                            eventInfo += map.get("eventName");

                                            textView.setText(eventInfo);

                                            return homeView;
                                        } else {
                                            View homeView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) homeView.findViewById(R.id.textView);

                                            textView.setText("");

                                            return homeView;
                                        }
                                    }
                                });

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (position == 1) {
                                            CharSequence[] items = {
                                                    "人物編集",
                                                    "名字の情報"
                                            };
                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle(selectedPersonView.personMap.get("myojiKanji").toString() + " " + selectedPersonView.personMap.get("namae").toString())
                                                    .setItems(items, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            if (which == 0) {
                                                                if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                                        || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                                                    dialog.dismiss();

                                                                    showPersonEditDialog(selectedPersonView.personMap, "", false, "", "", 0, 0);
                                                                } else {
                                                                    new AlertDialog.Builder(FamilyTreeActivity.this)
                                                                            .setMessage("ご自分が登録した人物でない場合は編集できません")
                                                                            .setNeutralButton("OK", null)
                                                                            .show();
                                                                }
                                                            } else if (which == 1) {
                                                                String myoji = selectedPersonView.personMap.get("myojiKanji").toString();

                                                                PackageManager pm = getPackageManager();
                                                                try {
                                                                    // myojiAndroid のインストールを確認
                                                                    pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);

                                                                    // MyojiAndroid を名字が入力された状態で起動する
                                                                    Intent i;

                                                                    i = new Intent();
                                                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                                                                    // With a surname, the search screen opens
                                                                    // pre-filled. Otherwise the package's launch intent
                                                                    // is used.
                                                                    if (myoji != null && myoji.length() != 0) {
                                                                        i.setClassName("net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
                                                                        i.putExtra("myojiKanji", myoji);
                                                                        i.putExtra("eval", false);
                                                                    } else {
                                                                        // パッケージ名からアプリケーションを起動する
                                                                        i = pm.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
                                                                    }

                                                                    startActivity(i);
                                                                } catch (PackageManager.NameNotFoundException e) {
                                                                    // インストールされていない場合
                                                                    confirmMarketMyojiAndroid();
                                                                }
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);

                                            AlertDialog dialogAndroid = builder.create();
                                            dialogAndroid.show();
                                        } else if (position == 6) {
                                            if (selectedPersonView.personMap.get("birthPrefecture") != null && selectedPersonView.personMap.get("birthAddress") != null) {
                                                final ArrayList params = new ArrayList();
                                                params.add(new BasicNameValuePair("q", prefectureStrings[Integer.parseInt(selectedPersonView.personMap.get("birthPrefecture").toString())] + selectedPersonView.personMap.get("birthAddress").toString()));
                                                // Builds the query as q=prefecture+address,
                                                // URL-encoded in UTF-8.
                                                final String paramStr = URLEncodedUtils.format(params, "UTF-8");
                                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?" + paramStr));
                                                startActivity(intent);
                                            }
                                        } else if (position == 9) {
                                            Intent intent = new Intent(FamilyTreeActivity.this, SetFragmentActivity.class);

                                            intent.putExtra("fragment", SnsFragment.class.getName());

                                            // Super-premium users open a new thread addressed to
                                            // the person's creator. Other users open the messaging
                                            // screen without a recipient.
                                            if (((MyojiFamilyTreeNipponApplication) getApplication()).isSuperPremium.equals("1")) {
                                                intent.putExtra("toUserId", Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()));
                                                intent.putExtra("threadCreate", true);
                                                intent.putExtra("superPremium", "1");
                                            }

                                            startActivity(intent);
                                        } else if (position == 10) {
                                            Intent intent = new Intent(FamilyTreeActivity.this, FamilyTreeRollActivity.class);

                                            startActivity(intent);
                                        } else if (position == 12) {
                                            if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                    || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                                // The info dialog is closed before the event editor
                                                // opens.
                                                dialog.dismiss();

                                                showPersonEventEditDialog(selectedPersonView.personMap, true, null, 0, 0);
                                            } else {
                                                new AlertDialog.Builder(FamilyTreeActivity.this)
                                                        .setMessage("ご自分が登録した人物でない場合は追加できません")
                                                        .setNeutralButton("OK", null)
                                                        .show();
                                            }
                                        } else if (position == selectedFamilyTreePersonEvent.size() + 13 + 1) {

                                        } else if (position >= 14 && selectedFamilyTreePersonEvent != null && position < selectedFamilyTreePersonEvent.size() + 14) {
                                            if (((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                    || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId)
                                                    && selectedFamilyTreePersonEvent != null && selectedFamilyTreePersonEvent.size() != 0) {
                                                dialog.dismiss();

                                                Map map = (Map) selectedFamilyTreePersonEvent.get(position - 14);

                                                // Passes the event's branchNo and its index in
                                                // selectedFamilyTreePersonEvent.
                                                showPersonEventEditDialog(selectedPersonView.personMap, false, map, Integer.parseInt(map.get("branchNo").toString()),(position - 14));
                                            } else {
                                                new AlertDialog.Builder(FamilyTreeActivity.this)
                                                        .setMessage("ご自分が登録した人物でない場合は編集できません")
                                                        .setNeutralButton("OK", null)
                                                        .show();
                                            }
                                        }
                                    }
                                });

                                dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        dialog.dismiss();

                                        if ((treeNo == 0 && Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == loginUserId)
                                                || Integer.parseInt(selectedPersonView.personMap.get("createdUserId").toString()) == selectedUserId) {
                                            showPersonEditDialog(selectedPersonView.personMap, "", false, "", "", 0, 0);
                                        } else {
                                            new AlertDialog.Builder(FamilyTreeActivity.this)
                                                    .setMessage("ご自分が登録した人物でない場合は編集できません")
                                                    .setNeutralButton("OK", null)
                                                    .show();
                                        }
                                    }
                                });

                                dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                // A transparent background lets the layout's own shape show,
                                // instead of the default dialog frame.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                dialog.show();
                            }
                        });

                        personLinkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Dialog dialog = new Dialog(FamilyTreeActivity.this);
                                dialog.setContentView(R.layout.person_info_dialog);

                                TextView title = (TextView) dialog.findViewById(R.id.title);
                                title.setText(selectedPersonView.personMap.get("myojiKanji").toString() + selectedPersonView.personMap.get("namae").toString() + "さん");

                                // Kept in activity fields rather than locals, because the picker
                                // callbacks below change them and the adapter reads them when it
                                // redraws.
                                if (selectedPersonView.personMap.get("fatherId") != null && selectedPersonView.personMap.get("fatherId").toString().length() != 0) {
                                    fatherId = Integer.parseInt(selectedPersonView.personMap.get("fatherId").toString());
                                } else {
                                    fatherId = 0;
                                }
                                if (selectedPersonView.personMap.get("motherId") != null && selectedPersonView.personMap.get("motherId").toString().length() != 0) {
                                    motherId = Integer.parseInt(selectedPersonView.personMap.get("motherId").toString());
                                } else {
                                    motherId = 0;
                                }
                                if (selectedPersonView.personMap.get("realFatherId") != null && selectedPersonView.personMap.get("realFatherId").toString().length() != 0) {
                                    realFatherId = Integer.parseInt(selectedPersonView.personMap.get("realFatherId").toString());
                                } else {
                                    realFatherId = 0;
                                }
                                if (selectedPersonView.personMap.get("realMotherId") != null && selectedPersonView.personMap.get("realMotherId").toString().length() != 0) {
                                    realMotherId = Integer.parseInt(selectedPersonView.personMap.get("realMotherId").toString());
                                } else {
                                    realMotherId = 0;
                                }

                                // Only spouse records whose createdUserId equals loginUserId are
                                // listed, even when a different user's tree is on screen.
                                final ArrayList spouseArray = new ArrayList();
                                spouseCount = 0;
                                if (selectedPersonView.personMap.get("sex").equals("0")) {
                                    for (int i = 0; i < familyTreeSpouse.size(); i++) {
                                        Map familyTreeSpouseMap = (Map) familyTreeSpouse.get(i);
                                        if (Integer.parseInt(familyTreeSpouseMap.get("husbandId").toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())
                                                && Integer.parseInt(familyTreeSpouseMap.get("createdUserId").toString()) == loginUserId) {
                                            spouseArray.add(familyTreeSpouseMap.get("wifeId"));
                                            spouseCount++;
                                        }
                                    }
                                    // 自分自身を選択肢から外す
                                    for (int i = familyTreePersonMenCombo.size() - 1; i >= 0; i--) {
                                        Map map = (Map) familyTreePersonMenCombo.get(i);
                                        Set keySet = map.keySet();
                                        if (Integer.parseInt(keySet.iterator().next().toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())) {
                                            familyTreePersonMenCombo.remove(i);
                                        }
                                    }
                                } else {
                                    for (int i = 0; i < familyTreeSpouse.size(); i++) {
                                        Map familyTreeSpouseMap = (Map) familyTreeSpouse.get(i);
                                        if (Integer.parseInt(familyTreeSpouseMap.get("wifeId").toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())
                                                && Integer.parseInt(familyTreeSpouseMap.get("createdUserId").toString()) == loginUserId) {
                                            spouseArray.add(familyTreeSpouseMap.get("husbandId"));
                                            spouseCount++;
                                        }
                                    }
                                    // 自分自身を選択肢から外す
                                    for (int i = familyTreePersonWomenCombo.size() - 1; i >= 0; i--) {
                                        Map map = (Map) familyTreePersonWomenCombo.get(i);
                                        Set keySet = map.keySet();
                                        if (Integer.parseInt(keySet.iterator().next().toString()) == Integer.parseInt(selectedPersonView.personMap.get("personId").toString())) {
                                            familyTreePersonWomenCombo.remove(i);
                                        }
                                    }
                                }

                                final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                                final ListView listView = (ListView) dialog.findViewById(R.id.listView);
                                listView.setAdapter(new BaseAdapter() {
                                    public int getCount() {
                                        // Row order in this list: 0 header, 1 father, 2 mother, 3
                                        // birth father, 4 birth mother, 5 marriage header, 6 add
                                        // spouse, then one row per spouse. With spouseCount 2
                                        // there are 9 rows, and positions 7 and 8 read spouseArray
                                        // indexes 0 and 1.
                                        return 7 + spouseCount;
                                    }

                                    public Object getItem(int position) {
                                        return null;
                                    }

                                    public long getItemId(int position) {
                                        return position;
                                    }

                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        if (position == 0) {
                                            View separaterView = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

                                            TextView textView = (TextView) separaterView.findViewById(R.id.textView);

                                            textView.setText("親の情報");

                                            return separaterView;
                                        }

                                        if (position == 1) {
                                            View phoneView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) phoneView.findViewById(R.id.textView);

                                            String fatherInfo = "父: ";
                                            if (fatherId != 0) {
                                                // When no person has this id, the row shows only its
                                                // label.
                                                for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                                    if (fatherId == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                        fatherInfo += familyTreePerson.get("myojiKanji");
                                                        fatherInfo += familyTreePerson.get("namae");
                                                    }
                                                }
                                            }
                                            textView.setText(fatherInfo);

                                            return phoneView;
                                        }

                                        if (position == 2) {
                                            View phoneView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) phoneView.findViewById(R.id.textView);

                                            String motherInfo = "母: ";
                                            if (motherId != 0) {
                                                for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                                    if (motherId == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                        motherInfo += familyTreePerson.get("myojiKanji");
                                                        motherInfo += familyTreePerson.get("namae");
                                                    }
                                                }
                                            }
                                            textView.setText(motherInfo);

                                            return phoneView;
                                        }

                                        if (position == 3) {
                                            View homeView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) homeView.findViewById(R.id.textView);

                                            String realFatherInfo = "実父: ";
                                            if (realFatherId != 0) {
                                                for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                                    if (realFatherId == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                        realFatherInfo += familyTreePerson.get("myojiKanji");
                                                        realFatherInfo += familyTreePerson.get("namae");
                                                    }
                                                }
                                            }
                                            textView.setText(realFatherInfo);

                                            return homeView;
                                        }

                                        if (position == 4) {
                                            View homeView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) homeView.findViewById(R.id.textView);

                                            String realMotherInfo = "実母: ";
                                            if (realMotherId != 0) {
                                                for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                                    if (realMotherId == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                        realMotherInfo += familyTreePerson.get("myojiKanji");
                                                        realMotherInfo += familyTreePerson.get("namae");
                                                    }
                                                }
                                            }
                                            textView.setText(realMotherInfo);

                                            return homeView;
                                        }

                                        if (position == 5) {
                                            View phoneView = layoutInflater.inflate(R.layout.familytree_person_info_header, null);

                                            TextView textView = (TextView) phoneView.findViewById(R.id.textView);

                                            textView.setText("結婚情報");

                                            return phoneView;
                                        }

                                        if (position == 6) {
                                            View phoneView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                            TextView textView = (TextView) phoneView.findViewById(R.id.textView);

                                            textView.setText("結婚情報を追加");
                                            textView.setTextColor(Color.RED);

                                            return phoneView;
                                        }

                                        View phoneView = layoutInflater.inflate(R.layout.familytree_person_info_list, null);

                                        TextView textView = (TextView) phoneView.findViewById(R.id.textView);

                                        String spouseInfo = "配偶者: ";
                                        for (Map familyTreePerson : (ArrayList<Map>) familyTreePersons) {
                                            // A row added through "add spouse" but not yet picked
                                            // has no spouseArray entry. For example, with size 1
                                            // and position 8, the test 1 >= 2 fails and the row
                                            // shows only the label.
                                            if (spouseArray.size() >= position - 6 && Integer.parseInt(spouseArray.get(position - 7).toString()) == Integer.parseInt(familyTreePerson.get("personId").toString())) {
                                                spouseInfo += familyTreePerson.get("myojiKanji");
                                                spouseInfo += familyTreePerson.get("namae");
                                            }
                                        }
                                        textView.setText(spouseInfo);

                                        return phoneView;
                                    }
                                });

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                        if (position == 1) {
                                            ArrayList items = new ArrayList();
                                            items.add("なし(削除)");
                                            for (int i = 0; i < familyTreePersonMenCombo.size(); i++) {
                                                Map map = (Map) familyTreePersonMenCombo.get(i);
                                                Collection values = map.values();
                                                for (Object value : values) {
                                                    items.add(value.toString());
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle("父親を選択")
                                                    .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, final int menID) {
                                                            // Item 0 is the "none (delete)" choice and clears
                                                            // the id to 0. Every other item is shifted by one,
                                                            // so item n maps to combo entry n-1.
                                                            if (menID == 0) {
                                                                fatherId = 0;
                                                                listView.invalidateViews();
                                                            } else {
                                                                Map map = (Map) familyTreePersonMenCombo.get(menID - 1);
                                                                Set keySet = map.keySet();
                                                                // Each combo entry is a single-entry map whose key
                                                                // is the person id and whose value is the label
                                                                // shown in the list.
                                                                fatherId = Integer.parseInt((keySet.toArray())[0].toString());

                                                                listView.invalidateViews();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);
                                            AlertDialog dialogAndroid = builder.create();
                                            dialogAndroid.show();
                                        } else if (position == 2) {
                                            ArrayList items = new ArrayList();
                                            items.add("なし(削除)");
                                            for (int i = 0; i < familyTreePersonWomenCombo.size(); i++) {
                                                Map map = (Map) familyTreePersonWomenCombo.get(i);
                                                Collection values = map.values();
                                                for (Object value : values) {
                                                    items.add(value.toString());
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle("母親を選択")
                                                    .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, final int menID) {
                                                            if (menID == 0) {
                                                                motherId = 0;
                                                                listView.invalidateViews();
                                                            } else {
                                                                Map map = (Map) familyTreePersonWomenCombo.get(menID - 1);
                                                                Set keySet = map.keySet();
                                                                motherId = Integer.parseInt((keySet.toArray())[0].toString());

                                                                listView.invalidateViews();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);
                                            AlertDialog dialogAndroid = builder.create();
                                            dialogAndroid.show();
                                        } else if (position == 3) {
                                            ArrayList items = new ArrayList();
                                            items.add("なし(削除)");
                                            for (int i = 0; i < familyTreePersonMenCombo.size(); i++) {
                                                Map map = (Map) familyTreePersonMenCombo.get(i);
                                                Collection values = map.values();
                                                for (Object value : values) {
                                                    items.add(value.toString());
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle("実父を選択")
                                                    .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, final int menID) {
                                                            if (menID == 0) {
                                                                realFatherId = 0;
                                                                listView.invalidateViews();
                                                            } else {
                                                                Map map = (Map) familyTreePersonMenCombo.get(menID - 1);
                                                                Set keySet = map.keySet();
                                                                realFatherId = Integer.parseInt((keySet.toArray())[0].toString());

                                                                listView.invalidateViews();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);
                                            AlertDialog dialogAndroid = builder.create();
                                            dialogAndroid.show();
                                        } else if (position == 4) {
                                            ArrayList items = new ArrayList();
                                            items.add("なし(削除)");
                                            for (int i = 0; i < familyTreePersonWomenCombo.size(); i++) {
                                                Map map = (Map) familyTreePersonWomenCombo.get(i);
                                                Collection values = map.values();
                                                for (Object value : values) {
                                                    items.add(value.toString());
                                                }
                                            }

                                            AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                            builder.setTitle("実母を選択")
                                                    .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, final int menID) {
                                                            if (menID == 0) {
                                                                realMotherId = 0;
                                                                listView.invalidateViews();
                                                            } else {
                                                                Map map = (Map) familyTreePersonWomenCombo.get(menID - 1);
                                                                Set keySet = map.keySet();
                                                                realMotherId = Integer.parseInt((keySet.toArray())[0].toString());

                                                                listView.invalidateViews();
                                                            }
                                                        }
                                                    })
                                                    .setCancelable(true);
                                            AlertDialog dialogAndroid = builder.create();
                                            dialogAndroid.show();
                                        } else if (position == 6) {
                                            // Only the row count grows here. spouseArray gains an
                                            // entry when a person or "none" is picked for the new
                                            // row.
                                            spouseCount++;
                                            listView.invalidateViews();
                                        } else if (position > 6) {
                                            if (selectedPersonView.personMap.get("sex").equals("0")) {
                                                ArrayList items = new ArrayList();
                                                items.add("なし(削除)");
                                                for (int i = 0; i < familyTreePersonWomenCombo.size(); i++) {
                                                    Map map = (Map) familyTreePersonWomenCombo.get(i);
                                                    Collection values = map.values();
                                                    for (Object value : values) {
                                                        items.add(value.toString());
                                                    }
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                                builder.setTitle("配偶者を選択")
                                                        .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, final int menID) {
                                                                if (menID == 0) {
                                                                    // 追加した行の場合は末尾に追加、既存の行は置き換え
                                                                    if (spouseArray.size() < position - 6) {
                                                                        spouseArray.add(0);
                                                                    } else {
                                                                        spouseArray.set(position - 7, 0);
                                                                    }

                                                                    listView.invalidateViews();
                                                                } else {
                                                                    Map map = (Map) familyTreePersonWomenCombo.get(menID - 1);
                                                                    Set keySet = map.keySet();

                                                                    if (spouseArray.size() < position - 6) {
                                                                        spouseArray.add(Integer.parseInt((keySet.toArray())[0].toString()));
                                                                    } else {
                                                                        spouseArray.set(position - 7, Integer.parseInt((keySet.toArray())[0].toString()));
                                                                    }

                                                                    listView.invalidateViews();
                                                                }
                                                            }
                                                        })
                                                        .setCancelable(true);
                                                AlertDialog dialogAndroid = builder.create();
                                                dialogAndroid.show();

                                            } else {
                                                ArrayList items = new ArrayList();
                                                items.add("なし(削除)");
                                                for (int i = 0; i < familyTreePersonMenCombo.size(); i++) {
                                                    Map map = (Map) familyTreePersonMenCombo.get(i);
                                                    Collection values = map.values();
                                                    for (Object value : values) {
                                                        items.add(value.toString());
                                                    }
                                                }

                                                AlertDialog.Builder builder = new AlertDialog.Builder(FamilyTreeActivity.this);

                                                builder.setTitle("配偶者を選択")
                                                        .setItems((String[]) items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, final int menID) {
                                                                if (menID == 0) {
                                                                    // 追加した行の場合は末尾に追加、既存の行は置き換え
                                                                    if (spouseArray.size() < position - 6) {
                                                                        spouseArray.add(0);
                                                                    } else {
                                                                        spouseArray.set(position - 7, 0);
                                                                    }

                                                                    listView.invalidateViews();
                                                                } else {
                                                                    Map map = (Map) familyTreePersonMenCombo.get(menID - 1);
                                                                    Set keySet = map.keySet();

                                                                    if (spouseArray.size() < position - 6) {
                                                                        spouseArray.add(Integer.parseInt((keySet.toArray())[0].toString()));
                                                                    } else {
                                                                        spouseArray.set(position - 7, Integer.parseInt((keySet.toArray())[0].toString()));
                                                                    }

                                                                    listView.invalidateViews();
                                                                }
                                                            }
                                                        })
                                                        .setCancelable(true);
                                                AlertDialog dialogAndroid = builder.create();
                                                dialogAndroid.show();
                                            }
                                        }
                                    }
                                });

                                Button button = dialog.findViewById(R.id.positive_button);
                                // Relabels the shared dialog layout's positive button for saving
                                // links.
                                button.setText("保存");
                                dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Stores the link dialog in the activity field so it is
                                        // still reachable after the confirmation sent with request
                                        // code 114 returns.
                                        FamilyTreeActivity.this.dialog = dialog;

                                        Bundle params = new Bundle();
                                        // spouseArray is an ArrayList, so it can travel in the
                                        // Bundle as a Serializable.
                                        params.putSerializable("spouseArray", spouseArray);

                                        new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                                .title("登録済みの人とつなげる")
                                                .message("保存してもよろしいですか？")
                                                .requestCode(114)
                                                .params(params)
                                                .positive("保存")
                                                .negative("キャンセル")
                                                .show();
                                    }
                                });

                                dialog.findViewById(R.id.neutral_button).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                                dialog.show();
                            }
                        });

                        personDeleteButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reselects this person so that the delete confirmation (request
                                // code 103) acts on the view whose menu was used.
                                selectedPersonView = personView;

                                new MyDialogFragment.Builder(FamilyTreeActivity.this)
                                        .title(personView.personMap.get("myojiKanji").toString() + personView.personMap.get("namae").toString())
                                        .message("削除してもよろしいですか？")
                                        .requestCode(103)
                                        .positive("削除")
                                        .negative("キャンセル")
                                        .show();
                            }
                        });

                        BothScrollView scrollView = findViewById(R.id.scrollView1);

                        // 選択した人が中央付近に来るようにスクロール
                        if (isHorizontal) {
                            // Scrolls so the selected person sits near the middle of the view. For
                            // example, in vertical mode with x 10, density 2, mScale 1, a view
                            // width of 1080 px and a person width of 100 px: 10 * 50 * 2 - 540 +
                            // 200 = 660 px.
                            scrollView.scrollTo(
                                    (int) (((int) Integer.parseInt(selectedPersonView.personMap.get("y").toString())) * gridSize_y * scale / mScale - (scrollView.getWidth() / 2) + personView.getWidth() * 1.5 / mScale),
                                    (int) (((int) Integer.parseInt(selectedPersonView.personMap.get("x").toString())) * gridSize_x * scale / mScale - (scrollView.getHeight() / 2) + personView.getHeight() / 2 / mScale));
                        } else {
                            scrollView.scrollTo(
                                    (int) (((int) Integer.parseInt(selectedPersonView.personMap.get("x").toString())) * gridSize_x * scale / mScale - (scrollView.getWidth() / 2) + personView.getWidth() * 2 / mScale),
                                    (int) (((int) Integer.parseInt(selectedPersonView.personMap.get("y").toString())) * gridSize_y * scale / mScale - (scrollView.getHeight() / 2) + personView.getHeight() / 2 / mScale));
                        }

                        int[] menuLinearLayoutPoints = new int[2];
                        personView.getLocationInWindow(menuLinearLayoutPoints);

                        View linearLayout = menuButtonView.findViewById(R.id.linearLayout);

                        // 他人の家系図の場合は追加ボタンを隠す
                        if (familyTreePersons != null && familyTreePersons.size() != 0 &&
                                ((treeNo == 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != loginUserId) ||
                                (selectedUserId != 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != selectedUserId))) {
                            menuButtonView.findViewById(R.id.frameLayout).setVisibility(View.INVISIBLE);
                        }

                        FrameLayout.LayoutParams frameParams1 =
                                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        frameParams1.gravity = Gravity.TOP | Gravity.LEFT;

                        if (isHorizontal) {
                            // Places the menu centred on the person, assuming a menu 224 dp wide,
                            // with its top 125 dp above the person's centre. For example, at
                            // density 2 with a window x of 300 and a person width of 100: 300 + 50
                            // - 224 = 126 px. Both branches use the same formula.
                            frameParams1.setMargins(
                                    (int) (menuLinearLayoutPoints[0] + personView.getWidth() / 2 / mScale - 224 * scale / 2),
                                    (int) (menuLinearLayoutPoints[1] + personView.getHeight() / 2 / mScale - 125 * scale),
                                    0, 0);
                        } else {
                            frameParams1.setMargins(
                                    (int) (menuLinearLayoutPoints[0] + personView.getWidth() / 2 / mScale - 224 * scale / 2),
                                    (int) (menuLinearLayoutPoints[1] + personView.getHeight() / 2 / mScale - 125 * scale),
                                    0, 0);
                        }
                        linearLayout.setLayoutParams(frameParams1);

                        Animation animation = new AlphaAnimation(0, 1);
                        animation.setDuration(300);
                        menuButtonView.startAnimation(animation);

                        // The spotlight circle has a radius of 150 px and is centred on the
                        // person. Touching outside it closes the spotlight, which runs onEnded
                        // below.
                        CustomTarget customTarget = new CustomTarget.Builder(FamilyTreeActivity.this)
                                .setPoint(menuLinearLayoutPoints[0] + personView.getWidth() / 2 / mScale, menuLinearLayoutPoints[1] + personView.getHeight() / 2 / mScale)
                                .setShape(new Circle(150.0f))
                                .setDuration(100L)
                                .setOverlay(menuButtonView)
                                .setOnSpotlightStartedListener(new OnTargetStateChangedListener<CustomTarget>() {
                                    @Override
                                    public void onStarted(CustomTarget target) {

                                    }

                                    @Override
                                    public void onEnded(CustomTarget target) {

                                    }
                                })
                                .build();
                        Spotlight.with(FamilyTreeActivity.this)
                                .setOverlayColor(R.color.personSelect)
                                .setDuration(100L)
                                .setAnimation(new DecelerateInterpolator(2f))
                                .setTargets(customTarget)
                                .setClosedOnTouchedOutside(true)
                                .setOnSpotlightStateListener(new OnSpotlightStateChangedListener() {
                                    @Override
                                    public void onStarted() {

                                    }

                                    @Override
                                    public void onEnded() {
                                        // Stops the blink and clears showMenu, so the next tap on
                                        // any person opens a menu again.
                                        View animationView = personView.findViewById(R.id.animationView);
                                        animationView.setAlpha(0);
                                        animationView.setAnimation(null);
                                        showMenu = false;
                                    }
                                })
                                .start();

                        // 選択中の人を点滅させる
                        View animationView = personView.findViewById(R.id.animationView);
                        // Blinks between alpha 0.1 and 0.5 every 500 ms with no end. onEnded
                        // clears it when the spotlight closes.
                        animationView.setAlpha(1);
                        animation = new AlphaAnimation(0.1f,0.5f);
                        animation.setDuration(500);
                        animation.setRepeatMode(Animation.REVERSE);
                        animation.setRepeatCount(Animation.INFINITE);
                        animationView.startAnimation(animation);

                        return true;
                    }
                });

        personView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ドラッグ後に指を離した場合
                if (onMoving == true && event.getAction() == MotionEvent.ACTION_UP) {

                    // 他人の家系図の場合は移動できない
                    if (familyTreePersons != null && familyTreePersons.size() != 0 &&
                            ((treeNo == 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != loginUserId) ||
                            (selectedUserId != 0 && Integer.parseInt(((Map) familyTreePersons.get(0)).get("createdUserId").toString()) != selectedUserId))) {
                        return false;
                    }

                    // 置かれた位置に最も近いグリッド
                    int leftGrid = (int) Math.floor(personView.getLeft() / (gridSize_x * scale) + 0.5);
                    int gridX = leftGrid;
                    int gridY = (int) Math.floor(personView.getTop() / (gridSize_y * scale) + 0.5);
                    // In horizontal mode the axes are swapped. The top edge gives the column (x)
                    // over 50 dp cells, and the left edge gives the row (y) over 150 dp cells.
                    if (isHorizontal) {
                        gridX = (int) Math.floor(personView.getTop() / (gridSize_x * scale) + 0.5);
                        gridY = (int) Math.floor(personView.getLeft() / (gridSize_y * scale) + 0.5);
                    }

                    // edit: 元の位置に戻さない場合 true、insert: 隣に別の人がいて割り込む場合 true
                    boolean edit = true;
                    boolean insert = false;

                    for (int i = 0; i < familyTreePersons.size(); i++) {
                        Map person = (Map) familyTreePersons.get(i);

                        // 同じ行の隣接グリッドに別の人がいる場合は割り込み
                        if (Integer.parseInt(person.get("x").toString()) >= gridX - 1 && Integer.parseInt(person.get("x").toString()) <= gridX + 1 && Integer.parseInt(person.get("y").toString()) == gridY
                                && Integer.parseInt(person.get("personId").toString()) != (Integer.parseInt(personView.personMap.get("personId").toString()))) {
                            insert = true;
                            break;
                        }

                        // 自分自身が元の位置か範囲外に置かれた場合以外は次へ
                        if (((Integer.parseInt(person.get("x").toString()) != gridX || Integer.parseInt(person.get("y").toString()) != gridY) && gridX >= 0 && gridY >= 0)
                                || Integer.parseInt(person.get("personId").toString()) != (Integer.parseInt(personView.personMap.get("personId").toString()))) {
                            continue;
                        }

                        // 元の位置に戻す
                        int gridx = ((int) Integer.parseInt(personView.personMap.get("x").toString()));
                        int gridy = ((int) Integer.parseInt(personView.personMap.get("y").toString()));

                        TranslateAnimation animation;
                        if (isHorizontal) {
                            animation = new TranslateAnimation(
                                    0, (gridy * gridSize_y * scale) - personView.getX(),
                                    0, (gridx * gridSize_x * scale) - personView.getY());
                        } else {
                            animation = new TranslateAnimation(
                                    0, (gridx * gridSize_x * scale) - personView.getX(),
                                    0, (gridy * gridSize_y * scale) - personView.getY());
                        }
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation anim) {
                            }

                            public void onAnimationRepeat(Animation anim) {
                            }

                            public void onAnimationEnd(Animation anim) {
                                // アニメーションを終了
                                personView.setAnimation(null);

                                // アニメーションが終了し動いた箇所に表示
                                FrameLayout.LayoutParams frameParams1;
                                if (isHorizontal) {
                                    frameParams1 =
                                            new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
                                } else {
                                    frameParams1 =
                                            new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
                                }
                                frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                                if (isHorizontal) {
                                    frameParams1.setMargins(
                                            (int) (gridy * gridSize_y * scale),
                                            (int) (gridx * gridSize_x * scale),
                                            0, 0);
                                } else {
                                    frameParams1.setMargins(
                                            (int) (gridx * gridSize_x * scale),
                                            (int) (gridy * gridSize_y * scale),
                                            0, 0);
                                }
                                personView.setLayoutParams((FrameLayout.LayoutParams) frameParams1);

                                // 振動アニメーション作成
                                TranslateAnimation translateAnimation = new TranslateAnimation(
                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.02f,
                                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                translateAnimation.setDuration(50);
                                translateAnimation.setRepeatMode(Animation.REVERSE);
                                translateAnimation.setRepeatCount(8);
                                // ビューにアニメーション設定
                                personView.startAnimation(translateAnimation);
                            }
                        });
                        animation.setDuration(200);
                        animation.setFillAfter(true);
                        personView.startAnimation(animation);

                        edit = false;
                        break;
                    }

                    boolean sameRow = false;
                    if (gridY == Integer.parseInt(personView.personMap.get("y").toString())) {
                        sameRow = true;
                    }

                    if (edit) {

                        // 同じ行で移動先に人がいる場合は入れ替え
                        if (sameRow && usedGrid.contains(gridX + "," + gridY)) {
                            for (int i = 0; i < familyTreePersons.size(); i++) {
                                Map person = (Map) familyTreePersons.get(i);

                                int personX = Integer.parseInt(person.get("x").toString());
                                int personY = Integer.parseInt(person.get("y").toString());
                                if (personX == gridX && personY == gridY) {
                                    for (int j = frameLayout.getChildCount() - 1; j >= 0; j--) {
                                        View personView1 = frameLayout.getChildAt(j);
                                        // A view is matched to a person by comparing its tag to
                                        // the map's personId with equals. The tag must therefore
                                        // hold a value of the same type as that map entry.
                                        if (personView1.getTag() != null && personView1.getTag().equals(person.get("personId"))) {
                                            int gridx1 = ((int) Integer.parseInt(personView.personMap.get("x").toString()));

                                            PersonView personViewed = (PersonView) personView1;

                                            TranslateAnimation animation;
                                            if (isHorizontal) {
                                                animation = new TranslateAnimation(
                                                        0, (personY * gridSize_y * scale) - personViewed.getX(),
                                                        0, (gridx1 * gridSize_x * scale) - personViewed.getY());
                                            } else {
                                                animation = new TranslateAnimation(
                                                        0, (gridx1 * gridSize_x * scale) - personViewed.getX(),
                                                        0, (personY * gridSize_y * scale) - personViewed.getY());
                                            }
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                public void onAnimationStart(Animation anim) {
                                                }

                                                public void onAnimationRepeat(Animation anim) {
                                                }

                                                public void onAnimationEnd(Animation anim) {

                                                    // アニメーションを終了
                                                    personView1.setAnimation(null);

                                                    // アニメーションが終了し動いた箇所に表示
                                                    FrameLayout.LayoutParams frameParams1;
                                                    if (isHorizontal) {
                                                        frameParams1 =
                                                                new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
                                                    } else {
                                                        frameParams1 =
                                                                new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
                                                    }
                                                    frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                                                    if (isHorizontal) {
                                                        frameParams1.setMargins(
                                                                (int) (personY * gridSize_y * scale),
                                                                (int) (gridx1 * gridSize_x * scale),
                                                                0, 0);
                                                    } else {
                                                        frameParams1.setMargins(
                                                                (int) (gridx1 * gridSize_x * scale),
                                                                (int) (personY * gridSize_y * scale),
                                                                0, 0);
                                                    }
                                                    personView1.setLayoutParams((FrameLayout.LayoutParams) frameParams1);
                                                }
                                            });

                                            animation.setDuration(200);
                                            animation.setFillAfter(true);
                                            personViewed.startAnimation(animation);

                                            // The undo entry stores the swapped person's
                                            // coordinates before its map is overwritten. Undo
                                            // therefore restores the position it had before this
                                            // drop.
                                            Map undoData = new HashMap();

                                            undoData.put("kind", "personMove");
                                            undoData.put("personView", personViewed);
                                            undoData.put("x", new Integer(personViewed.personMap.get("x").toString()));
                                            undoData.put("y", new Integer(personViewed.personMap.get("y").toString()));

                                            undoManager.addUndoList(undoData);

                                            personViewed.personMap.put("x", gridx1);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        // 隣に人がいる場合は、移動先より右側の人を 2 グリッドずらす
                        else if (insert) {
                            for (int i = 0; i < familyTreePersons.size(); i++) {
                                Map person = (Map) familyTreePersons.get(i);

                                int personX = Integer.parseInt(person.get("x").toString());
                                int personY = Integer.parseInt(person.get("y").toString());

                                if (personX >= gridX && personY == gridY) {
                                    usedGrid.remove(personX + "," + personY);
                                    int newX = personX + 2;

                                    for (int j = frameLayout.getChildCount() - 1; j >= 0; j--) {
                                        View personView1 = frameLayout.getChildAt(j);
                                        if (personView1.getTag() != null && personView1.getTag().equals(person.get("personId"))) {
                                            PersonView personViewed = (PersonView) personView1;

                                            TranslateAnimation animation;
                                            if (isHorizontal) {
                                                animation = new TranslateAnimation(
                                                        0, (personY * gridSize_y * scale) - personViewed.getX(),
                                                        0, (newX * gridSize_x * scale) - personViewed.getY());
                                            } else {
                                                animation = new TranslateAnimation(
                                                        0, (newX * gridSize_x * scale) - personViewed.getX(),
                                                        0, (personY * gridSize_y * scale) - personViewed.getY());
                                            }
                                            animation.setAnimationListener(new Animation.AnimationListener() {
                                                public void onAnimationStart(Animation anim) {
                                                }

                                                public void onAnimationRepeat(Animation anim) {
                                                }

                                                public void onAnimationEnd(Animation anim) {

                                                    // アニメーションを終了
                                                    personView1.setAnimation(null);

                                                    // アニメーションが終了し動いた箇所に表示
                                                    FrameLayout.LayoutParams frameParams1;
                                                    if (isHorizontal) {
                                                        frameParams1 =
                                                                new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
                                                    } else {
                                                        frameParams1 =
                                                                new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
                                                    }
                                                    frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                                                    if (isHorizontal) {
                                                        frameParams1.setMargins(
                                                                (int) (personY * gridSize_y * scale),
                                                                (int) (newX * gridSize_x * scale),
                                                                0, 0);
                                                    } else {
                                                        frameParams1.setMargins(
                                                                (int) (newX * gridSize_x * scale),
                                                                (int) (personY * gridSize_y * scale),
                                                                0, 0);
                                                    }
                                                    personView1.setLayoutParams((FrameLayout.LayoutParams) frameParams1);
                                                }
                                            });

                                            animation.setDuration(200);
                                            animation.setFillAfter(true);
                                            personViewed.startAnimation(animation);

                                            Map undoData = new HashMap();

                                            undoData.put("kind", "personMove");
                                            undoData.put("personView", personViewed);
                                            undoData.put("x", new Integer(personViewed.personMap.get("x").toString()));
                                            undoData.put("y", new Integer(personViewed.personMap.get("y").toString()));

                                            undoManager.addUndoList(undoData);

                                            personViewed.personMap.put("x", newX);
                                        }
                                    }
                                    // Both the view's own map and the list entry are given the new
                                    // column, so later row scans see the shifted position.
                                    person.put("x", newX);
                                }
                            }

                            // Re-adds the occupied-cell keys in a separate pass after every shift
                            // is done. Adding them inside the shift loop would break it: with
                            // people at columns 4 and 6, moving the first to 6 would add "6,y",
                            // and then moving the second would remove "6,y" again.
                            for (int k = 0; k < familyTreePersons.size(); k++) {
                                Map person1 = (Map) familyTreePersons.get(k);

                                int person1X = Integer.parseInt(person1.get("x").toString());
                                int person1Y = Integer.parseInt(person1.get("y").toString());
                                if (person1X >= gridX && person1Y == gridY) {
                                    usedGrid.add(person1X + "," + person1Y);
                                }
                            }
                        }

                        // The dragged person's undo entry is recorded before its map x and y are
                        // replaced with the new cell. The entry keeps the pre-drop position.
                        Map undoData = new HashMap();

                        undoData.put("kind", "personMove");
                        undoData.put("personView", personView);
                        undoData.put("x", new Integer(personView.personMap.get("x").toString()));
                        undoData.put("y", new Integer(personView.personMap.get("y").toString()));

                        undoManager.addUndoList(undoData);

                        // 移動先に別の人がいるか
                        int anotherPerson = 0;
                        for (int i = 0; i < familyTreePersons.size(); i++) {
                            Map person = (Map) familyTreePersons.get(i);
                            if (Integer.parseInt(person.get("x").toString()) == gridX
                                    && Integer.parseInt(person.get("y").toString()) == gridY
                                    && Integer.parseInt(person.get("personId").toString()) != (Integer.parseInt(personView.personMap.get("personId").toString()))) {
                                anotherPerson = 1;
                                break;
                            }
                        }
                        if (anotherPerson == 0) {
                            usedGrid.remove(personView.personMap.get("x").toString() + "," + personView.personMap.get("y").toString());
                        }

                        // 自分の位置を更新
                        {
                            // The map is updated before the animation starts. The listener uses
                            // the final copies below, because gridX and gridY are not effectively
                            // final.
                            personView.personMap.put("x", gridX);
                            personView.personMap.put("y", gridY);

                            final int finalX = gridX;
                            final int finalY = gridY;

                            TranslateAnimation animation;
                            if (isHorizontal) {
                                animation = new TranslateAnimation(
                                        0, (gridY * gridSize_y * scale) - personView.getX(),
                                        0, (gridX * gridSize_x * scale) - personView.getY());
                            } else {
                                animation = new TranslateAnimation(
                                        0, (gridX * gridSize_x * scale) - personView.getX(),
                                        0, (gridY * gridSize_y * scale) - personView.getY());
                            }
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation anim) {
                                }

                                public void onAnimationRepeat(Animation anim) {
                                }

                                public void onAnimationEnd(Animation anim) {
                                    // アニメーションを終了
                                    personView.setAnimation(null);

                                    // アニメーションが終了し動いた箇所に表示
                                    FrameLayout.LayoutParams frameParams1;
                                    if (isHorizontal) {
                                        frameParams1 =
                                                new FrameLayout.LayoutParams((int) (102.0f * scale), (int) (50.0f * scale));
                                    } else {
                                        frameParams1 =
                                                new FrameLayout.LayoutParams((int) (50.0f * scale), (int) (73.0f * scale));
                                    }
                                    frameParams1.gravity = Gravity.TOP | Gravity.LEFT;
                                    if (isHorizontal) {
                                        frameParams1.setMargins(
                                                (int) (finalY * gridSize_y * scale),
                                                (int) (finalX * gridSize_x * scale),
                                                0, 0);
                                    } else {
                                        frameParams1.setMargins(
                                                (int) (finalX * gridSize_x * scale),
                                                (int) (finalY * gridSize_y * scale),
                                                0, 0);
                                    }
                                    personView.setLayoutParams((FrameLayout.LayoutParams) frameParams1);

                                    // 振動アニメーション作成
                                    TranslateAnimation translateAnimation = new TranslateAnimation(
                                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.02f,
                                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
                                    translateAnimation.setDuration(50);
                                    translateAnimation.setRepeatMode(Animation.REVERSE);
                                    translateAnimation.setRepeatCount(8);
                                    // ビューにアニメーション設定
                                    personView.startAnimation(translateAnimation);
                                }
                            });

                            animation.setDuration(200);
                            animation.setFillAfter(true);
                            personView.startAnimation(animation);

                            // The target cell is marked as occupied whether or not the old cell
                            // was released above.
                            usedGrid.add(gridX + "," + gridY);

                            setPersonPosition(false, false);
                        }
                    }

                    FrameLayout layout = (FrameLayout) findViewById(R.id.frameLayout);

                    // 線をすべて消して描き直す
                    for (int i = layout.getChildCount() - 1; i >= 0; --i) {
                        View child = layout.getChildAt(i);
                        if (child.getTag() != null && child.getTag().equals("line")) {
                            layout.removeViewAt(i);
                        }
                    }

                    // ドラッグアンドドロップ処理が終わったことを知らせる
                    onMoving = false;

                    // Line bookkeeping is replaced with empty collections so the redraw below
                    // starts from nothing instead of the state left by the previous layout.
                    drawnSpouseLineYGridCount = new HashMap();
                    drawnSpouseLineId = new HashMap();
                    drawnChildLine = new HashSet();
                    childLineNum = 0;
                    drawnChildLineParentPosition = new HashMap();
                    drawnChildLineYGridCount = new HashMap();
                    drawSpouseLine();
                    drawChildLine(parentChildLinkList);

                    if (familyTreeLink != null) {
                        drawLinkLine();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ドラッグ中に ScrollView が
                    // タッチイベントを横取りしないようにする
                    personView.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // タッチ時のイベントを登録した GestureDetector に渡し、
                // GestureDetector 側にタッチイベントを処理させる
                return detector.onTouchEvent(event);
            }
        });

        // Returns the column the person was drawn in.
        return x;
    }
}
