/*
 * Turns the items of one program region into Android views, choosing the view class from each
 * item's Type string and the region's type. In a "singleline_scroll" region every position yields
 * an ItemsLineScrollView bound to all the region's items. Other regions get one view per item,
 * given the region, the scale rate and regionView before binding. An item with a missing source
 * file, an unmatched Type or a setup that throws is shown by createFallbackView as an
 * ImageItemView. Items are read from region on every call, so setRegion swaps the data source.
 */
package com.evratia.ledmanager.app.terminalEditProgram;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.AnalogClockView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.DigitalClockView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.GifItemView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ImageItemView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemEditText;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemImageView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemVideoView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.ItemsLineScrollView;
import com.evratia.ledmanager.app.terminalEditProgram.itemviews.VideoPlayerView;

import java.util.ArrayList;
import java.util.Random;

public class ProgramItemsAdapter extends BaseAdapter {

    private Context context;
    private ProgramForGson.Region region;
    private RegionView regionView;
    /**
     * Holds the player built for the latest video item; each video position creates a new one and
     * overwrites this field.
     */
    private VideoPlayerView videoPlayer;
    /**
     * Scale factor passed to the item views through setRate.
     */
    private final float rate;
    private final PageView pageView;
    private LayoutInflater inflater;
    Random random = new Random();

    public ProgramItemsAdapter(Context context, ArrayList<ProgramForGson.Item> list, ProgramForGson.Region region, float rate, RegionView regionView, PageView pageView) {
        this.context = context;
        this.region = region;
        this.regionView = regionView;
        this.rate = rate;
        this.pageView = pageView;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Used for unmatched types and for any exception in getView; it loads the item's picture
     * through regionView and sets the region.
     */
    public View createFallbackView(ProgramForGson.Item item) {
        ImageItemView itemView = new ImageItemView(context);
        itemView.loadImage(regionView, item);
        itemView.setRegion(region);
        return itemView;
    }

    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
    }

    @Override
    public int getCount() {
        return region.items.size();
    }

    @Override
    public Object getItem(int position) {
        return region.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes whenever items move, which matches hasStableIds
        // returning false.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(((ProgramForGson.Item) getItem(position)).Type);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentItemView = null;
        ProgramForGson.Item item = (ProgramForGson.Item) getItem(position);
        Log.i("ItemsAdapter", "adapter:.........   item.type=" + item.Type);
        // In a single-line scroll region each position re-runs setupRecycler and binds the whole
        // region.items list, not the item at this position. A non-null convertView is reused by
        // casting it straight to ItemsLineScrollView.
        if (region.type.equals("singleline_scroll")) {
            currentItemView = convertView != null ? ((ItemsLineScrollView) convertView) :
                    ((ItemsLineScrollView) inflater.inflate(R.layout.layout_item_line_scroll, null));
            ((ItemsLineScrollView) currentItemView).setupRecycler();
            ((ItemsLineScrollView) currentItemView).setRate(rate);
            ((ItemsLineScrollView) currentItemView).setRegion(region);
            ((ItemsLineScrollView) currentItemView).bindItems(regionView, region.items);
        } else {
            try {
                if ("2".equals(item.Type)) {//图片
                    // A missing source file throws on purpose so that the catch below substitutes
                    // the fallback view; the video branch does the same.
                    if (!item.fileSourceExists()) {
                        throw new Exception();
                    }
                    // A recycled view is reused only when it already has the right class,
                    // otherwise a new one is built; the text and clock branches follow the same
                    // rule.
                    currentItemView = convertView instanceof ItemImageView ? ((ItemImageView) convertView) :
                            new ItemImageView(context);
                    ((ItemImageView) currentItemView).setRegion(region);
                    ((ItemImageView) currentItemView).setRate(rate);
                    ((ItemImageView) currentItemView).setPageView(pageView);
                    ((ItemImageView) currentItemView).bind(regionView, item);


                } else if ("3".equals(item.Type)) {//视频
                    if (!item.fileSourceExists()) {
                        throw new Exception();
                    }
                    // Video views are never recycled: each call inflates a new ItemVideoView and
                    // builds a new looping VideoPlayerView for the same region and item, which
                    // then goes inside the item view.
                    currentItemView = (ItemVideoView) inflater.inflate(R.layout.layout_item_video, null);
                    regionView.clearBackground();
                    regionView.setVisibility(View.VISIBLE);
                    videoPlayer = new VideoPlayerView(context);
                    videoPlayer.setRegion(region);
                    videoPlayer.bind(regionView, item);
                    videoPlayer.setLoop(true);
                    ((ItemVideoView) currentItemView).setRegion(region);
                    ((ItemVideoView) currentItemView).setRate(rate);
                    ((ItemVideoView) currentItemView).setPageView(pageView);
                    ((ItemVideoView) currentItemView).bind(regionView, item);
                    ((ItemVideoView) currentItemView).addVideoContainer(videoPlayer);

                } else if ("4".equals(item.Type) || "5".equals(item.Type)) {//单行，多行静态文本
                    // Both text types share one layout and class, and ItemEditText receives the
                    // item itself in bind.
                    currentItemView = convertView instanceof ItemEditText ? ((ItemEditText) convertView) :
                            ((ItemEditText) inflater.inflate(R.layout.layout_item_single_text, null));
                    ((ItemEditText) currentItemView).setRegion(region);
                    ((ItemEditText) currentItemView).setRate(rate);
                    ((ItemEditText) currentItemView).bind(regionView, item);


                } else if ("6".equals(item.Type)) {//GIF
                    // GIF views are always created anew, and convertView is ignored.
                    currentItemView = new GifItemView(context);
                    ((GifItemView) currentItemView).setRate(rate);
                    ((GifItemView) currentItemView).setRegion(region);
                    ((GifItemView) currentItemView).bind(regionView, item);


                } else if ("9".equals(item.Type)) {//时钟== item.IsAnolog "0":电子，"1":模拟
                    // Any IsAnolog other than "0", including null, selects the analog clock, whose
                    // constructor also takes the item.
                    if ("0".equals(item.IsAnolog)) {
                        currentItemView = convertView instanceof DigitalClockView ? ((DigitalClockView) convertView) :
                                new DigitalClockView(context);
                        ((DigitalClockView) currentItemView).setRate(rate);
                        ((DigitalClockView) currentItemView).setRegion(region);
                        ((DigitalClockView) currentItemView).bind(regionView, item);


                    } else {
                        currentItemView = convertView instanceof AnalogClockView ? ((AnalogClockView) convertView) :
                                new AnalogClockView(context, item);
                        ((AnalogClockView) currentItemView).setRate(rate);
                        ((AnalogClockView) currentItemView).setRegion(region);
                        ((AnalogClockView) currentItemView).bind(regionView, item);
                    }
                } else {
                    currentItemView = createFallbackView(item);
                }
            } catch (Exception e) {
                // Any exception above, including the deliberate ones for missing files, is printed
                // and replaced by the fallback image view, so this branch still yields a view when
                // setup fails.
                e.printStackTrace();
                currentItemView = createFallbackView(item);
            }

        }

        return currentItemView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

}
