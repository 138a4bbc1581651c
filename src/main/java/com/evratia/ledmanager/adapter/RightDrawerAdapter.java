/*
 * Lists the items of the selected region in a side drawer: text items as styled text, clocks as a
 * fixed clock icon, and all other items as an image loaded with Glide, with a row number or, in
 * singleline_scroll mode, a V arrow between rows. Taps become EventBus events after a 250 ms wait
 * that separates single from double clicks, using a last click time and position kept separately
 * for images and text. A single tap selects the item (EditItemInfo code 100) or, in scroll mode,
 * picks it as the scroll row. A double tap on an image posts ChooseChangeItem, a double tap on
 * text opens SingleTextEditActivity, and the delete button posts EditItemInfo code 200.
 */
package com.evratia.ledmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.ChooseChangeItem;
import com.evratia.ledmanager.app.model.EditItemInfo;
import com.evratia.ledmanager.app.model.LineScrollChooseItem;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.SingleTextEditActivity;
import com.evratia.ledmanager.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RightDrawerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ProgramForGson.Item> items;
    /**
     * Index of the highlighted item, or -1 for none; set by the constructor and by setItems.
     */
    private int selectedPosition;
    /**
     * Only compared against "singleline_scroll"; any other value, including the initial empty
     * string, gives the normal numbered display.
     */
    private String mode = "";
    private long lastImageClickTime;
    private boolean imageDoubleClicked = false;
    //记录开始点击的位置
    private int lastImageClickPosition = 0;
    private long lastTextClickTime;
    private boolean textDoubleClicked = false;
    //记录开始点击的位置
    private int lastTextClickPosition = 0;
    /**
     * Row picked by a single tap in scroll mode, or -1 until one happens; bindItem applies scroll
     * highlighting only when it is set.
     */
    private int lineScrollPosition;

    public RightDrawerAdapter(Context context, List<ProgramForGson.Item> itemList, int selectedPosition) {
        this.context = context;
        this.items = itemList;
        this.selectedPosition = selectedPosition;
        lineScrollPosition=-1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDrawerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RightDrawerViewHolder) holder, position);
    }

    public void bindItem(final RightDrawerViewHolder holder, final int position) {
        // Reset first because a recycled holder may have been hidden by an earlier item whose text
        // was a single space.
        holder.lineLayout.setVisibility(View.VISIBLE);
        ImageView imageView = holder.imageView;
        //获取删除按钮view
        ImageView deleteView = holder.deleteView;
        TextView singleLineTextView = holder.singleLineTextView;
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        // Used only by the Glide branch for image items; memory caching stays on here.
        options.placeholder(R.color.transparent).skipMemoryCache(false).error(R.drawable.error);
        //判断当前项类型，选择图片或单行文本填充
        if ("4".equals(items.get(position).Type) || "5".equals(items.get(position).Type)) {
            //单行文本和多行文本显示单行文本
            imageView.setVisibility(View.GONE);
            singleLineTextView.setVisibility(View.VISIBLE);
            singleLineTextView.setTextColor(CommonUtils.parseColor(items.get(position).TextColor));
            singleLineTextView.setBackgroundColor(CommonUtils.parseColor(items.get(position).getBackColor()));
            // Type "5" allows up to 100 lines, and type "4" is forced onto one line.
            if (items.get(position).Type.equals("5")) {
                singleLineTextView.setMaxLines(100);
                singleLineTextView.setSingleLine(false);
            } else {
                singleLineTextView.setMaxLines(1);
                singleLineTextView.setSingleLine(true);
            }
            // A text of a single space hides the whole row.
            if (items.get(position).Text.equals(" ")) {
                holder.lineLayout.setVisibility(View.GONE);
            }
            singleLineTextView.setText(items.get(position).Text);
        } else if ("9".equals(items.get(position).Type)) {
            //时钟显示图片
            imageView.setVisibility(View.VISIBLE);
            singleLineTextView.setVisibility(View.GONE);
            // IsAnolog "0" picks the digital clock icon; any other value picks the analog one.
            if (items.get(position).IsAnolog.equals("0")) {
                imageView.setImageResource(R.drawable.ic_digital_clock);
            } else {
                imageView.setImageResource(R.drawable.ic_analog_clock);
            }
        } else {
            //其余类型显示图片
            imageView.setVisibility(View.VISIBLE);
            singleLineTextView.setVisibility(View.GONE);
            Glide.with(context)
                    .load(items.get(position).FileSource.path)
                    .apply(options)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
        //selectedPosition不为-1说明有选中项，非单行滚动模式下该选中项改变背景颜色
        if (selectedPosition != -1 && !"singleline_scroll".equals(mode)) {
            // When selectedPosition is -1 neither branch runs, so row colors stay as the recycled
            // holder had them.
            if (selectedPosition == position) {
                holder.lineLayout.setBackgroundResource(R.color.status_color);
                holder.positionView.setTextColor(Color.WHITE);
                holder.lineView.setBackgroundResource(R.color.status_color);
            } else {
                holder.lineLayout.setBackgroundResource(R.color.terminal_handle);
                holder.positionView.setTextColor(Color.BLACK);
                holder.lineView.setBackgroundResource(R.color.light_gray);
            }
        }

        if (mode.equals("singleline_scroll")) {
            // The arrow sits between rows, so the last row gets none; for example, three items
            // show V, V and an empty label.
            if (position != items.size() - 1) {
                holder.positionView.setText("V");
            } else {
                holder.positionView.setText("");
            }
            // The scroll highlight appears only after a single tap has set lineScrollPosition;
            // until then rows keep their current background.
            if (lineScrollPosition != -1) {
                if (lineScrollPosition == position) {
                    holder.lineLayout.setBackgroundResource(R.color.status_color);
                } else {
                    holder.lineLayout.setBackgroundResource(R.color.terminal_handle);
                }
            }
        } else {
            holder.positionView.setText(String.valueOf(position + 1));
        }
        // Type "3" marks a video item and shows the overlay icon.
        if (items.get(position).Type.equals(String.valueOf(3))) {
            holder.videoIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoIcon.setVisibility(View.GONE);
        }

        //单次点击各种类型item的删除按钮事件
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new EditItemInfo(200, position));
            }
        });
        //单次点击图片事件
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                //判断是否双击
                if (clickTime - lastImageClickTime <= 250 && lastImageClickPosition == position) {
                    // Reached on a second tap on the same row within 250 ms of the first. For
                    // example, with taps at 0 and 180 ms, 180 ≤ 250, so ChooseChangeItem is posted
                    // and the flag is set; the message queued by the first tap fires at 250 ms,
                    // sees the flag and does nothing. Taps at 0 and 300 ms count as two single
                    // taps because the first message already ran at 250 ms.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ChooseChangeItem(position));
                    lastImageClickTime = clickTime;
                    imageDoubleClicked = true;
                } else {
                    //延迟执行单击事件
                    imageDoubleClicked = false;
                    // A Handler built without a Looper binds to the current thread's looper, here
                    // the main thread running the click, so handleMessage runs there after the
                    // delay; the empty Message serves only as a timer.
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (!imageDoubleClicked && !"singleline_scroll".equals(mode)) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EditItemInfo(100, position));
                                // Highlights this row directly without notifying, so other rows
                                // keep their colors until the next rebind.
                                holder.lineLayout.setBackgroundResource(R.color.status_color);
                            } else if (!imageDoubleClicked && "singleline_scroll".equals(mode)) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new LineScrollChooseItem(position));
                                lineScrollPosition = position;
                                // A full rebind lets the previous scroll row lose its highlight
                                // and the new one gain it.
                                notifyDataSetChanged();
                            }
                        }
                    };
                    Message msg = new Message();
                    handler.sendMessageDelayed(msg, 250);
                }
                // Recorded on both branches so a further quick tap is measured against this one.
                lastImageClickTime = clickTime;
                lastImageClickPosition = position;

            }
        });
        //单次点击单行文本事件
        singleLineTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long clickTime = System.currentTimeMillis();
                //判断是否双击
                if (clickTime - lastTextClickTime <= 250 && lastTextClickPosition == position) {
                    //直接进入编辑界面
                    Intent intent = new Intent(context, SingleTextEditActivity.class);
                    // Type is parsed as an int; the text view is visible only for types "4" and
                    // "5", so only those reach this path.
                    intent.putExtra("itemType", Integer.parseInt(items.get(position).Type));
                    intent.putExtra("itemText", items.get(position).Text);
                    intent.putExtra("itemPosition", position);
                    context.startActivity(intent);
                    lastTextClickTime = clickTime;
                    textDoubleClicked = true;
                } else {
                    //延迟执行单击事件
                    textDoubleClicked = false;
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Same deferred single-tap handling as for images, but with the text
                            // view's own flag and timestamps, so a text tap and an image tap never
                            // combine into a double click.
                            if (!textDoubleClicked && !"singleline_scroll".equals(mode)) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new EditItemInfo(100, position));
                                holder.lineLayout.setBackgroundResource(R.color.status_color);
                            } else if (!textDoubleClicked && "singleline_scroll".equals(mode)) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new LineScrollChooseItem(position));
                                lineScrollPosition = position;
                                notifyDataSetChanged();                            }
                        }
                    };
                    Message msg = new Message();
                    handler.sendMessageDelayed(msg, 250);

                }
                lastTextClickTime = clickTime;
                lastTextClickPosition = position;
            }
        });
    }

    /**
     * Does not refresh; the new mode shows on the next bind.
     */
    public void setMode(String showMode) {
        mode = showMode;
    }

    public void setItems(List<ProgramForGson.Item> itemsList, int selectedPos) {
        // An empty list is replaced with a fresh empty list and selectedPosition is left
        // unchanged; a non-empty list also takes selectedPos.
        if (itemsList.size() > 0) {
            items = itemsList;
            selectedPosition = selectedPos;
        } else {
            items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public RightDrawerViewHolder createDrawerViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.right_drawer_item, parent, false);
        return new RightDrawerViewHolder(view);
    }

    public class RightDrawerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView deleteView;
        public TextView positionView;
        public ImageView videoIcon;
        public TextView singleLineTextView;
        private final FrameLayout lineLayout;
        public ImageView lineView;
        public RightDrawerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            deleteView = (ImageView) itemView.findViewById(R.id.image_delete);
            videoIcon = (ImageView) itemView.findViewById(R.id.img_video);
            lineLayout = (FrameLayout) itemView.findViewById(R.id.frame_layout);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            singleLineTextView = (TextView) itemView.findViewById(R.id.tv_single_line_text);
            lineView = (ImageView) itemView.findViewById(R.id.line);
        }
    }
}
