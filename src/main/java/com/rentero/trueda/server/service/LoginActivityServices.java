package com.rentero.trueda.server.service;

import android.os.Handler;

import com.rentero.rdp.framework.core.BusiObj;
import com.rentero.rdp.framework.core.IService;
import com.rentero.rdp.framework.util.BOHelper;
import com.rentero.trueda.server.account.LoginActivity;
import com.rentero.trueda.server.util.BzUtil;
import com.rentero.trueda.server.util.ServiceField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Login service processing.
 * </p>
 */
public class LoginActivityServices implements IService {

    private static Logger vLogger = LoggerFactory.getLogger(LoginActivityServices.class);

    private Handler mHandler;

    /**
     * constructor of class.
     * Will init the handler.
     */
    public LoginActivityServices() {
        // The handler is read once, at construction. If it is null here, every later message is
        // dropped by the null check in sendMessage.
        this.mHandler = LoginActivity.Companion.getHandler();
    }

    /**
     * <p>
     *     Command Processing.
     *     Returns an error object when the command is missing,
     *     otherwise forwards the data to the login handler.
     * </p>
     * @param bo  request object
     * @return    bo or error object
     */
    @Override
    public BusiObj execute(BusiObj bo) {
        // A missing command defaults to "", so a missing key and an empty value take the same
        // error path.
        String command = bo.getString(ServiceField.ss_command.name(), "");
        // empty command
        if (BzUtil.isStrNullOrEmpty(command)) {
            return genErrorBo("-1", "没找到命令码");
        }

        String data = BOHelper.BO2Json(bo);
        vLogger.info("login activity service  data is  :" + data);
        sendMessage(data);
        // The request is returned unchanged. The login handler processes the message later on its
        // own thread, so its result never shows up in this return value.
        return bo;
    }

    /**
     * Will generate the error object contains code, msg.
     * @param code    status code
     * @param msg     error message
     * @return        Error type object
     */
    private BusiObj genErrorBo(String code, String msg) {
        BusiObj bo = new BusiObj();
        bo.setString(ServiceField.ss_command.name(), code);
        // Every error object built here carries result "0", and the code goes in the command
        // field.
        bo.setString(ServiceField.result.name(), "0");
        bo.setString(ServiceField.message.name(), msg);
        return bo;
    }

    /**
     * Send the data to the login handler
     * @param data   json data
     */
    private void sendMessage(String data) {
        // All login messages use what, arg1 and arg2 equal to 1. The receiver can tell them apart
        // only by the JSON string in obj.
        int what = 1;
        int arg1 = 1;
        int arg2 = 1;
        sendMessage(what, arg1, arg2, data);
    }

    /**
     * send the data to the login handler.
     * @param what     message code
     * @param arg1     first argument
     * @param arg2     second argument
     * @param data     json data
     */
    private void sendMessage(int what, int arg1, int arg2, String data) {
        if (null == mHandler) {
            vLogger.info("login handler is null,so can't send message...");
            return;
        }
        mHandler.obtainMessage(what, arg1, arg2, data).sendToTarget();
    }

}
