/*
 * Renders a clock as text for one program item. bind reads the item's display flags, date style,
 * colours, font and time zone, builds a DateFormat pattern from the flag bits, and resolves a zone
 * ID from the item's offset string and zone description. While the view is attached, a per-second
 * runnable posted on the view's handler reformats the text, and a broadcast receiver redraws on
 * system time and zone changes. An EventBus subscription re-reads single settings from the item
 * when a notification arrives. bind is expected before attaching, because attaching builds the
 * calendar from the resolved zone and the first redraw reads the item and the pattern.
 */
package com.evratia.ledmanager.app.terminalEditProgram.itemviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewDebug;

import com.evratia.ledmanager.app.model.ItemDigitalClockNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ItemViewCallback;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramItemHolder;
import com.evratia.ledmanager.app.terminalEditProgram.RegionView;
import com.evratia.ledmanager.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 数字时钟控件
 */
public class DigitalClockView extends AppCompatTextView implements ProgramItemHolder, Runnable {
    //12小时制显示格式
    public static final CharSequence DEFAULT_FORMAT_12 = "MM/dd/yy h:mm:ssaa";

    //24小时制显示格式
    public static final CharSequence DEFAULT_FORMAT_24 = "MM/dd/yy HH:mmaa";

    /**
     * Set to the region view in bind; run() hands this view to it through accept once the refresh
     * delay has elapsed.
     */
    private ItemViewCallback listener;
    private ProgramForGson.Item item;
    private ProgramForGson.Region region;
    private RegionView regionView;
    private String timeZoneId;
    private String resolvedTimeZoneId;
    /**
     * Multiplies the item's font size in bind and on size notifications; it stays 0 until setRate
     * is called, so setRate must come before bind to get a visible size.
     */
    private float sizeRate;   //UI控件大小的比率，相当于android控件大小的dp单位

    private CharSequence format12Hour = DEFAULT_FORMAT_12;
    private CharSequence format24Hour = DEFAULT_FORMAT_24;

    /**
     * Created on attach and on zone notifications with the resolved zone; updateText reuses it by
     * setting the current instant, so it must exist before any redraw.
     */
    private Calendar calendar;

    /**
     * Bit set parsed from the item's show flags; buildPattern tests each bit to decide which
     * fields and separators go into the pattern.
     */
    private int formatFlags;

    /**
     * Rebuilt by updateTicking and passed to DateFormat.format on every redraw.
     */
    private CharSequence currentFormat;
    /**
     * Styles 1 and 2 keep the built pattern (2 after moving the year to the end), 3 passes it
     * through the locale's best pattern, and any other value yields a null pattern.
     */
    private int dateStyle;

    /**
     * Guards attach and detach so the receiver, the EventBus subscription and the posted runnables
     * are set up and released once per attachment.
     */
    private boolean attached;
    /**
     * 300000 ms, five minutes: the delay after attaching before run() notifies the listener.
     */
    private long refreshIntervalMillis = 1000 * 60 * 5;
    /**
     * Starts false; updateTicking sets it to true on its first call from the constructor, so by
     * the time the view attaches the per-second path is taken.
     */
    private boolean updatePerSecond;

    /*
     * 时区描述id与可用时区ID列表下标的映射关系
     */
    int[] knownZoneCodes = {
            3, 4, 5, 6, 7, 10, 11, 13, 14, 17,
            19, 20, 21, 22, 24, 25, 28, 29, 32, 34,
            37, 38, 39, 40, 42, 43, 44, 45, 46, 49,
            51, 52, 54, 57, 59, 60, 63, 72, 75, 77,
            82, 85, 88, 90, 91, 93, 94, 96, 97, 100,
    };

    /**
     * Parallel to the table above, position for position: when resolveTimeZone finds a description
     * code at position i of that table, entry i here is an index into the list of IDs that share
     * the parsed offset.
     */
    int[] zoneOffsetIndexes = {
            0, 0, 0, 0, 9, 14, 0, 10, 0, 29,
            8, 41, 3, 0, 26, 21, 34, 0, 1, 39,
            19, 21, 24, 40, 14, 24, 13, 2, 14, 34,
            18, 12, 20, 0, 0, 6, 4, 8, 6, 8,
            1, 0, 5, 7, 2, 3, 8, 9, 4, 1,
    };

    /**
     * Runs on the view's handler, passed at registration; a zone change rebuilds the calendar with
     * the resolved zone before the text is redrawn, while minute ticks and clock changes only
     * redraw.
     */
    private final BroadcastReceiver timeChangeReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        resetCalendar();
                    }
                    updateText();
                }
            };

    /**
     * Reformats the text and reposts itself, so once started it keeps running every second until
     * detach removes it from the handler.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            updateText();

            // schedule the next update at the start of the next second
            long now = SystemClock.uptimeMillis();
            // Rounds up to the next whole second of uptime: at now = 12345 the remainder is 345,
            // so next is 13000; at exactly 13000 it waits a full second, to 14000.
            long next = now + (1000 - now % 1000);
            getHandler().postAtTime(tickRunnable, next);
        }
    };

    /**
     * The constructor builds the first pattern from formatFlags 0 and dateStyle 0, which gives a
     * null pattern until bind supplies real values.
     */
    public DigitalClockView(Context context) {
        super(context);
        initialize();
    }

    /**
     * 重建显示格式，并按需启动或停止每秒刷新
     *
     * @param seconds apply the ticking change if true
     */
    private void updateTicking(boolean seconds) {
        currentFormat = buildPattern();

        // With the flag forced to true, the runnable is started only when it was false before,
        // which happens only on the first call; that call comes from the constructor with seconds
        // false, so later calls just rebuild the pattern and the next tick shows it.
        boolean oldUpdatePerSecond = updatePerSecond;
        updatePerSecond = true;
        if (seconds && attached && (oldUpdatePerSecond != updatePerSecond)) {
            if (oldUpdatePerSecond) {
                getHandler().removeCallbacks(tickRunnable);
            } else {
                tickRunnable.run();
            }
        }
    }

    /**
     * Turns item.TimeZone, an hour offset with a decimal point such as "8.00", into a zone ID: the
     * offset selects the IDs that share that raw offset, item.ZoneDescripID then picks one of
     * them, and the system default is used when no ID results.
     */
    private void resolveTimeZone() {
        String timeZoneName = item.TimeZone;
        resolvedTimeZoneId = null;
        int index;

        if (!TextUtils.isEmpty(timeZoneName)) {
            index = timeZoneName.indexOf(".");
            // Needs at least two characters after the point: "8.00" is kept whole, "-5.50x" is cut
            // to "-5.50", and "8.0" fails the check and falls through to the default zone.
            if (-1 != index && index < timeZoneName.length() - 2) {
                //截取到小数点后两位作为时区偏移（小时）
                String subTimeZoneRaw = timeZoneName.substring(0, index + 3);
                float timeZoneOffset = 0;
                // A string that fails to parse leaves the offset at 0, so the IDs for UTC+0 are
                // used.
                try {
                    timeZoneOffset = Float.parseFloat(subTimeZoneRaw);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Hours to milliseconds: 8.00 gives 28800000 and -5.5 gives -19800000.
                String[] timeZones = TimeZone.getAvailableIDs((int) (timeZoneOffset * 60 * 60 * 1000));
                //偏移量找到对应的标准时区ID时才继续
                if (0 != timeZones.length) {
                    int i;
                    // The offset's first ID stands unless the zone description picks another one.
                    resolvedTimeZoneId = timeZones[0];
                    timeZoneName = item.ZoneDescripID;
                    // The numeric code starts at index 12 of the description; a description of 12
                    // characters or fewer keeps the first ID. A code that fails to parse becomes
                    // 0, which is not in the table and so leads to the search for a zone without
                    // daylight saving.
                    if (!TextUtils.isEmpty(timeZoneName) && timeZoneName.length() > 12) {
                        String subTimeZoneDes = timeZoneName.substring(12, timeZoneName.length());
                        int timeZoneDesId = 0;
                        try {
                            timeZoneDesId = Integer.parseInt(subTimeZoneDes);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Linear search; i ends at the table length when the code is absent, which
                        // selects the first branch below.
                        for (i = 0; i < knownZoneCodes.length; ++i) {
                            if (timeZoneDesId == knownZoneCodes[i]) {
                                break;
                            }
                        }

                        // For a code not in the table, the first ID with no daylight saving is
                        // taken. If every ID uses daylight saving, the offset's first ID stays.
                        if (i == knownZoneCodes.length) {
                            for (i = 0; i < timeZones.length; ++i) {
                                TimeZone timeZone = TimeZone.getTimeZone(timeZones[i]);
                                boolean useDaylightTime = timeZone.useDaylightTime();
                                if (!useDaylightTime) {
                                    resolvedTimeZoneId = timeZones[i];
                                    break;
                                }
                            }
                        } else {
                            // An index past the end of the ID list leaves the offset's first ID.
                            if (timeZones.length > zoneOffsetIndexes[i]) {
                                resolvedTimeZoneId = String.valueOf(timeZones[zoneOffsetIndexes[i]]);
                            }
                        }
                    }
                }
            }
        }

        //无法解析时使用系统默认的时区
        if (TextUtils.isEmpty(resolvedTimeZoneId)) {
            resolvedTimeZoneId = TimeZone.getDefault().getID();
        }
    }

    private void initialize() {
        updateTicking(false);
    }

    /**
     * Replaces the calendar instead of changing its zone; TimeZone.getTimeZone returns GMT for an
     * ID it does not recognise.
     */
    private void resetCalendar() {
        calendar = new GregorianCalendar();
        calendar.setTimeZone(TimeZone.getTimeZone(resolvedTimeZoneId));
    }

    /**
     * 重启定时器
     */
    private void restartTicking() {
        updateTicking(true);
    }

    /**
     * 根据{@link #formatFlags}来构建时钟盘的格式
     */
    private CharSequence buildPattern() {
        boolean showYear = false;
        boolean showMonth = false;
        boolean showDay = false;
        boolean showWeek = false;
        boolean showHour = false;
        // Bit 0x2000 switches on separator mode: fields are split onto lines according to
        // dateStyle, and every space is removed later.
        boolean separators = ((formatFlags & 0x2000) == 0x2000);

        if ((formatFlags & 0x1) == 0x1) {
            showYear = true;
        }
        if ((formatFlags & 0x2) == 0x2) {
            showMonth = true;
        }
        if ((formatFlags & 0x4) == 0x4) {
            showDay = true;
        }
        if ((formatFlags & 0x8) == 0x8) {
            showHour = true;
        }

        String creatDate = "";
        if ((formatFlags & 0x200) == 0x200) {
            showWeek = true;
        }
        if (showYear) {
            // Bit 0x1000 shortens the year to two digits.
            if ((formatFlags & 0x1000) == 0x1000) {
                creatDate += "yy";
            } else {
                creatDate += "yyyy";
            }
            // (分 | 覆盖) 分隔符
            if (separators) {
                // Outside styles 1 and 3 the year always gets its own line; in those styles it
                // does so only when no month or day follows.
                if ((dateStyle != 1 && dateStyle != 3)) {
                    creatDate += "\n";
                } else if (!(showMonth || showDay)) {
                    creatDate += "\n";
                }
            }
        }

        if (showMonth) {
            if (showYear) {
                creatDate += "-";
            }
            creatDate += "MM";
            // (分 | 覆盖) 分隔符
            if (separators) {
                if ((dateStyle != 1 && dateStyle != 3)) {
                    if (!showDay && !showYear) {
                        creatDate += "\n";
                    }
                } else if (!showDay) {
                    creatDate += "\n";
                }
            }

        }

        if (showDay) {
            if (showYear || showMonth) {
                creatDate += "-";
            }
            creatDate += "dd";

            if (separators) {
                if ((dateStyle != 1 && dateStyle != 3)) {
                    if (!showYear) {
                        creatDate += "\n";
                    }
                } else {
                    // 换行;
                    creatDate += "\n";
                }
            }
        }

        // Style 2 turns dashes into slashes and rotates the year to the end: "yyyy/MM/dd" becomes
        // "yyyy/MM/dd/yyyy", and the text up to the first slash is dropped, giving "MM/dd/yyyy".
        // In separator mode the year carries its newline, so "yyyy\n/MM/dd" ends as
        // "MM/dd/yyyy\n".
        if (dateStyle == 2) {
            creatDate = creatDate.replace('-', '/');
            if (showYear) {
                // 把年份移到末尾
                creatDate += "/" + creatDate.split("/")[0];
                int xStart = creatDate.indexOf('/');
                creatDate = creatDate.substring(xStart + 1);
            }
        }

        String writeData;

        if (showWeek) {
            // A space goes before the weekday only after a year or month; a day alone yields
            // "ddEEEE".
            if (showYear || showMonth) {
                writeData = creatDate + " EEEE";
            } else {
                writeData = creatDate + "EEEE";
            }
            if (separators) {
                writeData += "\n";
            }
        } else {
            writeData = creatDate;
        }

        boolean preOutput = false;

        // 12h: 小时
        // 24h: 小时
        if (showHour) {
            //need a leading space
            preOutput = true;
            // The hour gets a leading space only when date or weekday text comes before it.
            if (showYear || showMonth || showDay || showWeek) {
                writeData += " ";
            }
            // Bit 0x800 selects the 24-hour field HH; otherwise the 12-hour hh is used, and no
            // AM/PM field is added.
            if ((formatFlags & 0x800) == 0x800) {
                /* 24小时显示 */
                writeData = writeData + "HH";
            } else {
                /* 12小时显示 */
                writeData = writeData + "hh";
            }
        }
        // 分
        boolean minuteOutput = false;
        if ((formatFlags & 0x10) == 0x10) {
            // The minute follows the hour with a colon; without an hour it gets a space instead,
            // even at the very start of the pattern, as with flags 0x10 alone giving " mm".
            if (preOutput) {
                writeData += ":";
            } else {
                writeData += " ";
            }
            writeData = writeData + "mm";
            minuteOutput = true;
        }
        // 秒
        if ((formatFlags & 0x20) == 0x20) {
            // Seconds take a colon only after minutes; after an hour alone they get a space, as in
            // "hh ss".
            if (minuteOutput) {
                writeData += ":";
            } else {
                writeData += " ";
            }
            writeData = writeData + "ss";
        }

        // (分 | 覆盖) 分隔符
        if (separators) {
            // Removes every space, including the weekday and hour spaces added above.
            writeData = writeData.replace(" ", "");
        }

        String pattern;
        switch (dateStyle) {
            case 1:
                // year-month-day
            case 2:
                // month/day/year
                pattern = writeData;
                break;
            case 3:
                // 按系统区域的最佳格式
                pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), writeData);
                StringBuffer sb = new StringBuffer(pattern);
                if (pattern.contains("E")) {
                    sb.insert(sb.indexOf("E"), " ");
                }
                //    (分 | 覆盖) 分隔符
                if (separators) {
                    // 实现每个属性单独成列
                    if (pattern.contains("E")) {
                        sb.insert(sb.indexOf("E"), "\n");
                        // Puts the weekday run on its own line, with a newline before its first E
                        // and after its last E; without a weekday, one newline goes before the
                        // first H, m or s, tested in that order.
                        sb.insert(sb.lastIndexOf("E") + 1, "\n");
                    } else if (pattern.contains("H")) {
                        sb.insert(sb.indexOf("H"), "\n");
                    } else if (pattern.contains("m")) {
                        sb.insert(sb.indexOf("m"), "\n");
                    } else if (pattern.contains("s")) {
                        sb.insert(sb.indexOf("s"), "\n");
                    }
                    // 分割符模式去除空格
                    sb = new StringBuffer(sb.toString().replace(" ", ""));
                }
                pattern = sb.toString();
                break;
            default:
                pattern = null;
                break;
        }
        return pattern;
    }

    /**
     * Minute ticks, clock changes and zone changes all trigger a redraw; passing getHandler()
     * delivers them on the view's handler. Paired with unregisterTimeReceiver on detach.
     */
    private void registerTimeReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(timeChangeReceiver, filter, null, getHandler());
    }

    private void unregisterTimeReceiver() {
        getContext().unregisterReceiver(timeChangeReceiver);
    }

    /**
     * Stamps the shared calendar with the current instant and formats it; a non-empty item.Text is
     * prefixed with a space, so the text "Now" with the pattern "hh:mm" shows "Now 08:30".
     */
    private void updateText() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (TextUtils.isEmpty(item.Text)) {
            setText(DateFormat.format(currentFormat, calendar));
        } else {
            setText(item.Text + " " + DateFormat.format(currentFormat, calendar));
        }
    }

    /**
     * Does nothing until bind has set a listener.
     */
    public void notifyCallback() {
        if (null != listener) {
            listener.accept(this);
        }
    }

    @Override
    public ProgramForGson.Item getItem() {
        return item;
    }

    /**
     * The clock config's numbers arrive as strings parsed with Integer.parseInt, so a non-numeric
     * flag set, style or font size throws NumberFormatException out of bind before the zone is
     * resolved.
     */
    public void bind(RegionView view, ProgramForGson.Item data) {
        this.regionView = view;
        this.listener = view;
        this.item = data;
        ProgramForGson.DigitalClockConfig digitalClock = data.DigitalClock;

        formatFlags = Integer.parseInt(digitalClock.showFlags);
        dateStyle = Integer.parseInt(digitalClock.dateStyle);

        setBackgroundColor(CommonUtils.parseColor(data.getBackColor()));
        // The colour is parsed as a long and its alpha byte is forced to FF, so "16711680"
        // (0xFF0000) becomes opaque red, 0xFFFF0000.
        setTextColor((int) Long.parseLong(digitalClock.textColor) | 0xFF000000);
        // The font size is scaled by sizeRate and truncated to whole pixels: rate 1.5 and size 20
        // give 30 px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeRate * Integer.parseInt(digitalClock.fontSize)));

        int typeface = Typeface.NORMAL;
        if ("1".equals(digitalClock.italic)) {
            //斜体
            typeface |= Typeface.ITALIC;
        }

        if ("700".equals(digitalClock.FontWeight)) {
            //加粗
            typeface |= Typeface.BOLD;
        }

        if ("1".equals(digitalClock.underline)) {
            //下划线
            getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        // Italic and bold bits are combined into one style applied to the default family.
        setTypeface(Typeface.DEFAULT, typeface);
        setGravity(Gravity.CENTER);

        // The zone is resolved before restartTicking; while the view is not attached,
        // restartTicking only rebuilds the pattern, and the calendar is built later on attach.
        resolveTimeZone();
        restartTicking();
    }

    public CharSequence getFormat() {
        return currentFormat;
    }

    public CharSequence getFormat12Hour() {
        return format12Hour;
    }

    @ViewDebug.ExportedProperty
    public CharSequence getFormat24Hour() {
        return format24Hour;
    }

    /**
     * Delivered only while attached, since registration happens in onAttachedToWindow; each action
     * code re-reads one setting from item.
     */
    @Subscribe
    public void onClockNotify(ItemDigitalClockNotify itemDigitalClockNotify) {
        switch (itemDigitalClockNotify.getAction()) {
            case 2:
                // Unlike bind, this path keeps the scaled size as a float without truncating it.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeRate * Integer.parseInt(item.DigitalClock.fontSize));
                break;

            case 0:
                setTextColor((int)Long.parseLong(item.DigitalClock.textColor) | 0xFF000000);
                break;

            case 3:
                // Resolves the zone again and rebuilds the calendar with it; setTimeZone then
                // stores the raw offset string and redraws.
                resolveTimeZone();
                resetCalendar();
                setTimeZone(item.TimeZone);
                break;

            case 5:
                formatFlags = Integer.parseInt(item.DigitalClock.showFlags);
                // Only the pattern is rebuilt here; the per-second runnable shows it on its next
                // run.
                restartTicking();
                break;

            case 4:
                dateStyle = Integer.parseInt(item.DigitalClock.dateStyle);
                restartTicking();
                break;

            case 1:
                setBackgroundColor(CommonUtils.parseColor(item.getBackColor()));
                break;

            default:
                break;
        }
    }

    /**
     * Returns the raw string last given to setTimeZone, not the resolved ID, and null before any
     * such call.
     */
    public String getTimeZone() {
        return timeZoneId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Turns antialiasing off on every attach.
        getPaint().setAntiAlias(false);

        if (!attached) {
            attached = true;
            registerTimeReceiver();
            resetCalendar();
            // After construction updatePerSecond is true, so this branch starts the per-second
            // runnable, which draws at once and then once each second.
            if (updatePerSecond) {
                tickRunnable.run();
            } else {
                updateText();
            }

            // removeCallbacks first keeps a single pending run() per attachment; run() notifies
            // the listener once after five minutes and does not repost itself.
            if (refreshIntervalMillis >= 0) {
                removeCallbacks(this);
                postDelayed(this, refreshIntervalMillis);
            }

            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the receiver, both posted runnables and the EventBus subscription, then clears
        // attached so a later attach registers everything again.
        if (attached) {
            unregisterTimeReceiver();
            removeCallbacks(this);
            getHandler().removeCallbacks(tickRunnable);
            attached = false;

            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void run() {
        notifyCallback();
    }

    @Override
    public void setTopItemView(boolean topItemView) {

    }

    /**
     * Rebuilds the pattern and redraws at once; updateText needs the calendar, which exists only
     * after the first attach or a zone notification.
     */
    public void setFormat12Hour(CharSequence format12Hour) {
        this.format12Hour = format12Hour;
        restartTicking();
        updateText();
    }

    public void setFormat24Hour(CharSequence format24Hour) {
        this.format24Hour = format24Hour;
        restartTicking();
        updateText();
    }

    /**
     * Must be set before bind, which applies it to the font size.
     */
    public void setRate(float rate) {
        this.sizeRate = rate;
    }

    public void setRegion(ProgramForGson.Region info) {
        this.region = info;
    }

    /**
     * Stores the string only; the calendar keeps the zone chosen by resolveTimeZone.
     */
    public void setTimeZone(String tz) {
        timeZoneId = tz;
        updateText();
    }
}
