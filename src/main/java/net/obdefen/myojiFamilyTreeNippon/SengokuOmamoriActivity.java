/*
 * Hosts the warlord charm screen in the shared omamori layout. The fragment is added only on a
 * fresh start, because after recreation the fragment manager restores the fragments already in the
 * container.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.os.Bundle;

/**
 * 武将御守。
 */
public class SengokuOmamoriActivity extends TemplateOmamoriActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.omamori_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SengokuOmamoriPreviewFragment(), "SengokuOmamoriPreviewFragment").commit();
        }
    }
}
