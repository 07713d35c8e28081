package im.skillbee.candidateapp.models;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/** An HR phone number of a job. */
public class Phone implements Parcelable {
    private String countryCode;
    private String phone;
    private boolean isWhatsappEnabled;
    private boolean isCallEnabled;

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhone() {
        return phone;
    }

    public boolean getIsWhatsappEnabled() {
        return isWhatsappEnabled;
    }

    public boolean getIsCallEnabled() {
        return isCallEnabled;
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

    public static final Creator<Phone> CREATOR = new Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Phone.class);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };
}
