package com.weltaria.common.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ResponseDecoder {

    /**
     * With an empty key the text is as given; otherwise it is Base64 of AES/CBC with that key and iv.
     */
    public static String decode(String text, String key, String iv) {
        // Null text is returned as null. An empty key returns the text unchanged.
        if (TextUtils.isEmpty(key) || text == null) {
            return text;
        }
        try {
            Charset utf8 = Charset.forName("UTF-8");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and iv are their UTF-8 bytes. AES wants a 16, 24 or 32-byte key and a 16-byte
            // iv; otherwise init throws and is caught below.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(utf8), "AES"), new IvParameterSpec(iv.getBytes(utf8)));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), utf8);
        } catch (Exception e) {
            // Bad Base64, a wrong key or wrong padding all end here.
            throw new IllegalArgumentException("can't decode the response", e);
        }
    }
}
