/*
 * Empty-state view for a moments list that starts hidden; the owner must make it visible. It
 * inflates layout_moment_empty and forwards the sharing button to a MomentEmptyListener. It shows
 * a VK import area only in a Russian locale and only for the current user's own moments, and that
 * area launches ImportVKActivity. Title and content stay hidden until setTitle or setContent
 * supplies a string resource. HideToastTask clears and hides the toast text.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.moment.ImportVKActivity;
import com.syvitia.android.linkmessenger.utils.ContactUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.libstatistics.StatisticsAgent;

public class MomentEmptyLayout extends LinearLayout {
    private final String TAG = MomentEmptyLayout.class.getSimpleName();
    public ImageView topImage;
    public Button sharingButton;
    private RelativeLayout importVkLayout;
    private TextView titleText;
    private TextView contentText;
    public TextView toastText;
    private MomentEmptyListener emptyListener;
    public LinearLayout contentLayout;
    public Handler mHandler;
    private String mUserName;
    /**
     * Captured once at construction from the account module; a later change of account is not seen
     * here.
     */
    private String currentUserName;
    /**
     * Picks which statistics event a VK import tap records: 0 selects one event and any other
     * value selects the other; it defaults to 0 until setFlag is called.
     */
    private int flag;

    public MomentEmptyLayout(Context context, String userName) {
        super(context);
        mUserName = userName;
        currentUserName = CoreManager2.getInstance().getAccountModule().getUserName();
        // Inflated without a parent, so the MATCH_PARENT params are passed explicitly when it is
        // added.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_moment_empty, null);

        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        topImage = (ImageView) view.findViewById(R.id.top_img);
        sharingButton = (Button) view.findViewById(R.id.sharing_btn);
        importVkLayout = (RelativeLayout) view.findViewById(R.id.import_vk_rl);
        titleText = (TextView) view.findViewById(R.id.title_txt);
        contentText = (TextView) view.findViewById(R.id.content_txt);
        toastText = (TextView) view.findViewById(R.id.toast_txt);

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emptyListener != null) {
                    emptyListener.onSharingClick();
                }
            }
        });
        importVkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImportVKActivity.launch(getContext());
                if(flag == 0){
                    StatisticsAgent.getInstance().onEvent("02046000");
                }else {
                    StatisticsAgent.getInstance().onEvent("02047000");
                }
            }
        });
        contentText.setVisibility(GONE);
        titleText.setVisibility(GONE);
        // VK import is offered only on the current user's own moments
        if (ContactUtils.isRussianLocale()) {
            // An empty user name counts as the current user.
            if (TextUtils.isEmpty(mUserName) || mUserName.equals(currentUserName)) {
                importVkLayout.setVisibility(VISIBLE);
            } else {
                importVkLayout.setVisibility(GONE);
            }
        } else {
            importVkLayout.setVisibility(GONE);
        }
        setVisibility(GONE);
    }

    public void setFlag(int flag){
        this.flag = flag;
    }

    public void setContent(int content){
        // Takes a string resource id, not literal text, and makes the content line visible.
        contentText.setText(content);
        contentText.setVisibility(VISIBLE);
    }

    public void setTitle(int title){
        // Takes a string resource id and makes the title visible.
        titleText.setText(title);
        titleText.setVisibility(VISIBLE);
    }

    public void setVKImportLayoutByStatus(boolean enable) {
        // Only the enabled state and background change; visibility is untouched, and outside a
        // Russian locale the call does nothing because the area is hidden anyway.
        if (ContactUtils.isRussianLocale()) {
            importVkLayout.setEnabled(enable);
            if(enable){
                importVkLayout.setBackgroundResource(R.drawable.btn_general_blue_selector);
            }else{
                importVkLayout.setBackgroundResource(R.drawable.btn_gray_radius);
            }
        }
    }

    public void setMomentEmptyLayoutListener(MomentEmptyListener listener) {
        this.emptyListener = listener;
    }
    public interface MomentEmptyListener {
        void onSharingClick();
    }

    /**
     * Runnable that clears and hides the layout's toast text; it keeps only a reference to the
     * layout.
     */
    public static final class HideToastTask implements Runnable {

        final MomentEmptyLayout layout;

        public HideToastTask(MomentEmptyLayout emptyLayout) {
            super();
            layout = emptyLayout;
        }
        @Override
        public final void run() {
            // Does nothing when the context or the toast view is missing.
            if (layout.getContext() == null || layout.toastText == null) {
                return;
            } else {
                layout.toastText.setText("");
                layout.toastText.setVisibility(View.GONE);
                return;
            }
        }
    }
}
