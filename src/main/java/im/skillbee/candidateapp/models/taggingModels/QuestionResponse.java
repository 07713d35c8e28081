/*
 * Holds the data of saveAnswers; only the question id is kept.
 */
package im.skillbee.candidateapp.models.taggingModels;

/** The saved answer to a question. */
public class QuestionResponse {
    private String questionId;
}
