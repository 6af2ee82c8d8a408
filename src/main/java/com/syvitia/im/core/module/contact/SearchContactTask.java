/*
 * Turns a native contact-search response into one listener call. A zero return code reports the
 * hit count, skip count, list size and a Friend built from the first entry. Any other code reports
 * the code, error message and searched name through onFriendRemark.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.SearchContact;
import com.syvitia.android.im.msg.SearchContactResponse;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class SearchContactTask extends EntityBatchTask {
    final ContactModule contactModule;
    final SearchContactResponse response;

    public SearchContactTask(ContactModule module, SearchContactResponse response) {
        contactModule = module;
        this.response = response;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        final FriendActionListener friendActionListener = (FriendActionListener) callback;
        if (response.nRetCode == 0) {
            Friend friend = null;
            // Only the first entry is converted into a Friend; later entries count only toward the
            // size. The Friend is not saved, and its remark pinyin fields are filled from the
            // contact's own name pinyin.
            if (response.contactList.size() > 0) {
                SearchContact searchContact = response.contactList.get(0);
                friend = new Friend();
                friend.setUserName(searchContact.mUserName);
                friend.setLinkId(searchContact.mSafeUserName);
                friend.setNickName(searchContact.mNickName);
                friend.setRmPyInitial(searchContact.mPYInitial);
                friend.setRmPyquanPin(searchContact.mQuanPin);
                friend.setSex(searchContact.mSex);
                friend.setPcCountry(searchContact.mCountry);
                friend.setPcCity(searchContact.mCity);
                friend.setPcSignature(searchContact.mSignature);
                friend.setVerifyFlag(searchContact.iNeedVerify);
                friend.setBirthDay(searchContact.iBirthDay);
                friend.setBirthMonth(searchContact.iBirthMonth);
                friend.setBirthYear(searchContact.iBirthYear);
                friend.setPcSmallImgUrl(searchContact.pcSmallImgUrl);
                friend.setPcHeadImgMd5(searchContact.pcHeadImgMd5);
            }
            // The Friend is null when the search returned no contacts, so listeners must handle a
            // zero size with no Friend.
            friendActionListener.onFriendAdded(response.iHitCount, response.iSkipCount, response.contactList.size(), friend);
        } else {
            friendActionListener.onFriendRemark(response.nRetCode, response.getErrMsg(), response.strName);
        }
    }
}
