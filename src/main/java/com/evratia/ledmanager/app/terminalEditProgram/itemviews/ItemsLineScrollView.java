/*
 * Shows a region's program items as a single horizontal RecyclerView and keeps it in step with
 * editor events from EventBus. Set-up runs in order: setupRecycler finds the list and gives it a
 * layout manager and a scroll listener, then setRegion and setRate, then bindItems builds the
 * adapter. While attached, the view reacts to events in several ways: it scrolls to a given item
 * or to the first type-"5" item, replaces the adapter's items, refreshes every row, and resizes
 * the list height. Its own scroll state changes are posted back to EventBus as events.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.ProgramItemAdapter;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemChangeNotify;
import com.evratia.ledmanager.app.model.ItemHeight;
import com.evratia.ledmanager.app.model.LineScrollChooseItem;
import com.evratia.ledmanager.app.model.ScrollLineTextItemNotify;
import com.evratia.ledmanager.app.model.TextItemContentChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示单行滚动文字（可能有多个）
 */

public class ItemsLineScrollView extends RelativeLayout implements ProgramItemHolder {
    /**
     * The subscriber methods below only run while this view is attached, and the adapter binds it
     * before adding it, so regionView and adapter are set by the time any event arrives.
     */
    private RecyclerView recyclerView;
    private ProgramForGson.Item item;
    private List<ProgramForGson.Item> items;
    private LinearLayoutManager layoutManager;
    private ProgramForGson.Region region;
    private Context context;
    private float rate;
    private ProgramItemAdapter adapter;
    private RegionView regionView;
    /**
     * Set from each EditRegionInfo event; nothing else in this class reads it.
     */
    private int displayChild = 0;
    public ItemsLineScrollView(Context context) {
        super(context);
    }

    public ItemsLineScrollView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
        // Only this constructor stores context; it is the one used when inflating from XML.
        // setupRecycler and bindItems pass context on to the layout manager and the adapter.
        this.context = context;
        items = new ArrayList<>();
    }
    public ItemsLineScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTopItemView(boolean isTop) {

    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
    }

    @Override
    public ProgramForGson.Item getItem() {
        return item;
    }

    /**
     * Call setupRecycler first, because recyclerView must exist here. Call setRegion and setRate
     * first too, because the adapter takes region and rate when it is built.
     */
    public void bindItems(RegionView view, ArrayList<ProgramForGson.Item> items) {
        this.items = items;
        regionView = view;
        // The adapter receives the same list object as this.items, together with the region and
        // the rate. It is then given the items again through setItems.
        adapter = new ProgramItemAdapter(context, this.items, region, rate, view);
        recyclerView.setAdapter(adapter);
        this.adapter.setItems(items);
    }

    public void setupRecycler() {
        // recycler_line_scroll must be among this view's inflated children, so this is called
        // after inflation.
        recyclerView = (RecyclerView) findViewById(R.id.recycler_line_scroll);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        attachScrollListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void scrollToFirstPosition( ScrollLineTextItemNotify event) {
        // In edit mode only: if the first type-"5" item has no laid-out holder, it is scrolled to
        // the start edge with zero offset. If it is already on screen, nothing moves.
        if (regionView.isInEditMode()) {
            if (findType5Index() != -1) {
                if (recyclerView.findViewHolderForAdapterPosition(findType5Index()) == null) {
                    // findType5Index runs again here, and each call rescans region.items from the
                    // start.
                    layoutManager.scrollToPositionWithOffset(findType5Index(), 0);
                    recyclerView.setLayoutManager(layoutManager);
                }
            }
        }
    }
    @Subscribe
    public void updateChooseItem( LineScrollChooseItem event) {
        if (regionView.isInEditMode()) {
            // The position comes straight from the event; scrollToPosition only brings that row
            // into view.
            recyclerView.scrollToPosition(event.getPosition());
        }
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Subscribe
    public void updateRightDrawer( EditRegionInfo regionInfo) {
        if (regionView.isInEditMode()) {
            // Items are replaced from the event's region only in edit mode, but displayChild is
            // stored in either mode.
            adapter.setItems(regionInfo.getRegion().items);
        }
        displayChild = regionInfo.displayChild;
    }

    @Subscribe
    public void updateUI( ItemChangeNotify notify) {
        if (adapter != null) {
            // Rebinds every row, because the event does not say which item changed.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A height of 0 is ignored. Only events whose flagX and flagY match this region are applied.
     * equals is called on the region's bound x and y, so those must be non-null; null values in the event
     * just fail to match.
     */
    @Subscribe
    public void updateHeight( ItemHeight notify) {
        Log.i("updateHeight", "updateHeight");
        if (notify != null && notify.getHeight() != 0) {
            if (region.bound.x.equals(notify.getFlagX()) &&
                region.bound.y.equals(notify.getFlagY())) {
                LayoutParams lp = (LayoutParams)recyclerView.getLayoutParams();
                lp.height = notify.getHeight();
                recyclerView.setLayoutParams(lp);
            }
        }
    }


    /**
     * Returns the index of the first item whose Type equals "5", or -1 if there is none. For Types
     * "1", "5", "5" it returns 1. Every Type checked must be non-null, since equals is called on
     * it.
     */
    private int findType5Index() {
        int result = -1;
        for (int i = 0; i < region.items.size(); i ++) {
            if (region.items.get(i).Type.equals("5")) {
                result = i;
                break;
            }
        }
        return result;
    }

    private void attachScrollListener() {
        // Every state change posts a notify with flag true, not just the end of a scroll. A drag
        // that ends in a fling passes through dragging, settling and idle, so it posts three
        // notifies.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                TextItemContentChangedNotify notify = new TextItemContentChangedNotify();
                notify.setFlag(true);
                EventBus.getDefault().post(notify);
            }
        });
    }
}
