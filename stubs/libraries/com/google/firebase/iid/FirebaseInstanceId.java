// Stand-in for Firebase Instance ID (the push service is not rebuilt here): one token per install,
// made on first use, or the one that whoever plays the push service hands in.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    synchronized void setToken(String token) {
        this.token = token;
    }
}
