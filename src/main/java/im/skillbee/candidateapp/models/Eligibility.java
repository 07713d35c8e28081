/*
 * Eligibility answer parsed by Gson and passed between screens as JSON through JsonParcelable;
 * dataRequired may be null when the reply has none.
 */
package im.skillbee.candidateapp.models;

import java.util.List;

/** Whether the user may apply to a job role (first version of the answer). */
public class Eligibility extends JsonParcelable {
    /**
     * The JSON key is isEligible, the field name; the getter's name has no effect on parsing.
     */
    private boolean isEligible;
    private boolean alreadySubmitted;
    private boolean alreadyApplied;
    private List<DataRequired> dataRequired;

    public boolean getIsEligible() {
        return isEligible;
    }

    public boolean getAlreadySubmitted() {
        return alreadySubmitted;
    }

    public boolean getAlreadyApplied() {
        return alreadyApplied;
    }

    public List<DataRequired> getDataRequired() {
        return dataRequired;
    }

    /**
     * Nested DataRequired entries need no CREATOR of their own, since they travel inside the
     * parent's JSON string.
     */
    public static final Creator<Eligibility> CREATOR = JsonParcelable.creator(Eligibility.class);

    /** Something the user lacks: a hard reject, or a field (such as RESUME) to fill. */
    public static class DataRequired {
        private boolean hardReject;
        private String prettyMessage;
        private String field;

        public boolean getHardReject() {
            return hardReject;
        }

        public String getPrettyMessage() {
            return prettyMessage;
        }

        public String getField() {
            return field;
        }
    }
}
