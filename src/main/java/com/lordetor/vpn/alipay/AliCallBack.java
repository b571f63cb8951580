/*
 * Receiver for Alipay outcomes; subclasses implement all three call overloads, and AlipayUtil's
 * handler invokes the PayResult and AuthResult ones.
 */
package com.lordetor.vpn.alipay;

import android.app.Activity;

public abstract class AliCallBack {

    Activity activity;

    public AliCallBack(Activity activity){
        this.activity = activity;
    }

    public abstract void call(AuthResult authResult);

    public abstract void call(int action, Object data);

    public abstract void call(PayResult payResult);
}
