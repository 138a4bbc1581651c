/*
 * Shows and edits one text item of an LED program inside a region, restyling itself from the
 * item's font, colour and alignment fields. Configuration comes through setRegion, setRate and
 * bind. setRegion has to come first, because bind, applyFont and the drawing code all read
 * region.type. The first onLayout and later size changes run applyFont, which sets the paint,
 * typeface and background and then either truncates multi-line text to the visible lines or, on
 * its first call, sets the whole text. While attached, the view listens on the default EventBus
 * for TextItemContentChangedNotify; only the top item view then reapplies its style and posts
 * ItemContentChangedNotify.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.evratia.ledmanager.app.model.ItemContentChangedNotify;
import com.evratia.ledmanager.app.model.ItemHeight;
import com.evratia.ledmanager.app.model.TextItemContentChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 文本
 */
public class ItemEditText extends AppCompatEditText implements ProgramItemHolder {

    public RegionView regionView;
    private ProgramForGson.Item item;
    /**
     * Scale factor from the item's font height to pixels; it stays 1 until setRate is called.
     */
    private float rate = 1;
    /**
     * Set after the first onLayout, so layout runs applyFont only once.
     */
    private boolean layoutDone = false;
    private Context context;
    private ProgramForGson.Region region;
    private boolean topItemView;
    /**
     * True until applyFont has once gone through applyTextStyle, so the first applyFont always
     * sets the full text and colour whatever the region type.
     */
    private boolean initPending = true;

    public ItemEditText(Context context) {
        super(context);
        this.context = context;
    }

    public ItemEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public ItemEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Draws the whole text on one line at the clip's left edge. Subtracting half the bounds height
     * and rect.top centres the ink box on the clip's centre line: centreY 50, bounds top -20 and
     * height 24 give baseline 58, so the ink spans 38 to 62.
     */
    private void drawCenteredText(Canvas canvas) {
        Rect rect = new Rect();
        getPaint().getTextBounds(item.Text, 0, item.Text.length(), rect);
        canvas.drawText(item.Text, canvas.getClipBounds().left, canvas.getClipBounds().centerY() - rect.height() / 2 - rect.top, getPaint());

    }

    /**
     * 把第一个文本添加单元的文字大小赋给其它的文本添加单元
     */
    private void syncFontSizeToItems() {
        // Copies the font height of the first type "5" item onto every type "5" item in the
        // region, including itself. Integer.valueOf rewrites the value in plain decimal form and
        // throws NumberFormatException on a non-numeric height.
        int pos = findFontItemIndex();
        if (pos != -1) {
            for (int i = 0; i < region.items.size(); i++) {
                if (region.items.get(i).Type.equals("5")) {
                    region.items.get(i).LogFont.height = Integer.valueOf(region.items.get(pos).LogFont.height) + "";
                }
            }
        }
    }

    /**
     * Index of the first item whose Type is "5", or -1 when the region has none.
     */
    private int findFontItemIndex() {
        for (int i = 0; i < region.items.size(); i++) {
            if (region.items.get(i).Type.equals("5")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 更新文字颜色和文字
     * 单行滚动时左对齐
     */
    private void applyTextStyle() {
        // Unlike layoutStaticText, this sets the untruncated text; in singleline_scroll regions it
        // also forces start, vertically centred gravity.
        if (item != null) {
            setTextColor(CommonUtils.parseColor(item.TextColor));
        }
        if (region.type.equals("singleline_scroll")) {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
        if (item != null) {
            setText(item.Text);
        }
    }

    /**
     * For non-scrolling items outside singleline_scroll regions, applies the alignment and shows
     * only the text that fits the view's height; all other items get start gravity and the full
     * text.
     */
    private void layoutStaticText() {
        // 重新应用颜色
        setTextColor(CommonUtils.parseColor(item.TextColor));
        if (item.IsScroll.equals("0") && !region.type.equals("singleline_scroll")) {

            Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;

            // Uses the same three CenteralAlign codes as bind; any other code leaves the gravity
            // as it was and measures with ALIGN_NORMAL.
            switch (item.CenteralAlign) {
                case "0":
                    setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    align = Layout.Alignment.ALIGN_NORMAL;
                    break;
                case "1":
                    setGravity(Gravity.CENTER);
                    align = Layout.Alignment.ALIGN_CENTER;
                    break;
                case "2":
                    setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    align = Layout.Alignment.ALIGN_OPPOSITE;
                    break;
            }

            // 将文本截断为面板上能显示的行数
            int lineCount = (getHeight() / getLineHeight()) + ((getHeight() % getLineHeight()) >= (int) getPaint().getFontMetrics(null) ? 1 : 0);
            // lineCount counts the whole line heights in the view, plus one when the leftover is
            // at least the font's recommended line spacing. Height 100 with line height 30 gives 3
            // lines and a remainder of 10, which adds a fourth only if the spacing is 10 or less.
            // Zero lines, as before the view has a height, shows the full text.
            if (lineCount == 0) {
                setText(item.Text);
            } else {
                // Wraps the text at the view width with the chosen alignment and no extra spacing,
                // to learn where each line ends.
                StaticLayout layout = new StaticLayout(item.Text, getPaint(), getWidth(), align, 1.0f, 0, true);


                int show = 0;

                // Sums the characters of the first lineCount wrapped lines; indexes past the
                // layout's line count add nothing, so short text is kept whole.
                for (int i = 0; i < lineCount; i++) {
                    if (i < layout.getLineCount()) {
                        show += layout.getLineEnd(i) - layout.getLineStart(i);
                    }
                }

                setText(item.Text.substring(0, show));
            }

        } else {
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            setText(item.Text);
        }
    }

    /**
     * Type "4" items and any item in a singleline_scroll region become single-line and
     * start-aligned. Other items allow up to 128 lines and take their gravity from CenteralAlign
     * only when IsScroll is "0".
     */
    public void bind(RegionView regionView, ProgramForGson.Item itemData) {

        this.item = itemData;
        this.regionView = regionView;
        if (this.item.Type.equals("4") || region.type.equals("singleline_scroll")) {
            setSingleLine(true);
            setMaxLines(1);
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            setSingleLine(false);
            setMaxLines(128);
            if (item.IsScroll.equals("0")) {
                switch (item.CenteralAlign) {
                    case "0":
                        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        break;
                    case "1":
                        setGravity(Gravity.CENTER);
                        break;
                    case "2":
                        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                        break;
                    default:
                        setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                        break;
                }
            } else {
                setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
        }

    }

    public boolean isTopItemView() {
        return topItemView;
    }

    /**
     * Pixel size is LogFont.height times rate; italic "1" and weight "700" add ITALIC and BOLD,
     * and underline is set or cleared each call. Anti-aliasing is turned off on every call, before
     * any other setting.
     */
    protected void applyFont() {

        getPaint().setAntiAlias(false);

        ProgramForGson.LogFontInfo font = item.LogFont;

        if (null != font) {

            if (null != font.height) {

                // 按缩放率换算成像素字号
                setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(item.LogFont.height) * rate);
            }

            int style = Typeface.NORMAL;
            if ("1".equals(font.italic)) {
                style |= Typeface.ITALIC;
            }
            if ("700".equals(font.weight)) {
                style |= Typeface.BOLD;
            }
            if ("1".equals(font.underline)) {
                getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else {
                getPaint().setFlags(getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            }

            setTypeface(Typeface.create(font.faceName, style));
        }

        setBackgroundColor(CommonUtils.parseColor(item.getBackColor()));
        getPaint().setColor(CommonUtils.parseColor(item.TextColor));

        if ("1".equals(item.BeGlaring)) {

            // A diagonal red-green-blue gradient from (0,0) to (100,100), mirrored so the colours
            // run back and forth across larger text.
            LinearGradient shader = new LinearGradient(0, 0, 100, 100,
                    new int[]{0xffff0000, 0xff00ff00,
                            0xff0000ff}, null,
                    Shader.TileMode.MIRROR);
            getPaint().setShader(shader);
        } else {
            getPaint().setShader(null);
        }

        if (item.Type.equals("5") && !region.type.equals("singleline_scroll")) {
            layoutStaticText();
        }

        // Java groups this as (type "5" and singleline_scroll and edit mode) or initPending, so
        // the first call always reaches applyTextStyle and clears initPending. On that first call
        // a type "5" item therefore ends with its full text.
        if (item.Type.equals("5") && region.type.equals("singleline_scroll") && regionView.isInEditMode() || initPending) {
            setLayerType(View.LAYER_TYPE_NONE, this.getPaint());
            applyTextStyle();
            initPending = false;
        }

    }

    @Override
    public ProgramForGson.Item getItem() {
        return item;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Every attached text view receives each notify. Scrolling regions refresh their text when the
     * flag is set, but only the top item view syncs font sizes (scrolling region in edit mode),
     * reapplies its font, redraws and posts ItemContentChangedNotify.
     */
    @Subscribe
    public void onContentChanged(TextItemContentChangedNotify notify) {
        if (notify.isFlag() && region.type.equals("singleline_scroll")) {
            setLayerType(View.LAYER_TYPE_NONE, this.getPaint());
            applyTextStyle();
        }
        if (isTopItemView()) {
            if (region.type.equals("singleline_scroll") && regionView.isInEditMode()) {
                syncFontSizeToItems();
            }
            applyFont();
            this.invalidate();
            EventBus.getDefault().post(new ItemContentChangedNotify());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Single-line items draw their text through drawCenteredText instead of the EditText's own
        // text drawing.
        if (item.Type.equals("4") || region.type.equals("singleline_scroll")) {
            drawCenteredText(canvas);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // applyFont needs a measured width and height for truncation, so it runs on the first
        // layout.
        if (!layoutDone) {
            applyFont();
            layoutDone = true;
            // The text set here asks for a new layout, which a go-words row drops while its
            // RecyclerView lays out; it is asked again once that pass is over.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Outside singleline_scroll regions, the first sizing from zero is skipped and left to the
        // first onLayout; later resizes reapply the font.
        if ((oldh == 0 || oldw == 0) && !region.type.equals("singleline_scroll"))
            return;
        applyFont();
        if (region.type.equals("singleline_scroll")) {
            Rect rect = new Rect();
            // A lone space has empty glyph bounds, so "A" is measured instead.
            if (item.Text.equals(" ")) {
                getPaint().getTextBounds("A", 0, 1, rect);
            } else {
                getPaint().getTextBounds(item.Text, 0, item.Text.length(), rect);
            }
            // Before the region has a height, the text's ink height is posted; after that, the
            // scaled font size is posted (rate 0.5 and height "32" give 16), along with the region
            // origin and the text.
            if (regionView.getHeight() == 0) {
                EventBus.getDefault().post(new ItemHeight(rect.height(), region.bound.x, region.bound.y, item.Text));
            } else {
                int fontSize = (int) (rate * Integer.parseInt(item.LogFont.height));
                EventBus.getDefault().post(new ItemHeight(fontSize, region.bound.x, region.bound.y, item.Text));
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Every visibility change switches to a software layer; applyFont and onContentChanged set
        // LAYER_TYPE_NONE again before restyling the text.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Takes effect at the next applyFont.
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
    }

    @Override
    public void setTopItemView(boolean topItemView) {
        this.topItemView = topItemView;
    }

}
