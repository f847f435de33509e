/*
 * Sets the shared charm screen to history kind 1 and gives it the warlord charm title.
 */
package net.obdefen.myojiFamilyTreeNippon;

/**
 * 武将御守の作成画面。
 */
public class SengokuOmamoriPreviewFragment extends OmamoriPreviewFragment {

    public SengokuOmamoriPreviewFragment() {
        omamoriId = 1;
        title = "武将御守";
    }
}
