/* Stand-in for the QQ SDK's IUiListener (com.tencent.tauth): not a copy; the callback the stand-in Tencent
   and UserInfo report through. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
