/*
 * A selectable job title. toString returns defaultTitleName, which is null when the reply omits
 * it.
 */
package im.skillbee.candidateapp.models;

public class JobTitleItem {
    private String titleId;
    private String defaultTitleName;

    public String getTitleId() {
        return titleId;
    }

    public String getDefaultTitleName() {
        return defaultTitleName;
    }

    /** The text the title search matches against. */
    @Override
    public String toString() {
        return defaultTitleName;
    }
}
