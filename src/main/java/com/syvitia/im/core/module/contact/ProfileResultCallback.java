/*
 * Handles the answer to a profile fetch. On result 0 it saves a UserInfo built from the response,
 * copies its fields onto the matching visible friend row, recomputes that row's RU sort order and
 * marks the contact cache stale. On -11 for a name without "@" it deletes the contact locally
 * instead. Whatever happens, including exceptions, the result code and the built UserInfo, or
 * null, then go to the subscription's callback on the UI thread.
 */
package com.syvitia.im.core.module.contact;

import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.Birthday;
import com.syvitia.im.core.api.model.ModUserInfo;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.response.GetProfileResponse;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.UserInfo;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;

import bolts.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

public final class ProfileResultCallback implements DetailedResultCallback {
    final ContactModule contactModule;
    /**
     * Released once in the UI-thread step; a null subscription, or a release that returns null,
     * means no one is told.
     */
    final Subscription subscription;

    public ProfileResultCallback(ContactModule module, Subscription sub) {
        contactModule = module;
        subscription = sub;
    }

    @Override
    public final void onDetailedResult(final int resultCode, String errMsg, int callbackUserData, JniResponse jniResponse) {
        ModUserInfo modUserInfo;
        boolean isUpdate = false;
        UserInfo localData = null;
        GetProfileResponse getProfileResponse = (GetProfileResponse) jniResponse;
        // A null response leaves modUserInfo null, so all storage is skipped and only the delivery
        // step runs, with null info.
        if (getProfileResponse != null) {
            modUserInfo = getProfileResponse.userInfo;
        } else {
            modUserInfo = null;
        }

        try {
            if (modUserInfo != null && modUserInfo.UserName != null) {
                String localData1 = modUserInfo.UserName.toString();
                if (!TextUtils.isEmpty(localData1)) {
                    // Only a result of 0 builds localData, so for every other code the callback
                    // receives null.
                    if (resultCode == 0) {
                        localData = new UserInfo(StringBuff.getString(modUserInfo.UserName));
                        localData.setPcLinkId(modUserInfo.LinkId);
                        localData.setNickName(StringBuff.getString(modUserInfo.NickName));
                        localData.setBindMobile(StringBuff.getString(modUserInfo.BindMobile));
                        localData.setStatus((long) modUserInfo.Status);
                        localData.setBitFlag((long) modUserInfo.BitFlag);
                        localData.setSex(modUserInfo.Sex);
                        Birthday birthday = modUserInfo.Birthday;
                        if (birthday != null) {
                            localData.setBirthYear(birthday.Year);
                            localData.setBirthMonth(birthday.Month);
                            localData.setBirthDay(birthday.Day);
                        }
                        localData.setAge((long) modUserInfo.Age);
                        localData.setPcSignature(modUserInfo.Signature);
                        localData.setPcLanguage(modUserInfo.Language);
                        localData.setPcCountry(modUserInfo.Country);
                        localData.setPcProvince(modUserInfo.Province);
                        localData.setPcCity(modUserInfo.City);
                        localData.setPcHeadImgMD5(modUserInfo.HeadImgMD5);
                        localData.setPcSmallHeadImgUrl(modUserInfo.SmallHeadImgUrl);
                        localData.setPcBigHeadImgUrl(modUserInfo.BigHeadImgUrl);
                        localData.setPcCoverImgMD5(modUserInfo.CoverImgMD5);
                        localData.setPcBigCoverImgUrl(modUserInfo.BigCoverImgUrl);
                        localData.setPcOrgCoverImgUrl(modUserInfo.OrgCoverImgUrl);
                        localData.setPcVoiceUrl(modUserInfo.VoiceUrl);
                        localData.setSwitchStatus((long) modUserInfo.SwitchStatus);
                        localData.setPcVKUid(StringBuff.getString(modUserInfo.VKUid));
                        localData.setFBUserID(modUserInfo.FBUserID);
                        localData.setBindEmail(StringBuff.getString(modUserInfo.BindEmail));
                        localData.setRegType(modUserInfo.RegType);
                        // PYInitial and QuanPin are read with toString directly; if either throws,
                        // the catch below runs after localData was already assigned, and the
                        // partly filled object is still delivered.
                        localData.setPyInitial(modUserInfo.PYInitial.toString());
                        localData.setQuanPin(modUserInfo.QuanPin.toString());

                        // Saved before the friend lookup, so the user-info table is updated even
                        // for people who are not visible friends.
                        contactModule.getUserInfoDao().insertOrReplace(localData);
                        // loadFriendFromDb finds only visible rows, with bit 1 set and bit 4
                        // clear, so hidden contacts get their UserInfo saved but no friend update.
                        Friend friend = ImCoreProvider.getInstance().getContactModule().loadFriendFromDb(localData.getUserName());
                        if (friend != null) {
                            friend.setBirthDay(localData.getBirthDay());
                            friend.setBirthMonth(localData.getBirthMonth());
                            friend.setBirthYear(localData.getBirthYear());
                            friend.setFBUserID(localData.getFBUserID());
                            friend.setLinkId(localData.getPcLinkId());
                            friend.setNickName(localData.getNickName());
                            friend.setPcCity(localData.getPcCity());
                            friend.setPcCountry(localData.getPcCountry());
                            friend.setPcCoverImgMD5(localData.getPcCoverImgMD5());
                            friend.setPcHeadImgMd5(localData.getPcHeadImgMD5());
                            friend.setPcMobile(localData.getBindMobile());
                            friend.setPcProvince(localData.getPcProvince());
                            friend.setPcSignature(localData.getPcSignature());
                            friend.setPcSmallImgUrl(localData.getPcSmallHeadImgUrl());
                            friend.setPcVKUid(localData.getPcVKUid());
                            friend.setPyInitial(localData.getPyInitial());
                            friend.setQuanPin(localData.getQuanPin());
                            friend.setSex(localData.getSex());

                            // The RU order comes from the remark, else the nickname, else for
                            // group-link contacts the type label; for example, an empty remark
                            // with nickname Ivan sorts by textToOrderRu("Ivan").
                            String fromRemark = friend.getRemark();
                            if (TextUtils.isEmpty(fromRemark)) {
                                fromRemark = friend.getNickName();
                                if (ContactNameUtil.isGroupLinkContact(friend)) {
                                    fromRemark = ContactNameUtil.getContactTypeLabel(friend);
                                }
                            }

                            friend.setOrderByLetterRU(ContactSortUtils.textToOrderRu(fromRemark));
                            // The row is written straight to the table; the cached Friend objects
                            // are not touched, which is why the cache is marked stale next.
                            ContactHelper.getFriendDao().updateInTx(Arrays.asList(new Friend[]{friend}));
                            ImCoreProvider.getInstance().getContactModule().needReload = true;
                            isUpdate = true;
                        } else {
                            isUpdate = false;
                        }
                    } else if (resultCode == -11 && !localData1.contains("@")) {
                        ArrayList<String> userNames = new ArrayList<>(1);
                        userNames.add(localData1);
                        ContactHelper.deleteContacts(userNames);
                        isUpdate = true;
                    }

                    // reloadFriendCache sets needReload again and also tells listeners through
                    // onFriendsLoaded.
                    if (isUpdate) {
                        contactModule.reloadFriendCache();
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed; delivery below still happens.
            e.printStackTrace();
        }
        final UserInfo finalInfo = localData;
        // Bolts runs this on the UI thread, so the subscriber's onResult may touch views, and it
        // runs after the database writes above.
        Task.call(new Callable() {
            @Override
            public final Object call() throws Exception {
                if (subscription != null) {
                    CallbackBase localb = subscription.release();
                    if (localb != null) {
                        localb.onResult(resultCode, finalInfo);
                    }
                }
                return null;
            }
        } , Task.UI_THREAD_EXECUTOR);
    }

}
