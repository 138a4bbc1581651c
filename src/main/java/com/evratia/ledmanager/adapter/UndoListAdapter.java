/*
 * Backs a swipe-to-dismiss list of strings whose rows can be undone. getView binds each string to
 * a reused text row, while getUndoView and getUndoClickView supply the row shown after a swipe and
 * the button in it that brings the item back. Counts, items and ids all come from the list passed
 * to the constructor.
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

public class UndoListAdapter extends ArrayAdapter
	implements UndoAdapter
{
	private Context context;
	private List<String> items;

	public UndoListAdapter(Context context, List<String> items)
	{
		this.context = context;
		this.items = items;
	}

	@Override
	public View getUndoView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.undo_row, parent, false);
		}
		return convertView;
	}

	@Override
	public View getUndoClickView(View v)
	{
		return v.findViewById(R.id.undo_row_undobutton);
	}

	public String getItemAt(int index)
	{
		return items.get(index);
	}

	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids come from the string's hash, so equal strings share an id, and with hasStableIds
		// true a row keeps its id while its text is unchanged.
		return items.get(position).hashCode();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		TextHolder holder;
		if (v == null && items.size() != 0) {
			holder = new TextHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.custom_language_item, null);
			holder.label = (TextView) v.findViewById(R.id.item_language_text);
			v.setTag(holder);
		} else {
			// A recycled row already carries the TextHolder tag set when it was inflated.
			holder = (TextHolder) v.getTag();
		}
		holder.label.setText(items.get(position));
		return v;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	public class TextHolder {
		public TextView label;
	}
}
