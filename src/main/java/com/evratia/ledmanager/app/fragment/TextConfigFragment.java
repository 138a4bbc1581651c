/*
 * Edits the fixed text, week label or date label of an analog clock item, and
 * subConfig.getConfigType() picks which. onCreateView caches the widgets. onActivityCreated then
 * runs populateViews, which loads the item's stored strings, before bindListeners attaches
 * handlers. The handlers write edits back into the shared ProgramForGson.Item and post an
 * ItemAnalogClockNotify for the matching action, except for typeface changes. Colors live in the
 * item as decimal strings of the int color. On destroy the host AdvancedActivity is asked to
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
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import org.greenrobot.eventbus.EventBus;

public class TextConfigFragment extends Fragment implements View.OnClickListener{

    /**
     * Supplies the item and the config type that selects among fixed text, week and date. Any
     * other type leaves the title, input, picker and size unfilled, and makes every handler a
     * no-op.
     */
    private SubConfig subConfig;
    private EditRegionInfo regionInfo;
    /**
     * Assigned in populateViews and mutated in place by every handler.
     */
    private ProgramForGson.Item item;

    private TextView configTitle;
    private LinearLayout fixedTextLayout;
    private Spinner typefaceSpinner;
    private ColorSeekBar textSizeBar;
    private TextView scaleValueView;
    private EditText fixedTextInput;
    private ColorPicker colorPicker;

    /**
     * Leaves subConfig and regionInfo null. populateViews and onDestroy() dereference both, so only the
     * two-argument constructor yields a usable fragment.
     */
    public TextConfigFragment() {
    }

    /**
     * Only stores the arguments; the item is read later, in populateViews.
     */
    public TextConfigFragment(SubConfig subConfig, EditRegionInfo regionInfo) {
        this.subConfig =subConfig;
        this.regionInfo = regionInfo;
    }

    /**
     * Sets the bar maximum and the typeface adapter before the switch, so each case's setSelection
     * has entries to choose from. Sizes from 0 to 256 can be picked.
     */
    private void populateViews(){
        item = subConfig.getItem();

        textSizeBar.setMax(256);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.font_family, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        typefaceSpinner.setAdapter(adapter);

        switch (subConfig.getConfigType()){

            case SubConfig.CONFIG_FIXED_TEXT:
                configTitle.setText(R.string.str_fixed_text);
                fixedTextLayout.setVisibility(View.VISIBLE);
                // The fixed-text input is shown and filled only for CONFIG_FIXED_TEXT; the other
                // types hide it.
                fixedTextInput.setText(item.Text);
                // The color string is parsed as a long and then cast, which keeps the low 32 bits.
                // For example, "-16777216" and "4278190080" give the same int. A non-numeric
                // string throws NumberFormatException.
                colorPicker.setColor((int) Long.parseLong(item.AnologClock.textStyles.fixedTextColor));
                // The size string is parsed for the bar, while the label below shows the raw
                // string.
                textSizeBar.setProgress(Integer.valueOf(item.AnologClock.textStyles.fixedTextFont.size));
                scaleValueView.setText(item.AnologClock.textStyles.fixedTextFont.size);
                typefaceSpinner.setSelection(fontNameToIndex(item.AnologClock.textStyles.fixedTextFont.family));
                break;

            case SubConfig.CONFIG_ANALOG_CLOCK_WEEK:
                configTitle.setText(R.string.str_week);
                fixedTextLayout.setVisibility(View.GONE);
                colorPicker.setColor((int) Long.parseLong(item.AnologClock.textStyles.weekColor));
                textSizeBar.setProgress(Integer.valueOf(item.AnologClock.textStyles.weekFont.size));
                scaleValueView.setText(item.AnologClock.textStyles.weekFont.size);
                typefaceSpinner.setSelection(fontNameToIndex(item.AnologClock.textStyles.weekFont.family));
                break;

            case SubConfig.CONFIG_ANALOG_CLOCK_DATE:
                configTitle.setText(R.string.str_date);
                fixedTextLayout.setVisibility(View.GONE);
                colorPicker.setColor((int) Long.parseLong(item.AnologClock.textStyles.dateColor));
                textSizeBar.setProgress(Integer.valueOf(item.AnologClock.textStyles.dateFont.size));
                scaleValueView.setText(item.AnologClock.textStyles.dateFont.size);
                typefaceSpinner.setSelection(fontNameToIndex(item.AnologClock.textStyles.dateFont.family));
                break;
        }

    }

    private void bindListeners(){

        // Empty text is ignored and there is no focus restore here. So clearing the field leaves
        // it blank on screen while the item keeps the last non-empty text; for example, deleting
        // "Hi" to "" leaves Text as "H".
        fixedTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The focus check keeps the setText in populateViews from being written back even
                // if this watcher were already attached.
                if (!charSequence.toString().equals("") && fixedTextInput.isFocused()) {
                   item.Text = charSequence.toString();
                   EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_FIXED_TEXT));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Tests the picker's current color rather than the callback argument, and skips
                // both the write and the notify when that color equals -8257792.
                if (colorPicker.getColor()!= -8257792){
                    switch (subConfig.getConfigType()){

                        case SubConfig.CONFIG_FIXED_TEXT:
                            // Written with String.valueOf, the form populateViews parses back with
                            // Long.parseLong; a color of -65536 is stored as "-65536".
                            item.AnologClock.textStyles.fixedTextColor = String.valueOf(color);
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_FIXED_TEXT));
                            break;
                        case SubConfig.CONFIG_ANALOG_CLOCK_WEEK:
                            item.AnologClock.textStyles.weekColor = String.valueOf(color);
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_WEEK_TEXT));
                            break;
                        case SubConfig.CONFIG_ANALOG_CLOCK_DATE:
                            item.AnologClock.textStyles.dateColor = String.valueOf(color);
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_DATE_TEXT));
                            break;
                    }
                }
            }
        });

        typefaceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Writes on every reported selection, including any the spinner reports for its
                // loaded position, and never posts a notify. An unrecognised stored family is
                // therefore replaced by "default" once position 0 is reported.
                switch (subConfig.getConfigType()){

                    case SubConfig.CONFIG_FIXED_TEXT:
                        item.AnologClock.textStyles.fixedTextFont.family = fontIndexToName(position);
                        break;
                    case SubConfig.CONFIG_ANALOG_CLOCK_WEEK:
                        item.AnologClock.textStyles.weekFont.family = fontIndexToName(position);
                        break;
                    case SubConfig.CONFIG_ANALOG_CLOCK_DATE:
                        item.AnologClock.textStyles.dateFont.family = fontIndexToName(position);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The size goes to the font of the current config type, with a matching notify
                // action. fromUser is not checked, so progress changes set by code are written
                // too.
                switch (subConfig.getConfigType()){

                    case SubConfig.CONFIG_FIXED_TEXT:
                        item.AnologClock.textStyles.fixedTextFont.size = String.valueOf(progress);
                        scaleValueView.setText(String.valueOf(progress));
                        EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_FIXED_TEXT));
                        break;
                    case SubConfig.CONFIG_ANALOG_CLOCK_WEEK:
                        item.AnologClock.textStyles.weekFont.size = String.valueOf(progress);
                        scaleValueView.setText(String.valueOf(progress));
                        EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_WEEK_TEXT));
                        break;
                    case SubConfig.CONFIG_ANALOG_CLOCK_DATE:
                        item.AnologClock.textStyles.dateFont.size = String.valueOf(progress);
                        scaleValueView.setText(String.valueOf(progress));
                        EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_DATE_TEXT));
                        break;
                }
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
     * Maps spinner positions 0 to 5 to the names fontNameToIndex accepts, and any other position
     * to "default".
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
        View rootView = inflater.inflate(R.layout.tab_text_config_layout, container, false);
        rootView.findViewById(R.id.label_back).setOnClickListener(this);

        configTitle = (TextView) rootView.findViewById(R.id.text_view_config_title);
        fixedTextLayout = (LinearLayout) rootView.findViewById(R.id.label_fixed_text);
        fixedTextInput = (EditText) rootView.findViewById(R.id.edit_text_fixed_text);
        typefaceSpinner = (Spinner) rootView.findViewById(R.id.spinner_typeface);
        textSizeBar = (ColorSeekBar) rootView.findViewById(R.id.seek_bar_text_size);
        scaleValueView = (TextView) rootView.findViewById(R.id.text_view_scale);
        colorPicker = (ColorPicker) rootView.findViewById(R.id.color_picker);
        ValueBar valueBar = (ValueBar) rootView.findViewById(R.id.color_value_bar);
        SaturationBar saturationBar = (SaturationBar) rootView.findViewById(R.id.color_saturation_bar);
        OpacityBar opacityBar =  (OpacityBar) rootView.findViewById(R.id.color_opacity_bar);

        // Links the value, opacity and saturation bars to the picker so they adjust its color.
        colorPicker.addValueBar(valueBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.addSaturationBar(saturationBar);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The widgets are filled before the handlers exist, so loading the stored values does not
        // echo back into the item.
        populateViews();
        bindListeners();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.label_back:
                // Posts BackToFragment(3) on the default EventBus to request navigation back
                // instead of handling it here.
                EventBus.getDefault().post(new BackToFragment(3));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Afterwards the host is cast to AdvancedActivity to update the edited region with the
        // argument 8. Another host type throws ClassCastException, and a null regionInfo throws
        // NullPointerException.
        super.onDestroy();
        ((AdvancedActivity)getActivity()).updateRegion(regionInfo.getRegionView(),regionInfo.getRegion(),8);
    }
}
