/*
 * Holds the data of getEmployerContacts' answer; phones is null when the backend sends none.
 */
package im.skillbee.candidateapp.models;

import java.util.ArrayList;

/** The employer contacts of a job. */
public class Phones {
    public ArrayList<Phone> phones;

    public ArrayList<Phone> getPhones() {
        return phones;
    }
}
