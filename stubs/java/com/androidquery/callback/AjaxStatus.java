// Stand-in for AQuery's AjaxStatus: the HTTP code (-1 when no answer came) and message of a fetch.
package com.androidquery.callback;

public class AjaxStatus {
    private final int code;
    private final String message;

    public AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
