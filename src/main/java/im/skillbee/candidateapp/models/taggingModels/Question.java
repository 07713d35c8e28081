package im.skillbee.candidateapp.models.taggingModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/** An employer's or a tag's question, its choices and the user's answers. */
public class Question implements Parcelable {
    private String id;
    private String shortText;
    private List<Choice> choices;
    private List<Answer> answers;

    public String getId() {
        return id;
    }

    public String getShortText() {
        return shortText;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public List<Answer> getAnswers() {
        return answers;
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

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), Question.class);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    public static class Choice {
        private String id;
        private String tagIdentifier;
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getTagIdentifier() {
            return tagIdentifier;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    public static class Answer {
        private List<String> documents;

        public List<String> getDocuments() {
            return documents;
        }
    }
}
