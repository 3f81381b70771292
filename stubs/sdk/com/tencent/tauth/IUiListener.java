// Stand-in for the QQ connect SDK (com.tencent.tauth), which no registry serves: the result callbacks.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
