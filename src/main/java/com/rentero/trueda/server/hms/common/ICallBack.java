package com.rentero.trueda.server.hms.common;

/**
 * Callback for an asynchronous check, such as the validation of a HUAWEI ID token.
 */
public interface ICallBack {

    /** Called when the work finished successfully without a result to hand over. */
    void onSuccess();

    /**
     * Called when the work finished successfully.
     *
     * @param result the result of the work, for a token check the verified signature
     */
    void onSuccess(String result);

    /** Called when the work failed. */
    void onFailed();
}
