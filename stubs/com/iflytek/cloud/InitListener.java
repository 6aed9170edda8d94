package com.iflytek.cloud;

/** Stand-in of the iFlytek MSC SDK: told when an engine is ready (code 0). */
public interface InitListener {
    void onInit(int code);
}
