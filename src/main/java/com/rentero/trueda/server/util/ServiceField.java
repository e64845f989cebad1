package com.rentero.trueda.server.util;

/**
 * <p>
 *     服务返回对象中的字段名
 * </p>
 * <p>
 *     The constant names are used as the keys (Kotlin reads {@code .name}, Java {@code .name()}).
 * </p>
 */
public enum ServiceField {
    // 命令码
    ss_command,
    // 结果 : "1" 成功, "0" 失败
    result,
    // 消息
    message
}
