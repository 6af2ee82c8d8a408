package com.syvitia.android.linkmessenger.ui.main.prompt;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;

/**
 * Presenter of the screens that prompt from the main screen's flow; it keeps their module
 * bindings.
 */
public class MainPromptPresenter extends BasePresenter {
}
