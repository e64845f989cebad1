package com.rentero.rdp.framework.core;

/**
 * 业务服务接口
 *
 */
public interface IService {

    /**
     * 执行服务
     *
     * @param bo 请求对象
     * @return 处理结果
     */
    BusiObj execute(BusiObj bo);
}
