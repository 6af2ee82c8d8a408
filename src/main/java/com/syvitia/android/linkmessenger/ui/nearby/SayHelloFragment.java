/*
 * Lists received hellos and lets the user accept, open or delete one, or clear them all. The
 * presenter reloads the hellos on every onResume and calls showHellos, which fills the adapter,
 * attaches it the first time and notifies the optional DataListener. Accept results come back
 * through onHelloAccepted or onHelloError. As a MenuProvider, the fragment offers a clear-all
 * action that is enabled only while the adapter has rows.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter4.SayHelloAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.nearby.presenter.SayHelloListPresenterImpl;
import com.syvitia.android.linkmessenger.ui.nearby.view.SayHelloListContract;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.widget.adapter.StringListAdapter;

import java.util.List;

/**
 * 附近人-hello
 */
public class SayHelloFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        MenuProvider, SayHelloListContract.SayHelloListView {

    private ListView                      listView;
    private SayHelloAdapter adapter;
    /**
     * Set from outside the class; while it is null, data updates notify no one.
     */
    MenuProvider.DataListener listener;

    static SayHelloFragment newInstance() {
        return new SayHelloFragment();
    }

    @Override
    protected final Presenter createPresenter() {
        return new SayHelloListPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_nearby_hello, container, false);
        listView = (ListView) mainView.findViewById(R.id.lst_nearby_hello);
        // The empty layout comes from the fragment's own layout with its label replaced. After
        // setEmptyView, the ListView decides its visibility from the adapter's contents.
        View emptyView = mainView.findViewById(R.id.layout_empty);
        emptyView.setVisibility(View.GONE);
        emptyView.findViewById(R.id.iv_accept).setVisibility(View.GONE);
        final TextView textView = (TextView) emptyView.findViewById(R.id.tv_content_lb);
        textView.setText(R.string.nearby_hi_txt_nonetips);
        emptyView.findViewById(R.id.tv_content).setVisibility(View.GONE);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Each row's accept button carries its SayHello in the view tag. The spinner is shown only
        // if the presenter started the accept, but the event is logged on every tap on a tagged
        // button.
        adapter = new SayHelloAdapter(this.getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag != null && tag instanceof SayHello) {
                    SayHello hello = (SayHello) tag;
                    if (((SayHelloListContract) getPresenter()).acceptHello(hello)) {
                        showLoading(true);
                    }
                    StatisticsAgent.getInstance().onEvent("03050201");
                }
            }
        });
        return mainView;
    }

    //获取附加的Activity
    private Activity getAttachedActivity() {
        // Besides returning the host, this hides the loading spinner whenever a host exists, so
        // both accept callbacks end the spinner while using the result as their guard.
        Activity context = getHostActivity();
        if (context != null) {
            showLoading(false);
        } else {
            context = null;
        }
        return context;
    }

    @Override
    public void onResume() {
        // Reloading on each resume refreshes the list after returning from another screen.
        super.onResume();
        ((SayHelloListContract) getPresenter()).loadHellos();
    }

    @Override
    public final void showHellos(List<SayHello> sayHellos) {
        if (getHostActivity() != null && listView != null) {
            adapter.updateHellos(sayHellos);
            // The adapter is attached only once the first result arrives.
            if (listView.getAdapter() == null) {
                listView.setAdapter(adapter);
            }

            // isMoreEnabled depends on the adapter's count, so the listener is notified after
            // every update.
            if (listener != null) {
                listener.onDataSetChanged();
            }
        }
    }

    @Override
    public final void onHelloAccepted(String userName) {
        if (getAttachedActivity() != null) {
            ChatModeManager.getInstance().openChat(getHostActivity(), userName);
        }
    }

    @Override
    public final void onHelloError(int errorCode) {
        if (getAttachedActivity() != null) {
            ErrorHandler.showError(errorCode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity context = getHostActivity();
        if (context != null) {
            SayHello hello = (SayHello) parent.getItemAtPosition(position);
            if (hello != null) {
                // Only type 1 (opcode 3) opens the chat directly. Every other type, including -1,
                // opens the hello detail screen.
                int type = NearbyHelper.getHelloType(hello);
                switch (type) {
                    case 1:
                        ChatModeManager.getInstance().openChat(getHostActivity(), hello.getUserName());
                        break;
                    default:
                        HelloDetailActivity.launch(context, hello);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        final FragmentActivity activity = getHostActivity();
        // Returning false leaves the long press unconsumed when there is no host activity.
        if (activity == null) {
            return false;
        }

        final SayHello selected = (SayHello) parent.getItemAtPosition(position);
        DialogUtils.showListDialog(activity, null,
                new StringListAdapter(activity, new String[]{getString(R.string.btn_delete), getString(R.string.btn_cancel)}),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int which, final long idd) {
                        switch (which) {
                            case 0:
                                ((SayHelloListContract) getPresenter()).removeHello(selected.getUserName());
                                break;
                            default:
                                break;
                        }
                    }
                }
        ).show();
        return true;
    }

    @Override
    public final int getMoreIconRes() {
        return R.drawable.ic_hello_clean;
    }

    @Override
    public final boolean isMoreEnabled() {
        // False before onCreateView has built the adapter, and whenever the list has no rows.
        return adapter != null && adapter.getCount() > 0;
    }

    @Override
    public final void showMoreMenu(View v) {
        final FragmentActivity activity = getHostActivity();
        if (activity != null) {
            // Asks for confirmation first. On OK it clears all hellos through the presenter and
            // logs the event; cancel does nothing.
            DialogUtils.showNoticeResDialog(activity,
                    R.string.nearby_hi_tips_clearall,
                    R.string.multi_choice_btn_ok,
                    R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((SayHelloListContract) getPresenter()).clearHellos();
                            StatisticsAgent.getInstance().onEvent("03050202");
                        }
                    }, null
            ).show();
        }
    }
}
