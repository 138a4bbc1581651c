/*
 * Fills a RecyclerView drawer with terminals, each row showing name, address, an online or offline
 * icon and a preview image, and reports clicks and removals to a TerminalActionListener. When the
 * list is null or empty it reports a single row of view type 2, inflated from an empty layout,
 * whose only action is a click that reports an online click with a null terminal; otherwise every
 * row is type 1. createTerminalViewHolder picks the layout by type and the holder looks up the
 * full set of views only for type 1, so bindTerminal touches nothing but rootLayout in the empty
 * case.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evratia.commondata.LedTerminateInfo;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.ui.RoundedCornersTransformation;

import java.util.ArrayList;

public class TerminalDrawerAdapter extends RecyclerView.Adapter {
    private ArrayList<LedTerminateInfo> terminals;
    private Context context;
    private TerminalActionListener listener;
    /**
     * Grey rounded error image, loaded once and then reused for offline rows, so later offline
     * binds set it directly without going through Glide.
     */
    private Drawable placeholderDrawable;

    public TerminalDrawerAdapter(Context context, ArrayList<LedTerminateInfo> terminals) {
        this.context = context;
        this.terminals = terminals;
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row, the empty-state item.
        if (terminals != null && !terminals.isEmpty()) {
            return terminals.size();
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a terminal row, type 2 the single empty-state row; this has to agree with
        // getItemCount and with the layouts chosen in createTerminalViewHolder.
        if (terminals != null && terminals.size() != 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTerminalViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createTerminalViewHolder makes every holder this adapter hands
        // out.
        bindTerminal((TerminalDrawerViewHolder) holder, position);


    }

    /**
     * Without a listener, removal still changes the local list but nothing is reported.
     */
    public void setListener(TerminalActionListener listener) {
        this.listener = listener;
    }

    public void bindTerminal(final TerminalDrawerViewHolder holder, int position) {
        if (terminals != null && !terminals.isEmpty()) {
            // position is within the list here, since getItemCount returned its size.
            final LedTerminateInfo terminal = terminals.get(position);
            holder.nameText.setText(terminal.getStrName());
            holder.ipText.setText(terminal.getIpAddress());
            if (terminal.isOnline()) {
                RequestOptions options = new RequestOptions();
                options.skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE);
                // Online terminals show a screenshot fetched over HTTP from the terminal's own
                // address.
                Glide.with(this.context)
                        .load("http://" + terminal.getIpAddress() + "/transmission/ftp/config/screenshot")
                        .apply(options)
                        .into(holder.stateIcon)
                ;
                holder.onlineIcon.setImageResource(R.drawable.ic_terminal_online);
            } else {
                holder.onlineIcon.setImageResource(R.drawable.ic_terminal_offline);
                // A recycled row may still await an online terminal's screenshot.
                Glide.with(this.context).clear(holder.stateIcon);
                // Until the first load completes, placeholderDrawable stays null, so each offline
                // row bound in the meantime starts its own load and stores its result.
                if (placeholderDrawable == null) {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.program_error)
                            .error(R.drawable.program_error)
                            .transforms(new RoundedCornersTransformation(this.context, 6),
                                    new jp.wasabeef.glide.transformations.GrayscaleTransformation());


                    Glide.with(this.context)
                            .load(R.drawable.program_error)
                            .apply(options)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                    holder.stateIcon.setImageDrawable(resource);
                                    placeholderDrawable = resource;
                                }
                            })

                    ;
                } else {
                    holder.stateIcon.setImageDrawable(placeholderDrawable);
                }

            }

            // Colors are set in both branches because rows are recycled; otherwise a row could
            // keep the highlight of the terminal it showed before.
            if (terminal.isCurrentTerminal()) {
                holder.rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.gray_200));
                holder.nameText.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
                holder.ipText.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
            } else {
                holder.rootLayout.setBackgroundColor(this.context.getResources().getColor(R.color.gray_50));
                holder.nameText.setTextColor(this.context.getResources().getColor(R.color.gray_600));
                holder.ipText.setTextColor(this.context.getResources().getColor(R.color.gray_600));
            }

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click reads the holder's current layout position rather than the bound
                    // position, because rows shift as items are removed; the whole list is then
                    // refreshed.
                    terminals.remove(holder.getLayoutPosition());
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onTerminalRemoved(terminal, holder.getLayoutPosition());
                    }
                }
            });

            // A long press only shows a hint toast; returning true consumes it so no click
            // follows.
            holder.removeButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Toast.makeText(context, context.getString(R.string.remove_this_terminal),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Online state is read at click time from the captured terminal, so a
                        // status change after binding picks the matching callback.
                        if (terminal.isOnline()) {
                            listener.onOnlineTerminalClick(terminal);
                        } else {
                            listener.onOfflineTerminalClick(terminal, holder.getLayoutPosition());
                        }
                    }

                }
            });
        } else {
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // In the empty state the online callback fires with null, so the listener
                        // must accept a null terminal.
                        listener.onOnlineTerminalClick(null);
                    }
                }
            });

        }

    }

    /**
     * Swaps the list without notifying; row count and type follow the new list only after a
     * refresh.
     */
    public void setTerminals(ArrayList<LedTerminateInfo> terminals) {
        this.terminals = terminals;
    }

    public static class TerminalDrawerViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public TextView nameText;
        public TextView ipText;
        public ImageView stateIcon;
        public ImageView onlineIcon;
        public ImageView removeButton;

        /**
         * For viewType 2 only rootLayout is found; the other fields stay null.
         */
        public TerminalDrawerViewHolder(View itemView, int viewType) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.item_drawer_terminal_layout);
            if (viewType == 1) {
                nameText = (TextView) itemView.findViewById(R.id.terminal_name);
                ipText = (TextView) itemView.findViewById(R.id.terminal_ip);
                onlineIcon = (ImageView) itemView.findViewById(R.id.item_terminal_online_state);
                stateIcon = (ImageView) itemView.findViewById(R.id.item_terminal_state);
                removeButton = (ImageView) itemView.findViewById(R.id.terminal_remove);
            }
        }
    }

    /**
     * Each type has its own layout, inflated without attaching to the parent, since RecyclerView
     * adds the view itself.
     */
    public TerminalDrawerViewHolder createTerminalViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        if (viewType == 1) {
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_drawer_terminal, parent, false);
        } else {
            rootView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_drawer_terminal_empty, parent, false);
        }

        return new TerminalDrawerViewHolder(rootView, viewType);
    }

}
