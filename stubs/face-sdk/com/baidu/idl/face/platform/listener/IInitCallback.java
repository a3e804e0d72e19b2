// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which can't be had: the licence check's callback.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {

    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
