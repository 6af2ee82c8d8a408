/*
 * Turns a link inside a text span into a tap that opens a bottom-anchored action dialog, coloured
 * with a resource colour. onClick picks the action id and layout from the link prefix ("callto:",
 * "mailto:", or anything else). The inner LinkOperateDialog wires the buttons of that layout. Its
 * performAction strips the prefix and either dials, emails, opens the browser, copies, or adds a
 * contact. One static dialog reference is shared by every span, so a new tap first dismisses the
 * dialog an earlier tap left open.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.android.linkmessenger.ui.widget.ClickPreventableTextView;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.InputMethodUtil;

/**
 * 检查链接处理
 */
@SuppressLint("DefaultLocale")
public final class LinkClickableSpan extends ClickableSpan {
    /**
     * Holds a color resource id, not a color value; updateDrawState resolves it through the
     * context's resources on every draw.
     */
    private int                linkColor;      // 链接颜色
    /**
     * Public and false by default; the dialog reads it when deciding whether the copy button may
     * be hidden for this sender.
     */
    public boolean             readOnly;       // 判断是否只读属性
    private String             link;
    private final Context      mContext;
    /**
     * Static, so it is shared across all span instances: each new tap dismisses whatever dialog
     * the previous tap stored here before replacing it.
     */
    private static LinkOperateDialog linkDialog;       // 处理网络链接码的弹出窗口
    /**
     * Used only as the key for looking up the sender's Friend record when the dialog decides on
     * the copy button.
     */
    private final String       userName;

    /**
     * @param mContext
     * @param link
     * @param userName 发送人ID
     * @param linkColor 颜色
     */
    public LinkClickableSpan(Context mContext, String link, String userName, int linkColor) {
        super();
        this.mContext = mContext;
        this.link = link;
        this.userName = userName;
        // The stored value is the resource id that updateDrawState passes to getColor.
        this.linkColor = R.color.content_text_clickable_color;
    }

    /**
     * The superclass method is not called, so the span text gets no underline from ClickableSpan,
     * only this color.
     */
    @Override
    public final void updateDrawState(TextPaint tPaint) {
        // 设置文字颜色
        tPaint.setColor(mContext.getResources().getColor(linkColor));
    }

    /**
     * 继续ClickableSpan类的点击事件 提供转发功能
     */
    @Override
    @SuppressLint("DefaultLocale")
    public final void onClick(View widget) {
        // 如果view是自定义类型的话，则是防止点击穿透问题
        if ((widget) instanceof ClickPreventableTextView) {
            // A click that arrives while the view reports inTouchEvent is dropped entirely: no
            // keyboard hiding and no dialog.
            ClickPreventableTextView textView = (ClickPreventableTextView) widget;
            if (textView.inTouchEvent) {
                return;
            }
            textView.ignoreNextClick = true;
        }
        // 点击Clickable时，收起输入法
        if (mContext != null) {
            // Requires mContext to be an Activity; any other non-null Context makes this cast
            // throw ClassCastException.
            InputMethodUtil.hideSoftInput(((Activity) mContext).getCurrentFocus());
        }
        // 处理网络链接转发
        if (!TextUtils.isEmpty(link)) {
            // Closes the dialog a previous span tap may still be showing, so only the newest one
            // stays tracked in the static field.
            if (linkDialog != null) {
                linkDialog.dismiss();
            }
            linkDialog = new LinkOperateDialog(mContext);
            if (link.startsWith("callto:")) {
                // None of 34, 35 or 36 has its own case in performAction, so the main button of
                // each layout lands in the default branch, which checks the prefix again.
                linkDialog.setLink(link, 36);
                linkDialog.showDialog(R.layout.dialog_link_call_operate);
            } else if (link.startsWith("mailto:")) {
                linkDialog.setLink(link, 34);
                linkDialog.showDialog(R.layout.dialog_link_mail_operate);
            } else {
                linkDialog.setLink(link, 35);
                linkDialog.showDialog(R.layout.dialog_link_url_operate);
            }
        }
    }

    /**
     * 内部类，处理网络链接码的弹出窗口
     */
    final class LinkOperateDialog extends Dialog implements View.OnClickListener {
        /**
         * The raw link, prefix included; performAction overwrites it with the stripped form once a
         * button is pressed.
         */
        private String mLink;             // 链接
        /**
         * Passed to performAction when the main call, mail or link button is pressed; set together
         * with mLink by setLink.
         */
        private int mActionId;            // 转发功能的标识
        private Window window = null;     // 对话框

        /**
         * Constructor.
         * @param context
         */
        public LinkOperateDialog(Context context) {
            // Android only accepts requestWindowFeature before any content is added, so it runs
            // here ahead of the setContentView in showDialog.
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        /**
         * 设置链接
         * @param link
         * @param actionId
         */
        public final void setLink(String link, int actionId) {
            // Must be called before showDialog, because the button handlers read mLink and
            // mActionId.
            this.mLink = link;
            this.mActionId = actionId;
        }

        /**
         * 显示对话框
         * @param resId
         */
        public final void showDialog(int resId) {
            // The content is set first so the findViewById calls below can find anything; every
            // layout passed here must contain tv_cancel.
            setContentView(resId);
            // tv_cancel has no case in onClick, so pressing it only dismisses the dialog.
            findViewById(R.id.tv_cancel).setOnClickListener(this);
            switch (resId) {
            case R.layout.dialog_link_call_operate:// 打电话，复制，添加联系人
                /** 打电话 */
                Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(userName);
                // 只读且该好友不允许复制时，隐藏复制按钮
                if (friend != null && readOnly && !FriendSettingUtils.isSecretChatCopy(friend)) {
                    findViewById(R.id.tv_copy).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tv_copy).setOnClickListener(this);
                    findViewById(R.id.tv_copy).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.tv_callto).setOnClickListener(this);
                // 添加联系人
                findViewById(R.id.tv_addcontact).setOnClickListener(this);
                break;
            // This layout is reached only from performAction with id 37, after the add-contact
            // button of the call dialog.
            case R.layout.dialog_link_callselect_operate:// 选择联系人
                // 添加联系人(原联系人)
                findViewById(R.id.tv_addcontactold).setOnClickListener(this);
                // 添加联系人(新建联系人)
                findViewById(R.id.tv_addcontactnew).setOnClickListener(this);
                break;
            case R.layout.dialog_link_mail_operate:// 发邮件，复制
                /** 发送邮件 */
                friend = ImCoreProvider.getInstance().getContactModule().getFriend(userName);
                // 只读且该好友不允许复制时，隐藏复制按钮
                if (friend != null && readOnly && !FriendSettingUtils.isSecretChatCopy(friend)) {
                    findViewById(R.id.tv_copy).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tv_copy).setOnClickListener(this);
                    findViewById(R.id.tv_copy).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.tv_mailto).setOnClickListener(this);
                break;
            case R.layout.dialog_link_url_operate:// 跳转，复制
                /** 跳转 */
                friend = ImCoreProvider.getInstance().getContactModule().getFriend(userName);
                // 只读且该好友不允许复制时，隐藏复制按钮
                if (friend != null && readOnly && !FriendSettingUtils.isSecretChatCopy(friend)) {
                    findViewById(R.id.tv_copy).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.tv_copy).setOnClickListener(this);
                    findViewById(R.id.tv_copy).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.tv_linkto).setOnClickListener(this);
                break;
            }
            // 定位到底部
            int screenHeight = DisplayUtil.getScreenHeight();
            window = getWindow();
            window.setWindowAnimations(R.style.AnimBottom);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.x = 0;
            params.y = screenHeight;
            window.setAttributes(params);

            // Touching outside the dialog cancels it without running any action.
            setCanceledOnTouchOutside(true);
            show();
        }

        /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
        @Override
        public final void onClick(View v) {
            // Dismisses before dispatching, so every button, including ones with no case below,
            // closes this dialog.
            dismiss();
            switch (v.getId()) {
            case R.id.tv_callto:
            case R.id.tv_mailto:
            case R.id.tv_linkto:
                // Trace: for "callto:12345", tv_callto passes id 36, the default branch strips the
                // prefix, and IntentHelper.dialPhone receives "12345".
                performAction(LinkClickableSpan.this.mContext, mLink, mActionId);
                break;
            case R.id.tv_addcontact:
                // Id 37 does not act directly; it opens a second dialog where the user chooses an
                // existing or a new contact.
                performAction(LinkClickableSpan.this.mContext, mLink, 37);
                break;
            case R.id.tv_copy:
                performAction(LinkClickableSpan.this.mContext, mLink, 38);
                break;
            case R.id.tv_addcontactnew:
                performAction(LinkClickableSpan.this.mContext, mLink, 40);
                break;
            case R.id.tv_addcontactold:
                performAction(LinkClickableSpan.this.mContext, mLink, 39);
                break;
            }
        }

        /**
         * 转发功能
         * @param context
         * @param uri
         * @param actionId
         */
        private void performAction(Context context, String uri, int actionId) {
            // mLink is replaced by the stripped values below, so later reads see the form without
            // a prefix.
            mLink = uri;
            switch (actionId) {
            case 37: // 选择添加联系人
                // This dialog is a local variable that shadows the static field of the span; it is
                // not stored there, and its link already has "callto:" removed.
                mLink = mLink.replace("callto:", "");
                LinkOperateDialog linkDialog = new LinkOperateDialog(context);
                linkDialog.setLink(mLink, 37);
                linkDialog.showDialog(R.layout.dialog_link_callselect_operate);
                break;
            case 38: // 复制功能
                // 处理各种转发操作
                if (mLink.startsWith("callto:")) {
                    mLink = mLink.replace("callto:", "");
                }
                if (mLink.startsWith("mailto:")) {
                    mLink = mLink.replace("mailto:", "");
                }
                // 处理自定义链接转发
                String privateStr = "com.syvitia.android.linkmessenger://message_private_url/?iggurl=";
                // replace removes every occurrence of the wrapper string; a link without it is
                // copied unchanged.
                mLink = mLink.replace(privateStr, "");
                IntentHelper.copyToClipboard(context, mLink);
                break;
            case 39: // 添加联系人(原联系人)
                // Ids 39 and 40 come from the select-contact dialog, whose link is already
                // stripped, so this replace usually finds nothing to remove.
                mLink = mLink.replace("callto:", "");
                IntentHelper.addContactFromPhone(context, mLink);
                break;
            case 40: // 添加联系人(新建联系人)
                mLink = mLink.replace("callto:", "");
                IntentHelper.insertContact(context, mLink);
                break;
            // Ids 34, 35 and 36 all end up here, and the prefix check decides between dial, email
            // and the in-app browser.
            default: // 正常跳转，打电话，发邮件
                // 处理各种转发操作
                if (mLink.startsWith("callto:")) {
                    mLink = mLink.replace("callto:", "");
                    IntentHelper.dialPhone(context, mLink);
                } else if (mLink.startsWith("mailto:")) {
                    mLink = mLink.replace("mailto:", "");
                    IntentHelper.sendEmail(context, mLink);
                } else {
                    // 处理自定义链接转发
                    String iggstr = "com.syvitia.android.linkmessenger://message_private_url/?iggurl=";
                    // Unwraps the private URL form so the browser opens the inner address; plain
                    // links pass through unchanged.
                    mLink = mLink.replace(iggstr, "");
                    BrowserWebActivity.start(context, null, mLink);
                }
                break;
            }
        }
    }
}
