/*
 * Builds an authentication string of the form "userId:signature" for the user id stored in
 * preferences. The signature is a Base64 HMAC-SHA256 over a fixed prefix plus that id, keyed with
 * the given token.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.util.Base64;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Signature {

    private static final String SHA_HASH_KEY = "SIGNATURE_SALT_PLACEHOLDER";

    public static String authenticationKey(Context context, String token) {
        SecureSharedPreferences prefs = new SecureSharedPreferences("goevent", context);
        // A missing id falls back to an empty string, giving a result that starts with ":".
        String ue_id = prefs.getString(GOUtils.getGcUserIdKey(), "");

        try {
            Charset ASCII = Charset.forName("US-ASCII");
            SecretKeySpec sKeySpec = new SecretKeySpec(token.getBytes("UTF-8"), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(sKeySpec);

            byte[] rawHmac = mac.doFinal(ASCII.encode(SHA_HASH_KEY + ue_id).array());
            String signature = Base64.encodeToString(rawHmac, Base64.NO_WRAP);

            return String.format("%s:%s", ue_id, signature);

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        // On the caught crypto or encoding errors the method returns an empty string instead of
        // throwing; a null token is not caught.
        return "";
    }

}
