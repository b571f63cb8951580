/*
 * Defines the event IDs and labels reported to TalkingData through TCAgent, plus three event
 * overloads that fall back to the simpler call when extra data is absent. The strings are sent
 * exactly as written, so editing a value reports the action under a different name.
 */
package com.lordetor.vpn.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class TDEvents {
    /**
     * VPN按钮操作
     */
    public final static String Event_VPNAction = "VPN按钮";
    public final static String Label_VPNAction_Start = "启动连接";
    public final static String Label_VPNAction_End = "断开连接";

    /**
     * 切换线路
     */
    public final static String Event_SwitchNode = "切换线路";
    public final static String Label_SwitchNode_Smart = "最佳线路";

    /**
     * 切换语言
     */
    public final static String Event_SwitchLanguage = "语言切换";
    public final static String Label_SwitchLanguage_CN = "中文";
    public final static String Label_SwitchLanguage_EN = "英文";
    public final static String Label_SwitchLanguage_AR = "阿拉伯语";

    /**
     * 分配账号
     */
    public static final String Event_AllocationAccount = "分配账号";
    public static final String Label_AllocationAccount_Skip = "跳过";
    public final static String Label_AllocationAccount_Regist = "注册";
    public final static String Label_AllocationAccount_Login = "登录";

    /**
     * 注册页面
     */
    public static final String Event_Regist = "注册";

    /**
     * 登录页面
     */
    public static final String Event_Login = "登录";

    /**
     * 忘记密码
     */
    public static final String Event_ForgetPassword = "忘记密码";


    /**
     * 个人资料
     */
    public static final String Event_UserCenter = "个人资料";
    public static final String Label_UserCenter_ModifyPassword = "修改密码";
    public static final String Label_UserCenter_ModifyEmail = "修改邮箱";
    public static final String Label_UserCenter_Exit = "退出登录";


    /**
     * 购买会员
     */
    public static final String Event_BuyMember = "购买会员";
    public static final String Label_BuyMember_Rule = "规则说明";

    /**
     * 关于我们
     */
    public static final String Event_About = "关于我们";
    public static final String Label_About_UserRule = "用户须知";
    public static final String Label_About_Wechat = "微信";
    public static final String Label_About_QQ = "QQ群";
    public static final String Label_About_Weibo = "微博";
    public static final String Label_About_Facebook = "Facebook";
    public static final String Label_About_Twitter = "Twitter";
    public static final String Label_About_Email = "邮箱";

    /**
     * 帮助与反馈
     */
    public static final String Event_Help = "帮助反馈";

    /**
     * Sends the event with no label and no parameters.
     */
    public static void event(Context ctx, String EVENT_ID) {
        TCAgent.onEvent(ctx, EVENT_ID);
    }

    /**
     * An empty or null label falls back to the label-free call instead of sending a blank label.
     */
    public static void event(Context ctx, String EVENT_ID, String EVENT_LABEL) {
        if (TextUtils.isEmpty(EVENT_LABEL)) {
            event(ctx, EVENT_ID);
            return;
        }
        TCAgent.onEvent(ctx, EVENT_ID, EVENT_LABEL);
    }

    /**
     * A null or empty map falls back to the label-only overload, which may fall back again, so
     * event(ctx, id, "", null) ends up as a bare event.
     */
    public static void event(Context ctx, String EVENT_ID, String EVENT_LABEL, Map kv) {
        if (kv == null || kv.isEmpty()) {
            event(ctx, EVENT_ID, EVENT_LABEL);
            return;
        }
        TCAgent.onEvent(ctx, EVENT_ID, EVENT_LABEL, kv);
    }
}
