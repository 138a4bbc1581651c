/*
 * Shows a tabbed pager of three or four child pages for one terminal, and a stored preference flag
 * decides whether the fourth page appears. onActivityCreated and reloadFragment both run initData
 * and then handleSelectedServer. The first initData builds the adapter. Each later call swaps in
 * new titles and sets reloadPending, so that reloadFragment then asks the child pages that already
 * exist to refresh themselves. handleSelectedServer may start a background dimension fetch, and it
 * always asks the host activity to check online state. The screenshot page registers itself as
 * reloadListener when the adapter creates it, and selecting tab 2 calls that listener.
 */
package com.evratia.ledmanager.app.terminalHandle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.InfoActivity;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.evratia.ledmanager.base.LedApplication;
import com.astuetz.PagerSlidingTabStrip;
import com.evratia.ledmanager.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端控制页面
 */
public class TerminalHandleFragment extends Fragment {

    /**
     * newInstance stores the terminal IP in the arguments under this key, and onCreate reads it
     * back from there.
     */
    private static final String ARG_TERMINAL_IP = "data";
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private String terminalIp;
    /**
     * Starts false in onCreate. initData sets it on each call that finds the adapter already
     * built, and reloadFragment clears it after refreshItems.
     */
    private boolean reloadPending;
    /**
     * Null until getItem creates the screenshot page, which is why onPageSelected checks it before
     * calling reload.
     */
    public ReloadListener reloadListener;
    private PreferenceHelper prefs;
    private LedApplication app;
    /**
     * Built once in initData; every later initData call only replaces its titles and notifies it.
     */
    private TerminalPagerAdapter pagerAdapter;

    /**
     * Creates a new instance of this fragment for the terminal at the given IP address.
     *
     * @return A new instance of TerminalHandleFragment.
     */
    public static TerminalHandleFragment newInstance(String ipAddress) {
        TerminalHandleFragment fragment = new TerminalHandleFragment();
        // Passed through arguments rather than a field, so the IP is still there when the
        // framework recreates the fragment.
        Bundle args = new Bundle();
        args.putString(TerminalHandleFragment.ARG_TERMINAL_IP, ipAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal_handle, container, false);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.main_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.main_viewPager);
        // The limit of 3 on each side covers every page from any position when there are at most
        // four tabs, so every page stays created once it exists; refreshItems relies on this to
        // reach all pages through the fragment manager.
        viewPager.setOffscreenPageLimit(3);
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            terminalIp = args.getString(ARG_TERMINAL_IP);
            reloadPending = false;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The call order matters: initData needs viewPager from onCreateView. The page listener is
        // added only here, so reloadFragment does not stack duplicate listeners.
        initData();
        handleSelectedServer();
        setupPageListener();
    }

    public void reloadFragment() {
        Log.d("TerminalHandleFragment", "reload fragment...");
        initData();
        handleSelectedServer();
        // True only when initData found the adapter already built. A reload that runs after
        // onActivityCreated therefore always refreshes the existing pages.
        if (reloadPending) {

            pagerAdapter.refreshItems();
            reloadPending = false; // 重置刷新状态
        }

    }

    private void initData() {
        Log.d("TerminalHandleFragment", "initData...");

        // The preference helper is fetched once and kept for later reloads.
        if (prefs == null) {
            prefs = PreferenceHelper.getInstance(getActivity(), null);
        }
        // This flag alone decides whether the fourth tab (send card) is present.
        Boolean enableSendCard = prefs.getBoolean("enable_send_card_config", false);

        if (pagerAdapter == null) {
            // The child fragment manager nests the pages inside this fragment; the adapter keeps
            // the same manager so that refreshItems can enumerate them.
            pagerAdapter = new TerminalPagerAdapter(getChildFragmentManager(), buildTitles(enableSendCard));
            viewPager.setAdapter(pagerAdapter);
            tabStrip.setViewPager(viewPager);
        } else {
            // 需要重新配置页签标题
            pagerAdapter.setTitles(buildTitles(enableSendCard)); // 动态更新标题
            // getCount may have changed from 3 to 4 or back, so both the pager and the tab strip
            // are told to re-read the adapter.
            pagerAdapter.notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
            reloadPending = true;

            // 保证已创建的fragment页数在改变时不会超出
            if (viewPager.getChildCount() > 0) {
                int currentIndex = viewPager.getCurrentItem();
                if (currentIndex >= pagerAdapter.titles.size()) {
                    viewPager.setCurrentItem(0, true);
                }
            }
        }
    }

    /**
     * 建立页签标题
     *
     * @param hasCard 是否包含发送卡页签
     * @return 页签标题列表
     */
    private List<String> buildTitles(boolean hasCard) {

        // The order fixes page positions: 0 control, 1 program, 2 screenshot, 3 card. getItem's
        // switch and the position == 2 check in onPageSelected depend on it.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.control_terminal));
        titles.add(getString(R.string.terminal_program));
        titles.add(getString(R.string.screen_shot));
        if (hasCard) {
            titles.add(getString(R.string.send_card));
        }

        return titles;
    }


    /**
     * Reads the IP from the application's terminal info, not from terminalIp. The dimension fetch
     * happens only when both terminateInfo and ledApi are set, but the online check runs either
     * way.
     */
    private void handleSelectedServer() {
        Log.d("TerminalHandleFragment", "handlerSelectedServer...");
        if (app == null) {
            app = (LedApplication) getActivity().getApplication();
        }
        if (app.terminateInfo != null && app.ledApi != null) {
            final String ip = app.terminateInfo.getIpAddress();
            final DeviceApiClient deviceApi = new DeviceApiClient(getActivity());
            // fetchDimension runs on a new thread so the device call stays off the main thread;
            // nothing waits for it.
            new Thread() {
                @Override
                public void run() {
                    deviceApi.fetchDimension(ip);
                }
            }.start();
        }

        ((AdvancedActivity) getActivity()).checkOnlineState();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_terminalcontrol, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_edit_program: {
                ((AdvancedActivity) getActivity()).showProgramEditor();
                break;
            }
            case R.id.menu_terminal_info: {
                Intent intent = new Intent(getActivity(), InfoActivity.class);
                // Started on the activity, so request code 11 goes to the activity's
                // onActivityResult and not to this fragment's.
                getActivity().startActivityForResult(intent, 11);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("TerminalHandleFragment", "onPageSelected, " + position);
                // Index 2 is the screenshot page in buildTitles' order; selecting it asks that
                // page to reload.
                if (position == 2 && reloadListener != null) {
                    // 选中截屏页面, 刷新截屏
                    reloadListener.reload();
                }

            }
        });

    }


    public void setReloadListener(ReloadListener rl) {
        reloadListener = rl;
    }

    public interface ReloadListener {
        void reload();
    }


    /**
     * Creates pages on demand by position. Its title list can be swapped, and the page count
     * follows that list.
     */
    class TerminalPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Kept alongside super's copy so that refreshItems can list the pages this manager holds.
         */
        private FragmentManager fragmentManager;
        private List<String> titles;

        TerminalPagerAdapter(FragmentManager fragmentManager, List<String> titles) {
            super(fragmentManager);
            this.fragmentManager = fragmentManager;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d("TerminalHandleFragment", "getItem:" + position);

            Fragment fragment;

            // Positions match buildTitles. The default branch covers any index beyond 3.
            switch (position) {
                case 0:
                    fragment = new TerminalControlFragment();
                    break;
                case 1:
                    fragment = TerminalProgramFragment.newInstance(terminalIp);
                    break;
                case 2:
                    ScreenShotFragment scFragment = new ScreenShotFragment();
                    fragment = scFragment;
                    // Each newly created screenshot page replaces any earlier listener.
                    setReloadListener(scFragment);
                    break;
                case 3:
                    fragment = new SenderCardFragment();
                    break;
                default:
                    fragment = new Fragment();
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d("TerminalHandleFragment", "instantiateItem, position:" + position);
            return super.instantiateItem(container, position);
        }

        void setTitles(List<String> titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The count follows the titles, so toggling the preference adds or drops page 3.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions get an empty title instead of an exception.
            return (position < titles.size()) ? titles.get(position) : "";
        }

        public void refreshItems() {

            Log.d("TerminalHandleFragment", "refresh item...");
            if (!fragmentManager.getFragments().isEmpty()) {
                // Null entries in the fragment list fail every instanceof test and are skipped.
                for (Fragment f : fragmentManager.getFragments()) {
                    if (f instanceof TerminalControlFragment) {
                        ((TerminalControlFragment) f).refreshTerminal();
                    }
                    // The program page receives terminalIp, and setServerIp starts a new fetch
                    // with it; the screenshot page reloads its image.
                    if (f instanceof TerminalProgramFragment) {
                        ((TerminalProgramFragment) f).setServerIp(terminalIp);
                    } else if (f instanceof ScreenShotFragment) {
                        ((ScreenShotFragment) f).loadScreenshot();
                    }

                }
            }

        }

    }

}
