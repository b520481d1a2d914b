/*
 * Reads text from streams and app assets. readStream decodes a whole stream in 512-char chunks
 * with the given charset and closes the reader in finally; readAssetText opens an asset, decodes
 * it as UTF-8 and turns any IOException into null.
 */
package com.misadex.ad.xiaomi.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtils {

    static class FileObject {

    }

    public static String readStream(InputStream is, String encoding) throws IOException {
        Reader reader = null;
        try {
            // An unknown encoding name throws UnsupportedEncodingException, an IOException, before
            // the reader exists.
            reader = new InputStreamReader(is, encoding);
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[512];
            int len = 0;
            while ((len = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, len);
            }
            return builder.toString();
        } finally {
            // The reader is null when its constructor threw, so only a created reader is closed.
            if (reader != null) {
                reader.close();
            }
        }
    }

    public static String readAssetText(Context context, String assetPath) {
        AssetManager assets = context.getAssets();
        String ret = null;
        try {
            ret = FileUtils.readStream(assets.open(assetPath), "utf-8");
        } catch (IOException e) {
            // missing or unreadable asset yields null
        }
        return ret;
    }
}
