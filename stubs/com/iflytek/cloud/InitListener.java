/* Stand-in for the iFlytek speech SDK's InitListener (com.iflytek.cloud): not a copy; told the init code. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
