/*
 * Keeps an item array and one listener. Each click builds a fresh ListPopupWindow anchored to this
 * view from the current items, and a pick goes through selectItem, which sets the text and
 * notifies the listener. Because the popup is rebuilt on every click, items replaced by setItems
 * show on the next click.
 */
package com.evratia.ledmanager.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

/**
 * A spinner that reports a chosen row through an OnItemClickListener (android.widget.Spinner
 * refuses one): it shows the selected item and opens the list on a click.
 */
public class CustomerSpinner extends AppCompatTextView implements View.OnClickListener {
    /**
     * Starts empty, so a click before setItems opens an empty list instead of failing.
     */
    private String[] items = new String[0];
    private AdapterView.OnItemClickListener listener;

    public CustomerSpinner(Context context) {
        this(context, null);
    }

    public CustomerSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    public void setItemsResource(int arrayRes) {
        setItems(getResources().getStringArray(arrayRes));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the item at position; with notify the listener hears of it as if it were clicked.
     */
    public void selectItem(int position, boolean notify) {
        // position must lie within items, or the array access throws.
        setText(items[position]);
        if (notify && listener != null) {
            // No AdapterView is involved, so parent is null and the row position doubles as the
            // id; listeners must not rely on parent.
            listener.onItemClick(null, this, position, position);
        }
    }

    @Override
    public void onClick(View v) {
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position, true);
                popup.dismiss();
            }
        });
        popup.show();
    }
}
