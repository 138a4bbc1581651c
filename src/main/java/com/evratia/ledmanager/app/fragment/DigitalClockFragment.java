/*
 * Edits the digital-clock settings of the item shown in one region of a program: style, font, text
 * size, duration, time zone, colors, fixed text, and the bit flags that choose hour format, year
 * format, layout and shown content. onCreateView looks up the widgets. onActivityCreated then runs
 * bindData to load the item's current values into them, and only afterwards runs bindListeners, so
 * the initial setText, setSelection and setChecked calls reach no listener. Each listener writes
 * its change straight into the shared item. Most then post an ItemDigitalClockNotify on EventBus
 * and ask AdvancedActivity to redraw the region. The int field flags is a working copy of the
 * item's showFlags string, and every switch and the content dialog keep it in step.
 */
package com.evratia.ledmanager.app.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemDigitalClockNotify;
import com.evratia.ledmanager.app.model.PickColor;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.ui.ColorSeekBar;
import com.evratia.ledmanager.util.CommonUtils;
import com.evratia.ledmanager.util.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class DigitalClockFragment extends Fragment implements View.OnClickListener{

    // bit flag for each entry of the content dialog, in list order
    private static final int[] CONTENT_FLAGS = new int[]{0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x200};

    /**
     * This field is set only by the one-argument constructor and is read first in bindData, so it
     * must be set before onActivityCreated runs.
     */
    private EditRegionInfo regionInfo;
    private PreferenceHelper prefs;
    /**
     * This is the clock item inside the region, not a copy. Every listener writes into it
     * directly, so changes are visible to the region without a copy-back step.
     */
    private ProgramForGson.Item item;
    /**
     * Holds the checked state handed to the content dialog; syncContentChecked rebuilds it from
     * flags before each showing.
     */
    private boolean[] contentChecked;
    /**
     * Holds item.DigitalClock.showFlags parsed as an int. The switches write it back to the item
     * at once. Content-dialog toggles change it at once but reach the item only on OK; Cancel or
     * dismissal reloads it from the item.
     */
    private int flags;
    /**
     * Holds the rows from CommonUtils.loadTimeZones. Each map is read for the keys name and utc
     * (shown in the row), value (stored in item.TimeZone) and id (matched against the device's
     * zone).
     */
    List<Map<String,Object>> timeZones;

    private Spinner styleSpinner;
    private Spinner typefaceSpinner;
    private ColorSeekBar textSizeBar;
    private TextView scaleText;
    private EditText durationEdit;
    private Spinner timeZoneSpinner;
    private ImageView fontColorImage;
    private TextView fontColorPrompt;
    private ImageView backColorImage;
    private TextView backColorPrompt;

    private SwitchCompat hoursFormatSwitch;
    private SwitchCompat yearsFormatSwitch;
    private SwitchCompat sectionFormatSwitch;
    private TextView fixedTextView;
    private EditText fixedTextEdit;
    /**
     * Built on the first click and reused on later clicks.
     */
    private AlertDialog fixedTextDialog;

    public DigitalClockFragment() {
    }

    public DigitalClockFragment(EditRegionInfo info) {
        this.regionInfo = info;
    }

    /**
     * Copies the current item into the widgets. This runs before bindListeners, so none of these
     * changes is treated as a user edit.
     */
    private void bindData() {
        item = regionInfo.getRegion().items.get(regionInfo.getDisplayChild());
        // showFlags is a decimal string, and Integer.parseInt throws on anything that is not a
        // number.
        flags = Integer.parseInt(item.DigitalClock.showFlags);

        contentChecked = new boolean[CONTENT_FLAGS.length];

        timeZones = new ArrayList<>();

        prefs = PreferenceHelper.getInstance(getContext(), "");

        //clock style
        ArrayAdapter<CharSequence> styleAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.digital_clock_style, android.R.layout.simple_spinner_item);
        styleAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        styleSpinner.setAdapter(styleAdapter);
        // Passing false skips the selection animation. The stored dateStyle is 1-based;
        // getStyleSelection converts it to the 0-based spinner position.
        styleSpinner.setSelection(getStyleSelection(), false);

        //clock font
        ArrayAdapter<CharSequence> typefaceAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.font_family, android.R.layout.simple_spinner_item);
        typefaceAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        typefaceSpinner.setAdapter(typefaceAdapter);
        typefaceSpinner.setSelection(fontNameToIndex(item.DigitalClock.FontName), false);

        //text size
        textSizeBar.setMax(256);
        // The stored font size is shown both as text and on the bar, whose maximum was just set to
        // 256.
        scaleText.setText(String.valueOf(Integer.valueOf(item.DigitalClock.fontSize)));
        textSizeBar.setProgress(Integer.valueOf(item.DigitalClock.fontSize));
        //duration
        String durationString = String.valueOf(Long.valueOf(item.Duration) / 100);
        // Duration is stored in hundredths of the shown unit, and integer division drops the rest.
        // For example, a stored "500" or "550" is shown as 5. afterTextChanged multiplies by 100
        // on the way back.
        durationEdit.setText(durationString);
        //time zone
        timeZones = CommonUtils.loadTimeZones(getContext());
        SimpleAdapter timeZoneAdapter = new SimpleAdapter(getContext(),
                timeZones, R.layout.item_timezone_spinner,
                new String[]{"name", "utc"},
                new int[]{R.id.timezone_display_name, R.id.time_zone_utc});
        timeZoneSpinner.setAdapter(timeZoneAdapter);
        // The spinner position last picked is kept in preferences under time_zone_display. It is
        // reused only while that row's value still equals the item's zone. Otherwise
        // getTimeZoneSelection looks for the device's default zone.
        int tzIndex = prefs.getInt("time_zone_display", 0);
        if(timeZones.get(tzIndex).get("value").equals(item.TimeZone)) {
            timeZoneSpinner.setSelection(tzIndex, false);
        }
        else
            timeZoneSpinner.setSelection(getTimeZoneSelection(), false);

        //clock font color
        if (Color.alpha((int) Long.parseLong(item.DigitalClock.textColor)) == 0) {
            // textColor is a decimal string of an ARGB value. It is parsed as a long and cast to
            // int so that values above 0x7FFFFFFF fit. For example, 4294901760 is 0xFFFF0000,
            // which becomes int -65536 with alpha 255 and shows as a red swatch. Alpha 0 shows the
            // checkerboard and the transparent label instead.
            fontColorImage.setImageResource(R.drawable.ic_checkerboard);
            fontColorPrompt.setText(getString(R.string.str_transparent));
        }
        else {
            fontColorImage.setImageDrawable(new ColorDrawable((int) Long.parseLong(item.DigitalClock.textColor)));
            fontColorPrompt.setText("");
        }
        //background color
        if (Color.alpha(CommonUtils.parseColor(item.getBackColor())) == 0) {
            // The background color is parsed by CommonUtils.parseColor, and the same alpha-zero
            // rule chooses between the checkerboard and a swatch.
            backColorImage.setImageResource(R.drawable.ic_checkerboard);
            backColorPrompt.setText(getString(R.string.str_transparent));
        }
        else {
            backColorImage.setImageDrawable(new ColorDrawable(CommonUtils.parseColor(item.getBackColor())));
            backColorPrompt.setText("");
        }
        //clk_text
        fixedTextView.setText(item.Text);
        //clock hours mode
        if ((flags & 0x800) == 0x800) {
            // Bit 0x800 set means 24-hour display.
            hoursFormatSwitch.setChecked(true);
            hoursFormatSwitch.setText(R.string.str_hours_format_24);
        }
        else {
            hoursFormatSwitch.setChecked(false);
            hoursFormatSwitch.setText(R.string.str_hours_format_12);
        }
        //clock year show mode
        if ((flags & 0x1000) != 0x1000) {
            // The year bit is inverted. With 0x1000 clear, the year shows four digits and the
            // switch is checked; with it set, the year shows two digits.
            yearsFormatSwitch.setChecked(true);
            yearsFormatSwitch.setText(R.string.str_years_format_yyyy);
        }
        else {
            yearsFormatSwitch.setChecked(false);
            yearsFormatSwitch.setText(R.string.str_years_format_yy);
        }
        //clock section mode
        if ((flags & 0x2000) == 0x2000) {
            // Bit 0x2000 set means the clock is drawn on several lines.
            sectionFormatSwitch.setChecked(true);
            sectionFormatSwitch.setText(R.string.str_clock_multi_line);
        }
        else {
            sectionFormatSwitch.setChecked(false);
            sectionFormatSwitch.setText(R.string.str_clock_single_line);
        }
    }

    /**
     * Attaches listeners that write each edit into item. The style and time-zone spinners compare
     * the new value with the stored one first, so a spinner reporting its current selection posts
     * nothing.
     */
    private void bindListeners() {
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only a real change stores the new 1-based style, posts code 4 and redraws;
                // picking the current style again does nothing.
                if (!item.DigitalClock.dateStyle.equals(styleIndexToValue(position))) {
                    item.DigitalClock.dateStyle = styleIndexToValue(position);
                    EventBus.getDefault().post(new ItemDigitalClockNotify(4));
                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                            regionInfo.getRegion(), 9);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        typefaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // There is no equality check here. Every selection report, including one for the
                // current font, rewrites FontName and redraws the region.
                item.DigitalClock.FontName = fontIndexToName(position);
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                        regionInfo.getRegion(), 9);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each step of a drag updates the stored size and the label and posts code 2.
                    // The region redraw waits for onStopTrackingTouch, so it runs once per drag.
                    item.DigitalClock.fontSize = String.valueOf(progress);
                    scaleText.setText(String.valueOf(progress));
                    EventBus.getDefault().post(new ItemDigitalClockNotify(2));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                        regionInfo.getRegion(), 9);
            }
        });
        durationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while the field has focus are applied, so programmatic text
                // changes do not write back. Empty text is ignored. The limit of fewer than 12
                // digits keeps the value times 100 well inside a long. For example, typing 7
                // stores "700", and typing 0 is raised to 1 and stored as "100".
                if (durationEdit.hasFocus() && !"".equals(s.toString()) && s.length() < 12) {
                    if (Long.valueOf(s.toString()) == 0){
                        item.Duration = "1";
                        item.Duration = String.valueOf(Long.valueOf(item.Duration) * 100);
                    }
                    else {
                        item.Duration = String.valueOf(Long.valueOf(s.toString()) * 100);
                    }

                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 9);
                }
            }
        });
        timeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is saved on every selection, even when it matches the current zone,
                // so bindData can restore this exact row next time.
                prefs.putInt("time_zone_display", position);

                // Only a different zone updates item.TimeZone, posts code 3 and redraws.
                if(!timeZones.get(position).get("value").equals(item.TimeZone)) {
                    item.TimeZone = (String) timeZones.get(position).get("value");
                    EventBus.getDefault().post(new ItemDigitalClockNotify(3));
                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                            regionInfo.getRegion(), 9);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        hoursFormatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking sets the 24-hour bit. Unchecking XORs it away, which clears it because
                // the switch state has mirrored the bit since bindData. In both cases flags is
                // written to showFlags, code 5 is posted and the region is redrawn.
                if (isChecked) {
                    flags |= 0x800;
                    hoursFormatSwitch.setText(R.string.str_hours_format_24);
                }
                else {
                    flags ^= 0x800;
                    hoursFormatSwitch.setText(R.string.str_hours_format_12);
                }
                item.DigitalClock.showFlags = String.valueOf(flags);
                EventBus.getDefault().post(new ItemDigitalClockNotify(5));
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                        regionInfo.getRegion(), 9);
            }
        });

        yearsFormatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This switch is inverted, as in bindData: unchecked means a two-digit year and
                // sets 0x1000, and checked XORs the bit back off.
                if (!isChecked) {
                    flags |= 0x1000;
                    yearsFormatSwitch.setText(R.string.str_years_format_yy);
                }
                else {
                    flags ^= 0x1000;
                    yearsFormatSwitch.setText(R.string.str_years_format_yyyy);
                }
                item.DigitalClock.showFlags = String.valueOf(flags);
                EventBus.getDefault().post(new ItemDigitalClockNotify(5));
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                        regionInfo.getRegion(), 9);
            }
        });

        sectionFormatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Follows the same pattern for the 0x2000 multi-line bit.
                if (isChecked) {
                    flags |= 0x2000;
                    sectionFormatSwitch.setText(R.string.str_clock_multi_line);
                }
                else {
                    flags ^= 0x2000;
                    sectionFormatSwitch.setText(R.string.str_clock_single_line);
                }
                item.DigitalClock.showFlags = String.valueOf(flags);
                EventBus.getDefault().post(new ItemDigitalClockNotify(5));
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                        regionInfo.getRegion(), 9);
            }
        });
    }

    /**
     * Shows a multi-choice list of content parts, one for each CONTENT_FLAGS entry. Each toggle
     * edits flags at once. OK copies flags to showFlags, posts code 5 and redraws. Cancel, the
     * back key and an outside touch reparse showFlags, which drops the toggles.
     */
    private void showContentDialog() {
        // This call must come first, because the builder takes this array as the initial checks.
        // For example, flags 0x805 checks entries 0 and 2 (bits 0x1 and 0x4) and leaves the 0x800
        // hour bit untouched.
        syncContentChecked();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.str_content))
                .setMultiChoiceItems(getResources().getStringArray(R.array.digital_clock_content), contentChecked, new android.content.DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            flags |= CONTENT_FLAGS[which];
                        }
                        else {
                            // Unchecking is only possible for an entry that was checked, and its
                            // bit is then set, so XOR clears it.
                            flags ^= CONTENT_FLAGS[which];
                        }
                    }
                });
        builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                item.DigitalClock.showFlags = String.valueOf(flags);
                EventBus.getDefault().post(new ItemDigitalClockNotify(5));
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                        regionInfo.getRegion(), 9);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                flags = Integer.parseInt(item.DigitalClock.showFlags);
            }
        });
        // The back key and a touch outside cancel the dialog, which discards the toggles as Cancel
        // does.
        builder.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                flags = Integer.parseInt(item.DigitalClock.showFlags);
            }
        });
        builder.create().show();
    }

    /**
     * Sets each slot to whether its CONTENT_FLAGS bit is set in flags.
     */
    private void syncContentChecked() {
        for (int i = 0; i < contentChecked.length; i++) {
            contentChecked[i] = (flags & CONTENT_FLAGS[i]) == CONTENT_FLAGS[i];
        }
    }

    /**
     * The dialog is built once. Its EditText comes from a layout id passed to setView and can only
     * be found once the dialog is shown, so the lookup follows show() and the result is kept for
     * later calls. Each opening refills the field with item.Text, so text typed before a Cancel is
     * not kept.
     */
    private void showFixedTextDialog() {
        if (fixedTextDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.str_fixed_text))
                    .setView(R.layout.dialog_input_clock_text);
            builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    // OK stores the typed text, updates the label and redraws. Cancel has no
                    // listener and leaves the item unchanged.
                    item.Text = fixedTextEdit.getText().toString();
                    fixedTextView.setText(item.Text);
                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                            regionInfo.getRegion(), 9);
                }
            }).setNegativeButton(android.R.string.cancel, null);
            fixedTextDialog = builder.create();
        }
        fixedTextDialog.show();
        if (fixedTextEdit == null) {
            fixedTextEdit = (EditText) fixedTextDialog.findViewById(R.id.edit_text_clock_content);
        }
        if (fixedTextEdit != null) {
            fixedTextEdit.setText(item.Text);
        }
    }

    /**
     * dateStyle is 1-based and spinner positions are 0-based, so "1" selects position 0.
     * styleIndexToValue does the reverse.
     */
    private int getStyleSelection() {
        return Integer.valueOf(item.DigitalClock.dateStyle) - 1;
    }

    /**
     * Returns the first row whose id equals the device's default zone id, or 0 when no row matches
     * or the list is empty.
     */
    private int getTimeZoneSelection() {
        TimeZone defaultTimeZone = TimeZone.getDefault();
        for (int i = 0; i < timeZones.size(); i++) {
            if (timeZones.get(i).get("id").equals(defaultTimeZone.getID())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps the stored font name to a spinner position. The default label shares the branch with
     * "default", so any unlisted name selects position 0. The positions have to follow the
     * font_family array that the spinner shows.
     */
    private int fontNameToIndex(String str) {
        switch (str) {
            default:
            case "default":
                return 0;
            case "宋体":
                return 1;
            case "黑体":
                return 2;
            case "隶书":
                return 3;
            case "楷体":
                return 4;
            case "仿宋":
                return 5;
        }
    }

    private String styleIndexToValue(int position) {
        return String.valueOf(position + 1);
    }

    /**
     * This is the inverse of fontNameToIndex; a position outside 0 to 5 falls to the default label
     * and stores "default".
     */
    private String fontIndexToName(int position) {
        switch (position) {
            default:
            case 0:
                return "default";
            case 1:
                return "宋体";
            case 2:
                return "黑体";
            case 3:
                return "隶书";
            case 4:
                return "楷体";
            case 5:
                return "仿宋";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views and hooks up the four clickable labels here; values and listeners
        // are added in onActivityCreated.
        View rootView = inflater.inflate(R.layout.tab_digital_clock_fragment, container, false);
        rootView.findViewById(R.id.label_font_color).setOnClickListener(this);
        rootView.findViewById(R.id.label_background_color).setOnClickListener(this);
        rootView.findViewById(R.id.label_show_content).setOnClickListener(this);
        rootView.findViewById(R.id.label_static_text).setOnClickListener(this);
        styleSpinner = (Spinner) rootView.findViewById(R.id.spinner_digital_clock_style);
        typefaceSpinner = (Spinner) rootView.findViewById(R.id.spinner_typeface);
        textSizeBar = (ColorSeekBar) rootView.findViewById(R.id.seek_bar_text_size);
        scaleText = (TextView) rootView.findViewById(R.id.text_view_scale);
        durationEdit = (EditText) rootView.findViewById(R.id.edit_text_duration);
        timeZoneSpinner = (Spinner) rootView.findViewById(R.id.spinner_time_zone);
        fontColorImage = (ImageView) rootView.findViewById(R.id.image_view_font_color);
        fontColorPrompt = (TextView) rootView.findViewById(R.id.font_color_prompt);
        backColorImage = (ImageView) rootView.findViewById(R.id.image_view_background_color);
        backColorPrompt = (TextView) rootView.findViewById(R.id.background_color_prompt);
        hoursFormatSwitch = (SwitchCompat) rootView.findViewById(R.id.clock_hours_format);
        yearsFormatSwitch = (SwitchCompat) rootView.findViewById(R.id.clock_years_format);
        sectionFormatSwitch = (SwitchCompat) rootView.findViewById(R.id.clock_section_format);
        fixedTextView = (TextView) rootView.findViewById(R.id.fixed_text_content);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindData must run before bindListeners so that loading values does not write back to the
        // item.
        bindData();
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Color picking is handed off by posting a PickColor with an action code and the item on
        // EventBus; the content and fixed-text dialogs are handled in this class.
        switch (v.getId()) {
            case R.id.label_font_color:
                PickColor fontColor = new PickColor(PickColor.ACTION_DIGITAL_CLOCK_TEXT_COLOR, item);
                EventBus.getDefault().post(fontColor);
                break;
            case R.id.label_background_color:
                PickColor backColor = new PickColor(PickColor.ACTION_BACKGROUND_COLOR, item);
                EventBus.getDefault().post(backColor);
                break;
            case R.id.label_show_content:
                showContentDialog();
                break;
            case R.id.label_static_text:
                showFixedTextDialog();
                break;
        }
    }
}
