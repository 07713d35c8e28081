/*
 * Keeps one entry per country, so finding a country's video means scanning the list for an entry
 * with a matching country string.
 */
package im.skillbee.candidateapp.models.misc;

import java.util.List;

/** Remote Config fraud_video_v2: the fraud-awareness video of each country. */
public class FraudVideoV2 {
    private List<FraudVideo> fraudVideos;

    public List<FraudVideo> getFraudVideos() {
        return fraudVideos;
    }

    /**
     * Each entry carries an English and a Hindi URL. Either URL, or the list itself, is null when
     * absent from the config.
     */
    public static class FraudVideo {
        private String country;
        private String englishUrl;
        private String hindiUrl;

        public String getCountry() {
            return country;
        }

        public String getEnglishUrl() {
            return englishUrl;
        }

        public String getHindiUrl() {
            return hindiUrl;
        }
    }
}
