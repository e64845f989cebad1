package com.rentero.trueda.server.util.webutil.js;

import com.rentero.rdp.framework.core.BusiObj;

/**
 * <p>
 *     调用JS 接口
 * </p>
 */
public interface ICallJs {

    /**
     * <p>
     *     call js with a business object.
     * </p>
     * @param bo  业务对象
     */
    void wvInvoke(BusiObj bo);

    /**
     * call js with string data.
     *
     * @param data data to be passed to the js.
     */
    void wvCall(String data);
}
