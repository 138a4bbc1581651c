/*
 * Hosts the editor for one LED program: it either builds a new program whose single page has one
 * region covering the whole page, or parses a .vsn file on a background task, then scales a
 * PageView into programLayout once that layout has a size. EventBus events from the page, the
 * region views and the property tabs drive the bottom-sheet ViewPager, the two popups, the layer
 * list and the right drawer of items. After each edit the whole program is stored as a JSON
 * snapshot in undoRedoList, and undo rebuilds the model from the previous snapshot. When the JSON
 * or the name differs from the last save, the program is written back as a .vsn file plus a
 * screenshot; this happens when the fragment is hidden or destroyed and before upload. The
 * lifecycle order matters: onCreate reads the arguments and registers with EventBus, onCreateView
 * builds the views and the model, and onActivityCreated sets up the pager.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.LayerStackAdapter;
import com.evratia.ledmanager.adapter.ProgramActionListener;
import com.evratia.ledmanager.adapter.RightDrawerAdapter;
import com.evratia.ledmanager.adapter.TabPagerAdapter;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.fragment.AnalogClockFragment;
import com.evratia.ledmanager.app.fragment.ClockHandScaleFragment;
import com.evratia.ledmanager.app.fragment.DigitalClockFragment;
import com.evratia.ledmanager.app.fragment.GifFragment;
import com.evratia.ledmanager.app.fragment.TabColorFragment;
import com.evratia.ledmanager.app.fragment.TabMultiTextFragment;
import com.evratia.ledmanager.app.fragment.TabPropertyFragment;
import com.evratia.ledmanager.app.fragment.TabRegionBoundFragment;
import com.evratia.ledmanager.app.fragment.TabRegionFeatureFragment;
import com.evratia.ledmanager.app.fragment.TabTextFragment;
import com.evratia.ledmanager.app.fragment.TabVideoFragment;
import com.evratia.ledmanager.app.fragment.TextConfigFragment;
import com.evratia.ledmanager.app.model.BackEditProgramContent;
import com.evratia.ledmanager.app.model.BackToFragment;
import com.evratia.ledmanager.app.model.ChangeEditRegionInfo;
import com.evratia.ledmanager.app.model.EditItemInfo;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.EditSingleLineTextItem;
import com.evratia.ledmanager.app.model.ItemChangeNotify;
import com.evratia.ledmanager.app.model.PickColor;
import com.evratia.ledmanager.app.model.PostEditBorderRectF;
import com.evratia.ledmanager.app.model.RegionInfosUnderNonEditMode;
import com.evratia.ledmanager.app.model.RegionPosition;
import com.evratia.ledmanager.app.model.SingleTextInfo;
import com.evratia.ledmanager.app.model.SubConfig;
import com.evratia.ledmanager.app.model.TextItemContentChangedNotify;
import com.evratia.ledmanager.app.model.UndoRedoDataInfo;
import com.evratia.ledmanager.app.terminalEditProgram.edit.EditImageView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemViewListener;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.ui.ColorStackView;
import com.evratia.ledmanager.util.CommonUtils;
import com.evratia.ledmanager.util.VsnFileHelper;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xmlpull.v1.XmlPullParserException;

/**
 * PageView reports its own menu clicks through onMenuItemClicked, which only handles upload.
 */
public class ProgramEditorFragment extends Fragment implements PageView.MenuClickListener {
    /**
     * Argument keys written by newInstance and newInstanceFromFile and read in onCreate; an
     * instance made from a file sets only the path, so its width and height read as 0 and
     * isNewProgram as false.
     */
    private static final String ARG_FILE_PATH = "file_path";
    private static final String ARG_PAGE_WIDTH = "page_width";
    private static final String ARG_PAGE_HEIGHT = "page_height";
    private static final String ARG_IS_NEW_PROGRAM = "is_new_program";
    private static final String TAG = "ProgramEditorFragment";
    /**
     * Codes handled by EditorHandler; SHOW actually toggles the right drawer, HIDE only closes it.
     */
    private static final int MESSAGE_SHOW_RIGHT_DRAWER = 0;
    private static final int MESSAGE_HIDE_RIGHT_DRAWER = 1;
    private PageView pageView;
    private ItemViewListener itemViewListener;
    private ProgramActionListener programListener;
    /**
     * 0 means the size is not known yet: initProgram falls back to 128 for a new program, and
     * ProgramParseTask overwrites both values from the parsed file.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    private String filePath = "";
    /**
     * program is the live model being edited; undo replaces it with a freshly deserialized object,
     * so pages, regions or items taken from it earlier no longer belong to it.
     */
    private ProgramForGson program;
    private ProgramForGson loadedProgram;
    private ProgramForGson lastParsedProgram;
    private ViewGroup programLayout;
    /**
     * Largest programLayout size seen so far; the page view is rebuilt only when the layout grows
     * beyond it, not when it shrinks.
     */
    private int maxPageWidth;
    private int maxPageHeight;
    private boolean isNewProgram;
    /**
     * Starts empty and is only the first list handed to the right-drawer adapter;
     * updateRightDrawer later swaps in the edited region's own items.
     */
    private List<ProgramForGson.Item> items;
    private TextView windowNumText;
    private ImageView nextWindowButton;
    private ImageView lastWindowButton;
    private PopupWindow layerPopupWindow;
    private PopupWindow addPopupWindow;
    private LayerStackAdapter regionListAdapter;
    private MenuItem layerMenuItem;
    private Gson gson;
    private ColorStackView layerStackView;
    private DrawerLayout drawerLayout;
    private RecyclerView rightDrawer;
    /**
     * Set by updateRightDrawer to the very list held by the edited region, so writing Text on one
     * of its items changes the program model directly.
     */
    private List<ProgramForGson.Item> currentItems = new ArrayList<ProgramForGson.Item>();
    private RightDrawerAdapter itemListAdapter;
    /**
     * Position of the displayed item inside currentItems; -1 means the region shows no item, which
     * the sub-panel methods check when choosing a tab.
     */
    private int currentItemIndex = 0;
    /**
     * Uptime of the last popup dismissal; showPopupWindow ignores a toggle request that arrives
     * within 128 ms of it.
     */
    private long lastPopupDismissTime = 0;
    /**
     * Center of the previous popup anchor; it starts as an empty rectangle at the origin, so the
     * first anchor almost always counts as a move.
     */
    private RectF lastAnchorRect = new RectF(0, 0, 0, 0);
    private TabPagerAdapter pagerAdapter;
    private TabRegionBoundFragment windowPropertiesFragment;
    private TabColorFragment colorFragment;
    private ClockHandScaleFragment scaleFragment;
    private LinearLayout contentHolder;
    private LayoutInflater layoutInflater;
    private View bottomSheetView;
    private BottomSheetBehavior bottomSheetBehavior;
    public android.support.design.widget.TabLayout tabLayout;
    private ViewPager viewPager;
    public EditorHandler handler = new EditorHandler(this);
    /**
     * programName is what the title shows; savedProgramName and savedJson describe the last load
     * or save, and isProgramChanged compares against both, so a new program, whose saved values
     * stay empty, always counts as changed.
     */
    private String programName = "";
    private String savedProgramName = "";
    private String savedJson = "";

    /**
     * Matches any name that contains at least one of backslash, colon, asterisk, question mark,
     * slash, less-than, greater-than or pipe; the rename validator rejects such names.
     */
    Pattern invalidNamePattern = Pattern.compile(".*[\\\\:*?/<>|]+.*");
    private TabMultiTextFragment graphicTextFragment;
    private boolean isEditMode = false;
    /**
     * Time of the last SubConfig event, used to drop events that arrive within 512 ms of the
     * previous one.
     */
    private long lastSubConfigTime = 0;
    private boolean bottomSheetSized = false;
    /**
     * undoRedoList holds one JSON snapshot per recorded edit, with the baseline at index 0;
     * undoIndex points at the newest entry and is 0 when nothing can be undone.
     */
    public int undoIndex=0;
    public List<UndoRedoDataInfo> undoRedoList = new ArrayList<UndoRedoDataInfo>();
    private TextConfigFragment textFragment;
    private EditRegionInfo editRegionInfo;

    /**
     * Being static and holding the fragment only through a WeakReference, the handler does not
     * keep a destroyed fragment reachable while messages are still queued.
     */
    private static class EditorHandler extends Handler {
        private final WeakReference<ProgramEditorFragment> editorRef;

        EditorHandler(ProgramEditorFragment fragment) {
            editorRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the fragment has been collected, the message is dropped.
            ProgramEditorFragment editor = editorRef.get();
            if (editor != null) {
                switch (msg.what) {
                    // Opens the right drawer if closed and closes it if open.
                    case MESSAGE_SHOW_RIGHT_DRAWER:
                        if (editor.drawerLayout != null) {
                            if (editor.drawerLayout.isDrawerOpen(Gravity.END)) {
                                editor.drawerLayout.closeDrawers();
                            } else {
                                editor.drawerLayout.openDrawer(Gravity.END);
                            }
                        }
                        break;
                    case MESSAGE_HIDE_RIGHT_DRAWER:
                        if (editor.drawerLayout != null && editor.drawerLayout.isDrawerOpen(Gravity.END)) {
                            editor.drawerLayout.closeDrawers();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Must run after onCreateView because it uses viewPager, tabLayout and addImageView. The child
     * fragment manager makes the tab fragments children of this fragment. The placeholder tab
     * titled " " is replaced by the first RegionInfosUnderNonEditMode event, because
     * getRegionsListData rebuilds whenever tab 0 is not titled "region_list".
     */
    private void setupPager() {
        pagerAdapter=new TabPagerAdapter(LedApplication.getInstance(),getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.addFragment(new TabRegionFeatureFragment()," ");
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();

        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageView.openRegionOptions();
            }
        });
    }

    /**
     * Called on every global layout, but the sheet is sized only once, because the measured height
     * of contentHolder is only known after layout. Example: a holder 900 px tall gives a sheet 600
     * px tall with a peek height of 300 - 6 = 294 px. The callback is set again on each call and
     * replaces the previous one.
     */
    private void setupBottomSheet() {
        if (!bottomSheetSized) {
            int height = contentHolder.getMeasuredHeight();
            CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();
            p.height = height * 2 / 3;
            bottomSheetView.setLayoutParams(p);
            bottomSheetBehavior.setPeekHeight(height / 3 - 6);
            bottomSheetSized = true;
        }
        //listener for sheet state change
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                Log.d(TAG, "BottomSheet onStateChanged, newState:" + newState);
                // Only the expanded and collapsed states count as at rest; dragging, settling and
                // the other states tell the item listener that the sheet is sliding.
                if (newState != BottomSheetBehavior.STATE_EXPANDED && newState != BottomSheetBehavior.STATE_COLLAPSED) {
                    if (itemViewListener != null) {
                        itemViewListener.onSlideStateChanged(true);
                    }
                } else {
                    if (itemViewListener != null) {
                        itemViewListener.onSlideStateChanged(false);
                    }
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * gson has to be created before initProgram, because the new-program branch serializes the
     * model for the first undo snapshot. The layout listener uses contentHolder and
     * bottomSheetView, which are assigned later in onCreateView; this works because the listener
     * only fires after the layout pass.
     */
    private void setupViews() {
        gson = new Gson();
        initProgram();
        items = new ArrayList<>();
        programLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, "onGlobalLayout, width=" + programLayout.getWidth() + ", height= " + programLayout.getHeight() + ", mPageView= " + pageView);
                // program is still null for a file until parsing ends (onPostExecute then rebuilds
                // the page itself). Example: the first layout at 1080x1200 builds the page; a
                // later one at 1080x800 does not; going back to 1080x1200 does not either, since
                // that size is not larger than the maximum.
                if (program != null && (pageView == null ||
                        programLayout.getWidth() > maxPageWidth || programLayout.getHeight() > maxPageHeight)) {
                    rebuildPageView();
                }
                // The maximum is raised only when both dimensions are at least as large as before.
                if (programLayout.getWidth() >= maxPageWidth && programLayout.getHeight() >= maxPageHeight) {
                    maxPageWidth = programLayout.getWidth();
                    maxPageHeight = programLayout.getHeight();
                }
                // The layer menu item is shown only when the page has at least one region; it is
                // null until onCreateOptionsMenu has run.
                if (pageView != null && pageView.getPage().regions.isEmpty() && layerMenuItem != null) {
                    layerMenuItem.setVisible(false);
                } else if (pageView != null && layerMenuItem != null) {
                    layerMenuItem.setVisible(true);
                }
                setupBottomSheet();
            }

        });
        // A tap on the area around the scaled page leaves edit mode.
        programLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageView != null && isEditMode) {
                    pageView.exitEditMode(true);
                }
            }
        });

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(programName);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(pageWidth + " x " + pageHeight);
    }

    /**
     * Throws away any existing PageView and inflates a new one sized to the current programLayout.
     * It needs a non-null program with a numeric width and height, and the two popups must already
     * exist, because the edit-mode listener calls isShowing on them.
     */
    private void rebuildPageView() {
        if (pageView != null) {
            programLayout.removeView(pageView);
            pageView = null;
        }
        pageView = (PageView) getActivity().getLayoutInflater().inflate(R.layout.layout_page, null);
        pageView.setMenuClickListener(this);
        // While a region is being edited, the activity's drawer is locked and this editor's right
        // drawer is unlocked; leaving edit mode reverses both.
        pageView.setOnEditModeChangeListener(new PageView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean isEditMode) {
                if(getActivity()!=null) {
                    ((AdvancedActivity) getActivity()).setDrawerLocked(isEditMode);
                }
                Log.d(TAG, "onEditModeChanged, isEditMode:" + isEditMode);
                ProgramEditorFragment.this.isEditMode = isEditMode;
                // On leaving edit mode the popups are closed, the layer menu matches the region
                // count, and any colour, scale or text sub-panel is removed from the pager.
                if (!isEditMode) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    if (layerPopupWindow.isShowing()) {
                        layerPopupWindow.dismiss();
                    }
                    if (addPopupWindow.isShowing()) {
                        addPopupWindow.dismiss();
                    }
                    if (pageView.getPage().regions.isEmpty() && layerMenuItem != null) {
                        layerMenuItem.setVisible(false);
                    } else if (layerMenuItem != null) {
                        layerMenuItem.setVisible(true);
                    }
                    refreshTabFragments();
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
                pageView.refreshBorderRegions();
            }
        });
        pageView.setActivity((AdvancedActivity) getActivity());
        pageView.setEditorFragment(this);
        pageView.setHandler(handler);
        // The page view becomes the ItemViewListener, so it receives the bottom sheet's sliding
        // state.
        setItemListener(pageView);
        // The width and height are stored as strings; a non-numeric value makes parseInt throw
        // here.
        RectF absoluteBounds = computePageRect(Integer.parseInt(program.root.body.info.width), Integer.parseInt(program.root.body.info.height), programLayout.getWidth(), programLayout.getHeight());
        Rect relativeBounds = new Rect(0, 0, Integer.parseInt(program.root.body.info.width), Integer.parseInt(program.root.body.info.height));
        // Screen pixels per program pixel; computePageRect scales both axes by one factor, so the
        // width ratio is enough. Example: a 128-wide page drawn 1048 px wide gives 8.1875.
        float rate = absoluteBounds.width() / relativeBounds.width();
        Log.i(TAG, "absoluteBounds= " + absoluteBounds + ", relativeBounds= " + relativeBounds + ", rate= " + rate);
        pageView.setRate(rate);
        pageView.setAbsoluteBounds(absoluteBounds);
        pageView.setRelativeBounds(relativeBounds);
        // Only the first page of the program is shown and edited.
        pageView.setPage(program.root.body.pages.get(0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) absoluteBounds.width(), (int) absoluteBounds.height());
        // The margins place the scaled page at the offset computed by computePageRect, which
        // centres it in programLayout.
        params.leftMargin = (int) absoluteBounds.left;
        params.topMargin = (int) absoluteBounds.top;
        programLayout.addView(pageView, params);
        registerForContextMenu(pageView);
    }

    private void initProgram() {
        // A new program gets a generated name, a page of the requested size (128 when the size is
        // 0) and one region covering the whole page with no items.
        if (isNewProgram) {
            programName = generateProgramName();//Program Name
            program = new ProgramForGson(new ProgramForGson.VsnRoot(new ProgramForGson.VsnBody()));
            program.root.body.info.width = String.valueOf(pageWidth == 0 ? 128 : pageWidth);
            program.root.body.info.height = String.valueOf(pageHeight == 0 ? 128 : pageHeight);
            ArrayList<ProgramForGson.Page> pageList = new ArrayList<>();
            ArrayList<ProgramForGson.Region> regionList = new ArrayList<>();
            regionList.add(new ProgramForGson.Region(CommonUtils.generateUuid(), "", "", "1", "1",
                    new ProgramForGson.RegionRect("0", "0", String.valueOf(pageWidth == 0 ? 128 : pageWidth), String.valueOf(pageHeight == 0 ? 128 : pageHeight)),
                    new ArrayList<>()));
            pageList.add(new ProgramForGson.Page("", "page", "1", "3600000", "1", "0xFF000000", null, null, regionList));
            program.root.body.pages = pageList;
            // Lets the host know the new name and the directory it will be saved in.
            if (programListener != null) {
                programListener.onFileCreated(programName, getProgramDirectory());
            }
            // Baseline snapshot at index 0; undoIndex stays 0, so nothing can be undone yet.
            undoRedoList.add(new UndoRedoDataInfo(regionList.get(0), gson.toJson(program)));
        } else if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            Log.i(TAG, "vsn file exist? " + file.isFile());
            // Only an existing, non-empty file is loaded, and its name must contain a dot. The
            // program name is the file name without its last extension, so "Show.v1.vsn" becomes
            // "Show.v1".
            if (file.isFile() && file.length() > 0) {
                programName = file.getName().substring(0, file.getName().lastIndexOf("."));
                savedProgramName = programName;
                // Loading is asynchronous; program stays null until ProgramParseTask finishes.
                parseProgramFile(file);
            }
        }
    }

    /**
     * Returns "Program-N" for the smallest N from 1 up that is not used by a file named
     * program-N.vsn, ignoring case, in the program directory. Example: with Program-1.vsn,
     * Program-2.vsn and Program-4.vsn the indexes are {1, 2, 4}; the loop moves index to 2, then
     * 3, stops at 4 and returns "Program-3". Without a directory it returns "Program-1".
     */
    private String generateProgramName() {
        final String suffix = ".vsn";
        long index = 1;
        if (!TextUtils.isEmpty(getProgramDirectory())) {
            File programDir = new File(getProgramDirectory());
            if (programDir.isDirectory()) {
                if (programDir.listFiles() != null && programDir.listFiles().length > 0) {
                    final TreeSet<Long> indexes = new TreeSet<Long>();
                    // The filter is used only to fill indexes as a side effect; the array it
                    // returns is not used.
                    programDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {
                            if (file.isFile()) {
                                Log.i(TAG, "file name= " + file.getName().toLowerCase() + ", is matches? " + file.getName().toLowerCase().matches("program-\\d+" + suffix));
                                if (file.getName().toLowerCase().matches("program-\\d+" + suffix)) {
                                    // Skips the eight characters of "program-"; leading zeros are
                                    // lost, so program-01.vsn counts as index 1.
                                    indexes.add(Long.parseLong(file.getName().substring(8, file.getName().lastIndexOf("."))));
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                    if (indexes.size() > 0) {
                        // The TreeSet yields the indexes in ascending order, so the first mismatch
                        // is the lowest free index.
                        for (Long i : indexes) {
                            Log.i(TAG, "i= " + i + ", index= " + index);
                            if (index != i) {
                                break;
                            } else {
                                index++;
                            }
                        }
                    }
                }
            }
        }
        Log.i(TAG, "program index= " + index);
        return "Program-" + index;
    }

    /**
     * The dialog keeps the same name on cancel. Confirming checks for an empty name first and then
     * for the characters in invalidNamePattern; only a valid name is applied.
     */
    private void showRenameDialog() {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_program_name, null);
        final MaterialEditText editText = (MaterialEditText) view.findViewById(R.id.program_rename_edittext);
        editText.setText(programName);
        editText.setSelection(programName.length());
        editText.addValidator(new com.rengwuxian.materialedittext.validation.METValidator(getString(R.string.str_validator_prompt)) {
            @Override
            public boolean isValid(CharSequence charSequence, boolean b) {
                // The second pattern is built only for this log line and plays no part in
                // validation.
                Log.i(TAG, "isValid. charSequence= " + charSequence.toString() + ", b= " + b
                        + ", matcher? " + invalidNamePattern.matcher(charSequence).matches()
                        + ", " + Pattern.compile(".*[^\\\\:*?/<>|].*").matcher(charSequence).matches());
                return !invalidNamePattern.matcher(charSequence).matches();
            }
        });
        // No listener is given for the positive button here; the listener is attached after show()
        // instead, so the dialog stays open while the input is invalid and closes only through the
        // explicit dismiss.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(getString(R.string.str_confirm), null)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // getButton returns the button only after the dialog has been shown, so this has to come
        // after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "positiveButton clicked, text= " + editText.getText().toString());
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setError(getString(R.string.str_empty_program_prompt));
                } else {
                    if (editText.validate()) {
                        // Only the title and programName change here; savedProgramName keeps the
                        // old value until the next save, so the program now counts as changed, and
                        // the host receives the old saved name together with the new one.
                        programName = editText.getText().toString();
                        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(programName);
                        if (programListener != null) {
                            programListener.onFileRenamed(savedProgramName, programName);
                        }
                        dialog.dismiss();
                    } else {
                        editText.setError(getString(R.string.str_validator_prompt));
                    }
                }
            }
        });
    }

    /**
     * Returns the app-specific external "vsns" directory, or null when external storage cannot be
     * used; callers test the result with TextUtils.isEmpty before saving.
     */
    private String getProgramDirectory() {
        String savePath = null;
        boolean externalStorageAvailable;
        String state = Environment.getExternalStorageState();
        // Storage counts as usable when it is mounted, or when the primary external storage is not
        // removable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalStorageAvailable = true;
        } else if (!Environment.isExternalStorageRemovable()) {
            externalStorageAvailable = true;
        } else {
            externalStorageAvailable = false;
        }

        if (externalStorageAvailable) {
            savePath = getActivity().getExternalFilesDir("vsns").getPath();
        } else {
            savePath = null;
        }
        return savePath;
    }

    /**
     * Fits the page into the container at one uniform scale, keeping at least limit pixels free on
     * the left and right, and centres it. Example: a 128x64 page in a 1080x1200 container with a
     * 16 px limit gives valid width 1048, rate = min(1048/128, 1200/64) = 8.1875, a 1048x524
     * rectangle and offsets x = 16, y = 338.
     */
    private RectF computePageRect(int pageWidth, int pageHeight, int viewGroupwidth, int viewGroupheight) {
        Log.i(TAG, "before , pageWidth= " + pageWidth + ", pageHeight= " + pageHeight
                + ", viewGroupwidth= " + viewGroupwidth + ", viewGroupheight= " + viewGroupheight);
        float rate = 1.0f;
        float pageViewX = 0;
        float pageViewY = 0;
        float pageViewWidth = 0;
        float pageViewHeight = 0;
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle("(" + pageWidth + " x " + pageHeight + ")");
        float limit = getResources().getDimension(R.dimen.min_left_and_right_margins_of_page);
        float viewGroupValidWidth = viewGroupwidth - limit * 2;
        rate = Math.min(viewGroupValidWidth / pageWidth, (float) viewGroupheight / pageHeight);
        pageViewWidth = pageWidth * rate;
        pageViewHeight = pageHeight * rate;
        // Centring uses the full container width, so the margin only shows when width is the
        // limiting dimension.
        pageViewX = ((float) viewGroupwidth - pageViewWidth) / 2;
        pageViewY = ((float) viewGroupheight - pageViewHeight) / 2;

        Log.i(TAG, "rate= " + rate + ", pageViewX= " + pageViewX + ", pageViewY= " + pageViewY + ", pageViewWidth= " + pageViewWidth + ", pageViewHeight= " + pageViewHeight);
        return new RectF(pageViewX, pageViewY, pageViewX + pageViewWidth, pageViewY + pageViewHeight);
    }

    /**
     * A new-program instance carries no file path, so onCreate leaves filePath empty.
     */
    public static ProgramEditorFragment newInstance(boolean isNewProgram, int width, int height) {
        ProgramEditorFragment fragment = new ProgramEditorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_WIDTH, width);
        args.putInt(ARG_PAGE_HEIGHT, height);
        args.putBoolean(ARG_IS_NEW_PROGRAM, isNewProgram);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the property tabs for the selected region: the pager is cleared, the bounds tab
     * comes first, and a tab for the displayed item's type follows when the region shows an item.
     */
    private void showRegionProperties(EditRegionInfo editRegionInfo) {
        if (editRegionInfo != null && editRegionInfo.getRegion() != null) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setOffscreenPageLimit(2);
            tabLayout.getTabAt(0).select();
            pagerAdapter.clearFragments();
            editRegionInfo.setRate(pageView.getRate());
            // The region count goes to the bounds tab along with the region info, whose rate is
            // refreshed first from the page view.
            windowPropertiesFragment = new TabRegionBoundFragment(editRegionInfo,pageView.getPage().regions.size());
            // Limits are set only when the page size is known, which for a file-based program
            // happens once parsing has finished.
            if(windowPropertiesFragment!=null&&pageWidth!=0&&pageHeight!=0) {
                windowPropertiesFragment.setLimits(pageWidth, pageHeight);
            }
            pagerAdapter.addFragment(windowPropertiesFragment, getString(R.string.window_properties));
            // displayChild -1 means no item is shown; an index past the end is clamped to the last
            // item, so displayChild 3 with 2 items becomes 1.
            if (editRegionInfo.displayChild != -1&&editRegionInfo.getRegion().items.size()>0) {
                if (editRegionInfo.displayChild >= editRegionInfo.getRegion().items.size()) {
                    editRegionInfo.displayChild = editRegionInfo.getRegion().items.size() - 1;
                }
                showItemProperties(editRegionInfo, editRegionInfo.getRegion().items.get(editRegionInfo.displayChild).Type);
            }
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Picks the item tab from the numeric item type: 4 single-line text, 5 multi-line text (titled
     * differently in a scrolling region), 9 digital or analog clock, 3 video, 2 image (skipped in
     * a scrolling region), 6 GIF. Any other type adds no tab, and a non-numeric type makes
     * Integer.valueOf throw.
     */
    private void showItemProperties(EditRegionInfo editRegionInfo, String type) {
        int itemType = Integer.valueOf(type);
        Log.d(TAG, "SwitchItemProperty: type=" + itemType);
        switch (itemType) {
            case 4:
                TabTextFragment lineTextFragment = new TabTextFragment(editRegionInfo);
                pagerAdapter.addFragment(lineTextFragment, getString(R.string.single_line_text));
                break;
            case 5:
                graphicTextFragment = new TabMultiTextFragment(editRegionInfo, Integer.parseInt(editRegionInfo.getRegion().bound.height));
                if(editRegionInfo.getRegion().type.equals("singleline_scroll"))
                    pagerAdapter.addFragment(graphicTextFragment, getString(R.string.graphic_go_words));
                else
                    pagerAdapter.addFragment(graphicTextFragment, getString(R.string.multi_line_text));
                break;
            case 9:
                // The clock is digital when IsAnolog is "0" and analog for any other value.
                if (editRegionInfo.getRegion().items.get(editRegionInfo.getDisplayChild()).IsAnolog.equals("0")) {
                    pagerAdapter.addFragment(new DigitalClockFragment(editRegionInfo), getString(R.string.str_digital_clock));
                } else {
                    pagerAdapter.addFragment(new AnalogClockFragment(editRegionInfo), getString(R.string.str_analog_clock));
                }
                break;
            case 3:
                TabVideoFragment videoFragment = new TabVideoFragment(editRegionInfo);
                pagerAdapter.addFragment(videoFragment, getString(R.string.video_properties));
                break;
            case 2:
                if(!editRegionInfo.getRegion().type.equals("singleline_scroll")) {
                    TabPropertyFragment imageFragment=new TabPropertyFragment(editRegionInfo);
                    pagerAdapter.addFragment(imageFragment,getString(R.string.image_properties));
                }
                break;
            case 6:
                GifFragment gifFragment = new GifFragment(editRegionInfo);
                pagerAdapter.addFragment(gifFragment, getString(R.string.gif_properties));
                break;
            default:
                break;
        }
    }

    /**
     * The colour panel is added as an extra pager page, titled "color" so that refreshTabFragments
     * can find it, and the tab strip is hidden while it is open. Example: bounds, item and colour
     * make 3 pages, so tab 2 is selected; bounds and colour alone make 2, so tab 1.
     */
    private void showColorPanel(PickColor color) {
        tabLayout.setVisibility(View.GONE);
        colorFragment = new TabColorFragment(color, editRegionInfo);
        pagerAdapter.addFragment(colorFragment, "color");
        pagerAdapter.notifyDataSetChanged();
        if(currentItemIndex!=-1&&pagerAdapter.getCount()!=2)
            tabLayout.getTabAt(2).select();
        else
            tabLayout.getTabAt(1).select();
    }
    /**
     * Works like showColorPanel, but for the clock hand scale; the "scale" title is what
     * refreshTabFragments looks for.
     */
    private void showScalePanel(SubConfig config) {
        tabLayout.setVisibility(View.GONE);
        scaleFragment = new ClockHandScaleFragment(config, editRegionInfo);
        pagerAdapter.addFragment(scaleFragment, "scale");
        pagerAdapter.notifyDataSetChanged();
        if(currentItemIndex!=-1&&pagerAdapter.getCount()!=2)
            tabLayout.getTabAt(2).select();
        else
            tabLayout.getTabAt(1).select();
    }
    /**
     * Puts the region view whose region has the same id into edit mode. If the edit border is
     * already visible, it switches to that view only when the view is not the one being edited;
     * otherwise it enters edit mode directly. Nothing happens when no view matches.
     */
    private void selectRegionView(ProgramForGson.Region region) {
        if (pageView == null) {
            return;
        }
        for (int i = 0; i < pageView.getChildCount(); i++) {
            if (pageView.getChildAt(i) instanceof RegionView) {
                RegionView regionView = (RegionView) pageView.getChildAt(i);
                if (region.id.equals(regionView.getRegion().id)) {
                    if (pageView.getEditBorderView().getVisibility() == View.VISIBLE) {
                        if (!regionView.isInEditMode()) {
                            pageView.exitEditMode(false);
                            pageView.enterEditMode(regionView, false);
                        }
                    } else {
                        pageView.enterEditMode(regionView, true);
                    }
                }
            }
        }
    }

    /**
     * Parsing runs on an AsyncTask; the result reaches the fragment in onPostExecute.
     */
    private void parseProgramFile(File file) {
        new ProgramParseTask().execute(file);
    }

    /**
     * The page size and the new-program flag are left unset and are taken from the parsed file
     * later.
     */
    public static ProgramEditorFragment newInstanceFromFile(String filePath) {
        ProgramEditorFragment fragment = new ProgramEditorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works like showColorPanel for the text sub-panel titled "text".
     */
    private void showTextPanel(SubConfig config) {
        tabLayout.setVisibility(View.GONE);
        textFragment = new TextConfigFragment(config, editRegionInfo);
        pagerAdapter.addFragment(textFragment, "text");
        pagerAdapter.notifyDataSetChanged();
        if(currentItemIndex!=-1&&pagerAdapter.getCount()!=2)
            tabLayout.getTabAt(2).select();
        else
            tabLayout.getTabAt(1).select();
    }

    /**
     * Rebinds each existing RegionView to the region with the same id in the given page. Views
     * whose id is not in the page keep their old region, and regions without a view get no new
     * one.
     */
    private void refreshRegionViews(ProgramForGson.Page page) {
        for (int i = 0; i < pageView.getChildCount(); i++) {
            if (pageView.getChildAt(i) instanceof RegionView) {
                for (int j = 0; j < page.regions.size(); j++) {
                    if (((RegionView) pageView.getChildAt(i)).getRegion().id.equals(page.regions.get(j).id)) {
                        ((RegionView) pageView.getChildAt(i)).setRegion(pageView, page.regions.get(j));
                    }
                }
            }
        }
    }

    /**
     * Being an inner class, its onPostExecute writes the fragment's fields directly on the main
     * thread. Every failure, whether I/O, XML or any other exception, is logged and turns into a
     * null result.
     */
    class ProgramParseTask extends AsyncTask<File, Void, ProgramForGson> {
        private File file;

        @Override
        protected ProgramForGson doInBackground(File... params) {
            InputStream inputStream = null;
            file = params[0];
            try {
                Log.i(TAG, "start parse vsn file...");
                // The file goes to the constructor and is also read through a buffered stream
                // whose parse result becomes the root.
                ProgramForGson newProgram = new ProgramForGson(file);
                inputStream = new BufferedInputStream(new FileInputStream(file));
                newProgram.root = newProgram.parse(inputStream);
                return newProgram;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e){
                e.printStackTrace();
                return null;
            } finally {
                // The stream is closed whether parsing succeeded or not.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(ProgramForGson result) {
            // On a failed parse the editor keeps a null program, so no page view is ever built.
            if (result == null) {
                Log.e(TAG, "onPostExecute. [Program is null ignore.");
                return;
            }
            lastParsedProgram = result;
            program = result;
            loadedProgram = result;
            // The parsed state becomes the save baseline and an undo entry, so an unedited program
            // is not written back.
            savedJson = gson.toJson(program);
            undoRedoList.add(new UndoRedoDataInfo(null, savedJson));
            undoIndex = undoRedoList.size() - 1;
            // The page size now comes from the file, replacing the argument defaults used for the
            // bounds tab limits.
            pageWidth=Integer.valueOf(program.root.body.info.width);
            pageHeight=Integer.valueOf(program.root.body.info.height);
            // When programLayout has no size yet, the global layout listener builds the page later
            // instead.
            if (programLayout != null && programLayout.getWidth() > 0 && programLayout.getHeight() > 0) {
                rebuildPageView();
            }
        }
    }

    /**
     * Removes any colour, scale or text sub-panel, found by page title, and selects the tab before
     * it. It runs when edit mode ends.
     */
    private void refreshTabFragments() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            switch (pagerAdapter.getPageTitle(i).toString()) {
                case "color":
                    if (tabLayout!= null && tabLayout.getTabCount() > 0) {
                        if((i-1)>=0)
                            tabLayout.getTabAt(i - 1).select();
                    }
                    if (colorFragment != null) {
                        pagerAdapter.removeFragment(colorFragment, currentItemIndex);
                    }
                    break;

                case "scale":
                    if (tabLayout != null && tabLayout.getTabCount() > 0) {
                        if((i-1)>=0)
                            tabLayout.getTabAt(i - 1).select();
                    }
                    if (scaleFragment != null) {
                        pagerAdapter.removeFragment(scaleFragment, currentItemIndex);
                    }
                    break;
                case "text":
                    if (tabLayout != null && tabLayout.getTabCount() > 0) {
                        if((i-1)>=0)
                            tabLayout.getTabAt(i - 1).select();
                    }
                    if (textFragment != null) {
                        pagerAdapter.removeFragment(textFragment, currentItemIndex);
                    }
                    break;

            }
        }
    }

    private void createLayerPopup() {
        // The popup is not focusable but can be touched outside, so a tap outside dismisses it
        // without taking focus from the editor. measure(0, 0) measures without limits, so the
        // width is known for centring before the popup is first shown.
        layerPopupView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_window_edit_region_switch, null);
        layerPopupWindow = new PopupWindow(layerPopupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        layerPopupWindow.setBackgroundDrawable(getContext().getDrawable(R.drawable.pop_menu_shape));
        layerPopupWindow.setFocusable(false);
        layerPopupWindow.setOutsideTouchable(true);
        layerPopupView.measure(0, 0);
        windowNumText = (TextView)layerPopupView.findViewById(R.id.window_num_text_view);
        lastWindowButton = (ImageView) layerPopupView.findViewById(R.id.last_window_button);
        nextWindowButton = (ImageView) layerPopupView.findViewById(R.id.next_window_button);
        lastWindowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the previous item through EventBus; nothing is posted at the first
                // item.
                if(currentItemIndex > 0){
                    EventBus.getDefault().post(new EditItemInfo(100, currentItemIndex - 1));
               }
            }
        });
                nextWindowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for the next item; nothing is posted at the last one.
                        if(currentItemIndex != currentItems.size() - 1){
                            EventBus.getDefault().post(new EditItemInfo(100, currentItemIndex + 1));
                        }
                    }
                });
        layerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dismissal time lets showPopupWindow ignore the tap that just closed the
                // popup.
                lastPopupDismissTime = android.os.SystemClock.uptimeMillis();
            }
        });
    }
    private View layerPopupView;
    private View addPopupView;
    /**
     * Built like the layer popup; its single button closes the popup and opens the page's region
     * options.
     */
    private void createAddPopup() {
        addPopupView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_window_edit_region_add, null);
        addPopupWindow = new PopupWindow(addPopupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        addPopupWindow.setBackgroundDrawable(getContext().getDrawable(R.drawable.pop_menu_shape));
        addPopupWindow.setFocusable(false);
        addPopupWindow.setOutsideTouchable(true);

        addPopupView.measure(0, 0);
        addItemButton = (ImageView) addPopupView.findViewById(R.id.add_item_button);
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addPopupWindow.isShowing()) {
                    addPopupWindow.dismiss();
                }
                pageView.openRegionOptions();
            }
        });
        addPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lastPopupDismissTime = android.os.SystemClock.uptimeMillis();
            }
        });
    }
    private ImageView addItemButton;
    private ImageView addImageView;
    /**
     * Swaps the page for the layer list and shows the active layer icon.
     */
    private void showLayerList() {
            layerStackView.setVisibility(View.VISIBLE);
            pageView.setVisibility(View.INVISIBLE);
        layerMenuItem.setIcon(R.drawable.ic_layer_normal);
    }

    public void hideLayerAndRename() {
        hideLayerList();
        showRenameDialog();
    }

    /**
     * Switches between the layer list and the page, updating the menu icon; it does nothing before
     * the page view and list exist.
     */
    private void toggleLayerList() {
        if (layerStackView != null && pageView != null) {
            if (layerStackView.getVisibility() == View.VISIBLE) {
                layerStackView.setVisibility(View.INVISIBLE);
                pageView.setVisibility(View.VISIBLE);
                layerMenuItem.setIcon(R.drawable.ic_layer_white);
            } else {
                pageView.setVisibility(View.INVISIBLE);
                showLayerList();
            }
        }
    }

    /**
     * Does nothing unless the layer list is visible, so it can be called before any action.
     */
    private void hideLayerList() {
        if (layerStackView != null && layerStackView.getVisibility() == View.VISIBLE) {
            layerStackView.setVisibility(View.INVISIBLE);
            pageView.setVisibility(View.VISIBLE);
            layerMenuItem.setIcon(R.drawable.ic_layer_white);
        }
    }

    /**
     * Steps back one snapshot. Example: with [base, A, B] and undoIndex 2, undoIndex becomes 1,
     * the program is rebuilt from A's JSON, entry B decides what is restored, and then B is
     * removed, leaving [base, A]; nothing is kept for redo. undoIndex must be at least 1, which is
     * why updateUndoButton hides the button at 0.
     */
    public void undo(){
        if(pageView!=null){
            undoIndex--;
            if(undoIndex==0)
                pageView.setUndoVisible(false);
            program=gson.fromJson(undoRedoList.get(undoIndex).getJsonString(),ProgramForGson.class);
                ProgramForGson.Page page=program.root.body.pages.get(0);
                pageView.setPage(page);
            refreshRegionViews(page);
            // If the undone entry's region is gone from the restored page, the edit had added that
            // region, so its view is removed from the page.
            if(!restoreRegionFromUndo(page)){
                pageView.removeView(undoRedoList.get(undoIndex+1).getRegionView());
                pageView.afterRemoveRegion(undoRedoList.get(undoIndex+1).getRegion());
            }

            undoRedoList.remove(undoIndex+1);
            }
    }


    /**
     * Finishes an undo according to undoType, the undo type of the entry being undone; index is the
     * position of its region in page.
     */
    public void applyUndoAction(int undoType,int index,ProgramForGson.Page page){
        switch (undoType){
            case 0:
                EventBus.getDefault().post(page.regions.get(index).bound);
                pageView.refreshBorderRegions();
                if(page.regions.get(index).items.size()==0)
                undoRedoList.get(undoIndex+1).getRegionView().showItemAt(-1);
                break;
            case 1:
                pageView.refreshBorderRegions();
                RegionView regionView=pageView.createRegionView(page.regions.get(index));
                {
                    for(int i=1;i<=undoIndex+1;i++){
                        if(undoRedoList.get(i).getRegion()!=null
                                &&undoRedoList.get(i).getRegion().id.equals(regionView.getRegion().id))
                            undoRedoList.get(i).setRegionView(regionView);
                    }


                }
                for(int i=0;i<pageView.getChildCount();i++){
                    if(pageView.getChildAt(i) instanceof RegionView){
                        for(int j=0;j<page.regions.size();j++)
                            if(((RegionView) pageView.getChildAt(i)).getRegion().id.equals(page.regions.get(j).id))
                                ((RegionView)pageView.getChildAt(i)).setZ(page.regions.size()-Integer.valueOf(page.regions.get(j).layer)+1);
                    }
                }
                selectRegionView(undoRedoList.get(undoIndex+1).getRegion());
                break;
            // The item list and the displayed child move to the region's last item; a region left
            // with no items is reset.
            case 2:
                itemListAdapter.setItems(page.regions.get(index).items,page.regions.get(index).items.size()-1);
                if(undoRedoList.get(undoIndex+1).getRegion().type.equals("singleline_scroll"))
                    undoRedoList.get(undoIndex+1).getRegionView().setLineScrollDisplayedChild(currentItemIndex);
                else
                undoRedoList.get(undoIndex+1).getRegionView().setUndoDisplayedChild(page.regions.get(index).items.size()-1);
                if(page.regions.get(index).items.size()==0) {
                    undoRedoList.get(undoIndex+1).getRegionView().resetRegion();
                }
                break;
            case 3:
                if(windowPropertiesFragment!=null){
                }
                if(page.regions.get(index).items.size()==0)
                    undoRedoList.get(undoIndex+1).getRegionView().showItemAt(-1);
                break;
            case 4:
                tabLayout.getTabAt(1).select();
                break;
            // The undone entry's RegionPosition gives the two layers involved: with 4 regions,
            // going from layer 1 to layer 3 gives regionMin = 4 and regionMax = 2. Region views
            // get Z from their layer again, and an EditImageView at one of the two values is moved
            // to the other.
            case 5:
                if(page.regions.get(index).items.size()==0) {
                    undoRedoList.get(undoIndex+1).getRegionView().showItemAt(-1);
                }
                for(int i=0;i<pageView.getChildCount();i++){
                    int regionMax,regionMin;
                    RegionPosition regionPosition = undoRedoList.get(undoIndex+1).getRegionPosition();
                    regionMax= page.regions.size()-Integer.valueOf(regionPosition.getToLayer())+1;
                    regionMin = page.regions.size()-Integer.valueOf(regionPosition.getFromLayer())+1;
                    if(pageView.getChildAt(i) instanceof RegionView)
                        pageView.getChildAt(i).setZ(page.regions.size()-Integer.valueOf(((RegionView)pageView.getChildAt(i)).getRegion().layer)+1);

                    if(pageView.getChildAt(i) instanceof EditImageView){
                        if(pageView.getChildAt(i).getZ()==regionMax)
                          pageView.getChildAt(i).setZ(regionMin);
                        else if(pageView.getChildAt(i).getZ()==regionMin)
                            pageView.getChildAt(i).setZ(regionMax);
                    }
                }
                break;
            case 6:
                tabLayout.getTabAt(1).select();
                break;
            case 7:
                tabLayout.getTabAt(1).select();
                break;
            case 8:
                tabLayout.getTabAt(1).select();
                break;
            case 9:
                tabLayout.getTabAt(1).select();
                break;
            default:
                break;
        }
    }
    /**
     * Finds the undone entry's region in the restored page and returns false if it is absent. For
     * any type other than 1, it rebinds the stored view to the restored region, shows the current
     * item and selects the region, then lets applyUndoAction finish by type.
     */
    public boolean restoreRegionFromUndo(ProgramForGson.Page page){
        for(int i=0;i<page.regions.size();i++){
            if(page.regions.get(i).id.equals(undoRedoList.get(undoIndex+1).getRegion().id)){
                if(!(undoRedoList.get(undoIndex+1).getUndoType()==1)){
                pageView.bindRegion(undoRedoList.get(undoIndex+1).getRegionView(),page.regions.get(i));
                if(undoRedoList.get(undoIndex+1).getRegion().type.equals("singleline_scroll"))
                    undoRedoList.get(undoIndex+1).getRegionView().setLineScrollDisplayedChild(currentItemIndex);
                else
                undoRedoList.get(undoIndex+1).getRegionView().setUndoDisplayedChild(currentItemIndex);
                undoRedoList.get(undoIndex+1).getRegionView().clearBackground();
                selectRegionView(undoRedoList.get(undoIndex+1).getRegion());
                }
                applyUndoAction(undoRedoList.get(undoIndex+1).getUndoType(),i,page);
                return true;
            }
        }
        return false;
    }
    /**
     * Adds a snapshot only when the serialized program differs from the newest entry, and returns
     * false when nothing changed. A non-null region stores the view, the region and the undo type
     * so that undo can restore them; otherwise only the JSON is kept. In both cases the undo
     * button is refreshed.
     */
    public boolean recordUndoState(RegionView regionView,ProgramForGson.Region region,int undoType){
            if(gson.toJson(program).equals(undoRedoList.get(undoRedoList.size()-1).getJsonString())){
                updateUndoButton();
                Log.i("isUndoRedoVsnChanged","equal"+undoRedoList.size());
                return false;
            }
            else{
                if(region!=null){
                UndoRedoDataInfo undoRedoDataInfo=new UndoRedoDataInfo(regionView,region,gson.toJson(program),undoType);
                undoRedoList.add(undoRedoDataInfo);
                }
                else
                undoRedoList.add(new UndoRedoDataInfo(null,gson.toJson(program)));

                Log.i("isUndoRedoVsnChanged","nowVsn" +gson.toJson(program));
                Log.i("isUndoRedoVsnChanged","preVsn"+undoRedoList.get(undoRedoList.size()-1).getJsonString());
                Log.i("isUndoRedoVsnChanged",""+undoRedoList.size());
                undoIndex=undoRedoList.size()-1;
                updateUndoButton();
            }
        return true;
    }
    /**
     * Same as recordUndoState, but it also keeps the RegionPosition that applyUndoAction reads for
     * type 5.
     */
    public boolean recordUndoStateWithPosition(RegionView regionView,ProgramForGson.Region region,int undoType,RegionPosition regionPosition){
        if(gson.toJson(program).equals(undoRedoList.get(undoRedoList.size()-1).getJsonString())){
            updateUndoButton();
            return false;
        }
        else{
            if(region!=null){
                UndoRedoDataInfo undoRedoDataInfo=new UndoRedoDataInfo(regionView,region,gson.toJson(program),undoType);
                undoRedoDataInfo.setRegionPosition(regionPosition);
                undoRedoList.add(undoRedoDataInfo);
            }
            else
                undoRedoList.add(new UndoRedoDataInfo(null,gson.toJson(program)));
            undoIndex=undoRedoList.size()-1;
           updateUndoButton();
        }
        return true;
    }
    /**
     * The undo button shows only when there is at least one step back and the tab strip is
     * visible, so it stays hidden while a sub-panel or the region list hides the strip.
     */
    public void updateUndoButton(){
        if(!(undoIndex>=1)||!(tabLayout.getVisibility()==View.VISIBLE))
            pageView.setUndoVisible(false);
        else
            pageView.setUndoVisible(true);
    }
    /**
     * Serializes the whole program and compares it and the name with the last load or save.
     */
    public boolean isProgramChanged(){
        if ((savedProgramName.equals(programName))&&gson.toJson(program).equals(savedJson)) {
            Log.i("isVsnChanged","nowVsn :" +gson.toJson(program));
            return false;
        }
        return true;
    }

    /**
     * A program passes only if its first page has at least one region, every region has an item,
     * and every scrolling region has at least one item of type 2. At the first failure the region
     * is selected where there is one, a snackbar offers to add what is missing, and false is
     * returned; passing leaves edit mode.
     */
    public boolean validateProgram(){
        if(program==null||program.root==null)
            return false;
        ProgramForGson.Page page=program.root.body.pages.get(0);
        if(page.regions.size()==0){
            Snackbar.make(pageView,
                    getResources().getString(R.string.warn_of_no_region),
                    Snackbar.LENGTH_LONG
            ).setAction(getString(R.string.add), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageView.addRegion();
                }
            }).show();

            return false;
        }else{
            regions: for(ProgramForGson.Region region:page.regions){
                if(region.items.size()==0){
                    selectRegionView(region);
                    Snackbar.make(pageView,
                            getResources().getString(R.string.warn_of_no_item),
                            Snackbar.LENGTH_LONG
                    ).setAction(getString(R.string.add), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pageView.openRegionOptions();
                        }
                    }).show();
                    return false;
                }
                if(region.type.equals("singleline_scroll")){
                    // a scrolling region that contains a picture passes
                    for(ProgramForGson.Item item:region.items){
                        if(item.Type.equals("2")){
                            // continue regions skips the rest of the scrolling-region check for
                            // this region once an image item is found.
                            continue regions;
                        }
                    }
                    selectRegionView(region);
                    Snackbar.make(pageView,
                            getResources().getString(R.string.carousel_no_img_prompt),
                            Snackbar.LENGTH_LONG
                    ).setAction(getString(R.string.add), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pageView.openRegionOptions();
                        }
                    }).show();
                    return false;
                }
            }
            pageView.exitEditMode(true);
            return true;
        }
    }

    /**
     * Uploads only a valid program. Changes are saved first when a directory is available; without
     * one, the upload still proceeds with the in-memory program.
     */
    public void uploadProgram(){
        Log.d(TAG, "upload program");

        if(validateProgram()){
            if(isProgramChanged()&&!TextUtils.isEmpty(getProgramDirectory())){
                saveProgram(getProgramDirectory());
            }
            VsnFileHelper.startUpload(LedApplication.getInstance(), getActivity(), programName, program,((AdvancedActivity)getActivity()).getHistoryList());
        }
    }

    private void saveProgram(String path){

        Log.d(TAG, "saveVsnAndScreenshot...");
        // The baseline is updated before writing, so isProgramChanged reports no change from here
        // on. The .vsn file and the .jpg screenshot are named after programName, so after a rename
        // they are written under the new name.
        savedJson = gson.toJson(program);
        savedProgramName = programName;
        VsnFileHelper.saveVsnFile(program, path + File.separator + programName + ".vsn");
        saveScreenshot(path);
        EventBus.getDefault().post(new BackEditProgramContent(programName));
    }

    private void saveScreenshot(String path) {
        if (pageView != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The screenshot is scaled into a box half the screen wide and a third of the screen
            // high, and saved as a JPEG at quality 100 when capture succeeds.
            Bitmap screenShot = CommonUtils.captureViewScaled(pageView, dm.widthPixels / 2.0f, dm.heightPixels / 3.0f);
            Log.i(TAG, "mPageView screenhot= " + screenShot);
            if (screenShot != null) {
                Log.i(TAG, "screenshot.size=[ " + screenShot.getWidth() + ", " + screenShot.getHeight() + ", isRecyled= " + screenShot.isRecycled());
                CommonUtils.compressToFile(screenShot, new File(path + File.separator + programName+".jpg"), 100);
            }
        }
    }
    /**
     * After regions are reordered, the layer list closes and the page is shown again.
     */
    @Subscribe
    public void RegionsPositionChanged(RegionPosition regionPosition){
        hideLayerList();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view setup order matters: programLayout is needed by setupViews, and both popups
        // must exist before the first layout rebuilds the page view, whose edit-mode listener uses
        // them.
        layoutInflater = inflater;

        View view = inflater.inflate(R.layout.fragment_program_editor, container, false);

        programLayout = (ViewGroup) view.findViewById(R.id.program_layout);
        setupViews();
        drawerLayout= (android.support.v4.widget.DrawerLayout) view.findViewById(R.id.drawerLayout);
        rightDrawer = (RecyclerView) view.findViewById(R.id.right_drawer);
        // The drawer adapter starts with an empty list and selection -1 until a region is edited.
        itemListAdapter = new RightDrawerAdapter(getActivity(), items, -1);
        rightDrawer.setAdapter(itemListAdapter);
        rightDrawer.setLayoutManager(new LinearLayoutManager(LedApplication.getInstance()));
        // Locked closed until edit mode unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        tabLayout= (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager= (ViewPager)view.findViewById(R.id.viewPager);
        // Pager state is not saved, matching onCreate, which drops the saved state.
        viewPager.setSaveEnabled(false);
        addImageView=(ImageView)view.findViewById(R.id.img_add);

        layerStackView = (ColorStackView) view.findViewById(R.id.layer_stack_view);
        layerStackView.setVisibility(View.INVISIBLE);
        layerStackView.setSelected(true);
        layerStackView.setFocusable(true);
        // Tapping a layer row returns to the page and selects that row's region through EventBus;
        // the row position is turned into an id by the adapter.
        layerStackView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                layerStackView.setVisibility(View.INVISIBLE);
                pageView.setVisibility(View.VISIBLE);
                layerMenuItem.setIcon(R.drawable.ic_layer_white);
                // The row's region is selected by its id.
                ChangeEditRegionInfo changeEditRegionInfo = new ChangeEditRegionInfo(regionListAdapter.getRegionId(position));
                EventBus.getDefault().post(changeEditRegionInfo);
            }
        });
        createLayerPopup();
        createAddPopup();
        contentHolder = (LinearLayout) view.findViewById(R.id.content_holder);
        bottomSheetView = view.findViewById(R.id.bottom_sheet_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        setHasOptionsMenu(true);
        // The root view takes focus so that its key listener receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return handleKeyDown(keyCode, event);
            }
        });
        return view;
    }

    /**
     * The host activity becomes the program listener when it implements ProgramActionListener;
     * otherwise the failed cast is only logged, and every use checks for null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            ProgramActionListener programListener = (ProgramActionListener) context;
            setProgramListener(programListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The anchor is in page-view coordinates; adding the page view's screen position, centring on
     * the anchor and going 24 px below it gives the screen point. Example: page at (0, 300),
     * anchor left 100, right 300, bottom 200, popup 120 wide gives x = 140 and y = 524. Nothing is
     * shown while the right drawer is open.
     */
    public void showLayerPopupAt(RectF anchorRect) {
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            int popupViewWidth = layerPopupView.getMeasuredWidth();
            int[] loc = new int[2];
            pageView.getLocationOnScreen(loc);
            // The counter is one-based, for example "2/5".
            windowNumText.setText((currentItemIndex + 1) + "/" + currentItems.size());
            layerPopupWindow.showAtLocation(pageView, Gravity.NO_GRAVITY,
                    (int) (loc[0] + anchorRect.left + (anchorRect.right - anchorRect.left) / 2 - popupViewWidth / 2),
                    (int) (loc[1] + anchorRect.bottom + 24.0f));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_editprogram, menu);
        // Kept for visibility and icon changes; it stays null until the menu has been created.
        layerMenuItem = menu.findItem(R.id.menu_show_layer);
    }

    public void setItemListener(ItemViewListener listener) {
        itemViewListener = listener;
    }

    public void setProgramListener(ProgramActionListener listener) {
        programListener = listener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(TAG, "onHiddenChanged..." + hidden);
        // Hiding the editor saves pending changes when a directory is available.
        if (hidden) {
            if (isProgramChanged() && !TextUtils.isEmpty(getProgramDirectory())) {
                saveProgram(getProgramDirectory());
            }
        }
    }

    /**
     * Back closes the layer list and consumes the key; any other key, or back while the list is
     * hidden, is left to others. The listener sees both down and up events, so the up event after
     * a closing down event is not consumed.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown. keycode= " + keyCode + ", action= " + event.getAction());
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (layerStackView.getVisibility() == View.VISIBLE) {
                layerStackView.setVisibility(View.INVISIBLE);
                pageView.setVisibility(View.VISIBLE);
                layerMenuItem.setIcon(R.drawable.ic_layer_white);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_show_layer:
                // toggleLayerList has already set the icon; this sets it again from the resulting
                // visibility.
                toggleLayerList();
                if (layerStackView.getVisibility() == View.VISIBLE) {
                    item.setIcon(R.drawable.ic_layer_normal);
                } else {
                    item.setIcon(R.drawable.ic_layer_white);
                }
                break;
            case R.id.menu_new_region:
                hideLayerList();
                if (pageView != null) {
                    pageView.addRegion();
                }
                break;
            case R.id.menu_upload_program:
                hideLayerList();
                uploadProgram();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMenuItemClicked(int id) {
        switch (id) {
            case R.id.menu_upload_program:
                uploadProgram();
                break;
        }
    }

    /**
     * Positions the add popup with the same formula as showLayerPopupAt.
     */
    public void showAddPopupAt(RectF anchorRect) {
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            int popupViewWidth = addPopupView.getMeasuredWidth();
            int[] loc = new int[2];
            pageView.getLocationOnScreen(loc);
            addPopupWindow.showAtLocation(pageView, Gravity.NO_GRAVITY,
                    (int) (loc[0] + anchorRect.left + (anchorRect.right - anchorRect.left) / 2 - popupViewWidth / 2),
                    (int) (loc[1] + anchorRect.bottom + 24.0f));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The property tabs hold the edited region's live model, which only this editor can give
        // them, so a re-created editor does not restore them (nor, see onCreateView, its pager's
        // record of them): it builds them again when a region is selected.
        super.onCreate(null);
        // Missing arguments keep the field defaults, so a file-based instance has no size and is
        // not a new program.
        Bundle args = getArguments();
        if (args != null) {
            filePath = args.getString(ARG_FILE_PATH, "");
            isNewProgram = args.getBoolean(ARG_IS_NEW_PROGRAM, false);
            pageWidth = args.getInt(ARG_PAGE_WIDTH, 0);
            pageHeight = args.getInt(ARG_PAGE_HEIGHT, 0);
        }
        // Registered for EventBus events here and unregistered in onDestroy().
        EventBus.getDefault().register(this);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views the pager needs exist.
        setupPager();
    }

    @Subscribe
    public void getRegionsListData(RegionInfosUnderNonEditMode layoutInfo) {
        // Ignored during edit mode. Otherwise the pager is replaced by the region-list tab unless
        // tab 0 already has that title, the tab strip is hidden and the soft keyboard is closed.
        if (!isEditMode) {
            if (tabLayout.getTabCount() == 0 || !tabLayout.getTabAt(0).getText().equals("region_list")) {
                tabLayout.setVisibility(View.GONE);
                tabLayout.getTabAt(0).select();
                pagerAdapter.clearFragments();
                TabRegionFeatureFragment fragment = new TabRegionFeatureFragment(layoutInfo);
                pagerAdapter.addFragment(fragment, "region_list");
                pagerAdapter.notifyDataSetChanged();
                // hide the soft keyboard
                if (getActivity().getCurrentFocus() != null) {
                    ((InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            // The layer adapter is created once and updated afterwards; an empty region list
            // leaves the previous data in the adapter.
            if (!layoutInfo.getRegions().isEmpty()) {
                if (regionListAdapter == null) {
                    regionListAdapter = new LayerStackAdapter(LedApplication.getInstance(), layoutInfo);
                    layerStackView.setAdapter(regionListAdapter);
                } else {
                    regionListAdapter.setLayoutInfo(layoutInfo);
                    regionListAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Subscribe
    public void onEditRegionChangedInViewPager(ChangeEditRegionInfo changeEditRegionInfo) {
        hideLayerList();
    }

    @Override
    public void onDestroy() {
        // The popups are closed before the fragment goes away, then pending changes are saved and
        // the EventBus registration made in onCreate is removed.
        if (addPopupWindow != null && addPopupWindow.isShowing()) {
            addPopupWindow.dismiss();
        }
        if (layerPopupWindow != null && layerPopupWindow.isShowing()) {
            layerPopupWindow.dismiss();
        }
        if(isProgramChanged()&&(!TextUtils.isEmpty(getProgramDirectory()))) {
            saveProgram(getProgramDirectory());
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void reEditSingleLineReturnData(SingleTextInfo singleTextInfo) {
        // A non-negative position names the item to change; otherwise the displayed item is used.
        // The item is in the region's own list, so the model changes directly. editRegionInfo must
        // already have been set by updateRightDrawer, since the undo record uses it.
        if(singleTextInfo.getItemPosition()>=0)
            currentItems.get(singleTextInfo.getItemPosition()).Text=singleTextInfo.getTextContent();
        else
        currentItems.get(currentItemIndex).Text=singleTextInfo.getTextContent();
        if(itemListAdapter!=null) {
            itemListAdapter.notifyDataSetChanged();
        }
        EventBus.getDefault().post(new ItemChangeNotify());
        EventBus.getDefault().post(new TextItemContentChangedNotify());
        recordUndoState(editRegionInfo.getRegionView(),editRegionInfo.getRegion(),2);
    }

    @Subscribe
    public void removeFragment(BackToFragment backToFragment){
        // Closes a sub-panel and shows the tab strip again: action 1 returns from the colour panel
        // to tab 0, actions 0, 2 and 3 return to tab 1, after removing the colour, scale or text
        // page.
        tabLayout.setVisibility(View.VISIBLE);
        switch (backToFragment.getAction()){
            case 0:
                tabLayout.getTabAt(1).select();
                if(colorFragment!=null){
                    pagerAdapter.removeFragment(colorFragment,currentItemIndex);
                }
                break;
            case 1:
                tabLayout.getTabAt(0).select();
                if(colorFragment!=null){
                    pagerAdapter.removeFragment(colorFragment, currentItemIndex);
                }
                break;
            case 2:
                tabLayout.getTabAt(1).select();
                if(scaleFragment!=null){
                    pagerAdapter.removeFragment(scaleFragment, currentItemIndex);
                }
                break;
            case 3:
                tabLayout.getTabAt(1).select();
                if(textFragment!=null){
                    pagerAdapter.removeFragment(textFragment, currentItemIndex);
                }
                break;
        }
    }
    @Subscribe
    public void setSubFragment(SubConfig subConfig) {
        // The time is updated for every event, accepted or not, so a burst keeps being dropped.
        // Example: with the last event long ago, events at 0, 300 and 700 ms give one panel, since
        // each later gap is 512 ms or less. Type 0 opens colour (the event must be a PickColor), 1
        // and 2 open scale, 3 to 5 open text; other types do nothing.
        long now = System.currentTimeMillis();
        Log.d(TAG, "setSubFragment, type:" + subConfig.getConfigType() + ", intervals time:" + (now - lastSubConfigTime));
        if (now - lastSubConfigTime > 512) {
            switch (subConfig.getConfigType()) {
                case 0:
                    showColorPanel((PickColor) subConfig);
                    break;
                case 1:
                case 2:
                    showScalePanel(subConfig);
                    break;
                case 3:
                case 4:
                case 5:
                    showTextPanel(subConfig);
                    break;
            }
        }
        lastSubConfigTime = now;
    }
    @Subscribe
    public void showPopupWindow(PostEditBorderRectF postEditBorderRectF){
        // No popup is shown when no region is being edited or when it is a scrolling region.
        if (pageView.getCurrentEditRegionView() == null
                || pageView.getCurrentEditRegionView().getRegion().type.equals("singleline_scroll")) {
            return;
        }
        RectF anchor = null;
        // After a region is added, the anchor is the whole page when it is the only region,
        // otherwise the page's top-left quarter.
        if (postEditBorderRectF.getPostAction().equals("add_region")) {
            if (pageView.getPage().regions.size() == 1) {
                anchor = new RectF(0, 0, pageView.getWidth(), pageView.getHeight());
            } else {
                anchor = new RectF(0, 0, pageView.getWidth() / 2, pageView.getHeight() / 2);
            }
        } else {
            anchor = postEditBorderRectF.getRectF();
        }
        float dx = anchor.centerX() - lastAnchorRect.centerX();
        float dy = anchor.centerY() - lastAnchorRect.centerY();
        float distance = 3;
        // If the anchor centre moved more than 3 px on either axis, the matching popup is shown:
        // the add popup for an empty region, the layer popup otherwise. For a smaller move, for
        // example from (100, 100) to (102, 101), the popup is toggled instead, unless a popup was
        // dismissed within the last 128 ms.
        if (Math.abs(dx) > distance || Math.abs(dy) > distance) {
           if (pageView.getCurrentEditRegionView().getRegion().items.isEmpty()) {
                showAddPopupAt(anchor);
            } else {
                showLayerPopupAt(anchor);
            }
        } else {
            if (android.os.SystemClock.uptimeMillis() - lastPopupDismissTime > 128) {
                if (pageView.getCurrentEditRegionView().getRegion().items.isEmpty()) {
                    if (addPopupWindow.isShowing()) {
                        addPopupWindow.dismiss();
                    } else {
                        showAddPopupAt(anchor);
                    }
                } else {
                    if (layerPopupWindow.isShowing()) {
                        layerPopupWindow.dismiss();
                    } else {
                        showLayerPopupAt(anchor);
                    }
                }
            }
        }
        lastAnchorRect = anchor;
    }
    @Subscribe
    public void switchToSingleEditActivity(EditSingleLineTextItem editSingleLineTextItem){
       // Passes the displayed item's text and numeric type to the edit activity; currentItemIndex
       // must be a valid position in currentItems.
       Intent i=new Intent(getActivity(),SingleTextEditActivity.class);
        i.putExtra("itemText",currentItems.get(currentItemIndex).Text);
        i.putExtra("itemType",Integer.valueOf(currentItems.get(currentItemIndex).Type));
        startActivity(i);
    }
    @Subscribe
    public void updateRegionCoordinate(Rect rect){
        // Passes a Rect posted on EventBus to the bounds tab, and its height as the limit to the
        // multi-line text tab when that tab is visible.
        Log.i(TAG ,rect.left+","+rect.right+","+rect.top +","+rect.bottom);
        if(windowPropertiesFragment!=null){
            windowPropertiesFragment.showRect(rect);
        }
        if(graphicTextFragment!=null&&graphicTextFragment.isVisible()){
            graphicTextFragment.setMaxProgress(rect.height());
        }
    }
    @Subscribe
    public void updateRightDrawer(EditRegionInfo editRegionInfo){
        Log.i(TAG,"updateRightDrawer. editRegionInfo= "+editRegionInfo);
        // Remembers the region being edited, points the drawer at its own item list, updates the
        // popup counter and rebuilds the property tabs.
        itemListAdapter.setItems(editRegionInfo.getRegion().items, editRegionInfo.displayChild);
        itemListAdapter.setMode(editRegionInfo.region.type);
       currentItems = editRegionInfo.getRegion().items;
        currentItemIndex = editRegionInfo.displayChild;
        this.editRegionInfo=editRegionInfo;
        windowNumText.setText((currentItemIndex + 1) + "/" + currentItems.size());
        showRegionProperties(editRegionInfo);
    }
    @Subscribe
    public void updateRightDrawerUI(ItemChangeNotify
                                            itemChangeNotify){
        // Redraws the item drawer after an item changed elsewhere.
        if(itemListAdapter!=null) {
            itemListAdapter.notifyDataSetChanged();
        }
    }
}
