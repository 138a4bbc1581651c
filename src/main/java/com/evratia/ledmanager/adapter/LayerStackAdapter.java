/*
 * Shows one image row per region of a layout, each row's bitmap looked up in the layout's
 * display-bitmap collection by that region's id. The row count comes from the bitmap collection's
 * size, but rows are indexed through the region list, so both have to hold the same regions in
 * matching number. setLayoutInfo swaps the source without calling notifyDataSetChanged.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.RegionInfosUnderNonEditMode;

public class LayerStackAdapter extends BaseAdapter {

    private Context context;
    private RegionInfosUnderNonEditMode layoutInfo;

    public LayerStackAdapter(Context context, RegionInfosUnderNonEditMode layoutInfo) {
        this.context = context;
        this.layoutInfo = layoutInfo;
    }

    public void setLayoutInfo(RegionInfosUnderNonEditMode layoutInfo) {
        this.layoutInfo = layoutInfo;
    }

    @Override
    public int getCount() {
        return layoutInfo.getDisplayBitmap().size();
    }

    @Override
    public Object getItem(int i) {
        // The item is the bitmap for region i's id, not the region itself; position i goes to
        // region i, then to that region's bitmap.
        return layoutInfo.getDisplayBitmap().get(layoutInfo.getRegions().get(i).id);
    }

    public String getRegionId(int i) {
        return layoutInfo.getRegions().get(i).id;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayerStackViewHolder holder;
        if (view == null) {
            holder = new LayerStackViewHolder();
            // Inflating against the parent with attachToRoot false keeps the item's layout params
            // without adding it to the parent, which the list does itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_layer_stack_view, viewGroup, false);
            holder.imageView = (ImageView) view.findViewById(R.id.layer_image_view);
            view.setTag(holder);
        } else holder = (LayerStackViewHolder) view.getTag();
        holder.imageView.setImageBitmap(layoutInfo.getDisplayBitmap().get(layoutInfo.getRegions().get(i).id));
        return view;
    }

    class LayerStackViewHolder {
        ImageView imageView;
    }
}
