/*
 * Hosts two tabs in a `ViewPager`: nearby users at index 0 and greetings at index 1, chosen from
 * the "page_hello" extra or a saved position. Whichever tab implements `MenuProvider` supplies the
 * title bar's menu icon, its enabled state and the right-button menu, and fragments report changes
 * back through `onDataSetChanged`. A red dot on the greeting tab is raised by incoming greetings
 * or by the red-dot count on resume, and cleared together with the nearby data whenever the
 * greeting tab is showing. `NearbyHelper.forceGuide` is set true in `onCreate` and false in
 * `finish`.
 */
package com.syvitia.android.linkmessenger.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.widget.PagerSlidingTabStrip;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.storage.contact.ContactListener2;

public class NearbyActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MenuProvider.DataListener {

    private PagerSlidingTabStrip tabStrip;
    private NearbyPagerAdapter pagerAdapter;

    ViewPager viewPager;
    View helloRedDot;
    private MenuProvider currentPage;

    /**
     * Passing true opens the screen on the greeting tab, index 1.
     */
    static void launch(Context context, boolean helloPage){
        context.startActivity(new Intent(context, NearbyActivity.class).putExtra("page_hello", helloPage));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            if(intent.getBooleanExtra("page_hello", false)) {
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(viewPager != null){
            outState.putInt("curpos", viewPager.getCurrentItem());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby);

        NearbyHelper.forceGuide = true;

        viewPager = (ViewPager) findViewById(R.id.pager);
        helloRedDot = findViewById(R.id.hello_red);
        tabStrip = (PagerSlidingTabStrip)findViewById(R.id.pst_strip);
        tabStrip.setTextColorResource(R.color.white);
        tabStrip.setTextSize(getResources().getDimensionPixelOffset(R.dimen.title_bar_text_size));

        pagerAdapter = new NearbyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);

        Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("page_hello", false)){
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }

        // A saved position overrides the tab chosen from the intent; only 0 or 1 is accepted, and
        // the default of -1 means nothing was saved.
        if(savedInstanceState != null){
            int pos =savedInstanceState.getInt("curpos", -1);
            if(pos >= 0 && pos <=1){
                viewPager.setCurrentItem(pos);
            }
        }

        initData();
        setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPage != null) {
                    currentPage.showMoreMenu(view);
                }
            }
        });

        ((BasePresenter) getPresenter()).bindModule(ImCoreProvider.getInstance().getContactVerifyManager(), new ContactListener2() {
            @Override
            public void onSayHello(SayHello sayHello) {
                if(viewPager != null) {
                    if (viewPager.getCurrentItem() == 1) {
                        NearbyHelper.clearNearbyData();
                    } else {
                        helloRedDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        NearbyHelper.forceGuide = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the greeting tab the red dot is cleared directly; otherwise the counts are refreshed
        // and the dot follows the hello count, hidden when it is 0 or less.
        if(viewPager != null && viewPager.getCurrentItem() == 1) {
            NearbyHelper.clearNearbyData();
            helloRedDot.setVisibility(View.GONE);
        } else {
            ImCoreProvider.getInstance().refreshRedot();
            helloRedDot.setVisibility((RedotManager.getHelloRedCnt().cnt <= 0)?View.GONE:View.VISIBLE);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public final void onPageSelected(int position) {
        // `getItem` returns the fragment cached in the adapter, so this is the same instance the
        // pager shows.
        Fragment page = pagerAdapter.getItem(position);
        if(page instanceof MenuProvider){
            currentPage = (MenuProvider)page;
            onDataSetChanged();
        }
        if(position == 1){
            NearbyHelper.clearNearbyData();
            helloRedDot.setVisibility(View.GONE);
            // The greeting fragment's `onResume` is called directly each time that tab is
            // selected.
            page.onResume();
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onDataSetChanged() {
        if (currentPage != null) {
            setMenuIcon(currentPage.getMoreIconRes());
            setMenuEnabled(currentPage.isMoreEnabled());
        }
    }

    final class NearbyPagerAdapter extends FragmentPagerAdapter{

        /**
         * Tab titles by position; the array length gives the tab count of 2.
         */
        private int[] titleIds = {R.string.nearby_title_near, R.string.nearby_title_hi};
        public NearbyPagerAdapter(FragmentManager fm){
            super(fm);
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return getString(titleIds[position]);
        }

        @Override
        public final int getCount() {
            return titleIds.length;
        }

        private NearbyFriendFragment friendFragment;
        private SayHelloFragment helloFragment;

        @Override
        public final Fragment getItem(int position) {
            BaseFragment fragment;
            if(position == 0){
                // The friend fragment is created once, registers this activity as its data
                // listener and becomes `currentPage` if none is set, so the menu follows tab 0
                // before any page-selection event.
                if(friendFragment == null){
                    friendFragment = NearbyFriendFragment.newInstance();
                    NearbyFriendFragment.bindDataListener(NearbyActivity.this);
                    if(currentPage == null){
                        currentPage = friendFragment;
                    }
                }
                fragment = friendFragment;
            } else {
                if(helloFragment == null){
                    helloFragment = SayHelloFragment.newInstance();
                    // The greeting fragment reports data changes to this activity through its
                    // listener field.
                    helloFragment.listener = NearbyActivity.this;
                }
                fragment = helloFragment;
            }
            return fragment;
        }
    }
}
