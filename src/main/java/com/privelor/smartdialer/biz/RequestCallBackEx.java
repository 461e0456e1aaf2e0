/*
 * Wraps the xUtils request callback so that a success first passes a session check and is then
 * handed to onSuccessEx. Subclasses implement onSuccessEx and onFailure. Because checkSessionKey
 * always returns true, every success currently reaches onSuccessEx.
 */
package com.privelor.smartdialer.biz;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

public abstract class RequestCallBackEx<T> extends RequestCallBack<T>
{
    /**
     * Hook point for validating a response before it is forwarded; returning false would silently
     * drop the success.
     */
    private boolean checkSessionKey(ResponseInfo<T> responseInfo)
    {
        return true;
    }

    public abstract void onSuccessEx(ResponseInfo<T> responseInfo);

    @Override
    public abstract void onFailure(HttpException error, String msg);

    @Override
    public void onSuccess(ResponseInfo<T> responseInfo)
    {
        // 解析sessionKey操作
        if (checkSessionKey(responseInfo))
        {
            onSuccessEx(responseInfo);
        } else
        {
            return;
        }
    }

}
