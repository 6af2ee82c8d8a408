/*
 * Shows the detail of one nearby user's greetings. `launch` packs a `SayHello` into a parcelable
 * `HelloUserInfo` extra; `onCreate` unpacks it, finishing at once if it is absent, then fills the
 * profile header and gives the user name and ticket to the presenter before `initData`. The
 * presenter drives the screen through the `SayHelloView` callbacks: `showHelloList` fills the
 * history list, `onHelloState` shows or hides the accept-friend block, and the sent, added, error
 * and deleted callbacks clear the progress indicator, show errors or navigate away. The reply and
 * add-friend clicks call the presenter and show progress only when it reports that a request is in
 * flight.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorToast;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.navigation.ChatRouterManager;
import com.syvitia.android.linkmessenger.ui.nearby.presenter.SayHelloPresenterImpl;
import com.syvitia.android.linkmessenger.ui.nearby.view.SayHelloContract;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SexAgeView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.widget.dialog.normal.DialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class HelloDetailActivity extends BaseActivity implements View.OnClickListener, SayHelloContract.SayHelloView {

    /**
     * Backing list of the history adapter; `showHelloList` always refills it with exactly five
     * rows, matching this initial capacity.
     */
    private List<CharSequence> historyItems=new ArrayList<>(5);
    private ListView historyList;
    private ArrayAdapter historyAdapter;
    /**
     * Read from the "userInfo" extra in `onCreate`; when it is missing the activity finishes
     * before any view or presenter call, so every later use can treat it as non-null.
     */
    private HelloUserInfo userInfo;
    private View addFriendButton;
    private View replyButton;
    private View acceptFriendLayout;
    private CheckBox noAccessBox;
    /**
     * Text of the latest reply; empty input is replaced by the default greeting string before
     * sending.
     */
    private String replyMessage;

    /**
     * Created on the first own message and then reused for every own line in the history.
     */
    private ForegroundColorSpan meNameSpan;

    /**
     * Copies the displayed and request fields of the `SayHello` into a `HelloUserInfo` so they
     * travel as a parcelable extra under the key "userInfo", the same key `onCreate` reads.
     */
    static void launch(Context context, SayHello hello){
        HelloUserInfo info = new HelloUserInfo();
        info.userName = hello.getUserName();
        info.nickName = hello.getNickName();
        info.birthDay = hello.getBirthDay();
        info.birthMonth = hello.getBirthMonth();
        info.birthYear = hello.getBirthYear();
        info.opcode = hello.getOpcode();
        info.pcSignature = hello.getPcSignature();
        info.sex = hello.getSex();
        info.pcSmallImgUrl = hello.getPcSmallImgUrl();
        info.ticket = hello.getTicket();
        context.startActivity(new Intent(context, HelloDetailActivity.class).putExtra("userInfo", info));
    }

    @Override
    protected Presenter createPresenter() {
        return new SayHelloPresenterImpl(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null){
            userInfo = intent.getParcelableExtra("userInfo");
        }
        // No extra, or an intent without one, ends the screen here, so `setContentView` and the
        // presenter setup never run.
        if(userInfo == null){
            finish();
            return;
        }
        setContentView(R.layout.activity_nearby_hello_detail);
        setTitle(R.string.nearby_hi_title_detailinfo);

        historyList = (ListView) findViewById(R.id.lv_histroy);
        addFriendButton = findViewById(R.id.btn_add_friend);
        replyButton = findViewById(R.id.btn_reply);
        addFriendButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);

        View infoLayout = findViewById(R.id.layout_info);
        infoLayout.setBackgroundResource(android.R.color.white);
        infoLayout.findViewById(R.id.divider_view).setVisibility(View.GONE);
        // Tapping the header falls into the `layout_info` case of `onClick` and opens the sender's
        // profile.
        infoLayout.setOnClickListener(this);

        acceptFriendLayout = findViewById(R.id.layout_accept_friend);
        // Kept hidden until the presenter reports through `onHelloState(true)`.
        acceptFriendLayout.setVisibility(View.GONE);
        noAccessBox = (CheckBox) acceptFriendLayout.findViewById(R.id.privilege_noaccess_box);

        ((AvatarImageView)findViewById(R.id.av_avatar)).loadAvatar(userInfo.userName, userInfo.sex, userInfo.pcSmallImgUrl);
        ((OfficeTextView)findViewById(R.id.tv_name)).setTextValue(userInfo.nickName);
        TextView signature = (TextView)findViewById(R.id.tv_signature);
        // A null or empty signature hides the line instead of showing an empty row.
        if(TextUtils.isEmpty(userInfo.pcSignature)){
            signature.setVisibility(View.GONE);
        } else {
            signature.setVisibility(View.VISIBLE);
            signature.setText(MentionTextUtils.appendZeroWidthSpace(userInfo.pcSignature));
        }
        ((SexAgeView)findViewById(R.id.tv_age_sex)).setBirthdayAndSex(userInfo.birthYear, userInfo.birthMonth, userInfo.birthDay, userInfo.sex);

        ((SayHelloContract) getPresenter()).setUserInfo(userInfo.userName, userInfo.ticket);
        // Runs after `setUserInfo`, so whatever loading `initData` triggers already has the user
        // name and ticket.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SayHelloContract) getPresenter()).refreshHelloState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_add_friend:{
                // The checkbox state goes to `requestFriend`; when it is checked, an extra
                // statistics event is recorded before the common add-friend event.
                boolean flag = noAccessBox.isChecked();
                boolean loading =((SayHelloContract) getPresenter()).requestFriend(flag);
                // Progress is shown only when the presenter says a request started;
                // `onFriendAdded` or `onFriendError` hides it again.
                if(loading){
                    showProgress(true);
                }
                if(flag) {
                    StatisticsAgent.getInstance().onEvent("03050206");
                }
                StatisticsAgent.getInstance().onEvent("03050205");
                break;
            }
            case R.id.btn_reply:{
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // The dialog is dismissed first, and then the typed text is read back from
                        // the dialog's input field through `DialogUtils`.
                        dlg.dismiss();
                        EditText editText = DialogUtils.getPasswordField(dlg);
                        replyMessage = editText.getText().toString();
                        if(TextUtils.isEmpty(replyMessage)) {
                            replyMessage = getString(R.string.nearby_hi_txt_defaultmsg);
                        }
                        // The sender's opcode and the reply go to the presenter; a true result
                        // means a request is pending until `onHelloSent` or `onSendHelloError`
                        // hides the progress.
                        boolean loading = ((SayHelloContract) getPresenter()).sendHello(userInfo.opcode, replyMessage);
                        if(loading){
                            showProgress(true);
                        }
                        StatisticsAgent.getInstance().onEvent("03050204");
                    }
                };
                DialogBuilder builder = DialogUtils.createNormalDialogBuilder(this);
                View view1= View.inflate(this, R.layout.dialog_input_content, null);
                builder.mView = view1;
                builder.setTitle(R.string.nearby_title_hi);
                builder.setPositiveButton(R.string.common_btn_send, okListener);
                builder.setNegativeButton(R.string.btn_cancel, null);

                EditText editText = (EditText)view1.findViewById(R.id.edt_pwd);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                // The length filter and the counter watcher share the 50-character limit.
                // Changing one without the other makes the counter disagree with what can be
                // typed.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                TextView charCountView = (TextView)view1.findViewById(R.id.tv_input_chars);
                TextWatcher textWatcher = new DialogUtils.CharCountWatcher(50, charCountView);
                // Calling the watcher once with null fills the counter before the user types
                // anything.
                textWatcher.afterTextChanged(null);
                editText.addTextChangedListener(textWatcher);
                Dialog dialog = builder.create();
                // Clearing `FLAG_ALT_FOCUSABLE_IM` lets the soft keyboard open for the dialog's
                // edit field.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.show();
                StatisticsAgent.getInstance().onEvent("03050203");
                break;
            }
            case R.id.layout_info:{
                ProfileNavigator.openProfile(this, userInfo.userName, userInfo.nickName, 3);
                break;
            }
        }
    }

    @Override
    public final void showHelloList(List<SayHello> list) {
        // A null or empty list leaves the current rows and adapter untouched.
        if(list != null && list.size() > 0){
            int len = list.size();
            // Picks a five-row window over the end of the list. With 8 entries, `pos` is 3 and
            // `max` is 8, so indices 3 to 7 are shown. With 2 entries, `pos` is 0 and `max` is 5,
            // so the 2 messages are followed by 3 empty rows.
            int pos = len - 5;
            if(pos <= 0){
                pos = 0;
            }
            historyItems.clear();

            int max = len > 5?len:5;
            for(int i = pos; i < max; ++i){
                CharSequence content;
                if(i < len) {
                    SayHello hello = list.get(i);
                    String msg = hello.getContent();
                    // A missing content is shown as the default greeting text, the same string
                    // used for an empty reply.
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.nearby_hi_txt_defaultmsg);
                    }
                    // Entries with scene 1000101 get the "me" prefix and are colored across their
                    // whole text; all others are prefixed with the sender's nick name, brackets
                    // stripped, and a colon.
                    if (hello.getScene() == 1000101) {
                        msg = getString(R.string.nearby_hi_txt_me) + msg;
                        if (meNameSpan == null) {
                            meNameSpan = new ForegroundColorSpan(getResources().getColor(R.color.content_text_clickable_color));
                        }
                        SpannableString spannableString = new SpannableString(msg);
                        spannableString.setSpan(meNameSpan, 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        content = spannableString;
                    } else {
                        final String name = ContactNameUtil.stripBrackets(hello.getNickName());
                        msg = name + ":" + msg;
                        content = msg;
                    }
                } else {
                    content = "";
                }
                historyItems.add(content);
            }
            // init adapter
            if(historyAdapter == null){
                historyAdapter = new ArrayAdapter(this, R.layout.item_hello_detail, historyItems);
                historyList.setAdapter(historyAdapter);
            } else {
                historyAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onHelloState(boolean flag) {
        // Top margin for the reply button: 0 when the accept-friend block is visible above it,
        // 26dp converted to pixels when the block is gone.
        int sum = 0;
        if(flag){
            acceptFriendLayout.setVisibility(View.VISIBLE);
        } else {
            acceptFriendLayout.setVisibility(View.GONE);
            sum = DisplayUtil.dpToPx(26.0F);
        }
        // The cast needs the reply button's parent to supply margin layout params; `requestLayout`
        // applies the new margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) replyButton.getLayoutParams();
        params.topMargin = sum;
        replyButton.requestLayout();
    }

    @Override
    public void onHelloSent() {
        showProgress(false);
    }

    @Override
    public void onSendHelloError(int errorCode) {
        showProgress(false);
        // The toast is skipped once the activity is finishing.
        if(!isFinishing()){
            ErrorToast.showErrorToast(errorCode);
        }
    }

    @Override
    public void onFriendAdded() {
        showProgress(false);
        if(!isFinishing()){
            // A successful add opens a chat with this user and closes the detail screen.
            ChatRouterManager.getInstance().startChat(this, userInfo.userName);
            finish();
        }
    }

    @Override
    public void onFriendError(int errorCode) {
        showProgress(false);
        if(!isFinishing()){
            ErrorToast.showErrorToast(errorCode);
        }
    }

    @Override
    public void onFriendDeleted() {
        // Opens the user's default profile and closes this screen.
        ProfileNavigator.openProfileDefault(this, userInfo.userName, userInfo.nickName);
        finish();
    }

    /**
     * Parcelable carrier for the greeting sender's data. `writeToParcel` and the `Parcel`
     * constructor must handle the fields in the same order and with the same types; adding a field
     * means changing both.
     */
    public static class HelloUserInfo implements Parcelable {

        public String userName;
        public String nickName;
        public int sex;
        public int birthYear;
        public int birthMonth;
        public int birthDay;
        public int opcode;
        public String pcSignature;
        public String pcSmallImgUrl;
        public String ticket;

        public HelloUserInfo() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.userName);
            dest.writeString(this.nickName);
            dest.writeInt(this.sex);
            dest.writeInt(this.birthYear);
            dest.writeInt(this.birthMonth);
            dest.writeInt(this.birthDay);
            dest.writeInt(this.opcode);
            dest.writeString(this.pcSignature);
            dest.writeString(this.pcSmallImgUrl);
            dest.writeString(this.ticket);
        }

        protected HelloUserInfo(Parcel in) {
            this.userName = in.readString();
            this.nickName = in.readString();
            this.sex = in.readInt();
            this.birthYear = in.readInt();
            this.birthMonth = in.readInt();
            this.birthDay = in.readInt();
            this.opcode = in.readInt();
            this.pcSignature = in.readString();
            this.pcSmallImgUrl = in.readString();
            this.ticket = in.readString();
        }

        /**
         * Needed by `Parcelable` so `getParcelableExtra` in `onCreate` can rebuild the object.
         */
        public static final Creator<HelloUserInfo> CREATOR = new Creator<HelloUserInfo>() {
            @Override
            public HelloUserInfo createFromParcel(Parcel source) {
                return new HelloUserInfo(source);
            }

            @Override
            public HelloUserInfo[] newArray(int size) {
                return new HelloUserInfo[size];
            }
        };
    }
}
