/*
 * Binds chat message rows into recycled view holders and carries out the actions picked from the
 * message menu. Each bind method takes a row View whose tag holds the matching holder, reads a
 * ChatMsg, and sets visibility, text, images, sizes and click handlers from the message's type and
 * numeric status. Shared state lives in fields: msgList, which the delete and resend paths edit in
 * place, and caches keyed by client message id (time labels, link spans, translations) or by
 * member user name (group avatars), which clearCaches empties together. Delayed work, such as the
 * sending-spinner delay, the voice countdown and the action-button refresh, runs on the Handler
 * passed to setHandler, and redraws go through ViewRefreshListener.onDataChanged. Callers set the
 * activity, listeners and handler, call initSizes before binding or opening menus, and call
 * computeTimeLabels after the list changes; downloads, resends and missing files are passed on to
 * ChatMsgActionListener.
 */
package com.syvitia.android.linkmessenger.adapter2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.chatmenu.ChatMsgMenuHelper;
import com.syvitia.android.linkmessenger.adapter.chatmenu.ChatMsgMenuBase.ChatMsgMenuListener;
import com.syvitia.android.linkmessenger.ui.audio.AudioPlayer;
import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.android.linkmessenger.ui.chat.messages.ChatTranslate;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoCallLauncher;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.BubbleImageView;
import com.syvitia.android.linkmessenger.ui.widget.ChatImageView;
import com.syvitia.android.linkmessenger.ui.widget.ChatThumbLoadingListener;
import com.syvitia.android.linkmessenger.ui.widget.CircularProgressBar;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.SexAgeView;
import com.syvitia.android.linkmessenger.utils.ChatUtils;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.app.common.storage.HtmlParser;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.StickerItemDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;
import com.syvitia.im.core.module.chat.model.RevokeInfo;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DateUtils;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;
import de.greenrobot.dao.query.QueryBuilder;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the ChatMsgMenuListener for its own ChatMsgMenuHelper, so menu picks such as resend,
 * delete, revoke, translate, tag and save come back into the methods below and can edit msgList
 * and the caches directly.
 */
public class BaseChatAdapter implements ChatMsgMenuListener {
    /**
     * Created in initSizes and null until then; every long-click handler below opens its menu
     * through this helper, so a long click before initSizes would fail.
     */
    public  ChatMsgMenuHelper itemActionHandler;
    protected Activity                    activity;
    protected LayoutInflater              inflater;
    /**
     * The same list object the caller passed to setMsgList, not a copy; removeMsg deletes from it,
     * and the delete and resend paths read its last element to tell whether the removed message
     * was the newest one, so those paths need a non-empty list.
     */
    protected ArrayList<ChatMsg>          msgList;
    protected AccountInfo                 accountInfo;
    protected ChatMsgActionListener       chatActionListener;
    /**
     * Told about data changes after removals, status changes, revokes, translations and color
     * changes; setTextColor calls it without a null check, so it must be set before that call.
     */
    protected ViewRefreshListener         viewRefreshListener;
    /**
     * Runs the delayed spinner check, the voice countdown and the action-button refresh;
     * bindSendingState, startCountdown and bindFileActionButton use it without a null check, so
     * setHandler must come first.
     */
    protected Handler                     mHandler;

    /**
     * Holds true only for client message ids that show a time label; computeTimeLabels rebuilds it
     * and bindDateLabel reads it, so an id missing from the map shows no label.
     */
    protected HashMap<String,Boolean>     timeShowMap;
    protected String  avatarUrl;   //my avatar url
    /**
     * Sex value passed with avatarUrl when a one-to-one row loads the chat friend's avatar; group
     * rows replace both with the sender's cached values.
     */
    protected int iSex;
    /**
     * Link- and mention-formatted text keyed by client message id; bindTextContent reads it
     * without a null check, so it must exist before any text row is bound.
     */
    protected HashMap<String,Spannable>spannableCache;
    /**
     * Avatar URL and sex per group member user name, created on first use in bindAvatar so each
     * sender is looked up only once until clearCaches.
     */
    protected HashMap<String,GroupMemberCache>groupMemberCache;
    /**
     * Formatted translation text keyed by client message id; created in initSizes and read by
     * clearCaches and onShowOriginal without a null check.
     */
    protected HashMap<String, Spannable> translationCache;
    /**
     * Only right-side rows with status 11 are touched: the resend button is hidden and the spinner
     * appears only once the message is at least 3 seconds old, so quick sends never flash a
     * spinner; other rows keep whatever visibility bindStatusIcons gave them.
     */
    protected final void bindSendingState(BaseMsgHolder holder, ChatMsg msg, boolean isLeft) {
        if (holder == null || msg == null) {
            return;
        }
        if (!isLeft && msg.getStatus() == 11) {
            holder.resendButton.setVisibility(View.GONE);
            holder.sendingBar.setVisibility(View.GONE);
            // Timestamps are in seconds, hence the millisecond clock divided by 1000; a message
            // stamped 1000 read at clock 1002 gives a duration of 2.
            long duration = System.currentTimeMillis() / 1000 - msg.getTimeStamp();
            AppLogger.logDebug("BaseChatMsgAdapterMng", "durtion - "+duration);
            if (duration >= 3) {
                holder.sendingBar.setVisibility(View.VISIBLE);
            } else {
                // With a duration of 2 the check is posted (3 - 2) * 1000 = 1000 ms later, so the
                // spinner would appear exactly 3 seconds after the send time.
                mHandler.postDelayed(new ProgressUpdater(holder.sendingBar, msg), (3 -duration) * 1000);
            }
        }

    }

    /**
     * Delayed spinner check posted by bindSendingState; it keeps the bar and message it was built
     * with, so when it runs it acts on that bar even if the row has been rebound since.
     */
    final class ProgressUpdater implements Runnable {
        private ProgressBar mProgressBar;
        private ChatMsg msg;
        public ProgressUpdater(ProgressBar pb, ChatMsg msg) {
            mProgressBar = pb;
            this.msg = msg;
        }

        @Override
        public void run() {
            // The status is read again because the send may have finished during the delay; once
            // the status is no longer 11 the bar is left untouched.
            if (msg != null && msg.getStatus() == 11) {
                long duration = System.currentTimeMillis() / 1000 - msg.getTimeStamp();
                if (duration >= 3) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }else{
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Largest bubble image size in pixels, a quarter of the screen height and half the screen
     * width; zero until initSizes, and bindImageMsg scales images against these bounds.
     */
    public int imageMaxHeight = 0;
    public int imageMaxWidth = 0;
    /**
     * Both in dp: voiceBaseWidth is the shortest voice bubble, and maxVoiceWidth is the room left
     * once the avatars, side paddings and the base width are taken out of the screen width.
     */
    public int              maxVoiceWidth = 0, voiceBaseWidth;
    /**
     * -1 means no custom color, and bindMemberName then falls back to the chat_groupmember_name
     * resource.
     */
    public int     textColor;
    /**
     * Needs the activity for resources, so it runs after the activity is set; it also creates
     * translationCache and itemActionHandler, so it must precede clearCaches, any binding and any
     * long-click menu.
     */
    public final void initSizes() {
        imageMaxHeight = (int) (DisplayUtil.getScreenHeight() / 4.0);
        imageMaxWidth = (int) (DisplayUtil.getScreenWidth() / 2.0);
        // The dimension is converted to dp so it matches maxVoiceWidth; bindVoiceMsg converts the
        // combined width back to pixels.
        voiceBaseWidth = DisplayUtil.px2dp(activity.getResources().getDimension(R.dimen.chat_voice_length));
        // screen width minus avatars and paddings on both sides
        maxVoiceWidth = DisplayUtil.px2dp(DisplayUtil.getScreenWidth()) - DisplayUtil.px2dp(activity.getResources().getDimension(R.dimen.avatar_lst_item)) * 2 - DisplayUtil.px2dp(activity.getResources().getDimension(R.dimen.normal_size_dp_twenty)) * 2 - voiceBaseWidth;
        translationCache = new HashMap<String, Spannable>();
        this.itemActionHandler = new ChatMsgMenuHelper(activity, this);
    }
    /**
     * An empty or null string clears the custom color; any change triggers a full redraw so member
     * names pick up the new color.
     */
    public final void setTextColor(String color) {
        if(!TextUtils.isEmpty(color)){
            // Color.parseColor throws IllegalArgumentException on an unknown string; "#FFFFFF"
            // also parses to -1, which bindMemberName reads the same way as no color.
            this.textColor = Color.parseColor(color);
        }else{
            this.textColor = -1;
        }
        viewRefreshListener.onDataChanged();
    }
    /**
     * Empties all four caches so labels, spans, avatars and translations are rebuilt on the next
     * bind; the first three are guarded because they may not exist yet, translationCache is not.
     */
    public final void clearCaches() {
        if (null != spannableCache)
            spannableCache.clear();
        if (null != timeShowMap)
            timeShowMap.clear();
        if (null != groupMemberCache)
            groupMemberCache.clear();
        translationCache.clear();
    }
    /**
     * Only the reference is stored; call computeTimeLabels afterwards, otherwise bindDateLabel
     * keeps using labels worked out for the old list.
     */
    public final void setMsgList(ArrayList<ChatMsg> list) {
        msgList = list;
    }

    /**
     * Bind date view
     *
     * @param holder
     * @param msg
     */
    protected final void bindDateLabel(BaseMsgHolder holder, ChatMsg msg) {
        // The label text stays null unless computeTimeLabels flagged this id; timeShowMap must
        // exist, which happens only once computeTimeLabels has run on a non-empty list.
        String dateText = null;
        if (null != msg) {
            Boolean isShow = timeShowMap.get(msg.getClientMsgID());
            if (null != isShow && isShow) {
                dateText = ChatUtils.formatChatTime(msg.getTimeStamp(), activity, R.string.date_yesterday);
            }
        }

        // A flagged message with status 11 still hides its date, so a row being sent shows no time
        // label until its status changes.
        if (TextUtils.isEmpty(dateText)
        		|| (null != msg && 11 == msg.getStatus().intValue())){
            holder.dateText.setVisibility(View.GONE);
        } else {
            holder.dateText.setVisibility(View.VISIBLE);
        	holder.dateText.setText(dateText);
        }
    }

    /**
     * Bind status icons
     *
     * @param msg
     * @param holder
     * @param isLeft
     */
    protected final void bindStatusIcons(ChatMsg msg, BaseMsgHolder holder, boolean isLeft) {
        int msgType = msg.getMsgType();

        // The starting value comes from ChatMsgUtils.isOutgoing; for left rows it is replaced
        // below by a comparison of the sender with the account user.
        boolean isPeerMsg = ChatMsgUtils.isOutgoing(msg);

        // For left rows the decision rests only on the sender name: a group member name other than
        // the account user name counts as a peer message, which then gets no spinner or resend
        // state.
        if(isLeft){
            if(!accountInfo.getUserName().equals(msg.getGroupMemberName())){
                isPeerMsg=true;
            }else{
                isPeerMsg=false;
            }
        }
        // sending / resend state: own messages only, except type 2 which always shows it
        switch (msgType) {
            // Types 1, 6 and 48 stop here for peer messages or status 11, which bindSendingState
            // handles; otherwise control falls through the type 3 check into the type 2 block
            // below.
            case 1:
            case 6:
            case 48: {
                if (isPeerMsg || msg.getStatus() == 11) {
                    break;
                }
            }
            // Types 3, 4 and 85, and the types falling in from above, stop for peer messages; the
            // rest fall through into the type 2 block, which type 2 itself always reaches.
            case 3:
            case 4:
            case 85: {
                if (isPeerMsg) {
                    break;
                }
            }
            case 2: {
                // The holder's views are checked here because layouts without a spinner or resend
                // button still reach this block.
                if (msg == null || holder == null || holder.sendingBar == null || holder.resendButton == null) {
                    break;
                }
                // Statuses 1, 4, 5 and 12 hide both views; 2 and 11 show the spinner; 13, 14, 15,
                // 18 and any unlisted status show the resend button.
                switch (msg.getStatus()) {
                    case 1:
                    case 4:
                    case 5:
                    case 12: {
                        holder.sendingBar.setVisibility(View.GONE);
                        holder.resendButton.setVisibility(View.GONE);
                        break;
                    }
                    case 2:
                    case 11: {
                        holder.sendingBar.setVisibility(View.VISIBLE);
                        holder.resendButton.setVisibility(View.GONE);
                        break;
                    }
                    case 13:
                    case 14:
                    case 15:
                    case 18: {
                        holder.sendingBar.setVisibility(View.GONE);
                        holder.resendButton.setVisibility(View.VISIBLE);
                        break;
                    }
                    default: {
                        holder.sendingBar.setVisibility(View.GONE);
                        holder.resendButton.setVisibility(View.VISIBLE);
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }

        // Read icons apply to types 1 to 6, 48 and 85, only on right-side non-peer rows whose
        // holder has a read icon.
        switch (msgType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 48:
            case 85: {
            	// For secret messages the read icon is left as it was, neither shown nor hidden
            	// here.
            	if(false == msg.getSecret()){// not secret at the same time
	                if (!isLeft && !isPeerMsg && null != holder.readIcon) {
	                    // Status 12 or 1 shows the received icon, status 5 the read icon, and any
	                    // other status hides the icon; a row at status 2 therefore has no read
	                    // icon.
	                    if (msg.getStatus() == 12 || msg.getStatus() == 1) {
	                        holder.readIcon.setVisibility(View.VISIBLE);
	                        holder.readIcon.setImageResource(R.drawable.n_chat_received);
	                    } else if (msg.getStatus() == 5) {
	                        holder.readIcon.setVisibility(View.VISIBLE);
	                        holder.readIcon.setImageResource(R.drawable.n_chat_readed);
	                    } else {
	                        holder.readIcon.setVisibility(View.GONE);
	                    }
	                }
            	}
                break;
            }

            default:
                break;
        }
    }

    /**
     * Bind click listener of message view to resend the message
     *
     * @param view
     * @param msg
     */
    protected final void bindMsgClick(View view, final ChatMsg msg) {
        if (null != view && null != msg) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != chatActionListener) {
                        // Worked out before the removal, because afterwards the last element is a
                        // different message; the list must be non-empty here.
                        boolean bIsNotCountUnRead = msg.getClientMsgID().equals(msgList.get(msgList.size()-1).getClientMsgID());
                        // When the message is not in the list, neither the database nor the resend
                        // record is touched, but onMsgClick is still called.
                        if(removeMsg(msg)){
                            if(viewRefreshListener!=null)      viewRefreshListener.onDataChanged();
                            // The message is deleted only after the list refresh, and its resend
                            // record is dropped as well, unlike onResend, which keeps it.
                            getChatModule().deleteChatMsg(msg, bIsNotCountUnRead, false);
                            getChatModule().deleteResendMsg(msg.getClientMsgID());
                        }

                        chatActionListener.onMsgClick(msg);
                    }

                }
            });
        }
    }
    /**
     * Marks the messages that show a time label: the first one and each one
     * at least 5 minutes away from the last labelled message.
     */
    public final void computeTimeLabels() {
    	// An empty or null list returns before the map is cleared, so labels from an earlier list
    	// stay in place.
    	if (null == msgList ||  0 == msgList.size())
    		return;
        if (null != timeShowMap) {
            timeShowMap.clear();
        } else {
            timeShowMap = new HashMap<String, Boolean>();
        }
        
    	ChatMsg msg;
    	long timeUsed = 0;
    	int iCount = msgList.size();
        for (int i = 0; i < iCount; ++i) {
        	msg = msgList.get(i);
        	if (null != msg) {
                // Zero marks that no label has been placed yet, so the first non-null message
                // always gets one; a message stamped 0 leaves the marker at zero and the next
                // message is labelled too.
                if (0 == timeUsed) {
                    timeUsed = msg.getTimeStamp();
                    timeShowMap.put(msg.getClientMsgID(), true);
                } else {
                    
                    // The gap is in whole minutes: from a label at 1000 s, a message at 1200 s
                    // gives 3 and no label, one at 1310 s gives 5 and becomes the new reference.
                    long timeUsedGot = (timeUsed - msg.getTimeStamp()) / 60;
                    // Gaps in either direction count, so the rule holds whether the list runs
                    // oldest first or newest first.
                    if ((5 <= timeUsedGot) || (-5 >= timeUsedGot)) {
                    
                        timeUsed = msg.getTimeStamp();
                        timeShowMap.put(msg.getClientMsgID(), true);

                    }
                }
            }
        }
        
    }
    /** Avatar and sex of a group member: from the friend list, else from the group member info. **/
    @SuppressLint("UseSparseArrays")
	protected final void bindAvatar(AvatarImageView avatar, final ChatMsg msg) {
        boolean isSelf = ChatMsgUtils.isOutgoing(msg);
    	String avatarUrl=this.avatarUrl;
    	int iSex=this.iSex;
    	ImCoreProvider.getInstance().getChatGroupUtils();
    	// In group chats the sender is compared with the account user: any other member sets
    	// isSelf to true and gets the member's avatar, while the user's own messages load the
    	// account avatar below.
    	if(ChatGroupUtils.isGroupId(msg.getChatFriend())){
    		if(msg.getGroupMemberName()!=null&&!msg.getGroupMemberName().equals(accountInfo.getUserName())){
    			
    			isSelf=true;
    		}else{
    			
    			isSelf=false;
    		}
    		// The group id is the text before the first "@"; if it does not parse as a long, 0 is
    		// used for the member lookup.
    		String[] strings=msg.getChatFriend().split("@");
    		long groupId=0;
    		try {
    			groupId=Long.parseLong(strings[0]);
			} catch (NumberFormatException e) {
			}
			if(groupMemberCache==null)groupMemberCache =  new HashMap<String, GroupMemberCache>();
			// On a miss the cached friend comes first and the group member record second; if
			// neither exists, nothing is cached, the field defaults are used and the lookup is
			// repeated on the next bind.
			GroupMemberCache memberCache= groupMemberCache.get(msg.getGroupMemberName());
			if(memberCache==null){
				Friend friend=ImCoreProvider.getInstance().getFriendModule().getCachedFriend(msg.getGroupMemberName());
				
				if(friend==null){
					
					GroupMemberInfo groupMemberInfo=ImCoreProvider.getInstance().getGroupMemberModule().findGroupMemberByUserName(groupId,msg.getGroupMemberName(),false);
					if(groupMemberInfo!=null){
						GroupMemberCache cache=new GroupMemberCache();
						avatarUrl=groupMemberInfo.getPcSmallImgUrl();
						iSex=groupMemberInfo.getSex();
						cache.avatarUrl=avatarUrl;
						cache.sex=iSex;
						groupMemberCache.put(msg.getGroupMemberName(), cache);
					}
				}else{
					
					GroupMemberCache cache=new GroupMemberCache();
					avatarUrl=friend.getPcSmallImgUrl();
					iSex=friend.getSex();
					cache.avatarUrl=avatarUrl;
					cache.sex=iSex;
					groupMemberCache.put(msg.getGroupMemberName(), cache);
				}
				
			}else{
				avatarUrl=memberCache.avatarUrl;
				iSex=memberCache.sex;
			}
		}
        // When isSelf holds, the chat friend id is passed as the avatar's name together with the
        // resolved URL and sex; otherwise the account's own name, sex and small image are used.
        if (isSelf) {
            avatar.loadAvatar(msg.getChatFriend(), iSex, avatarUrl);
        } else {
            // Without account info the own-side avatar is not loaded, but the click listener is
            // still attached.
            if (null != accountInfo) {
                avatar.loadAvatar(accountInfo.getAccountHelpInfo().getAccountName(), accountInfo.getSex(), accountInfo.getPcSmallHeadImgUrl());
            }
            
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImCoreProvider.getInstance().getChatGroupUtils();
                // Group rows open the sender's profile with code 106; one-to-one rows open the
                // chat friend when isOutgoing holds and the account user otherwise, with code 110.
                if(ChatGroupUtils.isGroupId(msg.getChatFriend())){
                	ProfileNavigator.openProfile(activity,  msg.getGroupMemberName(), "", 106);
                }else{
                	boolean isByMy = ChatMsgUtils.isOutgoing(msg);
                	ProfileNavigator.openProfile(activity, isByMy?msg.getChatFriend():accountInfo.getUserName(),  null, 110);
                }
            }
        });
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public final void onResend(ChatMsg msg) {
        // Does nothing unless the message, the list and the action listener are all present;
        // otherwise it follows the same path as bindMsgClick but leaves the resend record in
        // place.
        if (null != msg && null != this.msgList && null != chatActionListener) {
            // Must be read before removeMsg changes the last element; it is passed to
            // deleteChatMsg together with the message.
            boolean isLastMsg = msg.getClientMsgID().equals(msgList.get(msgList.size()-1).getClientMsgID());
            if(removeMsg(msg)){
                if(viewRefreshListener != null){
                    viewRefreshListener.onDataChanged();
                }
                getChatModule().deleteChatMsg(msg, isLastMsg, false);
            }

            chatActionListener.onMsgClick(msg);
        }
    }
    //delete msg success  remove from list and remove from db
    @Override
    public final boolean onDelete(ChatMsg msg) {
        // Returns true whenever a message and a list are given, even if the message was not listed
        // and nothing was deleted; files are removed only after a successful list removal.
        boolean result = false;
        if (null != msg && null != msgList) {
            boolean isLastMsg = msg.getClientMsgID().equals(msgList.get(msgList.size() - 1).getClientMsgID());
            if(removeMsg(msg)){
                if(viewRefreshListener != null){
                    viewRefreshListener.onDataChanged();
                }
                getChatModule().deleteChatMsg(msg, isLastMsg, false);
                // Type 2 rows own a voice file: its path is the content when set, otherwise the
                // default voice path for the client message id, and the file is deleted only if it
                // exists.
                if (2 == msg.getMsgType().intValue()) {
                    if(null!= chatActionListener){
                        chatActionListener.onMsgUpdate(msg);
                    }
                    String voiceFile = "";
                    if (!TextUtils.isEmpty(msg.getContent())) {
                        voiceFile = msg.getContent();
                    } else {
                        voiceFile = StorageUtil.getVoicePath(msg.getClientMsgID());
                    }
                    File file = new File(voiceFile);
                    if (true == file.exists()) {
                        file.delete();
                    }
                } else if (5 == msg.getMsgType().intValue()) {
                    String savePath = "";
                    // A message with no server id is looked up as id 0 when the video file path is
                    // built.
                    Integer serverMsgID = msg.getServerMsgID();
                    if (serverMsgID == null)    serverMsgID = 0;
                    savePath = VideoFileHelper.getVideoPathByServerMsgId(serverMsgID);
                    if(null!= chatActionListener){
                        chatActionListener.onMsgUpdate(msg);
                    }
                    File file = new File(savePath);
                    if (true == file.exists()) {
                        file.delete();
                    }
                } else if (3 == msg.getMsgType().intValue()) {
                    String savePath = msg.getContent();
                    FileUtils.deleteFileOrDir(savePath);
                    removeImageCache(savePath);
                    savePath = msg.getFilePath();
                    FileUtils.deleteFileOrDir(savePath);
                    removeImageCache(savePath);
                    savePath = msg.getMd5();
                    FileUtils.deleteFileOrDir(savePath);
                    removeImageCache(savePath);
                    savePath = msg.getUrl();
                    removeImageCache(savePath);
                }
            }
            
            // The statistics event is sent for every delete request that passes the null checks,
            // whether or not a row was removed.
            StatisticsAgent.getInstance().onEvent("01000032");
            result = true;
        } else {
            result = false;
        }
        return result;
    }
    /**
     * remove item from list;
     *
     * @param msg
     */
    private boolean removeMsg(ChatMsg msg){
        boolean result = false;
        if(msg != null){
             // equals is tried first; if that finds nothing, the first entry with the same client
             // message id is removed, so a copy loaded separately still matches.
             if(false == this.msgList.remove(msg)){
                 for(int i=0;i < this.msgList.size() ;i++){
                     if(this.msgList.get(i).getClientMsgID().equals(msg.getClientMsgID())){
                         this.msgList.remove(i);
                         result = true;
                         break;
                     }
                 }
             }else{
                 result = true;
             }
         }
        return result;
    }
    /**
     * remove from imageCache
     *
     * @param filePath
     */
    private static void removeImageCache(String filePath){
        if(filePath!= null && (filePath.startsWith("http://") || filePath.startsWith("https://"))){
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(filePath, ImageLoader.getInstance().getDiskCache());
        }
    }


	/**
     * Shows the send status view of received messages while they are not yet loaded.
     *
     * @param sendStatusView
     * @param msg
     * @param isLeft
     */
    protected static void bindImageVisibility(final ImageView sendStatusView, final ChatMsg msg, final boolean isLeft) {
        if (isLeft && (msg.getMsgType().intValue() != 3 || HashUtils.booleanValueOrFalse(msg.getSecret())) && sendStatusView != null) {
            switch (msg.getStatus()) {
                case 1:
                case 3:
                case 4:
                    sendStatusView.setVisibility(View.VISIBLE);
                    break;
                default:
                    sendStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The name shows only when showNickName is on, the chat id is a group id and the sender is a
     * named member other than the account user.
     */
    protected final void bindMemberName(OfficeTextView memberNameView, ChatMsg msg) {
        if (null != memberNameView && null != memberNameView) {
            ImCoreProvider.getInstance().getChatGroupUtils();
            if (showNickName && ChatGroupUtils.isGroupId(msg.getChatFriend()) && null != msg.getGroupMemberName() && !accountInfo.getUserName().equals(msg.getGroupMemberName())) {
                memberNameView.setVisibility(View.VISIBLE);
                // The custom color from setTextColor wins; -1 falls back to the
                // chat_groupmember_name color resource.
                if(textColor !=-1){
                    memberNameView.setTextColor(textColor);
                }else{
                    memberNameView.setTextColor(activity.getResources().getColor(R.color.chat_groupmember_name));
                }
                memberNameView.setTextValue(msg.getGroupMemberDisplayName());
            } else {
                memberNameView.setVisibility(View.GONE);
            }
        }
    }
    protected final void bindTextMsg(View convertView, final ChatMsg msg, final boolean isLeft) {
        if(convertView!=null && msg !=null){
            if(isLeft){
                // Left rows must carry a SystemMsgHolder tag and right rows a TextHolder tag,
                // otherwise the cast fails.
                SystemMsgHolder holder =  (SystemMsgHolder) convertView.getTag();
                holder.tipText.setText(msg.getContent());
            }else{
                final TextHolder holder = (TextHolder) convertView.getTag();
                bindAvatar(holder.avatar, msg);
                holder.contentText.setText(msg.getContent());
                holder.contentText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping the text starts a call with the chat friend: mode 21 for type 88
                        // messages and mode 1 for any other type.
                        if (88 == msg.getMsgType().intValue()) {

                            VideoCallLauncher.launch(activity, 21, msg.getChatFriend(), 0L);
                        } else {
                            VideoCallLauncher.launch(activity, 1, msg.getChatFriend(), 0L);
                        }
                    }
                });
				MentionTextUtils.setLongClickTouchListener(holder.contentText);

                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            itemActionHandler.showDeleteMenu(msg);
                            //prevents showing full menu
                            v.setTag(R.id.TAG_LONG_CLICK, true);
                            return true;
                        }
                });

            }
        }

    }
    /**
     * Content with a URL uses the link layout and a LinkMsgHolder tag; other content uses a
     * TextHolder with sending state, member name and translation.
     */
    protected final void bindMsg(View convertView, final ChatMsg msg, final boolean isLeft) {
        if(convertView!=null && msg !=null){
            final String msgText = msg.getContent();
            if (StringUtils.containsUrl(msgText)) {

                final LinkMsgHolder holder = (LinkMsgHolder) convertView.getTag();
                bindAvatar(holder.avatar, msg);
                bindMemberName(holder.nameText, msg);

                final String content = msgText;
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setTextColor(activity.getResources().getColor(R.color.coffee_deep));
                holder.contentText.setText(msgText);
                holder.linkLayout.setVisibility(View.GONE);
                final String filePath = msg.getFilePath();
                holder.linkBox.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String[] links = null;
                        if(!TextUtils.isEmpty(filePath)){
                            // The stored preview is split on "#link#", and the title is taken only
                            // when there are exactly five parts.
                            links = filePath.split("#link#");
                        }
                        String title = null;
                        if (links != null && links.length == 5) {
                            title = links[2];
                        }
                        BrowserWebActivity.startWithOptions(activity, title, content, true, true);
                    }
                });
                MentionTextUtils.setLongClickTouchListener(holder.linkBox);

                holder.linkBox.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.linkBox.setTag(R.id.TAG_LONG_CLICK, true);
                        itemActionHandler.showTranslateMenu(msg, StringUtils.containsUrl(msg.getContent()));
                        return true;
                    }
                });
                // link info in the file path: image#link#url#link#title#link#...#link#host
                String link_title = null;
                String link_image = null;
                String link_host = null;
                String[] links = null;
                // The preview is read from the file path, where LinkPreviewTask stores it after a
                // fetch.
                if(!TextUtils.isEmpty(msg.getFilePath())) {
                    links = msg.getFilePath().split("#link#");
                }
                holder.contentView = holder.linkBox;
                // With five parts and a title, part 0 is the image, part 2 the title and part 4
                // the host; an empty title or the literal text "null" keeps the plain text view
                // instead.
                if (links != null &&links.length == 5) {
                    if(TextUtils.isEmpty(links[2]) || links[2].equals("null")){
                            holder.contentText.setVisibility(View.VISIBLE);
                    }else {  
                        link_title = links[2];
                        link_image = links[0];
                        link_host = links[4];
                        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams)holder.linkBox.getLayoutParams();
                        // Secret messages get the fixed chat_txt_secret_max_width; other rows wrap
                        // their content.
                        if(msg.getSecret()){
                            int maxWidth = activity.getResources().getDimensionPixelSize(R.dimen.chat_txt_secret_max_width);
                            rlLayoutParams.width = maxWidth;
                            holder.linkBox.setLayoutParams(rlLayoutParams);
                        }else{
                            rlLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        }
                        holder.linkTitle.setText(link_title);
                        holder.linkHost.setText(link_host);
                        // Without an image URL the thumbnail is cleared to transparent and only
                        // the loading drawable remains as background.
                        if(!TextUtils.isEmpty(link_image)) {
                            ImageLoader.getInstance().displayImage(link_image, holder.linkImage, new ChatThumbLoadingListener(false, true, R.drawable.image_loading));
                        }else{
                            holder.linkImage.setImageResource(R.color.transparent);
                            holder.linkImage.setBackgroundResource(R.drawable.image_loading);
                        }

                        holder.linkLayout.setVisibility(View.VISIBLE); 
                        holder.contentText.setVisibility(View.GONE);
                        holder.contentView = holder.linkBox;
                    }
                } else {
                    // Without a five-part preview a fetch is started for the first URL in the
                    // text; until the file path holds five parts, each bind starts another fetch.
                    LinkPreviewTask previewTask = new LinkPreviewTask(holder, msg);
                    previewTask.executeWith(new String[]{StringUtils.extractUrl(msg.getContent())});
                }
            } else {
                final TextHolder holder = (TextHolder) convertView.getTag();
                bindAvatar(holder.avatar, msg);
                bindSendingState(holder, msg, isLeft);
                bindMemberName(holder.nameText, msg);
                boolean isTranslate = bindTranslation(msg, holder, isLeft);
                // When a translation shows, the translation box is the long-click target and the
                // original text goes into originalText instead of contentText.
                holder.contentView = isTranslate ? holder.translationBox :holder.contentText;
                bindTextContent(msg, isTranslate?holder.originalText:holder.contentText, holder.contentView, isLeft);
            }
        }
    }
    public final void bindTextContent(final ChatMsg msg, TextView contentTextView, final View rootView, boolean isLeft) {
        // A cache hit sets the stored spannable and skips the mention and link work.
        Spannable spannable = spannableCache.get(msg.getClientMsgID());
        if (spannable == null) {
            // Type 86 messages read their mentioned users from the file path before the mention
            // span is built.
            if (msg.getMsgType().intValue() == 86) {//for Official msg
                ChatMsgUtils.setAtUsers(msg, msg.getFilePath());
            }
            // The mention span is sized from the view's current text size; when it is null the raw
            // content is shown instead.
            spannable = MentionTextUtils.buildMentionSpan(activity, isLeft, msg.getContent(), msg.atUserName, msg.atNickName, (int) contentTextView.getTextSize());
            if (spannable != null) {
                contentTextView.setText(spannable);
            } else {
                contentTextView.setText(msg.getContent());
            }

            Spannable linkBuilder ;
            if (isLeft) {
                linkBuilder = ChatUtils.addLinksWithMode(activity, contentTextView, msg.getChatFriend(),
                        true, DisplayUtil.dp2px(22.0f), msg.getSecret());
            } else {

                linkBuilder = ChatUtils.addLinksWithMode(activity, contentTextView,
                        accountInfo.getUserName(), false, DisplayUtil.dp2px(22.0f), msg.getSecret());
            }
            // Only a non-null link result is cached, so a row whose link step returns null is
            // processed again on every bind.
            if (linkBuilder != null) {
                spannableCache.put(msg.getClientMsgID(), linkBuilder);
            }

        } else {
            contentTextView.setText(spannable);

        }
		MentionTextUtils.setLongClickTouchListener(rootView);
        // The long click opens the translate menu and marks the view, and true is returned so no
        // other long-click handling follows.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemActionHandler.showTranslateMenu(msg, StringUtils.containsUrl(msg.getContent()));
                //prevends showing default menu
                rootView.setTag(R.id.TAG_LONG_CLICK, true);
                return true;
            }
        });
    }
    /**
     * bindVoiceMsg
     *
     * @param convertView
     * @param msg
     * @param isLeft
     */
    public final void bindVoiceMsg(View convertView, final ChatMsg msg, final boolean isLeft) {
        // The row must carry a VoiceHolder tag; the voice file is the message's file path when
        // set, otherwise the default voice path for its client message id.
        final VoiceHolder holder = (VoiceHolder) convertView.getTag();
        String voiceUrl;
        if (!TextUtils.isEmpty(msg.getFilePath())) {
            voiceUrl = msg.getFilePath();
        } else {
            voiceUrl = StorageUtil.getVoicePath(msg.getClientMsgID());
        }
        final String finalVoiceUrl = voiceUrl;
        int length = msg.getLength();
        int addWidth, countWidth;
        // maxVoiceWidth / 4 is integer division. With maxVoiceWidth 200 and base 40, step1 is 50
        // and step2 is 100: 30 s gives 30 * 50 / 60 + 40 = 65 dp, 80 s gives 80 + 90 = 170 dp, and
        // anything over 100 s gives 50 + 100 + 40 - 5 = 185 dp.
        float addWidthStep1 = (maxVoiceWidth / 4) * 1, addWidthStep2 = (maxVoiceWidth / 4) * 2;
        if (length <= 60) {
            countWidth = (int) (length * (addWidthStep1 / 60) + voiceBaseWidth);
        } else if (length <= 100) {
            countWidth = (int) (length * addWidthStep2 / 100 + (addWidthStep1 + voiceBaseWidth));
        } else {
            countWidth = (int) (addWidthStep1 + addWidthStep2 + voiceBaseWidth - 5);
        }
        // The width is worked out in dp and converted to pixels only here.
        addWidth = DisplayUtil.dp2px(countWidth);
        bindMemberName(holder.nameText, msg);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.voiceBubble.getLayoutParams();
        params.width = addWidth;
        // The bubble sits beside the avatar: right of it on left rows and left of it on right
        // rows.
        if (isLeft) {
            params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_userHead);
        } else {
            params.addRule(RelativeLayout.LEFT_OF, R.id.iv_userHead);
        }
        holder.voiceBubble.setLayoutParams(params);
        // The tag links this text view to its message; startCountdown and the countdown task read
        // it so a recycled view is not updated for another message.
        holder.voiceLengthText.setTag(msg.getClientMsgID());

        bindVoicePlay(holder, msg, finalVoiceUrl, isLeft);
        bindImageVisibility(holder.sendStatusView, msg, isLeft);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(finalVoiceUrl);
                // Statuses 1 and 3 mean there is no file to play yet, so the tap asks the listener
                // to retry the download.
                if (msg.getStatus().intValue() == 1 || msg.getStatus().intValue() == 3) {
                    if (null != chatActionListener) {
                        chatActionListener.onRetryDownload(msg, true);
                    }
                } else {
                    if (!NetworkUtils.isSdCardAvailable()) {
                        Toast.makeText(activity, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (file.exists()) {
                        // Tapping the file that AudioPlayer is already playing stops it; any other
                        // existing file starts playing with a countdown from the message length.
                        if (file.getPath().equals(AudioPlayer.getInstance().filePath)) {
                            AudioPlayer.getInstance().stop();
                            stopCountdown();
                        } else {

                            AudioPlayer.getInstance().togglePlay(file.getPath());
                            startCountdown(holder.voiceLengthText, msg.getLength());
                            // mark the voice message as read
                            if (isLeft && msg.getStatus().intValue() != 5) {
                                // A left message becomes status 5 in memory and in its table when
                                // first played; secret rows also trigger a full refresh.
                                msg.setStatus(5);
                                holder.sendStatusView.setVisibility(View.GONE);
                                getChatModule().updateMsgStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);

                                if (HashUtils.booleanValueOrFalse(msg.getSecret()) && null != viewRefreshListener) {
                                    viewRefreshListener.onDataChanged();
                                }
                            }
                        }
                        // Rebinding the icon and length switches between the still and animated
                        // icon for the new playing state.
                        bindVoicePlay(holder, msg, file.getPath(), isLeft);
                    }
                }
            }
        });
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returns false, so the long click is not reported as consumed.
                itemActionHandler.showBasicMenu(msg);
                return false;
            }
        });
        bindAvatar(holder.avatar, msg);
    }
    private void bindVoicePlay(VoiceHolder holder, ChatMsg msg, String voiceUrl, boolean isLeft) {
        // A rebound row whose file is playing restarts the countdown from the remaining mLength
        // rather than the full length.
        if (!TextUtils.isEmpty(voiceUrl) && voiceUrl.equals(AudioPlayer.getInstance().filePath)) {
            holder.voiceLengthText.setTag(msg.getClientMsgID());
            startCountdown(holder.voiceLengthText, mLength);
        }

        // Only the view and message that own the countdown show the remaining time; any other row
        // shows its full length.
        if (holder.voiceLengthText == playingLengthView && msg.getClientMsgID().equals(playingMsgId)) {
            holder.voiceLengthText.setText(DateUtils.formatDuration(mLength));
        } else {
            holder.voiceLengthText.setText(DateUtils.formatDuration(msg.getLength()));
        }

        // Rows not playing get the still icon; the playing row gets the animated drawable, which
        // is started and marks this view as the counting one.
        if (!TextUtils.isEmpty(voiceUrl) && !voiceUrl.equals(AudioPlayer.getInstance().filePath)) {
            if (isLeft) {
                if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                    holder.voiceIcon.setBackgroundResource(R.drawable.voice_play_come_3);
                } else {
                    holder.voiceIcon.setBackgroundResource(R.drawable.voice_play_come_3);
                }
            } else {
                holder.voiceIcon.setBackgroundResource(R.drawable.voice_play_to_3);
            }
        } else {
            if (isLeft) {
                if (HashUtils.booleanValueOrFalse(msg.getSecret())) {
                    holder.voiceIcon.setBackgroundResource(R.drawable.voice_play_come_animation);
                } else {
                    holder.voiceIcon.setBackgroundResource(R.drawable.voice_play_come_animation);
                }
            } else {
                holder.voiceIcon.setBackgroundResource(R.drawable.voice_play_to_animation);
            }
            AnimationDrawable anim = (AnimationDrawable) holder.voiceIcon.getBackground();
            if (anim != null) {
                anim.start();
                playingLengthView = holder.voiceLengthText;
                holder.voiceLengthText.setTag(msg.getClientMsgID());
            }
        }

        // Statuses 2, 11 and 15 hide the voice icon; all other statuses show it.
        switch (msg.getStatus()) {
            case 2:
            case 11:
            case 15:
                holder.voiceIcon.setVisibility(View.GONE);
                break;
            default:
                holder.voiceIcon.setVisibility(View.VISIBLE);
                break;
        }

    }
    /**
     * Stores the remaining seconds and the view, then starts a tick one second later, but only
     * when the view carries a message id tag.
     */
    private void startCountdown(TextView voiceLengthText, int length) {
        mLength = length;
        playingLengthView = voiceLengthText;
        if (playingLengthView.getTag() != null) {
            playingMsgId = playingLengthView.getTag().toString();
            // Removing pending ticks first keeps a single countdown chain, even when a playing row
            // is rebound repeatedly.
            mHandler.removeCallbacks(countdownTask);
            mHandler.postDelayed(countdownTask, 1000);
        }
    }
    /**
     * Cancels the pending tick and clears the playing state, so no row shows remaining time
     * afterwards.
     */
    public final void stopCountdown() {
        mHandler.removeCallbacks(countdownTask);
        playingLengthView = null;
        playingMsgId = null;
        mLength = 0;
    }

    /**
     * Remaining seconds of the playing voice message, the view showing them and that message's
     * client id; shared by every voice row.
     */
    public int mLength;
    public TextView playingLengthView;
    public String playingMsgId;
    /**
     * Ticks once per second: from length 3 the display goes 2, 1, 0, and the next tick takes
     * mLength to -1, which stops the player and refreshes the list.
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            mLength--;
            if (mLength < 0) {
                AudioPlayer.getInstance().stop();
                stopCountdown();
                if (viewRefreshListener != null)
                    viewRefreshListener.onDataChanged();
            } else if (playingLengthView != null && !TextUtils.isEmpty(playingMsgId)) {
                // The text is written only while the view's tag still matches the playing id, so a
                // view recycled for another message keeps its own length; ticking goes on either
                // way.
                if (playingLengthView.getTag() != null) {
                    String msgId = playingLengthView.getTag().toString();
                    if (!TextUtils.isEmpty(playingMsgId) && playingMsgId.equals(msgId)) {
                        playingLengthView.setText(DateUtils.formatDuration(mLength));
                    }
                }
                mHandler.postDelayed(countdownTask, 1000);
            }
        }
    };
    /**
     * Uses the message's byte counters: statuses 2, 11 and 15 show white progress and then fall
     * into the size text of statuses 1 and 3; other statuses show the icon and no size.
     */
    public static void bindFileStatus(VideoHolder holder,ChatMsg msg) {

        int status = msg.getStatus();
        switch (status) {
            case 2:
            case 11:
            case 15: {
                holder.iconView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setPrimaryColor(Color.parseColor("#FFFFFF"));
                // Progress is current over maximum length as a percentage, e.g. 300 of 1200 bytes
                // gives 25.
                holder.progressBar.setProgress((int) ((msg.nCurDataLen * 1.0 / msg.nMaxDataLen) * 100));
            }case 1:
            case 3: {
                // With no known maximum, the height field is taken as the size.
                if (msg.nMaxDataLen <= 0) {
                    msg.nMaxDataLen = msg.getHeight();
                }
                double oldFileSize = msg.nMaxDataLen * 1.0;
                // Above 500 KB the size shows in MB rounded to two places, e.g. 614400 bytes gives
                // 0.59MB; below that in whole KB, e.g. 300000 bytes gives 292KB.
                if (oldFileSize >500 * 1024) {
                    double newFileSize = oldFileSize / 1024 / 1024;
                    holder.sizeText.setText(HashUtils.roundTo2(newFileSize) + "MB");
                } else {
                    double newFileSize = oldFileSize / 1024;
                    holder.sizeText.setText((int) newFileSize + "KB");
                }
                break;
            }
            default: {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.sizeText.setText("");
            }
        }
        
        // Statuses 13, 14, 15 and 18 override the above: progress is hidden and resend shown, so
        // status 15 ends with the resend button and no progress.
        if (status == 14
                || status == 13
                || status == 15
                || status == 18) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.resendButton.setVisibility(View.VISIBLE);
        } else {
            holder.resendButton.setVisibility(View.GONE);
        }

        // Status 3 always ends with the icon shown and progress hidden.
        if (status == 3) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the local file path of the message, or null when it still has to be downloaded.
     *
     * @param msg
     * @param imageView
     * @param isLeft
     */
    private String resolveImagePath(final ChatMsg msg, final ImageView imageView, final boolean isLeft, final boolean isSave) {
        // Returns null whenever the file still has to be fetched or cannot be used; the status is
        // changed only on the in-memory message, and a download is requested through the listener
        // when a fetch is needed.
        String filePath = null;
        if (NetworkUtils.isSdCardAvailable()) {
            // A positive source server id means the file is looked up by server id, using the
            // source id when the message's own server id is 0; the status becomes 5 if the file
            // exists and 1 if not.
            if (0 < msg.getSourceServerMsgID().intValue()) {
                int msgId = msg.getServerMsgID();
                if (0 == msgId) {
                    msgId = msg.getSourceServerMsgID().intValue();
                }
                filePath = VideoFileHelper.getVideoPathByServerMsgId(msgId);
                if (true == FileUtils.fileExists(filePath)) {
                    msg.setStatus(5);
                } else {
                    msg.setStatus(1);
                }
            } else {
                // Otherwise the message's own file path is used; on right rows a path equal to the
                // content or naming a missing file sets status 1.
                filePath = msg.getFilePath();
                // path is still the remote content or the file is missing
                if (!isLeft && (msg.getContent().equals(filePath) || !FileUtils.fileExists(filePath))) {
                    msg.setStatus(1);
                }
            }
            // Statuses 1 and 3 request a download and return null; status 2 returns null without a
            // request.
            if (msg.getStatus() == 1
                    || msg.getStatus() == 3) {
                if (null != chatActionListener) {
                    chatActionListener.onRequestDownload(msg);
                }
                filePath = null;
            } else if ((msg.getStatus() == 2)) {
                filePath = null;
            }

        } else {
            // Without external storage nothing is resolved and a toast explains why.
            filePath = null;
            Toast.makeText(activity, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
        }
        return filePath;
    }

    protected final void bindImageStatus(final ChatMsg msg, ImageView ivImage, final boolean isLeft) {
        // Only acts once resolveImagePath yields a local path; otherwise the download it requested
        // has to finish first.
        String filePath = resolveImagePath(msg, ivImage, isLeft, false);
        if (null != filePath) {
            if (isLeft) {
                // Opening a left message marks it 5 in memory and in its table, and hides the view
                // passed in.
                if (msg.getStatus() != 5) {
                    msg.setStatus(5);
                    ivImage.setVisibility(View.GONE);
                    // write status
                    getChatModule().updateMsgStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);
                }
                // Secret left messages open from the resolved path; other left messages open by
                // server id, and a failed open asks for a download.
                if(HashUtils.booleanValueOrFalse(msg.getSecret())){
                    VideoFileHelper.openVideoByPath(msg.getClientMsgID(), filePath, activity);
                }else if(true != VideoFileHelper.openVideoByServerMsgId(msg.getServerMsgID(), activity)){
                    if (null != chatActionListener) {
                        chatActionListener.onRequestDownload(msg);
                    }
                }
            } else {
                if(true != VideoFileHelper.openVideoByPath(msg.getClientMsgID(), filePath, activity)){
                    if (null != chatActionListener) {
                        chatActionListener.onRequestDownload(msg);
                    }
                }

            }
        }
    }

    public final void bindFileActionButton(final ChatMsg msg, final ImageButton actionButton, final boolean isLeft) {
        if (null != actionButton && null != msg) {
            // The button shows only for statuses 11 and 2; the click handler is attached in every
            // case but acts only while the status is still 2 or 11.
            if (msg.getStatus() == 11
                    || msg.getStatus() == 2) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg.getStatus() == 2
                            || msg.getStatus() == 11) {
                        // Left rows become status 3 with both byte counters reset; right rows
                        // become 5 from status 2 and 13 from status 11.
                        if (isLeft) {
                            msg.setStatus(3);
                            msg.nMaxDataLen = 0;
                            msg.nCurDataLen = 0;
                        } else if (msg.getStatus() == 2) {
                            msg.setStatus(5);
                        } else {
                            msg.setStatus(13);
                        }
                        actionButton.setVisibility(View.GONE);
                        // The listener update and the redraw run later through mHandler.
                        mHandler.postAtTime(new Runnable() {

                            @Override
                            public void run() {
                                if (null != chatActionListener) {
                                    chatActionListener.onMsgUpdate(msg);
                                }
                                if (viewRefreshListener != null)
                                    viewRefreshListener.onDataChanged();
                            }
                        }, 500);
                    }
                }
            });
        }
    }
    protected final void bindCardMsg(View convertView, final ChatMsg msg, final boolean isLeft) {
        if (msg != null && convertView != null){
            final CardHolder holder = (CardHolder) convertView.getTag();

            // Card data comes from message fields: the file path is shown as the name, the content
            // is the user name used for the avatar and the profile, the height is passed as the
            // sex, and the URL is the avatar image.
            holder.cardNameView.setTextValue(msg.getFilePath());
            holder.cardAvatar.loadAvatar(msg.getContent(),msg.getHeight(),msg.getUrl());

            holder.cardTipText.setVisibility(View.GONE);
            holder.sexAgeView.setAgeAndSex(-1,msg.getHeight());
            bindSendingState(holder, msg, isLeft);

            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    itemActionHandler.showFullMenu(msg);
                    return false;
                }
            });

            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        ProfileNavigator.openProfile(activity, msg.getContent(), "", 108);
                }
            });
            bindMemberName(holder.nameText, msg);
            bindAvatar(holder.avatar, msg);
        }
    }

    /**
     * bindStickerMsg
     *
     * @param convertView
     * @param msg
     * @param isLeft
     */

    protected final void bindStickerMsg(View convertView, final ChatMsg msg, final boolean isLeft) {
        // download sticker image if necessary.
        int status = msg.getStatus();
        // Statuses 1, 3 and 4 always check the sticker file; status 5 does so only when its
        // non-empty file path names a missing file.
        boolean downloadImgStaus =  status == 1
                        || status == 3
                        || status == 4
                        || (status == 5
                        && (!TextUtils.isEmpty(msg.getFilePath()) && !FileUtils.fileExists(msg.getFilePath())));
        if (downloadImgStaus){
                // First choice is the sticker path built from the message md5; when that file is
                // missing, the file path stored for the same md5 in the sticker table is tried.
                String savePath = StorageUtil.getEmojiPath(msg.getMd5(), 0);  //download sticker image only.
                if (null != savePath) {
                    File tmpFile = new File(savePath);
                    if (false == tmpFile.exists()) {
                        //check if created already
                        EmoticonManager emoticonManager = ImCoreProvider.getInstance().getEmoticonManager();
                        String md5 = msg.getMd5();
                        StickerItem stickerItem = (StickerItem) QueryBuilder.internalCreate(emoticonManager.core.getDbHelper().getUserDaoSession().stickerItemDao)
                                .where(StickerItemDao.Properties.Md5.eq(md5)).build().unique();
                        if (null != stickerItem &&
                        		!TextUtils.isEmpty(stickerItem.getFilePath())) {
                            savePath = stickerItem.getFilePath();
                            tmpFile = new File(savePath);
                        }
                    }

                    // If neither file exists the listener is told the file is missing; if one
                    // does, the message is set to status 5 with that path in memory and in the
                    // database.
                    if (false == tmpFile.exists()) {
                        if (null != chatActionListener) {   // need download sticker
                            chatActionListener.onFileMissing(msg);
                        }
                    } else {
                        // update buffer and db
                        msg.setStatus(5);
                        msg.setFilePath(savePath);
                        ChatDao chatDao = getChatModule();
                        String clientMsgID = msg.getClientMsgID();
                        // The chat id is derived from the client message id, and it picks both the
                        // table name and the DAO used to run the update.
                        String chatId = ChatFileNameBuilder.getChatFriend(clientMsgID);
                        StringBuffer sql = new StringBuffer();
                        sql.append("update ");
                        sql.append(ChatFileNameBuilder.getTableName(chatId));
                        sql.append(" set ");
                        // Single quotes are doubled for SQL, so a path such as a'b is written as
                        // 'a''b'.
                        sql.append(ChatMsgDao.Properties.FilePath.columnName).append("='").append(savePath.replace("'", "''")).append("'");
                        sql.append(" where ").append(ChatMsgDao.Properties.ClientMsgID.columnName).append("='").append(clientMsgID.replace("'", "''"))
                                .append("'");
                        chatDao.getChatMsgDao(chatId).getDatabase().execSQL(sql.toString());
                        getChatModule().updateMsgStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 5);
                    }

                }
        }
        final StickerHolder holder = (StickerHolder) convertView.getTag();

        // The displayed path comes from ChatMsgUtils.getFileOrContent, after any repair above.
        final String savePath = ChatMsgUtils.getFileOrContent(msg);
        final String imageUrl = "file://"+savePath;
        try {
            bindMemberName(holder.nameText, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //load emoji
         if (false == isLeft && false == FileUtils.fileExists(savePath) && null != chatActionListener) {
             // A right row whose file is missing gets its display URL as file path before the
             // listener is told.
             msg.setFilePath(ChatMsgUtils.getDisplayUrl(msg));
             chatActionListener.onFileMissing(msg);
         }

         // Status 2 shows the default sticker with the spinner and skips loading.
         if (msg.getStatus() == 2) {
             holder.stickerImage.setImageResource(R.drawable.ic_default_sticker);
             holder.sendingBar.setVisibility(View.VISIBLE);
         } else if (!TextUtils.isEmpty(savePath) && !savePath.equals(holder.stickerImage.getTag())) {
             // A path already stored in the view tag is not loaded again; otherwise a load starts
             // only if the file exists, and the tag is set so rebinding the same row skips it.
             File imgFile = new File(savePath);
             if (true == imgFile.exists()) {
                 holder.sendingBar.setVisibility(View.GONE);
                 holder.stickerImage.setTag(savePath);
                 ImageLoader imageLoader = ImageLoader.getInstance();
                 ImageOptions.getInstance();
                 imageLoader.displayImage(imageUrl, holder.stickerImage, ImageOptions.getDynamicPicOptions(), new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // isGif values 2 and 0 are tried as animated GIFs once the still image has
                        // loaded; a failed attempt sets 1, which skips this step afterwards.
                        if (2 == msg.getIsGif() || 0 == msg.getIsGif()) {       //isGif
                            loadGifImage(view, imageUri, msg);
                            AppLogger.logDebug("BaseChatMsgAdapterMng",imageUri);
                        }
                    }
                });
             }
         }
        bindSendingState(holder, msg, isLeft);
        holder.stickerImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                itemActionHandler.showDefaultMenu(msg);
                return false;
            }
        });

        // Tapping a sticker that shows a GIF restarts the animation from the first frame; errors
        // are ignored.
        holder.stickerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if( v instanceof  GifImageView ){
                    try {
                        GifDrawable drawable = (GifDrawable)((GifImageView)v).getDrawable();
                        if(drawable != null){
                            drawable.reset();
                            drawable.start();
                        }
                    }catch (Exception e){

                    }
                }
            }
        });
        bindAvatar(holder.avatar, msg);
    }

    /**
     * Returns the started drawable, or null when the file is missing or cannot be decoded; the
     * view must be a GifImageView.
     */
    final GifDrawable loadGifImage(View view, String imageUri, ChatMsg msg){
        GifDrawable  drawable = null;
        try {
            String path = imageUri.replace("file://", "");
            File file = new File(path);
            if (file.exists()) {
                // GifDrawable throws when the file is not a readable GIF, and the catch below
                // handles that case.
                drawable = new GifDrawable(file);
                drawable.reset();
                drawable.start();
                ((GifImageView) view).setImageDrawable(drawable);
            } else {
                drawable = null;
            }
        }catch (Exception e){
            // The message is marked 1 and saved, so later binds no longer try to animate it.
            msg.setIsGif(1);
            getChatModule().getChatMsgDao(msg.getChatFriend()).insertOrReplace(msg);
        }
        return drawable;
    }

    /**
     * bindImageMsg
     *
     * @param holder
     * @param msg
     * @param isLeft
     */
    protected final void bindImageMsg(LocationHolder holder, final ChatMsg msg, final boolean isLeft) {
        // Bubble size comes from the message's dp width and height, with 5 dp added to the height,
        // fitted into the max bounds while keeping the aspect ratio.
        final BubbleImageView imageContent = holder.bubbleImage;
        ViewGroup.LayoutParams paramsImg = imageContent.getLayoutParams();
        // E.g. a 400 x 300 dp image at density 3 gives 1200 x 915 px; with bounds 540 x 480 the
        // width ratio 0.45 is smaller than 0.52, so the bubble becomes 540 x 411.
        int width = DisplayUtil.dp2px(msg.getWidth().intValue());
        int height = DisplayUtil.dp2px(msg.getHeight().intValue() + 5);
        if ((width > imageMaxWidth) || (height > imageMaxHeight)) {
            double heightGet = (imageMaxHeight * 1.0) / height;
            double widthGet = (imageMaxWidth * 1.0) / width;
            if (heightGet < widthGet) {
                height = imageMaxHeight;
                width = (int) (heightGet * width);
            } else {
                height = (int) (height * widthGet);
                width = imageMaxWidth;
            }
        }
        // Sides under a fifth of the bound are raised to a third of it, e.g. with a 480 px bound a
        // 90 px height becomes 160, and the image is then center-cropped.
        if (width < imageMaxWidth * 1.0 / 5 || height < imageMaxHeight * 1.0 / 5) {
            if (width < imageMaxWidth / 5) {
                width = imageMaxWidth / 3;
            }
            if (height < imageMaxHeight / 5) {
                height = imageMaxHeight / 3;
            }
            imageContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        paramsImg.height = height;
        paramsImg.width = width;
        imageContent.setLayoutParams(paramsImg);
        // The image is loaded with the mask flag on only for secret left messages for which
        // isOutgoingNotFailed holds.
        imageContent.loadLocationImage(msg.getUrl(), HashUtils.booleanValueOrFalse(msg.getSecret()) && isLeft && ChatMsgUtils.isOutgoingNotFailed(msg));
        holder.contentView.setOnTouchListener(imageContent.getTouchListener());
    }

    /**
     * Only secret left messages are changed: their status view follows bindImageVisibility and the
     * secret icon shows when isOutgoingNotFailed holds.
     */
    protected static void bindSecretImage(LocationHolder holder, ChatMsg msg, boolean isLeft) {
        //Case of secret message
        if (HashUtils.booleanValueOrFalse(msg.getSecret()) && isLeft) {
            bindImageVisibility(holder.sendStatusView, msg, isLeft);
            boolean showMask = HashUtils.booleanValueOrFalse(msg.getSecret()) && isLeft && ChatMsgUtils.isOutgoingNotFailed(msg);

            if (HashUtils.booleanValueOrFalse(msg.getSecret()) && isLeft){
                if (showMask){
                    holder.secretIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.secretIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    public final boolean bindTranslation(final ChatMsg msg, final TextHolder holder, boolean isLeft){
        // Returns true only when the translation box is shown, which happens only on left rows;
        // right rows leave the views as they are.
        boolean showTranslation = false;
        if (isLeft) {
            // A true entry means a translation is in progress, and null means none was started;
            // onTranslate sets the entry.
            Boolean translating = ChatTranslate.translateCache.get(msg.getClientMsgID());
            // With no translation and nothing in progress, or with a translation that
            // ChatTranslate reports as not shown, the plain text view is restored.
            if(TextUtils.isEmpty(msg.getMTranslation()) && null == translating){
                hideTranslation(holder);
            }
            else if(!ChatTranslate.isTranslationShown(msg.getMTranslation()) && null == translating){
                hideTranslation(holder);
            }else{
                 String translationText;
                  // While translating, the waiting text and loading animation show; the animation
                  // drawable is fetched once and kept on the holder.
                  if(null != translating && true == translating){
                      translationText = activity.getString(R.string.message_chat_ms_waittrans);
                      holder.translationText.setText(translationText);
                      holder.translateLoading.setVisibility(View.VISIBLE);
                      if(null == holder.loadingAnim){
                          holder.loadingAnim = (AnimationDrawable)holder.translateLoading.getBackground();
                          holder.loadingAnim.setBounds(0, 0, holder.loadingAnim.getIntrinsicWidth(), holder.loadingAnim.getIntrinsicHeight());
                      }
                      holder.loadingAnim.start();
                  }else {
                      // Otherwise the animation is stopped and reset to its first frame, and the
                      // translated text is formatted.
                      if(null != holder.loadingAnim){
                          holder.translateLoading.setVisibility(View.GONE);
                          holder.loadingAnim.stop();
                          holder.loadingAnim.selectDrawable(0);
                      }
                      translationText = ChatTranslate.getTranslatedContent(msg.getMTranslation());
                      Spannable translation = translationCache.get(msg.getClientMsgID());
                      if (translation == null) {
                          holder.translationText.setText(translationText);
                          // Secret messages from a cached friend are formatted with the encrypt
                          // flag set when that friend's settings do not allow copying.
                          boolean isEcrync = false;
                          Friend friend = ImCoreProvider.getInstance().getFriendModule().getCachedFriend(msg.getChatFriend());
                          if(friend != null && msg.getSecret()){
                              isEcrync = !FriendSettingUtils.isSecretChatCopy(friend);
                          }
                          Spannable linkBuilder;
                          if (ChatMsgUtils.isOutgoing(msg)) {
                              linkBuilder = ChatUtils.addLinksWithMode(activity, holder.translationText, msg.getChatFriend(),
                                      true, DisplayUtil.dp2px(22.0f), isEcrync);
                          } else {
                              linkBuilder = ChatUtils.addLinksWithMode(activity, holder.translationText, accountInfo.getUserName(),
                                      false, DisplayUtil.dp2px(22.0f), isEcrync);
                          }
                          // The linked result is cached even when null, in which case the next
                          // bind formats it again.
                          translationCache.put(msg.getClientMsgID(), linkBuilder);
                      }else {
                          holder.translationText.setText(translation);
                      }
                  }
                  showTranslation = true;
                  holder.translationBox.setVisibility(View.VISIBLE);
                  // Long clicks on either text view are marked and passed to the translation box,
                  // so every part of the row opens the same menu.
                  holder.originalText.setOnLongClickListener(new View.OnLongClickListener() {
                      @Override
                      public boolean onLongClick(View v) {
                          holder.originalText.setTag(R.id.TAG_LONG_CLICK , true);
                          holder.translationBox.performLongClick();
                          return true;
                      }
                  });
                  MentionTextUtils.setLongClickTouchListener(holder.translationText);
                  holder.translationText.setOnLongClickListener(new View.OnLongClickListener() {
                      @Override
                      public boolean onLongClick(View v) {
                          holder.translationText.setTag(R.id.TAG_LONG_CLICK, true);
                          holder.translationBox.performLongClick();
                          return true;
                      }
                  });

                  // Both texts are measured with the original text's paint, and the wider width is
                  // used to decide the box width.
                  TextPaint paint = holder.originalText.getPaint();
                  float tranlationWidth = paint.measureText(translationText);
                  float contentWidth = paint.measureText(msg.getContent());
                     if (tranlationWidth > contentWidth) {
                         contentWidth = tranlationWidth;
                     }
                     if(msg.getSecret()){
                    	 int maxWidth = activity.getResources().getDimensionPixelSize(R.dimen.chat_txt_secret_max_width);
                         LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.translationBox.getLayoutParams();
                    	 // A secret box wider than the maximum gets a fixed width; otherwise it
                    	 // wraps.
                    	 if (maxWidth < contentWidth) {
                             linearParams.width = maxWidth - DisplayUtil.dp2px(3.0f) + DisplayUtil.dp2px(3.0f);
                    	 } else {
                            linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    	 }
                         holder.translationBox.setLayoutParams(linearParams);
                     }
                     // The label aligns to the original text only when the content is wider than
                     // the translation; equal widths align it to the translation.
                     RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) holder.translationLabel.getLayoutParams();
                     if (tranlationWidth < contentWidth) {
                         rlLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.tv_ts_content);
                     } else {
                         rlLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.ll_translation);
                     }
                     holder.translationLabel.setLayoutParams(rlLayoutParams);
                     holder.contentText.setVisibility(View.GONE);
            }
        } else {
        	showTranslation = false;
        }
        return showTranslation;
    }
    /**
     * Hides the translation box when the holder has one and shows the plain text view again.
     */
    private static void hideTranslation(TextHolder holder){
        if(holder.translationBox != null){holder.translationBox.setVisibility(View.GONE);}
        holder.contentText.setVisibility(View.VISIBLE);
    }

    /**
     * Revoke a message.
     */
    @Override
    public final void onRevoke(final ChatMsg msg) {
        // Asks the server only when logged in and the message has a server id; a message with
        // server id 0 only gets the notice dialog.
        if (!ImCoreProvider.getInstance().getLoginModule().isLogined()) {
            ToastUtil.showToastRes(R.string.net_net_work_not_available);
        } else if (msg.getServerMsgID().intValue() == 0) {
            DialogUtils.showNoticeResSingleDialog(activity, R.string.message_chat_msg_failtipsversion3,
                    R.string.btn_ok, null).show();
        } else {
            ImCoreProvider.getInstance().getChatManager();
            // The callback names RevokeInfo, by which the answer is read.
            ChatManager.recallMsg(msg, new ResultCallback<RevokeInfo>() {

                @Override
                public void onResult(int code, final RevokeInfo response) {
                    // The callback code is not read: the outcome and the dialog text come from
                    // RevokeInfo alone, and a null response gets the failtipsversion1 text.
                    boolean isSuccessed = false;
                    RevokeInfo revokeInfo = response;
                    int toastContent = 0;
                    if (revokeInfo != null) {

                        // On success the stored copy is turned into a type 10000 message with the
                        // revoke text and saved; the recent chat entry is updated only when that
                        // save reports rows written.
                        if (revokeInfo.isSuccess()) { // successful
                            isSuccessed = true;
                            String newContent = activity.getString(R.string.message_chat_msg_selfrevoketips);
                            ChatDao chatDao = getChatModule();
                            String chatFriend = msg.getChatFriend();
                            String clientMsgID = msg.getClientMsgID();
                            if (!TextUtils.isEmpty(chatFriend) && !TextUtils.isEmpty(clientMsgID)) {
                                ChatMsg newMsg;
                                // The database copy is preferred; the listed message is used only
                                // when the chat has no stored row.
                                newMsg = chatDao.getChatMsg(chatFriend, clientMsgID);
                                if (null == newMsg) {
                                    newMsg = msg;
                                }
                                newMsg.setContent(newContent);
                                newMsg.setMsgType(10000);
                                if (chatDao.getChatMsgDao(chatFriend).insertOrReplace(newMsg) > 0){
                                    ImCoreProvider.getInstance().getChatRecentModule().updateContent(clientMsgID, newContent);
                                }
                            }

                            // A success with a positive FailCount still shows the failtipsversion2
                            // notice.
                            if (revokeInfo.FailCount > 0) {
                                toastContent = R.string.message_chat_msg_failtipsversion2;
                            }

                        } else {  // failed
                            // Codes -205 and -206 get the failtipstime text, -207 the
                            // failtipsversion1 text, and any other code the failtipsversion3 text.
                            if (revokeInfo.getResponseCode() == -205 || revokeInfo.getResponseCode() == -206) {
                                toastContent = R.string.message_chat_msg_failtipstime;
                            } else if (revokeInfo.getResponseCode() == -207) {
                                toastContent = R.string.message_chat_msg_failtipsversion1;
                            } else {
                                toastContent = R.string.message_chat_msg_failtipsversion3;
                            }
                        }
                    } else {
                        toastContent = R.string.message_chat_msg_failtipsversion1;
                    }

                    final boolean finalIsSuccessed = isSuccessed;
                    final int finalToastContent = toastContent;
                    // The listed row and the dialog are changed on the UI thread; the database
                    // work above stays on the callback's thread.
                    Task.call(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {

                            if (finalIsSuccessed) {
                                AppLogger.logDebug("revoke", "revoke onUpdateView");
                                // The listed message changes kind here, on the UI thread, with the
                                // list told at once: changed on the IM thread, a layout in between
                                // gave its text row the system view type, then bound it as one.
                                msg.setMsgType(10000);
                                msg.setContent(activity.getString(R.string.message_chat_msg_selfrevoketips));
                                if (viewRefreshListener != null) {
                                    viewRefreshListener.onDataChanged();
                                }
                            }

                            // Zero means no notice, so a full success shows no dialog.
                            if(finalToastContent != 0) {
                                DialogUtils.showNoticeResSingleDialog(activity, finalToastContent, R.string.btn_ok, null).show();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
                }
            });
        }
    }

    /**
     * Replaces the content of a listed message with a system message and refreshes the view.
     */
    public final void updateLocalContent(final String clientMsgId, final String newContent, final int launchStatus)
    {
        // Ignores empty ids; runs on the UI thread so msgList is read and changed there, and only
        // the first message with that id is changed.
        if(!TextUtils.isEmpty(clientMsgId)){
            Task.call(new Callable<Object>() {
                @Override
                public Object call() throws Exception {

                    boolean findIt = false;
                    for(ChatMsg msg: msgList){
                        if(clientMsgId.equals(msg.getClientMsgID())){
                        	msg.setMsgType(10000);
                            msg.setContent(newContent);
                            findIt = true;
                            break;
                        }
                    }
                    return findIt;
                }

            }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Object,Object>() {
                @Override
                public Object then(Task<Object> task) throws Exception {
                    // The list is redrawn only when a message was found and changed.
                    if (true == (Boolean)task.getResult()) {
                        if (viewRefreshListener != null) {
                            viewRefreshListener.onDataChanged();
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR,null);
        }
    }

    /**
     * Opens the tag menu for its message on long click; it returns false, so the long click is not
     * reported as consumed.
     */
    protected final class ItemLongClickListener implements View.OnLongClickListener {
        private final ChatMsg msg;
        private boolean isRight;

        public ItemLongClickListener(ChatMsg msg, boolean isRight) {
            this.msg = msg;
            this.isRight = isRight;
        }

        @Override
        public boolean onLongClick(View v) {
            itemActionHandler.showTagMenu( msg);
            return false;
        }
    }

    /**
     * Receives what this class does not do itself: resend clicks, download retries and requests,
     * missing sticker files, and updates after deletes or action-button changes.
     */
    public interface ChatMsgActionListener {
        void onMsgClick(ChatMsg msg);

        void onRetryDownload(ChatMsg msg, boolean notifyListener);

        void onFileMissing(ChatMsg msg);

        void onMsgUpdate(ChatMsg msg);

        void onRequestDownload(ChatMsg msg);
    }

    /**
     * onNameChanged is called from onTag with the member's user name and the name to show.
     */
    public interface ChatMsgListener {
    	public void onMsgChanged(ChatMsg msg);
    	public void onNameChanged(String sender, String displayName);
    }

    /**
     * onDataChanged redraws the list after state changes, and scrollToBottom is called when a link
     * preview has filled in.
     */
    public interface ViewRefreshListener {
        void onDataChanged();
        void scrollToBottom();
    }
    public ChatMsgListener  nameChangeListener;
    /** Whether group rows show the names of other members; set by the group chat. */
    public boolean showNickName = true;
    /**
     * Fetched lazily so the adapter can be built before the IM core is ready.
     */
    private ChatDao chatModule;

    protected final ChatDao getChatModule() {
        if(chatModule == null) {
            chatModule = ImCoreProvider.getInstance().getChatDao();
        }
        return chatModule;
    }

    public final void setChatActionListener(ChatMsgActionListener listener) {
        chatActionListener = listener;
    }

    public final void setViewRefreshListener(ViewRefreshListener listener) {
        viewRefreshListener = listener;
    }

    public final void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public final void onShowOriginal(ChatMsg msg) {
        // The cached translation is dropped first so the next bind does not show the old text.
        translationCache.remove(msg.getClientMsgID());
        ChatTranslate.hideTranslation(msg, false, 0);
        if (viewRefreshListener != null) {
            viewRefreshListener.onDataChanged();
        }
    }
    @Override
    public final void onTag(ChatMsg msg) {
        // Sends the member name to the listener, using the cached friend's nickname when it
        // differs from the display name; e.g. display name A with friend nickname B sends B.
        if (nameChangeListener != null) {
            String displayName = msg.getGroupMemberDisplayName();
            Friend friend = ImCoreProvider.getInstance().getFriendModule().getCachedFriend(msg.getGroupMemberName());
            String name = friend != null && !displayName.equals(friend.getNickName()) ? friend.getNickName()
                    : displayName;
            nameChangeListener.onNameChanged(msg.getGroupMemberName(), name);
        }
        StatisticsAgent.getInstance().onEvent("01000031");
    }
    @Override
    public final void onTranslate(ChatMsg msg) {
        final String id = msg.getClientMsgID();
        // Progress marks the id as translating so bindTranslation shows the waiting state; success
        // and failure only redraw, and failure also shows a network or translation-failure toast.
        ChatTranslate.translateMessage(0, msg, new ChatTranslate.TranslateCallback() {
            @Override
            public void onTranslateSuccess(int takeTime, ChatMsg msg) {
                if (viewRefreshListener != null) {
                    viewRefreshListener.onDataChanged();
                }
            }

            @Override
            public void onTranslateFailed(int takeTime, String oldMsg, String translationContent) {
                if (viewRefreshListener != null) {
                    viewRefreshListener.onDataChanged();
                }
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, R.string.network_tips_error, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(activity, R.string.message_chat_msg_transfai, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTranslateProgress(int takeTime, String oldMsg) {
                ChatTranslate.translateCache.put(id, true);
                if(viewRefreshListener != null){
                    viewRefreshListener.onDataChanged();
                }
            }
        });
        StatisticsAgent.getInstance().onEvent("01000033");
    }
    @Override
    public final void onSaveImage(final Context context, final ChatMsg msg, final View view) {
        // Starts from isOutgoing; in groups the image counts as incoming unless the account user
        // sent it.
        boolean incomingImage = ChatMsgUtils.isOutgoing(msg);
        ImCoreProvider.getInstance().getChatGroupUtils();
        if(ChatGroupUtils.isGroupId(msg.getChatFriend())){
            if ((null != msg.getGroupMemberName()) && (msg.getGroupMemberName().equals(accountInfo.getUserName()))) {
                incomingImage = false;
            } else {
                incomingImage = true;
            }
        }
        // Incoming non-secret images resolve their local path first; every other case saves
        // straight from the message's file path.
        if(incomingImage && !msg.getSecret()){
            if(view != null){
                String imgPath = resolveImagePath(msg, (ImageView)view, incomingImage, true);
                if(imgPath ==null){
                    // A null path means the file is not local yet; the id is recorded in
                    // ChatUtils.savingPaths instead of saving now.
                    ChatUtils.savingPaths.put(msg.getClientMsgID(), true);

                }else{
                    ChatUtils.saveVideoToGallery(context, msg.getClientMsgID(), imgPath);
                }
            }
        }else{
            ChatUtils.saveVideoToGallery(context, msg.getClientMsgID(), msg.getFilePath());
        }
    }

    /**
     * Holder for left text rows that show only a tip text.
     */
    public final class SystemMsgHolder  {
          TextView tipText;
    }

    /**
     * Views shared by every row layout; subclasses add the views for one message kind, and any of
     * these may be absent from a layout.
     */
    public class BaseMsgHolder {
        public TextView        dateText;     //date text view
        public OfficeTextView  nameText;     //group member name
        public AvatarImageView avatar;       //avatar holder
        public ImageButton     resendButton; //resend button
        public ProgressBar     sendingBar;   //send progress bar
        public View            contentView;  //content view holder
        public ImageView       readIcon;       //readIcon
        public TextView       subText;      //subText
        public ImageView       subIcon;      //subIcon
        public ChatMsg         msg;          //message
        public TextView        timerText;    //secret countdown
        public ImageView       destroyAnim;  //secret destroy animation
    }
    /**
     * Holder for plain text rows, including the optional translation box, its loading animation
     * and its label.
     */
    public final class TextHolder extends BaseMsgHolder {
        public TextView     contentText;

        //translation
        public TextView            translationText;
        public TextView            originalText;
        public ImageView           translateLoading;
        public View                translationBox;
        public AnimationDrawable   loadingAnim;
        public TextView            translationLabel;
    }
    /**
     * Holder for text rows with a URL; linkBox is the tap and long-click target, and linkLayout
     * holds the preview card.
     */
    public final class LinkMsgHolder extends BaseMsgHolder {
        public TextView     contentText;
        //link
        public RelativeLayout       linkLayout;
        public View                 linkBox;
        public ChatImageView linkImage;
        public TextView     linkTitle;
        public TextView     linkHost;


    }
    /**
     * Holder for voice rows; voiceLengthText doubles as the countdown display and carries the
     * client message id as its tag.
     */
    public final class VoiceHolder extends BaseMsgHolder {
        public ImageView voiceIcon;
        public TextView voiceLengthText;
        public RelativeLayout voiceBubble;
        public ImageView sendStatusView;

    }
    /**
     * Holder used by bindImageMsg and bindSecretImage for bubble image rows with an optional
     * secret icon.
     */
    public final class LocationHolder extends BaseMsgHolder {
        public BubbleImageView bubbleImage;
        public TextView        titleText;
        public ImageView       secretIcon;
        public ImageView      sendStatusView;
        public TextView        contentText;

    }

    /**
     * Image row holder whose fields are package-private, unlike the other holders.
     */
    public final class ImageHolder extends BaseMsgHolder {
        BubbleImageView bubbleImage;
        ImageView       secretIcon;
        ImageView       sendStatusView;
    }

    /**
     * Holder for rows bound through bindFileStatus, with a circular progress bar, size text and
     * resend state.
     */
    public final class VideoHolder extends BaseMsgHolder {
        public ImageView    iconView;
        public TextView     sizeText;
        public TextView     infoText;
        public CircularProgressBar progressBar;
        public ImageButton actionButton;
        public  ImageView sendStatusView;
        public BubbleImageView   fileBubble;
    }

    /**
     * Holder for card rows showing another user's avatar, name and sex.
     */
    public final class CardHolder extends BaseMsgHolder {
        public AvatarImageView cardAvatar;      //名片头像
        public OfficeTextView       cardNameView;        //昵称
        public TextView         cardTipText;
        public SexAgeView       sexAgeView;         //性别
        public ImageView        cardIcon1;
        public ImageView        cardIcon2;
        public ImageView        cardIcon3;
    }

    /**
     * Holder for sticker rows; the image view must be a GifImageView so loadGifImage can set an
     * animated drawable.
     */
    public final class StickerHolder extends  BaseMsgHolder{
        public GifImageView                       stickerImage;
    }
    /**
     * GroupMemberCache
     */
    public final class GroupMemberCache{
    	/**
    	 * Avatar URL and sex stored in groupMemberCache for one group member.
    	 */
    	public String avatarUrl;
    	public int      sex	;
    }
    /**
     * Fetches a link preview in the background, stores it in the message's file path and fills the
     * link card views taken from the holder when it was built.
     */
    public final class LinkPreviewTask extends CustomAsyncTask {

        private final ChatMsg       msg;
        private RelativeLayout linkLayout;
        private TextView contentText;
        //link box.
        private View                 linkBox;
        private ChatImageView    linkImage;
        private TextView     linkTitle;
        private TextView     linkHost;

        @Override
        protected final Object doInBackground(Object[] params) {
        	// The first parameter is the URL; the page info is fetched and written to the database
        	// on the background thread.
        	String url = ((String[]) params)[0];
            HtmlBean htmlBean = HtmlParser.fetchHtmlInfo(ImCoreProvider.getInstance().getContext(), url);
            writeToChatDb(htmlBean, msg);
            return htmlBean;
        }

        /**
         * Write link preview result to db.
         *
         * @param htmlBean
         * @param msg
         */
        private void writeToChatDb(HtmlBean htmlBean, ChatMsg msg) {
            // The joined preview is stored only when the message still has a stored row;
            // otherwise, or when nothing was fetched, the in-memory file path becomes empty, so
            // bindMsg fetches again on the next bind.
            String fileData = "";
            ChatDao chatDB = getChatModule();
            if ((null != htmlBean) && (null != msg)) {
                fileData = ChatDao.joinHtmlBean(htmlBean);
                ChatMsg existMsg = chatDB.getChatMsg(msg.getChatFriend(), msg.getClientMsgID());
                if (null != existMsg) {
                    existMsg.setFilePath(fileData);
                    chatDB.getChatMsgDao(msg.getChatFriend()).insertOrReplace(existMsg);
                } else {
                    fileData = "";
                }
            }
            msg.setFilePath(fileData);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // A result without a title keeps the plain text; otherwise the card is filled, sized
            // as in bindMsg, and the list scrolls to the bottom.
            HtmlBean  htmlBean = (HtmlBean) result;
        	super.onPostExecute(htmlBean);
        	if (htmlBean == null || TextUtils.isEmpty(htmlBean.title)) {  // failed to get title
        		linkLayout.setVisibility(View.GONE); 
        		contentText.setVisibility(View.VISIBLE);
			} else {
		        contentText.setVisibility(View.GONE);
		        linkLayout.setVisibility(View.VISIBLE);
		        RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams)linkBox.getLayoutParams();
		        if(msg.getSecret()){
		        	int maxWidth = activity.getResources().getDimensionPixelSize(R.dimen.chat_txt_secret_max_width);
		        	rlLayoutParams.width = maxWidth;
		        	linkBox.setLayoutParams(rlLayoutParams);
		        }else{
		            rlLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		        }

		        if(!TextUtils.isEmpty(htmlBean.firstImgURL)) {
		        	ImageLoader.getInstance().displayImage(htmlBean.firstImgURL, linkImage, new ChatThumbLoadingListener(false, true, R.drawable.image_loading));
		        }else{
		        	linkImage.setImageResource(R.color.transparent);
		        	linkImage.setBackgroundResource(R.drawable.image_loading);
		        }
		        linkTitle.setText(htmlBean.title);
		        linkHost.setText(htmlBean.host);
                if (viewRefreshListener != null) {
                    viewRefreshListener.scrollToBottom();
                }
			}
        }

		/**
		 * Keeps direct references to the holder's link views, which onPostExecute fills later.
		 */
		public LinkPreviewTask(LinkMsgHolder holder, ChatMsg msg) {
            super();
            this.msg = msg;
            this.linkLayout = holder.linkLayout;
            this.contentText = holder.contentText;
            this.linkBox = holder.linkBox;
            this.linkImage = holder.linkImage;
            this.linkTitle = holder.linkTitle;
            this.linkHost = holder.linkHost;
        }
		
    }
}
