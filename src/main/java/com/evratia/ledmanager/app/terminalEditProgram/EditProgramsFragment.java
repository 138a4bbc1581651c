/*
 * Lists the .vsn program files in the app's external "vsns" folder as a two-column grid, newest
 * first. It also starts creating a new program after a storage permission check and a screen-size
 * dialog. onActivityCreated binds views, wires listeners and builds the name list and adapter.
 * After that, onResume, onHiddenChanged, pull-to-refresh and the adapter's change listener all
 * rebuild the list through reloadPrograms. Single program names also arrive through an EventBus
 * subscription and are appended or refreshed in place without a rescan, while the last accepted
 * width and height are kept in preferences to prefill the dialog.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.ProgramListAdapter;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.evratia.ledmanager.app.model.BackEditProgramContent;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.util.PreferenceHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditProgramsFragment extends Fragment {

    private static final String TAG = EditProgramsFragment.class.getSimpleName();
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fab;
    private RecyclerView recyclerView;
    private ProgramListAdapter adapter;
    /**
     * reloadPrograms clears and refills this list in place rather than replacing it, then asks the
     * adapter to reload.
     */
    private ArrayList<String> programNames;

    private CoordinatorLayout coordinatorLayout;
    private LedApplication app;
    /**
     * Recreated by every call to showScreenSizeDialog; the confirm handler reads widthEdit and
     * heightEdit from these fields.
     */
    private AlertDialog dialog;
    private EditText widthEdit;
    private EditText heightEdit;
    private View dialogView;
    /**
     * Assigned only in initEditViews, so showScreenSizeDialog depends on onActivityCreated having
     * run first.
     */
    private PreferenceHelper prefs;
    private DeviceApiClient deviceApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_programs, container, false);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            reloadPrograms();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initServices();
    }

    /**
     * Called from onCreate, when the fragment is already attached, so getActivity() returns the
     * hosting activity here.
     */
    private void initServices() {
        // Paired with the unregister in onDestroy(); without it updateProgramsList would never receive
        // events.
        EventBus.getDefault().register(this);
        app = (LedApplication) getActivity().getApplication();
        app.applyLanguage();
        deviceApi = new DeviceApiClient(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: bindViews fills the view fields that setListeners attaches to, and
        // initEditViews needs recyclerView and creates programNames, adapter and prefs that later
        // callbacks use.
        bindViews();
        setListeners();
        initEditViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume comes after onActivityCreated, so programNames and adapter exist when this
        // rescan runs.
        reloadPrograms();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bindViews() {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_red_dark,
                android.R.color.widget_edittext_dark);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rl_programs);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.main_content);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
    }

    private void setListeners() {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is requested on every tap, and requestEach emits one Permission
                // result for the single permission asked for.
                new com.luck.picture.lib.permissions.RxPermissions(getActivity())
                        .requestEach("android.permission.READ_EXTERNAL_STORAGE")
                        .subscribe(new Observer<com.luck.picture.lib.permissions.Permission>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(com.luck.picture.lib.permissions.Permission permission) {
                                // Granted: the size dialog opens, and its confirm button is what
                                // finally starts program creation.
                                if (permission.granted) {//同意授权
                                    showScreenSizeDialog();
                                } else if (!permission.shouldShowRequestPermissionRationale) {//拒绝授权
                                    // Denied with no rationale to show means the system prompt
                                    // will not appear again, so the snackbar offers a way to the
                                    // settings; a denial where a rationale is still due falls
                                    // through and does nothing.
                                    Snackbar
                                            .make(rootView, getResources().getString(R.string.no_permission_of_storage), Snackbar.LENGTH_SHORT)
                                            .setAction(getResources().getString(R.string.set_permission), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Opens this app's details page in system settings,
                                                    // addressed by a package URI built from the
                                                    // activity's package name.
                                                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivity(intent);
                                                }
                                            }).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPrograms();
            }
        });
    }

    /**
     * Full rebuild: empty the names, rescan the folder, redraw everything, and stop the spinner
     * even when the call did not come from a pull gesture.
     */
    private void reloadPrograms() {
        programNames.clear();
        loadProgramFiles();
        adapter.reload();
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The builder gives the confirm button a null listener, and onShow replaces it, so a click
     * runs validation and the dialog stays open until d.dismiss() is reached.
     */
    private void showScreenSizeDialog() {
        dialogView = View.inflate(getActivity(), R.layout.dialog_setting_content, null);
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.screen_size)
                .setIcon(R.drawable.ic_action_ruler)
                .setView(dialogView)
                .setPositiveButton(R.string.btn_confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface d) {
                // The positive button can only be fetched once the dialog is showing, which is why
                // the lookup sits inside onShow.
                Button b = ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order and stop at the first failure, so one error shows
                        // per click: width non-empty and 16 to 4096 inclusive, then height
                        // non-empty and 8 to 1536; e.g. 3840 by 2000 passes width and fails on
                        // height.
                        if (TextUtils.isEmpty(widthEdit.getText())) {
                            widthEdit.setError(getString(R.string.str_screen_width_empty));
                        } else if (Integer.valueOf(widthEdit.getText().toString()) < 16 ||
                                Integer.valueOf(widthEdit.getText().toString()) > 4096) {
                            widthEdit.setError(getString(R.string.str_invalid_screen_width));
                        } else if (TextUtils.isEmpty(heightEdit.getText())) {
                            heightEdit.setError(getString(R.string.str_screen_height_empty));
                        } else if (Integer.valueOf(heightEdit.getText().toString()) < 8 ||
                                Integer.valueOf(heightEdit.getText().toString()) > 1536) {
                            heightEdit.setError(getString(R.string.str_invalid_screen_height));
                        } else {
                            // The raw text is what gets saved, before being parsed again for
                            // createProgram, so the next dialog shows exactly what was typed.
                            String width = widthEdit.getText().toString();
                            String height = heightEdit.getText().toString();
                            prefs.putString("screen_width", width);
                            prefs.putString("screen_height", height);
                            createProgram(Integer.valueOf(width), Integer.valueOf(height));
                            d.dismiss();
                        }
                    }
                });
            }
        });
        dialog.show();
        // Looked up after show(), once the dialog has installed its content view.
        widthEdit = (EditText) dialog.findViewById(R.id.et_width);
        heightEdit = (EditText) dialog.findViewById(R.id.et_height);
        String lastWidth = prefs.getString("screen_width", "");
        String lastHeight = prefs.getString("screen_height", "");
        // Prefill happens only when both earlier sizes are stored; otherwise both fields start
        // empty.
        if (!lastWidth.equals("") && !lastHeight.equals("")) {
            widthEdit.setText(lastWidth);
            heightEdit.setText(lastHeight);
        }
    }

    @Subscribe
    public void updateProgramsList(BackEditProgramContent task) {
        addOrUpdateProgram(task.getName());
    }

    private void initEditViews() {
        // The list is created and filled before the adapter is built around it, and any change the
        // adapter reports triggers a full reloadPrograms.
        programNames = new ArrayList<>();
        loadProgramFiles();
        adapter = new ProgramListAdapter(getActivity(), (AdvancedActivity) getActivity(), programNames);
        adapter.setActivity((AdvancedActivity) getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setChangeListener(new ProgramListAdapter.OnChangeListener() {
            @Override
            public void onChanged() {
                reloadPrograms();
            }
        });

        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        prefs = PreferenceHelper.getInstance(getActivity(), null);
    }

    /**
     * Appends to programNames without clearing it, so callers start from an empty list:
     * initEditViews makes a new one and reloadPrograms clears it.
     */
    private void loadProgramFiles() {
        String dir = getProgramDir();
        ArrayList<String> names = new ArrayList<>();
        // A null or empty path, meaning storage is unusable, leaves the list empty.
        if (!TextUtils.isEmpty(getProgramDir())) {
            dir += File.separator;
            File programDir = new File(dir);
            if (programDir.exists() && programDir.isDirectory()) {
                File[] programs = programDir.listFiles();
                // listFiles gives null when the folder cannot be read, which is handled like an
                // empty folder.
                if (programs != null && programs.length > 0) {
                    for (File f : programs) {
                        if (f.isFile() && f.getName().endsWith(".vsn")) {
                            // Builds a sort key from the modification time in milliseconds, a
                            // slash and the name without its last extension; e.g. show.vsn
                            // modified at 1500 becomes "1500/show".
                            String name = f.lastModified() + "/" + f.getName();
                            names.add(name.substring(0, name.lastIndexOf(".")));
                        }
                    }
                }
            }
        }
        // Newest first: entries are prefixed with their modification time
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Compares whole keys as text in reverse, so "2000/b" comes before "1500/a".
                return o2.compareTo(o1);
            }
        });
        // Cuts everything up to the last slash, turning "1500/show" back into "show"; a file name
        // holds no slash, so only the time prefix goes.
        for (int i = 0; i < names.size(); i++) {
            programNames.add(names.get(i).substring(names.get(i).lastIndexOf("/") + 1,
                    names.get(i).length()));
        }
    }

    private String getProgramDir() {
        // Storage counts as usable when external storage is mounted or is built in rather than
        // removable; otherwise null is returned.
        boolean sdCardAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable();
        if (sdCardAvailable) {
            return getActivity().getExternalFilesDir("vsns").getPath();
        }
        return null;
    }

    private void createProgram(int width, int height) {
        ((AdvancedActivity) getActivity()).createProgram(true, width, height);
    }

    /**
     * An unseen name is appended and reported as an insertion at the last index, e.g. with three
     * names the new one goes to position 3. A known name keeps its row and only that row is
     * refreshed, and appended names are not sorted by time until the next full reload.
     */
    private void addOrUpdateProgram(String name) {
        if (!programNames.contains(name)) {
            programNames.add(name);
            adapter.insertItem(programNames.size() - 1);
        } else {
            // Cannot be -1 here, because contains() has just confirmed the name is present.
            int position = indexOfProgram(name);
            adapter.updateItem(position, programNames.get(position));
        }
    }

    /**
     * Linear search with equals, returning the first matching index or -1 when the name is absent.
     */
    private int indexOfProgram(String name) {
        for (int i = 0; i < programNames.size(); i++) {
            if (name.equals(programNames.get(i))) {
                return i;
            }
        }
        return -1;
    }

}
