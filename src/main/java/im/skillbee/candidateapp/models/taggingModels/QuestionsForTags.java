/*
 * Holds the data of getUserDocuments; questions is null when the backend sends none.
 */
package im.skillbee.candidateapp.models.taggingModels;

import java.util.List;

/** The user's tag and document questions, with their answers. */
public class QuestionsForTags {
    private List<Question> questions;

    public List<Question> getQuestions() {
        return questions;
    }
}
