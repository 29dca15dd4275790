// Stand-in for the Freshchat support-chat SDK (published on no registry served here; a hosted
// chat service is not rebuilt). It remembers the push token and forgets it when the user is reset.
package com.freshchat.consumer.sdk;

import android.content.Context;

/**
 * The members of the chat SDK that the app calls.
 */
public final class Freshchat {

    private static Freshchat instance;
    private String pushToken;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public static synchronized void resetUser(Context context) {
        if (instance != null) instance.pushToken = null;
    }

    public void setPushRegistrationToken(String token) {
        pushToken = token;
    }
}
