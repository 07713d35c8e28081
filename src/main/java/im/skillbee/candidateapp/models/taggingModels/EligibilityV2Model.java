/*
 * Built from checkEligibility's JSON data. The three primitive flags read false when their keys
 * are absent. Questions hold what the user must answer, dataRequired lists missing user data and
 * reasons explain a refusal; any of these lists may be null.
 */
package im.skillbee.candidateapp.models.taggingModels;

import im.skillbee.candidateapp.models.JsonParcelable;

import java.util.ArrayList;
import java.util.List;

/** Whether the user may apply to a job role, with the employer's questions or the reasons why not. */
public class EligibilityV2Model {
    private boolean isEligible;
    private boolean alreadyApplied;
    private boolean alreadySubmitted;
    private ArrayList<Question> questions;
    private List<DataRequired> dataRequired;
    private ArrayList<Reason> reasons;

    public boolean getIsEligible() {
        return isEligible;
    }

    public boolean getAlreadyApplied() {
        return alreadyApplied;
    }

    public boolean getAlreadySubmitted() {
        return alreadySubmitted;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    public List<DataRequired> getDataRequired() {
        return dataRequired;
    }

    public ArrayList<Reason> getReasons() {
        return reasons;
    }

    /**
     * isHardReject is primitive and reads false when absent; prettyMessage may be null.
     */
    public static class DataRequired {
        private boolean isHardReject;
        private String prettyMessage;

        public boolean getIsHardReject() {
            return isHardReject;
        }

        public String getPrettyMessage() {
            return prettyMessage;
        }
    }

    /** Why the user is not eligible. */
    public static class Reason extends JsonParcelable {
        private String text;

        public String getText() {
            return text;
        }

        /**
         * The nested class needs its own CREATOR, since Reason is a separate JsonParcelable
         * subclass.
         */
        public static final Creator<Reason> CREATOR = JsonParcelable.creator(Reason.class);
    }
}
