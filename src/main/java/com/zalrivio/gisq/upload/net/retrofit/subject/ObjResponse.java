package com.zalrivio.gisq.upload.net.retrofit.subject;

/**
 * Base of the server's JSON answers: {"message": "..."}.
 */
public class ObjResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
