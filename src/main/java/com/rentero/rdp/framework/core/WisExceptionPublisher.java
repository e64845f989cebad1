package com.rentero.rdp.framework.core;

/**
 * 异常发布工具
 * <p>
 * 只生成异常并返回，由调用方决定是否抛出：
 * {@code throw WisExceptionPublisher.publishBusinessException(info, objs);}
 *
 */
public final class WisExceptionPublisher {

    private WisExceptionPublisher() {
    }

    /**
     * 生成业务异常
     *
     * @param info 异常信息，可含 %s 或 {} 占位符
     * @param objs 参数
     * @return 业务异常
     */
    public static BaseException publishBusinessException(String info, Object... objs) {
        return new BaseException(info, objs);
    }
}
