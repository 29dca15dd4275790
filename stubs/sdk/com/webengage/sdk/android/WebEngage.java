// Stand-in for the WebEngage marketing-analytics SDK (not served by any registry here; an
// analytics service is not rebuilt). It keeps the identified user in memory.
package com.webengage.sdk.android;

/**
 * Entry point of the analytics SDK: the current user's identity and attributes.
 */
public final class WebEngage {

    private static final WebEngage INSTANCE = new WebEngage();
    private final User user = new User();

    private WebEngage() {
    }

    public static WebEngage get() {
        return INSTANCE;
    }

    public User user() {
        return user;
    }
}
