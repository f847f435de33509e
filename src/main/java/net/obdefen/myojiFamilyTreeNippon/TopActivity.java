/*
 * Puts the TopFragment class name in the launch intent's "fragment" extra before calling the
 * parent's onCreate, so the extra is already there when that method runs.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.os.Bundle;

/**
 * トップ画面。SetFragmentActivity の画面(アプリ一覧・バナー)に TopFragment を表示する。
 */
public class TopActivity extends SetFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", TopFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
