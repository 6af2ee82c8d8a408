/*
 * Connects the moment screens to the SNS module and formats moments for display. loadData binds a
 * MomentAdapter to the module and relays each of its events, through an SnsListener, to the view
 * callback when one is set. It also registers a timeline callback in the module's vkCallbacks map,
 * which onDestroy removes. The builders turn a moment's likers and comments into clickable spans
 * stored on the Moment and MomentComment objects; bindMoments and MomentLoadTask call them for
 * each moment. The remaining methods start a translation, repost a moment and report failed image
 * loads to logging and statistics.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.widget.ProfileClickSpan;
import com.syvitia.android.linkmessenger.ui.widget.VerticalCenterImageSpan;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.sns.SnsCallback;
import com.syvitia.im.core.callback.sns.SnsListener;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.im.core.storage.moment.MomentAdapter;
import com.syvitia.im.core.util2.AgeUtils;
import com.syvitia.im.core.util2.TranslateUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.List;

public final class MomentPresenter extends BasePresenter implements MomentView {

    /**
     * Read by every forward here and by the tasks in this package, each of which skips the call
     * when it is null.
     */
    MomentView.MomentCallback view;
    /**
     * Shared prefix for every likes line: the text "likes:" with an image span over it. It is
     * built once per presenter and appended to each moment's likes span.
     */
    private SpannableStringBuilder likesText;

    public MomentPresenter(MomentView.MomentCallback callback) {
        view = callback;
        SpannableStringBuilder ss = new SpannableStringBuilder("likes:");

        // The range 0 to 6 covers all six characters of "likes:", so the image span stands over
        // the whole word.
        ss.setSpan(new VerticalCenterImageSpan(getContext(), R.drawable.ic_moment_like_white), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        likesText = ss;
    }

    /**
     * Looked up from ImCoreProvider on each call rather than cached.
     */
    public static MomentModule getSnsService() {
        return ImCoreProvider.getInstance().getSnsModule();
    }

    @Override
    public final void loadData() {
        // Each forward below passes its arguments on unchanged and does nothing when view is null.
        setLoadMomentsCallback(getSnsService(), new SnsListener() {
            @Override
            public final void onMomentUpdated(boolean suc, int errCode, String errMsg, Moment data) {
                if (view != null) {
                    view.onMomentUpdated(suc, errCode, errMsg, data);
                }
            }

            @Override
            public final void onMomentsLoaded(int errCode, String errMsg, List<Moment> data) {
                if (view != null) {
                    view.onMomentsLoaded(errCode, errMsg, data);
                }
            }

            @Override
            public final void onOperationError(int errCode, String errMsg) {
                if (view != null) {
                    view.onOperationError(errCode, errMsg);
                }
            }

            @Override
            public final void onNoticeResult(String momentId, String szUserName, int result) {
                if (view != null) {
                    view.onNoticeResult(momentId, szUserName, result);
                }
            }

            @Override
            public final void onFavoriteResult(int errCode, String errMsg, String momentId, int favoriteType) {
                if (view != null) {
                    view.onFavoriteResult(errCode, errMsg, momentId, favoriteType);
                }
            }

            @Override
            public final void onLoadFinished() {
                if (view != null) {
                    view.onLoadFinished();
                }
            }

            @Override
            public final void onReportResult(String momentId, String szUserName, int result) {
                if (view != null) {
                    view.onReportResult(momentId, szUserName, result);
                }
            }

            @Override
            public final void onCommentResult(int errCode, String errMsg, String momentId, String commentId, int result) {
                if (view != null) {
                    view.onCommentResult(errCode, errMsg, momentId, commentId, result);
                }
            }

            @Override
            public final void onShareLinkReady(String shareurl) {
                if (view != null) {
                    view.onShareLinkReady(shareurl);
                }
            }

            @Override
            public final void onImagesPicked(String[] path) {
                if (view != null) {
                    view.onImagesPicked(path);
                }
            }

            @Override
            public final void onMomentDeleted(Moment data) {
                if (view != null) {
                    view.onMomentDeleted(data);
                }
            }

            @Override
            public final void onDeleteResult(int suc, String errMsg, String momentId) {
                if (view != null) {
                    view.onDeleteResult(suc, errMsg, momentId);
                }
            }

            @Override
            public final void onFollowResult(String fid, int requestType, int suc, String errMsg) {
                if (view != null) {
                    view.onFollowResult(fid, requestType, suc, errMsg);
                }
            }

            @Override
            public final void onPublishResult(int errCode, String errMsg, String momentId, int fid, int requestType, String clientId) {
                if (view != null) {
                    view.onPublishResult(errCode, errMsg, momentId, fid, requestType, clientId);
                }
            }

            @Override
            public final void onSettingChanged(int subType, int suc, int fid, boolean requestType) {
                if (view != null) {
                    view.onSettingChanged(subType, suc, fid, requestType);
                }
            }
        });
        // VK import results (MomentModule.notifyVkMoments) go on to a timeline callback.
        getSnsService().vkCallbacks.put(this, new SnsCallback() {
            // The entry is keyed by this presenter, so a second loadData replaces it and onDestroy
            // can remove it. Only a view that is an instance of the class MomentCallback receives
            // the result; any other view drops it.
            @Override
            public void onMomentsLoaded(boolean success, int errCode, List<Moment> moments) {
                // the timeline's class MomentCallback, not the MomentView.MomentCallback interface
                if (view instanceof com.syvitia.android.linkmessenger.ui.moment.presenter.MomentCallback) {
                    ((com.syvitia.android.linkmessenger.ui.moment.presenter.MomentCallback) view).onVkImportResult(success, errCode, moments);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // super.onDestroy runs first, then the vkCallbacks entry is removed; without the removal
        // the module's map would keep this presenter and its view reachable.
        super.onDestroy();
        getSnsService().vkCallbacks.remove(this);
    }

    /**
     * Binds the listener to the SNS module for as long as this presenter is resumed. The module
     * reports through MomentListener; each event goes on to the SnsListener method of the same
     * argument list.
     */
    private void setLoadMomentsCallback(MomentModule module, final SnsListener listener) {
        // bindModule comes from BasePresenter. Only argument order carries over between the two
        // interfaces, so values such as userName and maxId arrive in parameters named momentId and
        // szUserName.
        bindModule(module, new MomentAdapter() {
            @Override
            public void onMomentItem(boolean isSuccess, int errCode, String errMsg, Moment moment) {
                listener.onMomentUpdated(isSuccess, errCode, errMsg, moment);
            }

            @Override
            public void onMomentList(int count, String nextMaxId, List<Moment> moments) {
                listener.onMomentsLoaded(count, nextMaxId, moments);
            }

            @Override
            public void onTimeLineFailed(int errCode, String errMsg) {
                listener.onOperationError(errCode, errMsg);
            }

            @Override
            public void onUserPageLoaded(String userName, String maxId, int totalCount) {
                listener.onNoticeResult(userName, maxId, totalCount);
            }

            @Override
            public void onUserPageFailed(int errCode, String errMsg, String userName, int totalCount) {
                listener.onFavoriteResult(errCode, errMsg, userName, totalCount);
            }

            @Override
            public void onMomentReady() {
                listener.onLoadFinished();
            }

            @Override
            public void onCommentSent(String clientId, String momentId, int type) {
                listener.onReportResult(clientId, momentId, type);
            }

            @Override
            public void onCommentFailed(int errCode, String errMsg, String clientId, String momentId, int type) {
                listener.onCommentResult(errCode, errMsg, clientId, momentId, type);
            }

            @Override
            public void onMomentSending(String clientId) {
                listener.onShareLinkReady(clientId);
            }

            @Override
            public void onMomentIds(String[] clientIds) {
                listener.onImagesPicked(clientIds);
            }

            @Override
            public void onMomentUpdated(Moment moment) {
                listener.onMomentDeleted(moment);
            }

            @Override
            public void onMomentDetailFailed(int errCode, String errMsg, String momentId) {
                listener.onDeleteResult(errCode, errMsg, momentId);
            }

            @Override
            public void onObjectOptDone(String momentId, int opType, int delId, String clientId) {
                listener.onFollowResult(momentId, opType, delId, clientId);
            }

            @Override
            public void onObjectOptFailed(int errCode, String errMsg, String momentId, int opType, int delId, String clientId) {
                listener.onPublishResult(errCode, errMsg, momentId, opType, delId, clientId);
            }

            @Override
            public void onSyncResult(int errCode, int count, int type, boolean isFirstAdd) {
                listener.onSettingChanged(errCode, count, type, isFirstAdd);
            }
        });
    }

    /**
     * Starts an asynchronous translation of info with 3 as the first argument. Both outcomes reach
     * the view with 3 as the result code, whatever code the callback received; srcText, srcLang
     * and transText pass through unchanged.
     */
    final public void requestDetail(String info, int translateType, String momentId) {
        TranslateUtils.translateAsync(3, info, translateType, momentId, new TranslateUtils.TranslateCallback() {
            @Override
            public final void onTranslateSuccess(int resultCode, String srcText, int srcLang, String transText) {
                if (view != null) {
                    view.onTranslateSuccess(3, srcText, srcLang, transText);
                }
            }

            @Override
            public final void onTranslateFailure(int resultCode, String srcText, int srcLang, String transText) {
                if (view != null) {
                    view.onTranslateFailure(3, srcText, srcLang, transText);
                }
            }
        });
    }

    /**
     * Asks the module to repost the moment with this id and returns true only when that call
     * returns 0; any other code gives false. MomentUploadTask passes a client id here.
     */
    public static boolean isMomentSent(String momentId) {
        if (getSnsService().repostMoment(momentId) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing for a null or empty list. Otherwise it fetches the account once and builds like
     * and comment spans for each moment in order, writing them into the moments themselves.
     */
    public final void bindMoments(Context context, List<Moment> moments, int actionId) {
        if (moments == null || moments.size() == 0) {
            return;
        }
        AccountInfo userInfo = ImCoreProvider.getInstance().getAccountInfo();

        int max = moments.size();
        for (int i = 0; i < max; i++) {
            Moment moment = moments.get(i);
            buildLikesText(context, moment, actionId, userInfo);
            buildCommentText(context, moment, actionId, userInfo);
        }
    }

    /**
     * Writes moment.likesSpannable as the prefix, a space and up to 30 comma-separated liker
     * names, each covered by a ProfileClickSpan carrying that liker's user name. With no likers it
     * returns early and leaves any earlier spans untouched. likeMoreSpannable is set only when the
     * like count is above 30.
     */
    public final void buildLikesText(Context context, Moment moment, int actionId,
                                     AccountInfo userInfo) {
        String nickName;
        List<MomentComment> likes = moment.likers;
        if (likes == null || likes.size() == 0) {
            return;
        }

        SpannableStringBuilder likerStr = new SpannableStringBuilder();
        likerStr.append(likesText);
        likerStr.append(" ");
        int max = likes.size();
        // Only the first 30 likers are listed; 45 entries in likers still give 30 names.
        if (max > 30) {
            max = 30;
        }
        for (int j = 0; j < max; j++) {
            MomentComment like = likes.get(j);

            // Name order: the friend's display name, then the account's own nickname when the
            // liker is the current user, then the liker's stored nickname, and finally the user
            // name if the chosen name is empty.
            if (like.friend != null) {
                nickName = ContactNameUtil.getFriendDisplayName(like.friend);
            } else {
                if (userInfo.getUserName().equals(like.getUserName())) {
                    nickName = userInfo.getNickName();
                } else {
                    nickName = like.getNickName();
                }
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = like.getUserName();
            }
            // A liker whose names are all empty adds no span, but the separator below is still
            // appended.
            if (!TextUtils.isEmpty(nickName)) {
                // This local likesText shadows the field of the same name; the field was used only
                // for the prefix above.
                SpannableStringBuilder likesText = EllipsizeUtils.buildDisplayText(context, nickName, 0, 0);
                likesText.setSpan(new ProfileClickSpan(like.getUserName(), context, actionId, likesText.toString()), 0, likesText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                likerStr.append(likesText);
            }

            // A separator follows every shown entry except the last, so three likers give "A, B,
            // C" after the prefix.
            if (j != (max - 1)) {
                likerStr.append(", ");
            }
        }

        moment.likesSpannable = likerStr;

        // Uses getLikeCount rather than the list size; a count of 45 passes the remaining 15 to
        // AgeUtils.formatCount.
        if (moment.getLikeCount() > 30) {
            moment.likeMoreSpannable = MentionTextUtils.createLikeMoreSpan(context, AgeUtils.formatCount(moment.getLikeCount() - 30));
        }
    }

    /**
     * 生成评论的显示内容<br/>
     * 会填充displayNameSpann、replyDispayNameSpann和postErrSpann
     */
    @SuppressLint({"NewApi"})
    public static void buildCommentText(Context context, Moment moment, int actionId,
                                        AccountInfo userInfo) {
        // Static, so it reads no presenter state, and MomentLoadTask calls it through the class.
        String nickName;
        List<MomentComment> comments = moment.comments;
        // A null or empty comment list leaves the moment unchanged; otherwise each comment's spans
        // are written in place.
        if (comments != null && comments.size() != 0) {
            int max = comments.size();
            for (int j = 0; j < max; j++) {
                MomentComment commentView = comments.get(j);

                // Same name order as for likes: friend display name, own nickname for the current
                // user, stored nickname, then user name.
                if (commentView.friend != null) {
                    nickName = ContactNameUtil.getFriendDisplayName(commentView.friend);
                } else {
                    if (userInfo.getUserName().equals(commentView.getUserName())) {
                        nickName = userInfo.getNickName();
                    } else {
                        nickName = commentView.getNickName();
                    }
                }
                if (TextUtils.isEmpty(nickName)) {
                    nickName = commentView.getUserName();
                }
                // Built without an emptiness check. The ProfileClickSpan covers the whole display
                // text and carries the commenter's user name.
                commentView.displayNameSpann = EllipsizeUtils.buildDisplayText(context, nickName, 0, 0);
                commentView.displayNameSpann.setSpan(new ProfileClickSpan(commentView.getUserName(), context, actionId, commentView.displayNameSpann.toString()), 0, commentView.displayNameSpann.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // Reply names are resolved only when getReplyId is non-zero, in the same order,
                // and stored as " @ " followed by the clickable reply name. With an empty name the
                // field is not set here.
                if (commentView.getReplyId() != 0) {
                    if (commentView.replyFriend != null) {
                        nickName = ContactNameUtil.getFriendDisplayName(commentView.replyFriend);
                    } else {
                        if (userInfo.getUserName().equals(commentView.getReplyUserName())) {
                            nickName = userInfo.getNickName();
                        } else {
                            nickName = commentView.getReplyNickName();
                        }
                    }
                    if (TextUtils.isEmpty(nickName)) {
                        nickName = commentView.getReplyUserName();
                    }
                    if (!TextUtils.isEmpty(nickName)) {
                        SpannableStringBuilder replyDispayNameSpann = EllipsizeUtils.buildDisplayText(context, nickName, 0, 0);
                        replyDispayNameSpann.setSpan(new ProfileClickSpan(commentView.getReplyUserName(), context, actionId, replyDispayNameSpann.toString()), 0, replyDispayNameSpann.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        commentView.replyDispayNameSpann = new SpannableStringBuilder();
                        commentView.replyDispayNameSpann.append(" @ ");
                        commentView.replyDispayNameSpann.append(replyDispayNameSpann);
                    }
                }
                // Comments with status 13 or 15 get a trailing space and a warning icon in
                // postErrSpann.
                if (commentView.getStatus() == 13 || commentView.getStatus() == 15) {
                    Drawable errImg;
                    int dimension = context.getResources().getDimensionPixelSize(R.dimen.moment_comment_send_error);
                    // The two characters "iv" are placeholder text under the image span. If the
                    // drawable is null the span is skipped and the plain text remains.
                    SpannableString s = new SpannableString("iv");
                    // getDrawable(int, Theme) exists from API 21; the version check keeps that
                    // call off older devices, which use the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        errImg = context.getResources().getDrawable(R.drawable.ic_warning_orange_min, null);
                    } else {
                        errImg = context.getResources().getDrawable(R.drawable.ic_warning_orange_min);
                    }
                    if (errImg != null) {
                        // The bounds are a square of the moment_comment_send_error dimension in
                        // pixels.
                        errImg.setBounds(0, 0, dimension, dimension);
                        ImageSpan imgSpan = new ImageSpan(errImg, ImageSpan.ALIGN_BASELINE);
                        s.setSpan(imgSpan, 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    commentView.postErrSpann = new SpannableStringBuilder();
                    commentView.postErrSpann.append(" ");
                    commentView.postErrSpann.append(s);
                }
            }
        }
    }

    /**
     * Reports a failed image load only when the URI is non-empty and a reason is given. The cached
     * file decides the detail: if present, its formatted size is sent. If absent with a network,
     * "is no Exist" is sent. If absent while offline, no report is made.
     */
    public final void reportImageLoadFailure(String imageUri, FailReason failReason) {
        if (!TextUtils.isEmpty(imageUri) && failReason != null) {
            String fileInfo;
            // Looks up the ImageLoader disk cache entry for the URI; a null result counts as
            // missing.
            File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
            if (file == null || !file.exists()) {
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    fileInfo = "is no Exist";
                } else {
                    return;
                }
            } else {
                fileInfo = StorageUtil.formatFileSize(FileUtils.getPathSize(file.getPath()));
            }
            // The text joins the account user name, URI, failure type name, network type name and
            // file info. The event code is the failure type's ordinal, so reordering that enum
            // changes the reported codes.
            String errInfo = "userName:" + ImCoreProvider.getInstance().getAccountInfo().getUserName() + ",,imageUri:" + imageUri + ",failType:" + failReason.getType().name() + ",net:" + NetworkUtils.getNetworkTypeName(NetworkUtils.getNetworkType(getContext())) + ",fileInfo:" + fileInfo;
            ClientErrorFileEvent event = new ClientErrorFileEvent();
            event.location = "loadImage";
            event.errorType = "common";
            event.code = failReason.getType().ordinal();
            event.info = "sns";
            event.stackTrace = errInfo;
            // The same text is logged under the tag "SNSPresenter" and sent as a statistics event.
            AppLogger.logError("SNSPresenter", event.stackTrace);
            StatisticsAgent.getInstance().onEvent(event);
        }
    }
}
