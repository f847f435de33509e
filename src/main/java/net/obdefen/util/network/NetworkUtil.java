/*
 * Sends a GET built by appending the form-encoded parameters to the given URL. It keeps the UTF-8
 * body of a 200 response in a field that subclasses fill through the same execute method. A
 * non-200 response leaves that field as the previous call left it, which is null on a fresh
 * instance.
 */
package net.obdefen.util.network;

import java.io.IOException;
import java.util.List;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

/**
 * GET で通信し、応答本文 (UTF-8) を getData で返す。
 * url には "...htm?" のように ? まで含め、パラメータは UTF-8 で URL エンコードして付ける。
 * 200 以外の応答では getData は null のまま。
 */
public class NetworkUtil {

    protected String data;

    public void doGetHttp(String url, List<NameValuePair> params) throws IOException {
        HttpGet request = new HttpGet(url + URLEncodedUtils.format(params, "UTF-8"));
        execute(request);
    }

    protected void execute(HttpUriRequest request) throws IOException {
        // Each call builds a fresh DefaultHttpClient, so every request starts with that client's
        // own empty cookie store.
        HttpResponse response = new DefaultHttpClient().execute(request);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            data = EntityUtils.toString(response.getEntity(), "UTF-8");
        }
    }

    public String getData() {
        return data;
    }
}
