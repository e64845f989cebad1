package com.rentero.trueda.server.service;

/**
 * <p>
 *  枚举公共类
 * </p>
 */
public interface IEnumCommon {

    String getValue();

    /**
     * In TSCommands this is true only when no two constants share a value.
     */
    boolean check();

}
