/*
 * Sets the shared charm screen to history kind 3 and gives it the crest charm title.
 */
package net.obdefen.myojiFamilyTreeNippon;

/**
 * 家紋御守の作成画面。
 */
public class KamonOmamoriPreviewFragment extends OmamoriPreviewFragment {

    public KamonOmamoriPreviewFragment() {
        omamoriId = 3;
        title = "家紋御守";
    }
}
