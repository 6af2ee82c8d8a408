/*
 * Feeds a ListView with moment rows. Each row shows the author, the post text, a grid of up to
 * nine media views, a link preview, likes and up to thirty comment rows, and taps are routed to
 * the caller's MomentActionListener and MomentMenuListener. The rows come from the moments list,
 * which is changed through the append, replace, mark and remove methods; most of them end with
 * notifyDataSetChanged so that getView rebinds the visible rows. getView picks one of two layouts
 * from the moment status, builds a view holder once per inflated view, then runs bindContent,
 * bindMediaGrid and bindLinkPreview, and bindContent in turn calls clearCommentViews and
 * bindInteractions. Styled post and comment text is kept in snsCache so that a recycled row reuses
 * it, and listView must be assigned before updateMoment runs.
 */
package com.syvitia.android.linkmessenger.adapter3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentPresenter;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.ClickPreventableTextView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.ui.widget.ProfileClickSpan;
import com.syvitia.android.linkmessenger.ui.widget.VerticalCenterImageSpan;
import com.syvitia.android.linkmessenger.ui.widget.moment.MomentGifImageView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.MomentTimeFormatter;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.app.common.storage.HtmlParser;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.module.sns.SnsDraftCache;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.im.core.util2.AgeUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.widget.FlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter is itself the click listener for the avatar, name, content, menu, like, comment,
 * resend and delete views. Each of those views carries its list position as an Integer tag, which
 * onClick reads back to find the moment.
 */
public final class MomentListAdapter extends BaseAdapter implements OnClickListener {
   /**
    * Receives taps on avatars, content, likes and comments. Most handlers here check it for null
    * before calling it, so rows can be bound before it is assigned.
    */
   public MomentActionListener actionListener;
   /**
    * Passed to loadAvatar together with avatarKey when a moment has no friend record. An empty
    * avatarKey makes bindContent show the default male avatar instead.
    */
   private int avatarType;
   private String avatarKey;
   /**
    * Created on the thread that builds the adapter. bindContent posts the one-second delayed end
    * of the repost spin animation through it.
    */
   private Handler mHandler;
   /**
    * bindMediaGrid picks one of these two per image: the small set when MomentModule.isFinalMoment
    * returns false, the large set when it returns true.
    */
   private DisplayImageOptions smallImageOptions;
   private DisplayImageOptions largeImageOptions;
   /**
    * updateMoment uses it to rebuild the likes spannable of an incoming moment before that moment
    * replaces its older copy.
    */
   private MomentPresenter momentHelper;
   /**
    * Must be assigned by the owner. updateMoment turns a moment index into an on-screen child
    * index through its first visible position and header count, and it does so without a null
    * check.
    */
   public ListView listView;
   
   /**
    * Caches every child view of one row so that binding needs no findViewById. The media, comment
    * text and comment row lists are filled once by initViewHolder; after that they are only shown,
    * hidden or retexted.
    */
   static class MomentViewHolder {
      public AvatarImageView avatarView;
      public OfficeTextView usernameText;
      public ClickPreventableTextView contentText;
      public TextView timeText;
      public ImageView menuIcon;
      public ImageView refreshIcon;
      public TextView locationText;
      public TextView shareAppText;
      public FlowLayout imagesLayout;
      public ClickPreventableTextView likesText;
      public LinearLayout commentsLayout;
      public ClickPreventableTextView allCommentsButton;
      /**
       * Nine views added to imagesLayout in the same order, so index i here is also child i of the
       * grid that bindMediaGrid walks.
       */
      public List<MomentGifImageView> mediaViews;
      /**
       * Thirty entries that run parallel to commentRows: commentTexts.get(i) is the only child of
       * commentRows.get(i). clearCommentViews and bindInteractions both index the two lists
       * together.
       */
      public List<ClickPreventableTextView> commentTexts;
      public List<LinearLayout> commentRows;
      public TextView commentInputText;
      public TextView commentCountText;
      public TextView likeCountText;
      public ImageView commentIcon;
      public ImageView likeIcon;
      public LinearLayout commentButton;
      public LinearLayout likeButton;
      public RelativeLayout buttonsLayout;
      public TextView readMoreText;
      public LinearLayout allCommentsLayout;
      public View commentLineView;
      public RelativeLayout linkLayout;
      public ImageView linkImageView;
      public TextView linkTitleText;
      public TextView linkHostText;

      public MomentViewHolder() {
         mediaViews = new ArrayList<MomentGifImageView>();
         commentTexts = new ArrayList<ClickPreventableTextView>();
         commentRows = new ArrayList<LinearLayout>();
      }
   }

   /**
    * Holder for the layout that getView inflates for view type 2, which is status 13 or 15. Its
    * resend and delete buttons reach onClick with the position tag set in getView.
    */
   static final class FailedMomentViewHolder extends MomentViewHolder {
      public ImageButton resendButton;
      public ImageButton deleteButton;
   }

   final Context mContext;
   /**
    * Read once, when the adapter is built. bindContent compares each author against it, and the
    * like and comment text builders receive it.
    */
   private AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
   /**
    * Backs getCount and getMoment. Changing it through the adapter methods keeps
    * notifyDataSetChanged and the cache cleanup in step with it.
    */
   public final List<Moment> moments;
   public MomentMenuListener menuListener;
   /**
    * Stores styled text and small string extras by key. Post text uses the key momentId + "0",
    * with the read_more and cut_line extras that bindContent reads back; comment text goes through
    * MomentComment's own cache methods.
    */
   public SnsDraftCache snsCache = new SnsDraftCache();

   /**
    * Pixel sizes read once from resources: the margin above each comment row, the gap between grid
    * images, and the padding of the comment input box.
    */
   private final int commentMarginBottom;
   private int photoMargin;
   private final int textPadding;
   private int displayWidth;
   private int displayHeight;
   /**
    * halfDisplayHeight caps the width of a single landscape or square image in bindMediaGrid, and
    * thirdDisplayWidth caps the height of a single portrait image.
    */
   private int halfDisplayHeight;
   private int thirdDisplayWidth;
   /**
    * Width of the media grid for normal rows. Failed rows use the narrower contentWidth.
    */
   private float photoMaxWidth;
   /**
    * photoMaxWidth minus the failure-row padding taken twice. getView passes it as the grid width
    * for failed rows.
    */
   float contentWidth;
   int photoBgColor;
   /**
    * A value of 0 selects chat type 6 for mention styling and the first event of each statistics
    * pair; any other value selects chat type 1 and the second event.
    */
   final int momentType;
   /**
    * Empty when there is no account info. bindContent shows the menu icon only when this name is
    * non-empty and equal to the author's.
    */
   private final String currentUserName;

   /**
    * Reads every size and colour once so that per-row binding needs no resource lookups. key and
    * keyType become the fallback avatar arguments, and type becomes momentType.
    */
   public MomentListAdapter(Context context, int type, MomentPresenter momentPresenter, String key, int keyType) {
      mContext = context;
      momentHelper = momentPresenter;
      avatarKey = key;
      avatarType = keyType;
      moments = new ArrayList<Moment>();

      Resources r = context.getResources();
      commentMarginBottom = r.getDimensionPixelSize(R.dimen.moment_comment_margin_bottom);
      photoMargin = r.getDimensionPixelSize(R.dimen.moment_photo_margin);
      textPadding = r.getDimensionPixelSize(R.dimen.moment_txt_padding);

      float middleMargin = r.getDimension(R.dimen.MiddleMargin);
      float avatarWidth = r.getDimension(R.dimen.avatar_lst_item);
      float smallPadding = r.getDimension(R.dimen.SmallPadding);
      // The 0.5 px is added before the padding is taken twice in contentWidth, so the failed-row
      // grid loses one extra pixel in all.
      float itemPadding = r.getDimension(R.dimen.moment_fail_padding) + 0.5f;
      float photoMarginRight = r.getDimension(R.dimen.moment_photo_margin_right);

      displayWidth = DisplayUtil.getScreenWidth();
      displayHeight = DisplayUtil.getScreenHeight();
      halfDisplayHeight = displayHeight / 2;
      thirdDisplayWidth = displayWidth / 3;
      // Example: displayWidth 1080, middleMargin 16, avatar 120 and right margin 20 give
      // photoMaxWidth = 1080 - 48 - 120 - 20 = 892. With itemPadding 12.5, contentWidth is 892 -
      // 25 = 867.
      photoMaxWidth = displayWidth - (3 * middleMargin) - avatarWidth - photoMarginRight;
      contentWidth = photoMaxWidth - (2 * itemPadding);

      photoBgColor = r.getColor(R.color.moment_photo_bg);

      momentType = type;

      // accountInfo can be null here; currentUserName then falls back to an empty string so that
      // the equals checks in bindContent have a non-null receiver.
      if (accountInfo != null) {
         currentUserName = accountInfo.getUserName();
      } else {
         currentUserName = "";
      }

      mHandler = new Handler();

      snsCache.entries.clear();

      VerticalCenterImageSpan imageSpan = new VerticalCenterImageSpan(mContext, R.drawable.ic_comment_green);
      commentsLabel = new SpannableStringBuilder("comments:");
      commentsLabel.setSpan(imageSpan, 0, commentsLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

      imageSpan = new VerticalCenterImageSpan(mContext, R.drawable.ic_moment_like_white);
      likesLabel = new SpannableStringBuilder("likes:");
      likesLabel.setSpan(imageSpan, 0, likesLabel.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

      // The getInstance result is not used; the two calls to the static builder differ only in
      // their first flag, and both use power-of-two sample decoding.
      ImageOptions.getInstance();
      smallImageOptions = ImageOptions.buildScaledOptions(true, ImageScaleType.IN_SAMPLE_POWER_OF_2);
      ImageOptions.getInstance();
      largeImageOptions = ImageOptions.buildScaledOptions(false, ImageScaleType.IN_SAMPLE_POWER_OF_2);
   }

   @Override
   public int getCount() {
      return moments.size();
   }

   @Override
   public Object getItem(int position) {
      return getMoment(position);
   }

   /**
    * Returns null for a position outside the list instead of throwing. getItemViewType and getView
    * dereference the result directly, so they depend on ListView passing valid positions.
    */
   public Moment getMoment(int position) {
      if (0 <= position && position < moments.size()) {
         return moments.get(position);
      }
      return null;
   }

   @Override
   public long getItemId(int position) {
      // Every row reports id 0, so item ids can't tell rows apart.
      return 0;
   }

   /**
    * Adds the moments as given, with no duplicate or null check, and redraws the list once.
    */
   public void appendMoments(List<Moment> list) {
      moments.addAll(list);
      notifyDataSetChanged();
   }

   /**
    * Clearing first and then appending means only one notifyDataSetChanged runs, inside
    * appendMoments.
    */
   public void replaceMoments(List<Moment> list) {
      moments.clear();
      appendMoments(list);
   }

   /**
    * A null moment is ignored, and an out-of-range pos throws from ArrayList.set. No redraw
    * happens here, so the caller must refresh the list.
    */
   public void replaceMomentAt(int pos, Moment moment) {
      if (moment != null) {
         moments.set(pos, moment);
      }
   }

   /**
    * Replaces the first moment whose client id matches. When both the old and the new moment have
    * the same non-zero number of media, each new media takes the file path of the old one at the
    * same index. Example: old medias with 3 entries and new with 3 copy 3 paths; new with 2 copies
    * none, but the moment is still replaced.
    */
   public void updateMomentByClientId(String clientId, Moment moment) {
      if (moment == null || TextUtils.isEmpty(clientId)) {
         return;
      }
      boolean changed = false;
      int count = getCount();
      for (int i = 0; i < count; i++) {
         Moment m = moments.get(i);
         if (m != null) {
            if (clientId.equals(m.getClientId())) {
               List<MomentMedia> list = m.medias;
               if (list != null && list.size() > 0) {
                  if (moment.medias != null && moment.medias.size() == list.size()) {
                     for (int j = 0; j < moment.medias.size(); j++) {
                        MomentMedia mediaNew = moment.medias.get(j);
                        MomentMedia mediaOld = list.get(j);
                        mediaNew.setFilePath(mediaOld.getFilePath());
                     }
                  }
               }
               moments.set(i, moment);
               changed = true;
               break;
            }
         }
      }
      if (changed) {
         notifyDataSetChanged();
      }
   }

   /**
    * Sets status 13 and the current time in seconds on the first matching moment that is not
    * already at 13, then redraws. A match already at 13 is skipped and the search goes on. A null
    * clientId throws.
    */
   public void markSendFailed(String clientId) {
      int count = moments.size();
      for (int i = 0; i < count; i++) {
         Moment moment = moments.get(i);
         if (clientId.equals(moment.getClientId())) {
            if (moment.getStatus().intValue() != 13) {
               moment.setStatus(13);
               moment.setTimestamp(System.currentTimeMillis() / 1000);
               notifyDataSetChanged();
               break;
            }
         }
      }
   }

   /**
    * Counts status 13 and 15, the same two statuses that getItemViewType sends to the failed
    * layout.
    */
   public int countFailedMoments() {
      int count = moments.size();
      int num = 0;
      for (int i = 0; i < count; i++) {
         Moment m = moments.get(i);
         if (m.getStatus().intValue() == 13 || m.getStatus().intValue() == 15) {
            num++;
         }
      }
      return num;
   }

   /**
    * Puts the first matching moment into status 11, stamps it with the current time in seconds and
    * sets isJustRePost, which bindContent reads on the next bind to play the refresh animation
    * once. Returns false when no match needs the change.
    */
   public boolean markRepost(String clientId) {
      int count = moments.size();
      for (int i = 0; i < count; i++) {
         Moment moment = moments.get(i);
         if (clientId.equals(moment.getClientId())) {
            if (moment.getStatus().intValue() != 11) {
               moment.setTimestamp(System.currentTimeMillis() / 1000);
               moment.setStatus(11);
               moment.isJustRePost = true;
               notifyDataSetChanged();
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Removes only the first moment with this id and drops its cached post text under the same
    * momentId + "0" key that bindContent uses. An empty id does nothing.
    */
   public void removeMomentById(String momentId) {
      if (!TextUtils.isEmpty(momentId)) {
         int count = moments.size();
         for (int i = 0; i < count; i++) {
            Moment moment = moments.get(i);
            if (momentId.equals(moment.getMomentId())) {
               moments.remove(i);
               snsCache.removeEntry(moment.getMomentId() + "0");
               notifyDataSetChanged();
               break;
            }
         }
      }
   }

   /**
    * For a moment at status 11, calls WebProxyTasks.cancelTask with each media client id before
    * the moment leaves the list. The cached post text is not removed here.
    */
   public void removeMomentByClientId(String clientId) {
      if (!TextUtils.isEmpty(clientId)) {
         int count = moments.size();
         for (int i = 0; i < count; i++) {
            Moment moment = moments.get(i);
            if (clientId.equals(moment.getClientId())) {
               if (moment.getStatus().intValue() == 11) {
                  List<MomentMedia> medias = moment.medias;
                  if (null != medias) {
                     for (int j = 0; j < medias.size(); j++) {
                        MomentMedia media = medias.get(j);
                        WebProxyTasks.cancelTask(media.getClientId());
                     }
                  }
               }
               moments.remove(i);
               notifyDataSetChanged();
               break;
            }
         }
      }
   }

   /**
    * getMoment is called with the last index, so an empty list yields null rather than an
    * exception.
    */
   public Moment getLastMoment() {
      if (moments.size() > 0) {
         return getMoment(moments.size() - 1);
      }
      return null;
   }

   /**
    * Rebuilds the likes and comment spannables of the incoming moment, swaps it in by moment id,
    * and redraws only the interaction part of the matching row if it is on screen. No
    * notifyDataSetChanged is sent, so off-screen rows pick up the change at their next bind.
    */
   public void updateMoment(Moment moment) {
      if (moment != null) {
         // Same mapping as in bindContent: momentType 0 gives chat type 6, anything else gives 1.
         int chatType = 1;
         if (momentType == 0) {
            chatType = 6;
         }
         momentHelper.buildLikesText(mContext, moment, chatType, accountInfo);
         MomentPresenter.buildCommentText(mContext, moment, chatType, accountInfo);
      } else {
         return;
      }
      int count = moments.size();
      int itemPosition = -1;
      for (int i = 0; i < count; i++) {
         Moment m = moments.get(i);
         String oldMomentId = m.getMomentId();
         String momentId = moment.getMomentId();
         // Both ids must be non-empty, so a moment that has only a client id never matches here.
         if (!TextUtils.isEmpty(oldMomentId) && !TextUtils.isEmpty(momentId) && oldMomentId.equals(momentId)) {
            itemPosition = i;
            break;
         }
      }
      if (itemPosition != -1) {
         moments.remove(itemPosition);
         moments.add(itemPosition, moment);
         // Example: first visible position 5 with one header gives listPosition 4, so itemPosition
         // 6 maps to child 2 of the ListView. A row that is off screen yields a null view and is
         // skipped.
         int listPosition = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
         View view = listView.getChildAt(itemPosition - listPosition);
         if (view != null) {
            if (view.getTag() != null && view.getTag() instanceof MomentViewHolder) {
               MomentViewHolder holder = (MomentViewHolder) view.getTag();
               // Clearing comes first because bindInteractions only shows the rows it fills and
               // never hides the leftover ones.
               clearCommentViews(holder);
               bindInteractions(holder, itemPosition);
            }
         }
      }
   }

   /**
    * Binds the likes line, the like button, the comment rows and the comment input for one row.
    * The moment is looked up by position, so a position outside the list leaves the holder
    * untouched.
    */
   private void bindInteractions(MomentViewHolder holder, int position) {
      Moment moment = getMoment(position);
      if (holder == null || moment == null) {
         return;
      }

      List<MomentComment> likeUsers = moment.likers;
      List<MomentComment> commentUsers = moment.comments;
      // The box for likes and comments is shown when either list has entries; the divider below is
      // shown only when both do.
      if ((likeUsers != null && likeUsers.size() > 0) || (commentUsers != null && commentUsers.size() > 0)) {
         // display comment or like items
         holder.allCommentsLayout.setVisibility(View.VISIBLE);
      } else {
         holder.allCommentsLayout.setVisibility(View.GONE);
      }

      if (likeUsers != null && likeUsers.size() > 0 && commentUsers != null && commentUsers.size() > 0) {
         // display like & comment split line
         holder.commentLineView.setVisibility(View.VISIBLE);
      } else {
         holder.commentLineView.setVisibility(View.GONE);
      }

      // display like users
      if (likeUsers != null && likeUsers.size() > 0) {
         // Above 30 likes a comma is appended and then likeMoreSpannable, which gets a click span
         // that opens the moment detail with the comments flag false.
         int count = moment.getLikeCount();
         holder.likesText.setVisibility(View.VISIBLE);
         holder.likesText.setText(moment.likesSpannable);
         if (count > 30 && moment.likeMoreSpannable != null) {
            holder.likesText.append(",");
            SpannableString likeMoreSpannable = moment.likeMoreSpannable;
            ProfileClickSpan cs =
                  new ProfileClickSpan(moment.getMomentId(), mContext, 2, moment.getClientId());
            cs.listener = new ProfileClickSpan.OnSpanClickListener() {
               @Override
               public void onSpanClick(String momentId, String userName) {
                  if (actionListener != null) {
                     actionListener.onMomentDetailRequested(false, momentId);
                  }
               }
            };
            likeMoreSpannable.setSpan(cs, 0, likeMoreSpannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.likesText.append(likeMoreSpannable);
         }
      }

      // LinkMovementMethod lets the clickable spans inside the likes text receive taps.
      holder.likesText.setMovementMethod(LinkMovementMethod.getInstance());

      int likeCount = moment.getLikeCount();
      if (likeCount > 0) {
         // A like flag of 1 selects the white icon, deep coffee text and yellow background. Any
         // other flag gets the full icon, gray text and the selector background.
         if (moment.getLikeFlag().intValue() == 1) {
            holder.likeIcon.setImageResource(R.drawable.ic_moment_like_white);
            holder.likeCountText.setTextColor(mContext.getResources().getColorStateList(R.color.coffee_deep));
            holder.likeButton.setBackgroundResource(R.drawable.btn_yellow_corners);
         } else {
            holder.likeIcon.setImageResource(R.drawable.ic_moment_like_full);
            holder.likeCountText.setTextColor(mContext.getResources().getColorStateList(R.color.moment_like_gray));
            holder.likeButton.setBackgroundResource(R.drawable.btn_moment_operater_selector);
         }
         // The two leading spaces separate the formatted count from the like icon.
         holder.likeCountText.setText("  " + AgeUtils.formatCount(moment.getLikeCount()));
      } else {
         // With no likes, the like button is reset to its default look and the likes line and the
         // count are cleared.
         holder.likeButton.setBackgroundResource(R.drawable.btn_moment_operater_selector);
         holder.likeIcon.setImageResource(R.drawable.ic_moment_like_full);
         holder.likesText.setVisibility(View.GONE);
         holder.likeCountText.setText("");
      }

      // display comment items
      View lastRow = null;
      // Up to 30 comment rows are filled; the count label shows the moment's comment count, which
      // can be larger than the list.
      if (commentUsers != null && commentUsers.size() > 0) {
         int count = commentUsers.size();
         holder.commentsLayout.setVisibility(View.VISIBLE);
         holder.commentCountText.setVisibility(View.VISIBLE);
         holder.commentCountText.setText(AgeUtils.formatCount(moment.getCommentCount()));
         // The 30 here must match the pool that initViewHolder builds and the loop in
         // clearCommentViews.
         int MAX_COMMENTS_COUNT = 30;
         if (count > MAX_COMMENTS_COUNT) {
            count = MAX_COMMENTS_COUNT;
         }
         // The button is driven by getCommentCount rather than the list size. Example: a count of
         // 45 shows the plural text for 15 more.
         if (moment.getCommentCount() > MAX_COMMENTS_COUNT) {
            holder.allCommentsButton.setVisibility(View.VISIBLE);
            int moreCnt = moment.getCommentCount() - MAX_COMMENTS_COUNT;
            String prompt = mContext.getResources().getQuantityString(R.plurals.moments_button_all_comments, moreCnt, moreCnt);
            holder.allCommentsButton.setText(prompt);
            // The moment travels in the tag, so the click handler reads the moment bound at tap
            // time and not a captured one.
            holder.allCommentsButton.setTag(moment);
            holder.allCommentsButton.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (actionListener != null) {
                     Moment m = (Moment) v.getTag();
                     getSnsManager();
                     if (!MomentModule.isFinalMoment(m)) {
                        actionListener.onMomentDetailRequested(true, m.getMomentId());
                     }
                  }
               }
            });
         }

         int viewSize = holder.commentRows.size();
         // Fills the rows in reverse order. Example with count 3: comment index 2 goes to row 0,
         // index 1 to row 1 and index 0 to row 2, so the first comment in the list ends up in the
         // lowest filled row.
         for (int j = count - 1; j >= 0 && j < viewSize; j--) {
            ClickPreventableTextView commentTextView = holder.commentTexts.get(count - 1 - j);
            LinearLayout commentRow = holder.commentRows.get(count - 1 - j);
            // The comment index goes into both tags so that either click handler can report which
            // comment was tapped.
            commentTextView.setTag(Integer.valueOf(j));
            commentRow.setTag(Integer.valueOf(j));
            MomentComment comment = commentUsers.get(j);
            // A cached CharSequence skips the mention and ellipsis work. Cache entries are written
            // below the first time a comment is built.
            CharSequence content = comment.getCacheContent(snsCache);
            if (content == null) {
               // The body is styled for mentions and shortened in place on the view, so the view
               // itself holds the intermediate text.
               if (!TextUtils.isEmpty(comment.getContent())) { // no cached text: build it from the comment content
                  commentTextView.setText(comment.getContent());
                  int chatType = 1;
                  if (momentType == 0) {
                     chatType = 6;
                  }
                  MentionTextUtils.applyMentions(mContext, chatType, commentTextView, comment.atUsers,
                        comment.atNickNames);
                  MentionTextUtils.ellipsizeText(mContext,
                        commentTextView,
                        comment.getUserName(),
                        -1,
                        500);
               }

               // Picks up the styled body, or the empty text that clearCommentViews left when the
               // comment has no content. Each caller runs clearCommentViews first for this reason.
               CharSequence text = commentTextView.getText(); // retrieve the text content
               commentTextView.setText("");
               if (comment.displayNameSpann != null) {
                  commentTextView.append(comment.displayNameSpann);
               }

               if (comment.replyDispayNameSpann != null) {
                  commentTextView.append(comment.replyDispayNameSpann);
               }
               // The final text reads like "Ann Bob: hello" followed by the error span, if there
               // is one: author span, then reply span, then separator, then body.
               commentTextView.append(": ");
               commentTextView.append(text); // the retrieved text content is attached to the rear part

               if (comment.postErrSpann != null) {
                  commentTextView.append(comment.postErrSpann); // the send error part is attached
               }

               // What is saved is the fully assembled text, so a later bind of this comment goes
               // straight to the cached branch.
               comment.saveCacheContent(snsCache, commentTextView.getText());
            } else {
               commentTextView.setText(content);
            }

            commentTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The row and its text view get the same logic: onCommentClicked is asked first with
            // the row position and the comment index, and onCommentsClicked runs only when it
            // returns false.
            commentRow.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (actionListener != null) {
                     int commentPos = (Integer) v.getTag();
                     if (!actionListener.onCommentClicked(position, commentPos)) {
                        actionListener.onCommentsClicked(v);
                     }
                  }
               }
            });

            commentTextView.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (actionListener != null) {
                     int commentPos = (Integer) v.getTag();
                     if (!actionListener.onCommentClicked(position, commentPos)) {
                        actionListener.onCommentsClicked(v);
                     }
                  }
               }
            });
            // Index 0 sits in the lowest filled row. Its text view becomes the scroll target that
            // the comment button passes on in onClick.
            if (j == 0) {
               lastRow = commentTextView;
            }

            commentRow.setVisibility(View.VISIBLE);
         }

         // tap to comment
         if (count > 0) {
            // The input box appears only when at least one comment is shown. Its tap asks
            // onCommentClicked with index -1 and records the statistics event even when no
            // listener is set.
            holder.commentInputText.setVisibility(View.VISIBLE);
            holder.commentInputText.setTag(Integer.valueOf(position));
            holder.commentInputText.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  if (actionListener != null) {
                     int tag = (Integer) v.getTag();
                     if (!actionListener.onCommentClicked(tag, -1)) {
                        actionListener.onCommentsClicked(v);
                     }
                  }

                  StatisticsAgent.getInstance().onEvent("02010500");
               }
            });
         }
         // onClick reads this tag for ll_comment and falls back to the button itself when the tag
         // is null.
         if (lastRow != null) {
            holder.commentButton.setTag(R.id.scroll_to_view, lastRow);
         } else {
            holder.commentButton.setTag(R.id.scroll_to_view, null);
         }
      } else {
         // No comments: the scroll target is cleared so that a recycled row doesn't point at
         // another moment's comment view.
         holder.commentButton.setTag(R.id.scroll_to_view, null);
         holder.commentsLayout.setVisibility(View.GONE);
         holder.commentCountText.setVisibility(View.GONE);
      }
   }

   @Override
   public int getItemViewType(int position) {
      // Status 13 or 15 selects the failed layout. ListView only hands back convertViews of the
      // same type, which lets getView cast the tag to the matching holder class.
      Moment moment = getMoment(position);
      if (moment.getStatus().intValue() == 13 || moment.getStatus().intValue() == 15) {
         return 2; // failed moment
      }
      return 1; // normal moment
   }

   @Override
   public int getViewTypeCount() {
      return 3;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      Moment moment = getMoment(position);
      int itemViewType = getItemViewType(position);

      // A holder is built only for a newly inflated view; a recycled view keeps its holder in the
      // tag and is only rebound.
      if (convertView == null) {
         switch (itemViewType) {
            case 2:
               convertView = View.inflate(mContext, R.layout.item_moment_fail, null);
               FailedMomentViewHolder newFailHolder = new FailedMomentViewHolder();
               initViewHolder(newFailHolder, convertView);
               newFailHolder.resendButton = (ImageButton) convertView.findViewById(R.id.btn_resend);
               newFailHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.btn_delete_orange);
               convertView.setTag(newFailHolder);
               break;
            case 1:
            default:
               convertView = createMomentView();
               break;
         }
      }

      switch (itemViewType) {
         case 2:
            // bindContent may make the menu icon visible, so failed rows hide it again afterwards.
            // Their media grid uses the narrower contentWidth.
            FailedMomentViewHolder holder = (FailedMomentViewHolder) convertView.getTag();
            bindContent(holder, moment, position);
            holder.resendButton.setOnClickListener(this);
            holder.resendButton.setTag(Integer.valueOf(position));
            holder.deleteButton.setOnClickListener(this);
            holder.deleteButton.setTag(Integer.valueOf(position));
            holder.menuIcon.setVisibility(View.GONE);
            bindMediaGrid(moment, holder, contentWidth, position);
            bindLinkPreview(position, moment, holder);
            break;
         case 1:
         default:
            bindMomentView(convertView, moment, position);
            break;
      }
      return convertView;
   }

   private View createMomentView() {
      View view = View.inflate(mContext, R.layout.item_moment, null);
      MomentViewHolder holder = new MomentViewHolder();
      initViewHolder(holder, view);
      view.setTag(holder);
      return view;
   }

   /**
    * Looks up the fixed views and then adds the generated ones. Into commentsLayout this code
    * adds, in order, the all-comments button, 30 comment rows and the comment input, so the button
    * comes before the rows and the input after them.
    */
   private void initViewHolder(MomentViewHolder holder, View view) {
      holder.avatarView = (AvatarImageView) view.findViewById(R.id.iv_avatar);
      holder.usernameText = (OfficeTextView) view.findViewById(R.id.tv_username);
      holder.contentText = (ClickPreventableTextView) view.findViewById(R.id.tv_content);
      holder.timeText = (TextView) view.findViewById(R.id.tv_time);
      holder.refreshIcon = (ImageView) view.findViewById(R.id.item_moment_refresh_img);
      holder.locationText = (TextView) view.findViewById(R.id.tv_location);

      holder.imagesLayout = (FlowLayout) view.findViewById(R.id.flow_images);

      holder.allCommentsLayout = (LinearLayout) view.findViewById(R.id.ll_allcomment);
      holder.commentLineView = view.findViewById(R.id.comment_line_view);
      holder.likesText = (ClickPreventableTextView) view.findViewById(R.id.tv_likes);
      holder.commentsLayout = (LinearLayout) view.findViewById(R.id.list_comments);

      holder.likeIcon = (ImageView) view.findViewById(R.id.iv_like);
      holder.likeCountText = (TextView) view.findViewById(R.id.tv_like);

      holder.commentIcon = (ImageView) view.findViewById(R.id.iv_comment);
      holder.commentCountText = (TextView) view.findViewById(R.id.tv_comment_count);
      holder.menuIcon = (ImageView) view.findViewById(R.id.menu_img);
      holder.commentButton = (LinearLayout) view.findViewById(R.id.ll_comment);
      holder.likeButton = (LinearLayout) view.findViewById(R.id.ll_like);
      holder.buttonsLayout = (RelativeLayout) view.findViewById(R.id.rl_buttons);
      holder.readMoreText = (TextView) view.findViewById(R.id.tv_reads_more);

      holder.linkLayout = (RelativeLayout) view.findViewById(R.id.rl_moment_link);
      holder.linkImageView = (ImageView) view.findViewById(R.id.iv_html_img);
      holder.linkTitleText = (TextView) view.findViewById(R.id.tv_html_title);
      holder.linkHostText = (TextView) view.findViewById(R.id.tv_html_host);
      holder.shareAppText = (TextView) view.findViewById(R.id.tv_share_app);

      MentionTextUtils.setHardwareLayer(holder.linkImageView, true);

      // Nine grid views are made once and start hidden. bindMediaGrid shows as many as a moment
      // has media, up to the grid's child count.
      for (int i = 0; i < 9; i++) {
         MomentGifImageView imageView = new MomentGifImageView(mContext);
         imageView.setBackgroundResource(R.drawable.image_loading);
         imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
         imageView.setPadding(-10, -10, -10, -10);
         imageView.setVisibility(View.GONE);
         imageView.setAdjustViewBounds(true);
         MentionTextUtils.setHardwareLayer(imageView, true);
         holder.mediaViews.add(imageView);
         holder.imagesLayout.addView(imageView);
      }

      holder.allCommentsButton = new ClickPreventableTextView(mContext);
      holder.allCommentsButton.setVisibility(View.GONE);
      holder.allCommentsButton.setBackgroundResource(R.drawable.bg_gray_white);
      holder.allCommentsButton.setTextColor(mContext.getResources().getColor(R.color.content_text_clickable_color));

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams.setMargins(0, commentMarginBottom, 0, 0);
      holder.commentsLayout.addView(holder.allCommentsButton, layoutParams);
      int MAX_COMMENTS_COUNT = 30;
      // Each comment text is wrapped in its own row layout. clearCommentViews indexes all 30
      // directly, so the pool size and that loop have to change together.
      for (int i = 0; i < MAX_COMMENTS_COUNT; i++) {
         ClickPreventableTextView commentText = new ClickPreventableTextView(mContext);
         commentText.setBackgroundResource(R.drawable.bg_gray_white);
         commentText.setMovementMethod(LinkMovementMethod.getInstance());
         commentText.setGravity(Gravity.CLIP_VERTICAL);
         commentText.setTextColor(mContext.getResources().getColor(R.color.black));

         LinearLayout.LayoutParams lpComment = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         MentionTextUtils.setLongClickTouchListener(commentText);
         // A long press marks the view with TAG_LONG_CLICK and consumes the event, so no normal
         // long-press handling follows.
         commentText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               v.setTag(R.id.TAG_LONG_CLICK, true);
               return true;
            }
         });

         LinearLayout row = new LinearLayout(mContext);
         row.setVisibility(View.GONE);
         row.setBackgroundResource(R.drawable.bg_gray_white);
         row.addView(commentText, lpComment);

         LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         layoutParams2.setMargins(0, commentMarginBottom, 0, 0);
         holder.commentsLayout.addView(row, layoutParams2);

         holder.commentTexts.add(commentText);
         holder.commentRows.add(row);
      }

      // Added after the comment rows with twice the photo margin above it. It stays hidden until
      // bindInteractions finds at least one comment.
      holder.commentInputText = new TextView(mContext);
      holder.commentInputText.setVisibility(View.GONE);
      holder.commentInputText.setBackgroundResource(R.drawable.bg_moment_coment_input);
      holder.commentInputText.setText(R.string.moments_txt_comment_default);
      holder.commentInputText.setPadding(textPadding, textPadding, textPadding, textPadding);
      holder.commentInputText.setTextColor(mContext.getResources().getColor(R.color.tip_text_A_color));
      holder.commentInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.moment_txt_small));

      LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutParams3.setMargins(0, photoMargin * 2, 0, 0);
      holder.commentsLayout.addView(holder.commentInputText, layoutParams3);

   }

   /**
    * Normal rows use photoMaxWidth as the grid width; getView binds failed rows with contentWidth
    * instead.
    */
   private void bindMomentView(View view, Moment moment, int position) {
      MomentViewHolder holder = (MomentViewHolder) view.getTag();
      bindContent(holder, moment, position);
      bindMediaGrid(moment, holder, photoMaxWidth, position);
      bindLinkPreview(position, moment, holder);
   }

   /**
    * Blanks and hides all 30 comment rows, the all-comments button and the comment input, so a
    * recycled holder shows nothing from its previous moment.
    */
   private static void clearCommentViews(MomentViewHolder holder) {
      // reset comment items
      int MAX_COMMENTS_COUNT = 30;
      for (int i = 0; i < MAX_COMMENTS_COUNT; i++) {
         LinearLayout row = holder.commentRows.get(i);
         ClickPreventableTextView textView = holder.commentTexts.get(i);
         textView.setText("");
         row.setVisibility(View.GONE);
      }
      holder.allCommentsButton.setText("");
      holder.allCommentsButton.setVisibility(View.GONE);
      holder.commentInputText.setVisibility(View.GONE);
   }
   
   /**
    * Resets every optional view first, because holders are recycled, and then binds the author,
    * avatar, time, location, post text and buttons before handing off to bindInteractions.
    */
   private void bindContent(MomentViewHolder holder, Moment moment, int position) {
      // reset views
      holder.imagesLayout.setVisibility(View.GONE);
      holder.readMoreText.setVisibility(View.GONE);
      holder.linkLayout.setVisibility(View.GONE);
      holder.locationText.setVisibility(View.GONE);
      // Recycled grid views may still carry the tag drawing flag or the CENTER_INSIDE scale type
      // from an earlier moment, so both are reset here.
      for (MomentGifImageView imageView : holder.mediaViews) {
         imageView.setVisibility(View.GONE);
         imageView.setDrawTag(false);
         imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      }
      clearCommentViews(holder);

      // display poster name and avatar
      String displayName = moment.getNickName();
      // A friend record supplies the display name. Without one, the author's own moment gets a
      // Friend built from the account, so the avatar and the buttons below treat it like a
      // friend's post.
      Friend contact = moment.friend;
      if (contact != null) {
         displayName = ContactNameUtil.getFriendDisplayName(contact);
      } else {
         String userName = moment.getUserName();
         if (userName.equals(accountInfo.getUserName())) {
            ImCoreProvider.getInstance().getMomentModule();
            contact = MomentModule.toFriend(accountInfo);
         }
      }

      // The second argument comes from ContactNameUtil.isGroupLinkContact, which receives a null
      // contact when the author is neither a friend nor the current user.
      holder.usernameText.setTextWithOffice(displayName, ContactNameUtil.isGroupLinkContact(contact));
      // This tag is replaced by the position further down; onClick casts the tag to an Integer, so
      // the later position tag is the one that counts.
      holder.usernameText.setTag(moment.getUserName());
      holder.usernameText.setOnClickListener(this);

      if (currentUserName.equals(moment.getUserName()) && !TextUtils.isEmpty(currentUserName)) {
         holder.menuIcon.setVisibility(View.VISIBLE);
      } else {
         holder.menuIcon.setVisibility(View.GONE);
      }
      // isJustRePost is cleared right after the delayed job is scheduled, so the spin plays once
      // per markRepost and not on every rebind. The menu icon stays hidden for the 1000 ms spin.
      if (moment.getStatus().intValue() == 11 && moment.isJustRePost) {
         final ImageView refreshIcon = holder.refreshIcon;
         refreshIcon.setVisibility(View.VISIBLE);
         final Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.anim_rotate_re);
         refreshIcon.setAnimation(rotate);

         holder.menuIcon.setVisibility(View.GONE);

         mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               refreshIcon.clearAnimation();
               refreshIcon.setVisibility(View.GONE);
               holder.menuIcon.setVisibility(View.VISIBLE);
            }
         }, 1000);
         moment.isJustRePost = false;
      } else {
         holder.refreshIcon.setVisibility(View.GONE);
      }

      // The friend's avatar wins. Without a friend, the adapter's avatarKey is used when it is
      // non-empty; otherwise a default image is shown.
      if (contact != null) {
         holder.avatarView.loadAvatar(contact.getUserName(), contact.getSex(), contact.getPcSmallImgUrl());
      } else if (!TextUtils.isEmpty(avatarKey)) {
         holder.avatarView.loadAvatar(moment.getUserName(), avatarType, avatarKey);
      } else {
         holder.avatarView.setImageResource(R.drawable.ic_contact_default_male);
      }

      holder.avatarView.setOnClickListener(this);

      holder.usernameText.setTag(Integer.valueOf(position));

      // display moment time
      long time = moment.getTimestamp();
      // Timestamps are stored in seconds: a stored 90 becomes 90000 ms for Date.
      Date date = new Date(time * 1000);
      String timeText = MomentTimeFormatter.formatRelativeTime(date, mContext);
      holder.avatarView.setTag(Integer.valueOf(position));
      holder.timeText.setText(timeText);
      holder.commentButton.setTag(Integer.valueOf(position));
      holder.commentButton.setOnClickListener(this);
      holder.likeButton.setTag(Integer.valueOf(position));
      holder.likeButton.setOnClickListener(this);
      holder.menuIcon.setTag(Integer.valueOf(position));
      holder.menuIcon.setOnClickListener(this);
      if (!TextUtils.isEmpty(moment.appName)) {
         holder.shareAppText.setVisibility(View.VISIBLE);
         holder.shareAppText.setText(moment.appName);
      } else {
         holder.shareAppText.setVisibility(View.GONE);
      }
      // An address that contains the text "null" anywhere is hidden, like an empty one.
      if (!TextUtils.isEmpty(moment.getAddress()) && !moment.getAddress().contains("null")) {
         holder.locationText.setVisibility(View.VISIBLE);
         holder.locationText.setText(moment.getAddress());
      } else {
         holder.locationText.setVisibility(View.GONE);
      }

      if (!TextUtils.isEmpty(moment.getContent())) {
         holder.contentText.setVisibility(View.VISIBLE);
         int MAX_LINES_COUNT = 6;
         // The same momentId + "0" key is used for the text, the read_more and cut_line extras,
         // and the removal in removeMomentById.
         CharSequence content = snsCache.getText(moment.getMomentId() + "0");
         holder.contentText.setMaxLines(MAX_LINES_COUNT);
         holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
         if (content == null) {
            String text = moment.getContent();
            holder.contentText.setText(text);

            int chatType = 1;
            if (momentType == 0) {
               chatType = 6;
            }
            MentionTextUtils.applyMentions(mContext, chatType, holder.contentText, moment.atUserArr,
                  moment.atNickNameArr);
            final int flags = MentionTextUtils.ellipsizeText(mContext,
                  holder.contentText,
                  moment.getUserName(),
                  5,
                  1000);
            int maxHits = flags >> 2;
            if (maxHits != 0) {
               // Posting waits until the text view has been laid out, so getLineCount reflects the
               // wrapped lines.
               holder.contentText.post(new Runnable() {
                  private boolean cutline;
                  private boolean exceeds;
                  private int cutlineLine;
                  {
                      cutline = (flags & 2) == 2;
                      exceeds = (flags & 1) == 1;
                      cutlineLine = flags >> 2;
                  }
                  @Override
                  public void run() {
                     int maxLines = 6;
                     // Read more appears when the text wraps past five lines or the ellipsizer
                     // flagged it as too long. When exceeds is false, the mentions and ellipsis
                     // are applied again under the six-line limit.
                     if (holder.contentText.getLineCount() > 5 || exceeds) {
                        if (!exceeds) {
                           holder.contentText.setMaxLines(maxLines);

                           int chatType = 1;
                           if (momentType == 0) {
                              chatType = 6;
                           }
                           MentionTextUtils.applyMentions(mContext, chatType, holder.contentText, moment.atUserArr,
                                 moment.atNickNameArr);
                           MentionTextUtils.ellipsizeText(mContext,
                                 holder.contentText,
                                 moment.getUserName(),
                                 5,
                                 1000);
                           holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                        }

                        holder.readMoreText.setVisibility(View.VISIBLE);
                        holder.readMoreText.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View v) {
                              getSnsManager();
                              if (!MomentModule.isFinalMoment(moment)) {
                                 actionListener.onMomentDetailRequested(false, moment.getMomentId());
                              }
                           }
                        });
                        // These extras let a later bind take the cached branch and still show read
                        // more and the stored line limit without measuring again.
                        snsCache.putExtra("read_more", "true", moment.getMomentId() + "0");

                        if (cutline) {
                           snsCache.putExtra("cut_line", String.valueOf(cutlineLine), moment.getMomentId() + "0");
                        }
                     }
                     // The text is cached even when it fits, so the next bind of this moment skips
                     // straight to the cached branch.
                     snsCache.setText(holder.contentText.getText(), moment.getMomentId() + "0");
                  }
                  
               });
            } else {
               if (text.length() > 0) {
                  notifyDataSetChanged();
               }
            }
         } else {
            // Example: a cut_line extra of "4" limits the cached text to 4 lines; without the
            // extra the six-line default applies.
            SnsDraftCache.CacheEntry cutLineEntry = snsCache.entries.get(moment.getMomentId() + "0");
            Object cutLine;
            if (cutLineEntry == null || cutLineEntry.extras == null) {
               cutLine = null;
            } else {
               cutLine = cutLineEntry.extras.get("cut_line");
            }
            if (cutLine != null && cutLine instanceof String) {
               holder.contentText.setMaxLines(Integer.parseInt((String) cutLine));
            } else {
               holder.contentText.setMaxLines(MAX_LINES_COUNT);
            }

            holder.contentText.setText(content);

            SnsDraftCache.CacheEntry readMoreEntry = snsCache.entries.get(moment.getMomentId() + "0");
            // The read_more extra is only present if the posted measurement above found the text
            // too long.
            if (readMoreEntry != null && readMoreEntry.extras != null
                  && readMoreEntry.extras.containsKey("read_more")) {
               holder.readMoreText.setVisibility(View.VISIBLE);
               holder.readMoreText.setOnClickListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     getSnsManager();
                     if (!MomentModule.isFinalMoment(moment)) {
                        actionListener.onMomentDetailRequested(false, moment.getMomentId());
                     }
                  }
               });
            }
         }
      } else {
         holder.contentText.setVisibility(View.GONE);
      }

      // The position tag is what onClick and the long-click handler read, and TAG_LONG_CLICK
      // records that a long press took place.
      holder.contentText.setTag(Integer.valueOf(position));
      holder.contentText.setOnClickListener(this);
      MentionTextUtils.setLongClickTouchListener(holder.contentText);
      holder.contentText.setOnLongClickListener(new OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
            int position = (Integer) v.getTag();
            if (actionListener != null) {
               actionListener.onContentLongClicked(position);
               holder.contentText.setTag(R.id.TAG_LONG_CLICK, true);
            }
            return true;
         }
      });

      // show the comment and like buttons only if the post is complete and
      // has a friend
      getSnsManager();
      // The comment and like buttons show only when MomentModule.isFinalMoment returns false and a
      // contact was found, which includes the user's own moments through toFriend.
      if (!MomentModule.isFinalMoment(moment) && contact != null) {
         holder.buttonsLayout.setVisibility(View.VISIBLE);
      } else {
         holder.buttonsLayout.setVisibility(View.GONE);
      }

      // display comment or like items
      bindInteractions(holder, position);
   }

   /**
    * Shows the link card when the moment has an HTML URL, loads its image, fills in the title and
    * host, and, when both are missing, parses the page once in the background and redraws the list
    * on success.
    */
   private void bindLinkPreview(int position, Moment moment, MomentViewHolder holder) {
      if (!TextUtils.isEmpty(moment.getHtmlUrl())) {
         holder.linkLayout.setVisibility(View.VISIBLE);
         holder.linkLayout.setTag(moment);
         holder.linkLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               Moment m = (Moment) v.getTag();
               if (m != null) {
                  BrowserWebActivity.start(mContext, m.getHtmlTitle(), m.getHtmlUrl());
               }
            }
         });

         // The image view is reset to the loading placeholder so a recycled card doesn't show
         // another link's image while the new one loads.
         holder.linkImageView.setImageResource(R.color.transparent);
         holder.linkImageView.setBackgroundResource(R.drawable.image_loading);
         holder.linkImageView.setPadding(-10, -10, -10, -10);
         if (!TextUtils.isEmpty(moment.getHtmlImage())) {
            String link = "";
            try {
               // The stored image address may be URL-encoded; if UTF-8 is reported as unsupported,
               // the raw value is used instead.
               link = URLDecoder.decode(moment.getHtmlImage(), "utf-8");
            } catch (UnsupportedEncodingException e) {
               link = moment.getHtmlImage();
            }
            holder.linkImageView.setTag(link);
            ImageLoader imageLoader = ImageLoader.getInstance();
            ImageOptions.getInstance();
            imageLoader.displayImage(link, holder.linkImageView,
                  ImageOptions.getBlurredPhotoOptions(),
                  new SimpleImageLoadingListener() {
                     @Override
                     public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
                        if (mContext != null && loadedBitmap != null) {
                           // A loaded bitmap 20 px high or less is treated as no image and
                           // replaced with transparency; any loaded bitmap turns the background
                           // weak gray.
                           if (loadedBitmap.getHeight() <= 20) {
                              ((ImageView) view).setImageResource(R.color.transparent);
                           }
                           ((ImageView) view).setBackgroundResource(R.color.gray_weak);
                        }
                     }
                  });
         }

         boolean hasTitle = false;
         String title = moment.getHtmlTitle();
         if (!TextUtils.isEmpty(title)) {
            hasTitle = true;
            // Titles can contain HTML entities or tags, so they go through Html.fromHtml; an empty
            // title clears the view.
            holder.linkTitleText.setText(Html.fromHtml(title));
         } else {
            holder.linkTitleText.setText("");
         }

         boolean hasHost = false;
         String host = moment.getHtmlHost();
         if (!TextUtils.isEmpty(host)) {
            hasHost = true;
            holder.linkHostText.setText(host);
         } else {
            // Without a host, the full URL is shown in its place.
            holder.linkHostText.setText(moment.getHtmlUrl());
         }

         // if no title and no host are found, parse html
         if (!hasTitle && !hasHost && !moment.isParseHtml && NetworkUtils.isNetworkAvailable(mContext)) {
            // This runs only with no title, no host, no parse already in flight and a network. The
            // flag is set before the task is queued so that rebinds don't queue duplicates, and
            // the finally block clears it, so a failed parse can be retried on a later bind.
            moment.isParseHtml = true;
            final Context context = AppUtils.getAppContext(mContext);
            ThreadManager.getInstance().addAsyncTask(new AsyncResultThread(moment) {
               @Override
               public Object computeResult(Object object) {
                  Moment m = (Moment) object;
                  try {
                     // A result counts only if it has a non-empty title; the image, title and host
                     // are then written to the moment and to the database through
                     // SnsDbManager.updateMoment.
                     HtmlBean bean = HtmlParser.parse(context, m.getHtmlUrl());
                     if (bean != null && !TextUtils.isEmpty(bean.title)) {
                        m.setHtmlImage(bean.firstImgURL);
                        m.setHtmlTitle(bean.title);
                        m.setHtmlHost(bean.host);
                        // update to the database
                        getSnsManager();
                        SnsDbManager.updateMoment(m);
                        return true;
                     }
                  } catch (Exception e) {
                     return false;
                  } finally {
                     m.isParseHtml = false;
                  }
                  return false;
               }

               @Override
               public void onResult(Object object) {
                  // A true result redraws the list so that getView rebinds this card with the
                  // parsed title.
                  if ((Boolean) object) {
                     notifyDataSetChanged();
                  }
               }
            });
         }
      } else {
         // Clearing the tag keeps the click handler of a recycled card from opening the previous
         // moment's link.
         holder.linkLayout.setVisibility(View.GONE);
         holder.linkLayout.setTag(null);
      }
   }

   /**
    * Sizes and loads one view per media item and wires each tap to menuListener. Example: with
    * contentWidth 600 and photoMargin 10, mediumSize = (600 - 10) / 2 = 295 and smallSize = (600 -
    * 20) / 3 = 193.
    */
   private void bindMediaGrid(Moment moment, MomentViewHolder holder, float contentWidth, final int momentIndex) {
      // display posted medias
      List<MomentMedia> medias = moment.medias;
      if (medias != null && medias.size() > 0) {
         int mediumSize = (int) ((contentWidth - photoMargin) / 2);
         int smallSize = (int) ((contentWidth - (2 * photoMargin)) / 3);
         final int count = medias.size();
         // Stops at the grid's child count, so media beyond the nine prepared views are not shown.
         for (int i = 0; i < count && i < holder.imagesLayout.getChildCount(); i++) {
            final int j = i;
            MomentMedia media = medias.get(i);
            // The count and both sizes are stored on the media so that the load listener, which
            // only gets the view, can work out the minimum tile size later.
            media.mediaCount = count;
            media.mediumSize = mediumSize;
            media.smallSize = smallSize;
            String imageUrl = media.imgShowUrl;

            MomentGifImageView imageView = holder.mediaViews.get(i);
            imageView.setTag(media);
            imageView.setMinimumHeight(smallSize);
            imageView.setMinimumWidth(smallSize);
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(smallSize, smallSize);
            // Two or four media use medium squares, three and five to nine use small squares, and
            // a single image is sized from its own dimensions.
            switch (count) {
               case 1:
                  // size a single image by its aspect ratio
                  int height = media.getHeigth();
                  // Portrait example with thirdDisplayWidth 360: width 400 and height 800 give
                  // realWidth 400 * 360 / 800 = 180 and realHeight 360; 180 is below 193, so the
                  // width becomes 193.
                  int width = media.getWidth();
                  int realWidth = width;
                  int realHeight = height;
                  if (width < height) {
                     if (height > thirdDisplayWidth) {
                        realWidth = width * thirdDisplayWidth / height;
                        realHeight = thirdDisplayWidth;
                        if (realWidth < smallSize) {
                           realWidth = smallSize;
                        }
                     }
                  } else if (height < width) {
                     if (width > halfDisplayHeight) {
                        // long pic
                        if (width >= displayHeight * 1.5) {
                           // Wide example with displayHeight 1920: width 3000 is at least 2880, so
                           // width 3000 and height 600 become 600 by 600 * 600 / 3000 = 120, and
                           // the height is then raised to 193.
                           realHeight = height * (int) contentWidth / width;
                           realWidth = (int) contentWidth;
                        } else {
                           realHeight = height * halfDisplayHeight / width;
                           realWidth = halfDisplayHeight;
                        }
                        if (realHeight < smallSize) {
                           realHeight = smallSize;
                        }
                     }
                  } else if (width == height) {
                     if (width > halfDisplayHeight) {
                        realWidth = halfDisplayHeight;
                        realHeight = halfDisplayHeight;
                     }
                  }

                  // Any side still below smallSize turns the tile into a smallSize square.
                  if (realWidth < smallSize || realHeight < smallSize) {
                     realWidth = smallSize;
                     realHeight = smallSize;
                  }

                  params = new FlowLayout.LayoutParams(realWidth, realHeight);
                  break;
               case 2:
               case 4:
                  params = new FlowLayout.LayoutParams(mediumSize, mediumSize);
                  break;
               case 3:
               case 5:
               case 6:
               case 7:
               case 8:
               case 9:
                  params = new FlowLayout.LayoutParams(smallSize, smallSize);
                  break;
            }

            // Media of type 6 turn on the tag drawing that bindContent switched off for recycled
            // views.
            if (media.getType().intValue() == 6) {
               imageView.setDrawTag(true);
            }

            imageView.setVisibility(View.VISIBLE);
            imageView.setLayoutParams(params);         

            DisplayImageOptions options;
            getSnsManager();
            if (MomentModule.isFinalMoment(moment)) {
               options = largeImageOptions;
            } else {
               options = smallImageOptions;
            }

            imageView.setBackgroundResource(R.drawable.image_loading);
            imageView.setPadding(-10, -10, -10, -10);
            // The listener works out a local file for the loaded image and uses it to decide how
            // small images are scaled; it stops on an empty URL or a missing disk cache file.
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new SimpleImageLoadingListener() {
               @Override
               public void onLoadingComplete(String url, View view, Bitmap loadedBitmap) {
                  if (mContext != null) {
                     if (view != null) {
                        if (TextUtils.isEmpty(url)) {
                           return;
                        }

                        String path;
                        if (url.startsWith("file://")) {
                           path = url.replace("file://", "");
                        } else {
                           File file = ImageLoader.getInstance().getDiskCache().get(url);
                           if (!file.exists()) {
                              return;
                           }
                           path = file.getAbsolutePath();
                        }

                        MomentMedia media = (MomentMedia) view.getTag();
                        if (media != null) {
                           // Without known dimensions there is nothing to compare with minSize, so
                           // the view keeps CENTER_CROP.
                           if (media.getWidth() == 0 || media.getHeigth() == 0) {
                              return;
                           }
                           int minSize = -1;
                           // Example: for a grid of four, minSize is mediumSize; for a grid of
                           // three it is smallSize.
                           if (media.mediaCount == 2 || media.mediaCount == 4) {
                              minSize = media.mediumSize;
                           } else {
                              minSize = media.smallSize;
                           }
                           // -1 means the format has not been read yet; it is read once from the
                           // file and then stays on the media.
                           if (media.fileType == -1) {
                              media.fileType = StorageUtil.getImageFormat(path);
                           }
                           // For format 2 only, a source smaller than the tile on either side
                           // switches to CENTER_INSIDE so it is not enlarged and cropped.
                           if (media.fileType == 2) {
                              if (media.getWidth() < minSize || media.getHeigth() < minSize) {
                                 ((MomentGifImageView) view).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                              }
                           }
                           ((MomentGifImageView) view).setBackgroundResource(R.color.gray_weak);
                        }
                     }
                  }
               }
            });

            // The moment is looked up again by the media's moment id at tap time; j is the tapped
            // index. Nothing happens if the id is empty or no longer in the list.
            imageView.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                  MomentMedia media = (MomentMedia) v.getTag();
                  if (media != null) {
                     Moment moment = null;
                     int count = moments.size();
                     String momentId = media.getMomentId();
                     boolean found = false;
                     if (!TextUtils.isEmpty(momentId)) {
                        for (int i = 0; i < count; i++) {
                           moment = moments.get(i);
                           if (momentId.equals(moment.getMomentId())) {
                              found = true;
                              break;
                           }
                        }
                     }
                     if (found && moment != null) {
                        getSnsManager();
                        menuListener.onMediaClicked(moment.getMomentId(), moment.getUserName(), moment.medias, j,
                              MomentModule.isFinalMoment(moment));
                     }
                  }
               }
            });
         }

         holder.imagesLayout.setVisibility(View.VISIBLE);
      }
   }

   SpannableStringBuilder commentsLabel;
   SpannableStringBuilder likesLabel;

   /**
    * Dispatches by view id for every view registered with this listener, after checking that
    * actionListener is set and the tagged position is still inside the list.
    */
   @Override
   public void onClick(View v) {
      int id = v.getId();
      // Every view wired to this listener carries an Integer position tag, which is why
      // bindContent replaces the username tag with the position.
      final int position = (Integer) v.getTag();
      Moment moment = null;
      if (actionListener != null && position >= 0 && position < getCount()) {
         moment = getMoment(position);
         switch (id) {
            case R.id.iv_avatar:
            case R.id.tv_username:
               actionListener.onAvatarClicked(position);
               break;
            case R.id.tv_content:
               if (moment != null) {
                  getSnsManager();
                  if (!MomentModule.isFinalMoment(moment)) {
                     actionListener.onMomentDetailRequested(false, moment.getMomentId());
                  }
               }
               break;
            case R.id.menu_img:
               if (menuListener != null) {
                  menuListener.onMenuClicked(v, moment);
               }
               break;
            case R.id.ll_like:
               if (moment != null) {
                  getSnsManager();
                  if (!MomentModule.isFinalMoment(moment)) {
                     // The like icon grows to 130% around its centre over 300 ms before the
                     // listener is told about the like.
                     ImageView imageView = (ImageView) v.findViewById(R.id.iv_like);
                     ScaleAnimation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
                           Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                     animation.setDuration(300);
                     imageView.startAnimation(animation);

                     actionListener.onLikeClicked(position);
                  }
               }
               break;
            case R.id.ll_comment:
               if (moment != null) {
                  getSnsManager();
                  // onCommentClicked is called with index -1, and then the scroll target stored by
                  // bindInteractions is passed on, or the button itself when the moment has no
                  // comments.
                  if (!MomentModule.isFinalMoment(moment)) {
                     actionListener.onCommentClicked(position, -1);

                     View view = (View) v.getTag(R.id.scroll_to_view);
                     if (view != null) {
                        actionListener.onCommentsClicked(view);
                     } else {
                        actionListener.onCommentsClicked(v);
                     }

                     StatisticsAgent.getInstance().onEvent("02012000");
                  }
               }
               break;

            // The moment is marked first, so the row shows the refresh spin on its next bind, and
            // then menuListener starts the resend.
            case R.id.btn_resend:
               if (menuListener != null && moment != null) {
                  markRepost(moment.getClientId());
                  menuListener.onResendClicked(moment);
               }

               if (momentType == 0) {
                  StatisticsAgent.getInstance().onEvent("02047110");
               } else {
                  StatisticsAgent.getInstance().onEvent("02047112");
               }

               if (NetworkUtils.isNetworkAvailable(v.getContext())) {
                  StatisticsAgent.getInstance().onEvent("09000018");
                  if (moment.medias != null && moment.medias.size() > 0) {
                     StatisticsAgent.getInstance().onEvent("09000024");
                  }
               }
               break;
            case R.id.btn_delete_orange:
               // A confirmation dialog is shown; the actual removal happens in its positive
               // callback.
               confirmDeleteMoment(moment);

               if (moment.getStatus().intValue() == 13 || moment.getStatus().intValue() == 15) {
                  if (momentType == 0) {
                     StatisticsAgent.getInstance().onEvent("02047111");
                  } else {
                     StatisticsAgent.getInstance().onEvent("02047113");
                  }
               }
               break;
         }
      }
   }

   /**
    * Implemented by the screen that owns the list. For onCommentClicked, returning false makes the
    * adapter call onCommentsClicked with the tapped view as well.
    */
   public interface MomentActionListener {
      void onAvatarClicked(int position);

      void onCommentsClicked(View view);

      void onLikeClicked(int position);

      void onMomentDetailRequested(boolean comments, String momentId);

      void onContentLongClicked(int position);

      void onMomentsScrolledStart();

      void onMomentsScrolledEnd();

      boolean onCommentClicked(int position, int index);

   }

   /**
    * Menu, media and resend actions. onMediaClicked gets the moment's whole media list, the tapped
    * index, and the isFinalMoment result as the last argument.
    */
   public interface MomentMenuListener {
      void onMenuClicked(View v, Moment moment);

      void onMediaClicked(String momentId, String userName, List<MomentMedia> medias, int index, boolean isTemp);

      void onResendClicked(Moment moment);

   }

   /**
    * Records a statistics event, asks for confirmation, and on yes picks one of three removal
    * paths by status: 13 or 15, 11, or any other value.
    */
   public void confirmDeleteMoment(final Moment moment) {
      if (moment != null) {
         if (momentType == 0) {
            StatisticsAgent.getInstance().onEvent("02013000");
         } else {
            StatisticsAgent.getInstance().onEvent("02014000");
         }
         DialogUtils.showNoticeResDialog(mContext, R.string.dynamic_delete_content,
               R.string.btn_yes, R.string.btn_cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     // Status 13 or 15: the row is removed by client id and the object is deleted
                     // by moment id, or by client id when there is no moment id; the unread count
                     // is refreshed when the context is MainActivity.
                     if (moment.getStatus().intValue() == 13 || moment.getStatus().intValue() == 15) {
                        removeMomentByClientId(moment.getClientId());
                        String guid = moment.getMomentId();
                        if (TextUtils.isEmpty(guid)) {
                           guid = moment.getClientId();
                        }
                        getSnsManager().deleteObject(guid, 1, 0);
                        if (mContext instanceof MainActivity) {
                           ((MainActivity) mContext).refreshMomentUnread();
                        }
                     } else {
                        if (moment.getStatus().intValue() == 11) {
                           String clientId = moment.getClientId();
                           // Status 11: the row is removed at once, and the stored copy is looked
                           // up again by client id in a task queued on ThreadManager, because its
                           // status may have changed since the row was bound.
                           removeMomentByClientId(clientId);
                           ThreadManager.getInstance().addAsyncTask(new DefaultAsyncResultThread(clientId) {
                              @Override
                              public Object computeResult(Object object) {
                                 String clientId = (String) object;
                                 getSnsManager();
                                 Moment updateMoment = SnsDbManager.getMomentByClientId(clientId);
                                 if (updateMoment != null) {
                                    // When the stored status has left 11, the moment is deleted
                                    // through deleteObject; a final moment falls back to its
                                    // client id if it has no moment id.
                                    if (updateMoment.getStatus().intValue() != 11) {
                                       getSnsManager();
                                       if (MomentModule.isFinalMoment(updateMoment)) {
                                          String guid = updateMoment.getMomentId();
                                          if (TextUtils.isEmpty(guid)) {
                                             guid = updateMoment.getClientId();
                                          }
                                          getSnsManager().deleteObject(guid, 1, 0);
                                          if (mContext instanceof MainActivity) {
                                             ((MainActivity) mContext).refreshMomentUnread();
                                          }
                                          return null;
                                       }
                                       getSnsManager().deleteObject(updateMoment.getMomentId(), 1, 0);
                                    } else {
                                       MomentModule momentModule = getSnsManager();
                                       if (updateMoment != null) {
                                          // Still at 11: the stored status becomes 16, media files
                                          // whose path contains the temp directory are deleted,
                                          // and the media rows for the moment are removed.
                                          momentModule.momentStore.updateMomentStatusByMomentId(updateMoment.getMomentId(), 16);
                                          List<MomentMedia> medias = SnsDbManager
                                                .getMediasByMomentId(updateMoment.getMomentId());
                                          if (medias != null && medias.size() > 0) {
                                             String temp = StorageUtil.getTempDir();
                                             for (MomentMedia media : medias) {
                                                if (!TextUtils.isEmpty(media.getFilePath())) {
                                                   int index = media.getFilePath().indexOf(temp);
                                                   if (index != -1) {
                                                      FileUtils.deleteFileOrDir(media.getFilePath());
                                                   }
                                                }
                                             }
                                          }
                                          SnsDbManager.deleteMediasByMomentId(updateMoment.getMomentId());
                                       }
                                    }
                                 }
                                 return null;
                              }
                           });
                        } else {
                           // Any other status removes the row and its cached text by moment id and
                           // deletes the object by that id.
                           removeMomentById(moment.getMomentId());
                           getSnsManager().deleteObject(moment.getMomentId(), 1, 0);
                        }
                     }
                  }
               }, null).show();
      }
   }

   /**
    * Looked up through ImCoreProvider on every call; several callers ignore the result and call
    * MomentModule's static methods instead.
    */
   static MomentModule getSnsManager() {
      return ImCoreProvider.getInstance().getMomentModule();
   }

}
