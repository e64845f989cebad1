/*
 * Maps each command text to an enum constant that also carries a numeric code string. A static map
 * is built once when the class loads, so getCommandByValue can turn incoming text into a constant,
 * and check reports whether every constant has a distinct text.
 */
package com.rentero.trueda.server.service;

import java.util.EnumSet;
import java.util.HashMap;

/**
 * <p>
 *     Program processing.
 * </p>
 */
public enum TSCommands implements IEnumCommon {

    Login("login", "1000"),
    BindHwAccount("auth", "1001"),
    SendVerifyCode("captcha", "1002");


    private final String value;
    private final String direction;

    TSCommands(String v, String d) {
        this.value = v;
        this.direction = d;
    }


    @Override
    public String getValue() {
        return value;
    }


    public String getDirection() {
        return direction;
    }

    private static final HashMap<String, TSCommands> lookup = new HashMap<>();

    static {
        for (TSCommands s : EnumSet.allOf(TSCommands.class)) {
            lookup.put(s.getValue(), s);
        }
    }

    /**
     * Returns null for any text that does not exactly match a constant's value: "login" yields
     * Login, but "Login" yields null.
     */
    public static TSCommands getCommandByValue(String value) {
        return lookup.get(value);
    }

    @Override
    public boolean check() {
        // Compares the constant count with the number of distinct keys.
        return values().length == lookup.size();
    }
}
