/*
 * Request applying option codes to several friends, with Count given beside FriendList.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.FriendOpt;
import com.syvitia.im.core.api.model.base.JniRequest;

@SuppressWarnings("unused")
public class UpdateFriendRequest extends JniRequest {
    public int Count;
    public FriendOpt[] FriendList;
}
