/*
 * Shows LED terminals found on the network in a swipe-to-refresh list and reports taps to the host
 * activity through TerminalActionListener. Setup runs in onActivityCreated: the list starts from
 * the host's saved history, the adapter is given the IP of the application's current terminal as
 * the selection, and listeners are attached. Refreshing checks connectivity and ledApi, then,
 * depending on mode, either asks ledApi for a search or runs LoadTerminalsTask. Messages reaching
 * processMessage carry the search outcome, which is parsed, stored in the activity's history and
 * the application's connection map, and posted on EventBus. OperateSearchTerminal events from
 * EventBus can restart or stop the search.
 */
package com.evratia.ledmanager.app.terminal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.commondata.LedTerminateInfoList;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.LedSelectAdapter;
import com.evratia.ledmanager.adapter.TerminalActionListener;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.evratia.ledmanager.app.model.OperateSearchTerminal;
import com.evratia.ledmanager.base.BaseFragment;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.service.TerminateFinder;
import com.evratia.ledmanager.util.NetworkUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TerminalListFragment extends BaseFragment {


    private LedApplication app;
    private View contentView;
    private Handler workHandler;
    private ListView listView;
    private LoadTerminalsTask loadTask;
    private Handler mainHandler = new Handler();
    private LedSelectAdapter adapter;
    private ArrayList<LedTerminateInfo> terminals;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyText;
    /**
     * Selects the refresh strategy: 0 asks ledApi for a search, 1 runs LoadTerminalsTask, and any
     * other value only clears the list.
     */
    private int mode = 0;
    /**
     * Host activity callback set in onAttach; it stays null if the host does not implement
     * TerminalActionListener.
     */
    private TerminalActionListener listener;
    private DeviceApiClient deviceApi;
    private Dialog dialog = null;

    /**
     * 初始化部分变量
     */
    private void initData() {
        if (terminals == null) {
            terminals = new ArrayList<LedTerminateInfo>();
        }
        // Starts from the list kept by AdvancedActivity, which refresh, reSearch and
        // processMessage write back through setHistoryList.
        terminals = ((AdvancedActivity) getActivity()).getHistoryList();

        deviceApi = new DeviceApiClient(getActivity());
        // A dedicated looper thread named getLedInfo; work posted to workHandler runs there
        // instead of on the UI thread.
        HandlerThread t = new HandlerThread("getLedInfo");
        t.start();
        workHandler = new Handler(t.getLooper());
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // Needs contentView, so this runs only after the view has been inflated in
        // onCreateView.
        refreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_blue_dark, android.R.color.holo_red_dark,
                android.R.color.widget_edittext_dark);
        emptyText = (TextView) contentView.findViewById(R.id.tv_search_no_result);
        listView = (ListView) contentView.findViewById(R.id.lv_ledinfos);

        // The adapter is built over terminals, so initData must run first.
        adapter = new LedSelectAdapter(getActivity(), terminals);
        String ip = null;
        // With no current terminal in the application, the adapter is given null as the selected
        // IP.
        if (app.terminateInfo != null) {
            ip = app.terminateInfo.getIpAddress();
        }
        adapter.setSelectedIp(ip);
        listView.setAdapter(adapter);
    }

    /**
     * set all listeners of views
     */
    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                refresh();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe refresh is enabled only when the list sits at its very top, meaning the
                // first row is visible and its top edge is at 0. For example, if the list is
                // scrolled so row 0's top is at -20, enable stays false; an empty list also leaves
                // it false.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = listView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = listView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                refreshLayout.setEnabled(enable);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LedTerminateInfo terminal = adapter.getTerminal(position);
                String ip = terminal.getIpAddress();
                LedApplication.Connection connection = app.getConnections().get(ip);
                // highlightSelected changes only the row views currently on screen, while
                // setSelectedIp records the selection in the adapter.
                highlightSelected(view);
                adapter.setSelectedIp(ip);
                if (listener != null) {
                    LedTerminateInfo clicked = adapter.getTerminal(position);
                    // A tapped terminal is reported as online, whatever its stored state.
                    clicked.setOnline(true);
                    listener.onOnlineTerminalClick(clicked);
                }
            }
        });
    }
    /**
     * 启动异步加载终端
     */
    private void startLoadTask() {
        loadTask = new LoadTerminalsTask();
        loadTask.execute();
    }

    /**
     * 启动查找数据
     */
    private void startSearch(){
        ledApi.sendAll(null);
    }

    /**
     * 当前选定终端高亮显示
     */
    private void highlightSelected(View view) {
        // Walks only the row views attached to the ListView, and each child's tag must be the
        // adapter's LedItemHolder. The tapped view gets the check mark, and every other visible
        // row is cleared to transparent.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            LedSelectAdapter.LedItemHolder holder = (LedSelectAdapter.LedItemHolder) child.getTag();
            if (child == view) {
                holder.selectedView.setImageResource(R.drawable.right);
            } else {
                holder.selectedView.setImageResource(R.color.transparent);
            }

        }
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Order matters here. Without a network, the list is emptied, the no-result text and a
        // toast are shown, and the history is saved. With no ledApi, only the no-result text
        // shows. Only when both checks pass is the list cleared and a search started for the
        // current mode.
        boolean networkConnected = NetworkUtils.isNetworkConnected(getActivity());
        if (!networkConnected) {
            // 只保存终端基本信息
            adapter.clear();
            emptyText.setText(R.string.search_no_result);
            emptyText.setVisibility(View.VISIBLE);
            showToast(getString(R.string.network_not_connected), Toast.LENGTH_LONG);
            refreshLayout.setRefreshing(false);
            ((AdvancedActivity)getActivity()).setHistoryList(terminals);
            return;
        }

        if (ledApi == null) {
            emptyText.setText(R.string.search_no_result);
            emptyText.setVisibility(View.VISIBLE);
            ((AdvancedActivity) getActivity()).setHistoryList(terminals);
            return;
        }

        adapter.clear();
        emptyText.setVisibility(View.GONE);
        switch (mode) {
            case 0:
                startSearch();
                // The spinner is stopped right after the search request, without waiting for
                // results.
                refreshLayout.setRefreshing(false);
                break;
            case 1:
                startLoadTask();
                break;
            default:
                break;
        }
    }

    /**
     * 重新搜索终端
     */
    public void reSearch() {
        // Unlike refresh, this checks ledApi before the network and shows no toast. When online,
        // it keeps the current rows instead of clearing them, and in mode 0 it calls
        // ledApi.refresh rather than sendAll; other modes do nothing beyond hiding the empty text.
        Log.d("TerminalListFragment", "reSearchTerminal 5");
        if(ledApi == null){
            emptyText.setText(R.string.search_no_result);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }

        boolean networkConnected = NetworkUtils.isNetworkConnected(getActivity());
        if (!networkConnected) {
            // 只保存终端基本信息
            adapter.clear();
            emptyText.setText(R.string.search_no_result);
            emptyText.setVisibility(View.VISIBLE);
            refreshLayout.setRefreshing(false);
            ((AdvancedActivity)getActivity()).setHistoryList(terminals);
            return;
        }

        emptyText.setVisibility(View.GONE);
        switch (mode) {
            case 0:
                ledApi.refresh();
                refreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(R.layout.led_select, container, false);

        // Lets onCreateOptionsMenu add the refresh item.
        setHasOptionsMenu(true);
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3001 with RESULT_OK is handled; the returned URI is appended to the
        // help_info text and shown as a toast.
        if (resultCode == Activity.RESULT_OK && requestCode == 3001) {
            Uri sendingInfo = data.getData();
            Toast.makeText(getActivity(), app.getString(R.string.help_info) + sendingInfo, Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement TerminalActionListener. Otherwise the
            // ClassCastException is caught and printed, listener stays null, and taps only change
            // the selection.
            setListener((TerminalActionListener) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMessage(Message msg) {
        processMessage(msg);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other menus added, so only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.fragment_terminallist, menu);
    }

    public void setListener(TerminalActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refreshes each time the fragment is shown again after being hidden.
        if (!hidden) {
            refresh();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                refreshLayout.setRefreshing(true);
                refresh();
                break;
            default:
                break;
        }
        // Returns the superclass result even when the refresh item was handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 接受handler消息并处理
     */
    public void processMessage(Message message) {
        // Starts as an empty list so that case 4 can post an empty result.
        LedTerminateInfoList result = new LedTerminateInfoList();
        switch (message.what) {
            // For what 2, obj holds the JSON text of a LedTerminateInfoList. Gson parses it, the
            // parsed list replaces terminals and goes back to the activity's history, and it is
            // posted on EventBus. It then updates the adapter and the application's connection
            // map.
            case 2:
                emptyText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
                String response = (String) message.obj;
                Gson gson = new Gson();
                result = gson.fromJson(response, LedTerminateInfoList.class);
                terminals = result.getTerminateList();
                ((AdvancedActivity) getActivity()).setHistoryList(terminals);
                EventBus.getDefault().post(result);

                adapter.updateTerminals(terminals);
                app.updateConnections(terminals);

                break;

            case 3044:
                // On 3044 the no-result state is shown; the null check skips this if initViews has
                // not run yet.
                if (refreshLayout != null) {
                    listView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    emptyText.setText(R.string.search_no_result);
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                // On 4, nothing changes while terminals are already listed. With none, an empty
                // result is posted, the pull-to-refresh hint is shown, and swipe refresh is forced
                // on, since onScroll would leave it disabled for an empty list.
                if (terminals == null || terminals.isEmpty()) {
                    EventBus.getDefault().post(result);
                    listView.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                    emptyText.setText(R.string.pull_to_refresh);
                    emptyText.setVisibility(View.VISIBLE);
                    refreshLayout.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with EventBus.getDefault().unregister(this) in onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // app must be set before initViews reads app.terminateInfo. initData builds the list the
        // adapter needs, and initViews creates the views that setListeners attaches to, so these
        // calls must stay in this order. onCreateView has already run, so contentView exists.
        app = (LedApplication) getActivity().getApplication();
        app.applyLanguage();
        initData();
        initViews();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; since reSearch
     * touches views, such events must be posted from the main thread. A search event restarts the
     * search, and any other event stops ledApi; with no ledApi, both are ignored.
     */
    @Subscribe
    public void operateSearchTerminal(OperateSearchTerminal event){
        if(ledApi != null){
            if (event.isSearch()){
                reSearch();
            }else{
                ledApi.stop();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * AsyncTask，主要用来搜索终端。
     */
    class LoadTerminalsTask extends AsyncTask<Object, Object, Object> {

        private TerminateFinder searchService = new TerminateFinder(getActivity(), 9043);
        /**
         * Filled from the scan callback and read in onProgressUpdate on the main thread.
         */
        private ArrayList<LedTerminateInfo> foundTerminals = new ArrayList<LedTerminateInfo>();

        @Override
        protected Object doInBackground(Object... params) {

            if (ledApi != null){

                // The callbacks publish progress codes: 2 after each terminal found, and 3 when
                // the scan is done.
                ledApi.send(new TerminateFinder.ScanListener() {
                    @Override
                    public void onScanDone() {
                        publishProgress(3);
                    }

                    @Override
                    public void onTerminateFound(LedTerminateInfo terminate) {
                        try {
                            // Only the IP, password and name are copied into a fresh object; every
                            // other field of the found terminal is left at its default.
                            LedTerminateInfo lti = new LedTerminateInfo();
                            lti.setIpAddress(terminate.getIpAddress());
                            lti.setPassword(terminate.getPassword());
                            lti.setStrName(terminate.getStrName());
                            foundTerminals.add(lti);
                            // The whole list found so far is passed on every hit, not just the new
                            // terminal.
                            app.updateConnections(foundTerminals);
                            publishProgress(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Returns null whatever send does; results reach the UI only through progress updates
            // and the application's connections.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            int progress = (Integer) values[0];
            // Only code 3 is acted on, and only when the scan found nothing. Code 2 reaches the
            // default branch, so found terminals are not shown from here.
            switch (progress) {
                case 3:
                    if (foundTerminals.isEmpty()) {
                        listView.setVisibility(View.GONE);
                        emptyText.setText(R.string.search_no_result);
                        emptyText.setVisibility(View.VISIBLE);
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

}
