/*
 * Holds one group member's profile as received, with names and links wrapped in StringBuff and the
 * birth date in a nested Birthday. getChatRoomMember copies it into a new ChatRoomMember,
 * unwrapping each StringBuff to a String and spreading the birthday into three integer fields.
 */
package com.syvitia.im.core.api.model;

import com.syvitia.android.im.msg.ChatRoomMember;
import com.syvitia.im.core.api.model.base.StringBuff;

@SuppressWarnings("unused")
public class MemberResp {
    public StringBuff MemberName;
    public int MemberStatus;
    public StringBuff NickName;
    public StringBuff PYInitial;
    public StringBuff QuanPin;
    public int Sex;
    public String Province;
    public String City;
    public String Signature;
    public int VerifyFlag;
    public String Country;
    public StringBuff MemberLinkId;       //// 群成员的 link id
    public Birthday Birthday;
    public StringBuff SmallHeadImgUrl;    /* 群成员的 小头像 url */

    /**
     * Each call builds a fresh ChatRoomMember, and StringBuff.getString turns any null wrapper
     * into a null string rather than failing.
     */
    public ChatRoomMember getChatRoomMember(){
        ChatRoomMember chatRoomMember = new ChatRoomMember();
        chatRoomMember.strMemberName = StringBuff.getString(MemberName);
        chatRoomMember.iMemberStatus = MemberStatus;
        chatRoomMember.strNickName = StringBuff.getString(NickName);
        chatRoomMember.strPYInitial = StringBuff.getString(PYInitial);
        chatRoomMember.strQuanPin = StringBuff.getString(QuanPin);
        chatRoomMember.iSex = Sex;
        chatRoomMember.strProvince = Province;
        chatRoomMember.strCity = City;
        chatRoomMember.strSignature = Signature;
        chatRoomMember.iVerifyFlag = VerifyFlag;
        chatRoomMember.strCountry = Country;
        chatRoomMember.tMemberLinkId = StringBuff.getString(MemberLinkId);
        // Skipped when Birthday is null, so this method assigns no birth fields in that case.
        if(Birthday != null) {
            chatRoomMember.iBirthYear = Birthday.Year;
            chatRoomMember.iBirthMonth = Birthday.Month;
            chatRoomMember.iBirthDay = Birthday.Day;
        }
        chatRoomMember.tSmallHeadImgUrl = StringBuff.getString(SmallHeadImgUrl);
        return chatRoomMember;
    }
}
