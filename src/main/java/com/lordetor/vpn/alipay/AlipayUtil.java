/*
 * Starts Alipay payment and authorization off the calling thread and hands their results to an
 * AliCallBack. Pay and authV2 each run a blocking SDK call in a new Thread, put the returned map
 * in a Message tagged PAY_CODE or AUTH_CODE, and send it to mHandler. handleMessage then wraps the
 * map in a PayResult or AuthResult and calls the matching callBack overload on the handler's
 * thread. The Activity passed in is used both for the SDK tasks and for the warning dialog.
 */
package com.lordetor.vpn.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AlipayUtil {

    /**
     * These what-codes tell handleMessage which result type msg.obj holds, so the two values must
     * stay distinct.
     */
    private static final int PAY_CODE = 1001;
    private static final int AUTH_CODE = 1002;
    // Auth configuration placeholders; authV2 only shows a warning while any is empty
    private static final String PID = "";
    private static final String APPID = "";
    private static final String RSA2_PRIVATE = "";
    private static final String TARGET_ID = "";
    private Activity context;
    private AliCallBack callBack;

    public AlipayUtil(Activity context, AliCallBack callBack) {
        this.context = context;
        this.callBack = callBack;

    }

    /**
     * The order string goes to payV2 as given; this method adds nothing to it, and the outcome
     * arrives later through callBack.call(PayResult).
     */
    public void Pay(final String mOrderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                Map<String, String> result = alipay.payV2(mOrderInfo, true);
                Message msg = new Message();
                msg.obj = result;
                msg.what = PAY_CODE;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void authV2() {
        if (TextUtils.isEmpty(PID) || TextUtils.isEmpty(APPID)
                || TextUtils.isEmpty(RSA2_PRIVATE)
                || TextUtils.isEmpty(TARGET_ID)) {
            new AlertDialog.Builder(context).setTitle("警告").setMessage("需要配置PARTNER |APP_ID| RSA_PRIVATE| TARGET_ID")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialoginterface, int i) {
                        }
                    }).show();
            return;
        }

        // The auth string is the encoded parameter list, then '&', then a sign computed over the
        // same map, so info and sign must come from this one authInfoMap.
        Map<String, String> authInfoMap = OrderInfoUtil2_0.buildAuthInfoMap(PID, APPID, TARGET_ID, true);
        String info = OrderInfoUtil2_0.buildOrderParam(authInfoMap);

        String sign = OrderInfoUtil2_0.getSign(authInfoMap, RSA2_PRIVATE, true);
        final String authInfo = info + "&" + sign;
        Runnable authRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(context);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);

                Message msg = new Message();
                msg.what = AUTH_CODE;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs AlipayUtil, so
     * callbacks run there (the main thread when built in an Activity); msg.obj is cast to a Map
     * because both runnables only ever send one.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_CODE: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    callBack.call(payResult);
                    break;
                }
                case AUTH_CODE: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    callBack.call(authResult);
                    break;
                }
                default:
                    break;
            }
        }
    };

}
