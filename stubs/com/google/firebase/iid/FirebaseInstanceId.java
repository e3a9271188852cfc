// Stand-in for Firebase instance id (firebase-iid is not served, and it needs Google Play
// services): hands out one token per process, without any Firebase service behind it.
package com.google.firebase.iid;

import android.util.Log;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
            Log.i("FirebaseInstanceId", "token (stand-in, no Firebase service): " + instance.token);
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
