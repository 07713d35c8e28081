/*
 * Holds the state of one attachment, set only through setters: the URL after upload, whether an
 * upload is still owed, whether the image was rejected, which choice ids it covers and whether to
 * show an error. Every flag starts false and the id list starts null.
 */
package im.skillbee.candidateapp.models.taggingModels;

import java.util.ArrayList;

/** One attachment of an answer: its uploaded URL and the choices it answers. */
public class Placeholder {
    private String imageUrl;
    private boolean needsUpload;
    private boolean imageInvalid;
    private ArrayList<String> choiceIds;
    private boolean showError;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNeedsUpload(boolean needsUpload) {
        this.needsUpload = needsUpload;
    }

    public void setImageInvalid(boolean imageInvalid) {
        this.imageInvalid = imageInvalid;
    }

    public void setChoiceIds(ArrayList<String> choiceIds) {
        this.choiceIds = choiceIds;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }
}
