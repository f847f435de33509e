/*
 * Holds the two membership flags in memory for the life of the process. Both start as "0", and the
 * login and purchase screens set them.
 */
package net.obdefen.myojiFamilyTreeNippon;

import android.app.Application;

/**
 * 会員状態("0"/"1")をアプリ全体で保持する。
 */
public class MyojiFamilyTreeNipponApplication extends Application {
    public String isPremium = "0";
    public String isSuperPremium = "0";
}
