// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase.analytics), which no registry here
// serves: one instance per process; the app only obtains it.
package com.google.firebase.analytics;

import android.content.Context;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
