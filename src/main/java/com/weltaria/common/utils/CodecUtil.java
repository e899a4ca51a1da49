package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The query as the ops server reads it: URL-safe Base64 of the UTF-8 text.
     */
    public static String encode(String data) {
        // URL_SAFE uses - and _, NO_PADDING drops '=', and NO_WRAP adds no line breaks. For
        // example, "ab" gives "YWI".
        return Base64.encodeToString(data.getBytes(UTF8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * A file name made from a URL: the MD5 of the URL in hex.
     */
    public static String encodeName(String url) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(UTF8));
        StringBuilder name = new StringBuilder();
        for (byte b : digest) {
            // Two hex digits per byte, so the name is always 32 characters; 0x0a gives "0a".
            name.append(String.format("%02x", b & 0xff));
        }
        return name.toString();
    }
}
