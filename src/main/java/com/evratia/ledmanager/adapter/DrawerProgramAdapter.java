/*
 * Feeds a RecyclerView drawer with a list of VsnFile programs, or with a single placeholder row
 * when the list is null or empty. getItemCount and getItemViewType agree on that case (one row of
 * type 2), createProgramViewHolder inflates the matching layout, and bindProgram fills each row
 * and wires its clicks. Taps go to the ProgramActionListener given to setListener: a row tap calls
 * onProgramSelected, and a pin tap removes the program from the shared list and then calls
 * onProgramDeleted. setPrograms swaps the list but does not call notifyDataSetChanged itself.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.VsnFile;

import java.util.List;

public class DrawerProgramAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<VsnFile> programs;
    private ProgramActionListener listener;

    public DrawerProgramAdapter(Context context, List<VsnFile> programs) {
        this.context = context;
        this.programs = programs;
    }

    @Override
    public int getItemCount() {
        // Returns 1 rather than 0 for a null or empty list so the empty-state row still appears;
        // for example, an empty list gives one row and three programs give three.
        if (programs == null || programs.isEmpty()) {
            return 1;
        } else {
            return programs.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks the placeholder row and type 1 a program row; all positions share one type
        // because the list is either empty or not.
        if (programs == null || programs.isEmpty()) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createProgramViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProgram((DrawerProgramViewHolder) holder, position);
    }

    public void setListener(ProgramActionListener listener) {
        this.listener = listener;
    }

    /**
     * The click handlers capture the bind-time position; after a removal, notifyDataSetChanged
     * rebinds the rows and gives each handler its new index.
     */
    public void bindProgram(DrawerProgramViewHolder holder, final int position) {
        // The placeholder holder has only layout set and its other views stay null, so this branch
        // wires the row tap and returns before touching them; that tap reports a null program.
        if (programs == null || programs.isEmpty()) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProgramSelected(null);
                    }
                }
            });
            return;
        }

        final VsnFile program = programs.get(position);
        // Memory and disk caches are skipped so a screenshot rewritten at the same path is read
        // fresh on each bind; a failed load shows program_error.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        options
                .placeholder(R.color.transparent)
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .error(R.drawable.program_error);
        Glide.with(context)
                .load(program.getScreenshotPath())
                .apply(options)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .into(holder.screenshotView);
        // The else branch resets both colors because a recycled holder may still carry the
        // current-program highlight.
        if (program.isCurrentProgram()) {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.gray_200));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.layout.setBackgroundColor(context.getResources().getColor(R.color.gray_50));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.gray_600));
        }
        holder.nameView.setText(program.getName());
        holder.scaleView.setText(program.getProgramScale());


        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgramSelected(program);
                }
            }
        });

        holder.pinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removes from the list reference the adapter holds, which is the caller's list.
                // When the last program goes, getItemCount falls back to the placeholder row: one
                // program, pin tapped, then one type 2 row.
                programs.remove(position);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onProgramDeleted(program);
                }
            }
        });

        // Returning true consumes the long press, so only the hint toast shows and no click
        // follows.
        holder.pinView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(context, context.getString(R.string.remove_this_program), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * A null list is accepted because the count and type methods treat it as empty.
     */
    public void setPrograms(List<VsnFile> newPrograms) {
        programs = newPrograms;
    }



    public DrawerProgramViewHolder createProgramViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_program, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_program_empty, parent, false);
        }
        return new DrawerProgramViewHolder(view, viewType);
    }

    class DrawerProgramViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private ImageView screenshotView;
        private TextView nameView;
        private TextView scaleView;
        private ImageView pinView;

        /**
         * Program views are looked up only for type 1; the empty layout is only asked for
         * item_drawer_program_layout.
         */
        public DrawerProgramViewHolder(View itemView, int viewType) {
            super(itemView);
            layout = (RelativeLayout) itemView.findViewById(R.id.item_drawer_program_layout);
            if (viewType == 1) {
                screenshotView = (ImageView) itemView.findViewById(R.id.item_program_screenshot);
                nameView = (TextView) itemView.findViewById(R.id.item_program_name);
                scaleView = (TextView) itemView.findViewById(R.id.item_program_scale);
                pinView = (ImageView) itemView.findViewById(R.id.item_img_pin);
            }
        }
    }
}
