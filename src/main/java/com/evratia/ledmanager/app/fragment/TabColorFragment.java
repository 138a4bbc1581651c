/*
 * Lets the user pick one color for an element described by a PickColor and writes it back while
 * the picker moves. onCreateView wires the value, saturation and opacity bars into the color
 * wheel. onActivityCreated then loads the starting color and title for the chosen color action,
 * and attaches the change listener only after that. Each change is stored on the
 * ProgramForGson.Item taken from pickColor, or for borders only sent out, and then announced on
 * the default EventBus. The back label posts BackToFragment, and onDestroy asks AdvancedActivity
 * to refresh the edited region.
 */
package com.evratia.ledmanager.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.BackToFragment;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemAnalogClockNotify;
import com.evratia.ledmanager.app.model.ItemDigitalClockNotify;
import com.evratia.ledmanager.app.model.PickColor;
import com.evratia.ledmanager.app.model.RegionBorderColorChangeNotify;
import com.evratia.ledmanager.app.model.TextItemContentChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;
import com.evratia.ledmanager.util.CommonUtils;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import org.greenrobot.eventbus.EventBus;

public class TabColorFragment extends Fragment implements View.OnClickListener {
    private ColorPicker colorPicker;
    private OpacityBar opacityBar;
    private PickColor pickColor;
    private EditRegionInfo editRegionInfo;
    private TextView opacityView, titleView;
    /**
     * Set in loadColor from pickColor and then changed in place by the color listener.
     */
    private ProgramForGson.Item item;

    public TabColorFragment() {

    }

    /**
     * loadColor, the listener, onClick and onDestroy all dereference pickColor or editRegionInfo,
     * and only this constructor sets them, so the fragment must be built through it.
     */
    public TabColorFragment(PickColor pickColor, EditRegionInfo editRegionInfo) {
        this.pickColor = pickColor;
        this.editRegionInfo = editRegionInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tab_color_fragment_layout, container, false);
        view.findViewById(R.id.label_back).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        opacityView = (TextView) view.findViewById(R.id.tv_opacity);
        colorPicker = (ColorPicker) view.findViewById(R.id.color_picker);
        ValueBar valueBar = (ValueBar) view.findViewById(R.id.color_value_bar);
        SaturationBar saturationBar = (SaturationBar) view.findViewById(R.id.color_saturation_bar);
        opacityBar = (OpacityBar) view.findViewById(R.id.color_opacity_bar);
        // Linking the three bars to the wheel lets them adjust the color the wheel reports.
        colorPicker.addValueBar(valueBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.addSaturationBar(saturationBar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadColor runs before setColorListener, so setting the starting color cannot write a
        // value back or post events; the listener is not attached yet.
        loadColor();
        setColorListener();
    }

    private void loadColor() {
        item = pickColor.getItem();
        // fallback color for an unknown color action
        int color = -8257792;
        switch (pickColor.getColorAction()) {
            case PickColor.ACTION_TEXT_COLOR:
                titleView.setText(R.string.font_color);
                // Text, background and hand colors are kept as the strings CommonUtils.toHexString
                // writes in the listener, and are read back with CommonUtils.parseColor.
                color = CommonUtils.parseColor(item.TextColor);
                break;

            case PickColor.ACTION_DIGITAL_CLOCK_TEXT_COLOR:
                titleView.setText(R.string.font_color);
                // The listener stores the digital clock text color as a signed decimal int string,
                // so it is parsed as a long and narrowed. "-16777216" stays -16777216, and an
                // unsigned form such as "4278190080" wraps to the same int.
                color = (int) Long.parseLong(item.DigitalClock.textColor);
                break;

            case PickColor.ACTION_BACKGROUND_COLOR:
                titleView.setText(R.string.background_color);
                color = CommonUtils.parseColor(item.getBackColor());
                break;

            case PickColor.ACTION_BORDER_COLOR:
                titleView.setText(R.string.border_color);
                // The border color comes from pickColor rather than the item. Its opacity bar and
                // label are hidden, and the listener only posts the value.
                opacityBar.setVisibility(View.GONE);
                opacityView.setVisibility(View.GONE);
                color = pickColor.getColor();
                break;

            case PickColor.ACTION_HOUR_HAND_COLOR:
                titleView.setText(R.string.hour_hand_color);
                color = CommonUtils.parseColor(item.AnologClock.hourHandColor);
                break;

            case PickColor.ACTION_MINUTE_HAND_COLOR:
                titleView.setText(R.string.minute_hand_color);
                color = CommonUtils.parseColor(item.AnologClock.minuteHandColor);
                break;

            case PickColor.ACTION_SECOND_HAND_COLOR:
                titleView.setText(R.string.second_hand_color);
                color = CommonUtils.parseColor(item.AnologClock.secondHandColor);
                break;
        }
        // Old center, new center and wheel all start at the loaded color, so the picker opens
        // showing the current value.
        colorPicker.setOldCenterColor(color);
        colorPicker.setNewCenterColor(color);
        colorPicker.setColor(color);
    }

    private void setColorListener() {
        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // The color is read from the picker, not from the callback argument. A color equal
                // to the fallback value in loadColor is neither stored nor posted.
                if (colorPicker.getColor() != -8257792) {
                    switch (pickColor.getColorAction()) {
                        case PickColor.ACTION_TEXT_COLOR:
                            // Each case stores the color in the same item field it was loaded
                            // from, in the same string format, and then posts the event for that
                            // element.
                            item.TextColor = CommonUtils.toHexString(colorPicker.getColor());
                            EventBus.getDefault().post(new TextItemContentChangedNotify());
                            break;

                        case PickColor.ACTION_DIGITAL_CLOCK_TEXT_COLOR:
                            item.DigitalClock.textColor = String.valueOf(colorPicker.getColor());
                            // Digital clock notices carry 0 for a text color change and 1 for a
                            // background change.
                            EventBus.getDefault().post(new ItemDigitalClockNotify(0));
                            break;

                        case PickColor.ACTION_BACKGROUND_COLOR:
                            item.setBackColor(CommonUtils.toHexString(colorPicker.getColor()));
                            // Type "9" items get a clock notice, digital when IsAnolog is "0" and
                            // analog otherwise. All other types get a text notice. Type, and
                            // IsAnolog when Type is "9", must be non-null here.
                            if (item.Type.equals("9")) {
                                if (item.IsAnolog.equals("0")) {
                                    EventBus.getDefault().post(new ItemDigitalClockNotify(1));
                                } else {
                                    EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_BACKGROUND_COLOR));
                                }
                            } else {
                                EventBus.getDefault().post(new TextItemContentChangedNotify());
                            }
                            break;

                        case PickColor.ACTION_BORDER_COLOR:
                            // Nothing is written to the item for borders; only the subscriber of
                            // RegionBorderColorChangeNotify receives the color.
                            EventBus.getDefault().post(new RegionBorderColorChangeNotify(colorPicker.getColor()));
                            break;

                        case PickColor.ACTION_HOUR_HAND_COLOR:
                            item.AnologClock.hourHandColor = CommonUtils.toHexString(colorPicker.getColor());
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_HOUR_HAND_COLOR));
                            break;

                        case PickColor.ACTION_MINUTE_HAND_COLOR:
                            item.AnologClock.minuteHandColor = CommonUtils.toHexString(colorPicker.getColor());
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_MINUTE_COLOR));
                            break;

                        case PickColor.ACTION_SECOND_HAND_COLOR:
                            item.AnologClock.secondHandColor = CommonUtils.toHexString(colorPicker.getColor());
                            EventBus.getDefault().post(new ItemAnalogClockNotify(ItemAnalogClockNotify.ACTION_SECOND_HAND_COLOR));
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.label_back:
                // Border picking posts BackToFragment(1) and every other action posts 0, so the
                // receiver can tell the two cases apart.
                if (pickColor.getColorAction() == PickColor.ACTION_BORDER_COLOR) {
                    EventBus.getDefault().post(new BackToFragment(1));
                } else {
                    EventBus.getDefault().post(new BackToFragment(0));
                }
                break;
        }
    }

    /**
     * Before passing on to super, this hands the region view and region to updateRegion with
     * mode 3. editRegionInfo must be non-null here.
     */
    @Override
    public void onDestroy() {
        // Logs true when editRegionInfo is null, just before the next line dereferences it.
        Log.i("label_back", (editRegionInfo == null) + "");
        ((AdvancedActivity) getActivity()).updateRegion(editRegionInfo.getRegionView(), editRegionInfo.getRegion(), 3);
        super.onDestroy();
    }
}
