/*
 * Shows and edits the signed-in user's own profile. onCreate binds the header, cover and list rows
 * and sends every tap to onClick. Each tap either opens a dialog whose answer goes straight to the
 * presenter, or starts another activity under a numeric request code that onActivityResult matches
 * to pass the result on. A picked image takes two round trips: a photo pick (90 for the cover, 91
 * for the avatar), then a crop (93, 94), before its file path reaches the presenter. The presenter
 * answers through the EditView callbacks, each of which repaints one part of the screen. Two flags
 * carry state across leaving the screen and coming back, and onResume acts on them.
 */
package com.syvitia.android.linkmessenger.ui.profile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvitia.util.ScreenUtil;
import com.syvitia.util.Logger;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.common.CitySelectActivity;
import com.syvitia.android.linkmessenger.ui.common.CropImageActivity;
import com.syvitia.android.linkmessenger.ui.common.InputDialog;
import com.syvitia.android.linkmessenger.ui.moment.TimeLineActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoBrowserActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.profile.friend.EditProfileView;
import com.syvitia.android.linkmessenger.ui.profile.friend.presenter.ProfileEditPresenter;
import com.syvitia.android.linkmessenger.ui.qrcode.PersonQRCodeActivity;
import com.syvitia.android.linkmessenger.ui.setting.AccountIdSettingActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.ListItemView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.SpanUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.widget.adapter.StringListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Screen for the signed-in user's own profile. Each edit is handed to EditProfileView, and a wait
 * dialog is shown only when the presenter accepts it. The presenter's view callbacks (setAvatar,
 * setCity, showError and the rest) close that dialog again.
 */
public class ProfileMeActivity extends BaseActivity implements View.OnClickListener, EditProfileView.EditView {
    private final static String TAG = ProfileMeActivity.class.getSimpleName();

    private OfficeTextView      nameText;
    private ImageView           coverImage;
    private AvatarImageView     avatarView;
    private ListItemView        genderItem;
    private ListItemView        birthdayItem;
    private ListItemView        cityItem;
    private ListItemView        aboutItem;
    private ListItemView        codeItem;
    private ListItemView        idItem;
    private ListItemView        nicknameItem;
    private MomentView          momentView;

    /**
     * Reassigned on every birthday tap. The date listener dismisses whichever instance this field
     * holds when the date is set.
     */
    DatePickerDialog    datePickerDialog;
    /**
     * Built once in onCreate and used by onNamesSaved to draw the cover image.
     */
    private DisplayImageOptions coverOptions;
    // set when the avatar browser was opened, so the avatar is reloaded on return
    private boolean avatarChanged = false;
    // set when the timeline was opened, so the moment preview is reloaded on return
    private boolean needsMomentRefresh;

    /**
     * Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK, so
     * the flag is added only in that case.
     */
    static void launch(Context context) {
        Intent intent = new Intent(context, ProfileMeActivity.class);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_profile_me);
        this.setStatusBarColor(android.R.color.black);

        this.setupTitleBar();
        ImageOptionsUtil.getInstance();
        this.coverOptions = ImageOptionsUtil.getDisplayOptions(true);

        this.nameText = (OfficeTextView) findViewById(R.id.tv_name);
        this.coverImage = (ImageView) findViewById(R.id.iv_user_cover);
        this.avatarView = (AvatarImageView) findViewById(R.id.iv_avatar);
        this.genderItem = (ListItemView) findViewById(R.id.item_gender);
        this.birthdayItem = (ListItemView) findViewById(R.id.item_birthday);
        this.cityItem = (ListItemView) findViewById(R.id.item_city);
        this.aboutItem = (ListItemView) findViewById(R.id.item_about);
        this.codeItem = (ListItemView) findViewById(R.id.item_code);
        this.idItem = (ListItemView) findViewById(R.id.item_id);
        this.nicknameItem = (ListItemView) findViewById(R.id.item_nickname);
        this.momentView = (MomentView) findViewById(R.id.layout_moment);

        this.nameText.setImageScale(0.8f);
        this.aboutItem.setMaxLines(2);
        // The cover is 37.5% of the screen height, truncated to an int. For example, 375/1000 ×
        // 1920 gives a cover 720 px tall.
        int coverHeight = (int) (375.f / 1000 * ScreenUtil.getScreenHeight());
        ((RelativeLayout.LayoutParams) coverImage.getLayoutParams()).height = coverHeight;
        // The code row shows a QR icon in its item image, and that image has to be made visible as
        // well as set.
        codeItem.itemImage.setImageResource(R.drawable.ic_profile_qrcode);
        codeItem.itemImage.setVisibility(View.VISIBLE);

        // All ten clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        this.coverImage.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
        this.nicknameItem.setOnClickListener(this);
        this.momentView.setOnClickListener(this);
        this.birthdayItem.setOnClickListener(this);
        this.genderItem.setOnClickListener(this);
        this.cityItem.setOnClickListener(this);
        this.aboutItem.setOnClickListener(this);
        this.codeItem.setOnClickListener(this);
        this.idItem.setOnClickListener(this);

        // The presenter is called only after every view and listener is bound, so any callback it
        // triggers finds the fields above already set.
        this.setupBackButton();
        ((EditProfileView) this.getPresenter()).pickAvatar();
    }

    @Override
    protected final Presenter createPresenter() {
        // Each getPresenter() call in this class is cast to EditProfileView, so those casts depend
        // on the object returned here.
        return new ProfileEditPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EditProfileView presenter = (EditProfileView) this.getPresenter();
        // The flag is set when the timeline is opened. It is cleared before the call, so each
        // return from the timeline calls pickBirthday only once.
        if (needsMomentRefresh) {
            needsMomentRefresh = false;
            presenter.pickBirthday();
        }
        // Set when the avatar browser was opened. The avatar is redrawn through onAddressChanged
        // only if the presenter still has a non-empty avatar URL; onAddressChanged also closes the
        // wait dialog.
        if (avatarChanged) {
            avatarChanged = false;
            String avatarPath = presenter.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarPath)) {
                onAddressChanged(presenter.getSex(), presenter.getCountryText(), avatarPath);
            }
        }
    }

    @Override
    public void finish() {
        // Callers that opened this screen for a result see RESULT_OK only when the presenter
        // reports isEditMode, and RESULT_CANCELED otherwise.
        this.setResult(((EditProfileView) getPresenter()).isEditMode() ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.finish();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.item_birthday) {
            EditProfileView p = (EditProfileView) this.getPresenter();
            int year = p.getYear();
            int month = p.getMonth();
            int day = p.getDay();
            // If any part of the stored date is zero, the picker opens on 2000-01-01 instead. For
            // example, year 1990 with month 0 starts at 2000-01-01, not at a partial date.
            if (year == 0 || month == 0 || day == 0) {
                year = 2000;
                month = 1;
                day = 1;
            }
            datePickerDialog = DialogUtils.createDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    final EditProfileView p = (EditProfileView) getPresenter();
                    // The wait dialog appears only when a presenter exists and setBirthday accepts
                    // the date.
                    if (p != null && p.setBirthday(year, month, day)) {
                        ProfileMeActivity.this.showWaitDialog(true);
                    }
                    // The picker closes whether or not the presenter accepted the date.
                    datePickerDialog.dismiss();
                }
            }, year, month, day);
            datePickerDialog.show();
            StatisticsAgent.getInstance().onEvent("05000019");

        } else if (vid == R.id.item_gender) {
            DialogUtils.showGenderDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The gender dialog closes before the presenter is asked. The index of the
                    // chosen entry, which, is passed on unchanged.
                    dialog.dismiss();
                    if (((EditProfileView) getPresenter()).setGenderVisibility(which)) {
                        showWaitDialog(true);
                    }
                }
            }).show();
            StatisticsAgent.getInstance().onEvent("05000018");

        } else if (vid == R.id.iv_user_cover) {
            // The cover and the avatar share one menu, and the flag chooses request codes, titles
            // and the presenter getters used.
            showImageChoices(true);

        } else if (vid == R.id.iv_avatar) {
            Logger.debug(TAG, "click avatar");
            showImageChoices(false);

        } else if (vid == R.id.item_id) {
            AccountIdSettingActivity.launchForResult(this);
            StatisticsAgent.getInstance().onEvent("05000022");

        } else {
            // Every id still left needs the presenter, so it is fetched once here.
            final EditProfileView p = (EditProfileView) this.getPresenter();
            if (vid == R.id.item_city) {
                // Request code 95 matches the case in onActivityResult that reads the country_name
                // and city_name extras.
                CitySelectActivity.start(this, p.getCountry(),
                        p.getRegionText(), 95);
                StatisticsAgent.getInstance().onEvent("05000020");

            } else if (vid == R.id.layout_moment) {
                // Set before the timeline starts, so onResume acts on it when this screen comes
                // back.
                needsMomentRefresh = true;
                TimeLineActivity.start(this, p.getUserName(), p.getBirthdayText(), p.getCountryText(), p.getSex());
                StatisticsAgent.getInstance().onEvent("05000001");

            } else if (vid == R.id.item_about) {
                // 81 is the input id that inputListener switches on. The editor opens with the
                // about row's current text.
                InputDialog.showAboutEditor(this, aboutItem.getContent(), 81,
                                        inputListener);
                StatisticsAgent.getInstance().onEvent("05000021");

            } else if (vid == R.id.item_nickname) {
                // 80 is the input id that inputListener switches on. The editor opens with the
                // presenter's getBirthdayText value.
                InputDialog.showNameEditor(this, p.getBirthdayText(), 80,
                        inputListener);
                StatisticsAgent.getInstance().onEvent("05000017");

            } else if (vid == R.id.item_code) {
                PersonQRCodeActivity.start(this, p.getUserName());
                // 个人名片二维码
                StatisticsAgent.getInstance().onEvent("05000023");
            }
        }
    }

    /**
     * Shared by both text editors and dispatched on the id each one was opened with. A wait dialog
     * appears only when the presenter accepts the value, and true is returned for every id,
     * unknown ones included.
     */
    private InputDialog.OnInputListener inputListener = new InputDialog.OnInputListener() {
        @Override
        public final boolean onInput(int id, String value) {
            EditProfileView p = (EditProfileView) getPresenter();
            switch (id) {
            case 80: {
                if (p.checkSignature(value)) {
                    showWaitDialog(true);
                }
                break;
            }

            case 81: {
                if (p.checkAddress(value)) {
                    showWaitDialog(true);
                }
                break;
            }

            default:
                break;
            }
            return true;
        }
    };

    /**
     * The menu's first entry starts the album picker under request 90 (cover) or 91 (avatar). The
     * second entry opens the photo browser at index 0 with the current and original URL arrays.
     */
    private void showImageChoices(final boolean isCover) {
        EditProfileView p = (EditProfileView) this.getPresenter();
        // The string read here decides whether the second "view" entry appears. It is
        // getNickNameText for the cover and getCountryText for the avatar.
        String imagePath = isCover ? p.getNickNameText() : p.getCountryText();
        final int title = isCover ? R.string.me_profile_txt_changecover :
            R.string.me_profile_txt_changeavatar;
        // With an empty string the menu has only the change entry, so position 1 below can only be
        // tapped when the view entry exists.
        final String[] titles = TextUtils.isEmpty(imagePath) ?
                new String[] { this.getString(title) } :
                new String[] { this.getString(title), this.getString(R.string.me_profile_txt_view) };

        DialogUtils.showListDialog(this, null,
                new StringListAdapter(this, titles),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0) {
                            if (!isCover) {
                                Logger.debug(TAG, "select avatar");
                            }
                            SelectAlbumActivity.startWithAlbumPath(ProfileMeActivity.this,
                                    isCover ? 90 : 91, 1, true, "Camera");
                            StatisticsAgent.getInstance().onEvent(isCover ? "05000013" : "05000015");

                        } else if (position == 1) {
                            final EditProfileView p = (EditProfileView) getPresenter();
                            String[] currUrls, originUrls;
                            if (isCover) {
                                currUrls = new String[] { p.getSignatureText() };
                                originUrls = new String[] { p.getNickNameText() };
                                StatisticsAgent.getInstance().onEvent("05000014");
                            } else {
                                currUrls = new String[] { p.getAvatarUrl() };
                                originUrls = new String[] { p.getCountryText() };
                                StatisticsAgent.getInstance().onEvent("05000016");
                                // Set so that onResume redraws the avatar when the browser
                                // returns.
                                avatarChanged = true;
                            }

                            PhotoBrowserActivity.start(
                                ProfileMeActivity.this,
                                0,
                                currUrls, originUrls,
                                false);
                        }
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are acted on. Cancelled returns go straight to super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            // For 103 no extras are read; the presenter's pickRegion is called.
            case 103: {
                ((EditProfileView) this.getPresenter()).pickRegion();
                break;
            }

            case 95: {
                final EditProfileView p = (EditProfileView) this.getPresenter();
                String country = data.getStringExtra("country_name");
                String city = data.getStringExtra("city_name");
                // The names from the city picker go to saveNames, and the wait dialog shows only
                // if it accepts them.
                if (p.saveNames(country, city)) {
                    this.showWaitDialog(true);
                }
                break;
            }

            case 90: {
                // A finished photo pick is turned into a crop request, 93 or 94, by
                // handlePickedPhoto.
                handlePickedPhoto(true);
                break;
            }

            case 91: {
                handlePickedPhoto(false);
                break;
            }

            case 93: {
                // The cropped image's path comes back under key_ret_bmp_path and is passed to the
                // presenter by applyImagePath.
                String filePath = data.getStringExtra("key_ret_bmp_path");
                applyImagePath(filePath, true);
                break;
            }

            case 94: {
                String filePath = data.getStringExtra("key_ret_bmp_path");
                Logger.debug(TAG, "cropped avatar: "+ filePath);
                applyImagePath(filePath, false);
                break;
            }

            default:
                break;
            }
        }

        // Called for every result, including codes handled above and non-OK results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A null or empty path is ignored without any message. A cover path goes to checkNickName and
     * an avatar path goes to checkRemark.
     */
    private void applyImagePath(String filePath, boolean isCover) {
        if (!TextUtils.isEmpty(filePath)) {
            final EditProfileView p = (EditProfileView) this.getPresenter();
            boolean setOk = isCover ? p.checkNickName(filePath) : p.checkRemark(filePath);
            if (setOk) {
                this.showWaitDialog(true);
            }
        }
    }

    /**
     * Only the first photo in the shared PhotoSelectManager is used. The manager is cleared in
     * both branches, so the next pick starts empty.
     */
    private void handlePickedPhoto(boolean isCover) {
        String filePath = "";
        PhotoSelectManager pm = PhotoSelectManager.getInstance();
        int count = pm.getCount();
        if (count > 0) {
            SelectPhotoBean photoInfo = pm.getPhoto(0);
            if (photoInfo != null) {
                filePath = photoInfo.imagePath;
            }
            pm.clear();
            if (!isCover) {
                Logger.debug(TAG, "pick avatar: "+ filePath);
            }
            if (TextUtils.isEmpty(filePath)) {
                // The manager had photos but no usable path, so the user gets a toast instead of a
                // crop.
                Toast.makeText(this, R.string.profile_msg_get_photo, Toast.LENGTH_SHORT).show();
            } else {
                if (isCover) {
                    // Cover crops return under 93 and avatar crops under 94, which
                    // onActivityResult routes to applyImagePath.
                    CropImageActivity.startCoverCrop(this, 93, filePath, true);
                } else {
                    Logger.debug(TAG, "crop avatar");
                    CropImageActivity.startAvatarCrop(this, 94, filePath, 800);
                }
            }
        } else {
            pm.clear();
        }
    };

    /**
     * Also called directly by onResume and onPrivacyChanged. The wait dialog closes even when the
     * activity is finishing; only the avatar redraw is skipped.
     */
    @Override
    public final void onAddressChanged(int sex, String url, String path) {
        this.showWaitDialog(false);
        if (!isFinishing()) {
            this.avatarView.loadCachedAvatar(sex, url, path);
        }
    }

    /**
     * Unlike the other callbacks, this one closes the wait dialog only when the activity is not
     * finishing. The url is drawn into the cover with coverOptions.
     */
    @Override
    public final void onNamesSaved(String url, String path) {
        if (!isFinishing()) {
            ImageLoader.getInstance().displayImage(url, coverImage, this.coverOptions);
            this.showWaitDialog(false);
        }
    }

    @Override
    public final void onNickNameChanged(String about) {
        this.showWaitDialog(false);
        if (!isFinishing()) {
            // Fills the about row.
            this.aboutItem.setContent(about);
        }
    }

    @Override
    public final void onPrivacyChanged(int sex) {
        this.showWaitDialog(false);
        if (!isFinishing()) {
            int genderTxt = 0;
            int icon = 0;
            // 2 selects the female text and icon and 1 the male ones. Any other value leaves both
            // at 0, which resets the icon and clears the row.
            if (sex == 2) {
                genderTxt = R.string.profile_gender_txt_female;
                icon = R.drawable.ic_profile_female;
            } else if (sex == 1) {
                genderTxt = R.string.profile_gender_txt_male;
                icon = R.drawable.ic_profile_male;
            }

            this.genderItem.setRightImage(icon);
            if (genderTxt == 0) {
                this.genderItem.setContent(null);
            } else {
                this.genderItem.contentView.setText(genderTxt);
            }

            EditProfileView p = (EditProfileView) this.getPresenter();
            String oldAvatarUrl = p.getCountryText();
            // When the presenter's getCountryText value is empty, the avatar is redrawn with the
            // new sex, that empty value and getAvatarUrl.
            if (TextUtils.isEmpty(oldAvatarUrl)) {
                this.onAddressChanged(sex, oldAvatarUrl, p.getAvatarUrl());
            }
        }
    }

    @Override
    public final void onAvatarChanged(String birthday) {
        this.showWaitDialog(false);
        if (!isFinishing()) {
            // Fills the birthday row.
            this.birthdayItem.setContent(birthday);
        }
    }

    @Override
    public final void onSignatureChanged(String city) {
        this.showWaitDialog(false);
        if (!isFinishing()) {
            // Fills the city row.
            this.cityItem.setContent(city);
        }
    }

    @Override
    public final void onRegionChanged(String nickname) {
        this.showWaitDialog(false);
        if (!isFinishing()) {
            // The list row gets the name with brackets stripped and turned into a spannable, while
            // the header gets the raw name.
            this.nicknameItem.contentView.setText(SpanUtils.toSpannable(ContactNameUtil.stripBrackets(nickname)));
            this.nameText.setTextValue(nickname);
        }
    }

    @Override
    public final void onStateChanged(String displayId, boolean canModify) {
        this.showWaitDialog(false);
        if (!isFinishing()) {
            // The id row is enabled only when canModify is false, and it shows displayId.
            this.idItem.setEnabled(!canModify);
            this.idItem.setContent(displayId);
        }
    }

    @Override
    public final void onSexChanged(int errCode) {
        this.showWaitDialog(false);
        // An errCode of 0 shows nothing; any other code is passed to ErrorHandler.
        if (!isFinishing() && errCode != 0) {
            ErrorHandler.showErrorCode(errCode);
        }
    }

    @Override
    public final void setMoment(Moment moment) {
        // Leaves the wait dialog alone and only fills the moment preview.
        if (!isFinishing()) {
            momentView.setMoment(moment);
        }
    }
}
