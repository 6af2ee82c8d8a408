/*
 * Declares the presenter for received greetings and the view callbacks for showing them and for
 * accept results.
 */
package com.syvitia.android.linkmessenger.ui.nearby.view;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.SayHello;

import java.util.List;

public interface SayHelloListContract extends Presenter {

    boolean loadHellos();

    void clearHellos();

    void removeHello(String userName);

    /**
     * Returns true once the accept request has been sent.
     */
    boolean acceptHello(SayHello item);

    interface SayHelloListView {

        void showHellos(List<SayHello> helloList);

        void onHelloError(int errorCode);

        void onHelloAccepted(String userName);
    }
}
