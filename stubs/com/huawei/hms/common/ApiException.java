// Stand-in for the Huawei HMS account SDK (HUAWEI ID sign-in service), which is not rebuilt here.
// Only the members the app calls are provided.
package com.huawei.hms.common;

/**
 * A failed API call with its status code.
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
