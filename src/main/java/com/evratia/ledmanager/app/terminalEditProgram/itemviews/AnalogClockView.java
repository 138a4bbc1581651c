/*
 * Draws one analog clock item on a square face cut from the shorter side of the view. The face
 * holds a background, minute and hour scale marks (round, square or numerals), hour, minute and
 * second hands, and optional fixed text, date and weekday lines, all styled from a
 * ProgramForGson.Item. The constructor builds paints and GradientDrawables and resolves the item's
 * time zone; rate is zero until setRate, so bind reapplies the rate-dependent sizes, and
 * onSizeChanged sizes the hands and centre dot from the face. Time arrives from a system time
 * broadcast receiver (minute changes) and a one-second Ticker (second hand), which update fields
 * and invalidate; onDraw then uses the dirty, secondDirty and cacheValid flags to decide which
 * bounds and baselines to recompute. Editing events arrive through EventBus in onClockNotify,
 * which reapplies the changed setting and redraws.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.ItemAnalogClockNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ItemViewCallback;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Also serves as the Runnable posted once per attach, after refreshDelay, so that run() reports
 * the view to its listener.
 */
public class AnalogClockView extends View implements ProgramItemHolder, Runnable {
    /**
     * RegionView set by bind; notifyListener passes this view to it and does nothing while it is
     * still null.
     */
    private ItemViewCallback listener;

    /**
     * Milliseconds before run() fires after attaching: 300000 ms is five minutes. A negative value
     * skips posting entirely.
     */
    private long refreshDelay = 300000;

    /**
     * Set on attach and cleared on detach, so the receiver and the EventBus subscription are
     * registered at most once between the two.
     */
    private boolean attached;
    /**
     * Bit 0x10000 turns on the date line and bit 0x40000 the weekday line. Keeps its last parsed
     * value when the flags string does not parse.
     */
    private int mDisplayFlags;
    /**
     * Built with no Looper argument, so it uses the Looper of the thread that creates the view;
     * the time receiver's onReceive is delivered on it.
     */
    private final Handler handler = new Handler();

    /**
     * Scale factor multiplied into every font size and scale-mark size read from the item. It is 0
     * until setRate, so anything sized before then comes out zero.
     */
    private float rate;

    private RegionView regionView;
    private ProgramForGson.Region region;
    private ProgramForGson.Item item;
    /**
     * analogClock, hourScale, minuteScale and clockStyle come from the constructor's item; bind
     * replaces item but leaves these four pointing at the first item's objects.
     */
    private ProgramForGson.AnalogClock analogClock;
    private ProgramForGson.HourScale hourScale;
    private ProgramForGson.MinuteScale minuteScale;

    private ProgramForGson.ClockFaceStyle clockStyle;
    private boolean dateEnabled = false;
    private boolean weekEnabled = false;

    Paint textPaint, datePaint, weekPaint;
    /**
     * Formatted in the clock's time zone by updateTime and the setup methods; onDraw draws them
     * unchanged.
     */
    private String dateText, weekText;                     //日期，星期文本
    /**
     * Painted over the whole canvas at the start of every draw, before any text or marks.
     */
    private int backColor;
    /**
     * Round dot at the face centre, coloured with the second hand colour and sized to d/12 in
     * onSizeChanged. Its intrinsic size at construction also serves as the preferred face size in
     * onMeasure.
     */
    private GradientDrawable centerDot;
    /**
     * Hour marks used when the hour scale shape is "0" (round) or "1" (square); shape "2" draws
     * numerals with numberPaint instead.
     */
    private GradientDrawable hourRound, hourSquare;
    // Successive (dx, dy) translations between the 12 hour numbers
    private float[] hourMarkCoords;
    /**
     * Minute marks: round when the minute scale shape is "0", square for any other value.
     */
    private GradientDrawable minuteRound, minuteSquare;
    private GradientDrawable hourHand, minuteHand, secondHand;
    /**
     * Shared by updateTime, the Ticker and the setup methods; replaced with a fresh
     * GregorianCalendar whenever the zone is reapplied.
     */
    private Calendar calendar;
    private SimpleDateFormat dateFormat, weekFormat;
    private String timeZoneId;
    /**
     * Preferred face size for onMeasure, read from the centre dot drawable's intrinsic size before
     * onSizeChanged resizes it.
     */
    private int faceWidth;
    private int faceHeight;
    /**
     * Derived from the short side d in onSizeChanged. With d = 320: handInset = -20, radius = 160
     * / 8 = 20, handOffset = 20 / 3 = 6.
     */
    private int radius;
    private int handInset, handOffset;
    Paint numberPaint;
    /**
     * Fractional hand positions: at 15:45:30, minutes = 45.5 and hours = 3 + 45.5 / 60 ≈ 3.758.
     */
    private float hours, minutes;
    /**
     * Set whenever sizes or the time change; onDraw clears it and recomputes bounds for the centre
     * dot, the scale marks and the hour and minute hands only on the frame that sees it set.
     */
    private boolean dirty;
    /**
     * Same role for the second hand's bounds; the Ticker sets it every second.
     */
    boolean secondDirty = false;
    /**
     * Degrees clockwise from 12, in whole seconds only: 45 s gives 270°.
     */
    float secondAngle = 0;
    /**
     * Per-line layout cache: index 0 fixed text baseline, 1 date baseline, 2 weekday baseline, 3
     * the numeral offsets and baseline. False forces onDraw to recompute that entry.
     */
    private boolean[] cacheValid = {false, false, false, false};
    /**
     * Baselines indexed like cacheValid.
     */
    private float[] textBaselines = new float[4];
    private boolean topItemView;

    /**
     * Builds every paint and drawable once. rate is still 0 here, so the text sizes set below are
     * zero until bind reapplies them.
     */
    public AnalogClockView(Context context, AttributeSet attrs, int defStyle, ProgramForGson.Item analogItem) {
        super(context, attrs, defStyle);

        Resources r = context.getResources();
        this.item = analogItem;
        this.analogClock = item.AnologClock;
        this.hourScale = item.HhourScale;
        this.minuteScale = item.MinuteScale;
        this.clockStyle = analogClock.textStyles;
        backColor = CommonUtils.parseColor(item.getBackColor());
        centerDot = (GradientDrawable) r.getDrawable(R.drawable.round_shape);
        hourRound = (GradientDrawable) r.getDrawable(R.drawable.round_shape);
        hourSquare = (GradientDrawable) r.getDrawable(R.drawable.square_shape);

        ProgramForGson.HourTextStyle hourTextStyle = clockStyle.hourScaleFont;

        numberPaint = new Paint();
        // Puts the whole view on a software layer; the later calls in setupTextPaint,
        // setupDatePaint and setupWeekPaint do the same and replace the layer paint passed here.
        setLayerType(LAYER_TYPE_SOFTWARE, numberPaint);
        numberPaint.setAntiAlias(false);
        // The size string must be a decimal integer; anything else throws NumberFormatException,
        // which is not caught here.
        if (hourTextStyle.size != null)
            numberPaint.setTextSize(rate * Integer.parseInt(hourTextStyle.size));
        if ("1".equals(hourTextStyle.underline))
            numberPaint.setFlags(numberPaint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Only "1" turns on underline or italic and only "700" turns on bold; any other value
        // keeps the plain style.
        int style = Typeface.NORMAL;
        if ("1".equals(hourTextStyle.italic)) style |= Typeface.ITALIC;
        if ("700".equals(hourTextStyle.weight))
            style |= Typeface.BOLD;
        Typeface tfNew = Typeface.create(Typeface.DEFAULT, style);
        numberPaint.setTypeface(tfNew);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setColor(CommonUtils.parseColor(hourScale.color));

        // Twelve (dx, dy) pairs, filled lazily in onDraw when the hour scale shows numerals.
        hourMarkCoords = new float[2 * 12];

        minuteRound = (GradientDrawable) r.getDrawable(R.drawable.round_shape);
        minuteSquare = (GradientDrawable) r.getDrawable(R.drawable.square_shape);

        hourHand = (GradientDrawable) r.getDrawable(R.drawable.round_line_shape);
        minuteHand = (GradientDrawable) r.getDrawable(R.drawable.round_line_shape);
        secondHand = (GradientDrawable) r.getDrawable(R.drawable.round_line_shape);

        // Must run before the calendar is built, because it sets timeZoneId.
        resolveTimeZone();
        calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));

        // Read before onSizeChanged resizes the dot, so this is the drawable resource's own size.
        faceWidth = centerDot.getIntrinsicWidth();
        faceHeight = centerDot.getIntrinsicHeight();

        // parseDisplayFlags has to precede the date and weekday setup, which test mDisplayFlags;
        // both also format with calendar, so it must already exist.
        setupTextPaint();
        parseDisplayFlags();
        setupDatePaint();
        setupWeekPaint();
    }

    public AnalogClockView(Context context, AttributeSet attrs, ProgramForGson.Item analogItem) {
        this(context, attrs, 0, analogItem);
    }

    public AnalogClockView(Context context, ProgramForGson.Item analogItem) {
        this(context, null, analogItem);
    }

    /**
     * Turns the item's numeric offset and zone description into a Java time zone ID in timeZoneId.
     * The zone string needs a dot with at least two characters after it: "8.0" is skipped, "8.00"
     * is used.
     */
    private void resolveTimeZone() {
        String timeZone = item.TimeZone;
        if (!TextUtils.isEmpty(timeZone) && timeZone.indexOf(".") != -1 &&
                timeZone.indexOf(".") < timeZone.length() - 2) {

            // Keeps two characters after the dot: "5.500" becomes "5.50", which parses to 5.5
            // hours.
            timeZone = timeZone.substring(0, timeZone.indexOf(".") + 3);
            float timeZoneCode = 0;
            try {
                timeZoneCode = Float.parseFloat(timeZone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Hours to milliseconds: 5.5 h gives 19800000 ms and -3.5 h gives -12600000 ms. A
            // failed parse leaves 0, so the IDs for a zero offset are listed.
            String[] timeZoneIds = TimeZone.getAvailableIDs((int) (timeZoneCode * 60 * 60 * 1000));


            // The offset's first ID stands unless the zone description picks another one.
            if (timeZoneIds.length != 0)
                timeZoneId = timeZoneIds[0];
            String zoneDescrip = item.ZoneDescripID;
            // The description is read only from index 12 on, and that tail must parse as an
            // integer; a failed parse leaves code 0, which is not in zoneCodes.
            if (timeZoneIds.length != 0 && !TextUtils.isEmpty(zoneDescrip) && zoneDescrip.length() > 12) {
                String zoneCodeString = zoneDescrip.substring(12, zoneDescrip.length());
                int zoneCode = 0;
                try {
                    zoneCode = Integer.parseInt(zoneCodeString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Linear search; zoneIndex ends equal to zoneCodes.length when the code is not in
                // the table.
                int zoneIndex = 0;
                for (; zoneIndex < zoneCodes.length; zoneIndex++) {
                    if (zoneCode == zoneCodes[zoneIndex]) {
                        break;
                    }
                }

                // Unknown code: take the first listed zone that does not observe daylight saving
                // time; if every listed zone does, the earlier choice stays.
                if (zoneIndex == zoneCodes.length) {
                    for (int i = 0; i < timeZoneIds.length; i++) {
                        if (!TimeZone.getTimeZone(timeZoneIds[i]).useDaylightTime()) {
                            timeZoneId = timeZoneIds[i];
                            break;
                        }
                    }
                } else {
                    // zoneOffsets holds an index into the ID list; an index past its end keeps the
                    // offset's first ID.
                    if (timeZoneIds.length > zoneOffsets[zoneIndex]) {
                        // Example: code 37 sits at index 20 of zoneCodes and zoneOffsets[20] is
                        // 19, so the twentieth ID for the offset is used when at least 20 are
                        // listed.
                        timeZoneId = String.valueOf(timeZoneIds[zoneOffsets[zoneIndex]]);
                    }
                }
            }

        }
        // A time zone that does not parse keeps the zone chosen earlier.
        if (TextUtils.isEmpty(timeZoneId))
            timeZoneId = TimeZone.getDefault().getID();
    }

    /**
     * Rebuilds the calendar and re-zones any formatters that exist, after resolveTimeZone has
     * changed timeZoneId; formatters created later take the zone when they are built.
     */
    private void applyTimeZone() {
        calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (dateFormat != null)
            dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        if (weekFormat != null)
            weekFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
    }

    /**
     * Acts only when the item has fixed text. The paint and its style flags are built once; size
     * and colour are reapplied on every call so edits and a new rate take effect.
     */
    private void setupTextPaint() {
        if (!TextUtils.isEmpty(item.Text)) {
            if (textPaint == null) {
                // A new paint means the cached fixed-text baseline is stale.
                cacheValid[0] = false;

                ProgramForGson.TextStyle style = clockStyle.fixedTextFont;
                textPaint = new Paint();
                setLayerType(LAYER_TYPE_SOFTWARE, textPaint);
                textPaint.setAntiAlias(false);//false会锯齿
                if ("1".equals(style.underline))
                    textPaint.setFlags(textPaint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                int typefaceStyle = Typeface.NORMAL;
                if ("1".equals(style.italic))
                    typefaceStyle |= Typeface.ITALIC;//斜体
                if ("700".equals(style.weight))
                    typefaceStyle |= Typeface.BOLD;//加粗
                Typeface tfNew = Typeface.create(Typeface.DEFAULT, typefaceStyle);
                textPaint.setTypeface(tfNew);
                textPaint.setTextAlign(Paint.Align.CENTER);//使文字可以居中显示
            }
            if (item.AnologClock.textStyles.fixedTextFont.size != null)
                textPaint.setTextSize(rate * Integer.parseInt(item.AnologClock.textStyles.fixedTextFont.size));
            // The colour is a decimal string of the RGB value; OR-ing 0xFF000000 forces full
            // opacity. "16711680" is 0xFF0000 and becomes opaque red 0xFFFF0000.
            textPaint.setColor((int) Long.parseLong(item.AnologClock.textStyles.fixedTextColor) | 0xFF000000);
        }
    }

    /**
     * Enables the date line when bit 0x10000 is set; otherwise it only switches the line off and
     * keeps the paint. Each enabling call invalidates the cached date baseline.
     */
    private void setupDatePaint() {
        if ((mDisplayFlags & 0x10000) == 0x10000) {
            dateEnabled = true;//日期flags
            cacheValid[1] = false;

            if (datePaint == null) {
                ProgramForGson.DateTextStyle style = clockStyle.dateFont;
                datePaint = new Paint();
                setLayerType(LAYER_TYPE_SOFTWARE, datePaint);
                datePaint.setAntiAlias(false);//false会锯齿
                if ("1".equals(style.underline))
                    datePaint.setFlags(datePaint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                int typefaceStyle = Typeface.NORMAL;
                if ("1".equals(style.italic))
                    typefaceStyle |= Typeface.ITALIC;//斜体
                if ("700".equals(style.weight))
                    typefaceStyle |= Typeface.BOLD;//加粗
                Typeface tfNew = Typeface.create(Typeface.DEFAULT, typefaceStyle);
                datePaint.setTypeface(tfNew);
                datePaint.setTextAlign(Paint.Align.CENTER);//使文字可以居中显示

                // Formatter built once with the default locale's best pattern for the skeleton
                // "MMMMdd", a full month name and a two-digit day in locale order.
                dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMdd"));
                dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            }
            if (item.AnologClock.textStyles.dateFont.size != null)
                datePaint.setTextSize(rate * Integer.parseInt(item.AnologClock.textStyles.dateFont.size));
            datePaint.setColor((int) Long.parseLong(item.AnologClock.textStyles.dateColor) | 0xFF000000);
            // Formats an initial text only once; after that updateTime keeps it current.
            if (dateText == null)
                dateText = dateFormat.format(calendar.getTimeInMillis());
        } else {
            dateEnabled = false;
        }
    }

    /**
     * Weekday counterpart of setupDatePaint, gated by bit 0x40000 and formatting the full weekday
     * name from the skeleton "EEEE".
     */
    private void setupWeekPaint() {
        if ((mDisplayFlags & 0x40000) == 0x40000) {
            weekEnabled = true;
            cacheValid[2] = false;

            if (weekPaint == null) {
                ProgramForGson.WeekTextStyle style = clockStyle.weekFont;
                weekPaint = new Paint();
                setLayerType(LAYER_TYPE_SOFTWARE, weekPaint);
                weekPaint.setAntiAlias(false);//false会锯齿
                if ("1".equals(style.underline))
                    weekPaint.setFlags(weekPaint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
                int typefaceStyle = Typeface.NORMAL;
                if ("1".equals(style.italic))
                    typefaceStyle |= Typeface.ITALIC;//斜体
                if ("700".equals(style.weight))
                    typefaceStyle |= Typeface.BOLD;//加粗
                Typeface tfNew = Typeface.create(Typeface.DEFAULT, typefaceStyle);
                weekPaint.setTypeface(tfNew);
                weekPaint.setTextAlign(Paint.Align.CENTER);//使文字可以居中显示

                weekFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEE"));
                weekFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            }
            if (item.AnologClock.textStyles.weekFont.size != null)
                weekPaint.setTextSize(rate * Integer.parseInt(item.AnologClock.textStyles.weekFont.size));
            weekPaint.setColor((int) Long.parseLong(item.AnologClock.textStyles.weekColor) | 0xFF000000);
            if (weekText == null)
                weekText = weekFormat.format(calendar.getTimeInMillis());
        } else {
            weekEnabled = false;
        }
    }

    /**
     * flags is a decimal string: "65536" (0x10000) shows only the date and "327680" (0x50000)
     * shows date and weekday.
     */
    private void parseDisplayFlags() {
        try {
            mDisplayFlags = Integer.parseInt(item.AnologClock.flags);//显示标志位
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the current time in the clock's zone into hours and minutes and refreshes any enabled
     * date and weekday text. It only sets dirty; callers invalidate.
     */
    private void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());

        // Calendar.HOUR runs 0 to 11, so 15:00 and 3:00 place the hour hand alike.
        int hour = calendar.get(Calendar.HOUR);//12小时表示
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Seconds feed the minute fraction and minutes feed the hour fraction, so each call places
        // both hands between their marks rather than on them.
        minutes = minute + second / 60f;
        hours = hour + minutes / 60f;

        if (dateEnabled || weekEnabled) {
            if (dateEnabled)
                dateText = dateFormat.format(calendar.getTimeInMillis());
            if (weekEnabled)
                weekText = weekFormat.format(calendar.getTimeInMillis());
        }
        dirty = true;
    }

    public void notifyListener() {
        if (listener != null) listener.accept(this);
    }

    /**
     * Attaches the view to its region, which also becomes the listener, and reruns the text setups
     * so their sizes now include rate.
     */
    public void bind(RegionView viewForItem, ProgramForGson.Item item) {
        this.regionView = viewForItem;
        this.listener = viewForItem;
        this.item = item;
        setupTextPaint();
        setupDatePaint();
        setupWeekPaint();
        // The constructor ran before setRate, so the numeral size is applied here with the rate.
        if (clockStyle.hourScaleFont.size != null)
            numberPaint.setTextSize(rate * Integer.parseInt(clockStyle.hourScaleFont.size));
    }

    @Override
    public ProgramForGson.Item getItem() {
        return item;
    }

    /**
     * EventBus subscriber, active only while attached. Each action code reapplies one edited
     * setting, marks the affected caches stale and ends with invalidate.
     */
    @Subscribe
    public void onClockNotify(ItemAnalogClockNotify msg) {
        switch (msg.getAction()) {
            case 0: // background color
                backColor = CommonUtils.parseColor(item.getBackColor());
                break;
            case 1: // hour hand color
                hourHand.setColor(CommonUtils.parseColor(analogClock.hourHandColor));
                break;
            case 2: // minute hand color
                minuteHand.setColor(CommonUtils.parseColor(analogClock.minuteHandColor));
                break;
            case 3: // second hand color
                secondHand.setColor(CommonUtils.parseColor(analogClock.secondHandColor));
                break;
            case 5: // hour scale
                // Shape "0" resizes the round marks, "1" the square ones, and any other value
                // switches to numerals and forces their layout to be recomputed. mutate keeps the
                // change from reaching other drawables loaded from the same resource.
                if (item.HhourScale.shape.equals("0")) {
                    hourRound.mutate();
                    hourRound.setColor(CommonUtils.parseColor(hourScale.color));
                    hourRound.setSize((int) (rate * Integer.parseInt(hourScale.width)), (int) (rate * Integer.parseInt(hourScale.height)));
                } else if (item.HhourScale.shape.equals("1")) {
                    hourSquare.mutate();
                    hourSquare.setColor(CommonUtils.parseColor(hourScale.color));
                    hourSquare.setSize((int) (rate * Integer.parseInt(hourScale.width)), (int) (rate * Integer.parseInt(hourScale.height)));
                } else {
                    cacheValid[3] = false;
                    numberPaint.setColor(CommonUtils.parseColor(hourScale.color));
                    numberPaint.setTextSize(rate * Integer.parseInt(item.AnologClock.textStyles.hourScaleFont.size));
                }
                // New mark sizes need fresh bounds, which onDraw computes only when these flags
                // are set.
                dirty = true;
                secondDirty = true;
                break;
            case 6: // minute scale
                if (item.MinuteScale.shape.equals("0")) {
                    minuteRound.mutate();
                    minuteRound.setColor(CommonUtils.parseColor(minuteScale.color));
                    minuteRound.setSize((int) (rate * Integer.parseInt(minuteScale.width)), (int) (rate * Integer.parseInt(minuteScale.height)));
                } else {
                    minuteSquare.mutate();
                    minuteSquare.setColor(CommonUtils.parseColor(minuteScale.color));
                    minuteSquare.setSize((int) (rate * Integer.parseInt(minuteScale.width)), (int) (rate * Integer.parseInt(minuteScale.height)));
                }
                dirty = true;
                secondDirty = true;
                break;
            case 7: // center text
                cacheValid[0] = false;
                setupTextPaint();
                break;
            case 8: // week
                cacheValid[2] = false;
                // The flags are reparsed first because the edit may have toggled the weekday bit.
                parseDisplayFlags();
                setupWeekPaint();
                updateTime();
                break;
            case 9: // date
                cacheValid[1] = false;
                parseDisplayFlags();
                setupDatePaint();
                updateTime();
                break;
            // Only texts that are still null get formatted here; existing ones wait for the next
            // updateTime.
            case 10: // date and week
                cacheValid[1] = false;
                cacheValid[2] = false;
                parseDisplayFlags();
                setupWeekPaint();
                setupDatePaint();
                break;
            // Re-resolve the ID, rebuild the calendar and formatters with it, then recompute hands
            // and texts in the new zone.
            case 4: // time zone
                resolveTimeZone();
                applyTimeZone();
                updateTime();
                break;
            default:
                break;
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!attached) {
            attached = true;
            IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // TIME_TICK arrives each minute, which is how the hour and minute hands advance;
            // passing handler delivers onReceive on its thread.
            getContext().registerReceiver(timeReceiver, filter, null, handler);
            EventBus.getDefault().register(this);

            if (refreshDelay >= 0) {
                // Removing first keeps a single pending run even if one was queued earlier.
                removeCallbacks(this);
                postDelayed(this, refreshDelay);
            }
        }

        updateTime();
        ticker.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (attached) {
            ticker.cancel();
            removeCallbacks(this);
            getContext().unregisterReceiver(timeReceiver);
            EventBus.getDefault().unregister(this);
            attached = false;
        }
    }

    /**
     * Refreshes hands and texts on every minute tick, clock change or zone change. On a zone
     * change the calendar is rebuilt with the item's timeZoneId, so the clock stays in its
     * configured zone rather than the device's new one.
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (actionName.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                intent.getStringExtra("time-zone");
                calendar = new GregorianCalendar();
                calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
            }

            updateTime();
            invalidate();
        }
    };

    /**
     * CountDownTimer used as an endless one-second pulse that moves only the second hand.
     */
    public class Ticker extends CountDownTimer {

        Ticker(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restarting on finish keeps the pulse going after the Integer.MAX_VALUE ms countdown,
            // about 24.8 days.
            ticker.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Only the seconds are read; the hour and minute hands wait for the minute broadcast.
            calendar.setTimeInMillis(System.currentTimeMillis());

            int second = calendar.get(Calendar.SECOND);
            secondAngle = second * 6f;
            secondDirty = true;
            invalidate();
        }
    }

    /**
     * Created with the view; start and cancel follow attach and detach.
     */
    Ticker ticker = new Ticker(Integer.MAX_VALUE, 1000);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Flags are copied and cleared at the start so each change recomputes bounds on exactly
        // one frame.
        boolean changed = dirty;
        if (changed) dirty = false;
        boolean secondChanged = secondDirty;
        if (secondChanged) secondDirty = false;

        getMeasuredWidth();
        getMeasuredHeight();

        int w = getWidth();
        int h = getHeight();
        int d;
        boolean translated;

        if (w < h) {
            d = w;
        } else {
            d = h;
        }

        // Example: a 400 by 300 view gives d = 300, x = y = 150, dx = 50 and dy = 0, so the square
        // is shifted 50 px right.
        int x = d / 2;
        int y = d / 2;

        int dx = (getWidth() / 2) - x;
        int dy = (getHeight() / 2) - y;
        translated = dx != 0 || dy != 0;
        if (translated) {
            canvas.save();
            canvas.translate(dx, dy);
        }

        // drawColor fills the whole clip, so the background covers the full view, not only the
        // square.
        canvas.drawColor(backColor);

        if (!TextUtils.isEmpty(item.Text)) {
            // Fixed-text baseline is x / 3 plus the scaled font size: x = 150, size "20" and rate
            // 1 give 50 + 20 = 70. A parse failure keeps the previous baseline but still marks it
            // valid.
            if (!cacheValid[0]) {
                try {
                    // 计算该行在绘制中的基线位置
                    textBaselines[0] = x / 3 + rate * Float.parseFloat(clockStyle.fixedTextFont.size);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cacheValid[0] = true;
            }

            canvas.drawText(item.Text, x, textBaselines[0], textPaint);
        }

        if (dateEnabled) {
            if (!cacheValid[1]) {
                // Date baseline at three quarters of the face: x = 150 gives 225.
                textBaselines[1] = x * 3 / 2;
                cacheValid[1] = true;
            }
            canvas.drawText(dateText, x, textBaselines[1], datePaint);
        }

        if (weekEnabled) {
            if (!cacheValid[2]) {
                // Weekday baseline at 7/8 of the face in integer arithmetic: x = 150 gives 2100 /
                // 8 = 262.
                textBaselines[2] = x * 14 / 8;
                cacheValid[2] = true;
            }
            canvas.drawText(weekText, x, textBaselines[2], weekPaint);
        }

        // The centre dot is drawn before the hands so they paint over it.
        Drawable dial = centerDot;
        if (changed) {
            int w2 = dial.getIntrinsicWidth();
            int h2 = dial.getIntrinsicHeight();
            dial.setBounds(x - w2 / 2, y - h2 / 2, x + w2 / 2, y + h2 / 2);
        }
        dial.draw(canvas);

        canvas.save();

        Drawable minuteDial;
        if (item.MinuteScale.shape.equals("0")) {
            minuteDial = minuteRound;
        } else {
            minuteDial = minuteSquare;
        }
        if (changed) {
            int width = minuteDial.getIntrinsicWidth();
            int height = minuteDial.getIntrinsicHeight();
            // Each minute mark is placed at 12 o'clock with its top handOffset * 2 below the face
            // edge; the canvas is then rotated around the centre to draw it at every position.
            minuteDial.setBounds(x - width / 2, handOffset * 2, x + width / 2, height + handOffset * 2);
        }

        // Rotates 6° per step; steps at multiples of 5 land on hour positions and draw nothing.
        // The loop runs 72 steps, 432°, so steps 61 to 72 repeat marks already drawn between 6°
        // and 72°.
        for (int i = 1; i <= 72; i++) {
            if (i % 5 == 0) {//跳过
                canvas.rotate(360f / 60, x, y);
            } else {//不跳过
                canvas.rotate(360f / 60, x, y);
                minuteDial.draw(canvas);
            }
        }

        canvas.restore();
        //小格---------------------------------------------------------

        canvas.save();

        // Shape "2" draws numerals; "0" picks the round marks and any other value the square ones.
        if (!"2".equals(item.HhourScale.shape)) {
            Drawable hourDial;
            if ("0".equals(item.HhourScale.shape)) {
                hourDial = hourRound;
            } else {
                hourDial = hourSquare;
            }
            if (changed) {
                int width = hourDial.getIntrinsicWidth();
                int height = hourDial.getIntrinsicHeight();
                int left = x - width / 2;
                // Hour marks are centred on the minute marks' centre line, so both scales share
                // one ring.
                int top = handOffset * 2 + minuteDial.getIntrinsicHeight() / 2 - height / 2;
                int right = x + width / 2;
                int bottom = minuteDial.getIntrinsicHeight() / 2 + handOffset * 2 + height / 2;
                hourDial.setBounds(left, top, right, bottom);
            }

            // Each of the 12 steps rotates 30° before drawing, so the first mark lands at 1
            // o'clock and the twelfth back at 12.
            for (int i = 1; i <= 12; i++) {
                canvas.rotate(360f / 12, x, y);
                hourDial.draw(canvas);
            }
        } else {
            if (!cacheValid[3]) {
                float baseX = 0f;
                try {
                    // Numeral baseline at 12 o'clock: three tenths of the unscaled font size plus
                    // half a minute mark plus the mark offset. baseX then serves as the radius R
                    // of the circle the numerals move along.
                    textBaselines[3] = 3 * Float.parseFloat(clockStyle.hourScaleFont.size) / 10 + minuteDial.getIntrinsicHeight() / 2 + handOffset * 2;
                    baseX = (x - textBaselines[3]) + rate * 3 * Float.parseFloat(clockStyle.hourScaleFont.size) / 10;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each pair is the step from one numeral to the next on a circle of radius R =
                // baseX, starting at 12: (R sin 30°, R (1 - cos 30°)) moves to 1 o'clock, so R =
                // 100 gives (50, 13.4). Later pairs reuse the first six values with signs
                // mirrored, and the twelve steps sum to zero.
                hourMarkCoords[0] = baseX / 2;
                hourMarkCoords[1] = (float) (baseX * (1 - Math.cos(Math.PI / 6)));
                hourMarkCoords[2] = (float) (baseX * (Math.sin(2 * Math.PI / 6) - 1 / 2f));
                hourMarkCoords[3] = (float) (baseX * (Math.cos(Math.PI / 6) - Math.cos(2 * Math.PI / 6)));
                hourMarkCoords[4] = hourMarkCoords[1];
                hourMarkCoords[5] = hourMarkCoords[0];
                hourMarkCoords[6] = -hourMarkCoords[4];
                hourMarkCoords[7] = hourMarkCoords[5];
                hourMarkCoords[8] = -hourMarkCoords[2];
                hourMarkCoords[9] = hourMarkCoords[3];
                hourMarkCoords[10] = -hourMarkCoords[0];
                hourMarkCoords[11] = hourMarkCoords[1];
                hourMarkCoords[12] = -hourMarkCoords[0];
                hourMarkCoords[13] = -hourMarkCoords[1];
                hourMarkCoords[14] = -hourMarkCoords[2];
                hourMarkCoords[15] = -hourMarkCoords[3];
                hourMarkCoords[16] = -hourMarkCoords[4];
                hourMarkCoords[17] = -hourMarkCoords[5];
                hourMarkCoords[18] = hourMarkCoords[4];
                hourMarkCoords[19] = -hourMarkCoords[5];
                hourMarkCoords[20] = hourMarkCoords[2];
                hourMarkCoords[21] = -hourMarkCoords[3];
                hourMarkCoords[22] = hourMarkCoords[0];
                hourMarkCoords[23] = -hourMarkCoords[1];

                cacheValid[3] = true;
            }

            // i advances twice per pass, once in the header and once inside translate, giving 12
            // passes; after the inner increment i is odd and (i + 1) / 2 yields numerals 1 to 12.
            // Translations accumulate, so each numeral lands at the previous position plus the
            // next step.
            for (int i = 0; i < 12 * 2 - 1; i++) {
                canvas.translate(hourMarkCoords[i], hourMarkCoords[++i]);
                canvas.drawText(((i + 1) / 2) + "", x, textBaselines[3], numberPaint);
            }
        }

        canvas.restore();

        canvas.save();

        // One full turn per 12 hours: hours = 3.5 rotates 105°.
        canvas.rotate(hours / 12.0f * 360.0f, x, y);
        final Drawable hour = hourHand;
        if (changed) {
            final int w2 = hour.getIntrinsicWidth();
            final int h2 = hour.getIntrinsicHeight();
            // handInset is negative (-d / 16), so before rotation the hand spans from y - h2 -
            // d/16 to y - d/16. With d = 320 the 68 px hour hand runs from 72 to 140.
            hour.setBounds(x - w2 / 2, y - h2 + handInset, x + w2 / 2, y + handInset);
        }
        hour.draw(canvas);

        //针----------------------------------------------------------

        canvas.restore();

        canvas.save();

        // One full turn per hour: minutes = 45.5 rotates 273°.
        canvas.rotate(minutes / 60.0f * 360.0f, x, y);
        final Drawable minute = minuteHand;
        if (changed) {
            final int w2 = minute.getIntrinsicWidth();
            final int h2 = minute.getIntrinsicHeight();
            minute.setBounds(x - w2 / 2, y - h2 + handInset, x + w2 / 2, y + handInset);
        }
        minute.draw(canvas);

        //针----------------------------------------------------------

        canvas.restore();

        final Drawable second = secondHand;

        canvas.save();

        // These bounds follow secondDirty rather than dirty, so the per-second redraws from the
        // Ticker reuse the hour and minute bounds.
        canvas.rotate(secondAngle, x, y);
        if (secondChanged) {
            final int w2 = second.getIntrinsicWidth();
            final int h2 = second.getIntrinsicHeight();
            second.setBounds(x - w2 / 2, y - h2 + handInset, x + w2 / 2, y + handInset);
        }
        second.draw(canvas);

        //针----------------------------------------------------------

        canvas.restore();

        // Matches the save taken for the centring translation.
        if (translated) canvas.restore();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float hScale = 1.0f;
        float vScale = 1.0f;

        if (widthMode != MeasureSpec.UNSPECIFIED && widthSize < faceWidth) {
            hScale = (float) widthSize / (float) faceWidth;
        }

        if (heightMode != MeasureSpec.UNSPECIFIED && heightSize < faceHeight) {
            vScale = (float) heightSize / (float) faceHeight;
        }

        float scale = Math.min(hScale, vScale);

        try {
            setMeasuredDimension(resolveSizeAndState((int) (faceWidth * scale), widthMeasureSpec, 0), resolveSizeAndState((int) (faceHeight * scale), heightMeasureSpec, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int d;
        if (w < h) {
            d = w;
        } else {
            d = h;
        }

        handInset = -d / 16;
        radius = d / 2 * 1 / 8;
        handOffset = radius / 3;

        GradientDrawable dial = centerDot;
        // mutate gives this view its own drawable state before the colour and size change, so
        // other drawables from the same resource stay untouched.
        dial.mutate();
        dial.setColor(CommonUtils.parseColor(analogClock.secondHandColor));
        dial.setSize(d / 12, d / 12);

        if (hourRound != null) {
            hourRound.mutate();
            hourRound.setColor(CommonUtils.parseColor(hourScale.color));
            hourRound.setSize((int) (rate * Integer.parseInt(hourScale.width)), (int) (rate * Integer.parseInt(hourScale.height)));
        }
        if (hourSquare != null) {
            hourSquare.mutate();
            hourSquare.setColor(CommonUtils.parseColor(hourScale.color));
            hourSquare.setSize((int) (rate * Integer.parseInt(hourScale.width)), (int) (rate * Integer.parseInt(hourScale.height)));
        }
        if (numberPaint != null) {
            cacheValid[3] = false;
        }

        if (item.MinuteScale.shape.equals("0")) {
            minuteRound.mutate();
            minuteRound.setColor(CommonUtils.parseColor(minuteScale.color));
            minuteRound.setSize((int) (rate * Integer.parseInt(minuteScale.width)), (int) (rate * Integer.parseInt(minuteScale.height)));
        } else {
            minuteSquare.mutate();
            minuteSquare.setColor(CommonUtils.parseColor(minuteScale.color));
            minuteSquare.setSize((int) (rate * Integer.parseInt(minuteScale.width)), (int) (rate * Integer.parseInt(minuteScale.height)));
        }

        GradientDrawable hour = hourHand;
        hour.mutate();
        hour.setColor(CommonUtils.parseColor(analogClock.hourHandColor));
        hour.setSize(d * 1 / 24, d / 2 * 3 / 7);

        GradientDrawable minute = minuteHand;
        minute.mutate();
        minute.setColor(CommonUtils.parseColor(analogClock.minuteHandColor));
        minute.setSize(d * 1 / 32, d / 2 * 4 / 7);

        GradientDrawable second = secondHand;
        second.mutate();
        second.setColor(CommonUtils.parseColor(analogClock.secondHandColor));
        second.setSize(d * 1 / 48, d / 2 * 5 / 7);

        dirty = true;
        secondDirty = true;
        // Clears indices 0 to 2 only; index 3 was cleared above.
        for (int i = 0; i < cacheValid.length - 1; i++) {
            cacheValid[i] = false;
        }
    }

    @Override
    public void run() {
        notifyListener();
    }

    /**
     * Only stored here; sizes pick it up at the next bind, setup call, scale edit or size change.
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setRegion(ProgramForGson.Region region) {
        this.region = region;
    }

    @Override
    public void setTopItemView(boolean isTopItemView) {
        this.topItemView = isTopItemView;
    }

    // Zone description codes, and for each the index into the matching available time zone IDs
    int[] zoneCodes = {3, 4, 5, 6, 7, 10, 11, 13, 14, 17, 19, 20, 21, 22, 24, 25, 28, 29, 32, 34, 37, 38, 39, 40, 42, 43, 44, 45,
            46, 49, 51, 52, 54, 57, 59, 60, 63, 72, 75, 77, 82, 85, 88, 90, 91, 93, 94, 96, 97, 100};

    /**
     * Parallel to zoneCodes, with 50 entries each; entry k applies to zoneCodes[k].
     */
    int[] zoneOffsets = {0, 0, 0, 0, 9, 14, 0, 10, 0, 29, 8, 41, 3, 0, 26, 21, 34, 0, 1, 39, 19, 21, 24, 40, 14, 24, 13, 2,
            14, 34, 18, 12, 20, 0, 0, 6, 4, 8, 6, 8, 1, 0, 5, 7, 2, 3, 8, 9, 4, 1};
}
