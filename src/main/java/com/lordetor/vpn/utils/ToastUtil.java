/*
 * Shows toast messages from the application context, reusing one plain Toast and one custom banner
 * Toast so that repeated messages replace each other rather than queueing new toasts. showToastBar
 * sends Default to the plain toast and otherwise fills the custom vi_toast view, colouring it by
 * type. makeTextAnim builds the banner once and uses reflection on the toast's internal window
 * params to make it full width at the top with a custom window animation.
 */
package com.lordetor.vpn.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetor.vpn.R;
import com.lordetor.vpn.VpnApplication;

import java.lang.reflect.Field;

public class ToastUtil {
    /**
     * Created on first use and then reused, so a new message changes the text of the same toast.
     */
    private static Toast toast = null;

    private static Toast customToast = null;

    static public void showToast(String message) {
        if (toast == null) {
            toast = Toast.makeText(VpnApplication.getContext(), "", Toast.LENGTH_SHORT);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    public static void showToastBar(Type type, String message) {
        if (type == Type.Default) {
            showToast(message);
            return;
        }
        if (customToast == null) {
            customToast = ToastUtil.makeTextAnim(VpnApplication.getContext());
        }
        // The vi_toast layout must contain a TextView with id tv_message, otherwise this lookup
        // returns null.
        TextView textView = (TextView) customToast.getView().findViewById(R.id.tv_message);
        textView.setText(message);
        // The colour is set on every call because the banner is shared, so a Warning after a Hint
        // turns it from green to red. Default returns earlier and never reaches the default
        // branch.
        switch (type) {
            case Hint:
                customToast.getView().setBackgroundResource(R.color.green);
                break;
            case Warning:
                customToast.getView().setBackgroundResource(R.color.red);
                break;
            default:
                break;
        }
        customToast.show();
    }


    public static Toast makeTextAnim(Context context) {
        Toast toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.vi_toast, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        try {
            // Reach the toast's internal window params via reflection to set the window animation
            Object mTN = getField(toast, "mTN");
            if (mTN != null) {
                Object mParams = getField(mTN, "mParams");
                // Changes apply only when the internal field exists and holds
                // WindowManager.LayoutParams; otherwise the toast keeps its normal window
                // settings.
                if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.type = WindowManager.LayoutParams.TYPE_TOAST;
                    params.setTitle("Toast");
                    // These flags keep the screen on while the banner shows and let touches and
                    // focus pass to the window underneath.
                    params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    params.windowAnimations = R.style.popupStyle;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toast;
    }


    /**
     * getDeclaredField searches only the exact runtime class, not its superclasses. It throws
     * NoSuchFieldException when the name is absent, and makeTextAnim catches that.
     */
    private static Object getField(Object object,
                                   String name) throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(name);
        Object out = null;
        if (field != null) {
            field.setAccessible(true);
            out = field.get(object);
        }
        return out;
    }

    public enum Type {
        Default, Hint, Warning;
    }
}
