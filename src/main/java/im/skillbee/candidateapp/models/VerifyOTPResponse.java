/*
 * Holds the data of refreshAccessToken; accessToken is null if the backend leaves it out.
 */
package im.skillbee.candidateapp.models;

public class VerifyOTPResponse {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
