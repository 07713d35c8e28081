/*
 * Job summary that crosses screens inside Intents: JsonParcelable writes its fields as one JSON
 * string, and CREATOR reads them back into a new Datum. Field names double as JSON keys, so
 * renaming one changes what survives the trip.
 */
package im.skillbee.candidateapp.models;

import java.util.ArrayList;

/** The slim job the resume screen takes and gives back. */
public class Datum extends JsonParcelable {
    private String jobId;
    private long jobRoleId;
    private ArrayList<Phone> phones;
    private String title;
    private String category;
    private boolean applied;

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setJobRoleId(long jobRoleId) {
        this.jobRoleId = jobRoleId;
    }

    public void setPhones(ArrayList<Phone> phones) {
        this.phones = phones;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getJobId() {
        return jobId;
    }

    public long getJobRoleId() {
        return jobRoleId;
    }

    public boolean getApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    /**
     * Android looks up this static field by name when unparcelling, so reading a Datum from an
     * Intent needs it.
     */
    public static final Creator<Datum> CREATOR = JsonParcelable.creator(Datum.class);
}
