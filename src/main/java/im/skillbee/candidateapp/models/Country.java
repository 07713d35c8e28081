/*
 * Per-country settings parsed by Gson; a key missing from the JSON leaves its field null, or 0 for
 * the two working-hour ints. It shares its simple name with the picker's Country, so the imports
 * decide which one a file means.
 */
package im.skillbee.candidateapp.models;

import java.util.List;

/** Working hours, holidays and HR texts of a country (PostApplyConfigs). */
public class Country {
    private String countryCode;
    private String countryName;
    private WorkingHours workingHours;
    /**
     * Null, not empty, when the reply has no holidays key.
     */
    private List<String> holidays;
    private String hindiText;
    private String text;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public WorkingHours getWorkingHours() {
        return workingHours;
    }

    public List<String> getHolidays() {
        return holidays;
    }

    public String getHindiText() {
        return hindiText;
    }

    public String getText() {
        return text;
    }

    public static class WorkingHours {
        private int initTime;
        private int exitTime;

        public int getInitTime() {
            return initTime;
        }

        public int getExitTime() {
            return exitTime;
        }
    }
}
