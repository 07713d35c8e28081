/*
 * Gson fills the two URL fields by name and ignores any other key.
 */
package im.skillbee.candidateapp.models;

/** An intro video's URLs by language. */
public class IntroVideoPojo {
    private String englishUrl;
    private String hindiUrl;
}
