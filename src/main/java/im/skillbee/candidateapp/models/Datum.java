package im.skillbee.candidateapp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/** The slim job the resume screen takes and gives back. */
public class Datum implements Parcelable {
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

    public boolean getApplied() {
        return applied;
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

    public static final Creator<Datum> CREATOR = new Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Datum.class);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };
}
