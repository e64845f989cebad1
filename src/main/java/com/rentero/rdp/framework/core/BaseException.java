package com.rentero.rdp.framework.core;

/**
 * 框架基础异常（非受检异常）
 * <p>
 * 消息中的占位符 %s 和 {} 按顺序由参数填充。
 *
 */
public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * 异常信息按原样使用，不做格式化
     *
     * @param message 异常信息
     */
    public BaseException(String message) {
        super(message);
    }

    /**
     * 用参数填充异常信息中的占位符
     *
     * @param message 异常信息，可含 %s 或 {} 占位符
     * @param args    参数
     */
    public BaseException(String message, Object[] args) {
        super(formatMessage(message, args));
    }

    /**
     * 填充占位符，{} 与 %s 同样处理
     *
     * @param message 异常信息
     * @param args    参数
     * @return 填充后的信息
     */
    static String formatMessage(String message, Object[] args) {
        return String.format(message.replace("{}", "%s"), args);
    }
}
