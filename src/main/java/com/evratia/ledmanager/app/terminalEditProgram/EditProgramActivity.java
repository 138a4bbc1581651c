/*
 * Runs the program editor screen. It builds a program model either fresh from intent extras or by
 * parsing a vsn file on a background AsyncTask, then scales a PageView into the program layout to
 * show the first page. Most edits reach the activity as EventBus events. These drive the bottom
 * ViewPager tabs (window properties, an item-type page and short-lived color, scale or text
 * sub-config pages), the right drawer of items, the layer list, and two popups anchored under the
 * selected region. Undo visibility comes from comparing the Gson JSON of the program with the last
 * snapshot in undoHistory. Whether Back asks to save comes from comparing it with originalVsn.
 * onCreate must run initFromIntent before initToolbar and initContentPager, because those read
 * drawerItems, programName and views that the earlier steps set.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Explode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evratia.commondata.LedTerminateInfo;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.LayerStackAdapter;
import com.evratia.ledmanager.adapter.RightDrawerAdapter;
import com.evratia.ledmanager.adapter.TabPagerAdapter;
import com.evratia.ledmanager.app.fragment.AnalogClockFragment;
import com.evratia.ledmanager.app.fragment.ClockHandScaleFragment;
import com.evratia.ledmanager.app.fragment.DigitalClockFragment;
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
import com.evratia.ledmanager.ui.ColorStackView;
import com.evratia.ledmanager.util.CommonUtils;
import com.evratia.ledmanager.util.VsnFileHelper;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.validation.METValidator;
import com.readystatesoftware.systembartint.SystemBarTintManager;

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

public class EditProgramActivity extends AppCompatActivity {
    private static final String TAG = "EditProgramActivity";

    /**
     * Title and base file name for the saved .vsn and .jpg. It comes from nextProgramName for a
     * new program, from the file name without its extension for a loaded one, and from the rename
     * dialog afterwards.
     */
    private String programName = "";
    /**
     * Name at the last load or save; isVsnChanged compares against it. A new program leaves it
     * empty, so it counts as changed until it is first saved.
     */
    private String originalProgramName = "";
    /**
     * Live model that every edit mutates. It stays null until LoadProgramTask finishes when
     * opening a file, and stays null if neither intent branch applies.
     */
    private ProgramForGson program;
    private ProgramForGson originalProgram;
    private ProgramForGson savedProgram;
    public TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView addButton;
    private ViewGroup programLayout;
    /**
     * Largest programLayout size recorded so far. onGlobalLayout rebuilds the page view when the
     * layout grows past it, for example after rotation.
     */
    private int maxLayoutWidth;
    private int maxLayoutHeight;
    private RecyclerView rightDrawerView;
    private DrawerLayout drawerLayout;
    private PageView pageView;
    private Gson gson;
    private List<ProgramForGson.Item> drawerItems;
    /**
     * JSON of the program at the last load or save, used by isVsnChanged as the unchanged
     * baseline. It stays empty for a new program.
     */
    private String originalVsn = "";
    /**
     * Page size in program units, used to set the limits of the window properties page. A value of
     * 0 means unknown, and the limits are then not set.
     */
    private int pageWidth = 0;
    private int pageHeight = 0;
    /**
     * Items of the region currently being edited. updateRightDrawer assigns the region's own list
     * here rather than a copy, so writes through it change the model directly.
     */
    private List<ProgramForGson.Item> regionItems = new ArrayList<>();
    /**
     * Index into regionItems of the displayed item. It comes from displayChild, where -1 means no
     * item, and it feeds the n/total counter and the previous/next buttons.
     */
    private int currentItemIndex = 0;
    private PopupWindow regionSwitchPopup;
    private View regionSwitchView;
    private PopupWindow addRegionPopup;
    private ImageView nextWindowButton;
    private ImageView lastWindowButton;
    private TextView windowNumText;
    private ImageView addItemButton;
    private View addRegionView;
    private long lastPopupDismissTime = 0;//记录上次popup window消失的时间
    private RectF lastPopupRect = new RectF(0, 0, 0, 0);//记录上次popup window显示的参照Rect

    private TabPagerAdapter contentPagerAdapter;

    private TabRegionBoundFragment windowPropertiesFragment;

    private TabColorFragment colorFragment;

    private ClockHandScaleFragment scaleFragment;

    private TextConfigFragment textFragment;

    private TabMultiTextFragment multiLineTextFragment;

    private EditRegionInfo currentEditRegion;

    private RightDrawerAdapter drawerAdapter;
    /**
     * Passed to every rebuilt PageView through setHandler, so the page can open or close the right
     * drawer by posting messages 0 and 1.
     */
    public EditProgramActivity.DrawerHandler handler = new EditProgramActivity.DrawerHandler(this);
    private ColorStackView layerStackView;
    private MenuItem layerMenuItem;
    private LayerStackAdapter regionListAdapter;


    private View bottomSheetView;//bottomSheet 布局
    private BottomSheetBehavior bottomSheetBehavior;
    private ArrayList<LedTerminateInfo> terminateInfos;
    private LinearLayout contentHolder;

    /**
     * Mirrors the PageView edit state from its change listener. getRegionsListData rebuilds the
     * region list only while this is false.
     */
    private boolean editMode = false;
    /**
     * Time of the previous SubConfig event, used by setSubFragment to drop events that arrive
     * within 512 ms of the one before.
     */
    private long lastSubConfigTime = 0;
    /**
     * Makes onWindowFocusChanged size the bottom sheet only once, on the first focus change after
     * the views are measured.
     */
    private boolean sheetHeightSet = false;

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity alive; messages arriving after it is collected are dropped. what 0 and 1 share the
     * same isDrawerOpen(Gravity.END) check, but only 0 has an else branch. Any other what is ignored.
     */
    private static class DrawerHandler extends Handler {
        private final WeakReference<EditProgramActivity> activityRef;

        DrawerHandler(EditProgramActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Message 0 toggles the end drawer. Message 1 only closes it when it is open.
         */
        @Override
        public void handleMessage(Message msg) {
            EditProgramActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 0:
                        if (activity.drawerLayout != null) {
                            if (activity.drawerLayout.isDrawerOpen(Gravity.END)) {
                                activity.drawerLayout.closeDrawers();
                            } else {
                                activity.drawerLayout.openDrawer(Gravity.END);
                            }
                        }
                        break;
                    case 1:
                        if (activity.drawerLayout != null) {
                            if (activity.drawerLayout.isDrawerOpen(Gravity.END)) {
                                activity.drawerLayout.closeDrawers();
                            }
                        }
                }
            }
        }
    }

    /**
     * 初始化相关数据，包括：
     * 1、从vsn文件中加载Program数据；
     * 2、初始化程序Layout
     */
    private void initFromIntent(Intent intent) {
        // Gson must exist before constructProgramFromIntent runs, because the new-program branch
        // serializes the model into undoHistory straight away, and LoadProgramTask.onPostExecute
        // also uses it.
        gson = new Gson();

        constructProgramFromIntent(intent);

        drawerItems = new ArrayList<>();

        programLayout = (ViewGroup) findViewById(R.id.program_layout);
        // Runs on every layout pass of the container. It covers both orders in which data and
        // layout can arrive: the layout measured before a vsn file finishes loading, or the other
        // way round.
        programLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, "onGlobalLayout, width=" + programLayout.getWidth() + ", height= "
                        + programLayout.getHeight() + ", mPageView= " + pageView);
                //在第一次拿到Page数据之后，会重建pageView，参见LoadProgramTask；
                //当布局尺寸变大时（如屏幕旋转后），需要重新构建pageView。
                if (program != null && (pageView == null || programLayout.getWidth() > maxLayoutWidth || programLayout.getHeight() > maxLayoutHeight)) {
                    rebuildPageView();
                }

                // The stored maximum is raised only when both dimensions are at least the stored
                // ones. For example, going from 1080x1500 to 1920x800 triggers a rebuild but
                // leaves the maximum at 1080x1500.
                if (programLayout.getWidth() >= maxLayoutWidth && programLayout.getHeight() >= maxLayoutHeight) {
                    maxLayoutWidth = programLayout.getWidth();
                    maxLayoutHeight = programLayout.getHeight();
                }

                // The layer menu item is shown only when page 0 has at least one region.
                // layerMenuItem is null until onCreateOptionsMenu runs, which is why it is
                // checked.
                if (pageView != null && pageView.getPage().regions.isEmpty()) {
                    if (layerMenuItem != null) {
                        layerMenuItem.setVisible(false);
                    }
                } else if (pageView != null) {
                    if (layerMenuItem != null) {
                        layerMenuItem.setVisible(true);
                    }
                }
            }
        });

        //从layout中能看到的背景区域，点击能够取消当前正在编辑的Region
        programLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (pageView != null) {
                    Log.i(TAG, "mProgramLayoutView onTouch. v= " + v + ", action= " + event.getAction() + ", point=[ " + event.getX() + ", " + event.getY() + ", raw=[ " + event.getRawX() + ", " + event.getRawY() + ", mPageView=[ " + pageView.getLeft() + ", " + pageView.getTop() + ", " + pageView.getRight() + ", " + pageView.getBottom() + ", " + (programLayout.getRight() - getResources().getDimension(R.dimen.min_left_and_right_margins_of_page) * 2));
                }
                if (pageView != null && isPointInView(event.getX(), event.getY(), pageView)) {
                    return false;
                } else {
                    if (pageView != null && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() < programLayout.getRight() - getResources().getDimension(R.dimen.min_left_and_right_margins_of_page) * 2) {
                        pageView.exitEditMode(true);
                    }
                    return true;
                }
            }
        });
    }

    /**
     * The edges count as inside. The view's left/top/right/bottom are in its parent's coordinates,
     * so x and y must be in programLayout's space, as MotionEvent.getX/getY are in its touch
     * listener.
     */
    private boolean isPointInView(float x, float y, View view) {
        return x >= view.getLeft() && x <= view.getRight() && y >= view.getTop() &&
                y <= view.getBottom();
    }

    String imageMimeType = "image/*";

    /**
     * 打开VSN文件时创建AsyncTask，在后台解析VSN文件。
     */
    private void loadVsnFile(File file) {
        // The vsn parse runs on a worker thread. The result is applied on the UI thread in
        // onPostExecute, so the fields it sets are only written there.
        EditProgramActivity.LoadProgramTask task = new EditProgramActivity.LoadProgramTask();
        task.execute(file);

    }

    /**
     * Inner rather than static so onPostExecute can write the activity's program, baseline and
     * undo fields.
     */
    class LoadProgramTask extends AsyncTask<File, Void, ProgramForGson> {
        private File vsnFile;

        @Override
        protected ProgramForGson doInBackground(File... files) {
            ProgramForGson program;
            vsnFile = files[0];
            InputStream is = null;
            try {
                Log.i(TAG, "start parse vsn file...");
                // Any failure while opening or parsing is caught and printed, and the method falls
                // through to return null. onPostExecute then leaves the activity without a model.
                program = new ProgramForGson(vsnFile);
                is = new BufferedInputStream(new FileInputStream(vsnFile));
                program.root = program.parse(is);
                return program;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(ProgramForGson program) {
            if (program == null) {
                Log.e(TAG, "onPostExecute. [Program is null ignore.");
            } else {
                // The same parsed object is stored as original, live and saved program, so later
                // edits to program are also visible through the other two references.
                originalProgram = program;
                EditProgramActivity.this.program = program;
                savedProgram = program;
                // This JSON becomes both the save baseline and the first undo snapshot. undoIndex
                // becomes 0, so undo stays hidden until a second snapshot is recorded.
                originalVsn = gson.toJson(EditProgramActivity.this.program);
                undoHistory.add(new UndoRedoDataInfo(null, originalVsn));
                undoIndex = undoHistory.size() - 1;
                // The page width and height are stored as strings in the model. Integer.valueOf
                // throws NumberFormatException if either is not a plain integer.
                pageWidth = Integer.valueOf(EditProgramActivity.this.program.root.body.info.width);
                pageHeight = Integer.valueOf(EditProgramActivity.this.program.root.body.info.height);
                // If the layout has not been measured yet, nothing is built here. onGlobalLayout
                // builds the page later, because pageView is still null.
                if (programLayout != null && programLayout.getWidth() > 0 && programLayout.getHeight() > 0) {
                    rebuildPageView();
                }
            }
        }
    }

    /**
     * 重建Page View
     */
    private void rebuildPageView() {
        // The old view is detached first, so a rebuild after rotation does not leave two page
        // views stacked in the layout.
        if (pageView != null) {
            programLayout.removeView(pageView);
            pageView = null;
        }
        // Inflated with no parent. The size and offsets come from the LayoutParams passed to
        // addView below.
        pageView = (PageView) getLayoutInflater().inflate(R.layout.layout_page, null);
        pageView.setOnEditModeChangeListener(new PageView.OnEditModeChangeListener() {
            @Override
            public void onEditModeChanged(boolean isInEditMode) {
                // Leaving edit mode locks the drawer shut, closes both popups, updates the layer
                // menu item and removes any sub-config page through refreshFragmentTabs. Entering
                // edit mode only unlocks the drawer.
                editMode = isInEditMode;
                if (!isInEditMode) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//禁止drawerLayout侧滑出来
                    if (regionSwitchPopup.isShowing()) {
                        regionSwitchPopup.dismiss();
                    }

                    if (addRegionPopup.isShowing()) {
                        addRegionPopup.dismiss();
                    }
                    if (pageView.getPage().regions.isEmpty()) {
                        if (layerMenuItem != null) {
                            layerMenuItem.setVisible(false);
                        }
                    } else {
                        if (layerMenuItem != null) {
                            layerMenuItem.setVisible(true);
                        }
                    }
                    refreshFragmentTabs();
                } else {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);//相对地让drawerLayout能侧滑出来
                }
            }
        });

        //绑定Handler
        pageView.setHandler(handler);

        // computePageBounds fits the page into the current container size and also updates the
        // toolbar subtitle as a side effect.
        RectF absoluteBounds = computePageBounds(Integer.parseInt(program.root.body.info.width), Integer.parseInt(program.root.body.info.height), programLayout.getWidth(), programLayout.getHeight());

        Rect relativeBounds = new Rect(0, 0, Integer.parseInt(program.root.body.info.width), Integer.parseInt(program.root.body.info.height));
        // Screen pixels per program unit. For example, a 128-wide page shown 900 px wide gives a
        // rate of about 7.03, which PageView uses to convert region coordinates.
        float rate = absoluteBounds.width() / relativeBounds.width();

        Log.i(TAG, "absoluteBounds= " + absoluteBounds + ", relativeBounds= " + relativeBounds + ", rate= " + rate);
        pageView.setRate(rate);
        pageView.setAbsoluteBounds(absoluteBounds);
        pageView.setRelativeBounds(relativeBounds);
        // Only the first page of the program is displayed and edited.
        pageView.setPage(program.root.body.pages.get(0));

        // The page view is placed with a fixed pixel size, and its left and top margins set to the
        // centered offsets computed above.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) absoluteBounds.width(), (int) absoluteBounds.height());
        params.leftMargin = (int) absoluteBounds.left;
        params.topMargin = (int) absoluteBounds.top;

        programLayout.addView(pageView, params);
    }

    /**
     * 计算出page在给定的宽度和高度的容器中居中缩放后的位置。
     *
     * @param pageWidth  page 的宽度
     * @param pageHeight page 的高度
     * @param maxWidth   容纳这个page的view的宽度
     * @param maxHeight  容纳这个page的view的高度
     * @return page在容器中的位置
     */
    private RectF computePageBounds(int pageWidth, int pageHeight, int maxWidth, int maxHeight) {
        //计算缩放系数时预留左右边部空间。
        Log.i(TAG, "before , pageWidth= " + pageWidth + ", pageHeight= " + pageHeight + ", viewGroupwidth= " + maxWidth + ", viewGroupheight= " + maxHeight);

        getSupportActionBar().setSubtitle("(" + pageWidth + " x " + pageHeight + ")");

        // The scale is the smaller of the width ratio (after reserving the margin on both sides)
        // and the height ratio, so the whole page fits. For example, a 1080x900 container, margin
        // 24 and a 128x128 page give min(1032/128=8.06, 900/128=7.03) = 7.03. The page is then
        // 900x900, with left (1080-900)/2 = 90 and top 0.
        float rate = Math.min((maxWidth - getResources().getDimension(R.dimen.min_left_and_right_margins_of_page) * 2) / pageWidth, (float) maxHeight / pageHeight);
        float width = pageWidth * rate;
        float height = pageHeight * rate;
        float left = (maxWidth - width) / 2;
        float top = (maxHeight - height) / 2;
        Log.i(TAG, "rate= " + rate + ", pageViewX= " + left + ", pageViewY= " + top + ", pageViewWidth= " + width + ", pageViewHeight= " + height);

        return new RectF(left, top, left + width, top + height);
    }

    /**
     * 初始化Program相关信息，包括，
     * 1、生成默认的Page和default Region；
     * 2、加载vsn或求新建Program；
     * 3、如果存在vsn，则进行文件解析，并自动加载；
     */
    private void constructProgramFromIntent(Intent intent) {
        Log.i(TAG, "constructVsn. is_new_program= " + intent.getBooleanExtra("is_new_program", false) + ", file_path= " + intent.getStringExtra("file_path"));
        // For a new program, the page size comes from page_width and page_height (default 128). A
        // single page is built holding one region that covers the whole page and has no items.
        if (intent.getBooleanExtra("is_new_program", false)) {
            programName = nextProgramName();
            program = new ProgramForGson(new ProgramForGson.VsnRoot(new ProgramForGson.VsnBody()));
            program.root.body.info.width = String.valueOf(intent.getIntExtra("page_width", 128));
            program.root.body.info.height = String.valueOf(intent.getIntExtra("page_height", 128));
            pageWidth = intent.getIntExtra("page_width", 128);
            pageHeight = intent.getIntExtra("page_height", 128);

            ArrayList<ProgramForGson.Page> pages = new ArrayList<>();
            ArrayList<ProgramForGson.Region> regions = new ArrayList<>();
            regions.add(new ProgramForGson.Region(CommonUtils.generateUuid(), "", "", "1", "1", new ProgramForGson.RegionRect("0", "0", String.valueOf(intent.getIntExtra("page_width", 128)), String.valueOf(intent.getIntExtra("page_height", 128))), new ArrayList<ProgramForGson.Item>()));

            pages.add(new ProgramForGson.Page("", "page", "1", "3600000", "1", "0xFF000000", null, null, regions));
            program.root.body.pages = pages;

            // The first undo snapshot is recorded at once here, because this branch does not go
            // through LoadProgramTask.
            undoHistory.add(new UndoRedoDataInfo(regions.get(0), gson.toJson(program)));
        } else if (!TextUtils.isEmpty(intent.getStringExtra("file_path"))) {
            File vsnFile = new File(intent.getStringExtra("file_path"));
            Log.i(TAG, "vsn file exist? " + vsnFile.isFile());
            if (vsnFile.isFile() && vsnFile.length() > 0) {
                programName = vsnFile.getName().substring(0, vsnFile.getName().lastIndexOf("."));
                originalProgramName = programName;
                loadVsnFile(vsnFile);
            }
        }
    }

    /**
     * 初始化ToolBar。
     */
    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.edit_program_toolbar);

        setSupportActionBar(toolbar);
        // For an opened file, programName is already set synchronously before the asynchronous
        // load, so the title is correct here.
        getSupportActionBar().setTitle(programName);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //tool bar menu
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_new_region:
                        // Each menu action first hides the layer list so the page is visible
                        // again. The layer icon is chosen after toggling, from the list's new
                        // visibility.
                        hideLayerView();
                        if (pageView != null) {
                            pageView.addRegion();
                        }
                        break;
                    case R.id.menu_show_layer:
                        toggleLayerView();
                        if (layerStackView.getVisibility() == View.VISIBLE) {
                            item.setIcon(R.drawable.ic_layer_normal);
                        } else {
                            item.setIcon(R.drawable.ic_layer_white);
                        }
                        break;
                    case R.id.menu_upload_program:
                        Log.d(TAG, "upload program.");
                        hideLayerView();
                        uploadProgram();
                        break;
                }
                return true;
            }
        });
        // Tapping the toolbar itself, rather than a menu item, opens the rename dialog.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLayerView();
                showRenameDialog();
            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);//load right drawerLayout
        rightDrawerView = (RecyclerView) findViewById(R.id.right_drawer);
        // The drawer adapter starts on the empty drawerItems list with no selection (-1).
        // updateRightDrawer later supplies each region's items.
        drawerAdapter = new RightDrawerAdapter(this, drawerItems, -1);
        rightDrawerView.setAdapter(drawerAdapter);
        rightDrawerView.setLayoutManager(new LinearLayoutManager(this));
        // The drawer is locked closed until PageView reports edit mode, and the edit-mode listener
        // unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//禁止drawerLayout侧滑出来

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        addButton = (ImageView) findViewById(R.id.img_add);

        layerStackView = (ColorStackView) findViewById(R.id.layer_stack_view);
        layerStackView.setVisibility(View.INVISIBLE);
        layerStackView.setSelected(true);
        layerStackView.setFocusable(true);
        // Choosing a layer hides the list and posts a one-based region position. This activity
        // also receives that event in onEditRegionChangedInViewPager.
        layerStackView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //切换Region
                layerStackView.setVisibility(View.INVISIBLE);
                pageView.setVisibility(View.VISIBLE);
                layerMenuItem.setIcon(R.drawable.ic_layer_white);
                ChangeEditRegionInfo rItem = new ChangeEditRegionInfo(String.valueOf(position + 1));
                EventBus.getDefault().post(rItem);
            }
        });

        // Both popups are created here, before any PageView exists, because the edit-mode listener
        // and showPopupWindow call isShowing on them.
        initRegionSwitchPopup();
        initAddRegionPopup();
        contentHolder = (LinearLayout) findViewById(R.id.content_holder);
        bottomSheetView = findViewById(R.id.bottom_sheet_layout);
        // BottomSheetBehavior.from requires the sheet view to be a child of a CoordinatorLayout
        // that has the bottom sheet behavior.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
    }

    private void initContentPager() {
        // The pager starts with a single blank-titled feature page. showRegionProperties or
        // getRegionsListData replace it once events arrive.
        contentPagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(contentPagerAdapter);
        contentPagerAdapter.addFragment(new TabRegionFeatureFragment(), " ");
        tabLayout.setupWithViewPager(viewPager);
        contentPagerAdapter.notifyDataSetChanged();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button relies on pageView having been built, which happens only after a
                // model exists and the layout has been measured.
                pageView.openRegionOptions();
            }
        });
    }


    private void toggleLayerView() {
        // Does nothing until both the layer list and the page view exist. The list and the page
        // are shown one at a time, never together.
        if (layerStackView == null || pageView == null) {
            return;
        }
        if (layerStackView.getVisibility() == View.VISIBLE) {
            layerStackView.setVisibility(View.INVISIBLE);
            pageView.setVisibility(View.VISIBLE);
            layerMenuItem.setIcon(R.drawable.ic_layer_white);
        } else {
            //隐藏当前的PageView，显示图层列表
            pageView.setVisibility(View.INVISIBLE);
            showLayerStackView();
        }
    }

    private void hideLayerView() {
        if (layerStackView != null && layerStackView.getVisibility() == View.VISIBLE) {
            layerStackView.setVisibility(View.INVISIBLE);
            pageView.setVisibility(View.VISIBLE);
            layerMenuItem.setIcon(R.drawable.ic_layer_white);
        }
    }

    private void showRegionProperties(EditRegionInfo editRegionInfo) {
        if (editRegionInfo == null || editRegionInfo.getRegion() == null) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        // 展示 region 属性
        viewPager.setOffscreenPageLimit(2);
        // The first tab is selected before clearing, so the pager does not point past the end once
        // the pages are removed.
        tabLayout.getTabAt(0).select();
        contentPagerAdapter.clearFragments();
        editRegionInfo.setRate(pageView.getRate());
        // A fresh window properties page is built for every selected region, with the total region
        // count of page 0.
        windowPropertiesFragment = new TabRegionBoundFragment(editRegionInfo, pageView.getPage().regions.size());
        // setLimits is skipped while the page size is still unknown (0).
        if (windowPropertiesFragment != null && pageWidth != 0 && pageHeight != 0) {
            windowPropertiesFragment.setLimits(pageWidth, pageHeight);
        }
        contentPagerAdapter.addFragment(windowPropertiesFragment, getString(R.string.window_properties));
        // displayChild -1 means no item is selected, and then only the window properties page is
        // shown. An index past the end is clamped to the last item: for example, 3 items with
        // displayChild 5 becomes 2.
        if (editRegionInfo.displayChild != -1 && editRegionInfo.getRegion().items.size() > 0) {

            if (editRegionInfo.displayChild >= editRegionInfo.getRegion().items.size()) {
                editRegionInfo.displayChild = editRegionInfo.getRegion().items.size() - 1;
            }

            showPropertiesForType(editRegionInfo, editRegionInfo.getRegion().items.get(editRegionInfo.displayChild).Type);
        }
        contentPagerAdapter.notifyDataSetChanged();
    }

    private void showPropertiesForType(EditRegionInfo editRegionInfo, String type) {
        // Integer.valueOf throws NumberFormatException for a non-numeric type. Types 2, 3, 4, 5
        // and 9 each add one page; any other type adds none.
        switch (Integer.valueOf(type)) {
            case 2:
                // Type 2 items in a singleline_scroll region get no page of their own.
                if (!editRegionInfo.getRegion().type.equals("singleline_scroll")) {
                    TabPropertyFragment propertyFragment = new TabPropertyFragment(editRegionInfo);
                    contentPagerAdapter.addFragment(propertyFragment, getString(R.string.image_properties));
                }
                break;
            case 3:
                TabVideoFragment videoFragment = new TabVideoFragment(editRegionInfo);
                contentPagerAdapter.addFragment(videoFragment, getString(R.string.video_properties));
                break;
            case 4:
                TabTextFragment singleLineFragment = new TabTextFragment(editRegionInfo);
                contentPagerAdapter.addFragment(singleLineFragment, getString(R.string.single_line_text));
                break;
            case 5:
                // Kept in a field so updateRegionCoordinate can adjust its maximum to the region
                // height. The region's bound height string is parsed here.
                multiLineTextFragment = new TabMultiTextFragment(editRegionInfo, Integer.valueOf(editRegionInfo.getRegion().bound.height).intValue());
                if (editRegionInfo.getRegion().type.equals("singleline_scroll")) {
                    contentPagerAdapter.addFragment(multiLineTextFragment, getString(R.string.graphic_go_words));
                } else {
                    contentPagerAdapter.addFragment(multiLineTextFragment, getString(R.string.multi_line_text));
                }
                break;
            case 9:
                // A type 9 item with IsAnolog "0" gets the digital clock page; any other value
                // gets the analog one.
                if (editRegionInfo.getRegion().items.get(editRegionInfo.getDisplayChild()).IsAnolog.equals("0")) {
                    contentPagerAdapter.addFragment(new DigitalClockFragment(editRegionInfo), getString(R.string.str_digital_clock));
                } else {
                    contentPagerAdapter.addFragment(new AnalogClockFragment(editRegionInfo), getString(R.string.str_analog_clock));
                }
                break;
            default:
                break;
        }
    }


    /**
     * The sub-config page is appended after the existing pages, with the tab strip hidden.
     * Position 1 is selected when there is no current item or when the adapter's getCount() is 2;
     * otherwise position 2, after window properties and the item page. showScaleConfig and
     * showTextConfig follow the same rule.
     */
    private void showColorConfig(PickColor pickColor) {
        tabLayout.setVisibility(View.GONE);
        colorFragment = new TabColorFragment(pickColor, currentEditRegion);
        contentPagerAdapter.addFragment(colorFragment, "color");
        contentPagerAdapter.notifyDataSetChanged();

        if (currentItemIndex == -1 || contentPagerAdapter.getCount() == 2) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(2).select();
        }
    }

    private void showScaleConfig(SubConfig scaleConfig) {
        tabLayout.setVisibility(View.GONE);
        // Kept in a field so refreshFragmentTabs and removeFragment can remove this exact page
        // later.
        scaleFragment = new ClockHandScaleFragment(scaleConfig, currentEditRegion);
        contentPagerAdapter.addFragment(scaleFragment, "scale");
        contentPagerAdapter.notifyDataSetChanged();

        if (currentItemIndex == -1 || contentPagerAdapter.getCount() == 2) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(2).select();
        }
    }

    private void showTextConfig(SubConfig textConfig) {
        tabLayout.setVisibility(View.GONE);
        // Kept in a field so refreshFragmentTabs and removeFragment can remove this exact page
        // later.
        textFragment = new TextConfigFragment(textConfig, currentEditRegion);
        contentPagerAdapter.addFragment(textFragment, "text");
        contentPagerAdapter.notifyDataSetChanged();

        if (currentItemIndex == -1 || contentPagerAdapter.getCount() == 2) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(2).select();
        }
    }

    private void highlightRegionView(ProgramForGson.Region region) {
        if (pageView != null) {
            // Every child RegionView whose region id matches is selected; the loop does not stop
            // at the first match.
            for (int i = 0; i < pageView.getChildCount(); i++) {
                if (pageView.getChildAt(i) instanceof RegionView) {
                    RegionView view = (RegionView) pageView.getChildAt(i);
                    if (region.id.equals(view.getRegion().id)) {
                        // When some region is already in edit mode, edit mode is first left and
                        // then entered on the matching view, unless that view is already the one
                        // being edited. With no edit border showing, it is entered directly.
                        if (pageView.getEditBorderView().getVisibility() == View.VISIBLE) {
                            if (!view.isInEditMode()) {
                                pageView.exitEditMode(false);
                                pageView.enterEditMode(view, false);
                            }
                        } else {
                            pageView.enterEditMode(view, true);
                        }
                    }
                }
            }
        }
    }


    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.str_save_file));
        // Save first posts the program name, then writes into the vsns directory and finishes. If
        // no directory is available, a snackbar is shown and the activity stays open.
        builder.setPositiveButton(getString(R.string.str_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getDefault().post(new BackEditProgramContent(programName));
                String vsnDirPath = getVsnDirectory();
                Log.i(TAG, "vsn save path= " + vsnDirPath);
                if (!TextUtils.isEmpty(vsnDirPath)) {
                    saveProgramToDir(vsnDirPath);
                    finish();
                } else {
                    Snackbar.make(pageView, getString(R.string.save_fail), Snackbar.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(getString(R.string.str_do_not_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        }).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    private void saveProgramToDir(String pathName) {
        String json = gson.toJson(program);
        // The baselines are updated before writing, so isVsnChanged returns false right after this
        // call. For example, "Program-3" writes Program-3.vsn and then Program-3.jpg into the same
        // directory.
        originalVsn = json;
        originalProgramName = programName;
        String fileName = programName + ".vsn";
        VsnFileHelper.saveVsnFile(program, pathName + File.separator + fileName);
        saveScreenshot(pathName);
    }

    private void saveScreenshot(String pathName) {
        if (pageView != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The page view is captured scaled to half the screen width and a third of its height;
            // on a 1080x1920 screen that is 540x640. It is stored at JPEG quality 100.
            Bitmap screenshot = CommonUtils.captureViewScaled(pageView, dm.widthPixels / 2.0f, dm.heightPixels / 3.0f);
            Log.i(TAG, "mPageView screenhot= " + screenshot);
            if (screenshot != null) {
                Log.i(TAG, "screenshot.size=[ " + screenshot.getWidth() + ", " + screenshot.getHeight() + ", isRecyled= " + screenshot.isRecycled());
                String fileName = programName + ".jpg";
                File destFile = new File(pathName + File.separator + fileName);
                CommonUtils.compressToFile(screenshot, destFile, 100);
            }
        }
    }


    /**
     * Scans the vsns directory for files named program-N.vsn, ignoring case, and returns the first
     * gap in the numbering starting at 1. For example, existing 1, 2, 4 give Program-3; existing
     * 2, 3 give Program-1; none give Program-1.
     */
    private String nextProgramName() {
        long programIndex = 1;
        if (!TextUtils.isEmpty(getVsnDirectory())) {
            File directory = new File(getVsnDirectory());
            if (directory.isDirectory() && directory.listFiles() != null && directory.listFiles().length > 0) {
                final TreeSet<Long> indexSet = new TreeSet<>();
                // The filter is used only for its side effect of collecting N into the sorted set;
                // the returned array is discarded. The substring start uses the prefix length,
                // which is the same in any letter case.
                directory.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        if (file.isFile()) {
                            Log.i(TAG, "file name= " + file.getName().toLowerCase() + ", is matches? " + file.getName().toLowerCase().matches("program-\\d+.vsn"));
                            if (file.getName().toLowerCase().matches("program-\\d+.vsn")) {
                                indexSet.add(Long.parseLong(file.getName().substring("Program-".length(), file.getName().lastIndexOf("."))));
                                return true;
                            }
                        }
                        return false;
                    }
                });
                if (indexSet.size() > 0) {
                    // Walks the ascending indices while they match the counter. The first mismatch
                    // leaves programIndex at the missing number, and if none mismatch it ends one
                    // past the largest.
                    for (long i : indexSet) {
                        Log.i(TAG, "i= " + i + ", index= " + programIndex);
                        if (programIndex != i) {
                            break;
                        }
                        programIndex++;
                    }
                }
            }
        }
        Log.i(TAG, "program index= " + programIndex);
        return "Program-" + programIndex;
    }

    /**
     * Matches any name that contains at least one of the characters \ : * ? / < > |. For example,
     * "a/b" is rejected and "a-b" is accepted.
     */
    Pattern invalidNamePattern = Pattern.compile(".*[\\\\:*?/<>|]+.*");

    private void showRenameDialog() {
        View renameDialogView = getLayoutInflater().inflate(R.layout.dialog_input_program_name, (ViewGroup) findViewById(R.id.layout_input_program_name));
        final MaterialEditText editText = (MaterialEditText) renameDialogView.findViewById(R.id.program_rename_edittext);
        editText.setText(programName);
        editText.setSelection(programName.length());
        editText.addValidator(new METValidator(getString(R.string.str_validator_prompt)) {
            @Override
            public boolean isValid(CharSequence charSequence, boolean b) {
                Log.i(TAG, "isValid. charSequence= " + charSequence.toString() + ", b= " + b + ", matcher? " + invalidNamePattern.matcher(charSequence).matches() + ", " + Pattern.compile(".*[^\\\\:*?/<>|].*").matcher(charSequence).matches());
                return !invalidNamePattern.matcher(charSequence).matches();
            }
        });
        // The positive button is created with a null listener and given its own click handler
        // after show(). getButton returns the button only once the dialog is shown, and this way
        // invalid input keeps the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(renameDialogView).setPositiveButton(getString(R.string.str_confirm), null).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();

        if (!dialog.isShowing()) {
            dialog.show();
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.i(TAG, "positiveButton clicked, text= " + editText.getText().toString());
                // An empty name gets its own error. Otherwise the validator rejects forbidden
                // characters, and only a valid name updates programName and the title. The file on
                // disk changes only on the next save.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setError(getString(R.string.str_empty_program_prompt));
                } else {
                    if (editText.validate()) {
                        programName = editText.getText().toString();
                        getSupportActionBar().setTitle(programName);
                        dialog.dismiss();
                    } else {
                        editText.setError(getString(R.string.str_validator_prompt));
                    }
                }
            }
        });
    }


    private String getVsnDirectory() {
        // Returns null only when external storage is not mounted and is removable. Otherwise it
        // returns the app-specific "vsns" directory.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Environment.isExternalStorageRemovable()) {
                return null;
            }
        }
        return getExternalFilesDir("vsns").getPath();
    }

    private void refreshFragmentTabs() {
        // Looks for sub-config pages by their titles "text", "color" and "scale". For each one
        // found it selects the tab before it and removes the fragment held in the matching field.
        for (int i = 0; i < contentPagerAdapter.getCount(); i++) {
            Object item = contentPagerAdapter.getPageTitle(i);
            switch (item.toString()) {
                case "text":
                    if (tabLayout != null && tabLayout.getTabCount() > 0 && i - 1 >= 0) {
                        tabLayout.getTabAt(i - 1).select();
                    }
                    if (textFragment != null)
                        contentPagerAdapter.removeFragment(textFragment, currentItemIndex);
                    break;
                case "color":
                    if (tabLayout != null && tabLayout.getTabCount() > 0 && i - 1 >= 0) {
                        tabLayout.getTabAt(i - 1).select();
                    }

                    if (colorFragment != null)
                        contentPagerAdapter.removeFragment(colorFragment, currentItemIndex);
                    break;
                case "scale":
                    if (tabLayout != null && tabLayout.getTabCount() > 0 && i - 1 >= 0) {
                        tabLayout.getTabAt(i - 1).select();
                    }

                    if (scaleFragment != null)
                        contentPagerAdapter.removeFragment(scaleFragment, currentItemIndex);
                    break;
                default:
                    break;
            }
        }
    }

    private void initRegionSwitchPopup() {
        regionSwitchView = LayoutInflater.from(this).inflate(R.layout.popup_window_edit_region_switch, null);
        // Not focusable but outside-touchable, so a tap elsewhere dismisses it while the page
        // keeps receiving input.
        regionSwitchPopup = new PopupWindow(regionSwitchView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        regionSwitchPopup.setBackgroundDrawable(getDrawable(R.drawable.pop_menu_shape));
        regionSwitchPopup.setFocusable(false);
        regionSwitchPopup.setOutsideTouchable(true);

        // Measured up front so showRegionSwitchPopup can center it using its measured width before
        // it has ever been shown.
        regionSwitchView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        windowNumText = (TextView) regionSwitchView.findViewById(R.id.window_num_text_view);
        lastWindowButton = (ImageView) regionSwitchView.findViewById(R.id.last_window_button);
        nextWindowButton = (ImageView) regionSwitchView.findViewById(R.id.next_window_button);
        lastWindowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons post a request for the previous or next item only when one exists.
                // For example, at index 0 of 3, previous does nothing and next asks for index 1.
                if (currentItemIndex > 0) {
                    EventBus.getDefault().post(new EditItemInfo(100, currentItemIndex - 1));
                }
            }
        });
        nextWindowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentItemIndex != regionItems.size() - 1) {
                    EventBus.getDefault().post(new EditItemInfo(100, currentItemIndex + 1));
                }
            }
        });
        regionSwitchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dismiss time lets showPopupWindow ignore a tap that reaches it within 128 ms
                // of an outside-touch dismissal, so that tap does not reopen the popup at once.
                lastPopupDismissTime = SystemClock.uptimeMillis();
            }
        });
    }


    private void initAddRegionPopup() {
        addRegionView = LayoutInflater.from(this).inflate(R.layout.popup_window_edit_region_add, null);
        addRegionPopup = new PopupWindow(addRegionView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        addRegionPopup.setBackgroundDrawable(getDrawable(R.drawable.pop_menu_shape));
        addRegionPopup.setFocusable(false);
        addRegionPopup.setOutsideTouchable(true);

        addRegionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        addItemButton = (ImageView) addRegionView.findViewById(R.id.add_item_button);
        // Closes the popup before opening the region options, so it does not stay over the
        // chooser.
        addItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addRegionPopup.isShowing()) {
                    addRegionPopup.dismiss();
                }

                pageView.openRegionOptions();
            }
        });
        addRegionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lastPopupDismissTime = SystemClock.uptimeMillis();
            }
        });
    }

    private void showLayerStackView() {
        layerStackView.setVisibility(View.VISIBLE);
        pageView.setVisibility(View.INVISIBLE);
        layerMenuItem.setIcon(R.drawable.ic_layer_normal);
    }

    public void showRegionSwitchPopup(RectF rectF) {
        // Shown only while the right drawer is closed. x is the page's screen x plus the rect's
        // center minus half the popup width, and y is 24 px below the rect's bottom. For example,
        // page x 90, rect 100..300 and width 200 give 90+200-100 = 190. The counter is one-based,
        // such as "2/5".
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            int width = regionSwitchView.getMeasuredWidth();
            int[] toLocation = new int[2];
            pageView.getLocationOnScreen(toLocation);
            windowNumText.setText(currentItemIndex + 1 + "/" + regionItems.size());
            regionSwitchPopup.showAtLocation(pageView, Gravity.NO_GRAVITY, (int) (toLocation[0] + rectF.left + ((rectF.right - rectF.left) / 2.0f) - (width / 2)), (int) (toLocation[1] + rectF.bottom + 24.0f));
        }
    }

    //在没有内容的Region下方显示添加内容的popup window
    public void showAddRegionPopup(RectF rectF) {
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            int width = addRegionView.getMeasuredWidth();
            int[] toLocation = new int[2];
            pageView.getLocationOnScreen(toLocation);
            addRegionPopup.showAtLocation(pageView, Gravity.NO_GRAVITY, (int) (toLocation[0] + rectF.left + ((rectF.right - rectF.left) / 2.0f) - (width / 2)), (int) (toLocation[1] + rectF.bottom + 24.0f));
        }
    }

    @Subscribe
    public void RegionsPositionChanged(RegionPosition regionPosition) {
        hideLayerView();
    }


    public boolean recordUndoState(RegionView regionView, ProgramForGson.Region region, int type) {

        // Compares the current JSON with the newest snapshot, not the one at undoIndex. An
        // unchanged model records nothing and returns false. It expects undoHistory to hold at
        // least one entry, which constructProgramFromIntent or LoadProgramTask add.
        if (gson.toJson(program).equals(undoHistory.get(undoHistory.size() - 1).getJsonString())) {
            Log.i("isUndoRedoVsnChanged", "equal :" + undoHistory.size() + "," + type);
            Log.i("isUndoRedoVsnChanged", "nowVsn" + gson.toJson(program));
            Log.i("isUndoRedoVsnChanged", "preVsn" + undoHistory.get(undoHistory.size() - 1).getJsonString());
            updateUndoVisibility();
            return false;
        } else {
            Log.i("isUndoRedoVsnChanged", "nowVsn" + gson.toJson(program));
            Log.i("isUndoRedoVsnChanged", "preVsn" + undoHistory.get(undoHistory.size() - 1).getJsonString());
            // A snapshot with a region also stores its view and the change type. Without a region,
            // only the JSON is kept.
            if (region != null) {
                undoHistory.add(new UndoRedoDataInfo(regionView, region, gson.toJson(program), type));
            } else {
                undoHistory.add(new UndoRedoDataInfo(null, gson.toJson(program)));
            }
            undoIndex = undoHistory.size() - 1;
            Log.i("isUndoRedoVsnChanged", "size : " + undoHistory.size() + ",undoIndex" + undoIndex + "type:" + type);
            updateUndoVisibility();
            return true;
        }

    }


    /**
     * Index of the current snapshot in undoHistory. The undo control is shown only from index 1
     * on, so the initial snapshot alone never shows it.
     */
    public int undoIndex = 0;
    public List<UndoRedoDataInfo> undoHistory = new ArrayList<>();

    @Subscribe
    public void getRegionsListData(RegionInfosUnderNonEditMode regionInfos) {
        // Ignored while a region is being edited. Otherwise the pager is rebuilt to a single
        // "region_list" page with the tab strip hidden, unless the first tab already carries that
        // title.
        if (!editMode) {
            if (tabLayout.getTabCount() == 0 || !tabLayout.getTabAt(0).getText().equals("region_list")) {
                tabLayout.setVisibility(View.GONE);
                tabLayout.getTabAt(0).select();
                contentPagerAdapter.clearFragments();
                TabRegionFeatureFragment regionListFragment = new TabRegionFeatureFragment(regionInfos);
                contentPagerAdapter.addFragment(regionListFragment, "region_list");
                contentPagerAdapter.notifyDataSetChanged();

                // Hides the soft keyboard left open by an edit field, since the page holding that
                // field has just been removed.
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            //Region列表不为空时更新图层列表
            if (!regionInfos.getRegions().isEmpty()) {
                if (regionListAdapter == null) {
                    regionListAdapter = new LayerStackAdapter(this, regionInfos);
                    layerStackView.setAdapter(regionListAdapter);
                } else {
                    regionListAdapter.setLayoutInfo(regionInfos);
                    regionListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 判断当前的vsn文件是否已改变。
     * 只有节目名或vsn内容和上次保存的版本不同时，才需要保存。
     */
    public boolean isVsnChanged() {
        // For example, a loaded file that was renamed but not edited still counts as changed,
        // because the name is compared as well as the JSON.
        if (originalProgramName.equals(programName) && gson.toJson(program).equals(originalVsn)) {
            return false;
        } else {
            Log.i("isVsnChanged", "nowvsn:" + gson.toJson(program));
            Log.i("isVsnChanged", "preVsn" + originalVsn);
            return true;
        }
    }

    /**
     * 撤销按钮是否显示
     */
    public void updateUndoVisibility() {
        // Undo also requires the tab strip to be visible, so it is hidden while a sub-config page
        // or the region list is shown, since both hide the strip.
        if (undoIndex >= 1 && tabLayout.getVisibility() == View.VISIBLE) {
            pageView.setUndoVisible(true);

        } else {
            Log.i("isUndoVisible", "false");
            pageView.setUndoVisible(false);
        }

    }

    /**
     * 检查Program是否可以上传：需要有Region，每个Region都有内容，滚词Region需要有图片。
     */
    public boolean validateProgram() {
        if (program == null || program.root == null) {
            return false;
        }
        // Only page 0 is checked. It stops at the first failing region: that region is highlighted
        // and a snackbar offers an Add action.
        ProgramForGson.Page page = program.root.body.pages.get(0);
        if (page.regions.size() == 0) {
            Snackbar.make(pageView, getResources().getString(R.string.warn_of_no_region), Snackbar.LENGTH_LONG).setAction(getString(R.string.add), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pageView.addRegion();
                }
            }).show();
            return false;
        }
        for (ProgramForGson.Region region : page.regions) {
            if (region.items.size() == 0) {
                highlightRegionView(region);
                Snackbar.make(pageView, getResources().getString(R.string.warn_of_no_item), Snackbar.LENGTH_LONG).setAction(getString(R.string.add), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pageView.openRegionOptions();
                    }
                }).show();
                return false;
            } else {
                if (region.type.equals("singleline_scroll")) {
                    boolean hasImage = false;
                    for (ProgramForGson.Item item : region.items) {
                        // In a singleline_scroll region, at least one item must have Type "2", the
                        // case for the carousel_no_img_prompt message.
                        if (item.Type.equals("2")) {
                            hasImage = true;
                            break;
                        }
                    }
                    //滚词没有图片
                    if (!hasImage) {
                        highlightRegionView(region);
                        Snackbar.make(pageView, getResources().getString(R.string.carousel_no_img_prompt), Snackbar.LENGTH_LONG).setAction(getString(R.string.add), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pageView.openRegionOptions();
                            }
                        }).show();
                        return false;
                    }
                }
            }
        }
        // On success, edit mode is left before uploading, so no region stays selected.
        pageView.exitEditMode(true);
        return true;
    }

    /**
     * upload program
     */
    public void uploadProgram() {
        if (validateProgram()) {
            // Writes a local copy first only when there are unsaved changes and a directory
            // exists. The upload goes ahead either way.
            if (isVsnChanged() && !TextUtils.isEmpty(getVsnDirectory()))
                saveProgramToDir(getVsnDirectory());

            VsnFileHelper.startUpload(this, this, programName, program, terminateInfos);
        }
    }

    @Subscribe
    public void onEditRegionChangedInViewPager(ChangeEditRegionInfo regionInfo) {
        hideLayerView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKeyDown. keycode= " + keyCode + ", action= " + event.getAction());
        // Handles Back the same way as onBackPressed: first close the layer list, then ask to save
        // if there are changes. Only other keys, or Back with nothing pending, reach the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && layerStackView.getVisibility() == View.VISIBLE) {
            layerStackView.setVisibility(View.INVISIBLE);
            pageView.setVisibility(View.VISIBLE);
            layerMenuItem.setIcon(R.drawable.ic_layer_white);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isVsnChanged()) {
            showSaveDialog();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes the layer list first. Otherwise it asks to save when there are changes, and
        // finishes directly when there are none.
        if (layerStackView.getVisibility() == View.VISIBLE) {
            layerStackView.setVisibility(View.INVISIBLE);
            pageView.setVisibility(View.VISIBLE);
            layerMenuItem.setIcon(R.drawable.ic_layer_white);
        } else if (isVsnChanged()) {
            showSaveDialog();
        } else {
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Explode().setDuration(300));
        setContentView(R.layout.activity_edit_program);

        // Registered before initialization and unregistered in onDestroy, so subscribers live
        // exactly as long as the activity.
        EventBus.getDefault().register(this);
        initFromIntent(getIntent());
        initToolbar();


        applyStatusBarTint(this);
        initContentPager();
    }

    private void applyStatusBarTint(Activity activity) {
        // The translucent status flag needs API 19. The tint manager then colors the area behind
        // the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(activity, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.status_color);
    }

    @TargetApi(19)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags
            // untouched.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_editprogram, menu);
        // Captured so other code can change the layer icon and visibility. It stays null until
        // this runs, so callers check it.
        layerMenuItem = menu.findItem(R.id.menu_show_layer);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow goes through the same save check as Back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Open popups are dismissed before the window goes away, so they do not outlive the
        // activity's window.
        if (addRegionPopup != null && addRegionPopup.isShowing()) {
            addRegionPopup.dismiss();
        }
        if (regionSwitchPopup != null && regionSwitchPopup.isShowing()) {
            regionSwitchPopup.dismiss();
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume. mPageView= " + pageView);
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause.");
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Posts plain string events, only while a region is in edit mode, to report the window
        // gaining or losing focus.
        if (pageView != null && pageView.getCurrentEditRegionView() != null && pageView.getCurrentEditRegionView().isInEditMode()) {
            if (hasFocus) {
                EventBus.getDefault().post("WINDOW_FOCUS");
            } else {
                EventBus.getDefault().post("WINDOW_FOCUS_OFF");
            }
        }
        //只设置一次bottomSheet的高度：内容区高度的2/3，折叠高度约为1/3
        if (!sheetHeightSet) {
            int measuredHeight = contentHolder.getMeasuredHeight();
            int actionBarHeight;
            if (getSupportActionBar() == null) {
                // When getSupportActionBar() returns null, the 48dp dimension rounded up is used as the bar height.
                actionBarHeight = (int) Math.ceil(getResources().getDimension(R.dimen.dp_48));
            } else {
                actionBarHeight = getSupportActionBar().getHeight();
            }
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheetView.getLayoutParams();
            // For example, a content height of 1600 and a bar height of 168 give a sheet of
            // 1432*2/3 = 954 px and a peek height of 1432/3-6 = 471 px.
            layoutParams.height = (measuredHeight - actionBarHeight) * 2 / 3;
            bottomSheetView.setLayoutParams(layoutParams);
            bottomSheetBehavior.setPeekHeight((measuredHeight - actionBarHeight) / 3 - 6);
            sheetHeightSet = true;
        }
    }


    /**
     * -----------------------------------------------------------------------------------------
     * start eventbus code
     * ------------------------------------------------------------------------------------------
     */

    @Subscribe
    public void showPopupWindow(PostEditBorderRectF event) {

        // Ignored when no region is selected or the selected one is a singleline_scroll region.
        if (pageView.getCurrentEditRegionView() != null && !pageView.getCurrentEditRegionView().getRegion().type.equals("singleline_scroll")) {
            RectF rectF;
            // For a just-added region, the rect is the whole page when it is the only region, or
            // else the top-left quarter of the page.
            if (event.getPostAction().equals("add_region")) {
                if (pageView.getPage().regions.size() == 1) {
                    rectF = new RectF(0, 0, pageView.getWidth(), pageView.getHeight());
                } else {
                    rectF = new RectF(0, 0, pageView.getWidth() / 2, pageView.getHeight() / 2);
                }
            } else {
                rectF = event.getRectF();
            }
            // A rect whose center is within 3 px of the last one counts as a repeat tap on the
            // same region, and it toggles the popup. For example, (150,80) then (151,82) is a
            // repeat, while a center 10 px away shows the popup without toggling.
            if (!(Math.abs(rectF.centerX() - lastPopupRect.centerX()) > 3.0F) && !(Math.abs(rectF.centerY() - lastPopupRect.centerY()) > 3.0F)) {
                // A repeat tap within 128 ms of a dismissal does nothing, because that tap is what
                // just dismissed the popup through outside touch.
                if (SystemClock.uptimeMillis() - lastPopupDismissTime > 128) {
                    // A region without items gets the add popup; one with items gets the region
                    // switch popup.
                    if (pageView.getCurrentEditRegionView().getRegion().items.isEmpty()) {
                        if (addRegionPopup.isShowing()) {
                            addRegionPopup.dismiss();
                        } else {
                            showAddRegionPopup(rectF);
                        }
                    } else {
                        if (regionSwitchPopup.isShowing()) {
                            regionSwitchPopup.dismiss();
                        } else {
                            showRegionSwitchPopup(rectF);
                        }
                    }
                }
            } else {
                if (pageView.getCurrentEditRegionView().getRegion().items.isEmpty()) {
                    showAddRegionPopup(rectF);
                } else {
                    showRegionSwitchPopup(rectF);
                }
            }
            // Stored even when nothing was shown, so the next tap is compared with this one.
            lastPopupRect = rectF;
        }
    }

    @Subscribe
    public void switchToSingleEditActivity(EditSingleLineTextItem editItem) {
        // Opens the single-line editor with the current item's text and numeric type. It expects
        // currentItemIndex to point at an existing item.
        Intent intent = new Intent(this, SingleTextEditActivity.class);
        intent.putExtra("itemText", regionItems.get(currentItemIndex).Text);
        intent.putExtra("itemType", Integer.valueOf(regionItems.get(currentItemIndex).Type));
        startActivity(intent);
    }


    @Subscribe
    public void updateRegionCoordinate(Rect rect) {
        Log.i(TAG, rect.left + "," + rect.right + "," + rect.top + "," + rect.bottom);
        if (windowPropertiesFragment != null) {
            windowPropertiesFragment.showRect(rect);
        }
        if (multiLineTextFragment != null && multiLineTextFragment.isVisible()) {
            multiLineTextFragment.setMaxProgress(rect.height());
        }
    }


    @Subscribe
    public void updateRightDrawer(EditRegionInfo editRegionInfo) {
        Log.i("updateRightDrawer", "updateRightDrawer. editRegionInfo= " + editRegionInfo);
        drawerAdapter.setItems(editRegionInfo.getRegion().items, editRegionInfo.displayChild);
        drawerAdapter.setMode(editRegionInfo.region.type);
        regionItems = editRegionInfo.getRegion().items;
        currentItemIndex = editRegionInfo.displayChild;
        currentEditRegion = editRegionInfo;
        windowNumText.setText(currentItemIndex + 1 + "/" + regionItems.size());
        showRegionProperties(editRegionInfo);
    }

    @Subscribe
    public void updateRightDrawerUI(ItemChangeNotify itemChangeNotify) {
        if (drawerAdapter != null)
            drawerAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void reEditSingleLineReturnData(SingleTextInfo singleTextInfo) {
        // A non-negative position edits that item; otherwise the current item is edited. The write
        // goes straight into the region's item list through regionItems.
        if (singleTextInfo.getItemPosition() >= 0) {
            regionItems.get(singleTextInfo.getItemPosition()).Text = singleTextInfo.getTextContent();
        } else {
            regionItems.get(currentItemIndex).Text = singleTextInfo.getTextContent();
        }
        if (drawerAdapter != null)
            drawerAdapter.notifyDataSetChanged();

        // Posting ItemChangeNotify also reaches updateRightDrawerUI in this activity, which
        // refreshes the drawer again.
        EventBus.getDefault().post(new ItemChangeNotify());
        EventBus.getDefault().post(new TextItemContentChangedNotify());

        /**
         * 记录undo,redo
         * type :2:修改
         */
        recordUndoState(currentEditRegion.getRegionView(), currentEditRegion.getRegion(), 2);
    }


    @Subscribe
    public void setSubFragment(SubConfig subConfig) {
        long time = System.currentTimeMillis();
        Log.d(TAG, "setSubFragment, type:" + subConfig.getConfigType() + ", intervals time:" + (time - lastSubConfigTime));
        // An event within 512 ms of the previous one is dropped. The timestamp is updated either
        // way, so a steady stream faster than that keeps being dropped. For example, events 300 ms
        // then 600 ms apart: the second is dropped and the third is shown.
        if (time - lastSubConfigTime > 512) {
            // Config type 0 opens the color page and must be a PickColor; types 1 and 2 open the
            // scale page; types 3 to 5 open the text page.
            switch (subConfig.getConfigType()) {
                case 0:
                    showColorConfig((PickColor) subConfig);
                    break;
                case 1:
                case 2:
                    showScaleConfig(subConfig);
                    break;
                case 3:
                case 4:
                case 5:
                    showTextConfig(subConfig);
                    break;
                default:
                    break;
            }
        }
        lastSubConfigTime = time;
    }

    @Subscribe
    public void removeFragment(BackToFragment backToFragment) {
        // Restores the tab strip that the sub-config page hid. Action 1 returns to the first tab,
        // and actions 0, 2 and 3 return to the second. The target tab is selected before the
        // matching sub-config fragment is removed.
        tabLayout.setVisibility(View.VISIBLE);
        switch (backToFragment.getAction()) {
            case 0:
                tabLayout.getTabAt(1).select();
                if (colorFragment != null) {
                    contentPagerAdapter.removeFragment(colorFragment, currentItemIndex);
                }
                break;
            case 1:
                tabLayout.getTabAt(0).select();
                if (colorFragment != null) {
                    contentPagerAdapter.removeFragment(colorFragment, currentItemIndex);
                }
                break;
            case 2:
                tabLayout.getTabAt(1).select();
                if (scaleFragment != null) {
                    contentPagerAdapter.removeFragment(scaleFragment, currentItemIndex);
                }
                break;
            case 3:
                tabLayout.getTabAt(1).select();
                if (textFragment != null) {
                    contentPagerAdapter.removeFragment(textFragment, currentItemIndex);
                }
                break;
            default:
                break;
        }
    }

}
