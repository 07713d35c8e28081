/*
 * The name of the app's shared-preferences file and the key under which the access token is
 * stored.
 */
package im.skillbee.candidateapp.utils;

public class Constants {
    public static final String PREFS_FILE_NAME = "candidate_app_prefs";
    public static final String ACCESS_TOKEN = "accessToken";
}
