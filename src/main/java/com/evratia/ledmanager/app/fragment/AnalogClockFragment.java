/*
 * Edits one analog clock item of a program region: its duration, background and hand colors, time
 * zone, fixed text, and whether week and date text are shown. onCreateView finds the views, and
 * onActivityCreated fills them from the item chosen by regionInfo before attaching listeners, so
 * values set in code while filling do not write back. Listeners change the shared item object in
 * place and ask the hosting AdvancedActivity to redraw the region; time zone and flag changes also
 * post ItemAnalogClockNotify events. Color and sub-setting edits are handed off by posting
 * PickColor or SubConfig events that carry the item.
 */
package com.evratia.ledmanager.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemAnalogClockNotify;
import com.evratia.ledmanager.app.model.PickColor;
import com.evratia.ledmanager.app.model.SubConfig;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.util.CommonUtils;
import com.evratia.ledmanager.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class AnalogClockFragment extends Fragment implements View.OnClickListener {
    /**
     * The item being edited, taken by reference from the region's item list, so every change made
     * here is visible to anyone else holding the region.
     */
    private ProgramForGson.Item item;
    /**
     * Time zone rows used both as the spinner's data and for lookups by the keys "name", "utc",
     * "value" and "id".
     */
    List<Map<String, Object>> timeZones;

    private EditText durationInput;
    private ImageView backgroundColorImage;
    private TextView backgroundColorPrompt;
    private Spinner timeZoneSpinner;
    private ImageView hourHandColorImage;
    private TextView hourHandColorPrompt;
    private ImageView minuteHandColorImage;
    private TextView minuteHandColorPrompt;
    private ImageView secondHandColorImage;
    private TextView secondHandColorPrompt;
    private TextView fixedText;
    private TextView weekText;
    private TextView dateText;
    private SwitchCompat showWeekSwitch;
    private SwitchCompat showDateSwitch;

    /**
     * Must be set through the one-argument constructor before onActivityCreated runs, since
     * bindItem reads the region and display child from it.
     */
    private EditRegionInfo regionInfo;
    private PreferenceHelper prefs;

    public AnalogClockFragment() {

    }

    public AnalogClockFragment(EditRegionInfo regionInfo) {
        this.regionInfo = regionInfo;
    }

    /**
     * Copies the item's current values into the views; it runs before bindListeners, so the
     * setChecked and setText calls here fire no change listeners.
     */
    private void bindItem() {
        // The region's display child index picks which of its items this fragment edits.
        item = regionInfo.getRegion().items.get(regionInfo.getDisplayChild());

        timeZones = new ArrayList<Map<String, Object>>();
        prefs = PreferenceHelper.getInstance(getContext(), "");
        // Duration is stored as a string in hundredths and shown in whole units, e.g. a stored
        // "500" appears as 5.
        durationInput.setText(String.valueOf(Long.valueOf(item.Duration) / 100));
        // A fully transparent color gets a checkerboard and a "transparent" label instead of a
        // solid swatch; the same rule is repeated for each hand color below.
        if (Color.alpha(CommonUtils.parseColor(item.getBackColor())) == 0) {
            backgroundColorImage.setImageResource(R.drawable.ic_checkerboard);
            backgroundColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            backgroundColorImage.setImageDrawable(new ColorDrawable(CommonUtils.parseColor(item.getBackColor())));
            backgroundColorPrompt.setText("");
        }

        timeZones = CommonUtils.loadTimeZones(getContext());
        // 初始化timezone的下拉列表框
        SimpleAdapter adapter = new SimpleAdapter(getContext(), timeZones,
                R.layout.item_timezone_spinner,
                new String[]{"name", "utc"},
                new int[]{R.id.timezone_display_name, R.id.time_zone_utc});
        timeZoneSpinner.setAdapter(adapter);
        // One stored position under a single preference key is shared by every item, so it is used
        // only if its zone value matches this item's time zone.
        int savedPosition = prefs.getInt("time_zone_display", 0);
        Log.i("timezone", timeZones.get(savedPosition).get("value") + "," + item.TimeZone);
        if (timeZones.get(savedPosition).get("value").equals(item.TimeZone)) {
            timeZoneSpinner.setSelection(savedPosition, false);
        } else {
            // Otherwise the position of the device's default zone is used; the false argument
            // selects without animation.
            timeZoneSpinner.setSelection(findCurrentTimeZonePosition(), false);
        }

        if (Color.alpha(CommonUtils.parseColor(item.AnologClock.hourHandColor)) == 0) {
            hourHandColorImage.setImageResource(R.drawable.ic_checkerboard);
            hourHandColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            hourHandColorImage.setImageDrawable(new ColorDrawable(CommonUtils.parseColor(item.AnologClock.hourHandColor)));
            hourHandColorPrompt.setText("");
        }

        if (Color.alpha(CommonUtils.parseColor(item.AnologClock.minuteHandColor)) == 0) {
            minuteHandColorImage.setImageResource(R.drawable.ic_checkerboard);
            minuteHandColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            minuteHandColorImage.setImageDrawable(new ColorDrawable(CommonUtils.parseColor(item.AnologClock.minuteHandColor)));
            minuteHandColorPrompt.setText("");
        }

        if (Color.alpha(CommonUtils.parseColor(item.AnologClock.secondHandColor)) == 0) {
            secondHandColorImage.setImageResource(R.drawable.ic_checkerboard);
            secondHandColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            secondHandColorImage.setImageDrawable(new ColorDrawable(CommonUtils.parseColor(item.AnologClock.secondHandColor)));
            secondHandColorPrompt.setText("");
        }

        fixedText.setText(item.Text);

        // Flags are kept as a decimal string; bit 0x40000 (262144) controls the week text and bit
        // 0x10000 (65536) the date text.
        if ((Integer.parseInt(item.AnologClock.flags) & 0x40000) == 0x40000) {
            weekText.setVisibility(View.VISIBLE);
            showWeekSwitch.setChecked(true);
        } else {
            weekText.setVisibility(View.GONE);
            showWeekSwitch.setChecked(false);
        }

        if ((Integer.parseInt(item.AnologClock.flags) & 0x10000) == 0x10000) {
            dateText.setVisibility(View.VISIBLE);
            showDateSwitch.setChecked(true);
        } else {
            dateText.setVisibility(View.GONE);
            showDateSwitch.setChecked(false);
        }
    }

    /**
     * Attaches the handlers that write edits back into item; called after bindItem so the initial
     * values do not trigger writes.
     */
    private void bindListeners() {
        durationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check limits writes to user typing, empty text is ignored, and the
                // under-12-character limit keeps the parsed value times 100 within a long.
                if (durationInput.hasFocus() && !"".equals(s.toString()) && s.length() < 12) {
                    // Zero is replaced by 1, so the smallest stored duration is "100"; an input of
                    // 7 stores "700".
                    if (Long.valueOf(s.toString()) == 0) {
                        item.Duration = String.valueOf(Long.valueOf("1") * 100);
                    } else {
                        item.Duration = String.valueOf(Long.valueOf(s.toString()) * 100);
                    }
                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 8);
                }// if
            }
        });

        timeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is saved even when the zone is unchanged, and the region is
                // redrawn in both cases.
                prefs.putInt("time_zone_display", position);
                // The item's zone and the notify event change only when the chosen zone's value
                // differs from the current one.
                if (!timeZones.get(position).get("value").equals(item.TimeZone)) {
                    item.TimeZone = (String) timeZones.get(position).get("value");
                    EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_TIME_ZONE));
                }
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 8);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        showWeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flags string is parsed, one bit changed, and written back as a string;
                // checking week with flags "0" stores "262144".
                int flag = Integer.parseInt(item.AnologClock.flags);
                if (isChecked) {
                    flag |= 0x40000;
                    weekText.setVisibility(View.VISIBLE);
                } else {
                    // XOR flips the bit, which turns it off when it was set, as it is whenever the
                    // switch was shown checked by bindItem.
                    flag ^= 0x40000;
                    weekText.setVisibility(View.GONE);
                }
                // Written back before posting the event so receivers read the updated flags.
                item.AnologClock.flags = String.valueOf(flag);
                Log.d("TabAnalogClockFragment", "post flag...");
                EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_FLAG));
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 8);
            }
        });

        showDateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same parse, change and write-back as the week switch, using bit 0x10000;
                // checking date with flags "0" stores "65536".
                int flag = Integer.parseInt(item.AnologClock.flags);
                if (isChecked) {
                    flag |= 0x10000;
                    dateText.setVisibility(View.VISIBLE);
                } else {
                    flag ^= 0x10000;
                    dateText.setVisibility(View.GONE);
                }
                item.AnologClock.flags = String.valueOf(flag);
                EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_FLAG));
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 8);
            }
        });

    }

    /**
     * Scans the rows for one whose "id" equals the device's default time zone ID and returns its
     * index, or 0 when none matches or the list is empty.
     */
    private int findCurrentTimeZonePosition() {
        int position = 0;
        TimeZone timeZone = TimeZone.getDefault();
        for (int i = 0; i < timeZones.size(); ++i) {
            if (timeZones.get(i).get("id").equals(timeZone.getID())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Only finds views and registers click targets here; data binding waits for onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_analog_clock_fragment, container, false);

        view.findViewById(R.id.label_background_color).setOnClickListener(this);
        view.findViewById(R.id.label_hour_scale).setOnClickListener(this);
        view.findViewById(R.id.label_minute_scale).setOnClickListener(this);
        view.findViewById(R.id.label_hour_hand_color).setOnClickListener(this);
        view.findViewById(R.id.label_minute_hand_color).setOnClickListener(this);
        view.findViewById(R.id.label_second_hand_color).setOnClickListener(this);
        view.findViewById(R.id.label_fixed_text).setOnClickListener(this);
        // The show week and show date switches are registered as click targets, but onClick has no
        // case for their IDs, so a click there posts nothing; their state changes go through the
        // checked-change listeners.
        view.findViewById(R.id.label_show_week).setOnClickListener(this);
        view.findViewById(R.id.label_show_date).setOnClickListener(this);

        fixedText = (TextView) view.findViewById(R.id.fixed_text_content);
        weekText = (TextView) view.findViewById(R.id.label_week_text);
        // The week and date text rows open their own sub-settings when clicked.
        weekText.setOnClickListener(this);
        dateText = (TextView) view.findViewById(R.id.label_date_text);
        dateText.setOnClickListener(this);
        showWeekSwitch = (SwitchCompat) view.findViewById(R.id.label_show_week);
        showDateSwitch = (SwitchCompat) view.findViewById(R.id.label_show_date);

        durationInput = (EditText) view.findViewById(R.id.edit_text_duration);
        backgroundColorImage = (ImageView) view.findViewById(R.id.image_view_background_color);
        backgroundColorPrompt = (TextView) view.findViewById(R.id.background_color_prompt);
        timeZoneSpinner = (Spinner) view.findViewById(R.id.spinner_time_zone);
        // hour hand / minute hand / second hand
        hourHandColorImage = (ImageView) view.findViewById(R.id.image_view_hour_hand_color);
        hourHandColorPrompt = (TextView) view.findViewById(R.id.hour_hand_color_prompt);
        minuteHandColorImage = (ImageView) view.findViewById(R.id.image_view_minute_hand_color);
        minuteHandColorPrompt = (TextView) view.findViewById(R.id.minute_hand_color_prompt);
        secondHandColorImage = (ImageView) view.findViewById(R.id.image_view_second_hand_color);
        secondHandColorPrompt = (TextView) view.findViewById(R.id.second_hand_color_prompt);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fills the views first, then attaches listeners, so the initial values do not post events
        // or overwrite the item.
        bindItem();

        bindListeners();
    }

    /**
     * Posts an event naming which setting to open and carrying the item; the receiver edits the
     * same object this fragment holds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Background and hand colors are chosen through PickColor events.
            case R.id.label_background_color:
                EventBus.getDefault().post(new PickColor(PickColor.ACTION_BACKGROUND_COLOR, item));
                break;
            // Scales, fixed text, week text and date text are opened through SubConfig events.
            case R.id.label_hour_scale:
                EventBus.getDefault().post(new SubConfig(SubConfig.CONFIG_ANALOG_HOUR_SCALE, item));
                break;
            case R.id.label_minute_scale:
                EventBus.getDefault().post(new SubConfig(SubConfig.CONFIG_ANALOG_MINUTE_SCALE, item));
                break;
            case R.id.label_hour_hand_color:
                EventBus.getDefault().post(new PickColor(PickColor.ACTION_HOUR_HAND_COLOR, item));
                break;
            case R.id.label_minute_hand_color:
                EventBus.getDefault().post(new PickColor(PickColor.ACTION_MINUTE_HAND_COLOR, item));
                break;
            case R.id.label_second_hand_color:
                EventBus.getDefault().post(new PickColor(PickColor.ACTION_SECOND_HAND_COLOR, item));
                break;
            case R.id.label_fixed_text:
                EventBus.getDefault().post(new SubConfig(SubConfig.CONFIG_FIXED_TEXT, item));
                break;
            case R.id.label_week_text:
                EventBus.getDefault().post(new SubConfig(SubConfig.CONFIG_ANALOG_CLOCK_WEEK, item));
                break;
            case R.id.label_date_text:
                EventBus.getDefault().post(new SubConfig(SubConfig.CONFIG_ANALOG_CLOCK_DATE, item));
                break;
        }
    }
}
