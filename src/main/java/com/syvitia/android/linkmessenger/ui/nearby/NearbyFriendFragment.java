/*
 * Shows a paged list of nearby contacts and provides the more menu for filtering or clearing that
 * list. onCreateView builds the list with a load-more footer and asks the
 * NearbyPeoplePresenterImpl for data. The presenter answers through onNearbyLoaded,
 * onLocationFailed, onNearbyEmpty and onNearbyError. More data is requested until at least 20 rows
 * are shown or none remain, and an empty-state layout is added to the root view the first time it
 * is needed. The more menu either sets a filter and reloads, or asks for confirmation and then
 * clears the user's location record; a successful clear closes the host activity.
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

import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.PopMenuAdapter;
import com.syvitia.android.linkmessenger.adapter4.NearbyFriendAdapter;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.ui.nearby.presenter.NearbyPeoplePresenterImpl;
import com.syvitia.android.linkmessenger.ui.nearby.view.NearbyPeopleContract;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.pullrefresh.LoadMoreFooterView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.libstatistics.StatisticsAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;

public class NearbyFriendFragment extends BaseFragment implements AdapterView.OnItemClickListener, MenuProvider, NearbyPeopleContract.NearbyPeopleView {

    private ViewGroup       rootView;
    private ListView        listView;
    /**
     * Holds the result of View.inflate with rootView as the root, which attaches the tips layout
     * to rootView and returns rootView itself. The field therefore only marks that the tips were
     * already added, so a second location failure does not add another copy.
     */
    private View            locationTipsView;
    private NearbyFriendAdapter adapter;
    private LoadMoreContainer loadMoreContainer;
    /**
     * Stays null until the first load that leaves the list empty with nothing more to load; after
     * that it is reused and only toggled between visible and gone.
     */
    private View            emptyView;

    /**
     * The presenter gets this fragment as its view, and every getPresenter() call here is cast to
     * NearbyPeopleContract, so the presenter must implement that contract.
     */
    @Override
    protected final Presenter createPresenter() {
        return new NearbyPeoplePresenterImpl(this);
    }

    static NearbyFriendFragment newInstance() {
        return new NearbyFriendFragment();
    }

    //region 视图

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_nearby_friend, container, false);

        listView = (ListView) this.rootView.findViewById(R.id.lst_nearby);
        listView.setOnItemClickListener(this);

        // The footer starts hidden and serves as both the load-more view and its UI handler, so it
        // follows the container's loading and finished states; init() runs only after both are
        // set.
        loadMoreContainer = new LoadMoreListViewContainer(listView);
        final LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this.getActivity());
        loadMoreFooterView.setVisibility(View.GONE);
        loadMoreContainer.setLoadMoreView(loadMoreFooterView);
        loadMoreContainer.setLoadMoreUIHandler(loadMoreFooterView);
        loadMoreContainer.init();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(final LoadMoreContainer frame) {
                // onLoadMore can fire after the fragment has left its activity, and in that case
                // no request is made.
                if (getHostActivity() != null) {
                    ((NearbyPeopleContract) getPresenter()).reloadNearby();
                }
            }
        });
        adapter = new NearbyFriendAdapter(getHostActivity());
        listView.setAdapter(adapter);
        // Same call as the one in onNearbyLoaded, here with an empty result and more data assumed,
        // so the footer has a defined state before the first response arrives.
        loadMoreContainer.loadMoreFinish(true, true, null);

        NearbyPeopleContract presenter = (NearbyPeopleContract) getPresenter();
        // The loading state is shown only when loadNearby reports true. A false result leaves the
        // screen without a spinner that nothing would clear.
        if (presenter.loadNearby()) {
            // 显示加载中状态
            showLoading(true);
        }
        return rootView;
    }

    @Override
    public final void onNearbyLoaded(int start, int totalCount, ArrayList<LbsContact> list) {
        // The presenter can answer after the view was destroyed or the fragment detached, and
        // these three checks keep the callback from touching released views.
        if (getView() != null && adapter != null && getHostActivity() != null) {
            showLoading(false);
            adapter.updateContacts(list);
            // A result that starts at 0 is a fresh list, for example after a filter change, so the
            // list scrolls back to the top.
            if (start == 0) {
                listView.setSelection(0);
            }
            // Any positive totalCount counts as more available; e.g. totalCount 30 gives hasMore
            // true and totalCount 0 gives false.
            boolean hasMore = totalCount > 0;
            int count = adapter.getCount();
            loadMoreContainer.loadMoreFinish(count == 0, hasMore,
                    getString(R.string.custom_listview_txt_nomore));
            if (emptyView != null && count > 0) {
                emptyView.setVisibility(View.GONE);
            }
            // Example: with 12 rows and totalCount 30, the fragment requests again at once and
            // shows the footer spinner. With 0 rows and totalCount 5 it also requests again rather
            // than showing the empty view. Only 0 rows with totalCount 0 reaches the empty branch.
            if (hasMore && count < 20) {
                // 未满一页自动加载下一页
                ((NearbyPeopleContract) getPresenter()).reloadNearby();
                loadMoreContainer.showLoading();
            } else if (count == 0) {
                if (emptyView == null) {
                    final FragmentActivity context = getHostActivity();
                    if (context != null) {
                        // The empty layout is inflated on its own and then added to rootView, so
                        // it can be hidden again when rows arrive.
                        emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty_view, rootView, false);
                        rootView.addView(emptyView);
                        // The accept icon and the secondary text are hidden, leaving only the
                        // no-one-nearby label.
                        emptyView.findViewById(R.id.iv_accept).setVisibility(View.GONE);
                        ((TextView) emptyView.findViewById(R.id.tv_content_lb)).setText(R.string.nearby_txt_nomantips);
                        emptyView.findViewById(R.id.tv_content).setVisibility(View.GONE);
                    }
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onLocationFailed() {
        // Ends the loading state; the tips layout is attached at most once, as guarded by
        // locationTipsView.
        if (getHostActivity() != null) {
            showLoading(false);
            if (locationTipsView == null) {
                FragmentActivity context = getHostActivity();
                if (context != null) {
                    locationTipsView = View.inflate(context, R.layout.layout_nearby_loc_tips, rootView);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long idd) {
        // Only LbsContact rows open a profile; any other object at the clicked position is
        // ignored.
        Object obj = adapterView.getItemAtPosition(position);
        if (obj instanceof LbsContact) {
            LbsContact contact = (LbsContact) obj;
            if (contact != null) {
                FragmentActivity context = getHostActivity();
                if (context != null) {
                    ProfileNavigator.openProfileDefault(context, contact.strUserName, contact.strNickName);
                }
            }
        }
    }

    //endregion 视图

    //region Operation

    //通知清除lbs成功
    @Override
    public final void onNearbyEmpty() {
        // Ends the clearing progress, toasts success and finishes the host activity, so the nearby
        // screen closes after a clear.
        Activity context = getHostActivity();
        if (context != null) {
            showLoading(false);
            ToastUtils.showShort(R.string.nearby_tips_clearsucces);
            //清除后自动关闭Activity
            context.finish();
        }
    }

    @Override
    public final void onNearbyError(int errorCode) {
        // The error code is not inspected: every failure shows the same clear-failed toast.
        if (getHostActivity() != null) {
            showLoading(false);
            ToastUtils.showShort(R.string.nearby_tips_clearfail);
        }
    }

    //endregion Operation

    //region Menu

    private PopMenuAdapter popupMenu;

    public static void bindDataListener(DataListener dataListener) {

    }

    @Override
    public final int getMoreIconRes() {
        return R.drawable.ic_message_more;
    }

    @Override
    public final boolean isMoreEnabled() {
        // Always enabled, unlike the hello list, whose menu depends on having rows.
        return true;
    }

    @Override
    public final void showMoreMenu(View v) {
        final FragmentActivity activity = getHostActivity();
        // The adapter is built once and reused on later openings. The names and rightIcons arrays
        // are index-aligned, and their positions 0 to 3 match the switch cases below.
        if (activity != null && popupMenu == null) {
            String[] names = new String[]{getString(R.string.nearby_locatfail_btn_girl), getString(R.string.nearby_locatfail_btn_boy),
                    getString(R.string.nearby_locatfail_btn_all), getString(R.string.nearby_locatfail_btn_clearinfo)};
            popupMenu = new PopMenuAdapter(activity, names, null);
            popupMenu.rightIcons = new int[]{R.drawable.ic_profile_female, R.drawable.ic_profile_male, 0, 0};
        }
        PopMenu.showPopMenu(v, popupMenu, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // The presenter is looked up once per menu click and captured by the confirmation
                // listener of case 3.
                final NearbyPeopleContract presenter = (NearbyPeopleContract) getPresenter();

                switch (position) {
                    // Clearing needs confirmation first. When stopNearby starts the request, a
                    // blocking progress is shown until onNearbyEmpty or onNearbyError reports
                    // back.
                    case 3:

                        //clear lbs info
                        final FragmentActivity context = getHostActivity();
                        if (context != null) {
                            DialogUtils.showNoticeResDialog(context, R.string.nearby_txt_cleartips,
                                    R.string.multi_choice_btn_ok, R.string.btn_cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (presenter.stopNearby()) {
                                                showProgress(getString(R.string.nearby_tips_clearing), true);
                                            }
                                            // The event is logged on every confirm, even when
                                            // stopNearby returned false.
                                            StatisticsAgent.getInstance().onEvent("03050104");
                                        }
                                    }, null).show();
                        }
                        break;

                    // Cases 0 to 2 set a filter and then reload; as in onCreateView, the spinner
                    // appears only if loadNearby starts a request. Case 2 logs no event.
                    case 0:
                        //girl
                        presenter.setFilter(4);
                        StatisticsAgent.getInstance().onEvent("03050101");
                        if (presenter.loadNearby()) {
                            showLoading(true);
                        }
                        break;
                    case 1:

                        //boy
                        presenter.setFilter(3);
                        StatisticsAgent.getInstance().onEvent("03050102");
                        if (presenter.loadNearby()) {
                            showLoading(true);
                        }
                        break;

                    case 2:
                        //all
                        presenter.setFilter(1);
                        if (presenter.loadNearby()) {
                            showLoading(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, 0);
    }

    //endregion Menu
}
