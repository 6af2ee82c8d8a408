/*
 * Shows the greetings received from other users, one per user, and lets the user accept, remove or
 * clear them. loadHellos reads scene 101 rows from the SayHello table on a background task and
 * delivers the result to the view on the UI thread. The contact-verify listener registered in
 * loadData reruns it whenever a request completes or a new greeting arrives. helloList is the
 * in-memory copy that removeHello, clearHellos and acceptHello edit before redrawing, and
 * removeHello and clearHellos also delete rows through the DAO.
 */
package com.syvitia.android.linkmessenger.ui.nearby.presenter;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.nearby.view.SayHelloListContract;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.contact.ContactListener2;
import com.syvitia.im.core.storage.contact.UserSearchCallback;
import com.syvitia.im.core.dao.SayHelloDao;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.module.contact.ContactVerifyManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

public final class SayHelloListPresenterImpl extends BasePresenter implements SayHelloListContract {

    /**
     * Written by the background query and read on the UI thread; null until a query first returns
     * rows.
     */
    List<SayHello> helloList;
    SayHelloListContract.SayHelloListView view;

    public SayHelloListPresenterImpl(SayHelloListContract.SayHelloListView view) {
        this.view = view;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getContactVerifyManager(), new ContactListener2() {

            @Override
            public void onRequestDone(String userName) {
                // A null userName is ignored; any other reply reloads the whole list rather than
                // patching it.
                if (userName !=null && view != null) {
                    loadHellos();
                }
            }

            @Override
            public void onSayHello(SayHello sayHello) {
                if (view != null) {
                    loadHellos();
                }
            }
        });
    }

    @Override
    public boolean loadHellos() {
        Task.callInBackground(new Callable<List<SayHello>>() {
            @Override
            public List<SayHello> call() throws Exception {
                ContactVerifyManager verifyManager = ImCoreProvider.getInstance().getContactVerifyManager();

                // Only greetings from scene 101 are listed, newest first by creation time.
                WhereCondition sceneCondition = SayHelloDao.Properties.Scene.eq(101);
                List<SayHello> items = QueryBuilder.internalCreate(verifyManager.getSayHelloDao())
                        .where(sceneCondition)
                        .orderDesc(SayHelloDao.Properties.CreateTime)
                        .build().list();
                // When the query returns no rows, helloList is left as it was, and that earlier
                // value, possibly null, is returned.
                if (items != null && items.size() > 0) {
                    helloList = new ArrayList<>();
                    // 每个用户只保留一条
                    HashSet<String> userNames = new HashSet<>();
                    // Rows come newest first, so the first row seen for each name wins: rows A
                    // (newest), B, A (older) keep A (newest) and B.
                    for (SayHello item : items) {
                        if (userNames.add(item.getUserName())) {
                            helloList.add(item);
                        }
                    }
                }
                return helloList;
            }
        }).continueWith(new Continuation<List<SayHello>, Object>() {
            @Override
            public Object then(Task<List<SayHello>> task) throws Exception {
                // Runs on the UI executor, so the view is updated on the main thread with the list
                // returned by the background call.
                if (view != null) {
                    view.showHellos(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);

        // Returns true as soon as the task is queued, before any rows are read.
        return true;
    }

    @Override
    public void clearHellos() {
        ContactVerifyManager verifyManager = ImCoreProvider.getInstance().getContactVerifyManager();
        // deleteAll removes every row in the table, not only scene 101 greetings.
        verifyManager.getSayHelloDao().deleteAll();

        if (helloList != null) {
            helloList.clear();
        }

        if (view != null) {
            view.showHellos(helloList);
        }
    }

    @Override
    public void removeHello(String userName) {
        ContactVerifyManager verifyManager = ImCoreProvider.getInstance().getContactVerifyManager();
        WhereCondition userCondition = SayHelloDao.Properties.UserName.eq(userName);
        // Deletes all of the user's rows from the database. In memory only the first match is
        // removed, which covers the user because loadHellos keeps one entry per name.
        QueryBuilder.internalCreate(verifyManager.getSayHelloDao()).where(userCondition).buildDelete().executeDeleteWithoutDetachingEntities();

        if (helloList != null) {
            for (int i = 0, icount = helloList.size(); i < icount; i++) {
                if (userName.equals(helloList.get(i).getUserName())) {
                    helloList.remove(i);
                    break;
                }
            }

            view.showHellos(helloList);
        }
    }

    @Override
    public boolean acceptHello(SayHello item) {
        if (!isOnlineAndLoggedIn(true)) {
            return false;
        }

        if (item != null) {
            final String userName = item.getUserName();
            // The ticket stored with the greeting is sent along with the verify request.
            String ticket = item.getTicket();
            final ContactVerifyManager cm = ImCoreProvider.getInstance().getContactVerifyManager();
            cm.verifyUserWithContent(userName, ticket, new UserSearchCallback() {
                @Override
                public void onUserSearchResult(int errorCode, ArrayList<UserResultInfo> users) {
                    if (view != null) {
                        // A resultCode of 0 counts as accepted. Any other code except -1 replaces
                        // errorCode before it reaches the view, while -1 keeps the callback's own
                        // errorCode.
                        int resultCode = ContactVerifyManager.findResultCode(userName, users);
                        if (resultCode == 0) {
                            view.onHelloAccepted(userName);

                            if (helloList != null) {
                                for (SayHello item : helloList) {
                                    if (userName.equals(item.getUserName())){
                                        // Only the cached entry is marked with opcode 3 before the
                                        // list is redrawn.
                                        item.setOpcode(3);
                                        break;
                                    }
                                }

                                view.showHellos(helloList);
                            }
                        } else {
                            if (resultCode != -1) {
                                errorCode = resultCode;
                            }
                            view.onHelloError(errorCode);
                        }
                    }
                }
            });
            // True means the request was sent; the outcome arrives later through the callback.
            return true;
        }

        // A null item sends nothing and returns false.
        return false;
    }
}
