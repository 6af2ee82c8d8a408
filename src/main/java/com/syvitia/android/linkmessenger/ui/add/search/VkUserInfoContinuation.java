/*
 * Takes a task whose result is a VK id string, such as the one VkLoginCallable returns. When that
 * id is non-empty, it issues a users.get request on the shared listener under "load_vk_userinfo".
 * The listener stores the returned id and then loads the friend list.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.text.TextUtils;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

import bolts.Continuation;
import bolts.Task;

public final class VkUserInfoContinuation implements Continuation<String, Object> {

    final VkFriendPresenter presenter;

    public VkUserInfoContinuation(VkFriendPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object then(Task<String> task) throws Exception {
        if (!TextUtils.isEmpty(task.getResult())) {
            VKRequest request = VKApi.users().get(VKParameters.from("fields", "id,first_name,last_name,sex,bdate,photo_200"));
            if (request != null) {
                request.unregisterObject();
            }
            // action must be set before executing, because the shared listener picks its branch
            // from this field.
            presenter.action = "load_vk_userinfo";
            request.executeWithListener(presenter.vkRequestListener);
        }
        return null;
    }
}
