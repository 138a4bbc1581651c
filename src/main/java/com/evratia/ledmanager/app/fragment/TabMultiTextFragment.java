/*
 * Edits the display settings of one text item in an LED program region and writes each change
 * straight back into that item. onCreateView binds the widgets, then onActivityCreated runs
 * initSingleLine, populateViews and setListeners in that order. populateViews copies the item's
 * string-encoded values into spinners, edit fields, the font seek bar, color swatches and the
 * alignment radios. The listeners later parse user input back into those same string fields. Most
 * of them then call AdvancedActivity.updateRegion so the region is redrawn, and some also post
 * EventBus notifications. The shared state is the item reference, which is the element held in the
 * region's item list, so no separate save step exists.
 */
package com.evratia.ledmanager.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.PickColor;
import com.evratia.ledmanager.app.model.ScrollLineTextItemNotify;
import com.evratia.ledmanager.app.model.TextItemContentChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.ui.ColorSeekBar;
import com.evratia.ledmanager.util.CommonUtils;

public class TabMultiTextFragment extends Fragment {
    /**
     * Source of the region being edited; only the two-argument constructor sets it, and
     * populateViews, the listeners and initSingleLine all dereference it.
     */
    private EditRegionInfo regionInfo;
    /**
     * Index into the region's item list, copied from regionInfo.displayChild when the views are
     * populated.
     */
    private int displayIndex;
    /**
     * The region's current item, taken by reference from the region's list, so every listener
     * write changes the region data directly.
     */
    private ProgramForGson.Item item;
    private RelativeLayout enterTimeLayout, stayTimeLayout;
    private LinearLayout playModeLayout, showStyleLayout, scrollSpeedLayout, effectSpinnerLayout;
    private RelativeLayout timeCountLayout;
    private LinearLayout alignTypeLayout;
    private Spinner showStyleSpinner, fontSpinner, scrollSpeedSpinner;
    private Spinner playModeSpinner;

    private Spinner effectSpinner;
    private TextView timeCountLabel, unitLabel;
    private TextView scaleText;
    private TextView fontSizeLabel;
    private EditText enterTimeEdit, stayTimeEdit;
    private EditText timeCountEdit;
    private ColorSeekBar fontSeekBar;

    private RelativeLayout fontColorLayout, backgroundColorLayout;
    private ImageView fontColorImage, backgroundColorImage;
    private TextView fontColorPrompt, backgroundColorPrompt;

    private RadioGroup alignRadioGroup;

    /**
     * maxProgress is the font seek bar ceiling used only for single-line scroll regions; other
     * regions use a fixed 200.
     */
    public TabMultiTextFragment(EditRegionInfo regionInfo, int maxProgress) {
        this.regionInfo = regionInfo;
        this.maxProgress = maxProgress;
    }

    /**
     * Leaves regionInfo null and maxProgress at 0, so onActivityCreated can only work on an
     * instance built with the other constructor.
     */
    public TabMultiTextFragment() {
    }

    /**
     * Seek bar maximum for single-line regions, applied in populateViews and later replaceable
     * through setMaxProgress.
     */
    private int maxProgress;
    /**
     * Null until initSingleLine runs; populateViews and setMaxProgress unbox it, so they need
     * initSingleLine to have run first.
     */
    private Boolean singleLine;

    /**
     * True only when the region type string is exactly "singleline_scroll"; any other type,
     * including a different case, is treated as multi-line.
     */
    private void initSingleLine(){
        singleLine = regionInfo.getRegion().type.equals("singleline_scroll");
    }

    private void populateViews() {
        // based on displayChild to get item config
        displayIndex = regionInfo.displayChild;
        Log.d("TabMultiTextFragment", displayIndex + "");

        Log.d("TabMultiTextFragment", "size" + regionInfo.getRegion().items.size());
        // displayChild must be a valid index into items, or get throws IndexOutOfBoundsException.
        item = regionInfo.getRegion().items.get(displayIndex);
        // show or update view based on edit data
        // splinner adapter
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.multi_line_text_show_style, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        showStyleSpinner.setAdapter(adapter);

        // font family adapter
        ArrayAdapter fontAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.font_family, android.R.layout.simple_spinner_item);
        fontAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        fontSpinner.setAdapter(fontAdapter);

        // scroll speed adapter
        ArrayAdapter speedAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.scroll_speed_mode, android.R.layout.simple_spinner_item);
        speedAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        // The selection below falls back to position 1 when Speed is empty; a non-empty value that
        // getSpeedIndex does not know maps to position 0.
        scrollSpeedSpinner.setAdapter(speedAdapter);
        // set value after set spinner adapter
        scrollSpeedSpinner.setSelection(TextUtils.isEmpty(item.Speed) ? 1 : getSpeedIndex(item.Speed), false);

        // effect spinner adapter
        ArrayAdapter effectAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.special_transition, android.R.layout.simple_spinner_item);
        effectAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        effectSpinner.setAdapter(effectAdapter);
        // inEffect.type must hold a decimal index into the transition list; Integer.valueOf throws
        // on null or non-numeric text.
        effectSpinner.setSelection(Integer.valueOf(item.inEffect.type));

        // play mode adapter
        ArrayAdapter playModeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.play_mode_family, android.R.layout.simple_spinner_item);
        playModeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        playModeSpinner.setAdapter(playModeAdapter);
        // An empty IsScrollByTime defaults to position 1, the by-time mode; otherwise the stored
        // digit is used as the position.
        playModeSpinner.setSelection(TextUtils.isEmpty(item.IsScrollByTime) ? 1 : Integer.valueOf(item.IsScrollByTime), false);
        // Position 0 means by-count, so the label, the field and the unit all switch together. For
        // example, IsScrollByTime "1" with PlayLength "30000" shows 30 with the seconds unit,
        // while "0" shows RepeatCount with the loop unit.
        timeCountLabel.setText(playModeSpinner.getSelectedItemPosition() == 0 ? R.string.str_by_count : R.string.str_by_time);
        timeCountEdit.setText(playModeSpinner.getSelectedItemPosition() == 0 ? item.RepeatCount : String.valueOf(toSeconds(item.PlayLength)));
        unitLabel.setText(playModeSpinner.getSelectedItemPosition() == 0 ? R.string.loop : R.string.second_unit);

        // 靜態文字(非單行文字)時,選單可設定是否滾動
        // 單行文字: "只滾動"
        if (singleLine) {
            // Single-line regions are always scrolling, so IsScroll is forced to "1" and the style
            // menu is hidden rather than offered.
            item.IsScroll = "1";
            showStyleSpinner.setSelection(1, false);
            showStyleLayout.setVisibility(View.GONE);
            // Max font size
            fontSeekBar.setMax(maxProgress);
            fontSizeLabel.setText(getString(R.string.program_size));
        } else {
            // A null IsScroll means static text (position 0); a present value must be a decimal
            // index.
            showStyleSpinner.setSelection(item.IsScroll == null ? 0 : Integer.valueOf(item.IsScroll), false);
            showStyleLayout.setVisibility(View.VISIBLE);
            fontSeekBar.setMax(200);

            fontSizeLabel.setText(getString(R.string.str_font_size));
        }
        // getSelectedItemPosition already returns the position just set above, so the layout
        // follows the forced or stored style before any listener exists.
        if (showStyleSpinner.getSelectedItemPosition() == 0) {
            showStaticLayout();
        } else {
            showScrollLayout();
        }

        // show data
        long enterTime = toTenthsOfSecond(item.inEffect.time);
        // The fields are filled before setListeners attaches the text watchers, so these setText
        // calls do not write back into the item.
        enterTimeEdit.setText(String.valueOf(enterTime));

        // Same scale as the enter time: a stored "2500" shows 25, and "2599" also shows 25 because
        // the division truncates.
        long stayTime = toTenthsOfSecond(item.MultiPicInfo.stayTime);
        stayTimeEdit.setText(String.valueOf(stayTime));
        // font size progress 、 font color 、background color
        int fontSize = Integer.valueOf(item.LogFont.height);

        // LogFont.height must be a decimal integer. Because setMax ran first, a height above the
        // maximum shows in the text but is clamped by the seek bar.
        scaleText.setText(String.valueOf(fontSize));
        fontSeekBar.setProgress(fontSize);
        // set font family
        fontSpinner.setSelection(getFontIndex(item.LogFont.faceName), false);

        // set font color
        int fontColor = CommonUtils.parseColor(item.TextColor);
        // A fully transparent color, alpha 0, shows the checkerboard image with the transparent
        // label; any other alpha shows a solid swatch and clears the label.
        if ((Color.alpha(fontColor) == 0)) {
            fontColorImage.setImageResource(R.drawable.ic_checkerboard);
            fontColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            fontColorImage.setImageDrawable(new ColorDrawable(fontColor));
            fontColorPrompt.setText("");
        }

        // set background color
        if ((Color.alpha(CommonUtils.parseColor(item.getBackColor())) == 0)) {
            // The background color follows the same alpha rule as the font color above.
            backgroundColorImage.setImageResource(R.drawable.ic_checkerboard);
            backgroundColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            backgroundColorImage.setImageDrawable(new ColorDrawable(CommonUtils.parseColor(item.getBackColor())));
            backgroundColorPrompt.setText("");
        }
        // set alignment type
        if (item.CenteralAlign != null) {
            // Only "0", "1" and "2" check a radio button; a null or any other value leaves the
            // group as the layout inflated it.
            switch (item.CenteralAlign) {
                case "0":
                    alignRadioGroup.check(R.id.format_align_left);
                    break;
                case "1":
                    alignRadioGroup.check(R.id.format_align_center);
                    break;
                case "2":
                    alignRadioGroup.check(R.id.format_align_right);
                    break;
            }
        }
    }

    /**
     * Runs after populateViews, so the values loaded there are already in place when the handlers
     * below are attached.
     */
    private void setListeners() {
        // 字體大小seekbar
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The boolean flag is ignored, so progress changes made in code, such as a clamp
                // from setMax, also overwrite the stored height and post both events.
                item.LogFont.height = String.valueOf(seekBar.getProgress());
                scaleText.setText(String.valueOf(seekBar.getProgress()));
                org.greenrobot.eventbus.EventBus.getDefault().post(new TextItemContentChangedNotify(seekBar.getProgress()));
                // 單行時，以文字狀態表示改變字體大小
                org.greenrobot.eventbus.EventBus.getDefault().post(new ScrollLineTextItemNotify());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Redrawing waits until the drag ends, so one updateRegion call follows a whole drag
            // instead of one per step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 更新view
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 7);
            }
        });
        // Show style spinner listener
        showStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The value is assigned again in each branch below with the same "0" or "1"
                // result.
                item.IsScroll = String.valueOf(position);
                if (position == 0) {
                    showStaticLayout();
                    item.IsScroll = "0";
                    // showStaticLayout has just hidden the enter-time row, so this line must come
                    // after it. The row is shown again only when a non-zero effect is selected.
                    enterTimeLayout.setVisibility(effectSpinner.getSelectedItemPosition() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    showScrollLayout();
                    item.IsScroll = "1";
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new TextItemContentChangedNotify());
                // 更新view
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 7);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Play mode spinner listener
        playModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the mode as its position digit, the same encoding populateViews reads
                // with Integer.valueOf.
                item.IsScrollByTime = String.valueOf(position);
                timeCountLabel.setText(position == 0 ? R.string.str_by_count : R.string.str_by_time);
                unitLabel.setText(position == 0 ? R.string.loop : R.string.second_unit);
                // Switching mode reloads the field from the item. That setText fires the
                // timeCountEdit watcher, which leaves the stored value as it is.
                timeCountEdit.setText(position == 0 ? item.RepeatCount : String.valueOf(toSeconds(item.PlayLength)));
                // 更新view
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 7);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Scroll mode spinner listener
        scrollSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the spinner's display text, not its index; populateViews turns it back
                // into a position through getSpeedIndex, which only knows "30", "60", "120", "180"
                // and "240".
                item.Speed = scrollSpeedSpinner.getSelectedItem().toString();
                // 更新view
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 7);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Font family spinner listener
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position and name are converted through getFontName, the inverse of
                // getFontIndex, so a saved face restores to the same spinner row.
                item.LogFont.faceName = getFontName(position);
                Log.i("fontSpinner", "fontSpinner");

                // 更新view
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 7);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 滾動時間/次數
        timeCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and text of 12 or more characters are skipped, leaving the stored
                // value unchanged. The 11-character limit keeps Long parsing and the
                // multiplication by 1000 within long range.
                if ("".equals(s.toString()) || s.length() >= 12) {
                    return;
                }
                // The branch follows the current play mode. In count mode, the raw text is stored
                // as RepeatCount without parsing.
                if (playModeSpinner.getSelectedItemPosition() == 0) {
                    // 滚动次数
                    item.RepeatCount = s.toString();
                } else {
                    // 此时为秒处理
                    long second = Long.valueOf(s.toString());
                    // The factor is 1000, matching toSeconds. For example, 30 s is stored as
                    // "30000". The seconds already shown keep the stored length: "1500" shows 1.
                    long millisecond = second * 1000;
                    if (second != toSeconds(item.PlayLength)) {
                        item.PlayLength = String.valueOf(millisecond);
                    }
                }
                // 更新view
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 7);
            }
        });
        // Special effects listener
        effectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides the enter-time row, since the entry time is only edited when an
                // effect is chosen.
                if (position == 0) {
                    enterTimeLayout.setVisibility(View.GONE);
                } else {
                    enterTimeLayout.setVisibility(View.VISIBLE);
                }
                // Stored as a decimal string, the form populateViews reads back with
                // Integer.valueOf. This listener does not request a redraw.
                item.inEffect.type = position + "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 入场时间
        enterTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The length and emptiness guard matches the other numeric fields.
                if ("".equals(s.toString()) || s.length() >= 12) {
                    return;
                }
                // 此时为秒处理
                long entryTime = Long.valueOf(s.toString()) * 100;
                // Stored at 100 times the typed value, the inverse of toTenthsOfSecond. For example,
                // 5 becomes "500". No redraw follows.
                item.inEffect.time = String.valueOf(entryTime);

            }
        });
        // 停留时间
        stayTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same guard as above applies here, so clearing the field keeps the previous
                // stay time.
                if ("".equals(s.toString()) || s.length() >= 12) {
                    return;
                }
                // 此时为秒处理
                long stayTime = Long.valueOf(s.toString()) * 100;
                // Stored at 100 times the typed value; for example, 25 becomes "2500". Unlike the
                // enter time, a redraw follows.
                item.MultiPicInfo.stayTime = String.valueOf(stayTime);
                // 更新view
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 7);
            }
        });
        // 字体颜色选择对话框
        fontColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts a PickColor event carrying the action and this item; this listener
                // does not change the colors or the swatches itself.
                PickColor event = new PickColor(PickColor.ACTION_TEXT_COLOR, item);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });
        // 背景颜色选择对话框
        backgroundColorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickColor event = new PickColor(PickColor.ACTION_BACKGROUND_COLOR, item);
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        });
        // 文本对齐方式
        alignRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the three buttons, including the -1 reported when the check is
                // cleared, falls back to left alignment "0".
                switch (checkedId) {
                    case R.id.format_align_left:
                        item.CenteralAlign = "0";
                        break;
                    case R.id.format_align_center:
                        item.CenteralAlign = "1";
                        break;
                    case R.id.format_align_right:
                        item.CenteralAlign = "2";
                        break;
                    default:
                        item.CenteralAlign = "0";
                        break;
                }
                // send event
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 7);
                // The region is redrawn before the content-changed notification is posted.
                org.greenrobot.eventbus.EventBus.getDefault().post(new TextItemContentChangedNotify());

            }
        });


    }

    /**
     * Scroll mode shows play mode, the time/count field and speed, and hides the stay time and
     * alignment. The effect row is hidden in both modes.
     */
    private void showScrollLayout() {
        effectSpinnerLayout.setVisibility(View.GONE);
        enterTimeLayout.setVisibility(View.GONE);
        stayTimeLayout.setVisibility(View.GONE);
        playModeLayout.setVisibility(View.VISIBLE);
        timeCountLayout.setVisibility(View.VISIBLE);
        alignTypeLayout.setVisibility(View.GONE);
        scrollSpeedLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Static mode is the reverse: stay time and alignment are shown, and play mode, time/count and
     * speed are hidden.
     */
    private void showStaticLayout() {
        effectSpinnerLayout.setVisibility(View.GONE);
        enterTimeLayout.setVisibility(View.GONE);
        stayTimeLayout.setVisibility(View.VISIBLE);
        playModeLayout.setVisibility(View.GONE);
        timeCountLayout.setVisibility(View.GONE);
        alignTypeLayout.setVisibility(View.VISIBLE);
        scrollSpeedLayout.setVisibility(View.GONE);
    }

    /**
     * Integer division by 100 truncates: "550" gives 5. Long.valueOf throws NumberFormatException
     * on null, empty or non-numeric text.
     */
    private long toTenthsOfSecond(String s) {
        return Long.valueOf(s) / 100;
    }

    /**
     * Integer division by 1000 truncates: "30999" gives 30. It has the same parsing rule as above.
     */
    private long toSeconds(String s) {
        return Long.valueOf(s) / 1000;
    }

    /**
     * Maps spinner rows 0 to 5 to stored face names; any other position returns "default".
     */
    private String getFontName(int position) {
        String fontName = "default";
        switch (position) {
            case 0:
                fontName = "default";
                break;
            case 1:
                fontName = "宋体";
                break;
            case 2:
                fontName = "黑体";
                break;
            case 3:
                fontName = "隶书";
                break;
            case 4:
                fontName = "楷体";
                break;
            case 5:
                fontName = "仿宋";
                break;
        }
        return fontName;
    }

    /**
     * A name not in the table returns 0, the default row, so an unknown saved face shows as
     * default. A null name throws, because switch on a String requires a non-null value.
     */
    private int getFontIndex(String fontName) {
        int index = 0;
        switch (fontName) {
            case "default":
                index = 0;
                break;
            case "宋体":
                index = 1;
                break;
            case "黑体":
                index = 2;
                break;
            case "隶书":
                index = 3;
                break;
            case "楷体":
                index = 4;
                break;
            case "仿宋":
                index = 5;
                break;
        }
        return index;
    }

    /**
     * An unknown speed string returns 0; a null one throws, so callers check for empty first as
     * populateViews does.
     */
    private int getSpeedIndex(String speed) {
        int index = 0;
        switch (speed) {
            case "30":
                index = 0;
                break;
            case "60":
                index = 1;
                break;
            case "120":
                index = 2;
                break;
            case "180":
                index = 3;
                break;
            case "240":
                index = 4;
                break;
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each cast must match the widget type declared in the layout, or findViewById results
        // fail with ClassCastException here.
        View view = inflater.inflate(R.layout.tab_multi_text_fragment_layout, container, false);
        // layouts
        enterTimeLayout = (RelativeLayout) view.findViewById(R.id.linear_enter_time);
        stayTimeLayout = (RelativeLayout) view.findViewById(R.id.linear_stay_time);
        playModeLayout = (LinearLayout) view.findViewById(R.id.linear_play_mode);
        showStyleLayout = (LinearLayout) view.findViewById(R.id.linear_show_style);
        timeCountLayout = (RelativeLayout) view.findViewById(R.id.linear_time_count);
        effectSpinnerLayout = (LinearLayout) view.findViewById(R.id.linear_spinner_effect);
        scrollSpeedLayout = (LinearLayout) view.findViewById(R.id.linear_scroll_speed);
        alignTypeLayout = (LinearLayout) view.findViewById(R.id.label_align_type);
        // views
        effectSpinner = (Spinner) view.findViewById(R.id.spinner_effect);
        timeCountLabel = (TextView) view.findViewById(R.id.tv_time_count);
        unitLabel = (TextView) view.findViewById(R.id.tv_unit);
        scaleText = (TextView) view.findViewById(R.id.text_view_scale);
        fontSizeLabel = (TextView) view.findViewById(R.id.tv_font_size);
        enterTimeEdit = (EditText) view.findViewById(R.id.et_enter_time);
        stayTimeEdit = (EditText) view.findViewById(R.id.et_stay_time);
        timeCountEdit = (EditText) view.findViewById(R.id.et_time_count);
        showStyleSpinner = (Spinner) view.findViewById(R.id.spinner_show_style);
        fontSpinner = (Spinner) view.findViewById(R.id.spinner_font);
        playModeSpinner = (Spinner) view.findViewById(R.id.spinner_play_mode);
        scrollSpeedSpinner = (Spinner) view.findViewById(R.id.spinner_scroll_speed);
        fontColorLayout = (RelativeLayout) view.findViewById(R.id.label_font_color);
        backgroundColorLayout = (RelativeLayout) view.findViewById(R.id.label_background_color);
        fontColorImage = (ImageView) view.findViewById(R.id.image_view_font_color);
        fontColorPrompt = (TextView) view.findViewById(R.id.font_color_prompt);
        fontSeekBar = (ColorSeekBar) view.findViewById(R.id.font_seek_bar);
        backgroundColorImage = (ImageView) view.findViewById(R.id.image_view_background_color);
        backgroundColorPrompt = (TextView) view.findViewById(R.id.background_color_prompt);
        alignRadioGroup = (RadioGroup) view.findViewById(R.id.format_align_radio_group);
        return view;
    }

    /**
     * 设置进度条最大值
     *
     * @param progress
     */
    public void setMaxProgress(int progress) {
        // Needs onActivityCreated to have run, since singleLine and item are set there; for
        // multi-line regions the call does nothing.
        if(singleLine) {
            if (progress<=0) {
                progress = 200;
            }
            // A zero or negative limit becomes 200. A larger stored height is lowered to the
            // limit, for example "48" with a limit of 32 becomes "32", before the seek bar maximum
            // changes.
            if (Integer.parseInt(item.LogFont.height) > progress) {
                item.LogFont.height = String.valueOf(progress);
            }
            fontSeekBar.setMax(progress);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // singleLine must be set before populateViews reads it, and the listeners must be attached
        // after the views are filled, so this order is required.
        initSingleLine();
        populateViews();
        setListeners();
    }

}
