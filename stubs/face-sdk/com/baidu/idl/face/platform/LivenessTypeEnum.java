// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which can't be had: the liveness action the app sets.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye
}
