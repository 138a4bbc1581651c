/*
 * Shows the items of one program region in a RecyclerView. Each row holds both an ItemImageView
 * and an ItemEditText, and bindItem shows one of them according to the item's Type. Every row
 * receives the same region, scale rate and owning RegionView, which are passed on to the item
 * views. Tapping any row asks the RegionView's parent, cast to PageView, to put that region into
 * edit mode. The two setItems overloads differ in how they treat an empty list.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.terminalEditProgram.PageView;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemEditText;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemImageView;

import java.util.ArrayList;
import java.util.List;

public class ProgramItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProgramForGson.Item> items;
    private ProgramForGson.Region region;
    private float rate;
    private RegionView regionView;

    public ProgramItemAdapter(Context context, List<ProgramForGson.Item> items, ProgramForGson.Region region, float rate,RegionView regionView) {
        this.context = context;
        this.items = items;
        this.region = region;
        this.rate = rate;
        this.regionView = regionView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ProgramItemViewHolder) holder, position);
    }

    /**
     * 设置item的属性
     *
     * @param holder   RecyclerView的ViewHolder
     * @param position 当前项的位置
     */
    public void bindItem(ProgramItemViewHolder holder, int position) {
        ItemImageView imageView = holder.imageView;
        ItemEditText textView = holder.textView;

        // Type "2" uses the image view and type "5" the text view; an item of any other type
        // changes neither view's visibility, so the row keeps whatever the holder last showed.
        if ("2".equals(items.get(position).Type)) {
            if (!items.get(position).fileSourceExists()) {

            }
            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
            imageView.setRegion(region);
            imageView.setRate(rate);

            imageView.bind(regionView,items.get(position));
        } else if ("5".equals(items.get(position).Type)) {
            if (!items.get(position).fileSourceExists()) {

            }
            imageView.setVisibility(View.GONE);
            // A text of a single space hides the text view with INVISIBLE rather than GONE, so the
            // row keeps its size while showing nothing.
            if (!items.get(position).Text.equals(" ")) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
            textView.setRegion(region);
            textView.setRate(rate);
            textView.setTopItemView(true);
            textView.bind(regionView,items.get(position));
        }

    }

    /**
     * 列表不为空时替换items并刷新
     *
     * @param itemList 新的Item列表
     */
    public void setItems(ArrayList<ProgramForGson.Item> itemList) {
        // An empty list is ignored and the old items stay. Java picks this overload whenever the
        // argument's static type is ArrayList, so an empty ArrayList keeps the old rows, while an
        // empty argument typed as List clears them.
        if (itemList.size() > 0) {
            items = itemList;
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the items even when the new list is empty. A null list is stored, and getItemCount
     * would then throw.
     */
    public void setItems(List<ProgramForGson.Item> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    /**
     * 加载RecyclerView的item
     *
     * @param parent   RecyclerView的布局集合视图
     * @param viewType RecyclerView的item类型
     * @return 返回RecyclerView的ViewHolder
     */
    public ProgramItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_line_scroll_layout, parent, false);
        return new ProgramItemViewHolder(view);
    }


    public class ProgramItemViewHolder extends RecyclerView.ViewHolder {
        public ItemImageView imageView;
        public ItemEditText textView;
        public ProgramItemViewHolder(View itemView) {
            super(itemView);
            imageView = (ItemImageView) itemView.findViewById(R.id.item_img);
            textView = (ItemEditText) itemView.findViewById(R.id.item_edit_text);

            // The listener covers the whole row and reads regionView at click time; the cast
            // throws ClassCastException if the region view's parent is not a PageView.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((PageView) regionView.getParent()).enterEditMode(regionView, true);
                }
            });
        }
    }
}
