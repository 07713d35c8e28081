package im.skillbee.candidateapp.models;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;

/** A video in Hindi and English. */
public class SafePaymentVideo implements Parcelable {
    private String hindi;
    private String english;

    public String getHindi() {
        return hindi;
    }

    public String getEnglish() {
        return english;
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

    public static final Creator<SafePaymentVideo> CREATOR = new Creator<SafePaymentVideo>() {
        @Override
        public SafePaymentVideo createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), SafePaymentVideo.class);
        }

        @Override
        public SafePaymentVideo[] newArray(int size) {
            return new SafePaymentVideo[size];
        }
    };
}
