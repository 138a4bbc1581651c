/*
 * Edits the hour-scale or minute-scale settings of an analog clock item, and
 * subConfig.getConfigType() picks which. onCreateView inflates the layout and caches the widgets.
 * onActivityCreated then runs populateViews, which copies the item's stored strings into the
 * widgets, and only after that runs bindListeners. Each handler writes the edited value straight
 * back into the shared ProgramForGson.Item as a string and usually posts an ItemAnalogClockNotify
 * on the default EventBus. When the fragment is destroyed, the host AdvancedActivity is asked to
 * update the region held in regionInfo.
 */
package com.evratia.ledmanager.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.BackToFragment;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemAnalogClockNotify;
import com.evratia.ledmanager.app.model.SubConfig;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.ui.ColorSeekBar;
import com.evratia.ledmanager.util.CommonUtils;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener only for the back label registered in onCreateView.
 */
public class ClockHandScaleFragment extends Fragment implements View.OnClickListener {

    /**
     * Supplies both the item and the config type that every switch here branches on. A type other
     * than the two scale constants leaves the style spinner, inputs and picker unfilled, and makes
     * those handlers no-ops; the font-size and typeface handlers still run because they do not
     * switch.
     */
    private SubConfig subConfig;
    /**
     * Read only in onDestroy, to pass the region view and region to the activity.
     */
    private EditRegionInfo regionInfo;
    /**
     * Assigned in populateViews from subConfig.getItem(). The listeners mutate this object in
     * place, so every other holder of the same reference sees the edits.
     */
    private ProgramForGson.Item item;

    private TextView configTitle;
    private TextView scaleStyleLabel;
    private Spinner scaleStyleSpinner;
    private Spinner typefaceSpinner;
    private ColorSeekBar textSizeBar;
    private TextView scaleValueView;
    private EditText scaleXInput;
    private EditText scaleYInput;
    private ColorPicker colorPicker;
    /**
     * The typeface and text-size rows are toggled against the width/height row: the first two show
     * only for hour-scale shape 2, and the width/height row shows otherwise.
     */
    private LinearLayout typefaceLayout;
    private RelativeLayout textSizeLayout;
    private LinearLayout scaleXYLayout;


    /**
     * Leaves subConfig and regionInfo null. populateViews and onDestroy() dereference both, so only the
     * two-argument constructor yields a usable fragment.
     */
    public ClockHandScaleFragment() {
    }

    /**
     * Only stores the arguments; the item is not read until populateViews runs after the views
     * exist.
     */
    public ClockHandScaleFragment(SubConfig subConfig, EditRegionInfo regionInfo) {
        this.subConfig =subConfig;
        this.regionInfo = regionInfo;
    }

    /**
     * Must run after onCreateView has assigned every widget, or the setters throw
     * NullPointerException.
     */
    private void populateViews(){
        item = subConfig.getItem();
        switch (subConfig.getConfigType()){

            case SubConfig.CONFIG_ANALOG_HOUR_SCALE:
                configTitle.setText(R.string.str_hour_scale);
                scaleStyleLabel.setText(R.string.str_hour_scale_type);
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.hour_scale_type, android.R.layout.simple_spinner_item);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                scaleStyleSpinner.setAdapter(adapter);
                // The stored shape string is parsed as the spinner position, so shape "1" selects
                // the second entry. A non-numeric shape throws NumberFormatException.
                scaleStyleSpinner.setSelection(Integer.valueOf(item.HhourScale.shape));
                scaleStyleSpinner.setPrompt(getString(R.string.str_hour_scale_type));
                // Shape "2" is the only one that swaps width and height for font size and
                // typeface. The inputs are filled only in the other branch, so in shape 2 they
                // stay empty until another shape is chosen.
                if (item.HhourScale.shape.equals("2")) {
                    textSizeLayout.setVisibility(View.VISIBLE);
                    typefaceLayout.setVisibility(View.VISIBLE);
                    scaleXYLayout.setVisibility(View.GONE);
                }else {
                    textSizeLayout.setVisibility(View.GONE);
                    typefaceLayout.setVisibility(View.GONE);
                    scaleXYLayout.setVisibility(View.VISIBLE);
                    scaleXInput.setText(item.HhourScale.width);
                    scaleYInput.setText(item.HhourScale.height);
                }
                // The color is stored as a string and turned into the picker's int by
                // CommonUtils.parseColor.
                colorPicker.setColor(CommonUtils.parseColor(item.HhourScale.color));
                break;

            // The minute scale always shows the width/height row and hides the font rows, whatever
            // its shape.
            case SubConfig.CONFIG_ANALOG_MINUTE_SCALE:
                configTitle.setText(R.string.str_minute_scale);
                scaleStyleLabel.setText(R.string.str_minute_scale_type);
                ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getActivity(), R.array.minute_scale_type, android.R.layout.simple_spinner_item);
                adapter1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                scaleStyleSpinner.setAdapter(adapter1);
                scaleStyleSpinner.setSelection(Integer.valueOf(item.MinuteScale.shape));
                scaleStyleSpinner.setPrompt(getString(R.string.str_minute_scale_type));
                textSizeLayout.setVisibility(View.GONE);
                typefaceLayout.setVisibility(View.GONE);
                scaleXYLayout.setVisibility(View.VISIBLE);
                scaleXInput.setText(item.MinuteScale.width);
                scaleYInput.setText(item.MinuteScale.height);
                colorPicker.setColor(CommonUtils.parseColor(item.MinuteScale.color));
                break;

        }

        // Font size and typeface are loaded from hourScaleFont for both config types, even when
        // the rows are hidden. The bar allows sizes from 0 to 128.
        textSizeBar.setMax(128);
        textSizeBar.setProgress(Integer.valueOf(item.AnologClock.textStyles.hourScaleFont.size));
        // The label shows the raw stored string, not the bar's progress.
        scaleValueView.setText(item.AnologClock.textStyles.hourScaleFont.size);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.font_family, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        typefaceSpinner.setAdapter(adapter);
        typefaceSpinner.setSelection(fontNameToIndex(item.AnologClock.textStyles.hourScaleFont.family));
    }

    /**
     * Runs after populateViews, so the initial setText, setProgress and setColor calls happen
     * before any handler exists and are not written back. A Spinner may still report its current
     * selection once after layout, which the equality checks below account for.
     */
    private void bindListeners(){

        scaleStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                switch (subConfig.getConfigType()) {

                    case SubConfig.CONFIG_ANALOG_HOUR_SCALE:
                        // Writes the shape only when it differs, so a callback that reports the
                        // already-loaded position leaves the item unchanged.
                        if (!item.HhourScale.shape.equals(String.valueOf(position))) {
                            item.HhourScale.shape = String.valueOf(position);
                        }
                        // Position 2 matches the shape "2" test in populateViews. Picking any
                        // other shape reloads the stored width and height into the inputs.
                        if (position==2) {
                            textSizeLayout.setVisibility(View.VISIBLE);
                            typefaceLayout.setVisibility(View.VISIBLE);
                            scaleXYLayout.setVisibility(View.GONE);
                        }else {
                            textSizeLayout.setVisibility(View.GONE);
                            typefaceLayout.setVisibility(View.GONE);
                            scaleXYLayout.setVisibility(View.VISIBLE);
                            scaleXInput.setText(item.HhourScale.width);
                            scaleYInput.setText(item.HhourScale.height);
                        }
                        // For the hour scale a notify is posted on every selection, even when the
                        // shape did not change.
                        EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_HOUR_SCALE));
                        scaleStyleSpinner.setPrompt(getString(R.string.str_hour_scale_type));
                        break;
                    case SubConfig.CONFIG_ANALOG_MINUTE_SCALE:
                        // The minute scale notifies only when the shape actually changed.
                        if (!item.MinuteScale.shape.equals(String.valueOf(position))) {
                            item.MinuteScale.shape = String.valueOf(position);
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_MINUTE_SCALE));
                        }
                        scaleStyleSpinner.setPrompt(getString(R.string.str_minute_scale_type));
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        scaleXInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Empty text is ignored, so clearing the field never stores an empty width. The
                // focus check skips text set by code while the field is unfocused. For example,
                // deleting "12" down to "1" stores "1"; deleting to "" stores nothing, and the
                // item keeps "1".
                if (!charSequence.toString().equals("") && scaleXInput.isFocused()) {

                    switch (subConfig.getConfigType()){

                        case SubConfig.CONFIG_ANALOG_HOUR_SCALE:
                            item.HhourScale.width = charSequence.toString();
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_HOUR_SCALE));
                            break;
                        case SubConfig.CONFIG_ANALOG_MINUTE_SCALE:
                            item.MinuteScale.width = charSequence.toString();
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_MINUTE_SCALE));
                            break;

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Restore the stored value when the field is left empty
        scaleXInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Together with the watcher's empty-text guard, leaving the field blank puts back
                // the last non-empty width, which is "1" in the example above.
                if (!hasFocus && scaleXInput.getText().toString().equals("")){

                    switch (subConfig.getConfigType()){

                        case SubConfig.CONFIG_ANALOG_HOUR_SCALE:
                            scaleXInput.setText(item.HhourScale.width);
                            break;
                        case SubConfig.CONFIG_ANALOG_MINUTE_SCALE:
                            scaleXInput.setText(item.MinuteScale.width);
                            break;

                    }
                }
            }
        });

        scaleYInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Same rules as the width watcher: only non-empty text typed while the field is
                // focused is stored as the height and notified.
                if (!charSequence.toString().equals("") && scaleYInput.isFocused()) {

                    switch (subConfig.getConfigType()){

                        case SubConfig.CONFIG_ANALOG_HOUR_SCALE:
                            item.HhourScale.height = charSequence.toString();
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_HOUR_SCALE));
                            break;
                        case SubConfig.CONFIG_ANALOG_MINUTE_SCALE:
                            item.MinuteScale.height = charSequence.toString();
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_MINUTE_SCALE));
                            break;

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        scaleYInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Restores the stored height when the field loses focus while empty.
                if (!hasFocus && scaleYInput.getText().toString().equals("")){

                    switch (subConfig.getConfigType()){

                        case SubConfig.CONFIG_ANALOG_HOUR_SCALE:
                            scaleYInput.setText(item.HhourScale.height);
                            break;

                        case SubConfig.CONFIG_ANALOG_MINUTE_SCALE:
                            scaleYInput.setText(item.MinuteScale.height);
                            break;

                    }
                }
            }
        });

        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Tests the picker's current color rather than the callback argument, and skips
                // both the write and the notify when that color equals -8257792.
                if (colorPicker.getColor()!= -8257792){
                    switch (subConfig.getConfigType()){

                        case SubConfig.CONFIG_ANALOG_HOUR_SCALE:
                            // Stored as the string from CommonUtils.toHexString; populateViews
                            // reads this field through CommonUtils.parseColor.
                            item.HhourScale.color = CommonUtils.toHexString(color);
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_HOUR_SCALE));
                            break;
                        case SubConfig.CONFIG_ANALOG_MINUTE_SCALE:
                            item.MinuteScale.color = CommonUtils.toHexString(color);
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_MINUTE_SCALE));
                            break;

                    }
                }
            }
        });

        typefaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Compares through fontNameToIndex, so an unrecognised stored family, which maps
                // to 0, is kept when position 0 is reported. Always writes hourScaleFont, and
                // posts no notify for a typeface change.
                if (fontNameToIndex(item.AnologClock.textStyles.hourScaleFont.family)!=position)  {
                   item.AnologClock.textStyles.hourScaleFont.family =fontIndexToName(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change writes and posts. The size
                // always goes to hourScaleFont with the hour-scale action, whichever config type
                // is shown.
                item.AnologClock.textStyles.hourScaleFont.size = String.valueOf(progress);
                scaleValueView.setText(String.valueOf(progress));
                EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_HOUR_SCALE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    // Position of a font family name in the font_family spinner; unknown names map to 0
    private int fontNameToIndex(String name){

        int index = 0;

        // A switch on a String throws NullPointerException when name is null.
        switch (name){

            case "default":
                index =0;
                break;
            case "宋体":
                index =1;
                break;
            case "黑体":
                index =2;
                break;
            case "隶书":
                index =3;
                break;
            case "楷体":
                index =4;
                break;
            case "仿宋":
                index =5;
                break;
        }
        return index;
    }

    /**
     * Maps spinner positions 0 to 5 to the same names that fontNameToIndex accepts. Any other
     * position, including -1, yields "default".
     */
    private String fontIndexToName(int index){

        String name = "default";

        switch (index){

            case 0:
                name = "default";
                break;
            case 1:
                name = "宋体";
                break;
            case 2:
                name = "黑体";
                break;
            case 3:
                name = "隶书";
                break;
            case 4:
                name = "楷体";
                break;
            case 5:
                name = "仿宋";
                break;
        }
        return name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view.
        View rootView = inflater.inflate(R.layout.tab_clock_hand_scale_fragment_layout, container, false);
        rootView.findViewById(R.id.label_back).setOnClickListener(this);

        configTitle = (TextView) rootView.findViewById(R.id.text_view_config_title);
        scaleStyleLabel = (TextView) rootView.findViewById(R.id.text_view_clock_scale_style);
        scaleStyleSpinner = (Spinner) rootView.findViewById(R.id.spinner_clock_scale_style);
        typefaceSpinner = (Spinner) rootView.findViewById(R.id.spinner_typeface);
        textSizeBar = (ColorSeekBar) rootView.findViewById(R.id.seek_bar_text_size);
        scaleValueView = (TextView) rootView.findViewById(R.id.text_view_scale);
        scaleXInput = (EditText) rootView.findViewById(R.id.edit_text_scale_x);
        scaleYInput = (EditText) rootView.findViewById(R.id.edit_text_scale_y);
        colorPicker = (ColorPicker) rootView.findViewById(R.id.color_picker);
        ValueBar valueBar = (ValueBar) rootView.findViewById(R.id.color_value_bar);
        SaturationBar saturationBar = (SaturationBar) rootView.findViewById(R.id.color_saturation_bar);
        OpacityBar opacityBar =  (OpacityBar) rootView.findViewById(R.id.color_opacity_bar);

        // Links the value, opacity and saturation bars to the picker so they adjust its color.
        colorPicker.addValueBar(valueBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.addSaturationBar(saturationBar);

        typefaceLayout = (LinearLayout) rootView.findViewById(R.id.label_typeface);
        textSizeLayout = (RelativeLayout) rootView.findViewById(R.id.label_text_size);
        scaleXYLayout = (LinearLayout) rootView.findViewById(R.id.label_scale_x_y);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order matters: the widgets are filled before handlers are attached, so loading
        // values does not echo back into the item or post notifies.
        populateViews();
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.label_back:
                // Navigation back is requested by posting BackToFragment(2) on the default
                // EventBus instead of being handled in this fragment.
                EventBus.getDefault().post(new BackToFragment(2));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Afterwards the host is cast to AdvancedActivity to update the edited region with the
        // argument 8. A different host activity throws ClassCastException, and getActivity() must
        // still return the activity at this point.
        super.onDestroy();
        ((AdvancedActivity)getActivity()).updateRegion(regionInfo.getRegionView(),regionInfo.getRegion(),8);
    }
}
