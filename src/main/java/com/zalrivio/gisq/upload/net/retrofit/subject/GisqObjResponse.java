package com.zalrivio.gisq.upload.net.retrofit.subject;

/**
 * The bureau server's answer: {"success": true|false, "message": "..."}.
 */
public class GisqObjResponse extends ObjResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
