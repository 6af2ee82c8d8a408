package com.syvitia.android.linkmessenger.ui.nearby;

import com.syvitia.android.linkmessenger.ui.chat.messages.MessageResultCallback;

public final class NearbyHelper$1 implements MessageResultCallback {

    @Override
    public final boolean onMessageResult(int type, String sender, String msgID, int processingRemains) {
        return type == 40 ? NearbyHelper.forceGuide : false;
    }
}
