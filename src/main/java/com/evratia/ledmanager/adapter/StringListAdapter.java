/*
 * Backs a swipe-to-dismiss list of strings from the listviewanimations library, supplying both the
 * normal row and the undo row shown after a swipe. The list is held by reference, and row ids come
 * from each string's hash and are declared stable.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.List;

public class StringListAdapter  extends ArrayAdapter implements UndoAdapter {
    /**
     * Represents each row of our {@link ListView}.
     */
    public class StringListViewHolder {
        public TextView textView;
    }

    private Context context;
    private List<String> items;


    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }
    /**
     * Supplies the row shown in place of a dismissed item; a given view is reused as is, since its
     * content never changes.
     */
    @Override
    public View getUndoView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
        }
        return view;
    }
    /**
     * The library wires its undo action to this button inside the undo row.
     */
    @Override
    public View getUndoClickView(View undoView) {
        return undoView.findViewById(R.id.undo_row_undobutton);
    }

    public String getItemString(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        if (items != null) {
            return items.size();
        }
        return 0;
    }
    @Override
    public Object getItem(int position) {
        return getItemString(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the string's hashCode, so an id follows its text when rows shift after a
        // removal, and equal strings share an id; hasStableIds true makes the list rely on this.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StringListViewHolder holder;
        // A new row is inflated only when there is no view to recycle and the list has items.
        if (convertView == null && items.size() != 0) {
            holder = new StringListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_spinner_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.item_program_text);
            convertView.setTag(holder);
        } else {
            // A recycled view carries the holder stored in its tag.
            holder = (StringListViewHolder) convertView.getTag();
        }
        holder.textView.setText(items.get(position));
        return convertView;
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }
}
