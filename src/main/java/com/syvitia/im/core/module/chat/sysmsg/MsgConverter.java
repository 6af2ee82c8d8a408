/*
 * Turns an incoming AddMsg from the server into a ChatMsg for storage and display, or consumes it
 * and returns null. convert copies the md5, marks the message shown, then switches on the server
 * type code. Media types are mapped to local type codes and filled from file fields or embedded
 * XML or JSON. Control types such as receipts, VoIP invites, friend invites and activity refreshes
 * act on other managers reached through ImCoreProvider. Most group system types (30000 to 30010)
 * go to helpers that build a localized sentence into addMsg.strMsgText from chatSender strings,
 * which applyGroupSystemMsg then copies into the message as type 10000.
 */
package com.syvitia.im.core.module.chat.sysmsg;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.eventbus.redot.ItemRefreshTask;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.account.AccountLoginModule;
import com.syvitia.im.core.module.activity.ActivityManager2;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.chat.db.ChatDao;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.helper.ChatXmlUtil;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.chat.model.GroupSystemMsg;
import com.syvitia.im.core.module.chat.model.GroupSystemMsgMember;
import com.syvitia.im.core.module.chat.model.InviteMsg;
import com.syvitia.im.core.module.chat.model.LocInfo;
import com.syvitia.im.core.module.chat.model.MsgReceipt;
import com.syvitia.im.core.module.contact.GroupContactManager;
import com.syvitia.im.core.module.contact.TempGroupMemberTask;
import com.syvitia.im.core.module.contact.GroupSyncedTask;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.contact.model.TempGroupMember;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.xml.XmlMsgParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no state beyond the singleton reference, and all conversion work is done in static methods.
 */
public final class MsgConverter {
	private static MsgConverter	instance;
	
	/**
	 * Synchronized on the class, so concurrent first calls create only one instance.
	 */
	public static synchronized MsgConverter getInstance() {
		if (instance == null) {
			instance = new MsgConverter();
		}
		return instance;
	}
	
	/**
	 * Delegates with reserInt1 set to 0.
	 */
	public static ChatMsg createMsg(String clientMsgID, long timeStamp, int msgType, String chatFriend, String content, String filePath, boolean isMultiLangMsg) {
		return createMsg(clientMsgID, timeStamp, msgType, chatFriend, content, filePath, isMultiLangMsg, 0);
	}
	
	/**
	 * Builds a fresh ChatMsg for a locally composed message with show status 2 and status 11
	 * fixed, unlike convert, which sets show status 1 and per-type statuses; isMultiLangMsg is
	 * stored through setSecret.
	 */
	public static ChatMsg createMsg(String clientMsgID, long timeStamp, int msgType, String chatFriend, String content, String filePath, boolean isMultiLangMsg, int reserInt1) {
		ChatMsg msg = new ChatMsg();
		msg.setClientMsgID(clientMsgID);
		msg.setChatFriend(chatFriend);
		msg.setTimeStamp(timeStamp);
		msg.setMsgType(msgType);
		msg.setContent(content);
		msg.setFilePath(filePath);
		msg.setShowStatus(2);
		msg.setStatus(11);
		msg.setSecret(isMultiLangMsg);
		msg.setResereInt1(reserInt1);
		return msg;
	}
	
	// 返回 null 表示该消息不需要保存/显示
	public static ChatMsg convert(final AddMsg addMsg, ChatMsg msg, GroupSystemMsg groupSystemMsg) {
		msg.setMd5(addMsg.strMd5);
		msg.setShowStatus(1);
		
		switch (addMsg.iMsgType) {
		// Type 1 only sets the local type; the text is whatever content msg already carries.
		case 1:
			msg.setMsgType(1);
			break;
		// Server type 3 becomes local type 3; parseMediaMsg runs first, so the status, file path
		// and size set after it overwrite any value it wrote to the same fields.
		case 3:
			ChatXmlUtil.parseMediaMsg(addMsg.strMsgText, msg);
			msg.setMsgType(3);
			msg.setStatus(1);
			msg.setContent(addMsg.strFilePath);
			msg.setLength(addMsg.iFileSize);
			break;
		// Server type 34 maps to local type 2; here parseMediaMsg runs last, so its values win
		// over url and length if it sets those fields.
		case 34:
			msg.setMsgType(2);
			msg.setStatus(1);
			msg.setUrl(addMsg.strFilePath);
			msg.setLength(addMsg.iPlayLen);
			ChatXmlUtil.parseMediaMsg(addMsg.strMsgText, msg);
			break;
		// Server type 43 maps to local type 5, with iFileSize stored as height and iPlayLen as
		// length.
		case 43:
			msg.setMsgType(5);
			msg.setContent(addMsg.strFilePath);
			msg.setStatus(1);
			msg.setHeight(addMsg.iFileSize);
			msg.setLength(addMsg.iPlayLen);
			ChatXmlUtil.parseMediaMsg(addMsg.strMsgText, msg);
			break;
		
		// Server type 47 maps to local type 6. The XML body is walked with a pull parser, and each
		// emoji start tag, matched case-insensitively, overwrites md5 and filePath, so with
		// several emoji tags the last one wins. An empty body leaves the md5 copied from strMd5.
		case 47: {
			String str = addMsg.strMsgText;
			if(!TextUtils.isEmpty(str)) {
				InputStream inputStream = new ByteArrayInputStream(str.getBytes());
				try {
					XmlMsgParser parser = new XmlMsgParser();
					parser.setInput(inputStream, "UTF-8");
					
					int event = parser.getEventType();		// 触发第一个事件
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						
						case XmlPullParser.START_TAG:
							// getName is only read on START_TAG events, where the parser has a tag
							// name.
							if(parser.getName().equalsIgnoreCase("emoji")) {
								msg.setMd5(parser.getAttributeValue("", "md5"));
								msg.setFilePath(parser.getAttributeValue("", "emojiurl"));
							}
							break;
						
						case XmlPullParser.END_TAG:
							break;
						}
						event = parser.next();		// 触发下一个事件
					}
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			msg.setMsgType(6);
			break;
		}
		
		// Server type 48 keeps code 48: strMsgText is JSON decoded into LocInfo, its map url and
		// location name become url and content, and the raw JSON is kept in filePath. Any
		// exception, including dereferencing the null Gson returns for empty input, is only
		// logged, and the message is still returned.
		case 48:
			msg.setMsgType(48);
			try {
				Gson gson = new Gson();
				String content = addMsg.strMsgText;
				LocInfo locInfo = gson.fromJson(content, LocInfo.class);
				msg.setUrl(locInfo.map_url);
				msg.setContent(locInfo.map_location_name);
				msg.setFilePath(content);		// 把json结构字符串保存途径到FilePath
				// Width and height are fixed at 348 by 240 for every location message, whatever
				// the JSON holds.
				msg.setWidth(348);
				msg.setHeight(240);
			} catch (Exception e) {
				AppLogger.errorLink(e.getMessage());
			}
			break;

		// Type 85 keeps its server code; the card fields are parsed from the content already on
		// msg, not from addMsg.
		case 85:
			ChatXmlUtil.parseFriendCardMsg(msg, msg.getContent());
			break;
		
		// The stored length is the character count of strMsgText, which must be non-null here.
		case 86: {
			msg.setLength(addMsg.strMsgText.length());
			break;
		}
		
		// Type 90 is a read receipt: it sets status 5 on a ServerMsgID range and notifies
		// ChatManager, then returns null so the receipt itself is never stored. A receipt that
		// fails to parse is dropped without any update.
		case 90: {
			MsgReceipt msgReceipt = ChatXmlUtil.parseMsgReceipt(addMsg.strMsgText);
			if(msgReceipt != null) {
				//1.更改消息状态
				ChatDao chatDao = ImCoreProvider.getInstance().getChatDao();
				int beginMsgId = msgReceipt.BeginMsgId;
				int endMsgId = msgReceipt.EndMsgId;
				String fromUserName = msgReceipt.fromUserName;
				if (!TextUtils.isEmpty(fromUserName)) {
					// Example: begin 10 and end 12 update the rows with ServerMsgID 10, 11 and 12 in
					// that user's table. The table name comes from fromUserName, so an empty name
					// skips the update.
					StringBuffer sql = new StringBuffer();
					sql.append("update ");
					sql.append(ChatMsgUtils.getChatMsgKey(fromUserName));
					sql.append(" set ");
					sql.append(ChatMsgDao.Properties.Status.columnName).append("=5");
					sql.append(" where ").append(ChatMsgDao.Properties.ServerMsgID.columnName).append(">=").append(beginMsgId);
					sql.append(" and ").append(ChatMsgDao.Properties.ServerMsgID.columnName).append("<=").append(endMsgId);
					chatDao.getChatMsgDao(fromUserName).execSql(sql.toString());
				}
				// The notifier is built even when fromUserName is empty and the database update
				// was skipped.
				ChatManager chatManager = ImCoreProvider.getInstance().getChatManager();
				new ChatManager.SendResultNotifier(chatManager, chatManager, msgReceipt.BeginMsgId, msgReceipt.EndMsgId, msgReceipt.fromUserName);
			}
			return null;
		}
		
		// Type 102 passes through and is returned with only md5 and show status set here.
		case 102:
			break;
		
		// Type 105 is a VoIP invite: its local type comes from the parsed invitetype, it reaches
		// VoipChatManager only while still fresh, and it is never returned for storage.
		case 105: {
			ChatXmlUtil.parseVoipInviteMsg(msg, msg.getContent());
			msg.setMsgType(msg.invitetype);
			ivVoipChatMsg(msg, addMsg);
			return null;
		}
		
		// Type 106 is a VoIP cancel: VoipChatManager receives it every time, and only a history
		// copy is returned, with replacement text.
		case 106: {
			ChatXmlUtil.parseVoipCancelInviteMsg(msg, msg.getContent());
			msg.setMsgType(msg.invitetype);
			ImCoreProvider.getInstance().getVoipChatManager().addNewMsg(msg);
			return ivRevokeChatMsg(msg, addMsg);
		}
		
		// Type 107 raises a notice event from the parsed invite and is not stored.
		case 107:
			ivAddFriend(msg, addMsg);
			return null;
		
		// Type 108 refreshes activity state and the red-dot items and is not stored.
		case 108:
			ivRefreshActivity(msg, addMsg);
			return null;
			
		// No type is set here; the content is replaced only for auto-friend sources, otherwise msg
		// is returned as it came.
		case 10000:
			ivAutoFriendMsg(msg, addMsg);
			break;
			
		// Group system types return whatever their helper returns, which is null whenever
		// groupSystemMsg is null.
		case 30000:
			return ivGroupCreate(msg, addMsg, groupSystemMsg);
		
		case 30001:
			return ivSetRoomNameMsg(msg, addMsg, groupSystemMsg);
		
		case 30002:
			return ivGroupMemberNickNameMsg(msg, addMsg, groupSystemMsg);
		
		// 30003 and 30004 share one builder, which picks its set of strings by iMsgType.
		case 30003:
		case 30004:
			return ivAddRemoveMemberMsg(msg, addMsg, groupSystemMsg);
		
		case 30005:
			return ivEditMobileNum(msg, addMsg, groupSystemMsg);
		
		case 30006:
			return ivVerifiedFriend(msg, addMsg, groupSystemMsg);
		
		case 30007:
			return ivCreateTempGroupMemberMsg(msg, addMsg, groupSystemMsg);
		
		// 30008 only queues a TempGroupMemberTask, so it is never stored.
		case 30008:
			ivDeleteTempGroupMemberMsg(msg, addMsg, groupSystemMsg);
			return null;
		
		case 30009:
			return ivRemoveMobileNum(msg, addMsg, groupSystemMsg);
		
		case 30010:
			return ivEditMobileUser(msg, addMsg, groupSystemMsg);

		// Any server type not listed is dropped.
		default:
			return null;
		}
		// Reached only by the cases that break: 1, 3, 34, 43, 47, 48, 85, 86, 102 and 10000.
		return msg;
	}
	
	/*
	 	讨论组相关用户昵称信息处理
	 * */
	private static void applyGroupSystemMsg(ChatMsg msg, AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		String name = groupSystemMsg.optNickName;
		if (!TextUtils.isEmpty(groupSystemMsg.optUserName)) {
			Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(groupSystemMsg.optUserName);
			if (friend != null && friend.getRemark() != null && friend.getRemark().length() > 0) {
				name = friend.getRemark();
			}
		}
		msg.setGroupMemberName(groupSystemMsg.optUserName);
		msg.setGroupMemberDisplayName(name);
		msg.setMsgType(10000);
		msg.setContent(addMsg.strMsgText);
		msg.setLength(addMsg.strMsgText.length());
		addMsg.iMsgType = 10000;
	}
	
	/**
	 * Needs optNickName, which fills the single placeholder of string 10; without it the message
	 * is dropped.
	 */
	private static ChatMsg ivSetRoomNameMsg(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if (groupSystemMsg == null || groupSystemMsg.optNickName == null) {
			return null;
		}

		addMsg.strMsgText = String.format(ImCoreProvider.getInstance().getChatManager().chatSender.getString(10), groupSystemMsg.optNickName);
		applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
		return msg;
	}
	
	/**
	 * Uses string 8 with the topic alone when the operator is the current user, otherwise string 9
	 * with the operator's nickname and the topic; drops the message when there is no operator or
	 * no logged-in account.
	 */
	private static ChatMsg ivGroupMemberNickNameMsg(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if (groupSystemMsg == null || groupSystemMsg.optUserName == null) {
			return null;
		}

		AccountInfo userInfo = ImCoreProvider.getInstance().getAccountInfo();
		if (userInfo == null) {
			return null;
		}

		if (groupSystemMsg.optUserName.equals(userInfo.getUserName())) {
			addMsg.strMsgText = String.format(ImCoreProvider.getInstance().getChatManager().chatSender.getString(8), groupSystemMsg.topic);
		} else {
			addMsg.strMsgText = String.format(ImCoreProvider.getInstance().getChatManager().chatSender.getString(9), groupSystemMsg.optNickName, groupSystemMsg.topic);
		}
		applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
		return msg;
	}
	
	/**
	 * Joins the member nicknames and records whether the current user is among them. For 30004 the
	 * wording depends only on whether the current user is the operator; for 30003 it depends first
	 * on whether the user is in the list and, if not, on whether they are the operator.
	 */
	private static ChatMsg ivAddRemoveMemberMsg(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if (groupSystemMsg == null || groupSystemMsg.listMember == null || groupSystemMsg.listMember.size() == 0) {
			return null;
		}

		AccountInfo userInfo = ImCoreProvider.getInstance().getAccountInfo();
		if (userInfo == null) {
			return null;
		}

		String memberNames = "";
		int member_num = groupSystemMsg.listMember.size();
		boolean is_me = false;
		for (int i = 0; i < member_num; i++) {
			GroupSystemMsgMember member = groupSystemMsg.listMember.get(i);
			
			String name = member.nickName;
			// Example: members A, B and C give "A, B, C"; with one member the string is just that
			// name.
			if(i == member_num-1) {
				memberNames += name;
			} else {
				memberNames += (name + ", ");
			}
			
			if(!is_me && userInfo.getUserName().equals(member.userName)) {
				is_me = true;
			}
			
		}
		
		// stripBrackets runs once on the joined string, after all the names are appended.
		memberNames = ContactNameUtil.stripBrackets(memberNames);

		// 30004 与 30003 使用不同的提示文案
		if(addMsg.iMsgType == 30004) {
			if (userInfo.getUserName().equals(groupSystemMsg.optUserName)) {
				addMsg.strMsgText = String.format(ImCoreProvider.getInstance().getChatManager().chatSender.getString(11), memberNames);
			} else {
				addMsg.strMsgText = String.format(ImCoreProvider.getInstance().getChatManager().chatSender.getString(12), memberNames);
			}
		} else {
			if(!is_me) {
				if (groupSystemMsg.optUserName != null && groupSystemMsg.optUserName.equals(userInfo.getUserName())) {
					addMsg.strMsgText = String.format(ImCoreProvider.getInstance().getChatManager().chatSender.getString(5), memberNames);
				} else {
					addMsg.strMsgText = String.format(ImCoreProvider.getInstance().getChatManager().chatSender.getString(6), groupSystemMsg.optNickName, memberNames);
				}
			} else {
				addMsg.strMsgText = String.format(ImCoreProvider.getInstance().getChatManager().chatSender.getString(7), groupSystemMsg.optNickName);
			}
		}
		
		// This call must stay after the iMsgType check above, because it overwrites iMsgType with
		// 10000 and the 30004 strings would never be chosen.
		applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
		return msg;
	}
	
	/**
	 * Chooses the text by member count: more than 3 lists the first three names plus the remaining
	 * count, 3 lists two names and then names the third, and 2 lists both. With at most one member
	 * it lists mobile users instead. msg is returned even when no text was built, without the
	 * group-system fields.
	 */
	private static ChatMsg ivGroupCreate(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if (groupSystemMsg == null) {
			return null;
		}
		// getMemberCount must not exceed listMember's size, since members are read by index up to
		// memberCount - 1.
		int memberCount = groupSystemMsg.getMemberCount();
		if (memberCount > 1) {
			if (memberCount > 3) {
				String formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(17);
				String memberNames = "";
				for (int i = 0; i < 3; i++) {
					GroupSystemMsgMember member = groupSystemMsg.listMember.get(i);
					String optNickName_display;
					// Each shown name prefers the friend's remark through getRemarkOrDefault,
					// falling back to the nickname sent in the message.
					Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(member.userName);
					if (friend != null) {
						optNickName_display = FriendSettingUtils.getRemarkOrDefault(friend, member.nickName);
					} else
						optNickName_display = member.nickName;
					if (i == 2) {
						memberNames += optNickName_display;
					} else {
						memberNames += optNickName_display + ", ";
					}
				}
				// Example: 5 members A to E pass "A, B, C" and 5 - 3 = 2 as the two arguments to
				// string 17.
				addMsg.strMsgText = String.format(formatStr, ContactNameUtil.stripBrackets(memberNames), memberCount - 3);
			} else if(memberCount == 3) {
			
				String formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(16);
				String memberNames = "";
				for (int i = 0; i < memberCount - 1; i++) {
					GroupSystemMsgMember member = groupSystemMsg.listMember.get(i);
					String optNickName_display;
					Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(member.userName);
					if (friend != null) {
						optNickName_display = FriendSettingUtils.getRemarkOrDefault(friend, member.nickName);
					} else {
						optNickName_display = member.nickName;
					}
					if (i == memberCount - 2) {
						memberNames += optNickName_display;
					} else {
						memberNames += optNickName_display + ", ";
					}
				}
				// With 3 members the first two get remark-aware names, while the third is passed
				// by its raw nickname without stripBrackets.
				addMsg.strMsgText = String.format(formatStr, ContactNameUtil.stripBrackets(memberNames), groupSystemMsg.listMember.get(memberCount - 1).nickName);
			} else if (memberCount == 2) {
			
				String formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(16);
				String optNickName_display;
				GroupSystemMsgMember member = groupSystemMsg.listMember.get(0);
				Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(member.userName);
				if (friend != null) {
					optNickName_display = FriendSettingUtils.getRemarkOrDefault(friend, member.nickName);
				} else {
					optNickName_display = member.nickName;
				}
				// The first name is stripped here and the second at the format call, so each
				// passes through stripBrackets once.
				String other_name_one = ContactNameUtil.stripBrackets(optNickName_display);
				member = groupSystemMsg.listMember.get(memberCount - 1);
				friend = ImCoreProvider.getInstance().getFriendModule().getFriend(member.userName);
				if (friend != null) {
					optNickName_display = FriendSettingUtils.getRemarkOrDefault(friend, member.nickName);
				} else {
					optNickName_display = member.nickName;
				}
				addMsg.strMsgText = String.format(formatStr, other_name_one, ContactNameUtil.stripBrackets(optNickName_display));
			} else {
				addMsg.strMsgText = "";
			}
			// Only non-empty text is applied.
			if(!TextUtils.isEmpty(addMsg.strMsgText)) {
				applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
			}
		} else {
			// Mobile user entries are joined with ", " into string 31, and string 32 is appended
			// on a new line.
			int mobileUserCount = groupSystemMsg.getMobileUserCount();
			if(mobileUserCount > 0) {
				String formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(31);
				String mobileUserNames = "";
				for (int i = 0; i < mobileUserCount; i++) {
					mobileUserNames += groupSystemMsg.listMobileUser.get(i);
					if (i != mobileUserCount - 1) {
						mobileUserNames += ", ";
					}
				}
				addMsg.strMsgText = String.format(formatStr, ContactNameUtil.stripBrackets(mobileUserNames));
				addMsg.strMsgText = addMsg.strMsgText + "\n" + ImCoreProvider.getInstance().getChatManager().chatSender.getString(32);
				applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
			}
		}
		return msg;
	}
	
	/**
	 * The inviter is named with the current user's own nickname when inviteusername is theirs,
	 * else with the friend's display name, else with the raw user name. The operator's nickname is
	 * the second argument. A logged-in account is required, as getAccountInfo's result is used
	 * directly. A statistics event is sent after the message is built.
	 */
	private static ChatMsg ivEditMobileUser(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if (groupSystemMsg == null) {
			return null;
		}
		
		String formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(33);
		
		AccountInfo userInfo = ImCoreProvider.getInstance().getAccountInfo();
		
		String optNickName_display;
		if(userInfo.getUserName().equals(groupSystemMsg.inviteusername)) {
			optNickName_display = userInfo.getNickName();
		} else {
			Friend friend = ImCoreProvider.getInstance().getFriendModule().getFriend(groupSystemMsg.inviteusername);
			if (friend != null) {
				optNickName_display = FriendSettingUtils.getDisplayName(friend);
			} else {
				optNickName_display = groupSystemMsg.inviteusername;
			}
		}
		addMsg.strMsgText = String.format(formatStr, ContactNameUtil.stripBrackets(optNickName_display), ContactNameUtil.stripBrackets(groupSystemMsg.optNickName));
		applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
		StatisticsAgent.getInstance().onEvent("01001006");
		return msg;
	}
	
	/**
	 * Uses string 13 with no arguments, so groupSystemMsg only supplies the operator fields copied
	 * by applyGroupSystemMsg.
	 */
	private static ChatMsg ivEditMobileNum(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if (groupSystemMsg == null) {
			return null;
		}
		addMsg.strMsgText = ImCoreProvider.getInstance().getChatManager().chatSender.getString(13);
		
		applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
		return msg;
	}
	
	/**
	 * Uses string 19 when the current user is the operator, otherwise string 21 with the
	 * operator's nickname; without a logged-in account the message is dropped.
	 */
	private static ChatMsg ivRemoveMobileNum(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if(groupSystemMsg == null) {
			return null;
		}
		
		String formatStr;
		AccountInfo userInfo = ImCoreProvider.getInstance().getAccountInfo();
		if (userInfo == null) {
			return null;
		}
		if (userInfo.getUserName().equals(groupSystemMsg.optUserName)) {
			addMsg.strMsgText = ImCoreProvider.getInstance().getChatManager().chatSender.getString(19);
		} else {
			formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(21);
			addMsg.strMsgText = String.format(formatStr, ContactNameUtil.stripBrackets(groupSystemMsg.optNickName));
		}
		
		applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
		return msg;
	}
	
	/**
	 * Parses the operator from strMsgText before strMsgText is replaced with string 20, so this
	 * order must be kept.
	 */
	private static ChatMsg ivCreateTempGroupMemberMsg(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if(groupSystemMsg == null) {
			return null;
		}
		
		TempGroupMember tempGroupMember = new TempGroupMember();
		ChatXmlUtil.parseTempGroupMemberSimple(addMsg.strMsgText, tempGroupMember);
		String formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(20);
		formatStr = String.format(formatStr, ContactNameUtil.stripBrackets(tempGroupMember.opt));
		addMsg.strMsgText = formatStr;
		
		applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
		return msg;
	}
	
	/**
	 * Parses the full member record from strMsgText and queues a TempGroupMemberTask on
	 * GroupContactManager; no text is built, and convert returns null for this type.
	 */
	private static void ivDeleteTempGroupMemberMsg(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if(groupSystemMsg == null) {
			return;
		}
		
		TempGroupMember tempGroupMember = new TempGroupMember();
		ChatXmlUtil.parseTempGroupMember(addMsg.strMsgText, tempGroupMember);
		
		GroupContactManager groupContactManager = ImCoreProvider.getInstance().getGroupContactManager();
		groupContactManager.runTask(new TempGroupMemberTask(groupContactManager, tempGroupMember));
	}
	
	/**
	 * Someone other than the current user as operator gets string 18 with the operator's nickname;
	 * without a logged-in account the message is dropped.
	 */
	private static ChatMsg ivVerifiedFriend(ChatMsg msg, final AddMsg addMsg, GroupSystemMsg groupSystemMsg) {
		if(groupSystemMsg == null) {
			return null;
		}
		
		String formatStr;
		AccountInfo userInfo = ImCoreProvider.getInstance().getAccountInfo();
		if (userInfo != null) {
			// For the current user, a GroupSyncedTask is also posted.
			if (userInfo.getUserName().equals(groupSystemMsg.optUserName)) {
				formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(19);
				addMsg.strMsgText = formatStr;
				
				GroupContactManager groupContactManager = ImCoreProvider.getInstance().getGroupContactManager();
				groupContactManager.runTask(new GroupSyncedTask(groupContactManager));
			} else {
				formatStr = ImCoreProvider.getInstance().getChatManager().chatSender.getString(18);
				addMsg.strMsgText = String.format(formatStr, groupSystemMsg.optNickName);
			}
			
			applyGroupSystemMsg(msg, addMsg, groupSystemMsg);
			return msg;
		}
		return null;
	}
	
	/**
	 * Example: a timestamp 10 behind getSysTime gives 30 - 10 = 20, so the invite is passed on; 40
	 * behind gives -10, so it is ignored. Both clocks must use the same unit.
	 */
	private static void ivVoipChatMsg(final ChatMsg msg, final AddMsg addMsg) {
		VoipChatManager voipChatManager  = ImCoreProvider.getInstance().getVoipChatManager();	
		// 离线消息效时（30）: 超时就直接丢弃
		long time = 30L - (AccountLoginModule.getSysTime() - msg.getTimeStamp());
        if (time > 0) {
            voipChatManager.addNewMsg(msg);
        }
	}
	
	/**
	 * Reads the invite from msg's existing content and passes the user name, nickname and score to
	 * the notice module with event code 43.
	 */
	private static void ivAddFriend(ChatMsg msg, final AddMsg addMsg) {
		InviteMsg inviteMsg = new InviteMsg();
		ChatXmlUtil.parseInviteMsg(inviteMsg, msg.getContent());
		ImCoreProvider.getInstance().getNoticeModule().notifyMsgEvent(43, inviteMsg.username, inviteMsg.nickname, inviteMsg.score);
	}
	
	/**
	 * When an editor is available, stores the current user name under newScoreKey and commits it,
	 * then posts an ItemRefreshTask to RedotManager whether or not an editor was present. A
	 * logged-in account is required, since getAccountInfo is used directly.
	 */
	private static void ivRefreshActivity(ChatMsg msg, final AddMsg addMsg) {
		ActivityManager2 activityManager = ImCoreProvider.getInstance().getActivityManager();
		
		if (activityManager.getEditor() != null) {
			activityManager.editor.putString(ActivityManager2.newScoreKey, ImCoreProvider.getInstance().getAccountInfo().getUserName());
			activityManager.editor.commit();
		}
		
		RedotManager redotManager = ImCoreProvider.getInstance().getRedotManager();
		redotManager.post(new ItemRefreshTask(redotManager));
	}
	
	// 仅历史消息保留，并替换为提示文本
	private static ChatMsg ivRevokeChatMsg(ChatMsg msg, final AddMsg addMsg) {
		if (!addMsg.isHistoryMsg) {
			return null;
		}
		msg.setContent(ImCoreProvider.getInstance().getChatManager().chatSender.getString(23));
		return msg;
	}
	
	// 自动添加好友消息
	private static void ivAutoFriendMsg(ChatMsg msg, final AddMsg addMsg) {
		if (!TextUtils.isEmpty(addMsg.strMsgSource) && addMsg.strMsgSource.contains("autofriend:")) {
			String[] sp = addMsg.strMsgSource.split(":");
			String userName = sp[1];
			String nickName = ContactNameUtil.lookupContactName(userName, false);
			if(!TextUtils.isEmpty(nickName)) {
				msg.setContent(nickName + " " + ImCoreProvider.getInstance().getChatManager().chatSender.getString(14));
				msg.setLength(addMsg.strMsgText.length());
			}
		}
	}

}
