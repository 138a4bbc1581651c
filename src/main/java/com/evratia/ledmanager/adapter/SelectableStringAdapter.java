/*
 * Lists strings for a spinner and marks at most one chosen row with a check image.
 * selectedPosition starts at -1, meaning nothing is checked; setSelectedPosition stores a new
 * index and refreshes the list, and getView compares each row's position against it on every bind.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratia.ledmanager.R;

import java.util.List;

//spinner item 列表
public class SelectableStringAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    /**
     * -1 means no row is checked; any index outside the list also leaves every row unchecked.
     */
    private int selectedPosition = -1;

    public class SelectableStringViewHolder{
        public TextView textView;
        public ImageView checkImage;
    }

    public SelectableStringAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinds every visible row, so the old mark disappears and the new one shows.
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SelectableStringViewHolder holder ;
        if(convertView == null){
            holder = new SelectableStringViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_selector_item, null);
            holder.textView = (TextView)convertView.findViewById(R.id.tv_text);
            holder.checkImage = (ImageView)convertView.findViewById(R.id.iv_check);
            convertView.setTag(holder);
        }else{
            holder = (SelectableStringViewHolder)convertView.getTag();
        }
        holder.textView.setText(items.get(position));
        // Visibility is set in both branches, so a recycled row that showed the mark for another
        // position is reset here.
        if(selectedPosition != -1 && selectedPosition == position){
            holder.checkImage.setVisibility(View.VISIBLE);
            holder.checkImage.setImageResource(R.drawable.checkbox_selected);
        }else{
            // INVISIBLE rather than GONE keeps the image's space, so the text sits in the same
            // place whether or not the row is checked.
            holder.checkImage.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
