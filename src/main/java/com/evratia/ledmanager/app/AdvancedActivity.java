/*
 * Runs the main screen: a navigation drawer listing recently used LED terminals and program files,
 * next to a fragment container that shows the terminal list, program editor, terminal handle or
 * language screen. onCreate restores both lists from preferences, binds the device service and
 * wires up the drawer, and onPause clears the current and online flags and saves the lists back.
 * The service handler and EventBus subscribers bring in search results and per-terminal
 * timestamps. updateTerminalState turns those timestamps into online flags on a repeating tick,
 * while checkTerminalHandle polls the opened terminal and raises an offline dialog. Selecting a
 * drawer entry clears the current flags, marks the chosen entry and swaps the fragment; clicks add
 * entries at the front and trim lists above ten.
 */
package com.evratia.ledmanager.app;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.commondata.LedTerminateInfoList;
import com.evratia.ledmanager.LedDeviceApi;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.DrawerProgramAdapter;
import com.evratia.ledmanager.adapter.ProgramActionListener;
import com.evratia.ledmanager.adapter.TerminalActionListener;
import com.evratia.ledmanager.adapter.TerminalDrawerAdapter;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.evratia.ledmanager.app.setting.LanguageFragment;
import com.evratia.ledmanager.app.model.OperateSearchTerminal;
import com.evratia.ledmanager.app.model.ScreenshotSize;
import com.evratia.ledmanager.app.model.VsnFile;
import com.evratia.ledmanager.app.terminal.TerminalListFragment;
import com.evratia.ledmanager.app.terminalEditProgram.EditProgramsFragment;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramEditorFragment;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.app.terminalHandle.TerminalHandleFragment;
import com.evratia.ledmanager.base.FragmentSwitcher;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.service.BaseService;
import com.evratia.ledmanager.service.ServiceClassHolder;
import com.evratia.ledmanager.ui.DialogFactory;
import com.evratia.ledmanager.util.NetworkUtils;
import com.evratia.ledmanager.util.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drawer callbacks through ProgramActionListener and TerminalActionListener from the two
 * drawer adapters, and navigation radio clicks through onClick.
 */
public class AdvancedActivity extends BaseActivity implements View.OnClickListener, ProgramActionListener, TerminalActionListener
{
    private static final String TAG = "AdvancedActivity";

    /**
     * Stores the "terminal_list" and "program_list" JSON strings; they are read in onCreate and
     * loadProgramList and written in onPause.
     */
    private PreferenceHelper prefs;

    private DrawerLayout drawerLayout;

    private com.mikepenz.materialdrawer.AccountHeader accountHeader = null;

    /**
     * onBackPressed closes this drawer only when it is non-null and open; otherwise the back press
     * goes to the superclass.
     */
    private com.mikepenz.materialdrawer.Drawer drawer = null;

    private com.mikepenz.materialdrawer.Drawer drawerSecondary = null;

    /**
     * Built lazily on the first showAuthDialog call and reused afterwards.
     */
    private Dialog authDialog;

    /**
     * Built once in showOfflineDialog; while it is showing, checkTerminalHandle stops rescheduling
     * itself.
     */
    private AlertDialog offlineDialog;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts reach it only while the
     * activity is resumed.
     */
    private BroadcastReceiver connectBreakReceiver;

    /**
     * Passed to the service in onServiceConnected so that service messages are handled on the main
     * thread; it also runs the delayed state-tick and terminal-check runnables.
     */
    protected AdvancedActivity.ActivityHandler handler = new AdvancedActivity.ActivityHandler(this);

    /**
     * Null until the binding completes and again after a disconnect; searchTerminals checks it
     * before every send.
     */
    private LedDeviceApi searchService;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The service from the binder is stored in this field and in the application's ledApi,
            // so other components reach the same instance.
            searchService = ((LedApplication) getApplication()).ledApi = ((BaseService.ServiceBinder) service)
                    .getService();
            if (searchService != null)
            {
                // eventSubject receives an ActivityEvent of type 0 with no message once the
                // service is available.
                eventSubject.sendMessage(new ActivityEvent(0, null));

                // 将Handler对象设置给服务层的searcher
                searchService.setHandler(handler);

                // 检测网络是否可用
                if (NetworkUtils.isNetworkAvailable(AdvancedActivity.this))
                {
                    // The terminal list fragment is refreshed only when it is on screen, because a
                    // search can only run now that the service exists.
                    if (fragmentHelper.isFragmentVisible("terminal_list"))
                    {
                        TerminalListFragment terminalListFragment = (TerminalListFragment) fragmentHelper
                                .findFragment("terminal_list");
                        terminalListFragment.refresh();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // After this, searchTerminals does nothing until the service connects again.
            searchService = null;
        }
    };

    private RecyclerView terminalRecycler;

    private TerminalDrawerAdapter terminalAdapter;

    /**
     * Recent terminals, newest first. The same list object is handed to terminalAdapter, so
     * changes here appear after notifyDataSetChanged.
     */
    private ArrayList<LedTerminateInfo> terminalList;

    /**
     * Holds the terminal list decoded from handler message 2.
     */
    private ArrayList<LedTerminateInfo> historyList;

    /**
     * Set by onDrawerOpened and consumed by the next onDrawerStateChanged. While it is true,
     * updateTerminalState uses the short 1000 ms tick.
     */
    private boolean drawerOpened;

    /**
     * Set by onDrawerClosed so that the next state change refreshes the terminal list fragment
     * once.
     */
    private boolean drawerJustClosed = false;

    /**
     * Queried on a background thread for a terminal's screen dimensions.
     */
    private DeviceApiClient terminalFetcher;

    /**
     * Tracks the container fragments under the tags "terminal_list", "edit_program",
     * "program_editor", "terminal_handle" and "language".
     */
    private FragmentSwitcher fragmentHelper;

    private ImageView terminalSeekImage;

    private AnimationDrawable seekAnimation;

    private ImageView screenshotView;

    private ImageView screenshotCover;

    private RadioGroup navRadioGroup;

    private RadioButton radioSearchTerminal;

    private RadioButton radioEditProgram;

    private RadioButton radioLanguage;

    private RecyclerView programRecycler;

    private DrawerProgramAdapter programAdapter;

    /**
     * Recently opened program files, newest first, shared with programAdapter in the same way
     * terminalList is shared with terminalAdapter.
     */
    private List<VsnFile> programList;

    /**
     * Only a false argument has an effect: it restores the colorPrimaryDark cover when leaving the
     * screenshot view. getScreenShotSize sets the darker screenshot cover itself.
     */
    private void updateCoverColor(boolean isCoverShown)
    {
        if (!isCoverShown)
        {
            int mTransColor = getResources().getColor(R.color.colorPrimaryDark);
            screenshotCover.setBackgroundColor(mTransColor);
        }
    }

    /**
     * Reposted only by updateTerminalState, so the tick runs only while that method keeps
     * scheduling it.
     */
    Runnable stateTickRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateTerminalStateByTime();
        }
    };

    /**
     * Posted by scheduleTerminalCheck 6000 ms after each scheduling.
     */
    Runnable checkTerminalRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            checkTerminalHandle();
        }
    };

    /**
     * Set in switchHandleFragment and used by getScreenShotSize as the start of the subtitle.
     */
    private String currentTerminalIp;

    /**
     * Fetches the dimension JSON off the main thread, then parses it on the UI thread and stores
     * width and height as strings on the application.
     */
    private void loadScreenSize(final String ip)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                final String json = terminalFetcher.fetchDimension(ip);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // A reply without a "width" or "height" key throws JSONException,
                            // which is only printed, so the earlier width and height stay in
                            // place.
                            JSONObject jobj = new JSONObject(json);
                            LedApplication.getInstance().screenWidth = jobj.getString("width");
                            LedApplication.getInstance().screenHeight = jobj.getString("height");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Three cases: a null terminal goes to the terminal list; the terminal already open in the
     * handle fragment only closes the drawer; any other terminal becomes current and its handle
     * fragment is opened.
     */
    @Override
    public void onOnlineTerminalClick(final LedTerminateInfo terminal)
    {
        if (terminal == null)
        {
            showTerminalList();
        }
        else if (fragmentHelper.isFragmentVisible("terminal_handle")
                && LedApplication.getInstance().terminateInfo != null
                && LedApplication.getInstance().terminateInfo.equals(terminal))
        {
            // The same terminal is already on screen, so no fragment is rebuilt.
            drawerLayout.closeDrawers();
        }
        else
        {
            // Every current flag is cleared first, so after the branch below at most one terminal
            // and no program is marked current.
            clearCurrentTerminal();
            clearProgramSelected();

            navRadioGroup.clearCheck();

            // The terminal is still the application's current one but another screen is showing:
            // only its list entry is marked again, and the size fetch and list insertion are
            // skipped.
            if (LedApplication.getInstance().terminateInfo != null
                    && LedApplication.getInstance().terminateInfo.equals(terminal))
            {
                // The flag is set on the equal list entry, which may be a different object from
                // the argument.
                for (int i = 0; i < terminalList.size(); i++)
                {
                    if (terminalList.get(i).equals(terminal))
                    {
                        terminalList.get(i).setCurrentTerminal(true);
                        break;
                    }
                }
            }
            else
            {
                // A different terminal: its screen size is fetched asynchronously and it becomes
                // the application's current terminal.
                loadScreenSize(terminal.getIpAddress());

                terminal.setCurrentTerminal(true);
                LedApplication.getInstance().terminateInfo = terminal;
                // Duplicates are detected by name and IP. New entries go to the front; with ten
                // entries already listed, the add makes eleven and the last one is removed.
                if (!isTerminalInList(terminal))
                {
                    this.terminalList.add(0, terminal);
                    if (terminalList.size() > 10)
                    {
                        terminalList.remove(terminalList.size() - 1);
                    }
                }
            }

            // The action bar shows the terminal's name as the title and its IP as the subtitle.
            getSupportActionBar().setTitle(terminal.getStrName());
            getSupportActionBar().setSubtitle(terminal.getIpAddress());
            this.terminalAdapter.setTerminals(terminalList);
            this.terminalAdapter.notifyDataSetChanged();
            programAdapter.notifyDataSetChanged();

            // switchHandleFragment also starts the 6000 ms offline check for this terminal.
            switchHandleFragment(terminal.getIpAddress());
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Matches on both name and IP rather than on equals, so an entry with the same IP but another
     * name counts as absent. A null or empty list gives false.
     */
    private boolean isTerminalInList(LedTerminateInfo terminal)
    {
        boolean isExist = false;
        if (terminalList != null && !terminalList.isEmpty())
        {
            for (int i = 0; i < terminalList.size(); i++)
            {
                if (terminal.getStrName().equals(terminalList.get(i).getStrName())
                        && terminal.getIpAddress().equals(terminalList.get(i).getIpAddress()))
                {
                    isExist = true;
                    return isExist;
                }
            }
        }
        return isExist;
    }

    /**
     * Acts only when the removed terminal is the one open in the handle fragment. It chooses a
     * replacement in order: the previous index, the same index, then index 0, each only if online.
     * Otherwise it shows the terminal list. Example: removal at 3 tries index 2, then 3, then 0.
     */
    @Override
    public void onTerminalRemoved(LedTerminateInfo removed, int removePosition)
    {
        if (fragmentHelper.isFragmentVisible("terminal_handle")
                && LedApplication.getInstance().terminateInfo.equals(removed))
        {
            LedApplication.getInstance().terminateInfo = null;

            // The bounds checks keep the index valid when removePosition is 0 or lies past the
            // current list end.
            if ((removePosition - 1) >= 0 && (removePosition - 1) < terminalList.size()
                    && terminalList.get(removePosition - 1).isOnline())
            {
                onOnlineTerminalClick(terminalList.get(removePosition - 1));
            }
            else if (removePosition < terminalList.size() && terminalList.get(removePosition).isOnline())
            {
                onOnlineTerminalClick(terminalList.get(removePosition));
            }
            else if (terminalList.size() > 0 && terminalList.get(0).isOnline())
            {
                onOnlineTerminalClick(terminalList.get(0));
            }
            else
            {
                showTerminalList();
            }
        }
    }

    /**
     * Offers a dismiss button and a remove button. Remove deletes by the position captured when
     * the entry was clicked.
     */
    @Override
    public void onOfflineTerminalClick(LedTerminateInfo terminal, final int position)
    {
        new AlertDialog.Builder(this).setTitle(terminal.getStrName() + getString(R.string.str_offline))
                .setPositiveButton(getString(R.string.str_confirm), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }).setNeutralButton(getString(R.string.str_remove), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        terminalList.remove(position);
                        terminalAdapter.setTerminals(terminalList);
                        terminalAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Override
    public void onProgramSelected(VsnFile program)
    {
        // Leaving any screenshot view: the cover and the opaque action bar color are restored
        // before the editor opens.
        updateCoverColor(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorPrimary)));

        if (program != null)
        {
            Log.d(TAG, "onProgramSelected, vsn file:" + program.getName());
            // Counts as already open only when a same-named entry is also flagged current;
            // together with a visible editor, the drawer just closes.
            boolean isProgramExist = false;
            for (int i = 0; i < programList.size(); i++)
            {
                if (programList.get(i).getName().equals(program.getName()) && programList.get(i).isCurrentProgram())
                {
                    isProgramExist = true;
                    break;
                }
            }

            if (isProgramExist && fragmentHelper.isFragmentVisible("program_editor"))
            {
                drawerLayout.closeDrawers();
                return;
            }

            // A program without a path is ignored and the drawer stays open.
            if (program.getFilePath() == null || program.getFilePath().equals(""))
            {
                return;
            }

            File file = new File(program.getFilePath());
            if (file.exists())
            {
                // Only program flags are cleared here; the terminal flags are left as they are.
                clearProgramSelected();
                // contains relies on VsnFile.equals, but the entry to mark is then found by name.
                if (programList.contains(program))
                {
                    for (int i = 0; i < programList.size(); i++)
                    {
                        if (programList.get(i).getName().equals(program.getName()))
                        {
                            programList.get(i).setCurrentProgram(true);
                            break;
                        }
                    }
                }
                else
                {
                    // New programs go to the front and the list is trimmed to ten, as with
                    // terminals.
                    program.setCurrentProgram(true);
                    programList.add(0, program);
                    if (programList.size() > 10)
                    {
                        programList.remove(programList.size() - 1);
                    }
                }
                programAdapter.setPrograms(programList);
                programAdapter.notifyDataSetChanged();

                // A new editor fragment is created from the file path, replacing any editor
                // already shown.
                fragmentHelper.replaceFragment("program_editor", R.id.fragment_container,
                        ProgramEditorFragment.newInstanceFromFile(program.getFilePath()));
                terminalAdapter.notifyDataSetChanged();

                navRadioGroup.clearCheck();
            }
            else
            {
                // The file no longer exists on disk, so its entry is dropped instead of being
                // opened.
                programList.remove(program);
                programAdapter.setPrograms(programList);
                programAdapter.notifyDataSetChanged();
            }
            drawerLayout.closeDrawers();
        }
        else
        {
            Log.d(TAG, "onProgramSelected, vsn file == null");
            showProgramEditor();
        }
    }

    /**
     * An entry with that name is dropped, and only the first such match. The adapter
     * is refreshed only when something was removed.
     */
    @Override
    public void onFileDeleted(String name)
    {
        // A null or empty list returns at once.
        if (programList == null || programList.isEmpty()) return;

        boolean isExist = false;
        for (int i = 0; i < programList.size(); i++)
        {
            if (programList.get(i).getName().equals(name))
            {
                programList.remove(i);
                isExist = true;
                break;
            }
        }
        if (isExist)
        {
            programAdapter.setPrograms(programList);
            programAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Renames the first entry with oldName and rewrites its path through setFilePathByName; the
     * adapter is refreshed only when such an entry exists.
     */
    @Override
    public void onFileRenamed(String oldName, String newName)
    {
        if (programList == null || programList.isEmpty()) return;

        boolean isExist = false;
        for (int i = 0; i < programList.size(); i++)
        {
            if (programList.get(i).getName().equals(oldName))
            {
                programList.get(i).setName(newName);
                programList.get(i).setFilePathByName(oldName, newName);
                isExist = true;
                break;
            }
        }
        if (isExist)
        {
            programAdapter.setPrograms(programList);
            programAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When the deleted program is the one open in the editor, the screen falls back to the program
     * list.
     */
    @Override
    public void onProgramDeleted(VsnFile program)
    {
        if (fragmentHelper.isFragmentVisible("program_editor") && program.isCurrentProgram())
        {
            showProgramEditor();
        }
    }

    /**
     * A new file becomes the newest entry, marked current; the list is created if null and trimmed
     * to ten.
     */
    @Override
    public void onFileCreated(String name, String directory)
    {
        navRadioGroup.clearCheck();
        VsnFile program = new VsnFile(name, directory);
        program.setCurrentProgram(true);
        if (programList == null)
        {
            programList = new ArrayList<VsnFile>();
        }
        programList.add(0, program);
        if (programList.size() > 10)
        {
            programList.remove(programList.size() - 1);
        }
        programAdapter.setPrograms(programList);
        programAdapter.notifyDataSetChanged();
    }

    public ArrayList<LedTerminateInfo> getHistoryList()
    {
        return historyList;
    }

    public void setHistoryList(ArrayList<LedTerminateInfo> historyList)
    {
        this.historyList = historyList;
    }

    /**
     * Opens an empty editor; flag, width and height go unchanged to
     * ProgramEditorFragment.newInstance.
     */
    public void createProgram(boolean flag, int width, int height)
    {
        updateCoverColor(false);
        fragmentHelper.replaceFragment("program_editor", R.id.fragment_container,
                ProgramEditorFragment.newInstance(flag, width, height));
    }

    /**
     * Returns false when the editor is not visible; otherwise it returns the editor's
     * recordUndoState result.
     */
    public boolean updateRegion(RegionView regionView, ProgramForGson.Region regionInfo, int index)
    {
        return fragmentHelper.isFragmentVisible("program_editor")
                ? ((ProgramEditorFragment) fragmentHelper.findFragment("program_editor")).recordUndoState(regionView,
                        regionInfo, index) : false;
    }

    /**
     * Sends the IP of every listed terminal to the service for probing; replies update
     * generateTime through receiveLedTerminateInfo. An empty list sends nothing.
     */
    public void checkOnlineState()
    {
        Log.d(TAG, "checkOnlineState");

        if (terminalList == null || terminalList.isEmpty())
        {
            return;
        }

        ArrayList<String> ipList = new ArrayList<String>();
        for (int i = 0; i < terminalList.size(); i++)
        {
            ipList.add(terminalList.get(i).getIpAddress());
        }
        Log.d(TAG, "searchTerminate, ip list size:" + ipList.size());

        searchTerminals(ipList);
    }

    /**
     * Reuses an existing list fragment through showOnly and creates one only on the first visit.
     * Because no terminal or program is open afterwards, all current flags are cleared.
     */
    public void showTerminalList()
    {
        updateCoverColor(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorPrimary)));

        if (!radioSearchTerminal.isChecked())
        {
            radioSearchTerminal.setChecked(true);
        }

        getSupportActionBar().setTitle(R.string.terminal_list);
        getSupportActionBar().setSubtitle("");
        if (fragmentHelper.hasFragment("terminal_list"))
        {
            if (!fragmentHelper.isFragmentVisible("terminal_list"))
            {
                fragmentHelper.showOnly("terminal_list");
            }
        }
        else
        {
            fragmentHelper.showFragment("terminal_list", R.id.fragment_container, new TerminalListFragment());
        }
        clearCurrentTerminal();
        clearProgramSelected();
        terminalAdapter.notifyDataSetChanged();
        programAdapter.notifyDataSetChanged();

        drawerLayout.closeDrawers();
    }

    /**
     * Works like showTerminalList for the "edit_program" screen, also clearing both kinds of
     * current flag.
     */
    public void showProgramEditor()
    {
        updateCoverColor(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorPrimary)));

        if (!radioEditProgram.isChecked())
        {
            radioEditProgram.setChecked(true);
        }

        getSupportActionBar().setTitle(R.string.edit_program);
        getSupportActionBar().setSubtitle("");
        if (fragmentHelper != null)
        {
            if (fragmentHelper.hasFragment("edit_program"))
            {
                if (!fragmentHelper.isFragmentVisible("edit_program"))
                {
                    fragmentHelper.showOnly("edit_program");
                }
            }
            else
            {
                fragmentHelper.showFragment("edit_program", R.id.fragment_container, new EditProgramsFragment());
            }
        }
        clearCurrentTerminal();
        clearProgramSelected();
        terminalAdapter.notifyDataSetChanged();
        programAdapter.notifyDataSetChanged();
        drawerLayout.closeDrawers();
    }

    /**
     * Does nothing when the service is unbound or the network is unavailable; the caller gets no
     * signal either way.
     */
    public void searchTerminals(ArrayList<String> ipList)
    {
        if (searchService != null)
        {
            if (NetworkUtils.isNetworkAvailable(this))
            {
                this.searchService.sendAll(ipList);
            }
        }
    }

    public void setDrawerLocked(boolean lock)
    {
        // When locked, the drawer is held closed and cannot be opened by swiping.
        int mode = !lock ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        drawerLayout.setDrawerLockMode(mode);
    }

    /**
     * Each call builds a new TerminalHandleFragment for the IP, records the IP for the screenshot
     * subtitle and restarts the offline check.
     */
    public void switchHandleFragment(String ipAddress)
    {
        Log.d(TAG, "switchHandleFragment, Terminal:" + ipAddress);

        updateCoverColor(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorPrimary)));

        currentTerminalIp = ipAddress;
        if (fragmentHelper != null)
        {
            fragmentHelper.replaceFragment("terminal_handle", R.id.fragment_container,
                    TerminalHandleFragment.newInstance(ipAddress));
        }

        scheduleTerminalCheck();
    }

    public Fragment findFragment(String tag)
    {
        return fragmentHelper.findFragment(tag);
    }

    /**
     * EventBus subscriber. It applies only while the handle fragment is visible and shows the
     * screenshot behind a transparent action bar with a tinted cover. The subtitle is the IP
     * followed by the size's toString.
     */
    @Subscribe
    public void getScreenShotSize(ScreenshotSize screenshotSize)
    {
        Log.d(TAG, "get screenshot size...");

        if (fragmentHelper.isFragmentVisible("terminal_handle"))
        {
            getSupportActionBar().setSubtitle(currentTerminalIp + screenshotSize.toString());

            Drawable bitmap = screenshotSize.getDrawable();
            screenshotView.setImageDrawable(bitmap);

            screenshotCover.setBackgroundColor(getResources().getColor(R.color.color_img_cover));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.transparent)));
            // Zero elevation removes the action bar shadow over the screenshot.
            getSupportActionBar().setElevation(getResources().getDimension(R.dimen.dp_0));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);

        // Only request code 11 with RESULT_OK and non-null data is handled.
        if (requestCode == 11 && resultCode == RESULT_OK && data != null)
        {
            boolean changedTerminalName = data.getBooleanExtra("changed_terminal_name", false);
            boolean changedSenderCardConfig = data.getBooleanExtra("changed_sender_card_config", false);
            String newTermName = data.getStringExtra("new_terminal_name");
            Log.d("newTermName", "newTermName:" + newTermName);
            // A name change takes precedence: when it applies, the sender-card branch is skipped.
            if (changedTerminalName && !newTermName.equals(""))
            {
                Log.d(TAG, "onActivityResult, changedTerminalName == true");
                // 更改当前终端的名字，而终端IP不变
                LedApplication.getInstance().terminateInfo.setStrName(newTermName);
                getSupportActionBar().setTitle(LedApplication.getInstance().terminateInfo.getStrName());

                // size() serves as the "not found" value. The entry is located by its IP, because
                // the rename leaves the IP unchanged (onPause has cleared the current flags).
                int currentTermIndex = terminalList.size();
                for (int i = 0; i < terminalList.size(); i++)
                {
                    if (LedApplication.getInstance().terminateInfo.getIpAddress().equals(
                            terminalList.get(i).getIpAddress()))
                    {
                        currentTermIndex = i;
                        break;
                    }
                }

                if (currentTermIndex < terminalList.size())
                {
                    terminalList.get(currentTermIndex).setStrName(LedApplication.getInstance().terminateInfo.getStrName());
                    // The renamed entry is marked online at once and the drawer is redrawn.
                    terminalList.get(currentTermIndex).setOnline(true);
                    terminalAdapter.setTerminals(terminalList);
                    terminalAdapter.notifyDataSetChanged();
                }
            }
            else if (changedSenderCardConfig)// 卡配置信息被改变
            {
                Log.d(TAG, "onActivityResult, changedSenderCardConfig == true");
                // The handle fragment reloads so that it reads the changed card configuration.
                if (fragmentHelper != null && fragmentHelper.hasFragment("terminal_handle"))
                {
                    TerminalHandleFragment terminalHandleFragment = (TerminalHandleFragment) fragmentHelper
                            .findFragment("terminal_handle");
                    terminalHandleFragment.reloadFragment();
                }
            }

            // 检查在线状态
            if (fragmentHelper != null && fragmentHelper.hasFragment("terminal_handle"))
            {
                checkOnlineState();
                scheduleTerminalCheck();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        if (drawer != null && drawer.isDrawerOpen())
        {
            drawer.closeDrawer();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Handles the three navigation radio buttons; any other view id is ignored.
        switch (v.getId())
        {
            case R.id.label_search_terminal:
                showTerminalList();
                break;
            case R.id.label_edit_program:
                showProgramEditor();
                break;
            case R.id.label_language:
                // The language screen follows the same steps as showTerminalList, using the
                // "language" tag.
                updateCoverColor(false);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.colorPrimary)));

                if (!radioLanguage.isChecked())
                {
                    radioLanguage.setChecked(true);
                }

                getSupportActionBar().setTitle(R.string.language_switcher);
                getSupportActionBar().setSubtitle("");
                if (fragmentHelper.hasFragment("language"))
                {
                    if (!fragmentHelper.isFragmentVisible("language"))
                    {
                        fragmentHelper.showOnly("language");
                    }
                }
                else
                {
                    fragmentHelper.showFragment("language", R.id.fragment_container, new LanguageFragment());
                }
                clearCurrentTerminal();
                clearProgramSelected();
                terminalAdapter.notifyDataSetChanged();
                programAdapter.notifyDataSetChanged();
                drawerLayout.closeDrawers();
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the list entries but removes their current marks; a null or empty list is left as is.
     */
    private void clearCurrentTerminal()
    {
        if (terminalList != null && !terminalList.isEmpty())
        {
            for (int i = 0; i < terminalList.size(); i++)
            {
                terminalList.get(i).setCurrentTerminal(false);
            }
        }
    }

    /**
     * The same for programs: entries stay, their current marks are removed.
     */
    private void clearProgramSelected()
    {
        Log.d(TAG, "clearProgramSelected...");
        if (programList != null && !programList.isEmpty())
        {
            for (int i = 0; i < programList.size(); i++)
            {
                programList.get(i).setCurrentProgram(false);
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.DONUT)
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advance_activity_layout);
        // A translucent status bar lets the screenshot and toolbar extend under it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Paired with unregister in onDestroy; the subscriber methods below depend on it.
        EventBus.getDefault().register(this);

        terminalSeekImage = (ImageView) findViewById(R.id.terminal_seek);
        terminalSeekImage.bringToFront();

        // The intro animation is stopped after the sum of all frame durations plus 1000 ms; for
        // example, four 200 ms frames give 1800 ms before the image is hidden.
        seekAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.terminal_seacher);
        terminalSeekImage.setImageDrawable(seekAnimation);
        seekAnimation.start();
        int totalDuration = 0;
        for (int i = 0; i < seekAnimation.getNumberOfFrames(); i++)
        {
            totalDuration += seekAnimation.getDuration(i);
        }
        totalDuration += 1000;
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                seekAnimation.stop();
                // Released once stopped, since the animation is not played again.
                seekAnimation = null;
                terminalSeekImage.setVisibility(View.INVISIBLE);
            }
        }, totalDuration);

        // Must exist before the fragment calls below and before any service callback that looks up
        // fragments.
        fragmentHelper = new FragmentSwitcher(this);

        // Only created here; registration waits for onResume.
        connectBreakReceiver = new ConnectBreakReceiver();

        Intent intent = new Intent(this, ServiceClassHolder.getServiceClass());
        // BIND_AUTO_CREATE starts the service if needed. The handler is attached later in
        // onServiceConnected, not here.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // 处理Android头部标题栏样式
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_advance_activity);
        // A toolbar tap calls hideLayerAndRename, but only while the program editor is visible.
        toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                android.support.v4.app.Fragment programEditor = fragmentHelper.findFragment("program_editor");
                if (programEditor != null && programEditor.isVisible())
                {
                    ((ProgramEditorFragment) programEditor).hideLayerAndRename();
                }
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.terminal_list);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navRadioGroup = (RadioGroup) findViewById(R.id.nav_list);
        radioSearchTerminal = (RadioButton) findViewById(R.id.label_search_terminal);
        radioEditProgram = (RadioButton) findViewById(R.id.label_edit_program);
        radioLanguage = (RadioButton) findViewById(R.id.label_language);

        radioSearchTerminal.setOnClickListener(this);
        radioEditProgram.setOnClickListener(this);
        radioLanguage.setOnClickListener(this);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_item_action_bar_drawer_desc, R.string.drawer_item_action_bar_drawer_desc);
        // Syncs the toggle with the drawer state so the toolbar shows the drawer indicator.
        actionBarDrawerToggle.syncState();

        // The terminal list is the start screen; a fragment already present under that tag is
        // reused.
        if (fragmentHelper != null)
        {
            if (fragmentHelper.hasFragment("terminal_list"))
            {
                fragmentHelper.showOnly("terminal_list");
            }
            else
            {
                fragmentHelper.showFragment("terminal_list", R.id.fragment_container, new TerminalListFragment());
            }
        }

        prefs = PreferenceHelper.getInstance(this, null);
        // The empty list is the fallback: Gson returns null for an empty saved string, the next
        // call then throws, and the catch keeps this list.
        terminalList = new ArrayList<LedTerminateInfo>();
        try
        {
            Gson gsonTerminals = new Gson();
            String terminalsJson = prefs.getString("terminal_list", "");
            LedTerminateInfoList savedTerminals = gsonTerminals.fromJson(terminalsJson, LedTerminateInfoList.class);
            terminalList = savedTerminals.getTerminateList();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        terminalRecycler = (RecyclerView) findViewById(R.id.drawer_terminal_list);
        terminalRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the same list object, so later edits to terminalList only need a
        // notifyDataSetChanged.
        terminalAdapter = new TerminalDrawerAdapter(this, terminalList);
        terminalAdapter.setListener(this);
        terminalRecycler.setAdapter(terminalAdapter);

        terminalFetcher = new DeviceApiClient(this);

        drawerOpened = false;
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                Log.d(TAG, "onDrawerSlide");
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {
                Log.d(TAG, "onDrawerOpened");
                drawerOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView)
            {
                Log.d(TAG, "onDrawerClosed");
                drawerJustClosed = true;
            }

            @Override
            public void onDrawerStateChanged(int newState)
            {
                Log.d(TAG, "onDrawerStateChanged, newState:" + newState);

                // The first state change after an opening probes the terminals and starts the
                // tick. Because drawerOpened is still true during updateTerminalState, the first
                // tick comes after 1000 ms and later ticks after 3000 ms.
                if (drawerOpened)
                {
                    checkOnlineState();
                    updateTerminalState();
                    drawerOpened = false;
                }
                else if (drawerJustClosed)
                {
                    // The first state change after a close refreshes the list fragment, if it is
                    // showing.
                    if (fragmentHelper.isFragmentVisible("terminal_list"))
                    {
                        TerminalListFragment terminalListFragment = (TerminalListFragment) fragmentHelper
                                .findFragment("terminal_list");
                        terminalListFragment.refresh();
                    }

                    drawerJustClosed = false;
                }
            }
        });

        screenshotView = (ImageView) findViewById(R.id.terminal_screenshot);
        screenshotCover = (ImageView) findViewById(R.id.terminal_screenshot_cover);
        // Initial cover color; updateCoverColor restores the same color after a screenshot has
        // been shown.
        screenshotCover.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        programRecycler = (RecyclerView) findViewById(R.id.drawer_program_list);
        programRecycler.setLayoutManager(new LinearLayoutManager(this));

        // Starts empty; loadProgramList replaces it only when the saved JSON parses to a non-null
        // list.
        programList = new ArrayList<VsnFile>();
        loadProgramList();
        programAdapter = new DrawerProgramAdapter(this, programList);
        programAdapter.setListener(this);
        programRecycler.setAdapter(programAdapter);
    }

    /**
     * Reads the saved program list through a TypeToken because the JSON is a bare array; a parse
     * failure is printed and the current list kept.
     */
    private void loadProgramList()
    {
        String programListJson = prefs.getString("program_list", "");
        try
        {
            TypeToken<List<VsnFile>> collectionType = new TypeToken<List<VsnFile>>()
            { };
            List<VsnFile> savedPrograms = new ArrayList<VsnFile>();
            savedPrograms = new Gson().fromJson(programListJson, collectionType.getType());
            if (savedPrograms != null)
            {
                programList = savedPrograms;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Balances the register in onCreate so that no events reach the destroyed activity.
        EventBus.getDefault().unregister(this);

        // Balances the bindService in onCreate.
        unbindService(serviceConnection);
    }

    /**
     * Only updateTerminalState reposts stateTickRunnable. When drawerLayout.isDrawerOpen(Gravity.START) is
     * false the tick chain ends here and restarts only from the drawer listener.
     */
    private void updateTerminalStateByTime()
    {
        Log.d(TAG, "updateTerminalStateByTime");
        if (drawerLayout.isDrawerOpen(Gravity.START))
        {
            updateTerminalState();
        }
    }

    /**
     * An entry counts as online if its generateTime is within 4000 ms of now, or if it is the
     * current terminal. Example: heard 2500 ms ago is online, 5000 ms ago is offline. The adapter
     * is redrawn only when a flag changed, and the tick is always reposted, even for an empty
     * list.
     */
    private void updateTerminalState()
    {
        Log.d(TAG, "updateTerminalState");

        if (terminalList == null || terminalList.isEmpty())
        {
            handler.removeCallbacks(stateTickRunnable);
            handler.postDelayed(stateTickRunnable, drawerOpened ? 1000 : 3000);
            return;
        }

        boolean needUpdate = false;
        for (int i = 0; i < terminalList.size(); i++)
        {
            if (Math.abs(terminalList.get(i).generateTime - System.currentTimeMillis()) < 4000
                    || terminalList.get(i).isCurrentTerminal())
            {
                if (!terminalList.get(i).isOnline())
                {
                    terminalList.get(i).setOnline(true);
                    needUpdate = true;
                }
            }
            else if (terminalList.get(i).isOnline())
            {
                terminalList.get(i).setOnline(false);
                needUpdate = true;
            }
        }

        if (needUpdate)
        {
            terminalAdapter.setTerminals(terminalList);
            terminalAdapter.notifyDataSetChanged();
        }

        // Removing first keeps at most one pending tick.
        handler.removeCallbacks(stateTickRunnable);
        handler.postDelayed(stateTickRunnable, drawerOpened ? 1000 : 3000);
    }

    @Override
    public void onPause()
    {
        Log.d(TAG, "onPause");

        // Both timers stop while paused; they start again from the drawer listener and from
        // switchHandleFragment or onActivityResult.
        handler.removeCallbacks(stateTickRunnable);
        handler.removeCallbacks(checkTerminalRunnable);

        // Balances the register in onResume.
        unregisterReceiver(connectBreakReceiver);

        // save terminal list to app cache
        Gson gsonTerminals = new Gson();
        // Flags are cleared before serializing, so the saved entries carry no current or online
        // state.
        clearCurrentTerminal();
        clearProgramSelected();
        clearOnlineState();

        LedTerminateInfoList terminalsList = new LedTerminateInfoList();
        terminalsList.setTerminateList(terminalList);
        String terminalsJson = gsonTerminals.toJson(terminalsList);
        prefs.putString("terminal_list", terminalsJson);

        String programListJson = gsonTerminals.toJson(programList);
        prefs.putString("program_list", programListJson);

        super.onPause();
    }

    private void showAuthDialog()
    {
        // Marks the application as disconnected before showing the dialog.
        LedApplication.getInstance().setConnected(false);
        if (authDialog == null)
        {
            authDialog = DialogFactory.createAuthDialog(this);

            // Closing the auth dialog always returns to the terminal list with no terminal
            // selected.
            authDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    clearCurrentTerminal();
                    terminalAdapter.setTerminals(terminalList);
                    terminalAdapter.notifyDataSetChanged();
                    programAdapter.notifyDataSetChanged();

                    showTerminalList();
                }
            });
        }

        if (!authDialog.isShowing())
        {
            authDialog.show();
        }
    }

    /**
     * Removing first keeps at most one pending check; each call pushes the check 6000 ms ahead.
     */
    private void scheduleTerminalCheck()
    {
        handler.removeCallbacks(checkTerminalRunnable);
        handler.postDelayed(checkTerminalRunnable, 6000);
    }

    /**
     * Runs only while the handle fragment is visible. It finds the current terminal by equals, and
     * if its last timestamp is more than 6000 ms old it marks the terminal offline and shows the
     * dialog.
     */
    private void checkTerminalHandle()
    {
        if (fragmentHelper.isFragmentVisible("terminal_handle"))
        {
            int currentTerminalIndex = 0;
            // Linear search; an index equal to size() means the current terminal is not in the
            // list.
            while (currentTerminalIndex < terminalList.size()
                    && !terminalList.get(currentTerminalIndex).equals(LedApplication.getInstance().terminateInfo))
            {
                currentTerminalIndex++;
            }

            if (currentTerminalIndex < terminalList.size())
            {
                if (Math.abs(terminalList.get(currentTerminalIndex).generateTime - System.currentTimeMillis()) > 6000)
                {
                    terminalList.get(currentTerminalIndex).setOnline(false);
                    showOfflineDialog(terminalList.get(currentTerminalIndex).getStrName());
                }
            }
            // Rescheduling stops while the offline dialog is showing; dismissing it leaves the
            // handle screen, so the chain ends there.
            if (offlineDialog == null || !offlineDialog.isShowing())
            {
                scheduleTerminalCheck();
            }
        }
    }

    /**
     * The activity is held through a WeakReference, so messages still queued do not keep a
     * destroyed activity alive; once it is collected, messages are dropped. Message 5 comes from
     * ConnectBreakReceiver and marks every terminal offline. Message 401 opens the auth dialog.
     * Message 2 carries a JSON terminal list in msg.obj.
     */
    private static class ActivityHandler extends Handler
    {
        private final WeakReference<AdvancedActivity> mActivity;

        /**
         * Only a weak reference is kept.
         */
        ActivityHandler(AdvancedActivity activity)
        {
            mActivity = new WeakReference<AdvancedActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            AdvancedActivity activity = mActivity.get();
            if (activity == null)
            {
                return;
            }

            switch (msg.what)
            {
                case 401:
                    activity.showAuthDialog();
                    break;

                case 5:
                    activity.clearOnlineState();
                    activity.terminalAdapter.setTerminals(activity.terminalList);
                    activity.terminalAdapter.notifyDataSetChanged();

                    break;

                case 2:
                    Log.d(TAG, "activity, get message findTerminateResult");
                    // The JSON is decoded only when no terminal list fragment exists; it is then
                    // stored as the history list and posted on EventBus as a LedTerminateInfoList.
                    if (activity.fragmentHelper != null && !activity.fragmentHelper.hasFragment("terminal_list"))
                    {
                        Log.d(TAG, "activity, handler message findTerminateResult");
                        String messageObj = (String) msg.obj;
                        Gson gsonTerminals = new Gson();
                        LedTerminateInfoList terminalsList = gsonTerminals.fromJson(messageObj,
                                LedTerminateInfoList.class);
                        activity.setHistoryList(terminalsList.getTerminateList());
                        EventBus.getDefault().post(terminalsList);
                    }
                    break;
                default:
                    break;
            }

            // Every message, including unknown codes, is forwarded to eventSubject as an
            // ActivityEvent of type 1.
            if (activity != null && activity.eventSubject != null)
            {
                activity.eventSubject.sendMessage(new ActivityEvent(1, msg));
            }
        }
    }

    /**
     * Marks every listed terminal offline without redrawing; callers refresh the adapter
     * themselves, as message 5 does.
     */
    public void clearOnlineState()
    {
        Log.d(TAG, "clearOnlineStated");

        if (terminalList == null || terminalList.isEmpty())
        {
            return;
        }

        for (int i = 0; i < terminalList.size(); i++)
        {
            terminalList.get(i).setOnline(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Every focus change is posted as an OperateSearchTerminal carrying the new focus state.
        EventBus.getDefault().post(new OperateSearchTerminal(hasFocus));
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The dialog is built once and reused, its title set anew for the terminal that went offline.
     * Dismissing it returns to the terminal list, which also ends the offline-check chain.
     */
    private void showOfflineDialog(String termName)
    {
        // Building the dialog here creates it only once, so the dismiss listener is attached a
        // single time.
        if (offlineDialog == null)
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(termName + getString(R.string.str_offline)).setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            offlineDialog = builder.create();

            offlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    clearCurrentTerminal();
                    terminalAdapter.setTerminals(terminalList);
                    terminalAdapter.notifyDataSetChanged();
                    programAdapter.notifyDataSetChanged();

                    showTerminalList();
                }
            });
        }

        if (!offlineDialog.isShowing())
        {
            // The title is set again on each show, because the builder title only covers the first
            // terminal name.
            offlineDialog.setTitle(termName + getString(R.string.str_offline));
            offlineDialog.show();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evratia.connectBreak");
        // The filter matches the action that ConnectBreakReceiver checks.
        registerReceiver(connectBreakReceiver, filter);
    }

    /**
     * String events other than "RE_SEARCH_TERMINAL" are ignored. With a list fragment present,
     * that fragment refreshes; otherwise searchTerminals gets a null IP list.
     */
    @Subscribe
    public void reSearchTerminal(String operate)
    {
        if (operate.equals("RE_SEARCH_TERMINAL"))
        {
            if (fragmentHelper.hasFragment("terminal_list"))
            {
                TerminalListFragment terminalListFragment = (TerminalListFragment) fragmentHelper
                        .findFragment("terminal_list");
                terminalListFragment.refresh();
            }
            else
            {
                searchTerminals(null);
            }
        }
    }

    /**
     * Stamps the current time on every equal entry. updateTerminalState and checkTerminalHandle
     * compare these stamps with 4000 ms and 6000 ms limits.
     */
    @Subscribe
    public void receiveLedTerminateInfo(LedTerminateInfo terminateInfo)
    {
        Log.d(TAG, "get post LedTerminateInfo");
        if (terminalList == null || terminalList.isEmpty())
        {
            return;
        }

        for (int i = 0; i < terminalList.size(); i++)
        {
            if (terminalList.get(i).equals(terminateInfo))
            {
                terminalList.get(i).generateTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Type 0 is sent, without a message, when the service connects; type 1 wraps each message the
     * handler processed.
     */
    public static class ActivityEvent
    {
        public int type;

        public Message message;

        public ActivityEvent(int type, Message message)
        {
            this.type = type;
            this.message = message;
        }
    }

    /**
     * Passes "com.evratia.connectBreak" broadcasts on to the handler.
     */
    class ConnectBreakReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The action is compared ignoring case, and a null action is skipped.
            if (intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.evratia.connectBreak"))
            {
                // Goes through the handler so that the offline update runs on the main thread.
                handler.obtainMessage(5).sendToTarget();
            }
        }
    }
}
