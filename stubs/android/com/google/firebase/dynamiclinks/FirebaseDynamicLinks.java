/*
 * Stand-in for Firebase Dynamic Links' client (the service was shut down): links are built here,
 * on the device, as <domainUriPrefix>/<link, encoded>?apn=<package>; the preview link adds d=1.
 */
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    /**
     * Needs no initialized FirebaseApp, unlike the real getInstance, which takes the client from
     * the default FirebaseApp.
     */
    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
