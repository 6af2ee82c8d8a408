/*
 * Builds the two lists on the new-friend screen, friend requests and hellos, off the main thread,
 * and replies to or deletes single requests. loadNewFriends reads both sources in a bolts
 * background task. It maps each record whose opcode is not 3 into a NewFriendBean, sorts each list
 * with NewFriendBean.NComparator, and delivers both lists to the view on the UI thread.
 * replyRequest sends a one-user verification whose result returns through
 * NewFriendRequestListener, which may call loadNewFriends again.
 */
package com.syvitia.android.linkmessenger.ui.contacts.presenter;

import android.content.Context;
import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.NewFriendBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.contacts.view.NewFriendView;
import com.syvitia.android.linkmessenger.ui.nearby.NearbyHelper;
import com.syvitia.android.linkmessenger.utils.ContactUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.listener.contact.VerifyListener;
import com.syvitia.im.core.module.contact.FriendRequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class NewFriendPresenter extends BasePresenter implements NewFriendView {
	/**
	 * NewFriendRequestListener reads this field directly through package access; each push checks
	 * it for null.
	 */
	NewFriendView.Callback view;

	public NewFriendPresenter(NewFriendView.Callback callback) {
		view = callback;
	}

	@Override
	public final void loadNewFriends() {
		// Both database reads run on the bolts background executor, and the result is handed on
		// through continueWith.
		Task.callInBackground(new Callable<NewFriendData>() {
			@Override
			public final NewFriendData call() throws Exception {
				NewFriendData newFriendData = new NewFriendData();
				List<RequestFriend> requestFriends = CoreManager2.getInstance().getFriendRequestManager().getRequestFriendList();
				List<SayHello> sayHellos = NearbyHelper.loadDistinctHellos();
				newFriendData.requests = new ArrayList<>();
				// A null list from either source gives an empty list rather than an error.
				if (requestFriends != null) {
					for (RequestFriend requestFriend : requestFriends) {
						if (requestFriend.getOpcode() != 3) {
							NewFriendBean bean = new NewFriendBean();
							bean.requestFriend = requestFriend;
							bean.headUrl = requestFriend.getPcSmallImgUrl();
							bean.nickName = requestFriend.getNickName();
							bean.userName = requestFriend.getUserName();
							bean.opercode = requestFriend.getOpcode();
							String txt = requestFriend.getContent();
							String relationShip = requestFriend.getRelationship();
							// The text shown falls back in order: the request's content if it is
							// not blank, else its relationship, else a string chosen by scene,
							// else a generic message built from the nickname. For example, blank
							// content, a blank relationship and a scene that ContactUtils maps to
							// -1 give the generic request message.
							if (txt == null || TextUtils.isEmpty(txt.trim())) {
								if (relationShip == null || TextUtils.isEmpty(relationShip.trim())) {
									int relationIdRes = ContactUtils.getRelationStringRes(requestFriend.getScene());
									// getContext comes from BasePresenter and is called here on
									// the background thread.
									Context ctx = getContext();
									if (relationIdRes != -1) {
										txt = ctx.getString(relationIdRes);
									} else {
										txt = ctx.getString(R.string.new_friend_msg_add_friend_request, requestFriend.getNickName());
									}
								} else {
									txt = relationShip;
								}
							}
							bean.signatureTxt = txt;
							bean.sex = requestFriend.getSex();
							bean.insertTime = requestFriend.getCreateTime();
							newFriendData.requests.add(bean);
						}
					}
				}

				newFriendData.hellos = new ArrayList<>();
				if (sayHellos != null) {
					for (SayHello sayHello : sayHellos) {
						if (sayHello.getOpcode() != 3) {
							NewFriendBean bean = new NewFriendBean();
							bean.mSayHello = sayHello;
							bean.headUrl = sayHello.getPcSmallImgUrl();
							bean.nickName = sayHello.getNickName();
							bean.userName = sayHello.getUserName();
							bean.opercode = sayHello.getOpcode();
							// Hellos take their content as is, with no fallback text.
							bean.signatureTxt = sayHello.getContent();
							bean.sex = sayHello.getSex();
							bean.insertTime = sayHello.getCreateTime();
							newFriendData.hellos.add(bean);
						}
					}
				}

				// Each list is sorted on its own; requests and hellos are never merged.
				Collections.sort(newFriendData.requests, new NewFriendBean.NComparator());
				Collections.sort(newFriendData.hellos, new NewFriendBean.NComparator());
				return newFriendData;
			}
		}).continueWith(new Continuation() {
			@Override
			public final Object then(Task task) throws Exception {
				if (view != null) {
					view.showNewFriends(
							((NewFriendData) task.getResult()).requests,
							((NewFriendData) task.getResult()).hellos
					);
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR, null);
	}

	@Override
	public final void replyRequest(String userName, String scene, int opercode) {
		// A new listener for each call, holding this presenter so the result can reach its view.
		VerifyListener callback = new NewFriendRequestListener(this);
		// The manager takes parallel arrays; index 0 of each one describes the single user here.
		String[] userNames = new String[]{userName};
		String[] scenes = new String[]{scene};
		int[] opercodes = new int[]{opercode};
		FriendRequestManager mgr = CoreManager2.getInstance().getFriendRequestManager();
		mgr.verifyUsersWithScene(userNames, scenes, opercodes, callback);
	}

	@Override
	public final void deleteRequest(NewFriendBean bean) {
		// Deletes only the stored RequestFriend row, in one transaction; the view is not notified.
		FriendRequestManager mgr = CoreManager2.getInstance().getFriendRequestManager();
		mgr.getRequestFriendDao().deleteInTx(Arrays.asList(bean.requestFriend));
	}

	/**
	 * Carries both lists from the background task to the UI continuation.
	 */
	final class NewFriendData {
		ArrayList<NewFriendBean> requests;
		ArrayList<NewFriendBean> hellos;
	}
}
