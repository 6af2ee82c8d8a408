/*
 * Lets the user choose the app language from a fixed English/Russian list, and applies the choice
 * only when the screen is left. onCreate builds the list in insertion order, marks the entry that
 * matches the stored language code, and records its position as both originalIndex and
 * selectedIndex. Tapping a row moves the selection and fills selectedLocale, selectedLanguage and
 * selectedIndex. The back button and the back key both call goBack, which finishes unchanged when
 * the two indices match; otherwise it stores the language, updates the account sign and the
 * session request, and reopens the main screen.
 */
package com.syvitia.android.linkmessenger.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.LocaleAdapter;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.model.LocaleBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.setting.account.AccountLogout;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.system.ConfigManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView localeList;
    private ArrayList<LocaleBean> locales;
    private LocaleAdapter localeAdapter;
    private String selectedLanguage;
    /**
     * Null until the user taps a row that is not already selected; goBack applies a change only
     * when this and selectedLanguage are set.
     */
    private LocaleBean selectedLocale;
    /**
     * Position of the language that was active on entry; goBack compares it with selectedIndex to
     * tell whether anything changed.
     */
    private int originalIndex;
    private int selectedIndex;

    @Override
    protected final Presenter createController() {
        // On logout failure the callback only turns off the progress dialog.
        return new AccountLogout(new AccountLogout.AccountLogoutListener() {
            @Override
            public final void onLogoutFailed(int errorCode, String errorMsg) {
                LanguageSettingActivity.this.showProgressDialog(null, false);
            }
        });
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LanguageSettingActivity.class), 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int i = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.setting_txt_language);
        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
        this.localeList = (ListView) findViewById(R.id.lv_locale);
        this.localeAdapter = new LocaleAdapter(this);
        this.localeList.setAdapter(this.localeAdapter);
        this.localeList.setOnItemClickListener(this);
        // The stored code is compared case-insensitively with each entry, so a stored "RU" still
        // selects the Russian row, while a null code matches nothing.
        this.selectedLanguage = ConfigManager.getInstance().getLanguageCode();
        this.locales = new ArrayList<>();
        boolean noneSelected = true;
        // LinkedHashMap keeps insertion order, so the list positions are en=0 and ru=1, and
        // originalIndex relies on that order.
        Map<String, LocaleBean> localeMap = new LinkedHashMap<>();
        LocaleBean localeBean = new LocaleBean();
        localeBean.name = getResources().getString(R.string.setting_txt_language_en);
        localeBean.language = "en";
        localeBean.locale = new Locale("en");
        localeMap.put("en", localeBean);
        LocaleBean ruLocaleBean = new LocaleBean();
        ruLocaleBean.name = getResources().getString(R.string.setting_txt_language_ru);
        ruLocaleBean.language = "ru";
        ruLocaleBean.locale = new Locale("ru");
        localeMap.put("ru", ruLocaleBean);
        this.originalIndex = 0;
        // Copies every bean into locales in map order and flags only the one whose code matches;
        // noneSelected stays true when nothing matches, for example with a stored "de".
        Iterator<Map.Entry<String, LocaleBean>> iterator = localeMap.entrySet().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            LocaleBean currentBean = iterator.next().getValue();
            if (currentBean.language.equalsIgnoreCase(this.selectedLanguage)) {
                currentBean.isSelect = true;
                noneSelected = false;
            } else {
                currentBean.isSelect = false;
            }
            this.locales.add(currentBean);
        }
        // Fall back to English when the stored language is not in the list
        if (noneSelected) {
            // The bean in localeMap is the same object that was added to locales, so this also
            // selects row 0 in the adapter data.
            localeMap.get("en").isSelect = true;
            this.originalIndex = 0;
        } else {
            // Scans for the flagged entry; with a stored "ru" this leaves originalIndex at 1.
            while (true) {
                int index = i;
                if (index >= this.locales.size()) {
                    break;
                }
                if (this.locales.get(index).isSelect) {
                    this.originalIndex = index;
                }
                i = index + 1;
            }
        }
        // Both indices start equal, so leaving without a tap just finishes.
        this.selectedIndex = this.originalIndex;
        this.localeAdapter.setData(this.locales);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LocaleAdapter.LocaleViewHolder localeViewHolder = (LocaleAdapter.LocaleViewHolder) view.getTag();
        // Tapping the row already shown as selected does nothing, which leaves selectedLocale
        // unchanged.
        if (localeViewHolder.isSelect) {
            return;
        }
        // Exactly one entry ends up flagged before the adapter is given the same list again.
        this.locales.get(position).isSelect = true;
        for (int index = 0; index < this.locales.size(); index++) {
            if (index != position) {
                this.locales.get(index).isSelect = false;
            }
        }
        this.localeAdapter.setData(this.locales);
        this.selectedLocale = this.locales.get(position);
        this.selectedLanguage = this.selectedLocale.language;
        // Tapping back to the original row makes selectedIndex equal originalIndex again, so
        // goBack just finishes.
        this.selectedIndex = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                goBack();
                return;
            default:
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of the back key calls goBack; repeats from holding the key are
        // ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return false;
        }
        return false;
    }

    private void goBack() {
        // No change was made, so the activity closes without setting a result.
        if (this.originalIndex == this.selectedIndex) {
            finish();
            return;
        }
        // Persist the new language, refresh the session and restart the app
        if (this.selectedLocale != null && this.selectedLanguage != null) {
            ConfigManager.getInstance().setLocale(this.selectedLocale.locale);
            // The code is written under "language_config" and later again under "language", and
            // each write is followed by commitEdits.
            ConfigManager.getInstance().putString2("language_config", this.selectedLanguage);
            ConfigManager.getInstance().commitEdits();
            getController();
            // The account sign is updated only for a logged-in user, and only for the two codes
            // this list offers.
            if (checkLoggedIn(true)) {
                if ("en".equals(this.selectedLanguage)) {
                    AccountLogout.setAccountSign("en");
                } else if ("ru".equals(this.selectedLanguage)) {
                    AccountLogout.setAccountSign("ru");
                }
            }
            ConfigManager.getInstance().putString2("language", this.selectedLanguage);
            ConfigManager.getInstance().commitEdits();
            AccountInfo accountInfo = AccountLogout.getAccountInfo();
            // Sets the update manager's base request again from the user id and session key held
            // by AccountLogout's account info.
            ImCoreProvider.getInstance().getUpdateManager().setBaseRequest(accountInfo.getAccountHelpInfo().getUserId(), accountInfo.getAccountHelpInfo().getSessionKey());
            MyApplication.openMainScreen(this);
            // needReload is set on the state module after the main screen is opened.
            ImCoreProvider.getInstance().getStateModule().needReload = true;
        }
    }
}
