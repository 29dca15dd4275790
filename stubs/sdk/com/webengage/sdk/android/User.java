// Stand-in for the WebEngage SDK's user (see WebEngage.java).
package com.webengage.sdk.android;

import java.util.HashMap;
import java.util.Map;

/**
 * The identified user: an id while logged in and the attributes set for it.
 */
public final class User {

    private String id;
    private UserProfile profile;
    private final Map<String, Object> attributes = new HashMap<>();

    public void login(String id) {
        this.id = id;
    }

    public void logout() {
        id = null;
        profile = null;
        attributes.clear();
    }

    public void setUserProfile(UserProfile profile) {
        this.profile = profile;
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }
}
