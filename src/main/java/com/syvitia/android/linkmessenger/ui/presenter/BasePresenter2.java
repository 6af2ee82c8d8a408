package com.syvitia.android.linkmessenger.ui.presenter;

/**
 * The presenter a dialog fragment gets when it builds none of its own.
 */
public class BasePresenter2 extends BasePresenter {
}
