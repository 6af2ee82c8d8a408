/*
 * Sends a report about a call room in the background. call() subscribes ReportCallback, builds a
 * VoipReportReq from the room id, room key, report type and report text, and sends it with
 * voipReportCommand. The core ReportCallback routes the reply through the subscription, and this
 * package's ReportCallback only logs the report type.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.VoipReportReq;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.module.chat.VoipChatManager;
import com.syvitia.im.core.module.listener.Subscription;

import java.util.concurrent.Callable;

/** 上报信息 */
final class ReportCallable
    implements Callable {
    final VoipCallPresenter presenter;
    final long roomId;
    final String roomKey;
    final int    reportType;
    final String reportData;

    ReportCallable(VoipCallPresenter voipcallpresenter, long l, String s, int i, String s1) {
        presenter = voipcallpresenter;
        roomId = l;
        roomKey = s;
        reportType = i;
        reportData = s1;
    }

    @Override
    public Object call()
        throws Exception {
        VoipChatManager voipChatManager = ImCoreProvider.getInstance().getVoipChatManager();
        Subscription subscription = VoipChatManager.subscribe(new ReportCallback(this, presenter.getDataModule()));
        VoipReportReq req = new VoipReportReq();
        req.RoomId = roomId;
        req.RoomKey = roomKey;
        req.ReportType = reportType;
        // The plain report String is converted with StringBuff.newString before it goes into the
        // request.
        req.ReportData = StringBuff.newString(reportData);
        ApiManager.getInstance().sendRequest(ProtocolCommand.voipReportCommand, req,
                new com.syvitia.im.core.module.chat.ReportCallback(voipChatManager, subscription));
        return null;
    }
}
