/*
 * Serves the contacts screen by reading from the CoreManager2 managers and pushing results to the
 * ContactsView.Callback given to the constructor. loadData runs the base setup, then binds two
 * module callbacks so friend-manager and app-update events reach the view. Each push to the view
 * is skipped while the callback is null. The count and list getters query the managers or their
 * greenDAO DAOs on the calling thread and keep no state of their own. shareInvite builds a chooser
 * of text share targets on the device, leaving out this app's own.
 */
package com.syvitia.android.linkmessenger.ui.contacts.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.contacts.view.ContactsView;
import com.syvitia.android.linkmessenger.utils.ContactUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.RequestFriendDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.contact.FriendRequestManager;
import com.syvitia.im.core.module.contact.GroupManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContactsPresenter extends BasePresenter implements ContactsView {
	/**
	 * Receives every push from this presenter; each use checks it for null first, so a null
	 * callback drops results without error.
	 */
	ContactsView.Callback view;

	public ContactsPresenter(ContactsView.Callback callback) {
		view = callback;
	}

	@Override
	public final void loadData() {
		super.loadData();
		// Each binding pairs a core module with a callback, and the module's events arrive in
		// these overrides to be relayed to the view.
		bindModule(CoreManager2.getInstance().getFriendManager(), new com.syvitia.im.core.callback.contact.ContactCallback() {
			// The friend list changed under the cache; the view loads it again.
			@Override
			public final void onContactsReloaded() {
				if (view != null) {
					view.onLoadFailed();
				}
			}

			@Override
			public final void onPossibleFriendsConfirmed(String[] userNames) {
				// The user names from the friend manager go to the view unchanged.
				if (view != null) {
					view.onUsersAdded(userNames);
				}
			}
		});
		bindModule(CoreManager2.getInstance().getAppUpdateManager(), new com.syvitia.im.core.callback.system.AppUpdateCallback() {
			// The app-update module's finish event reaches the view as onFriendsLoaded, with no
			// data attached.
			@Override
			public final void onCheckFinished() {
				if (view != null) {
					view.onFriendsLoaded();
				}
			}
		});
	}

	@Override
	public final void loadFriends(String filter) {
		// Reads the friend manager's cache rather than querying the database, and hands that list
		// straight to the view.
		ArrayList<Friend> friends = CoreManager2.getInstance().getFriendManager().getCachedFriends();
		if (view != null) {
			view.onFriendsChanged(friends);
		}
	}

	@Override
	public final ArrayList<String> extractNames(List<Friend> friendList) {
		return ContactUtils.getFirstLetters(friendList);
	}

	@Override
	public final boolean canInvite() {
		return CoreManager2.getInstance().getInviteManager().isTipActive();
	}

	@Override
	public final HashMap<String, String> getInviteCodes() {
		return CoreManager2.getInstance().getInviteManager().buildSignedParams();
	}

	/**
	 * Lists one explicit intent per matching activity, so entries whose package or class name
	 * contains "linkmessenger" can be left out, which a chooser over the plain implicit
	 * ACTION_SEND intent would not allow. The first explicit intent becomes the chooser's main
	 * target and the rest go in EXTRA_INITIAL_INTENTS. For example, with three other apps found,
	 * one is the main target and two are extra entries. Nothing is shown when no activity matches
	 * or every match is this app's own.
	 */
	@Override
	public final void shareInvite(Activity activity) {
		String extraText = activity.getResources().getString(R.string.add_btn_invite_share_txt);
		Intent openIntent = new Intent(android.content.Intent.ACTION_SEND);
		openIntent.setType("text/*");
		openIntent.addCategory("android.intent.category.DEFAULT");
		PackageManager pm = activity.getPackageManager();
		// Flag 0 adds no match filtering; the query uses the same type and category that each
		// per-target intent below is given.
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(openIntent, 0);
		if (!resolveInfos.isEmpty()) {
			List<Intent> intentList = new ArrayList<>();
			for (ResolveInfo resolveInfo : resolveInfos) {
				// A fresh intent per target, since each one is pinned to its own package and
				// class.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/*");
				intent.addCategory("android.intent.category.DEFAULT");
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				String packageName = activityInfo.packageName;
				String className = activityInfo.name;
				// Leave out this app's own share targets
				if (packageName.contains("linkmessenger") || className.contains("linkmessenger")) {
					continue;
				}
				intent.putExtra(Intent.EXTRA_TEXT, extraText);
				intent.setPackage(packageName);
				intent.setClassName(packageName, className);
				// LabeledIntent carries the label and icon the package manager reports for this
				// activity into the chooser list.
				intentList.add(new LabeledIntent(intent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
			}
			// If every match was this app's own, no chooser is shown.
			if (intentList.isEmpty()) {
				return;
			}
			// remove(0) takes the main target out of the list, so it is not listed a second time
			// among the initial intents.
			Intent chooser = Intent.createChooser(intentList.remove(0), activity.getString(R.string.add_btn_invite_shareto));
			if (chooser != null) {
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[0]));
				try {
					activity.startActivity(chooser);
				} catch (ActivityNotFoundException e) {
					ToastUtils.show("Can't find share component to share");
				}
			}
		}
	}

	@Override
	public final AccountInfo getAccountInfo() {
		return CoreManager2.getInstance().getAccountInfo();
	}

	/**
	 * Counts GroupInfo rows, not Friend rows, that match GroupManager.buildGroupFlagFilter, as a
	 * single count query on the calling thread.
	 */
	@Override
	public final long getFriendCount() {
		QueryBuilder<GroupInfo> builder = QueryBuilder.internalCreate(CoreManager2.getInstance().getGroupManager().getGroupInfoDao());
		WhereCondition selection = GroupManager.buildGroupFlagFilter();
		return builder.where(selection).buildCount().count();
	}

	@Override
	public final long getNewFriendCount() {
		return CoreManager2.getInstance().getFriendRequestManager().countUnreadSayHello();
	}

	/**
	 * The number passed to getCount selects which of the counter manager's counters is returned,
	 * here and in the two getters below.
	 */
	@Override
	public final long getSocialCount() {
		return CoreManager2.getInstance().getCounterManager().getCount(7);
	}

	@Override
	public final long getUnreadCount() {
		return CoreManager2.getInstance().getFriendRequestManager().countPendingRequests();
	}

	/**
	 * Returns requests that are unread and whose opcode is not 101, newest first by creation time.
	 * Both where conditions must hold together.
	 */
	@Override
	public final List<RequestFriend> getNewFriends() {
		FriendRequestManager mgr = CoreManager2.getInstance().getFriendRequestManager();
		WhereCondition selection1 = RequestFriendDao.Properties.Opcode.notEq(101);
		WhereCondition selection2 = RequestFriendDao.Properties.UnRead.eq(true);
		return QueryBuilder.internalCreate(mgr.getRequestFriendDao())
				.where(selection2, selection1)
				.orderDesc(RequestFriendDao.Properties.CreateTime)
				.build().list();
	}

	@Override
	public final long getPendingCount() {
		return CoreManager2.getInstance().getCounterManager().getCount(11);
	}

	@Override
	public final long getRecentCount() {
		return CoreManager2.getInstance().getCounterManager().getCount(9);
	}
}
