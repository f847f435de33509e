/*
 * Sets the shared charm screen to history kind 2 and gives it the surname charm title.
 */
package net.obdefen.myojiFamilyTreeNippon;

/**
 * 名字御守の作成画面。
 */
public class MyojiOmamoriPreviewFragment extends OmamoriPreviewFragment {

    public MyojiOmamoriPreviewFragment() {
        omamoriId = 2;
        title = "名字御守";
    }
}
