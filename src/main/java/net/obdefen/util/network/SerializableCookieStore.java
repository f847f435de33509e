package net.obdefen.util.network;

import java.io.Serializable;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;

/**
 * 画面や通信をまたいでセッションの Cookie を共有するための入れ物。
 * 各 HttpClient の getCookieStore() をここに入れ、次の通信で setCookieStore(cookieStore) する。
 */
public class SerializableCookieStore implements Serializable {

    public static CookieStore cookieStore = new BasicCookieStore();
}
