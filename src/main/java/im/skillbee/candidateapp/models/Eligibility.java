package im.skillbee.candidateapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/** Whether the user may apply to a job role (first version of the answer). */
public class Eligibility implements Parcelable {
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

    @Override
    public int describeContents() {
        return 0;
    }

    /** Travels as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Eligibility> CREATOR = new Creator<Eligibility>() {
        @Override
        public Eligibility createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Eligibility.class);
        }

        @Override
        public Eligibility[] newArray(int size) {
            return new Eligibility[size];
        }
    };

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
