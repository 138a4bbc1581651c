/*
 * Lists LED terminals in an AdapterView, showing each one's name, IP address, a screenshot
 * thumbnail fetched over HTTP from the terminal itself, and a check mark for the terminal whose IP
 * matches selectedIp. getView builds each row once per position, stores it in viewCache and
 * ignores convertView, so later calls only rebind the text and the selection mark. updateTerminals
 * and clear drop the cache as well as the data, which forces fresh rows and fresh thumbnail
 * requests.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evratia.commondata.LedTerminateInfo;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.ui.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;

public class LedSelectAdapter extends BaseAdapter {

    protected ArrayList<LedTerminateInfo> terminalList;
    private Context context;
    private String selectedIp;

    /**
     * Views are kept per position, so a position inflates its view once and then reuses it. Only
     * clear() and updateTerminals() empty this map.
     */
    HashMap<Integer,View> viewCache= new HashMap<>();


    /**
     * Goes through setTerminalList so a null list becomes an empty one and getCount never meets
     * null.
     */
    public LedSelectAdapter(Context context, ArrayList<LedTerminateInfo> list) {
        this.context = context;
        setTerminalList(list);
    }

    public LedTerminateInfo getTerminal(int position) {
        return terminalList.get(position);
    }

    /**
     * Clears the stored list in place; when that list came from a caller, the caller's list is
     * emptied too.
     */
    public void clear() {
        terminalList.clear();
        viewCache.clear();
        notifyDataSetChanged();
    }


    /**
     * Does not refresh the list; the mark moves only when getView runs again, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedIp(String ip) {
        selectedIp = ip;
    }

    public void setTerminalList(ArrayList<LedTerminateInfo> list) {
        if (list != null) {
            terminalList = list;
        } else {
            terminalList = new ArrayList<>();
        }
    }

    public void updateTerminals(ArrayList<LedTerminateInfo> list) {
        setTerminalList(list);
        viewCache.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return terminalList.size();
    }

    @Override
    public Object getItem(int position) {
        return getTerminal(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view=null;
        LedItemHolder holder;
        if (viewCache.get(position)==null){// 该位置还没有缓存的view

            view= LayoutInflater.from(context).inflate(R.layout.led_select_item, null);
            holder = new LedItemHolder();
            holder.nameView = (TextView) view.findViewById(R.id.tv_led_name);
            holder.selectedView = (ImageView) view.findViewById(R.id.iv_led_selected);
            holder.ipView = (TextView) view.findViewById(R.id.tv_led_ip);
            holder.thumbView = (ImageView) view.findViewById(R.id.iv_terminal);
            view.setTag(holder);
            viewCache.put(position,view);
        }else {// 如果已经填充， 那么不要再次填充
            view = viewCache.get(position);
             holder=(LedItemHolder)view.getTag();
        }

            final LedTerminateInfo terminal = getTerminal(position);
            holder.nameView.setText(terminal.getStrName());
            holder.ipView.setText(terminal.getIpAddress());

            // A thumbnail is requested only while the cached view has no drawable, so a row
            // rebound with the same view keeps its image without refetching; once the cache is
            // cleared, the new view loads again.
            if (holder.thumbView.getDrawable()==null) {
                Log.i("LedSelectAdapter",""+position);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                options
                    .placeholder(R.color.transparent)
                    .error(R.drawable.ic_launcher)
                    .transform(new RoundedCornersTransformation(context, 6));
                // The URL joins the terminal's IP with a fixed screenshot path on that terminal; a
                // failed load shows the launcher icon.
                Glide.with(context)
                    .load("http://" + terminal.getIpAddress()
                        + "/transmission/ftp/config/screenshot")
                    .apply(options)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(holder.thumbView);

            }
            // An empty IP never counts as selected, even when selectedIp is also empty; the
            // transparent image clears the mark on rows that lost the selection.
            if (!TextUtils.isEmpty(terminal.getIpAddress()) && terminal.getIpAddress().equals(selectedIp)) {
                holder.selectedView.setImageResource(R.drawable.right);
            } else {
                holder.selectedView.setImageResource(android.R.color.transparent);
            }

        return view;
    }

    public static class LedItemHolder {
        public TextView nameView;
        public ImageView selectedView;
        public TextView ipView;
        public ImageView thumbView;
    }
}
