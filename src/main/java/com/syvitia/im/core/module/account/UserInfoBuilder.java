/*
 * Fills a ModUserInfo through chained setters, ORing one bit into iBitFlag for each field group
 * set. The head image uses 2, birthday 0x8, sex 0x10 and language 0x40. For example, setSex then
 * setLanguage leaves iBitFlag at 0x50. Repeating a setter overwrites its fields, and the flag bit
 * stays set.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.android.im.msg.ModUserInfo;

public final class UserInfoBuilder {
    public ModUserInfo userInfo;

    public UserInfoBuilder() {
        userInfo = new ModUserInfo();
    }

    public final UserInfoBuilder setHeadImg(String bigHeadImgUrl,
            String smallHeadImgUrl, String hashValue) {
        userInfo.iBitFlag |= 2;

        userInfo.pcHeadImgMD5 = hashValue;
        userInfo.pcBigHeadImgUrl = bigHeadImgUrl;
        userInfo.pcSmallHeadImgUrl = smallHeadImgUrl;

        return this;
    }

    public final UserInfoBuilder setSex(int sex) {
        userInfo.iBitFlag |= 0x10;

        userInfo.iSex = sex;

        return this;
    }

    public final UserInfoBuilder setBirthday(int year, int month, int day) {
        userInfo.iBitFlag |= 0x8;

        userInfo.iYear = year;
        userInfo.iMonth = month;
        userInfo.iDay = day;

        return this;
    }

    public final UserInfoBuilder setLanguage(String language) {
        userInfo.iBitFlag |= 0x40;

        userInfo.pcLanguage = language;

        return this;
    }
}
