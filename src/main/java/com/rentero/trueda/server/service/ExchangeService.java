package com.rentero.trueda.server.service;

import android.content.Context;
import android.os.Handler;

import com.rentero.trueda.server.util.BzUtil;

import java.util.HashMap;

/**
 * <p>
 *      页面交互类
 * </p>
 */
public class ExchangeService {

    // 实例化数据
    private HashMap<String, Context> mHmContext = new HashMap();     // 上下文
    /**
     * Both maps are keyed by the same channel code, and a repeated key replaces the earlier
     * context and handler.
     */
    private HashMap<String, Handler> mHmHandler = new HashMap();     // 处理器


    /**
     * 注册服务
     * @param key       渠道码
     * @param ctx       上下文
     * @param phd       处理器
     */
    public void register(String key, Context ctx, Handler phd) {
        mHmContext.put(key, ctx);
        mHmHandler.put(key, phd);
    }

    /**
     * 注销服务
     * @param key       渠道码
     */
    public void unregister(String key) {
        // Null or whitespace-only keys are ignored, so entries stored under such a key stay in the
        // maps.
        if (BzUtil.isStrNullOrEmpty(key)) {
            return;
        }
        if (mHmHandler.containsKey(key)) {
            mHmHandler.put(key, null);
            mHmHandler.remove(key);
        }
        if (mHmContext.containsKey(key)) {
            mHmContext.put(key, null);
            mHmContext.remove(key);
        }
    }
}
