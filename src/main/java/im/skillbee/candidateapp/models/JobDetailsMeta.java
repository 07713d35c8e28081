/*
 * Per-job counters filled by Gson. The upper-case field names are the JSON keys, and each Long is
 * null when its counter is missing. The setters let COMMENT and WHATSAPP change locally.
 */
package im.skillbee.candidateapp.models;

/** Counters of a job. */
public class JobDetailsMeta {
    private Long APPLY;
    private Long COMMENT;
    private Long WHATSAPP;

    public Long getAPPLY() {
        return APPLY;
    }

    public Long getCOMMENT() {
        return COMMENT;
    }

    public void setCOMMENT(Long COMMENT) {
        this.COMMENT = COMMENT;
    }

    public Long getWHATSAPP() {
        return WHATSAPP;
    }

    public void setWHATSAPP(Long WHATSAPP) {
        this.WHATSAPP = WHATSAPP;
    }
}
