/*
 * Hosts the regions of one program page as absolutely positioned child views and runs an edit mode
 * in which one region at a time is selected, reshaped and filled. On attach it registers for
 * EventBus events, builds a hidden EditImageView and EditBorderView sized to the absolute bounds,
 * and inflates one RegionView per region. For that reason setPage and setAbsoluteBounds must be
 * called before attachment, and setHandler too once the page has regions. Clicks and events pick a
 * region through exitEditMode followed by enterEditMode, which shows the overlays and can open a
 * contextual action bar to maximize, restore, fill or delete the region. Region layers and view z
 * values follow z = region count − layer + 1, and layer-sorted region snapshots with bitmaps are
 * posted over EventBus.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.ChangeEditRegionInfo;
import com.evratia.ledmanager.app.model.ChangeItem;
import com.evratia.ledmanager.app.model.ChooseChangeItem;
import com.evratia.ledmanager.app.model.EditItemInfo;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.OperateVideoInfo;
import com.evratia.ledmanager.app.model.PostEditBorderRectF;
import com.evratia.ledmanager.app.model.RegionData;
import com.evratia.ledmanager.app.model.RegionInfosUnderNonEditMode;
import com.evratia.ledmanager.app.model.RegionPosition;
import com.evratia.ledmanager.app.model.RegionViewDisplayChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.edit.EditBorderView;
import com.evratia.ledmanager.app.terminalEditProgram.edit.EditImageView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemViewListener;
import com.evratia.ledmanager.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PageView extends AbsoluteLayout implements ItemViewListener {
    /**
     * Page size in view pixels. It bounds the edit border, and addRegion divides it by rate to
     * size new regions.
     */
    private RectF absoluteBounds;
    /**
     * Set to true by finishActionMode just before finishing the action mode; onDestroyActionMode
     * only logs it.
     */
    private boolean closeActionModeStatus;
    /**
     * When false, the next RegionsPositionChanged skips recording an undo step and then sets it
     * back to true, so only one event is skipped.
     */
    public boolean notifyEditorOnPositionChange;
    /**
     * While true, enterEditMode and exitEditMode return at once without changing anything;
     * onSlideStateChanged sets it.
     */
    private boolean isSliding;
    private Context context;
    private AdvancedActivity activity;
    /**
     * The region view in edit mode, or null outside edit mode. It is set by
     * setCurrentEditRegionView and cleared by exitEditMode or by deletion.
     */
    private RegionView currentEditRegionView;
    private ProgramForGson.Page page;
    private EditBorderView editBorderView;
    /**
     * Scale between region bound units and view pixels; addRegion divides pixel sizes by it to get
     * the stored bound values.
     */
    private float rate;
    /**
     * Filled from the measured size in onSizeChanged and only logged.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Non-null only while the contextual action bar is shown; onDestroyActionMode sets it back to
     * null.
     */
    private ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;
    /**
     * Holds the fixed colors added in initEditViews; bgColorPool is refilled from it whenever the
     * pool runs empty.
     */
    private List<Integer> defaultBgColors;
    /**
     * Colors handed to empty regions, taken from the front; colors of deleted regions come back
     * through addBgColor.
     */
    private List<Integer> bgColorPool;
    private EditImageView editImageView;
    /**
     * Page size in region bound units; isMaximized compares a region's bound width and height
     * against it.
     */
    private Rect relativeBounds;
    /**
     * Receives message 0 to open the drawer and message 1 when the action mode ends, and runs the
     * delayed snapshot runnable.
     */
    private Handler drawerMenuHandler;
    private ProgramEditorFragment editorFragment;
    public MenuClickListener menuClickListener;
    public OnEditModeChangeListener onEditModeChangeListener;

    /**
     * All four constructors do the same field setup; the edit views and region views are only
     * built later in onAttachedToWindow.
     */
    public PageView(Context context) {
        super(context);
        this.context = context;
        this.defaultBgColors = new ArrayList<>();
        this.bgColorPool = new ArrayList<>();
        this.notifyEditorOnPositionChange = true;
        // Posts a fresh snapshot when run. Callers remove any pending copy before posting it
        // again, so a burst of changes produces one post.
        this.postRegionInfoRunnable = new Runnable() {
            public void run() {
                EventBus.getDefault().post(PageView.this.getAllRegionInfos());
            }
        };
        this.isSliding = false;
    }


    /**
     * Rounds up to the next whole number, so 100.2 becomes 101; addRegion uses it so a scaled
     * bound never shrinks below the pixel size.
     */
    private int toCeilInt(double d) {
        return (int) Math.ceil(d);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.defaultBgColors = new ArrayList<>();
        this.bgColorPool = new ArrayList<>();
        this.notifyEditorOnPositionChange = true;
        this.postRegionInfoRunnable = new Runnable() {
            public void run() {
                EventBus.getDefault().post(PageView.this.getAllRegionInfos());
            }
        };
        this.isSliding = false;
        this.context = context;
    }

    public PageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        this.defaultBgColors = new ArrayList<>();
        this.bgColorPool = new ArrayList<>();
        this.notifyEditorOnPositionChange = true;
        this.postRegionInfoRunnable = new Runnable() {
            public void run() {
                EventBus.getDefault().post(PageView.this.getAllRegionInfos());
            }
        };
        this.isSliding = false;
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.defaultBgColors = new ArrayList<>();
        this.bgColorPool = new ArrayList<>();
        this.notifyEditorOnPositionChange = true;
        this.postRegionInfoRunnable = new Runnable() {
            public void run() {
                EventBus.getDefault().post(PageView.this.getAllRegionInfos());
            }
        };
        this.isSliding = false;
    }

    /**
     * Edges count as inside, and a null rect never contains the point.
     */
    private boolean isPointInRect(float x, float y, RectF rectF) {
        return rectF != null && x >= rectF.left && x <= rectF.right && y >= rectF.top && y <= rectF.bottom;
    }

    /**
     * Renders the region into a bitmap the size of the page at the region's left and top, on
     * white, passing a 0.32 factor on to CommonUtils. It returns null on any exception, so the
     * snapshot map can hold null bitmaps.
     */
    private Bitmap createRegionBitmap(RegionView regionView) {
        try {
            return CommonUtils.composeViewBitmap(regionView, getWidth(), getHeight(), regionView.getLeft(), regionView.getTop(), ContextCompat.getColor(this.context, R.color.white), 0.32f);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs once per attach before setupRegions. It prepares the action bar callback and the color
     * pool, then builds the image and border overlays and links each to the other. Both overlays
     * start hidden, are sized to the absolute bounds and are added as children, and enterEditMode
     * places them in z later.
     */
    private void initEditViews() {
        initActionModeCallback();
        this.defaultBgColors.add(Color.parseColor("#FFF48CBA"));
        this.defaultBgColors.add(Color.parseColor("#FFAAD372"));
        this.defaultBgColors.add(Color.parseColor("#FFC69B6D"));
        this.defaultBgColors.add(Color.parseColor("#FF9382C9"));
        this.bgColorPool.addAll(this.defaultBgColors);
        Log.i("PageView", "init. originalBounds= " + getAbsoluteBounds() + ", width= " + getWidth() + ", height= " + getHeight());
        this.editImageView = new EditImageView(this.context);
        this.editImageView.setRate(this.rate);
        this.editImageView.setVisibility(GONE);
        this.editBorderView = new EditBorderView(this.context);
        this.editBorderView.setEditImageView(this.editImageView);
        this.editBorderView.setRate(this.rate);
        // Bounds start at the origin in page coordinates, so the border can be dragged anywhere
        // inside the page but not past its edges.
        this.editBorderView.setMaxAbsBounds(new RectF(0.0f, 0.0f, getAbsoluteBounds().width(), getAbsoluteBounds().height()));
        this.editBorderView.setVisibility(GONE);
        this.editBorderView.setRegions(this.page.regions);
        this.editBorderView.setActivity(this.activity);
        this.editImageView.setEditBorderView(this.editBorderView);
        LinearLayout.LayoutParams editImageViewPrams =
                new LinearLayout.LayoutParams((int) getAbsoluteBounds().width(), (int) getAbsoluteBounds().height());
        addView(this.editImageView, editImageViewPrams);
        addView(this.editBorderView, editImageViewPrams);
    }

    /**
     * Only RegionView children count. Overlay views are skipped, and each region contributes its
     * model plus a bitmap keyed by its id.
     */
    private RegionInfosUnderNonEditMode getAllRegionInfos() {
        List<ProgramForGson.Region> regions = new ArrayList<>();
        HashMap<String, Bitmap> map = new HashMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RegionView) {
                RegionView regionView = (RegionView) getChildAt(i);
                regions.add(regionView.getRegion());
                map.put(regionView.getRegion().id, createRegionBitmap(regionView));
            }
        }
        // Regions are ordered by numeric layer, ascending; a non-numeric layer throws
        // NumberFormatException. The bitmap map is keyed by region id.
        Collections.sort(regions, new Comparator<ProgramForGson.Region>() {
            public int compare(ProgramForGson.Region region, ProgramForGson.Region region2) {
                return Integer.valueOf(region.layer).intValue() - Integer.valueOf(region2.layer).intValue();
            }
        });
        return new RegionInfosUnderNonEditMode(regions, map);
    }

    /**
     * Returns the highest z among region views, or 0 when there are none. enterEditMode uses it to
     * lift the border above every region, and addRegion to stack a new region on top.
     */
    private float getTopRegionViewZ() {
        float topZ = 0.0f;
        for (int i = 0; i < getChildCount(); i++) {
            if ((getChildAt(i) instanceof RegionView) && getChildAt(i).getZ() > topZ) {
                topZ = getChildAt(i).getZ();
            }
        }
        return topZ;
    }

    /**
     * The callback is created once and reused by every startEditActionMode call.
     */
    private void initActionModeCallback() {
        this.actionModeCallback = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // On API 21 and above the status bar takes the theme's primary dark color while
                // the bar is open; onDestroyActionMode sets it back to 0.
                if (Build.VERSION.SDK_INT >= 21) {
                    PageView.this.getActivity().getWindow().
                            setStatusBarColor(com.mikepenz.materialize.util.UIUtils.getThemeColorFromAttrOrRes(PageView.this.context, R.attr.colorPrimaryDark, R.color.material_drawer_primary_dark));
                }
                mode.setTitle("");
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.edit_cab_menu, menu);
                // Only one of maximize and restore is shown, chosen by whether the current region
                // already fills the relative bounds.
                if (PageView.this.isMaximized()) {
                    menu.findItem(R.id.item_maximize).setVisible(false);
                } else {
                    menu.findItem(R.id.item_restore).setVisible(false);
                }
                // Undo is offered only when the editor fragment has at least one undo step and its
                // tab layout is visible.
                if (PageView.this.editorFragment.undoIndex < 1 || PageView.this.editorFragment.tabLayout.getVisibility() != VISIBLE) {
                    menu.findItem(R.id.undo).setVisible(false);
                }

                if (PageView.this.onEditModeChangeListener != null) {
                    PageView.this.onEditModeChangeListener.onEditModeChanged(true);
                }
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The value 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps these four items out
                // of the overflow menu. Returning false reports that the menu was not changed.
                menu.findItem(R.id.undo).setShowAsAction(2);
                menu.findItem(R.id.item_restore).setShowAsAction(2);
                menu.findItem(R.id.item_maximize).setShowAsAction(2);
                menu.findItem(R.id.item_add).setShowAsAction(2);
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                Log.d("PageView", "onActionItemClicked. item= " + item);
                switch (item.getItemId()) {
                    case R.id.open_drawer:
                        PageView.this.drawerMenuHandler.sendEmptyMessage(0);
                        return true;
                    case R.id.undo:
                        // The same undo condition as in onCreateActionMode is checked again,
                        // because the state can change while the bar stays open.
                        if (PageView.this.editorFragment.undoIndex >= 1 && PageView.this.editorFragment.tabLayout.getVisibility() == VISIBLE) {
                            PageView.this.editorFragment.undo();
                        }
                        return true;
                    case R.id.menu_upload_program:
                        if (PageView.this.menuClickListener != null) {
                            PageView.this.menuClickListener.onMenuItemClicked(item.getItemId());
                        }
                        return true;
                    case R.id.item_maximize:
                        Log.d("PageView", "maximize the current edit regionView.");
                        PageView.this.maximizeEditRegion();
                        Log.i("itemBoundChange", "item_maximize");
                        return true;
                    case R.id.item_restore:
                        Log.d("PageView", "restore the current edit regionView.");
                        PageView.this.restoreEditRegion();
                        // Only logged when the restore left the border smaller than the full
                        // parent.
                        if (!PageView.this.editBorderView.isFullParentSize()) {
                            Log.i("itemBoundChange", "item_restore");
                        }
                        return true;
                    case R.id.item_add:
                        Log.d("PageView", "add itemView in the current edit regionView.");
                        PageView.this.openRegionOptions();
                        return true;
                    case R.id.region_delete:
                        Log.d("PageView", "delete itemView on the top of the current edit regionView if exist...");
                        PageView.this.deleteEditRegion();
                        return true;
                    default:
                        return false;
                }
            }

            // Cleanup runs after the bar is gone. actionMode is nulled before exitEditMode(true),
            // so the finishActionMode call inside it does nothing and the bar is not finished
            // twice.
            public void onDestroyActionMode(ActionMode mode) {
                Log.i("PageView", "onDestroyActionMode. mCloseActionModeStatus= " +
                        PageView.this.closeActionModeStatus + ", thread= " + Thread.currentThread());
                if (Build.VERSION.SDK_INT >= 21) {
                    PageView.this.getActivity().getWindow().setStatusBarColor(0);
                }
                PageView.this.drawerMenuHandler.sendEmptyMessage(1);
                PageView.this.actionMode = null;
                PageView.this.exitEditMode(true);
                // Any pending snapshot is dropped, and a new one is posted 128 ms later, after
                // exitEditMode has written the border rect back into the region.
                PageView.this.drawerMenuHandler.removeCallbacks(PageView.this.postRegionInfoRunnable);
                PageView.this.drawerMenuHandler.postDelayed(PageView.this.postRegionInfoRunnable, 128);
                EventBus.getDefault().post(new OperateVideoInfo(false));
                if (PageView.this.onEditModeChangeListener != null) {
                    PageView.this.onEditModeChangeListener.onEditModeChanged(false);
                }
            }
        };
    }

    /**
     * Bound strings are parsed as ints, so a non-numeric bound throws NumberFormatException. For
     * example, bound 128 by 64 on relative bounds 128 by 64 returns true.
     */
    private boolean isMaximized() {
        return this.currentEditRegionView != null
                && Integer.parseInt(this.currentEditRegionView.getRegion().bound.width) == getRelativeBounds().width()
                && Integer.parseInt(this.currentEditRegionView.getRegion().bound.height) == getRelativeBounds().height();
    }

    /**
     * Acts only in edit mode, when the border is visible; EditBorderView brings back its saved
     * rect.
     */
    private void restoreEditRegion() {
        if (this.editBorderView.getVisibility() == VISIBLE) {
            this.editBorderView.restoreSavedRects();
        }
    }

    /**
     * Acts only in edit mode; the border jumps to the max bounds set in initEditViews.
     */
    private void maximizeEditRegion() {
        if (this.editBorderView.getVisibility() == VISIBLE) {
            this.editBorderView.resetToMaxBounds();
        }
    }

    /**
     * An empty region is deleted at once. Its color goes back to the pool, the view is removed and
     * hidden, the region leaves the page and higher layers shift down, and the activity is told
     * with code 1. The field is nulled before exitEditMode, so no border rect is written back into
     * the deleted region.
     */
    private void deleteEditRegion() {
        if (this.currentEditRegionView != null) {
            if (this.currentEditRegionView.getRegion().items.size() == 0) {
                addBgColor(this.currentEditRegionView.getBackgroundColor());
                removeView(this.currentEditRegionView);
                this.currentEditRegionView.setVisibility(GONE);
                removeRegion(this.currentEditRegionView.getRegion());
                this.activity.updateRegion(this.currentEditRegionView, this.currentEditRegionView.getRegion(), 1);
                this.currentEditRegionView = null;
                exitEditMode(true);
                return;
            }
            // a region that still has items is only deleted after confirmation
            new android.support.v7.app.AlertDialog.Builder(this.context).setMessage(getResources().getString(R.string.prompt_of_delete_region)).setPositiveButton(getResources().getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                // The current field is read when the button is tapped, so it must still point to
                // the region the dialog was opened for.
                public void onClick(DialogInterface dialog, int which) {
                    PageView.this.addBgColor(PageView.this.currentEditRegionView.getBackgroundColor());
                    PageView.this.removeView(PageView.this.currentEditRegionView);
                    PageView.this.currentEditRegionView.setVisibility(GONE);
                    PageView.this.removeRegion(PageView.this.currentEditRegionView.getRegion());
                    PageView.this.activity.updateRegion(PageView.this.currentEditRegionView, PageView.this.currentEditRegionView.getRegion(), 1);
                    PageView.this.currentEditRegionView = null;
                    PageView.this.exitEditMode(true);
                    dialog.dismiss();
                }
            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
        }
    }

    /**
     * Does nothing when no action bar is open; otherwise finishing it ends in onDestroyActionMode.
     */
    private void finishActionMode() {
        if (this.actionMode != null) {
            this.closeActionModeStatus = true;
            this.actionMode.finish();
        }
    }

    /**
     * The image view is cleared before it is hidden, so its content is dropped and not just
     * concealed.
     */
    private void hideEditViews() {
        Log.i("PageView", "makeEditViewInvisible. editImageView.getVisibility()= " +
                this.editImageView.getVisibility() + ", editBorderView.getVisibility()= " +
                this.editBorderView.getVisibility() + ", thread= " + Thread.currentThread());
        if (this.editImageView != null && this.editImageView.getVisibility() == VISIBLE) {
            this.editImageView.clear();
            this.editImageView.setVisibility(GONE);
        }
        if (this.editBorderView != null && this.editBorderView.getVisibility() == VISIBLE) {
            this.editBorderView.setVisibility(GONE);
        }
    }

    /**
     * Returns early for a null or empty list. Each region is inflated, given its z, rate and, when
     * empty, a pool color, then bound and added as a child.
     */
    private void setupRegions() {
        List<ProgramForGson.Region> regions = this.page.regions;
        Log.i("PageView", "regions= " + regions + (regions != null ? "regions.size" + regions.size() : ""));
        if (regions == null || regions.size() == 0) {
            Log.i("PageView", "setupRegions. mPage.regions = EMPTY.");
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Regions get z from their layer, as in createRegionView: with 3 regions layer 1 is drawn
        // at z 3 on top and layer 3 at z 1, whatever their order in the list.
        RegionView regionView = null;
        for (ProgramForGson.Region region : regions) {
            regionView = (RegionView) inflater.inflate(R.layout.layout_region, null);
            int z = regions.size() - Integer.valueOf(region.layer).intValue() + 1;
            Log.i("PageView", "region.layer= " + region.layer + ", z= " + z);
            regionView.setZ((float) z);
            regionView.setRate(this.rate);
            // Only regions without items get a pool color.
            if (region.items.size() == 0) {
                regionView.setBackColor(getNewBgColorOfRegionView());
            }
            regionView.setRegion(this, region);
            regionView.setEditBorderView(this.editBorderView);
            addView(regionView);
        }
        // The first snapshot is posted 768 ms after the views are added, replacing any copy still
        // pending.
        this.drawerMenuHandler.removeCallbacks(this.postRegionInfoRunnable);
        this.drawerMenuHandler.postDelayed(this.postRegionInfoRunnable, 768);
        // A page holding exactly one empty region opens straight into edit mode with the action
        // bar. regionView is then the view of that single region.
        if (regions.size() == 1 && regionView != null && regions.get(0).items.size() == 0) {
            exitEditMode(true);
            enterEditMode(regionView, true);
        }
    }

    @Subscribe
    public void RegionsPositionChanged(RegionPosition regionPosition) {
        // The new z of the two moved regions, from the rule z = regions.size() - layer +
        // 1, so layer 1 is drawn on top. With 3 regions, fromLayer "1" and toLayer "3", newFromZ
        // becomes 3 - 3 + 1 = 1 and newToZ becomes 3 - 1 + 1 = 3.
        int newFromZ = this.page.regions.size() - Integer.valueOf(regionPosition.getToLayer()).intValue() + 1;
        int newToZ = this.page.regions.size() - Integer.valueOf(regionPosition.getFromLayer()).intValue() + 1;
        // swap the z order of the two moved regions
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof RegionView) {
                RegionView regionView = (RegionView) getChildAt(i);
                if (regionView.getRegion().layer.equals(regionPosition.getFromLayer())) {
                    regionView.setZ((float) newFromZ);
                }
                if (regionView.getRegion().layer.equals(regionPosition.getToLayer())) {
                    regionView.setZ((float) newToZ);
                }
            }
        }
        // move the edit image along and sync the layer values with the new z order
        boolean isSetZ = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditImageView) {
                EditImageView editView = (EditImageView) getChildAt(i);
                // The edit image view moves between the two swapped z values at most once; isSetZ
                // stops a second match from moving it back.
                if (editView.getZ() == newFromZ && !isSetZ) {
                    editView.setZ((float) newToZ);
                    isSetZ = true;
                } else if (editView.getZ() == newToZ && !isSetZ) {
                    editView.setZ((float) newFromZ);
                    isSetZ = true;
                }
            }
            if (getChildAt(i) instanceof RegionView) {
                RegionView regionView = (RegionView) getChildAt(i);
                // Layers are rewritten from the new z values, so the region now at z newFromZ
                // takes toLayer. This keeps layer and z in step for getAllRegionInfos and for
                // later swaps.
                if (regionView.getZ() == newFromZ) {
                    regionView.getRegion().layer = regionPosition.getToLayer();
                }
                if (regionView.getZ() == newToZ) {
                    regionView.getRegion().layer = regionPosition.getFromLayer();
                }
            }
        }
        Log.i("RegionsPositionChanged", "RegionsPositionChanged" + regionPosition.getFromLayer() + "," + regionPosition.getToLayer());
        // Undo code 5 records a layer move for the selected region; with nothing selected, or when
        // the flag was cleared, no undo step is kept.
        if (this.currentEditRegionView != null && this.notifyEditorOnPositionChange) {
            this.editorFragment.recordUndoStateWithPosition(
                    this.currentEditRegionView, this.currentEditRegionView.getRegion(), 5, regionPosition);
        }
        this.notifyEditorOnPositionChange = true;
        EventBus.getDefault().post(getAllRegionInfos());
    }

    /**
     * Gives the border the page's current region list again, for use after regions are added or
     * removed elsewhere.
     */
    public void refreshBorderRegions() {
        if (this.editBorderView != null) {
            this.editBorderView.setRegions(this.page.regions);
        }
    }

    /**
     * A click inside the current border keeps the selection. Otherwise the visible region under
     * the point with the highest z is chosen, and on equal z the earlier child wins because the
     * comparison is strict. If regions at z 1 and z 2 both cover the point, the z 2 one is chosen.
     */
    public void onEditViewClick(float x, float y) {
        Log.i("PageView", "onEditViewClick. x= " + x + ", y= " + y + ", editBorderView.getAbsRect()= " + this.editBorderView.getAbsRect());
        if (isPointInRect(x, y, this.editBorderView.getAbsRect())) {
            Log.i("PageView", "onEditViewClick. click on the editing region view.");
            return;
        }
        int topRegionViewIndex = -1;
        for (int i = 0; i < getChildCount(); i++) {
            Log.i("PageView", "i= " + i + ", visibility= " + getChildAt(i).getVisibility() +
                    ", x= " + getChildAt(i).getX() + ", y= " + getChildAt(i).getY() + ", z= " + getChildAt(i).getZ() +
                    ", left= " + getChildAt(i).getLeft() + ", right= " + getChildAt(i).getRight() +
                    ", top= " + getChildAt(i).getTop() + ", bottom= " + getChildAt(i).getBottom());
            if (getChildAt(i).getVisibility() == VISIBLE && (getChildAt(i) instanceof RegionView) &&
                    isPointInRect(x, y, ((RegionView) getChildAt(i)).getRegionRect()) &&
                    (topRegionViewIndex == -1 || getChildAt(i).getZ() > getChildAt(topRegionViewIndex).getZ())) {
                topRegionViewIndex = i;
            }
        }
        Log.i("PageView", "ClickedTopRegionViewIndex= " + topRegionViewIndex);
        if (topRegionViewIndex > -1) {
            // exitEditMode(false) keeps an open action bar and enterEditMode(false) starts none,
            // so switching regions reuses the same bar.
            exitEditMode(false);
            RegionView regionView = (RegionView) getChildAt(topRegionViewIndex);
            enterEditMode(regionView, false);
            EventBus.getDefault().post(new PostEditBorderRectF(regionView.getRegionRect()));
            return;
        }
        Log.i("PageView", "click on the blank space, exit edit mode...");
        // A click on blank space closes the action bar as well.
        exitEditMode(true);
    }

    /**
     * Zero is skipped so a region without a background color adds nothing to the pool.
     */
    public void addBgColor(int color) {
        if (color != 0) {
            this.bgColorPool.add(color);
        }
    }

    /**
     * The region is removed by equals, then every region with a higher layer moves down one.
     * Removing layer 2 from layers 1, 2 and 3 turns 3 into 2, so layers stay contiguous.
     */
    public void removeRegion(ProgramForGson.Region region) {
        Log.i("PageView", "removeRegion.before remove, regions.size= " + this.page.regions.size());
        Log.i("PageView", "remove result= " + this.page.regions.remove(region) + ", agter remove. regions.size= " + this.page.regions.size());
        for (ProgramForGson.Region region2 : this.page.regions) {
            if (Integer.parseInt(region2.layer) > Integer.parseInt(region.layer)) {
                region2.layer = String.valueOf(Integer.parseInt(region2.layer) - 1);
            }
        }
    }

    /**
     * A direct tap on a region always re-enters edit mode with the action bar.
     */
    public void onChildClick(RegionView regionView) {
        Log.i("PageView", "onChildClick. editBorderView visibility= " + this.editBorderView.getVisibility() + ", regionView visibility= " + regionView.getVisibility());
        exitEditMode(true);
        enterEditMode(regionView, true);
    }

    public void bindRegion(RegionView regionView, ProgramForGson.Region region) {
        regionView.setRegion(this, region);
    }

    /**
     * The current region is set before the action mode starts, because onCreateActionMode reads it
     * through isMaximized. The border is placed one above the topmost region so it is drawn over
     * all regions, while the image view takes the edited region's own z.
     */
    public void enterEditMode(RegionView regionView, boolean showActionMode) {
        if (isSliding) {
            Log.d("PageView", "break enterEditMode by isSlided:" + isSliding);
        } else {
            Log.i("PageView", "enterEditMode... region.items.size= " + regionView.getRegion().items.size());
            setCurrentEditRegionView(regionView);
            this.currentEditRegionView.setActivity(this.activity);
            EventBus.getDefault().post(new EditRegionInfo(regionView.getRegion(), regionView.getDisplayedChild(), regionView));
            if (showActionMode) {
                startEditActionMode();
            }
            this.editBorderView.setEditInfo(this.currentEditRegionView);
            this.editBorderView.setNeedUpdateObj(true);
            this.editBorderView.setZ(getTopRegionViewZ() + 1.0f);
            this.editBorderView.setVisibility(VISIBLE);
            this.editImageView.setEditInfo(this.currentEditRegionView);
            EventBus.getDefault().post(new RegionViewDisplayChangedNotify());
            this.editImageView.setZ(regionView.getZ());
            this.editImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * With a region selected, the border's live rect is first written back into it. The edit
     * overlays are hidden whether or not a region was selected.
     */
    public void exitEditMode(boolean closeActionMode) {
        if (isSliding) {
            Log.d("PageView", "break exitEditMode by isSlided:" + isSliding);
            return;
        }
        if (closeActionMode) {
            finishActionMode();
        }
        if (this.currentEditRegionView != null) {
            // The border's live rect is stored into the region before the reference is dropped.
            // This is where changes made through the border reach the region; the view is laid
            // out there, shown again and leaves edit mode.
            this.currentEditRegionView.updateRegionRectAndShow(this.editBorderView.getRealTimeRegionRect());
            this.currentEditRegionView = null;
        }
        hideEditViews();
    }

    /**
     * Ignored when no region is selected. isGoWords makes the data replace the region's items;
     * otherwise the items are appended.
     */
    @Subscribe
    public void addItems(RegionData regionData) {
        if (this.currentEditRegionView != null) {
            if (!regionData.isGoWords()) {
                this.currentEditRegionView.addItems(regionData);
            } else {
                this.currentEditRegionView.replaceItems(regionData);
            }
        }
    }

    /**
     * Sends the border's live size, so a resize not yet written back is included. Content type 0
     * means no items, 1 means items in a region that is not singleline_scroll, and 2 means items
     * in a singleline_scroll region.
     */
    public void openRegionOptions() {
        if (this.currentEditRegionView != null) {
            Intent intent = new Intent(this.context, RegionOptionsActivity.class);
            int realRegionWidth = this.editBorderView.getRealTimeRegionRect().width();
            int realRegionHeight = this.editBorderView.getRealTimeRegionRect().height();
            intent.putExtra("region_width", realRegionWidth);
            intent.putExtra("region_height", realRegionHeight);
            if (this.currentEditRegionView.getRegion().items.size() == 0) {
                intent.putExtra("region_content_type", 0);
            } else if (this.currentEditRegionView.getRegion().items.size() != 0
                    && !this.currentEditRegionView.getRegion().type.equals("singleline_scroll")) {
                intent.putExtra("region_content_type", 1);
            } else if (this.currentEditRegionView.getRegion().items.size() != 0
                    && this.currentEditRegionView.getRegion().type.equals("singleline_scroll")) {
                intent.putExtra("region_content_type", 2);
            }
            this.context.startActivity(intent);
        }
    }

    /**
     * The region list is not changed here; the method only logs and leaves edit mode with the
     * action bar closed.
     */
    public void afterRemoveRegion(ProgramForGson.Region region) {
        Log.i("PageView", "removeRegion.before remove, regions.size= " + this.page.regions.size());
        exitEditMode(true);
        Log.i("PageView", "remove result= " + ", agter remove. regions.size= " + this.page.regions.size());
    }

    /**
     * Has effect only while the action bar is open.
     */
    public void setUndoVisible(boolean flag) {
        if (this.actionMode != null) {
            Log.i("onUndoActionMode", "" + flag);
            this.actionMode.getMenu().findItem(R.id.undo).setVisible(flag);
        }
    }

    /**
     * Builds and adds one region view the same way as the loop in setupRegions, with z taken from
     * the layer, and returns it. Unlike addRegion, it leaves the page's region list as it is.
     */
    public RegionView createRegionView(ProgramForGson.Region region) {
        RegionView result = (RegionView) LayoutInflater.from(getContext()).inflate(R.layout.layout_region, null);
        result.setZ((float)(page.regions.size() - Integer.valueOf(region.layer).intValue() + 1));
        result.setRate(rate);
        if (region.items.size() == 0) {
            result.setBackColor(getNewBgColorOfRegionView());
        }
        result.setRegion(this, region);
        result.setEditBorderView(editBorderView);
        addView(result);
        return result;
    }

    public void startEditActionMode() {
        // Started through the activity passed to setActivity; the returned mode is kept so later
        // calls can update or finish it.
        this.actionMode = getActivity().startActionMode(this.actionModeCallback);
    }

    @Override
    public void onSlideStateChanged(boolean isSlided) {
        Log.d("PageView", "onSlideStateChanged, isSliding:" + isSlided);
        // Only stores the flag, and both edit mode methods check it.
        this.isSliding = isSlided;
    }

    @Subscribe
    public void changeItem(ChangeItem changeItemInfo) {
        // Ignored when no region is selected; the selected view applies the change itself.
        if (this.currentEditRegionView != null) {
            this.currentEditRegionView.applyChangedItem(changeItemInfo);
        }
    }

    /**
     * Opens region options for one existing item. Content type 6 is for singleline_scroll regions,
     * 3 for item Type "2", 4 for Type "3", and 5 for Type "9". Type "9" also gets clock type 0
     * when IsAnolog is "0" and 1 otherwise. Other item types get no content type extra, while
     * item_position and action_change_img are always added.
     */
    @Subscribe
    public void chooseChangeItem(ChooseChangeItem chooseChangeItem) {
        if (this.currentEditRegionView != null) {
            Intent intent = new Intent(this.context, RegionOptionsActivity.class);
            int realRegionWidth = this.editBorderView.getRealTimeRegionRect().width();
            int realRegionHeight = this.editBorderView.getRealTimeRegionRect().height();
            intent.putExtra("region_width", realRegionWidth);
            intent.putExtra("region_height", realRegionHeight);
            if (this.currentEditRegionView.getRegion().type.equals("singleline_scroll")) {
                intent.putExtra("region_content_type", 6);
            } else {
                if (!this.currentEditRegionView.getRegion().type.equals("singleline_scroll")
                        && this.currentEditRegionView.getRegion().items.get(chooseChangeItem.getItemPosition()).Type.equals("2")) {
                    intent.putExtra("region_content_type", 3);
                } else {
                    if (!this.currentEditRegionView.getRegion().type.equals("singleline_scroll")
                            && this.currentEditRegionView.getRegion().items.get(chooseChangeItem.getItemPosition()).Type.equals("3")) {
                        intent.putExtra("region_content_type", 4);
                    } else {
                        if (this.currentEditRegionView.getRegion().items.get(chooseChangeItem.getItemPosition()).Type.equals("9")) {
                            intent.putExtra("region_content_type", 5);
                            if (this.currentEditRegionView.getRegion().items.get(chooseChangeItem.getItemPosition()).IsAnolog.equals("0")) {
                                intent.putExtra("action_clock_type", 0);
                            } else {
                                intent.putExtra("action_clock_type", 1);
                            }
                        }
                    }
                }
            }
            intent.putExtra("item_position", chooseChangeItem.getItemPosition());
            intent.putExtra("action_change_img", true);
            this.context.startActivity(intent);
        }
    }

    /**
     * Existing layers all move up one so the new region can take layer 1 and sit on top, one z
     * above the highest region. The first region fills the page, and later ones cover the top-left
     * quarter. With absolute bounds 640 by 320 and rate 5, the first region is 128 by 64 and later
     * ones 64 by 32.
     */
    public void addRegion() {
        RegionView regionView;
        ProgramForGson.Region region;
        if (this.page.regions.size() > 0) {
            for (ProgramForGson.Region region2 : this.page.regions) {
                region2.layer = String.valueOf(Integer.parseInt(region2.layer) + 1);
            }
        }
        regionView = (RegionView) LayoutInflater.from(this.context).inflate(R.layout.layout_region, null);
        regionView.setZ(getTopRegionViewZ() + 1.0f);
        regionView.setRate(this.rate);
        regionView.setBackColor(getNewBgColorOfRegionView());
        if (this.page.regions.isEmpty()) {
            region = new ProgramForGson.Region(CommonUtils.generateUuid(), "", "", "1", "1", new ProgramForGson.RegionRect(String.valueOf(toCeilInt(0.0f / this.rate)), String.valueOf(toCeilInt(0.0f / this.rate)), String.valueOf(toCeilInt((this.absoluteBounds.width()) / this.rate)), String.valueOf(toCeilInt((this.absoluteBounds.height()) / this.rate))), new ArrayList());
        } else {
            region = new ProgramForGson.Region(CommonUtils.generateUuid(), "", "", "1", "1", new ProgramForGson.RegionRect(String.valueOf(toCeilInt(0.0f / this.rate)), String.valueOf(toCeilInt(0.0f / this.rate)), String.valueOf(toCeilInt((this.absoluteBounds.width()) / this.rate / 2.0f)), String.valueOf(toCeilInt((this.absoluteBounds.height()) / this.rate / 2.0f))), new ArrayList());
        }
        Log.i("PageView", "addRegion. mRate= " + this.rate + ", region= " + region);
        regionView.setRegion(this, region);
        regionView.setEditBorderView(this.editBorderView);
        addView(regionView);
        // The region is added to the page list only after its view exists, and the activity is
        // told with code 3.
        this.page.regions.add(region);
        this.activity.updateRegion(regionView, region, 3);
        // The new region is selected with the action bar open, and its border rect is posted
        // tagged "add_region".
        exitEditMode(true);
        enterEditMode(regionView, true);
        EventBus.getDefault().post(new PostEditBorderRectF(getEditBorderView().getAbsRect(), "add_region"));
    }

    /**
     * Called when the border reaches full size; it swaps the bar to show restore and hide
     * maximize, as far as the bar is open.
     */
    public void onEditViewChangeToMaxSize() {
        if (this.actionMode != null) {
            Log.i("PageView", "onEditViewChangeToMaxSize. item_maximize.visible= " +
                    this.actionMode.getMenu().findItem(R.id.item_maximize).isVisible() + ", item_restore.visible= " +
                    this.actionMode.getMenu().findItem(R.id.item_restore).isVisible());
            if (this.actionMode.getMenu().findItem(R.id.item_maximize).isVisible()) {
                this.actionMode.getMenu().findItem(R.id.item_maximize).setVisible(false);
            }
            if (!this.actionMode.getMenu().findItem(R.id.item_restore).isVisible()) {
                this.actionMode.getMenu().findItem(R.id.item_restore).setVisible(true);
            }
        }
    }

    /**
     * The reverse of onEditViewChangeToMaxSize: it shows maximize and hides restore again.
     */
    public void onEditViewChangeFromMaxSize() {
        if (this.actionMode != null) {
            Log.i("PageView", "onEditViewChangeFromMaxSize. item_maximize.visible= " +
                    this.actionMode.getMenu().findItem(R.id.item_maximize).isVisible() + ", item_restore.visible= " +
                    this.actionMode.getMenu().findItem(R.id.item_restore).isVisible());
            if (!this.actionMode.getMenu().findItem(R.id.item_maximize).isVisible()) {
                this.actionMode.getMenu().findItem(R.id.item_maximize).setVisible(true);
            }
            if (this.actionMode.getMenu().findItem(R.id.item_restore).isVisible()) {
                this.actionMode.getMenu().findItem(R.id.item_restore).setVisible(false);
            }
        }
    }

    public RectF getAbsoluteBounds() {
        return this.absoluteBounds;
    }

    public FragmentActivity getActivity() {
        return this.activity;
    }

    public RegionView getCurrentEditRegionView() {
        return this.currentEditRegionView;
    }

    public EditBorderView getEditBorderView() {
        return this.editBorderView;
    }

    public ProgramEditorFragment getEditorFragment() {
        return this.editorFragment;
    }

    /**
     * Hands out colors in order from the front. After all four defaults are used, the fifth call
     * refills the pool and returns the first default again.
     */
    public int getNewBgColorOfRegionView() {
        if (this.bgColorPool.size() == 0) {
            this.bgColorPool.addAll(this.defaultBgColors);
        }
        return this.bgColorPool.remove(0).intValue();
    }

    public ProgramForGson.Page getPage() {
        return this.page;
    }

    public float getRate() {
        return this.rate;
    }

    public Rect getRelativeBounds() {
        return this.relativeBounds;
    }

    /**
     * Ignored without a selected region. Code 100 shows the item at the index and code 200 removes
     * it. An index at or past the item count, or any other code, does nothing.
     */
    @Subscribe
    public void itemOperateInDrawer(EditItemInfo editItemInfo) {
        Log.i("PageView", "itemOperate. editItemInfo= " + editItemInfo);
        if (this.currentEditRegionView != null) {
            switch (editItemInfo.getOperateType()) {
                case 100:
                    if (this.currentEditRegionView.getRegion().items.size() > editItemInfo.getItemIndex()) {
                        this.currentEditRegionView.setDisplayedChild(editItemInfo.getItemIndex());
                        return;
                    }
                    return;
                case 200:
                    if (this.currentEditRegionView.getRegion().items.size() > editItemInfo.getItemIndex()) {
                        this.currentEditRegionView.removeItem(editItemInfo.getItemIndex());
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Event registration comes first, then initEditViews, then setupRegions. Region views need the
     * border built in initEditViews, and setupRegions may enter edit mode directly.
     */
    protected void onAttachedToWindow() {
        Log.i("PageView", "onAttachedToWindow.");
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
        initEditViews();
        setupRegions();
    }

    protected void onDetachedFromWindow() {
        Log.i("PageView", "onDetachedFromWindow.");
        // Unregistering stops events from reaching a detached view.
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Does nothing if the named region is already selected or no child has that id. Otherwise that
     * region is selected, and an action bar is started only when none is open.
     */
    @Subscribe
    public void onEditRegionChangedInViewPager(ChangeEditRegionInfo changeEditRegionInfo) {
        if (this.currentEditRegionView == null || !this.currentEditRegionView.getRegion().id.equals(changeEditRegionInfo.getRegionId())) {
            int i = 0;
            while (i < getChildCount()) {
                if (getChildAt(i) instanceof RegionView) {
                    RegionView regionView = (RegionView) getChildAt(i);
                    if (regionView.getRegion().id.equals(changeEditRegionInfo.getRegionId())) {
                        exitEditMode(false);
                        if (this.actionMode == null) {
                            enterEditMode(regionView, true);
                            return;
                        } else {
                            enterEditMode(regionView, false);
                            return;
                        }
                    }
                }
                i++;
            }
        }
    }

    /**
     * Records the measured size, which is only logged.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.screenWidth = getMeasuredWidth();
        this.screenHeight = getMeasuredHeight();
        Log.i("PageView", "onSizeChanged: screenWidth= " + this.screenWidth + ", screenHeight= " + this.screenHeight);
    }


    public void setAbsoluteBounds(RectF rectF) {
        this.absoluteBounds = rectF;
    }

    public void setActivity(AdvancedActivity activity) {
        this.activity = activity;
    }

    /**
     * Also puts the view into edit mode; a null argument is dereferenced at once.
     */
    public void setCurrentEditRegionView(RegionView regionView) {
        this.currentEditRegionView = regionView;
        this.currentEditRegionView.setEditMode(true);
    }

    public void setEditorFragment(ProgramEditorFragment editorFragment) {
        this.editorFragment = editorFragment;
    }

    public void setHandler(Handler handler) {
        this.drawerMenuHandler = handler;
    }

    public void setMenuClickListener(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    public void setOnEditModeChangeListener(OnEditModeChangeListener editModeChangeListener) {
        this.onEditModeChangeListener = editModeChangeListener;
    }

    public void setPage(ProgramForGson.Page page) {
        this.page = page;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRelativeBounds(Rect rect) {
        this.relativeBounds = rect;
    }

    public interface MenuClickListener {
        void onMenuItemClicked(int itemId);
    }

    public interface OnEditModeChangeListener {
        void onEditModeChanged(boolean isInEditMode);
    }

    /**
     * Created in every constructor and kept in a field, so removeCallbacks can cancel a pending
     * post of the same runnable.
     */
    Runnable postRegionInfoRunnable;
}
