/*
 * Arrives inside QuestionsForTags from getUserDocuments and inside EligibilityV2Model. Choices are
 * the options, and answers are earlier answers, each with its uploaded documents. After parsing,
 * only Choice.selected can change.
 */
package im.skillbee.candidateapp.models.taggingModels;

import im.skillbee.candidateapp.models.JsonParcelable;

import java.util.List;

/** An employer's or a tag's question, its choices and the user's answers. */
public class Question extends JsonParcelable {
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

    public static final Creator<Question> CREATOR = JsonParcelable.creator(Question.class);

    /**
     * A choice is known by its id, and selected is local state that reads false until a screen
     * sets it.
     */
    public static class Choice {
        private String id;
        private String text;
        private String tagIdentifier;
        private boolean selected;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getTagIdentifier() {
            return tagIdentifier;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * documents lists what was uploaded for this answer and may be null.
     */
    public static class Answer {
        private List<String> documents;

        public List<String> getDocuments() {
            return documents;
        }
    }
}
