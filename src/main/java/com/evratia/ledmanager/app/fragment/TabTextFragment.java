/*
 * Edits one text item of an LED program region. onActivityCreated takes the item at the region's
 * displayChild index. It fills spinners, edit fields, the font-size seek bar and two color
 * swatches from that item's string fields. User changes are written back into the same item
 * object, and most of them ask the hosting AdvancedActivity to redraw the region with
 * updateRegion(..., 6). Times are stored as millisecond strings but shown in coarser units: entry
 * and stay times in hundreds of milliseconds, play length in seconds. The show-style choice
 * switches between a stay-time row set and a play-mode, count and speed row set.
 */
package com.evratia.ledmanager.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.PickColor;
import com.evratia.ledmanager.app.model.TextItemContentChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.ui.ColorSeekBar;
import com.evratia.ledmanager.util.CommonUtils;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.yalantis.ucrop.view.widget.HorizontalProgressWheelView;

/**
 * Keeps the region passed to its constructor and the single item it edits; every listener below
 * mutates that item in place.
 */
public class TabTextFragment extends Fragment {

    /**
     * Supplies the region, its on-screen view for updateRegion, and the displayChild index that
     * selects the edited item.
     */
    private EditRegionInfo regionInfo;
    /**
     * Loaded once by loadItem; shared by all listeners and handed to the PickColor events posted
     * from the color labels.
     */
    private ProgramForGson.Item item;
    //颜色选择器
    private ColorPicker colorPicker;
    private ValueBar colorValueBar;
    //颜色透明度栏
    private OpacityBar fontColorOpacityBar;
    private SaturationBar fontColorSaturationBar;
    /**
     * Set in onCreateView; bindViews looks up every widget from it, so it must exist before
     * onActivityCreated runs.
     */
    private View rootView;
    //字号大小
    private ColorSeekBar fontSeekBar;
    private HorizontalProgressWheelView scaleScrollWheel;
    //字号大小提示
    private TextView scaleText;
    //进入效果
    private Spinner effectSpinner;
    //进入时间
    private Spinner enterTimeSpinner;
    //显示样式
    private Spinner showStyleSpinner;
    //字体
    private Spinner fontSpinner;
    /**
     * Row containers whose visibility showStayTimeRows and showPlayModeRows switch together with
     * their divider lines.
     */
    private LinearLayout effectLayout,enterTimeLayout,stayTimeLayout,playModeLayout,scrollSpeedLayout,timeCountLayout;
    private ColorPicker backColorPicker;
    private OpacityBar colorOpacityBar;
    private ValueBar backColorValueBar;
    private SaturationBar backColorSaturationBar;
    /**
     * enterTimeEdit and stayTimeEdit show hundreds of milliseconds; timeCountEdit shows either a
     * repeat count or seconds, depending on the play-mode spinner.
     */
    private EditText enterTimeEdit,stayTimeEdit,timeCountEdit;
    /**
     * Relabelled whenever the play mode changes, so the count field's caption and unit match what
     * it holds.
     */
    private TextView timeCountLabel,unitLabel;
    //滚动时播放方式
    private Spinner playModeSpinner;
    //滚动速度
    private Spinner scrollSpeedSpinner;
    /**
     * Clicking this label posts a text-color PickColor event; the image and prompt below show the
     * current text color.
     */
    private RelativeLayout fontColorLabel;
    private ImageView fontColorImage;
    private TextView fontColorPrompt;
    /**
     * Background counterpart of the font color label, image and prompt above.
     */
    private RelativeLayout backgroundColorLabel;
    private ImageView backgroundColorImage;
    private TextView backgroundColorPrompt;
    private NestedScrollView scrollView;
    //分隔线
    private ImageView enterTimeLine,stayTimeLine,effectLine,playModeLine,timeCountLine,scrollSpeedLine;
    /**
     * Only stores the info; nothing is read from it until onActivityCreated calls loadItem.
     */
    public TabTextFragment(EditRegionInfo info) {
        regionInfo = info;
    }

    /**
     * Picks the item at displayChild from the region's list; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    private void loadItem() {
        int key = regionInfo.displayChild;
        Log.i("TabTextFragment",key+"");
        Log.i("TabTextFragment","size"+regionInfo.getRegion().items.size());
        item = regionInfo.getRegion().items.get(key);
    }

    /**
     * Must run after onCreateView and before populateViews and bindListeners, which dereference
     * every field set here.
     */
    private void bindViews() {
        enterTimeLayout = (LinearLayout) rootView.findViewById(R.id.linear_enter_time);
        stayTimeLayout = (LinearLayout) rootView.findViewById(R.id.linear_stay_time);
        playModeLayout = (LinearLayout) rootView.findViewById(R.id.linear_play_mode);
        timeCountLayout = (LinearLayout) rootView.findViewById(R.id.linear_time_count);
        enterTimeLayout = (LinearLayout) rootView.findViewById(R.id.linear_enter_time);
        effectLayout = (LinearLayout) rootView.findViewById(R.id.linear_spinner_effect);
        scrollSpeedLayout= (LinearLayout) rootView.findViewById(R.id.linear_scroll_speed);
        timeCountLabel = (TextView) rootView.findViewById(R.id.tv_time_count);
        unitLabel = (TextView) rootView.findViewById(R.id.tv_unit);
        scaleText = (TextView) rootView.findViewById(R.id.text_view_scale);
        enterTimeEdit = (EditText) rootView.findViewById(R.id.et_enter_time);
        stayTimeEdit = (EditText) rootView.findViewById(R.id.et_stay_time);
        timeCountEdit = (EditText) rootView.findViewById(R.id.et_time_count);
        enterTimeSpinner = (Spinner) rootView.findViewById(R.id.spinner_enter_time);
        effectSpinner = (Spinner) rootView.findViewById(R.id.spinner_effect);
        showStyleSpinner = (Spinner) rootView.findViewById(R.id.spinner_show_style);
        fontSpinner = (Spinner) rootView.findViewById(R.id.spinner_font);
        playModeSpinner= (Spinner) rootView.findViewById(R.id.spinner_play_mode);
        scrollSpeedSpinner = (Spinner) rootView.findViewById(R.id.spinner_scroll_speed);
        enterTimeLine = (ImageView) rootView.findViewById(R.id.enter_time_line);
        stayTimeLine = (ImageView) rootView.findViewById(R.id.stay_time_line);
        effectLine = (ImageView) rootView.findViewById(R.id.effect_line);
        playModeLine = (ImageView) rootView.findViewById(R.id.play_mode_line);
        timeCountLine = (ImageView) rootView.findViewById(R.id.time_count_line);
        scrollSpeedLine = (ImageView)rootView.findViewById(R.id.scroll_speed_line);
        fontColorLabel = (RelativeLayout) rootView.findViewById(R.id.label_font_color);
        backgroundColorLabel = (RelativeLayout) rootView.findViewById(R.id.label_background_color);
        fontColorImage = (ImageView) rootView.findViewById(R.id.iv_color);
        fontColorPrompt = (TextView) rootView.findViewById(R.id.font_color_prompt);
        colorPicker = (ColorPicker) rootView.findViewById(R.id.color_picker);
        colorValueBar = (ValueBar) rootView.findViewById(R.id.color_value_bar);
        fontColorOpacityBar = (OpacityBar) rootView
                .findViewById(R.id.font_color_opacity_bar);
        fontColorSaturationBar = (SaturationBar) rootView
                .findViewById(R.id.font_color_saturation_bar);
        scrollView = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_view);
        fontSeekBar = (ColorSeekBar) rootView.findViewById(R.id.font_seek_bar);
        scaleScrollWheel = (HorizontalProgressWheelView) rootView.findViewById(R.id.scale_scroll_wheel);
        backgroundColorImage= (ImageView) rootView.findViewById(R.id.image_view_background_color);
        backgroundColorPrompt = (TextView) rootView.findViewById(R.id.background_color_prompt);
        backColorPicker = (ColorPicker) rootView.findViewById(R.id.back_color_picker);
        colorOpacityBar = (OpacityBar) rootView.findViewById(R.id.color_opacity_bar);
        backColorValueBar = (ValueBar) rootView.findViewById(R.id.back_color_value_bar);
        backColorSaturationBar = (SaturationBar) rootView.findViewById(R.id.back_color_saturation_bar);
    }

    /**
     * Attaches write-back listeners. Each one converts the widget value into the item's string
     * format and mostly ends with updateRegion(..., 6).
     */
    private void bindListeners() {
        fontSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores the progress as the font height string, e.g. progress 48 becomes "48".
                // The change event is posted on every step of a drag.
                item.LogFont.height=String.valueOf(seekBar.getProgress());
                scaleText.setText(String.valueOf(seekBar.getProgress()));
                org.greenrobot.eventbus.EventBus.getDefault().post(new TextItemContentChangedNotify());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The region redraw waits until the finger lifts, so a drag redraws once, while the
            // event above fires on every step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 6);
            }
        });

        showStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // IsScroll keeps the position as a string: "0" is the stay style, and any other
                // position is treated as scrolling.
                item.IsScroll = String.valueOf(position);
                if (position == 0) {
                    showStayTimeRows();
                    // showStayTimeRows hides the entry-time row, so it is shown again here when
                    // the effect spinner is past position 0.
                    enterTimeLayout.setVisibility(effectSpinner.getSelectedItemPosition()==0?View.GONE:View.VISIBLE);
                    enterTimeLine.setVisibility(effectSpinner.getSelectedItemPosition()==0?View.GONE:View.VISIBLE);
                } else {
                    showPlayModeRows();
                }
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 6);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        playModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // "0" means play by repeat count; any other position means play by time.
                item.IsScrollByTime=String.valueOf(position);
                // Position 0 captions the field as a count with a loop unit; other positions
                // caption it as time in seconds.
                timeCountLabel.setText(position==0?R.string.str_by_count:R.string.str_by_time);
                unitLabel.setText(position==0?R.string.loop:R.string.second_unit);
                // This setText fires the count watcher, which leaves the stored value of the new
                // mode as it is.
                timeCountEdit.setText(position==0?item.RepeatCount:String.valueOf(parseSeconds(item.PlayLength)));
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 6);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        scrollSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the entry's display text, not its position. populateViews maps the text
                // back with speedIndex, and any text it does not know selects position 0.
                item.Speed = scrollSpeedSpinner.getSelectedItem().toString();
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 6);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position becomes a face name through fontNameAt; fontIndex maps it back when
                // the fragment is filled.
                item.LogFont.faceName = fontNameAt(position);
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 6);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        timeCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is ignored. Text of 12 or more characters is ignored too, which keeps
                // the parsed number and its ×1000 product well inside long range.
                if(!"".equals(s.toString())&&s.length()<12){
                    // In by-count mode the text is stored verbatim as RepeatCount.
                    if(playModeSpinner.getSelectedItemPosition()==0){
                        item.RepeatCount=s.toString();
                    }else if(Long.valueOf(s.toString())!=parseSeconds(item.PlayLength)){
                        // Seconds to milliseconds, e.g. 12 becomes "12000"; the seconds already
                        // shown keep the stored length ("1500" shows 1).
                        item.PlayLength=String.valueOf(Long.valueOf(s.toString())*1000);
                    }
                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 6);
                }
            }
        });

        enterTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Entry time is stored ×100, e.g. "5" becomes "500"; this watcher does not call
                // updateRegion, so the region is not redrawn here.
                if(!"".equals(s.toString()) && s.length()<12){
                    item.inEffect.time=String.valueOf(100 * Long.valueOf(s.toString()));
                }
            }
        });
        stayTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only writes while the field has focus. The value is compared first, so retyping
                // the same number skips the redraw, e.g. 3 gives "300", which matches a stored
                // "300".
                if(stayTimeEdit.hasFocus() && !"".equals(s.toString()) && s.length()<12){
                    String time = String.valueOf(100*Long.valueOf(s.toString()));
                    if(!time.equals(item.MultiPicInfo.stayTime)){
                        item.MultiPicInfo.stayTime = time;
                        ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 6);
                    }
                }
            }

        });

        effectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means no entry effect, so the entry-time row and its divider are
                // hidden; other positions show them.
                if(position==0) {
                    enterTimeSpinner.setEnabled(false);
                    enterTimeLayout.setVisibility(View.GONE);
                    enterTimeLine.setVisibility(View.GONE);
                }
                else{
                    enterTimeSpinner.setEnabled(true);
                    enterTimeLayout.setVisibility(View.VISIBLE);
                    enterTimeLine.setVisibility(View.VISIBLE);
                }
                // Stored as a position string, which populateViews reads back with
                // Integer.valueOf.
                item.inEffect.type=position+"";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fontColorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Only posts the request with the item; another subscriber does the picking,
                    // and this fragment does not refresh the swatch.
                    PickColor colored = new PickColor(PickColor.ACTION_TEXT_COLOR, item);
                    org.greenrobot.eventbus.EventBus.getDefault().post(colored);
            }
        });

        backgroundColorLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Same as the text color label, but with ACTION_BACKGROUND_COLOR.
                    PickColor colored = new PickColor(PickColor.ACTION_BACKGROUND_COLOR, item);
                    org.greenrobot.eventbus.EventBus.getDefault().post(colored);
            }
        });
    }

    /**
     * Fills the widgets from item. Numeric fields (inEffect.type, IsScrollByTime, IsScroll, times,
     * LogFont.height) must be numeric strings or parsing throws NumberFormatException.
     */
    private void populateViews() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.single_line_text_show_style, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        showStyleSpinner.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.special_transition, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        effectSpinner.setAdapter(adapter);
        // inEffect.type must be an index inside the special_transition array.
        effectSpinner.setSelection(Integer.valueOf(item.inEffect.type));

        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.font_family, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        fontSpinner.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.scroll_speed_mode,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        scrollSpeedSpinner.setAdapter(adapter);
        // An empty Speed selects position 1; otherwise speedIndex maps the stored text. false
        // skips the selection animation.
        scrollSpeedSpinner.setSelection((TextUtils.isEmpty(item.Speed)==true)?1:speedIndex(item.Speed),false);

        adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.play_mode_family,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        playModeSpinner.setAdapter(adapter);
        // An empty IsScrollByTime defaults to position 1, which is by time.
        playModeSpinner.setSelection(TextUtils.isEmpty(item.IsScrollByTime)==false?Integer.valueOf(item.IsScrollByTime):1,false);
        timeCountLabel.setText(playModeSpinner.getSelectedItemPosition()==0?R.string.str_by_count:R.string.str_by_time);
        // Shows RepeatCount in by-count mode, otherwise whole seconds, e.g. PlayLength "60000"
        // shows 60.
        timeCountEdit.setText(playModeSpinner.getSelectedItemPosition()==0?item.RepeatCount:String.valueOf(parseSeconds(item.PlayLength)));
        unitLabel.setText(playModeSpinner.getSelectedItemPosition()==0?R.string.loop:R.string.second_unit);

        // A null IsScroll selects style 0; the row set below then follows the same rule as the
        // show-style listener.
        showStyleSpinner.setSelection(item.IsScroll == null ? 0 : Integer.valueOf(item.IsScroll),false);
        if(showStyleSpinner.getSelectedItemPosition() == 0){
            showStayTimeRows();
        }else{
            showPlayModeRows();
        }
        // Integer division drops the remainder, e.g. a stored "250" shows 2.
        enterTimeEdit.setText(String.valueOf(parseHundredths(item.inEffect.time)));
        stayTimeEdit.setText(String.valueOf(parseHundredths(item.MultiPicInfo.stayTime)));

       // Sizes run from 0 to 200; setProgress clamps stored heights outside that range.
       fontSeekBar.setMax(200);
        int progress = Integer.valueOf(item.LogFont.height);
        scaleText.setText(String.valueOf(progress));
        fontSeekBar.setProgress(progress);
        // Unknown or "default" face names select position 0.
        fontSpinner.setSelection(fontIndex(item.LogFont.faceName), false);

        String textColor = item.TextColor;
        int alpha = Color.alpha(CommonUtils.parseColor(textColor));

        // Alpha 0 counts as transparent: a checkerboard image and the transparent prompt replace
        // the color swatch.
        if (alpha == 0) {
            fontColorImage
                    .setImageResource(R.drawable.ic_checkerboard);
            fontColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            fontColorImage.setImageDrawable(new ColorDrawable(CommonUtils
                    .parseColor(textColor)));
            fontColorPrompt.setText("");
        }
        // Old and new center and the ring all get the stored color, so the picker starts showing
        // no change.
        colorPicker.setOldCenterColor(CommonUtils.parseColor(textColor));
        colorPicker.setNewCenterColor(CommonUtils.parseColor(textColor));
        colorPicker.setColor(CommonUtils.parseColor(textColor));

        // Read through getBackColor rather than a field, then handled exactly like the text color
        // above.
        String color = item.getBackColor();
        int backAlpha = Color.alpha(CommonUtils.parseColor(color));

        if (backAlpha == 0) {
            backgroundColorImage
                    .setImageResource(R.drawable.ic_checkerboard);
            backgroundColorPrompt.setText(getString(R.string.str_transparent));
        } else {
            backgroundColorImage.setImageDrawable(new ColorDrawable(CommonUtils
                    .parseColor(color)));
            backgroundColorPrompt.setText("");
        }
        backColorPicker.setOldCenterColor(CommonUtils.parseColor(color));
        backColorPicker.setNewCenterColor(CommonUtils.parseColor(color));
        backColorPicker.setColor(CommonUtils.parseColor(color));
    }

    /**
     * Scrolling layout: hides effect, entry-time and stay-time rows with their dividers, and shows
     * play mode, count and speed rows.
     */
    private void showPlayModeRows() {
        effectLayout.setVisibility(View.GONE);
        effectLine.setVisibility(View.GONE);
        //进入时间
        enterTimeLayout.setVisibility(View.GONE);
        enterTimeLine.setVisibility(View.GONE);
        //停留时间
        stayTimeLayout.setVisibility(View.GONE);
        stayTimeLine.setVisibility(View.GONE);

        //播放方式
        playModeLayout.setVisibility(View.VISIBLE);
        playModeLine.setVisibility(View.VISIBLE);
        //时长
        timeCountLayout.setVisibility(View.VISIBLE);
        timeCountLine.setVisibility(View.VISIBLE);
        //播放速度
        scrollSpeedLayout.setVisibility(View.VISIBLE);
        scrollSpeedLine.setVisibility(View.VISIBLE);
    }

    /**
     * Stay layout: shows only the stay-time row and its divider among these rows; the show-style
     * listener may re-show the entry-time row afterwards.
     */
    private void showStayTimeRows() {
        effectLayout.setVisibility(View.GONE);
        effectLine.setVisibility(View.GONE);
        //进入时间
        enterTimeLayout.setVisibility(View.GONE);
        //停留时间
        stayTimeLayout.setVisibility(View.VISIBLE);
        stayTimeLine.setVisibility(View.VISIBLE);

        //播放方式
        playModeLayout.setVisibility(View.GONE);
        playModeLine.setVisibility(View.GONE);
        //时长
        timeCountLayout.setVisibility(View.GONE);
        timeCountLine.setVisibility(View.GONE);
        //播放速度
        scrollSpeedLayout.setVisibility(View.GONE);
        scrollSpeedLine.setVisibility(View.GONE);
    }

    /**
     * Converts a millisecond string to hundreds with integer division, e.g. "250" gives 2; null or
     * non-numeric text throws NumberFormatException.
     */
    private long parseHundredths(String st) {
        long time = Long.valueOf(st);
        time = time / 100;
        return time;
    }

    /**
     * Maps a font spinner position to the face name kept in LogFont. Position 0 and anything past
     * 5 give "default"; the order must match R.array.font_family and fontIndex.
     */
    private String fontNameAt(int index) {
        String str;
        switch (index) {
            case 0:
                str = "default";
                break;
            case 1:
                str = "宋体";
                break;
            case 2:
                str = "黑体";
                break;
            case 3:
                str = "隶书";
                break;
            case 4:
                str = "楷体";
                break;
            case 5:
                str = "仿宋";
                break;

            default:
                str = "default";
                break;
        }
        return str;
    }

    /**
     * Milliseconds to whole seconds, truncating, e.g. "2999" gives 2.
     */
    private long parseSeconds(String st) {
        long time = Long.valueOf(st);
        time = time / 1000;
        return time;
    }


    /**
     * Inverse of fontNameAt; unknown names map to 0. A null family throws NullPointerException,
     * because a string switch calls hashCode on it.
     */
    private int fontIndex(String family) {
        int index;
        switch (family) {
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
            default:
                index = 0;
                break;
        }
        return index;
    }

    /**
     * Maps stored speed text to a spinner position ("30" to 0 through "240" to 4); other text
     * gives 0. The caller handles empty text before calling.
     */
    private int speedIndex(String speed) {
        int index;
        switch (speed) {
            case "30": index = 0; break;
            case "60": index = 1; break;
            case "120": index = 2; break;
            case "180": index = 3; break;
            case "240": index = 4; break;
            default: index = 0; break;
        }
        return index;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment manager adds it.
        rootView = inflater.inflate(R.layout.tab_text_fragment_layout,container, false);
        return rootView;
    }

    // Runs after the view has been inflated, so the views can be looked up here.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: the item and views must exist before populateViews. Listeners come last,
        // so the setText and setProgress calls in populateViews do not trigger the write-back
        // watchers.
        super.onActivityCreated(savedInstanceState);
        loadItem();
        bindViews();
        populateViews();
        bindListeners();
    }
}
