/*
 * Titles reply; titles is null when the key is missing.
 */
package im.skillbee.candidateapp.models;

import java.util.List;

public class JobTitleList {
    private List<JobTitleItem> titles;

    public List<JobTitleItem> getTitles() {
        return titles;
    }
}
