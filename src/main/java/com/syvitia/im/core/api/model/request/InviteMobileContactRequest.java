/*
 * Request carrying the mobile contacts to invite, with Count given separately and an operation
 * code.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.MobileContact;
import com.syvitia.im.core.api.model.base.JniRequest;

@SuppressWarnings("unused")
public class InviteMobileContactRequest extends JniRequest {
    public long Count;
    public long Opcode;
    public MobileContact[] MobileContactList;
}
