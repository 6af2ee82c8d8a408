/*
 * Gives the face screens a presenter built on StickerMakePresenter, plus two static helpers: one
 * tells whether VK sharing applies, and one fills the image loader's caches with a sticker GIF.
 * The nested view interfaces turn the parent's callback events into the dialogs' own method names
 * through default methods. A dialog therefore implements only the named steps, and each parent
 * event reaches exactly one of them. prepareShare must run before the account binding that comes
 * ahead of a share.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.presenter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Title: 表情制作presenter
 * The sticker maker's presenter as the face screens use it. The work (rendering, saving, the
 * avatar and saved-sticker store, the Facebook and VK share steps) is StickerMakePresenter's; the
 * face dialogs listen to it under their own names, FacePresenterView for its SaveCallback and
 * ShareView for its ViewCallback.
 */
public final class FacePresenter extends StickerMakePresenter {

    public FacePresenter() {
        super();
    }

    public FacePresenter(LoadingListener listener) {
        super(listener);
    }

    /**
     * Both listeners go to the parent, which calls back through SaveCallback and ViewCallback; the
     * default methods below route those calls to the dialog's named steps.
     */
    public FacePresenter(FacePresenterView view, ShareView shareView) {
        super(view, shareView);
    }

    /**
     * VK takes Facebook's place in the share actions for Russian users.
     */
    public static boolean isVkShareEnabled() {
        // Holds no state of its own, so the result is whatever isRussianLocale reports at the
        // moment of the call.
        return isRussianLocale();
    }

    /**
     * Fetches a sticker GIF that is not on disk yet into the image loader's disk cache; nothing is
     * shown until the preview is opened again. cacheInMemory also keeps its first frame in memory.
     */
    public static void loadGif(String gifPath, boolean cacheInMemory) {
        String uri = gifPath.contains("://") ? gifPath : "file://" + gifPath;
        // Disk caching is always on, so the fetched file is kept for later display; memory caching
        // follows the argument.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(true)
                .build();
        // No listener is passed, so the caller is never told whether the load finished or failed.
        ImageLoader.getInstance().loadImage(uri, options, null);
    }

    /**
     * The account binding that precedes a share starts from a login result, which arrives before
     * the screen resumes: the module callbacks are put back now, so the bind result reaches the
     * share listener.
     */
    public final void prepareShare() {
        // Reuses the parent's onResume instead of a separate registration step, so anything else
        // onResume does also runs here.
        onResume();
    }

    /**
     * Screens that show the loading cover.
     */
    public interface LoadingListener extends PresenterMarker {
    }

    /**
     * The face dialog: the sticker is being made (onAccountUnbound, with the message to show) and
     * is made (onAccountBound, with the action to run, the GIF and its single-frame image).
     */
    public interface FacePresenterView extends SaveCallback {
        void onUploadResult(int errCode, String errMsg, String url);

        void onShareUrlBuilt(String url);

        void onAccountUnbound(String message);

        void onAccountBound(int action, String filename, String iconFilename);

        /**
         * Presenter messages arrive through showToast and are shown here as the in-progress
         * message of onAccountUnbound.
         */
        @Override
        default void showToast(String msg) {
            onAccountUnbound(msg);
        }

        @Override
        default void onSaveResult(int fromType, String currentFrameGif, String singleFramImg) {
            onAccountBound(fromType, currentFrameGif, singleFramImg);
        }
    }

    /**
     * The face dialog's share steps, each answering one ViewCallback event.
     */
    public interface ShareView extends ViewCallback {
        void saveShareAccount();

        void onShareError(int errCode, String errMsg);

        void shareToVk();

        void shareToFacebook();

        void triggerFacebookLogin();

        void bindFacebook();

        void hideWaiting();

        void onFbTokenInvalid();

        void onRequestDone();

        void onShareComplete();

        void onShareUrlReady(String url, String shareLink);

        void onSendFailed(int errCode);

        @Override
        default void onShareComplete(String url, String rid) {
            onShareUrlReady(url, rid);
        }

        @Override
        default void onError(int erroCode) {
            onSendFailed(erroCode);
        }

        /**
         * The event code and data go to onShareError in the same order.
         */
        @Override
        default void onResult(int eventCode, String data) {
            onShareError(eventCode, data);
        }

        @Override
        default void onBindSuccess() {
            saveShareAccount();
        }

        /**
         * onFacebookNotLoggedIn starts a login, a successful login then binds the account, and
         * onBindSuccess saves it; onFacebookLoggedIn skips straight to sharing.
         */
        @Override
        default void onFacebookLoginSuccess() {
            bindFacebook();
        }

        @Override
        default void onFacebookNotLoggedIn() {
            triggerFacebookLogin();
        }

        @Override
        default void onFacebookLoginError() {
            onFbTokenInvalid();
        }

        /**
         * A cancelled login only hides the waiting cover and reports no error.
         */
        @Override
        default void onFacebookCancel() {
            hideWaiting();
        }

        @Override
        default void onFacebookLoggedIn() {
            shareToFacebook();
        }

        @Override
        default void onVkReady() {
            shareToVk();
        }

        @Override
        default void onShareSuccess() {
            onShareComplete();
        }

        /**
         * A failed share only ends the request state through onRequestDone, and no error code is
         * passed on.
         */
        @Override
        default void onShareFailed() {
            onRequestDone();
        }
    }
}
