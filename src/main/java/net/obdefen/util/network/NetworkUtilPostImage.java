/*
 * Uploads one file as a multipart POST with two UTF-8 text fields beside it. It reuses the
 * parent's execute, so capturing only a 200 body and reading it through getData work the same as
 * for GET.
 */
package net.obdefen.util.network;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

/**
 * JPEG 画像を multipart/form-data で POST し、応答本文を getData で返す。
 * パート名: inputFile1 (画像ファイル), imageFileName, userId (UTF-8 テキスト)。
 */
public class NetworkUtilPostImage extends NetworkUtil {

    public void doPostHttp(String url, File file, String imageFileName, String userId) throws IOException {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.addPart("inputFile1", new FileBody(file, ContentType.IMAGE_JPEG));
        builder.addPart("imageFileName", new StringBody(imageFileName, Charset.forName("UTF-8")));
        builder.addPart("userId", new StringBody(userId, Charset.forName("UTF-8")));
        // Unlike doGetHttp, nothing is appended to the url here; every field travels in the
        // request body.
        HttpPost request = new HttpPost(url);
        request.setEntity(builder.build());
        execute(request);
    }
}
