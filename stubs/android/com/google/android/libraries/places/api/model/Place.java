/* Stand-in for the Places SDK's Place: only its Field constants are used. */
package com.google.android.libraries.places.api.model;

public class Place {
    /**
     * Only five of the Places SDK's Place.Field constants exist here; the real enum has many more,
     * such as PHONE_NUMBER.
     */
    public enum Field {
        ID, NAME, LAT_LNG, ADDRESS, ADDRESS_COMPONENTS
    }
}
