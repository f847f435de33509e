/*
 * Hosts the family-crest charm flow in the shared omamori layout, starting at the crest selection
 * screen. The fragment is added only on a fresh start, because after recreation the fragment
 * manager restores the fragments already in the container.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.os.Bundle;

/**
 * 家紋御守。まず家紋を選ぶ。
 */
public class KamonOmamoriActivity extends TemplateOmamoriActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.omamori_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new KamonOmamoriSelectFragment(), "KamonOmamoriSelectFragment").commit();
        }
    }
}
