/*
 * Base activity that ties a screen's presenters, module callbacks, wait dialog, title bar and edge
 * swipe to one Android lifecycle. onCreate attaches the lazily built main presenter and any extra
 * presenters queued earlier. onResume and onPause forward to them and put back or remove the
 * cached-module callbacks, and onDestroy tears all of it down and drops the activity from
 * ActivityStack. setContentView wraps the layout under an inflated title bar and keeps its views
 * in public fields; most title bar helpers do nothing while those fields are null. Every
 * wait-dialog call funnels into one toggleWait, which reuses a single ProgressDialog.
 */
package com.syvitia.android.linkmessenger.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.utils.ActivityStack;
import com.syvitia.android.linkmessenger.utils.SessionUtil;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.listener.Listener;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: puts the common title bar above the content, runs the presenter (and
 * any extra presenters) along the activity's lifecycle, and shows the shared wait dialog.
 *
 * @param <P> the presenter that createPresenter() builds
 */
public abstract class BaseActivity<P extends Presenter> extends FragmentActivity {

    /**
     * Built once by getPresenter() and never null after the first call.
     */
    private P presenter;
    /**
     * Guarded by synchronizing on the list itself; it is cleared only in onDestroy.
     */
    private final List<Presenter> extraPresenters = new ArrayList<>();
    /** Callbacks on cached modules: module and callback. */
    private final List<Object[]> cachedBindings = new ArrayList<>();
    /**
     * When false, onResume and onPause leave cached-module callbacks in place; onDestroy removes
     * them either way.
     */
    private boolean autoLifecycle = true;
    /**
     * One dialog is reused for every show. It is created on the first show and set to null in
     * onDestroy.
     */
    private ProgressDialog waitDialog;
    /** True once onDestroy has run. */
    public boolean destroyed = false;
    /** The support fragment manager, set in onCreate. */
    public FragmentManager fragmentManager;
    /**
     * Read on every touch dispatch, so a change takes effect with the next gesture.
     */
    private boolean swipeBackEnabled = true;
    /** True once onCreate has attached the presenters. */
    private boolean attached = false;
    /**
     * X of an ACTION_DOWN that began at the left edge, or -1 when no edge swipe is in progress.
     */
    private float swipeStartX = -1;

    // Title bar views; null while shouldShowTitleBar() is false or before setContentView.
    public RelativeLayout titleBarLayout;
    /**
     * Same object as titleBarLayout.
     */
    public RelativeLayout titleBarView;
    public View titleBarBack;
    public ImageView titleBarLeftImage;
    public TextView titleBarText;
    public TextView titleBarLeftText;
    public TextView titleBarSubText;
    public LinearLayout titleBarRightLayout;
    public ImageView titleRightImage;
    public TextView titleRightText;
    public TextView titleBarBadge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, so the window and fragment manager exist before any presenter
        // attaches.
        super.onCreate(savedInstanceState);
        ActivityStack.pushActivity(this);
        fragmentManager = getSupportFragmentManager();
        // The first getPresenter() call usually happens here, so createPresenter() runs after
        // super.onCreate. Presenters added before this point wait in extraPresenters and are
        // attached by the loop below with the same saved state.
        getPresenter().attach(this, savedInstanceState);
        // Extras attach after the main presenter, in the order they were added.
        synchronized (extraPresenters) {
            for (Presenter p : extraPresenters) {
                p.attach(this, savedInstanceState);
            }
        }
        // Set only after every queued presenter is attached; from then on addPresenter attaches
        // new ones itself.
        attached = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The main presenter always gets each lifecycle call before the extras.
        getPresenter().onResume();
        synchronized (extraPresenters) {
            for (Presenter p : extraPresenters) {
                p.onResume();
            }
        }
        if (autoLifecycle) {
            // Puts back every cached callback that onPause removed. On the first onResume they
            // were already put by registerCallback, so each is put a second time.
            putCachedBindings();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().onPause();
        synchronized (extraPresenters) {
            for (Presenter p : extraPresenters) {
                p.onPause();
            }
        }
        if (autoLifecycle) {
            // Callbacks leave their modules but stay in cachedBindings, so the next onResume can
            // put them again.
            removeCachedBindings();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before anything else, so no toggleWait from this point on can show the dialog.
        destroyed = true;
        // show false always takes the dismiss branch, closing the dialog if it is on screen before
        // the window goes away.
        toggleWait(null, false, true);
        waitDialog = null;
        super.onDestroy();
        // Presenters are destroyed after super.onDestroy, the main one first, then the extras,
        // which are then forgotten.
        getPresenter().onDestroy();
        synchronized (extraPresenters) {
            for (Presenter p : extraPresenters) {
                p.onDestroy();
            }
            extraPresenters.clear();
        }
        // Runs even when autoLifecycle is false, so callbacks kept through pauses are still taken
        // out here. Clearing the list afterwards means nothing is put again.
        removeCachedBindings();
        synchronized (cachedBindings) {
            cachedBindings.clear();
        }
        // The activity leaves ActivityStack only after its presenters and callbacks are released.
        ActivityStack.removeActivity(this);
    }

    @Override
    public void finish() {
        // The hook runs while the activity is still open, before super.finish() starts closing it.
        onFinish();
        super.finish();
    }

    /**
     * Runs in finish(), before the activity closes.
     */
    protected void onFinish() {
    }

    // ---------------------------------------------------------------- presenters

    /**
     * Builds this screen's presenter. A screen overrides this or one of the two below; the
     * default presenter only keeps module bindings.
     */
    protected P createPresenter() {
        // The default chain goes from createPresenter to createController to createDataSource to
        // BasePresenter, so overriding any one of the three replaces everything after it.
        return createController();
    }

    protected P createController() {
        return createDataSource();
    }

    @SuppressWarnings("unchecked")
    protected P createDataSource() {
        // Unchecked cast. A screen whose P is not BasePresenter or a supertype of it must override
        // one of the three builders, or the presenter fails with a ClassCastException where it is
        // used as P.
        return (P) new BasePresenter();
    }

    /**
     * The presenter, built by createPresenter() on first use; a screen that builds none gets the
     * default one.
     */
    @SuppressWarnings("unchecked")
    public final P getPresenter() {
        // Checked both outside and inside the lock, so createPresenter() runs at most once even if
        // two threads ask at the same time.
        if (presenter == null) {
            synchronized (this) {
                if (presenter == null) {
                    P created = createPresenter();
                    // A null from createPresenter() falls back to the default, so callers never
                    // get null.
                    presenter = created != null ? created : (P) new BasePresenter();
                }
            }
        }
        return presenter;
    }

    /**
     * This getter and the same-body getters that follow all return the one lazily built presenter;
     * none builds a second.
     */
    public final P getController() {
        return getPresenter();
    }

    public final P getDataSource() {
        return getPresenter();
    }

    public final P initPresenter() {
        return getPresenter();
    }

    public final P prepare() {
        return getPresenter();
    }

    public final P prepareRequest() {
        return getPresenter();
    }

    public final P prepareInBackground() {
        return getPresenter();
    }

    public final P prepareFaceData() {
        return getPresenter();
    }

    public final P initData() {
        return getPresenter();
    }

    public final P initSearchView() {
        return getPresenter();
    }

    public final P afterCreate() {
        return getPresenter();
    }

    /**
     * Adds a presenter that follows this activity's lifecycle next to the main one. One added
     * after onCreate is attached at once.
     */
    public final void addPresenter(Presenter extra) {
        // null is ignored. Adding the same presenter twice is not checked, so it would then get
        // every lifecycle call twice.
        if (extra == null) {
            return;
        }
        synchronized (extraPresenters) {
            extraPresenters.add(extra);
        }
        if (attached) {
            // A late presenter gets null as saved state. If added while resumed, it gets no
            // onResume until the next one.
            extra.attach(this, null);
        }
    }

    /**
     * This and the next two methods are aliases of addPresenter.
     */
    public final void addSubPresenter(Presenter extra) {
        addPresenter(extra);
    }

    public final void addModule(Presenter extra) {
        addPresenter(extra);
    }

    public final void bindPresenter(Presenter extra) {
        addPresenter(extra);
    }

    /**
     * Registers a callback with a module through the presenter: it is put while the screen is
     * resumed and removed when it pauses (see setAutoLifecycle).
     */
    public final <T extends CallbackTarget> void registerCallback(EntityModule<T> module, T callback) {
        // Entity callbacks are kept by the presenter, not in cachedBindings. When they are put or
        // removed depends on the presenter, which setAutoLifecycle steers through disableResume.
        getPresenter().bindModule(module, callback);
    }

    public final <T extends CallbackTarget> void registerListener(EntityModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends CallbackTarget> void registerModuleListener(EntityModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends CallbackTarget> void addModuleCallback(EntityModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends CallbackTarget> void registerModule(EntityModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends CallbackTarget> void registerModuleCallback(EntityModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends CallbackTarget> void addListener(EntityModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends CallbackTarget> void addCoreListener(EntityModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    /**
     * module has the static type CachedModule here, so this call, like the other cached aliases,
     * resolves to the cached-module registerCallback below and not the entity one.
     */
    public final <T extends Callback> void registerListener(CachedModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends Callback> void registerModuleListener(CachedModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends Callback> void registerModule(CachedModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends Callback> void addModuleCallback(CachedModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends Callback> void registerModuleCallback(CachedModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends Callback> void addListener(CachedModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    public final <T extends Callback> void addCoreListener(CachedModule<T> module, T callback) {
        registerCallback(module, callback);
    }

    /**
     * With false, the registered callbacks stay with their modules while the screen is paused.
     */
    public final void setAutoLifecycle(boolean auto) {
        autoLifecycle = auto;
        // The flag covers the cached callbacks kept in this class; the presenter is told the
        // inverse for the callbacks it holds. Either takes effect at the next pause or resume.
        getPresenter().disableResume(!auto);
    }

    /**
     * Registers a callback with a cached module at once; like the entity callbacks it is taken
     * out while the screen is paused (see setAutoLifecycle) and when it is destroyed.
     */
    public final <T extends Callback> void registerCallback(CachedModule<T> module, T callback) {
        // A null module or callback is dropped silently: nothing is stored or put.
        if (module == null || callback == null) {
            return;
        }
        synchronized (cachedBindings) {
            // Stored first so onPause and onDestroy can remove it later. Duplicates are not
            // filtered, so registering twice keeps two entries.
            cachedBindings.add(new Object[] { module, callback });
        }
        // Put at once, even before the first onResume. The callback is passed as both arguments,
        // as putCachedBindings does, and remove later takes that same callback.
        module.put(callback, callback);
    }

    @SuppressWarnings("unchecked")
    private void putCachedBindings() {
        synchronized (cachedBindings) {
            // Entries come only from registerCallback, so element 0 is always a CachedModule and
            // element 1 its Callback, which makes these casts hold.
            for (Object[] binding : cachedBindings) {
                ((CachedModule<Callback>) binding[0]).put(binding[1], (Callback) binding[1]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void removeCachedBindings() {
        synchronized (cachedBindings) {
            for (Object[] binding : cachedBindings) {
                ((CachedModule<Callback>) binding[0]).remove(binding[1]);
            }
        }
    }

    /**
     * The presenter's observer registry; requests made with it are released when the screen
     * goes away.
     */
    public final Listener getRequestTag() {
        return getPresenter().getObserverRegistry();
    }

    // ---------------------------------------------------------------- checks

    /**
     * True when a network is up; otherwise shows the no-network toast if asked to.
     */
    public final boolean checkNetwork(boolean toast) {
        // toast only controls the message; the result depends on the network state alone.
        if (DeviceUtils.isNetworkAvailable(this)) {
            return true;
        }
        if (toast) {
            // Shown only when the caller asked for it, so silent checks can be run before any user
            // action.
            ToastUtils.showNoNetworkToast();
        }
        return false;
    }

    public final boolean checkNetworkAvailable(boolean toast) {
        return checkNetwork(toast);
    }

    public final boolean isNetworkAvailable(boolean toast) {
        return checkNetwork(toast);
    }

    /**
     * True while an account is logged in. Otherwise, with toLogin, the session is closed and the
     * log-in entry opened.
     */
    public final boolean checkLoggedIn(boolean toLogin) {
        // Asks the shared account login module on every call; nothing is cached in this class.
        if (CoreManager2.getInstance().getAccountLoginModule().isLogined()) {
            return true;
        }
        if (toLogin) {
            // Only with toLogin; otherwise the caller just gets false.
            SessionUtil.handleLoggedOut();
        }
        return false;
    }

    public final boolean checkSession(boolean toLogin) {
        return checkLoggedIn(toLogin);
    }

    /**
     * True when the network is up and an account is logged in; the toast tells which is missing.
     */
    public final boolean isOnlineAndLoggedIn(boolean toast) {
        // The network is checked first. When offline and also logged out, only the no-network
        // toast shows and the login state is never read.
        if (!checkNetwork(toast)) {
            return false;
        }
        // The network is up at this point. With toast true and a logged-out account, the result is
        // false with the not-logged-in message.
        if (!CoreManager2.getInstance().getAccountLoginModule().isLogined()) {
            if (toast) {
                ToastUtils.showToast(R.string.err_txt_not_logged_in);
            }
            return false;
        }
        return true;
    }

    public final boolean canOperate(boolean toast) {
        return isOnlineAndLoggedIn(toast);
    }

    /**
     * Same check as isOnlineAndLoggedIn, network first and then login.
     */
    public final boolean checkVkAccountUsed(boolean toast) {
        return isOnlineAndLoggedIn(toast);
    }

    // ---------------------------------------------------------------- wait dialog

    private void toggleWait(String message, boolean show, boolean cancelable) {
        // Passes no key listener, so a dialog shown earlier with one loses it, since
        // setOnKeyListener gets null.
        toggleWait(message, show, cancelable, null);
    }

    private void toggleWait(String message, boolean show, boolean cancelable, DialogInterface.OnKeyListener keyListener) {
        // A show request on a finishing or destroyed activity falls through to the dismiss branch.
        // For example, showWaitDialog("x", true) after finish() closes any open dialog instead of
        // opening one.
        if (show && !isFinishing() && !destroyed) {
            if (waitDialog == null) {
                waitDialog = new ProgressDialog(this);
            }
            // Set on every show, so the listener, message and cancel flag always match the latest
            // call, even when the dialog is already up.
            waitDialog.setOnKeyListener(keyListener);
            // A null message picks the default waiting string.
            waitDialog.setMessage(message == null ? getString(R.string.msg_waiting) : message);
            waitDialog.setCancelable(cancelable);
            // Touches outside never close it, whatever cancelable says; cancelable only governs
            // the back key.
            waitDialog.setCanceledOnTouchOutside(false);
            // A dialog that is already showing just takes the new text and flags without being
            // shown again.
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        } else if (waitDialog != null && waitDialog.isShowing()) {
            // With show false, or a show that could not happen, the dialog is only dismissed; the
            // object is kept for reuse.
            waitDialog.dismiss();
        }
    }

    /** True while the wait dialog shows. */
    public final boolean isWaitDialogShowing() {
        return waitDialog != null && waitDialog.isShowing();
    }

    /**
     * Shows the wait dialog with the message (the default "please wait" for null) or, with show
     * false, closes it.
     */
    public final void showWaitDialog(String message, boolean show) {
        // cancelable is true, so the back key can close this dialog.
        toggleWait(message, show, true);
    }

    /**
     * Like the two-argument form, but the caller decides whether back closes the dialog.
     */
    public final void showWaitDialog(String message, boolean show, boolean cancelable) {
        toggleWait(message, show, cancelable);
    }

    /**
     * messageId goes straight to getString, so it must name a string resource; 0 would throw.
     */
    public final void showWaitDialog(int messageId, boolean show) {
        toggleWait(getString(messageId), show, true);
    }

    public final void showWaitDialogRes(int messageId, boolean show) {
        showWaitDialog(messageId, show);
    }

    public final void showCancelableWaitDialog(String message, boolean show, boolean cancelable) {
        toggleWait(message, show, cancelable);
    }

    /**
     * This and the same-body wait-dialog methods below forward to toggleWait with cancelable true
     * unless they take the flag themselves.
     */
    public final void updateWaitingDialog(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showLoadingRes(int messageId, boolean show) {
        showWaitDialog(messageId, show);
    }

    /**
     * The wait dialog with a key listener, which can keep the back key from closing it.
     */
    public final void showBlockingWaitDialog(String message, boolean show, DialogInterface.OnKeyListener keyListener) {
        // cancelable is always false here, so only the key listener decides what the back key
        // does.
        toggleWait(message, show, false, keyListener);
    }

    public final void showWaitDialogWithKeyListener(String message, boolean show, DialogInterface.OnKeyListener keyListener) {
        toggleWait(message, show, false, keyListener);
    }

    public final void showWaitDialog(boolean show) {
        toggleWait(null, show, true);
    }

    public final void showWaitTip(int messageId, boolean show) {
        // Unlike the other int overloads, 0 here means the default waiting message rather than a
        // resource lookup.
        toggleWait(messageId == 0 ? null : getString(messageId), show, true);
    }

    public final void updateWaitDialog(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void setWaitDialog(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void toggleWaitDialog(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showWaitingDialog(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showWaitingDialog(String message, boolean show, boolean cancelable) {
        toggleWait(message, show, cancelable);
    }

    public final void showWaitingDialog(boolean show) {
        toggleWait(null, show, true);
    }

    public final void showWaiting(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showWaitMessage(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showLoading(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showLoading(String message, boolean show, boolean cancelable) {
        toggleWait(message, show, cancelable);
    }

    public final void showLoading(boolean show) {
        toggleWait(null, show, true);
    }

    public final void setLoading(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void setLoading(boolean show) {
        toggleWait(null, show, true);
    }

    public final void setRefreshing(boolean show) {
        toggleWait(null, show, true);
    }

    public final void refresh(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void updateProgress(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showProgress(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showProgress(String message, boolean show, boolean cancelable) {
        toggleWait(message, show, cancelable);
    }

    public final void showProgress(int messageId, boolean show) {
        toggleWait(getString(messageId), show, true);
    }

    public final void showProgress(boolean show) {
        toggleWait(null, show, true);
    }

    public final void showProgressDialog(String message, boolean show) {
        toggleWait(message, show, true);
    }

    public final void showProgressDialog(String message, boolean show, boolean cancelable) {
        toggleWait(message, show, cancelable);
    }

    public final void toggleProgressDialog(String message, boolean show) {
        toggleWait(message, show, true);
    }

    // ---------------------------------------------------------------- title bar

    /**
     * Whether setContentView puts the title bar above the content.
     */
    protected boolean shouldShowTitleBar() {
        // Asked on every setContentView call. A screen returning false gets plain Android
        // behaviour, and all title bar fields stay null.
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (!shouldShowTitleBar()) {
            super.setContentView(layoutResID);
            return;
        }
        LinearLayout root = createTitleBarRoot();
        // Inflated with root as parent only for its layout params and not attached (false). It is
        // then added with height 0 and weight 1, so it fills the space left below the title bar.
        root.addView(LayoutInflater.from(this).inflate(layoutResID, root, false),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Each call builds a fresh root and title bar, so title text, listeners and buttons set
        // before a second setContentView are lost.
        super.setContentView(root);
    }

    @Override
    public void setContentView(View view) {
        if (!shouldShowTitleBar()) {
            super.setContentView(view);
            return;
        }
        // Defaults to filling the window and goes through the two-argument overload, which does
        // the wrapping.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (!shouldShowTitleBar()) {
            super.setContentView(view, params);
            return;
        }
        LinearLayout root = createTitleBarRoot();
        // The view's own layout params are replaced by the weighted ones; params apply to the
        // whole root instead.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root, params);
    }

    /**
     * A vertical layout holding the title bar, with the title bar's views looked up.
     */
    private LinearLayout createTitleBarRoot() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated with root as parent for its params, then added as the first child so it sits
        // above the content.
        View bar = LayoutInflater.from(this).inflate(R.layout.layout_title_bar, root, false);
        root.addView(bar);
        // The root of layout_title_bar must be a RelativeLayout, or this cast throws
        // ClassCastException.
        titleBarLayout = (RelativeLayout) bar;
        titleBarView = titleBarLayout;
        // This back area, not the image inside it, is what setBackClickListener makes visible and
        // clickable.
        titleBarBack = bar.findViewById(R.id.rl_title_bar_back);
        titleBarLeftImage = (ImageView) bar.findViewById(R.id.title_bar_back);
        titleBarText = (TextView) bar.findViewById(R.id.title_bar_title);
        titleBarLeftText = (TextView) bar.findViewById(R.id.title_bar_title_left);
        titleBarSubText = (TextView) bar.findViewById(R.id.title_bar_subtitle);
        titleBarRightLayout = (LinearLayout) bar.findViewById(R.id.title_bar_right_btn);
        titleRightImage = (ImageView) bar.findViewById(R.id.title_bar_right_img);
        titleRightText = (TextView) bar.findViewById(R.id.tv_right);
        titleBarBadge = (TextView) bar.findViewById(R.id.title_bar_badge);
        return root;
    }

    /**
     * Also shows the title in the title bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        // super keeps the activity's own title. The bar text changes only once setContentView has
        // built the title bar, so a setTitle before that does not reach the bar.
        super.setTitle(title);
        if (titleBarText != null) {
            titleBarText.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    public final void setTitleText(String title) {
        setTitle(title);
    }

    public final void setSubTitle(int textId) {
        if (titleBarSubText != null) {
            // Made visible here; nothing in this class hides it again.
            titleBarSubText.setText(textId);
            titleBarSubText.setVisibility(View.VISIBLE);
        }
    }

    public final void setTitleBarVisible(boolean visible) {
        if (titleBarLayout != null) {
            // GONE rather than INVISIBLE, so the weighted content takes the freed height.
            titleBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the back button; a tap on it goes back.
     */
    public final void showBackButton() {
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so a subclass override of it also applies to the
                // button.
                onBackPressed();
            }
        });
    }

    public final void initTitleBar() {
        showBackButton();
    }

    public final void initBackButton() {
        showBackButton();
    }

    public final void initTitleBarBack() {
        showBackButton();
    }

    public final void setupBackButton() {
        showBackButton();
    }

    public final void setupTitleBack() {
        showBackButton();
    }

    public final void setupTitleBar() {
        showBackButton();
    }

    public final void showTitleBackButton() {
        showBackButton();
    }

    public final void showTitleBarBack() {
        showBackButton();
    }

    public final void initBaseViews() {
        showBackButton();
    }

    public final void initTitleBarEvents() {
        showBackButton();
    }

    /**
     * Shows the back button with the given click listener.
     */
    public final void setBackClickListener(View.OnClickListener listener) {
        if (titleBarBack != null) {
            // Any earlier listener is replaced; passing null leaves the back area visible with no
            // click action.
            titleBarBack.setVisibility(View.VISIBLE);
            titleBarBack.setOnClickListener(listener);
        }
    }

    /**
     * This and the following same-body methods are aliases of setBackClickListener.
     */
    public final void initTitleBar(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    public final void initHead(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    public final void setBackListener(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    public final void setTitleBarBackListener(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    public final void setTitleBarBackClickListener(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    public final void setTitleBackListener(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    public final void setTitleLeftClickListener(View.OnClickListener listener) {
        setBackClickListener(listener);
    }

    /**
     * A tap on the title text.
     */
    public final void setTitleClickListener(View.OnClickListener listener) {
        if (titleBarText != null) {
            titleBarText.setOnClickListener(listener);
        }
    }

    /**
     * Shows the right button with the given click listener.
     */
    public final void setRightClickListener(View.OnClickListener listener) {
        if (titleBarRightLayout != null) {
            titleBarRightLayout.setVisibility(View.VISIBLE);
            titleBarRightLayout.setOnClickListener(listener);
            // Setting the listener on the text view as well makes the text clickable, so both the
            // layout and the text call the same listener.
            titleRightText.setOnClickListener(listener);
        }
    }

    /**
     * This and the following same-body methods are aliases of setRightClickListener.
     */
    public final void setRightButtonListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public final void setRightButtonClickListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public final void setTitleRightClickListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public final void setTitleRightListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public final void setTitleBarRightListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public final void setTitleBarRightClickListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public final void setTitleRightTextClick(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public final void setTitleRightImageClick(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    public final void setMoreListener(View.OnClickListener listener) {
        setRightClickListener(listener);
    }

    /**
     * Shows the image on the right button, or hides the button for 0.
     */
    public final void setTitleRightImage(int drawableId) {
        if (titleBarRightLayout == null) {
            return;
        }
        // 0 hides the whole right button, text included, rather than only clearing the image.
        if (drawableId == 0) {
            titleBarRightLayout.setVisibility(View.GONE);
            return;
        }
        titleRightImage.setImageResource(drawableId);
        titleRightImage.setVisibility(View.VISIBLE);
        // Image and text show one at a time; setting one hides the other.
        titleRightText.setVisibility(View.GONE);
        titleBarRightLayout.setVisibility(View.VISIBLE);
    }

    public final void setTitleBarRightImage(int drawableId) {
        setTitleRightImage(drawableId);
    }

    public final void setMenuIcon(int drawableId) {
        setTitleRightImage(drawableId);
    }

    public final void setMoreVisible(int drawableId) {
        setTitleRightImage(drawableId);
    }

    /**
     * Shows the text on the right button.
     */
    public final void setTitleRightText(String text) {
        // Only the layout is checked; the text and image views are expected to exist whenever the
        // layout does.
        if (titleBarRightLayout == null) {
            return;
        }
        titleRightText.setText(text);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightImage.setVisibility(View.GONE);
        titleBarRightLayout.setVisibility(View.VISIBLE);
    }

    public final void setRightButtonText(int textId) {
        setTitleRightText(getString(textId));
    }

    public final void setTitleRightText(int textId) {
        setTitleRightText(getString(textId));
    }

    /**
     * Shows the right button with the text and returns it.
     */
    public final View showTitleRightButton(int textId) {
        setTitleRightText(textId);
        // Returns null when there is no title bar.
        return titleBarRightLayout;
    }

    /**
     * Sets the colours of the right button's text and returns that text view.
     */
    public final TextView setTitleRightTextColor(ColorStateList colors) {
        // No null check: call this only after setContentView has built the title bar, or it throws
        // NullPointerException.
        titleRightText.setTextColor(colors);
        return titleRightText;
    }

    public final void setTitleRightEnabled(boolean enabled) {
        if (titleBarRightLayout != null) {
            // Disables the layout and both child views, so no tap target in the right button
            // responds.
            titleBarRightLayout.setEnabled(enabled);
            titleRightText.setEnabled(enabled);
            titleRightImage.setEnabled(enabled);
        }
    }

    public final void setMenuEnabled(boolean enabled) {
        setTitleRightEnabled(enabled);
    }

    public final void setSendEnabled(boolean enabled) {
        setTitleRightEnabled(enabled);
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public final void setTitleBarRightVisibility(int visibility) {
        if (titleBarRightLayout != null) {
            titleBarRightLayout.setVisibility(visibility);
        }
    }

    public final void showTitleRight() {
        setTitleBarRightVisibility(View.VISIBLE);
    }

    public final void hideTitleRight() {
        setTitleBarRightVisibility(View.GONE);
    }

    public final void hideTitleRightButton() {
        setTitleBarRightVisibility(View.GONE);
    }

    public final void hideTitleBarRightButton() {
        setTitleBarRightVisibility(View.GONE);
    }

    /**
     * Colours the status bar with the colour resource (Android 5 and later).
     */
    public final void setStatusBarColor(int colorId) {
        // Below Android 5 this does nothing, since the window call it uses is not available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(colorId));
        }
    }

    // ---------------------------------------------------------------- swipe back

    /**
     * A swipe from the left edge over a third of the width goes back, unless turned off here.
     */
    public final void setSwipeBackEnabled(boolean enabled) {
        swipeBackEnabled = enabled;
    }

    public final void enableSwipeBack(boolean enabled) {
        setSwipeBackEnabled(enabled);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnabled) {
            // Read on each event, so it matches the window's current size.
            int width = getWindow().getDecorView().getWidth();
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The edge is 20 dp in pixels, e.g. 60 px at density 3; a down further right does
                // not start a swipe.
                float edge = 20 * getResources().getDisplayMetrics().density;
                swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Goes back when the finger moved right by more than a third of the window; for
                // example, a width of 1080 needs more than 360 px. A width of 0 before layout
                // never triggers it.
                if (swipeStartX >= 0 && width > 0 && ev.getX() - swipeStartX > width / 3f) {
                    swipeStartX = -1;
                    onBackPressed();
                    // The up event is consumed and not dispatched, so the views under the finger
                    // never see it.
                    return true;
                }
                // Reset on every other up, so the next gesture starts fresh.
                swipeStartX = -1;
                break;
            default:
                break;
            }
        }
        // Every event, including those of a swipe in progress, still reaches the views unless the
        // up above ended a swipe.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The application context.
     */
    public final Context getAppContext() {
        return getApplicationContext();
    }
}
