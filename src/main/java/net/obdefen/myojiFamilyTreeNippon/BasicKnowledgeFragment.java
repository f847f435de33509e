/*
 * Reuses the parent's WebView screen with its own bundled page and action-bar title.
 */
package net.obdefen.myojiFamilyTreeNippon;

/**
 * 家系図の基礎知識(アプリ内のページ)を表示する。AppsFragment とはページと題名だけが違う。
 */
public class BasicKnowledgeFragment extends AppsFragment {

    public BasicKnowledgeFragment() {
        page = "file:///android_asset/html/basicKnowledge.html";
        title = "家系図の基礎知識";
    }
}
