/*
 * Generic envelope that Gson fills by field name through reflection, which is why data needs no
 * setter. The setters let code build a failure reply locally.
 */
package im.skillbee.candidateapp.models;

/** What every backend call answers: success with data, or an error code and message. */
public class BaseResponse<T> {
    private boolean success;
    /**
     * Gson can build T only when it is given the full parameterised type, such as a Retrofit
     * method's return type; with the raw class, data comes back as a generic map.
     */
    private T data;
    /**
     * Stays 0 when the JSON omits it.
     */
    private int errorCode;
    private String errorMessage;
    private String prettyMessage;

    public BaseResponse() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPrettyMessage() {
        return prettyMessage;
    }

    public void setPrettyMessage(String prettyMessage) {
        this.prettyMessage = prettyMessage;
    }

    @Override
    public String toString() {
        // Prints data through data's own toString.
        return "BaseResponse{success=" + success + ", data=" + data + ", errorCode=" + errorCode
                + ", errorMessage='" + errorMessage + "', prettyMessage='" + prettyMessage + "'}";
    }
}
