/*
 * Lets the user pick a discussion-group category (family, colleague, classmate or other); each row
 * opens CreateDiscussionGroupActivity with a numeric group type and logs its own statistics event.
 * The ContactsPresenter built here has empty callbacks and is queried only for canInvite(). That
 * answer decides whether the tip text gets a tappable, colored link with a trailing arrow image
 * that opens the points page in PointWebViewActivity. An RESULT_OK returned under request code 1
 * closes this screen.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.browser.PointWebViewActivity;
import com.syvitia.android.linkmessenger.ui.contacts.view.ContactsView;
import com.syvitia.android.linkmessenger.ui.contacts.presenter.ContactsPresenter;
import com.syvitia.android.linkmessenger.ui.widget.NoUnderlineClickSpan;
import com.syvitia.android.linkmessenger.utils.SpanUtils;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 添加创建活动-讨论组，讨论组分类界面
 */
public class CreateDiscussionGroupTypeActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request code checked in onActivityResult; the parameter there has the same name, so the
	 * field must be read as this.requestCode.
	 */
	private final int requestCode = 1;
	
    private RelativeLayout familyLayout, colleagueLayout, classmateLayout, otherLayout;
    private TextView detailsText;
    
    /**
     * Shared by the color span and the link text color; Color.parseColor needs the "#RRGGBB" form.
     */
    private final String linkColor = "#7b4300";
    
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, CreateDiscussionGroupTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected final Presenter createPresenter() {
        // The callbacks are left empty, so friend loading has no effect on this screen.
        return new ContactsPresenter(new ContactsView.Callback() {
            @Override
            public void onFriendsLoaded() {

            }

            @Override
            public void onFriendsChanged(List<Friend> friends) {

            }

            @Override
            public void onUsersAdded(String[] arg0) {
            
            }

            @Override
            public void onLoadFailed() {
            
            }
        });
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_type);
        setTitle(R.string.add_create_talk);
		showBackButton();
        
        familyLayout = (RelativeLayout) findViewById(R.id.family_rl);
        colleagueLayout = (RelativeLayout) findViewById(R.id.colleague_rl);
        classmateLayout = (RelativeLayout) findViewById(R.id.classmate_rl);
        otherLayout = (RelativeLayout) findViewById(R.id.other_rl);
        detailsText = (TextView) findViewById(R.id.details_txt);
        
        familyLayout.setOnClickListener(this);
        colleagueLayout.setOnClickListener(this);
        classmateLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        
        detailsText.setText(R.string.groupchat_created_style_txt_tips);
        
        // getPresenter() returns the ContactsPresenter made in createPresenter, which is why this
        // cast holds.
        if (((ContactsView) getPresenter()).canInvite()) {
            // The button text is padded with a space on each side and ends in "\r"; that carriage
            // return is the slot the arrow image is later drawn over.
            String htmlString = " " + getString(R.string.groupchat_created_style_btn_tips)+ " \r";
            SpannableString sp = SpanUtils.getColorSpan(CreateDiscussionGroupTypeActivity.this, htmlString, linkColor);
            // The click span runs from 0 to sp.length(), so the padding and the arrow are tappable
            // too.
            sp.setSpan(new NoUnderlineClickSpan() {

                @Override
                public void onClick(View widget) {
                    if (widget instanceof TextView) {
                        HashMap<String,String> params = CoreManager.getInstance().getUserCenterManager().buildRequestParams();
                        PointWebViewActivity.startPointPage(CreateDiscussionGroupTypeActivity.this,"",AppUrls.pointsDetailUrl, params);
                    }
                }
            }, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ImageSpan imageSpan = new ImageSpan(CreateDiscussionGroupTypeActivity.this, R.drawable.ic_like_more_right, ImageSpan.ALIGN_BASELINE);
            // indexOf takes the first "\r", so the tip string itself must not contain one. For a
            // button text "Go", htmlString is " Go \r" (length 5) and locPos is 4, so the image
            // covers [4,5).
            int locPos = htmlString.indexOf("\r");
            sp.setSpan(imageSpan, locPos, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what routes taps to the click span. The flags below are set
            // after it, so the view itself does not take focus or clicks.
            detailsText.setMovementMethod(LinkMovementMethod.getInstance());
            detailsText.setFocusable(false);
            detailsText.setClickable(false);
            detailsText.setLongClickable(false);
            detailsText.setLinkTextColor(Color.parseColor(linkColor));
            // append keeps the plain tip set earlier and adds the link after it.
            detailsText.append(sp);
            detailsText.setVisibility(View.VISIBLE);
        } else {
            // GONE hides the whole view, the plain tip text included, when inviting is not
            // possible.
            detailsText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

       // Every category opens the same creation screen with its group type. Only the type
       // argument and the logged event differ.
       switch(v.getId()){
            case R.id.family_rl:
                CreateDiscussionGroupActivity.startWithGroupType(this, 1);//1-家庭
                StatisticsAgent.getInstance().onEvent("01001000");
                break;
            case R.id.colleague_rl:
                CreateDiscussionGroupActivity.startWithGroupType(this, 2);//2-同事
                StatisticsAgent.getInstance().onEvent("01001001");
                break;
            case R.id.classmate_rl :
                CreateDiscussionGroupActivity.startWithGroupType(this, 3);//3-同学
                StatisticsAgent.getInstance().onEvent("01001002");
                break;
            case R.id.other_rl:
                CreateDiscussionGroupActivity.startWithGroupType(this, 0);//0-其它
                StatisticsAgent.getInstance().onEvent("01001003");
                break;
        }   
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Both a matching request code and RESULT_OK are needed; a cancelled result leaves this
    	// screen open.
    	if(resultCode == Activity.RESULT_OK && requestCode == this.requestCode){
    		finish();
    	}
    }
}
