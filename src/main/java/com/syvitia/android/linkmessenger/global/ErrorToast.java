/*
 * Turns integer result codes into localized, user-facing strings and shows them as short toasts.
 * All three methods read the static appContext field. getErrorMessage resolves each code through
 * one switch over string resources, and the two toast methods pass its result to Toast.makeText.
 * Until appContext is assigned, getErrorMessage yields an empty string. toastIfError skips the
 * codes -65535, -65534 and -1 and reports whether it showed anything, while showErrorToast shows
 * the message for every code.
 */
package com.syvitia.android.linkmessenger.global;

import android.content.Context;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.utils.AppUtils;

/**
 * Holds only static state and static methods, so callers use it without creating an instance.
 */
public final class ErrorToast {
    /**
     * Package-private and static, so one context is shared by every caller. Nothing in this class
     * assigns it, so code in the same package has to set it before any message can be resolved.
     */
    static Context appContext;

    /**
     * Matches the code against the case labels below and loads the matching string resource. A
     * code with no label falls to the default, which puts the code itself into a generic message,
     * so getErrorMessage(999) returns error_unified_server_txt filled with 999. Negative codes
     * cover account, verification, chatroom and transport results, 1 to 11 cover group-member
     * operations, 102 is a connection failure, and 201 to 212 cover post and comment results.
     */
    public static String getErrorMessage(int error) {
        // Local copy of the shared field, used for the null check and by cases -48 to -41; all
        // other cases read appContext directly.
        Context context = appContext;
        String result = "";
        // With no context no resource can be loaded, so the empty string comes back instead of a
        // message and no case is evaluated.
        if (null == context) {
            return result;
        }

        // The labels are not in numeric order; a switch matches by value, so placement does not
        // matter, but each code may appear only once because the compiler rejects duplicate
        // labels. A new case needs its own break, or it falls through into the case below it.
        switch (error) {
            case -49:
                result = appContext.getString(R.string.err_txt_is_chatroom_contact);
                break;
            case -48:
                result = context.getString(R.string.err_txt_system_account);
                break;
            case -47:
                result = context.getString(R.string.err_txt_cdn_upload);
                break;
            case -46:
                result = context.getString(R.string.err_txt_lbsfind_maxtake);
                break;
            case -45:
                result = context.getString(R.string.err_txt_chatroom_closed);
                break;
            case -44:
                result = context.getString(R.string.err_txt_chatroom_notexist);
                break;
            case -43:
                result = context.getString(R.string.err_txt_is_not_owner);
                break;
            case -42:
                result = context.getString(R.string.err_txt_member_toomuch);
                break;
            case -41:
                result = context.getString(R.string.err_txt_readonly);
                break;
            case -40:
                result = appContext.getString(R.string.err_txt_hasmatch);
                break;
            case -39:
                result = appContext.getString(R.string.err_txt_haslike);
                break;
            case -38:
                result = appContext.getString(R.string.err_txt_lbsmatch_count);
                break;
            case -37:
                result = appContext.getString(R.string.err_txt_lbsmatch_invisible);
                break;
            case -36:
                result = appContext.getString(R.string.err_txt_notfind_lbsmatch);
                break;
            case -35:
                result = appContext.getString(R.string.err_txt_notchatroomcontact);
                break;
            case -34:
                result = appContext.getString(R.string.err_txt_need_verify_user);
                break;
            case -33:
                // 黑名单
                result = appContext.getString(R.string.err_txt_blacklist);
                break;
            case -32:
                // 不能发送给自己
                result = appContext.getString(R.string.err_txt_msg_send_self);
                break;
            case -31:
                // 发送失败
                result = appContext.getString(R.string.err_txt_sendmsg);
                break;
            case -30:
                // 码值不匹配
                result = appContext.getString(R.string.err_txt_ticket_notmatch);
                break;
            case -29:
                // 码值不存在或已使用过
                result = appContext.getString(R.string.err_txt_ticket_notexist);
                break;
            case -28:
                // 用户名已经修改过，不能再次修改
                result = appContext.getString(R.string.err_txt_username_hadmod);
                break;
            case -27:
                // 手机号不存在
                result = appContext.getString(R.string.err_txt_mobile_not_exist);
                break;
            case -26:
                // 不符合指定国家代码的手机号码格式
                result = appContext.getString(R.string.err_txt_mobile_format);
                break;
            case -25:
                // 不用手机号码重新注册
                result = appContext.getString(R.string.err_txt_unbind_regbymobile);
                break;
            case -24:
                // 短信验证码已过期，重新获取
                result = appContext.getString(R.string.err_txt_verifycode_timeout);
                break;
            case -23:
                // 验证码不匹配
                result = appContext.getString(R.string.err_txt_verifycode_unmatch);
                break;
            case -22:
                // 验证码不存在
                result = appContext.getString(R.string.err_txt_verifycode_notexist);
                break;
            case -21:
                // 已绑定手机号(不可绑定其他号码)
                result = appContext.getString(R.string.err_txt_user_bind_mobile);
                break;
            case -20:
                // 解绑失败
                result = appContext.getString(R.string.err_txt_mobile_unbinded);
                break;
            case -19:
                // 指定手机号码已经被绑定此帐号
                result = appContext.getString(R.string.err_txt_mobile_binded);
                break;
            case -18:
                // 无高清头像登录
                result = appContext.getString(R.string.err_txt_no_hdheadimg);
                break;
            case -17:
                //Emoji
                result = appContext.getString(R.string.err_txt_emoji_send);
                break;
            case -16:
                // 邮箱不存在
                result = appContext.getString(R.string.err_txt_email_notexist);
                break;
            case -15:
                // 邮箱已被使用
                result = appContext.getString(R.string.err_txt_emailexist);
                break;
            case -14:
                // 用户已经存在
                result = appContext.getString(R.string.err_txt_userexist);
                break;
            case -13:
                // 需要验证信息
                result = appContext.getString(R.string.err_txt_need_verify);
                break;
            case -12:
                // 访问被禁绝
                result = appContext.getString(R.string.err_txt_access_denied);
                break;
            // -2 sits among the -10s. Codes -3 and -5 through -9 have no label anywhere in this
            // switch and reach the default generic message.
            case -2:
                // 参数错误
                result = appContext.getString(R.string.err_txt_arg);
                break;
            case -10:
                // 用户名/密码不正确
                result = appContext.getString(R.string.err_txt_password);
                break;
            case -11:
                // 该用户不存在或已注销
                result = appContext.getString(R.string.err_txt_nouser);
                break;
            case 1:
                //  该用户不存在
                result = appContext.getString(R.string.err_txt_member_nouser);
                break;
            case 2:
                // 非法的群昵称
                result = appContext.getString(R.string.err_txt_member_usernameinvalid);
                break;
            // 5 has no body of its own and falls through to case 3, so both codes show the same
            // blacklist string.
            case 5:
            case 3:
                //群已锁，不能邀请入群和被邀请入群
                result = appContext.getString(R.string.err_txt_member_blacklist);
                break;
            case 4:
                // 不能邀请未认证好友入群
                result = appContext.getString(R.string.err_txt_member_needverifyuser);
                break;
            case 6:
                // 非法用户
                result = appContext.getString(R.string.err_txt_member_err);
                break;
            case 7:
                // 不能操作系统账号
                result = appContext.getString(R.string.err_txt_sys_account);
                break;
            case 8:
                // 用户不是群成员
                result = appContext.getString(R.string.err_txt_member_not_member);
                break;
            case 9:
                // 用户已经是管理员
                result = appContext.getString(R.string.err_txt_member_is_admin);
                break;
            case 10:
                // 用户不是管理员
                result = appContext.getString(R.string.err_txt_member_is_not_admin);
                break;
            case 11:
                // 非法操作,自己不能设置/取消自己为管理员,只有群主可以设置/取消管理员,群主不能被设为管理员
                result = appContext.getString(R.string.err_txt_member_opt_error);
                break;
            // Same resource as -65534 further down, so 102 and -65534 produce identical text.
            case 102:
                // 连接服务器失败
                result = appContext.getString(R.string.err_txt_connect_server_fail);
                break;
            case -178:                 // 图片格式不支持
                result = appContext.getString(R.string.chat_err_img_format);
                break;
            case -85:                  // VK授权获取token失败
                result = appContext.getString(R.string.login_vk_txt_fail);
                break;
            // -84 and -51 both resolve to msg_account_forbidden_no_name.
            case -84:
                result = appContext.getString(R.string.msg_account_forbidden_no_name);
                break;
            // -101 to -103, -106 and -107 have labels; -104 and -105 do not and reach the default.
            case -101:
                // 收件人过多
                result = appContext.getString(R.string.mberr_too_many_rcpts);
                break;
            case -102:
                // 评论内容过长
                result = appContext.getString(R.string.err_txt_sns_comment_too_large);
                break;
            case -103:
                // 年龄变更次数超过上限
                result = appContext.getString(R.string.profile_age_txt_overchange);
                break;
            case -106:
                // 禁用附近的人
                result = appContext.getString(R.string.nearby_tips_fobidden);
                break;
            case -107:
                //禁止发帖
                result = appContext.getString(R.string.error_post_stop_ban_txt);
                break;
            case -56:
                // 用户名称或密码错误
                result = appContext.getString(R.string.err_txt_auth_fail);
                break;
            case -55:
                // 发送短信超出标准资费
                result = appContext.getString(R.string.err_txt_verifycode_unknown_err);
                break;
            case -54:
                // 发送短信时的服务器忙，导致发送失败
                result = appContext.getString(R.string.err_txt_verifycode_busy);
                break;
            case -53:
                // 无效的手机号
                result = appContext.getString(R.string.err_txt_verifycode_bad_number);
                break;
            case -52:
                // 添加自己
                result = appContext.getString(R.string.err_txt_add_self);
                break;
            case -51:
                // 无名正常情况不能提交服务器设置昵称
                result = appContext.getString(R.string.msg_account_forbidden_no_name);
                break;
            case -50:
                // Facebook已经绑定过其他账号
                result = appContext.getString(R.string.err_txt_fb_bind_already);
                break;
            case -57:
                result = appContext.getString(R.string.err_txt_gag);
                break;
            case -58:
                result = appContext.getString(R.string.err_txt_fb_token_invalid);
                break;
            case -59:
                // 重复设置密码
                result = appContext.getString(R.string.err_txt_pwd_exist);
                break;
            case -60:
                // 昵称格式出错
                result = appContext.getString(R.string.err_txt_nickname_format);
                break;
            case -61:
                // 群名称设置的命名格式不合法
                result = appContext.getString(R.string.err_txt_chatroomname_format);
                break;
            case -62:
                // 用户好友达到上限
                result = appContext.getString(R.string.err_txt_contactcount_mylimit);
                break;
            case -63:
                // 用户好友达到对方上限
                result = appContext.getString(R.string.err_txt_contactcount_otherlimit);
                break;
            case -64:
                // 自己建群、加群达到上限
                result = appContext.getString(R.string.err_txt_chatroomcount_mylimit);
                break;
            case -65:
                // 用户添加的群成员个数达到对方上限
                result = appContext.getString(R.string.err_txt_chatroomcount_otherlimit);
                break;
            // -66 and -68 have no labels between -65, -67 and -69, so they reach the default, as
            // do -71, -72 and -75.
            case -67:
                // 群建群达到创建上限
                result = appContext.getString(R.string.err_txt_chatroomcount_createlimit);
                break;
            case -69:
                // 儿童不能进入群
                result = appContext.getString(R.string.err_txt_not_qualified_chatroom_member_not_children);
                break;
            case -70:
                result = appContext.getString(R.string.err_txt_not_qualified_chatroom_member_not_adult);
                break;
            // Apart from the default, this is the only case that passes a format argument.
            // AppUtils.getForceCloseInfo() is substituted into login_man_force_close each time the
            // message is built, so the text reflects that value at call time.
            case -73:
                // 用户被顶号
                result = appContext.getString(R.string.login_man_force_close, AppUtils.getForceCloseInfo());
                break;
            case -74:
                //有人掉线
                result = appContext.getString(R.string.mm_err_user_offline);
                break;
            case -76:
                //加入P2P黑名单
                result = appContext.getString(R.string.mm_err_p2p_blacklist);
                break;
            case -77:
                //需要验证
                result = appContext.getString(R.string.mm_err_p2p_need_verify_user);

                break;
            case -78:
                //对端不支持
                result = appContext.getString(R.string.mm_err_p2p_version_not_support);
                break;
            case -79:
                //老版本不支持
                result = appContext.getString(R.string.secretchat_txt_version_low);
                break;
            // -4 and -11 describe the same situation in their comments but load different
            // resources, mm_err_nouser and err_txt_nouser.
            case -4:
                // 该用户不存在或已注销(MAN接口交互返回错误码)
                result = appContext.getString(R.string.mm_err_nouser);
                break;
            // -201 to -204 and -213 to -217 have labels; -205 to -212 do not and reach the
            // default.
            case -201:
                result = appContext.getString(R.string.mm_err_forbid_join_chatroom);
                break;
            case -202:
                result = appContext.getString(R.string.mm_err_chatroom_forbid_pupil);
                break;
            case -203:
                result = appContext.getString(R.string.mm_err_forbid_create_chatroom);
                break;
            case -204:
                result = appContext.getString(R.string.mm_err_forbid_chatuser);
                break;
            case -213:
                result = appContext.getString(R.string.invite_txt_noidtips);
                break;
            case -214:
                result = appContext.getString(R.string.invite_txt_newidtips);
                break;
            case -215:
                result = appContext.getString(R.string.invite_txt_selftips);
                break;
            case -216:
                result = appContext.getString(R.string.invite_txt_timeover);
                break;
            case -217:
                result = appContext.getString(R.string.invite_txt_overtimetips);
                break;
            // -65535 and -65534, together with -1, are the codes that toastIfError declines to
            // show.
            case -65535:
                // 请求超时
                result = appContext.getString(R.string.err_txt_timeout);
                break;
            case -65534:
                // 连接服务器失败
                result = appContext.getString(R.string.err_txt_connect_server_fail);
                break;
            case -1:
                //系统错误
                result = appContext.getString(R.string.err_txt_sys);
                break;

            // Each of 201 to 212 loads its own resource; 213 and higher positive codes reach the
            // default.
            case 201:   //     垃圾信息, 发帖/评论内容禁止
                result = appContext.getString(R.string.err_txt_sns_spam);
                break;
            case 202:   //     允许回复。但无法发帖
                result = appContext.getString(R.string.err_txt_sns_ban);
                break;
            case 203:   //     允许回复。但无法看帖
                result = appContext.getString(R.string.err_txt_sns_privacy);
                break;
            case 204:   //     已经赞过
                result = appContext.getString(R.string.err_txt_sns_comment_have_like);
                break;
            case 205:   //     权限限制
                result = appContext.getString(R.string.err_txt_sns_comment_not_allow);
                break;
            case 206:   //     client id已存在
                result = appContext.getString(R.string.err_txt_sns_client_id_exist);
                break;
            case 207:   //     all权限
                result = appContext.getString(R.string.err_txt_sns_is_all);
                break;
            case 208:   //     reply权限
                result = appContext.getString(R.string.err_txt_sns_comment_privacy);
                break;
            case 209:   //     comment id错误
                result = appContext.getString(R.string.err_txt_sns_comment_id_error);
                break;
            case 210:   //   不能转发自己的欢迎贴纸！
                result = appContext.getString(R.string.moments_forward_prompt_txt);
                break;
            case 211:   //     您不能删除其他人的动态
                result = appContext.getString(R.string.moment_moments_delete_txt);
                break;
            case 212:   //     您不能删除其他人的评论
                result = appContext.getString(R.string.moment_comments_delete_txt);
                break;

            // Any code without a label ends here, including 0 and positive codes outside 1 to 11,
            // 102 and 201 to 212. The code is passed as the format argument of
            // error_unified_server_txt, so the user still sees which code occurred.
            default:
                // 系统错误
                result = appContext.getString(R.string.error_unified_server_txt, error);
                break;
        }
        return result;
    }

    /**
     * Shows the message and returns true for every code except -65535, -1 and -65534, for which it
     * shows nothing and returns false. No code is treated as success: 0 is not excluded, so
     * toastIfError(0) shows the default message built from 0 and returns true.
     */
    public static boolean toastIfError(int error) {
        if (-65535 != error && -1 != error && -65534 != error) {
            // Toast.makeText must run on a thread with a Looper, normally the main thread. Using
            // appContext here means no Activity is needed to show the toast.
            Toast.makeText(appContext, getErrorMessage(error), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Unconditional counterpart of toastIfError. It shows a toast for every code, including
     * -65535, -65534 and -1, and returns nothing to say that it did so.
     */
    public static void showErrorToast(int pErrCode) {
        Toast.makeText(appContext, getErrorMessage(pErrCode), Toast.LENGTH_SHORT).show();
    }
}
