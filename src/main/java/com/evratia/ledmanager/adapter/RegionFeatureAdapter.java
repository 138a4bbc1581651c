/*
 * Lists the regions of a program in a reorderable RecyclerView, each row showing the region's
 * display bitmap and its x, y, width and height. Regions are read straight from the shared
 * RegionInfosUnderNonEditMode, so reordering here changes that same list. Events go out over the
 * default EventBus: a row tap posts ChangeEditRegionInfo with the region id, and a move posts
 * RegionPosition with the layers of the two swapped regions.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.ChangeEditRegionInfo;
import com.evratia.ledmanager.app.model.RegionInfosUnderNonEditMode;
import com.evratia.ledmanager.app.model.RegionPosition;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.ui.OnItemMoveListener;

import java.util.Collections;

public class RegionFeatureAdapter extends RecyclerView.Adapter implements OnItemMoveListener {

    private Context context;
    private RegionInfosUnderNonEditMode regionInfos;

    public RegionFeatureAdapter(Context context, RegionInfosUnderNonEditMode regionInfos) {
        this.context = context;
        this.regionInfos = regionInfos;
    }

    @Override
    public int getItemCount() {
        return regionInfos.getRegions().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRegionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRegion((RegionViewHolder) holder, position);
    }

    public void bindRegion(final RegionViewHolder holder, final int position) {
        ProgramForGson.RegionRect regionRect = (regionInfos.getRegions().get(position)).bound;
        // The bitmap is looked up by the region's id rather than its position, so it follows the
        // region when rows are reordered.
        holder.screenshotView.setImageBitmap(regionInfos.getDisplayBitmap().get((regionInfos.getRegions().get(position)).id));
        holder.startXView.setText(regionRect.x);
        holder.startYView.setText(regionRect.y);
        holder.widthView.setText(regionRect.width);
        holder.heightView.setText(regionRect.height);
        // Keeping the id on the holder lets the click handler post the region bound at click time
        // rather than one fixed by a captured position.
        holder.regionId = regionInfos.getRegions().get(position).id;

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeEditRegionInfo changeEditRegionInfo = new ChangeEditRegionInfo(holder.regionId);
                org.greenrobot.eventbus.EventBus.getDefault().post(changeEditRegionInfo);
            }
        });
    }

    public RegionViewHolder createRegionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_feature_item_layout, parent, false);
        return new RegionViewHolder(view);
    }

    /**
     * Both layer values are read before the swap, so the event names the layers that sat at
     * fromPosition and toPosition. For example, with layers A and B at 0 and 1, a move from 0 to 1
     * posts A then B and leaves the list as B, A.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        String fromRegionId = regionInfos.getRegions().get(fromPosition).layer;
        String toRegionId = regionInfos.getRegions().get(toPosition).layer;
        Collections.swap(regionInfos.getRegions(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        org.greenrobot.eventbus.EventBus.getDefault().post(new RegionPosition(fromRegionId, toRegionId));
    }

    public class RegionViewHolder extends RecyclerView.ViewHolder {
        public ImageView screenshotView;
        public TextView startXView;
        public TextView startYView;
        public TextView widthView;
        public TextView heightView;
        public LinearLayout contentLayout;
        public String regionId;
        public RegionViewHolder(View itemView) {
            super(itemView);
            startXView = (TextView) itemView.findViewById(R.id.tv_start_x);
            startYView = (TextView) itemView.findViewById(R.id.tv_start_y);
            widthView = (TextView) itemView.findViewById(R.id.tv_width);
            heightView = (TextView) itemView.findViewById(R.id.tv_height);
            screenshotView = (ImageView) itemView.findViewById(R.id.region_screen_shot);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.linear_content);
        }
    }
}
