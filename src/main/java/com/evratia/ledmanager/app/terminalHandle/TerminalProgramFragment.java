/*
 * Lists the programs on one terminal, grouped by type under collapsible sticky headers, and sends
 * activate and delete requests for them to the device. An IP arrives from the arguments or from
 * setServerIp into pendingIp; resetState copies it to serverIp and calls fetchPrograms. That
 * method downloads JSON with an AsyncTask, and parsePrograms fills the shared programs list and
 * its adapter. Device calls are posted to a private HandlerThread, and list changes go back to the
 * main thread through view.post. A second list, listView, has its own adapter and click,
 * long-click and swipe-dismiss handlers, which read programContents, programNames and app.programs
 * instead of programs. onActivityCreated must run setupWidgets, which creates the handler and
 * helper, before resetState, and resetState before setupListAdapters.
 */
package com.evratia.ledmanager.app.terminalHandle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.StickyProgramListAdapter;
import com.evratia.ledmanager.adapter.TerminalProgramAdapter;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.evratia.ledmanager.app.model.ProgramContent;
import com.evratia.ledmanager.app.model.ProgramsContents;
import com.evratia.ledmanager.app.model.TerminalPlayingProgam;
import com.evratia.ledmanager.app.model.TerminalPrograms;
import com.evratia.ledmanager.base.BaseFragment;
import com.evratia.ledmanager.base.HttpUtils;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.ui.DialogFactory;
import com.evratia.netmessage.NMDeleteProgramAnswer;
import com.evratia.netmessage.NMGetProgramsNamesAnswer;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.WeakHashMap;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 终端Fragment的节目Fragment
 */
public class TerminalProgramFragment extends BaseFragment {

    private LinearLayout contentLayout;
    private DynamicListView listView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Backs listView. It is built in setupListAdapters and updated by the long-click delete.
     */
    private TerminalProgramAdapter adapter;
    private List<ProgramContent> programContents;
    private List<String> programTypes;

    /**
     * Sends activate and delete requests to the device; created in setupWidgets.
     */
    private DeviceApiClient programHelper;
    /**
     * Bound to a background looper, so posted device calls run off the main thread, one at a time,
     * in the order they were posted.
     */
    private Handler handler;
    private List<String> programNames;
    private String serverIp;
    private String pendingServer = null;
    /**
     * Staged IP that onCreate or setServerIp sets; resetState copies it into serverIp.
     */
    private String pendingIp;

    private static final String ARG_TERMINAL_IP = "data";
    private ExpandableStickyListHeadersListView stickyListView;
    /**
     * The list currently shown. fetchPrograms replaces the object on each call, and its identity
     * tells a response whether it is still current.
     */
    private List<ProgramContent> programs;
    private StickyProgramListAdapter programsAdapter;
    /**
     * Ids of headers the user collapsed. onRefresh expands them again, and resetState clears the
     * record.
     */
    private List<Long> selectedHeaderIds;
    private LedApplication app;
    /**
     * The last position handled by ProgramDismissCallback; case 1004 in onMessage removes that
     * index from app.programs.
     */
    private int deletePosition;
    /**
     * Set by parsePrograms from each response; setupListAdapters hands its value at that moment to
     * the listView adapter.
     */
    private TerminalPlayingProgam playingProgram;
    private Dialog dialog;

    public static TerminalProgramFragment newInstance(String ipAddress) {
        TerminalProgramFragment fragment = new TerminalProgramFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TERMINAL_IP, ipAddress);
        fragment.setArguments(args);
        return fragment;
    }

    private void resetState() {
        serverIp = pendingIp;
        fetchPrograms();

        // Only the record of collapsed headers is cleared; headers already collapsed in the view
        // stay collapsed.
        selectedHeaderIds = new ArrayList<>();
    }

    /**
     * A fresh empty list is swapped in and handed to the adapter at once, so old rows vanish while
     * the request runs. parsePrograms appends to that list only while it is still the current one,
     * so a response that a later fetch has overtaken is dropped.
     * On the first call from onActivityCreated() the adapter is still null, so only the list is replaced.
     */
    private void fetchPrograms() {
        programs = new ArrayList<>();
        final List<ProgramContent> requested = programs;
        if (programsAdapter != null) {
            programsAdapter.setPrograms(programs);
        }
        //请求数据
        HttpFetchTask htc = new HttpFetchTask("http://" + serverIp + "/api/vsns.json", new DataLoadListener() {
            @Override
            public void onResponse(String string) {
                if (requested == programs) {
                    parsePrograms(string);
                }
            }
        });
        // The download runs on a background thread, and the callback arrives later on the main
        // thread.
        htc.execute();
    }

    /**
     * 实例化控件和相应对象
     */
    private void setupWidgets() {
        // The application singleton; its programs and terminateInfo fields are read by the
        // listView handlers.
        app = LedApplication.getInstance();
        refreshLayout.setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark, android.R.color.widget_edittext_dark);
        programHelper = new DeviceApiClient(getActivity());
        HandlerThread ht = new HandlerThread("oprateProgram");
        // The thread must be started before getLooper, which waits for the thread's looper to be
        // prepared.
        ht.start();
        handler = new Handler(ht.getLooper());
        dialog = DialogFactory.createDialog(getActivity());
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                //展开已收起的header
                for (Long sid : selectedHeaderIds) {
                    if (stickyListView.isHeaderCollapsed(sid)) {
                        stickyListView.expand(sid);
                    }
                }
                fetchPrograms();

                // The spinner is stopped at once, not when the response comes back.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void setupListAdapters() {
        adapter = new TerminalProgramAdapter(getContext(), programContents,
                programTypes, playingProgram);
        // Adds swipe-to-dismiss with undo around the adapter; confirmed dismissals go to
        // ProgramDismissCallback.
        com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter dismissAdapter =
                new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter(
                        adapter, getActivity(), new ProgramDismissCallback(adapter));

        com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter animAdapter = new com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter(dismissAdapter);
        // The animator needs the list view to know which rows are on screen; the first row's
        // fade-in then waits 300 ms.
        animAdapter.setAbsListView(listView);
        assert animAdapter.getViewAnimator() != null;
        animAdapter.getViewAnimator().setInitialDelayMillis(300);
        listView.setAdapter(animAdapter);


        // programs already exists here because onActivityCreated() calls resetState before this method.
        // programsAdapter is set before any response reaches parsePrograms, since AsyncTask
        // delivers results on the main thread only after onActivityCreated() has returned.
        programsAdapter = new StickyProgramListAdapter(getContext(), programs);
        stickyListView.setAnimExecutor(new HeaderAnimExecutor());
        stickyListView.setAdapter(programsAdapter);
        // 点击列表item时激活对应节目
        stickyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 高亮选中项目
                programsAdapter.setSelectedPosition(position);
                programsAdapter.notifyDataSetInvalidated(); //区别于notifyDataChanged

                // Type and name are read on the main thread before posting, so a later fetch that
                // replaces programs cannot change what gets activated.
                final String type = programs.get(position).getType();
                final String name = programs.get(position).getName();

                // Glide requires clearDiskCache off the main thread, so it runs with the activate
                // call. clearMemory below must run on the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        programHelper.activateVsn(serverIp, type, name);
                        Glide.get(LedApplication.getInstance()).clearDiskCache();
                    }

                });
                Glide.get(LedApplication.getInstance())
                        .clearMemory();
            }
        });

        // A long press starts an action mode in which rows can be checked for bulk deletion or
        // select-all.
        stickyListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        stickyListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Recreated for each action mode in onCreateActionMode, and holds the checked
            // positions with no duplicates.
            private List<Integer> selectedPositions;
            private boolean allSelected = false;
            private View customView;
            private TextView countText;

            @Override
            public boolean onActionItemClicked(final android.view.ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.delete_program:
                        // Sorting makes removals go from the highest index down: [1, 4, 2] becomes
                        // [4, 2, 1], so removing row 4 does not shift rows 2 and 1.
                        if (selectedPositions.size() > 0) {
                            // 确保按降序删除, 避免处理过程中位置变化带来的影响
                            Collections.sort(selectedPositions, new Comparator<Integer>() {
                                // Swapping the arguments reverses natural order, giving the
                                // descending sort.
                                public int compareDescending(Integer int1, Integer int2) {
                                    return int2.compareTo(int1);
                                }

                                @Override
                                public int compare(Integer lhs, Integer rhs) {
                                    return compareDescending(lhs, rhs);
                                }
                            });

                            deleteSelected(selectedPositions, mode);
                        }
                        break;
                    case R.id.select_status:
                        // 全选或全部取消
                        if (allSelected) {
                            // allSelected tracks which label the menu item shows, so each tap
                            // flips between clearing and checking every row.
                            item.setTitle(getString(R.string.selectall));
                            // 全部取消
                            for (int i = 0; i < programs.size(); i++) {
                                stickyListView.setItemChecked(i, false);
                            }
                            programsAdapter.deselectAll();
                            allSelected = false;
                        } else {
                            item.setTitle(getString(R.string.deselect));
                            // 全选
                            for (int i = 0; i < programs.size(); i++) {
                                stickyListView.setItemChecked(i, true);
                            }
                            programsAdapter.selectAll();
                            allSelected = true;
                        }
                        break;
                }
                return true;
            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                // Swipe refresh is disabled while rows are selected, so a refresh cannot replace
                // the list under the selected positions; onDestroyActionMode enables it again.
                refreshLayout.setEnabled(false);
                selectedPositions = new ArrayList<>();
                mode.getMenuInflater().inflate(R.menu.delete_programs_menu, menu);
                // The toolbar view is inflated once and reused by later action modes.
                if (customView == null) {
                    customView = LayoutInflater.from(getActivity()).inflate(R.layout.program_multi_select_toolbar, null);
                    countText = (TextView) customView.findViewById(R.id.tv_selected_count);
                }
                mode.setCustomView(customView);
                return true;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                programsAdapter.deselectAll();
                refreshLayout.setEnabled(true);
            }

            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                // Read from the list view, so it includes rows checked by select-all as well as
                // single taps.
                int selectedCount = stickyListView.getCheckedItemCount();
                programsAdapter.setChecked(position, checked); // 高亮选中

                if (checked) {
                    // The contains check keeps each position once, so a row is never deleted
                    // twice.
                    if (!selectedPositions.contains(position)) {
                        selectedPositions.add(position);
                    }
                } else {
                    // Casting to Integer picks remove(Object): unchecking row 5 removes the value
                    // 5, not the element at index 5.
                    selectedPositions.remove((Integer) position);
                }
                Log.i("ProgramManagerFragment", "" + selectedCount);
                Log.i("ProgramManagerFragment", "mSelectedPositions" + selectedPositions.size());
                //设置ActionMode的标题
                if (selectedCount < programs.size()) {
                    mode.getMenu().findItem(R.id.select_status).setTitle(getString(R.string.selectall));
                    allSelected = false;
                } else {
                    mode.getMenu().findItem(R.id.select_status).setTitle(getString(R.string.deselect));
                    allSelected = true;
                }

                countText.setText(selectedCount + "  " + getResources().getString(R.string.multicount));
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return true;
            }
        });


        // Clicking a header toggles it, and selectedHeaderIds records which headers are collapsed.
        stickyListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if (stickyListView.isHeaderCollapsed(headerId)) {
                    stickyListView.expand(headerId);
                    // headerId is a long, and no remove(long) exists, so it is boxed to Long and
                    // remove(Object) drops the matching id.
                    selectedHeaderIds.remove(headerId);
                } else {
                    stickyListView.collapse(headerId);
                    selectedHeaderIds.add(headerId);
                }
            }

            // Returns false, so a long press on a header is not consumed.
            public boolean onHeaderLongClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                return false;
            }
        });

        listView.setOnItemLongClickListener(new ProgramLongClickListener(listView));
        // Rows in listView can be reordered by dragging, in addition to the click and long-click
        // handlers set here.
        listView.enableDragAndDrop();
        listView.setOnItemClickListener(new ProgramClickListener(listView));
    }

    private void deleteSelected(final List<Integer> mSelectedPositions, android.view.ActionMode mode) {

        // Finishing the mode first runs onDestroyActionMode, which clears the adapter's checks and
        // re-enables refresh before any request goes out.
        mode.finish();
        // -1 clears the single highlighted row set by an item click.
        programsAdapter.setSelectedPosition(-1);
        // There is one thread per program. join blocks the device-call looper, not the UI thread,
        // until every delete request has returned.
        final List<Thread> threadList = new Vector<>();
        // The list the positions were picked from, kept so that later removals hit that list and
        // not a newer one.
        final List<ProgramContent> list = programs;
        for (final int position : mSelectedPositions) {
            // Values are read on the main thread before each thread starts.
            final String type = programs.get(position).getType();
            final String name = programs.get(position).getName();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("ProgramManagerFragment", name + type + "," + position);
                    programHelper.deleteVsn(serverIp, type, name);
                }
            });
            threadList.add(t);
            t.start();
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Thread t : threadList) {
                    try {
                        t.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The views are touched only back on the main thread, through the root layout's
                // queue.
                contentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // This relies on descending order. The int loop variable picks remove(int),
                        // so rows go by index. Local rows are dropped only after all threads have
                        // finished, and from the list they were picked in, even where a refresh
                        // has replaced it meanwhile.
                        for (int position : mSelectedPositions) {
                            list.remove(position);
                        }

                        // The adapter is given the current programs field, which is the same list
                        // unless a refresh replaced it.
                        programsAdapter.setPrograms(programs);

                        Snackbar.make(contentLayout, getActivity().getResources().getString(R.string.delete_success), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root layout also anchors the Snackbars and the main-thread posts in deleteSelected.
        contentLayout = (LinearLayout) inflater.inflate(R.layout.fragment_program_manager, container, false);
        stickyListView = (ExpandableStickyListHeadersListView) contentLayout.findViewById(R.id.stickylistview);
        listView = (DynamicListView) contentLayout.findViewById(R.id.program_manager_list_view);
        refreshLayout = (SwipeRefreshLayout) contentLayout.findViewById(R.id.swipeRefreshLayout);

        return contentLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void onMessage(Message msg) {

        // Each case parses msg.obj as JSON into its answer class with Gson.
        switch (msg.what) {
            case 1002: {
                //获取节目信息
                String json = (String) msg.obj;
                NMGetProgramsNamesAnswer answer = new Gson().fromJson(json, NMGetProgramsNamesAnswer.class);
                // The whole application-wide list is replaced by the names in the answer.
                app.programs = answer.getProgramsNames();

            }
            break;
            case 1004: {
                // 删除节目的返回结果
                String json = (String) msg.obj;
                NMDeleteProgramAnswer answer = new Gson().fromJson(json, NMDeleteProgramAnswer.class);
                // Only error code 1 takes the success branch, which removes app.programs at
                // deletePosition.
                if (answer.getErrorCode() == 1) {
                    app.programs.remove(deletePosition);
                    Toast.makeText(activity, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Stages the IP and reloads right away through resetState; refreshItems in the pager adapter
     * calls this with the terminal IP.
     */
    public void setServerIp(String ip) {
        pendingIp = ip;
        resetState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The value is only stored here. resetState in onActivityCreated() copies it to serverIp and starts
            // the load.
            pendingIp = args.getString(ARG_TERMINAL_IP);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: resetState needs the handler and the helper from setupWidgets, and
        // setupListAdapters needs the programs list that resetState creates.
        setupWidgets();
        resetState();
        setupRefresh();
        setupListAdapters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * header展开/收起的高度动画
     */
    class HeaderAnimExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
        /**
         * A balance of 0 expands, from height 0 to h, and any other value collapses, from h to 0.
         * The check skips expanding a view that is already visible and skips balance 1 on a view
         * that is not visible.
         */
        @Override
        public void executeAnim(final View view, final int balance) {

            // 只有在真的需要执行收起/展开动画时才执行
            if ((balance != 0 || view.getVisibility() != View.VISIBLE)
                    && (1 != balance || view.getVisibility() == View.VISIBLE)) {

                // The first measured height of each header is cached and reused, since collapsing
                // changes the live height. Weak keys let entries go once the view is collected.
                if (headerHeights.get(view) == null) {
                    headerHeights.put(view, view.getHeight());
                }
                final int h = headerHeights.get(view);
                float from = balance == 0 ? 0 : h;
                float to = balance == 0 ? h : 0;

                final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

                com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(from, to);
                animator.setDuration(200L);

                // The view is made visible at the start, so that a collapse can also be seen
                // shrinking.
                view.setVisibility(View.VISIBLE);

                animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                        if (balance == 0) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }

                        // The full height is restored after each run, so a collapsed header keeps
                        // the right height for its next expand while GONE takes no space.
                        view.getLayoutParams().height = h;
                    }

                    @Override
                    public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                    }
                });

                // 动画过程中逐帧更新header高度
                animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                        // The value is a Float because the animator was built with ofFloat.
                        layoutParams.height = ((Float) animation.getAnimatedValue()).intValue();
                        view.setLayoutParams(layoutParams);
                        view.requestLayout();
                    }
                });

                // 执行动画
                animator.start();
            }
        }
    }

    WeakHashMap<View, Integer> headerHeights = new WeakHashMap<>();


    private class ProgramLongClickListener implements AdapterView.OnItemLongClickListener {
        DynamicListView listView;

        ProgramLongClickListener(DynamicListView listView) {
            this.listView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int i, long l) {
            boolean flag = false;
            // The long press is not consumed when app.programs has null at this index.
            if (app.programs.get(i) == null) {
                return flag;
            }
            // Name and type are read before the dialog opens, so the delete uses the row the user
            // pressed.
            final String source = programNames.get(i);
            final String type = programContents.get(i).getType();
            new AlertDialog.Builder(getActivity())
                    .setTitle("警告!!!")
                    .setIcon(R.drawable.icon_delete)
                    .setMessage("确定要删除" + programContents.get(i).getName() + "该节目么？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (dialog != null)
                                dialog.dismiss();
                        }

                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            programHelper.deleteVsn(serverIp, type, source);
                            // The delete runs on the handler thread. List and adapter changes are
                            // sent back to the UI thread through the row's view; the activity may
                            // be gone by then.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Snackbar
                                            .make(view, "节目:" + programContents.get(i).getName() + " 删除成功!", Snackbar.LENGTH_LONG)
                                            .setAction("Action", null).show();
                                    // Both parallel lists lose index i, and the adapter is then
                                    // refreshed; the Snackbar above reads the name before the
                                    // removal.
                                    programContents.remove(i);
                                    programNames.remove(i);
                                    adapter.update(programContents, programTypes, playingProgram);
                                }
                            });

                        }
                    });
                }
            }).show();


            // Returning true consumes the long press, so the row's click handler does not also
            // fire.
            flag = true;
            return flag;
        }
    }


    private class ProgramClickListener implements AdapterView.OnItemClickListener {
        private DynamicListView listView;

        ProgramClickListener(DynamicListView listView) {
            this.listView = listView;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row is marked selected, and activation is posted to the handler thread with the
            // name taken from programNames.
            view.setSelected(true);

            final String source = programNames.get(i);
            final String type = programContents.get(i).getType();

            Log.i("ProgramManagerFragment", "source:" + source);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    programHelper.activateVsn(serverIp, type, source);
                }

            });

        }
    }

    /**
     * Called by the swipe-undo adapter once a dismissal is final, with the positions removed.
     */
    private class ProgramDismissCallback implements com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback {

        private ArrayAdapter<String> dismissAdapter;

        ProgramDismissCallback(ArrayAdapter<String> dismissAdapter) {
            this.dismissAdapter = dismissAdapter;
        }


        @Override
        public void onDismiss(ViewGroup viewGroup, int[] ints) {

            // Null entries are skipped. Each remaining program is deleted through ledApi using the
            // application's terminal IP, and deletePosition ends up holding the last position
            // handled.
            for (int position : ints) {
                if (app.programs.get(position) == null) {
                    continue;
                }
                String ip = app.terminateInfo.getIpAddress();
                ledApi.deleteProgram(ip, app.programs.get(position));
                deletePosition = position;
            }

        }


    }


    class HttpFetchTask extends AsyncTask<Object, Object, byte[]> {

        private String url;
        private DataLoadListener listener;

        public HttpFetchTask(String url, DataLoadListener listener) {
            this.url = url;
            this.listener = listener;
        }


        protected void deliverResult(byte[] response) {
            // A null result, from an empty URL or a failed download, is dropped and the listener
            // is never called.
            if (response != null) {
                // The bytes are decoded with the platform default charset.
                String st = new String(response);
                listener.onResponse(st);
            }
        }

        protected byte[] fetchBytes(Object... params) {
            // An empty URL skips the network call and yields null.
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            return HttpUtils.download(url);
        }

        @Override
        protected byte[] doInBackground(Object[] params) {
            // Runs on the AsyncTask background thread; the result goes to onPostExecute on the
            // main thread.
            return fetchBytes(params);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            deliverResult(bytes);
        }
    }

    public interface DataLoadListener {

        void onResponse(String response);
    }

    /**
     * Each group's type is copied onto every item in it, since clicks and deletes read the type
     * from the item. Items are appended in group order, and then the playing program is
     * highlighted. A body that is not such JSON, such as an error page, leaves the list empty.
     */
    private void parsePrograms(String data) {
        Gson gson = new Gson();
        TerminalPrograms tp;
        try {
            // Malformed JSON raises a subclass of JsonParseException, so it lands in the catch.
            tp = gson.fromJson(data, TerminalPrograms.class);
        } catch (JsonParseException e) {
            // The return comes before any list change, so the list fetchPrograms emptied stays
            // empty.
            return;
        }

        playingProgram = tp.getPlaying();

        List<ProgramsContents> contents = tp.getContents();
        for (ProgramsContents pc : contents) {
            String type = pc.getType();
            List<ProgramContent> programList = pc.getContent();
            for (ProgramContent source : programList) {
                source.setType(type);
                // This appends to the current programs list, which the caller in fetchPrograms has
                // confirmed is the one this request was made for.
                programs.add(source);
                Log.i("ProgramManagerFragment", source.getType() + ":" + source.getName());
            }
        }
        programsAdapter.setPrograms(programs);
        // The currently playing program is highlighted after the rows are set, so its position is
        // found in the new data.
        programsAdapter.selectProgram(playingProgram);
    }
}
