/*
 * Edits the playback properties of one item in a region: entry effect, entry time, stay time and
 * the ReserveAS flag behind the scale switch. onActivityCreated picks the item by
 * regionInfo.displayChild, looks up the views and fills them from the item, and attaches listeners
 * only after that. The item keeps times as millisecond strings. Spinner labels are in seconds and
 * the two edit fields in tenths of a second, so each listener converts before storing. The edit
 * fields, the switch and the effect spinner then call AdvancedActivity.updateRegion with mode 4. A
 * custom time comes from the dialog built in showTimeDialog.
 */
package com.evratia.ledmanager.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.SelectableStringAdapter;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemContentChangedNotify;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

public class TabPropertyFragment extends Fragment {

    private static final String TAG = "TabPropertyFragment";

    private View rootView;
    private Spinner effectSpinner, enterTimeSpinner, stayTimeSpinner;
    private TextView enterTimeText, stayTimeText;
    /**
     * The item under edit; every listener writes into this object directly.
     */
    private ProgramForGson.Item item;
    private LinearLayout enterTimeLayout;
    private ImageView enterTimeLine;
    private Switch scaleSwitch;
    private EditRegionInfo regionInfo;
    private String effectId;
    /**
     * dialogEditText is looked up only after a dialog is shown, and is replaced each time a new
     * dialog opens.
     */
    private EditText dialogEditText, enterTimeEdit, stayTimeEdit;
    private SelectableStringAdapter specialAdapter;
    /**
     * Index of the edited item in the region's items, copied from displayChild.
     */
    private int childIndex;
    /**
     * Kept so the cancel button can dismiss the dialog it belongs to.
     */
    private AlertDialog timeDialog;

    public TabPropertyFragment() {

    }

    /**
     * loadItem and the listeners dereference regionInfo, and only this constructor sets it.
     */
    public TabPropertyFragment(EditRegionInfo regionInfo) {
        this.regionInfo = regionInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_property_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadItem must run first because initViews reads the item. setListeners runs last, so the
        // setText and setChecked calls in initViews do not fire the text watchers or the switch
        // listener.
        loadItem();
        findViews();
        initViews();
        setListeners();

    }

    private void loadItem() {
        childIndex = regionInfo.displayChild;
        Log.i(TAG, childIndex + "");
        Log.i(TAG, "size" + regionInfo.getRegion().items.size());
        // displayChild must be a valid index into the region's items, or get throws.
        item = regionInfo.getRegion().items.get(childIndex);
        effectId = item.inEffect.type;
    }

    private void findViews() {
        enterTimeSpinner = (Spinner) rootView.findViewById(R.id.spinner_enter_time);
        stayTimeSpinner = (Spinner) rootView.findViewById(R.id.spinner_stay_time);
        scaleSwitch = (Switch) rootView.findViewById(R.id.switch_scale);

        enterTimeLayout = (LinearLayout) rootView.findViewById(R.id.linear_enter_time);
        enterTimeLine = (ImageView) rootView.findViewById(R.id.enter_time_line);

        enterTimeText = (TextView) rootView.findViewById(R.id.tv_enter_time);
        stayTimeText = (TextView) rootView.findViewById(R.id.tv_stay_time);

        enterTimeEdit = (EditText) rootView.findViewById(R.id.et_enter_time);
        stayTimeEdit = (EditText) rootView.findViewById(R.id.et_stay_time);
        effectSpinner = (Spinner) rootView.findViewById(R.id.spinner_effect);
    }

    private void initViews() {
        ArrayAdapter<CharSequence> enterTimeSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.enter_time_array, android.R.layout.simple_spinner_item);
        enterTimeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        enterTimeSpinner.setAdapter(enterTimeSpinnerAdapter);
        // The stored enter time selects the matching label. When nothing matches, the first entry
        // is selected.
        int enterIndex = findEnterTimeIndex(item.inEffect.time, getResources().getStringArray(R.array.enter_time_array));
        enterTimeSpinner.setSelection(enterIndex, false);

        ArrayAdapter<CharSequence> stayTimeSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.stay_time_array, android.R.layout.simple_spinner_item);
        stayTimeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stayTimeSpinner.setAdapter(stayTimeSpinnerAdapter);
        // The stay spinner likewise selects the label for the stored Duration, falling back to the
        // first entry.
        int stayIndex = findDurationIndex(item.Duration, getResources().getStringArray(R.array.stay_time_array));
        stayTimeSpinner.setSelection(stayIndex, false);

        specialAdapter = new SelectableStringAdapter(getActivity(),
                Arrays.asList(getResources().getStringArray(R.array.special_transition)));
        ArrayAdapter<CharSequence> effectAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.special_transition, android.R.layout.simple_spinner_item);
        effectAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        effectSpinner.setAdapter(effectAdapter);
        // The effect type is stored as a spinner position, so it is parsed back into an index. It
        // must be numeric and within the special_transition array.
        effectSpinner.setSelection(Integer.valueOf(item.inEffect.type), false);

        // The edit fields show tenths of a second: an item time of "1500" ms appears as 15, and
        // the watchers multiply by 100 when storing.
        int enterTime = toDisplayUnits(item.inEffect.time);
        enterTimeEdit.setText(enterTime + "");

        int stayTime = toDisplayUnits(item.Duration);
        stayTimeEdit.setText(stayTime + "");

        // Any ReserveAS other than "0" checks the switch; the listener only ever writes "1" or
        // "0".
        if ("0".equals(item.ReserveAS)) {
            scaleSwitch.setChecked(false);
        } else {
            scaleSwitch.setChecked(true);
        }
    }

    private void setListeners() {
        enterTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // the last entry lets the user type a custom time
                if (position == getResources().getStringArray(R.array.enter_time_array).length - 1) {
                    showTimeDialog(getString(R.string.enter_time_dialog_title));
                } else {
                    enterTimeText.setText(getResources().getStringArray(R.array.enter_time_array)[position]);
                    // Labels are seconds and may be fractional; the time is stored as whole
                    // milliseconds: "0.5" becomes "500".
                    item.inEffect.time = "" + (int) (Float.valueOf(enterTimeText.getText().toString()) * 1000);
                    Log.i(TAG, "inEffectTime" + item.inEffect.time);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        stayTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // the last entry lets the user type a custom time
                if (position == getResources().getStringArray(R.array.stay_time_array).length - 1) {
                    showTimeDialog(getString(R.string.stay_time_dialog_title));
                } else {
                    stayTimeText.setText(getResources().getStringArray(R.array.stay_time_array)[position]);
                    // Stay labels must be whole seconds, because Integer.valueOf rejects a label
                    // like "0.5". "5" is stored as "5000".
                    item.Duration = "" + Integer.valueOf(stayTimeText.getText().toString()) * 1000;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        enterTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!"".equals(editable.toString())) {
                    // Typed text is in tenths of a second: "25" stores "2500". The text must parse
                    // as an integer. Empty text is skipped, so clearing the field keeps the old
                    // time and does not refresh the region.
                    item.inEffect.time = String.valueOf(Integer.valueOf(editable.toString()) * 100);
                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 4);
                    Log.i("switchScale", "afterTextChanged");
                }
            }
        });
        stayTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!"".equals(editable.toString())) {
                    // The stay time uses the same tenths conversion: "30" stores "3000".
                    item.Duration = String.valueOf(Integer.parseInt(editable.toString()) * 100);
                    ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 4);
                    Log.i("switchScale", "afterTextChanged");
                }
            }
        });
        scaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                String before = item.ReserveAS;
                Log.i("switchScale", "switchScale");
                if (isChecked) {
                    item.ReserveAS = "1";
                } else {
                    item.ReserveAS = "0";
                }
                // ItemContentChangedNotify is posted only when the stored flag actually flips.
                // updateRegion runs on every toggle.
                if (!before.equals(item.ReserveAS)) {
                    EventBus.getDefault().post(new ItemContentChangedNotify());
                }
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 4);
            }
        });
        effectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // the first effect has no enter time
                if (position == 0) {
                    // Effect 0 hides the enter time row and disables its spinner. The stored
                    // inEffect.time is left unchanged.
                    enterTimeSpinner.setEnabled(false);
                    enterTimeLayout.setVisibility(View.GONE);
                    enterTimeLine.setVisibility(View.GONE);
                } else {
                    enterTimeSpinner.setEnabled(true);
                    enterTimeLayout.setVisibility(View.VISIBLE);
                    enterTimeLine.setVisibility(View.VISIBLE);
                }
                // The selected position becomes the stored type, which is the inverse of the parse
                // in initViews.
                item.inEffect.type = position + "";
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 4);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Integer division drops the remainder, so "5500" gives 5 and matches a "5" label. With no
     * match it returns 0. Duration must be a whole-number string, or parseInt throws.
     */
    private int findDurationIndex(String programDuration, String[] units) {
        int stayTime = Integer.parseInt(programDuration) / 1000;
        for (int i = 0; i < units.length; i++) {
            if (String.valueOf(stayTime).equals(units[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Converts milliseconds to the tenths shown in the edit fields, truncating: "1550" gives 15.
     */
    private int toDisplayUnits(String programUnits) {
        return Integer.parseInt(programUnits) / 100;
    }

    /**
     * Labels are compared with the Float string form, so "500" gives "0.5" and "1000" gives "1.0".
     * A label is found only when written that way; otherwise index 0 is returned.
     */
    private int findEnterTimeIndex(String programTime, String[] times) {
        float time = Float.parseFloat(programTime) / 1000;
        for (int i = 0; i < times.length; i++) {
            if (String.valueOf(time).equals(times[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The title also tells the confirm button which time to set, so it must equal one of the two
     * dialog title strings or confirm changes nothing.
     */
    private void showTimeDialog(final String title) {
        timeDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setIcon(R.drawable.ic_action_ruler).setView(R.layout.edit_dialog_view).
                setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (dialogInterface != null) {
                            // Empty input leaves every value as it was but still closes the
                            // dialog. Confirm changes only the label and the item; it does not
                            // touch the edit fields or call updateRegion.
                            if (!TextUtils.isEmpty(dialogEditText.getText().toString())) {
                                if (title.equals(getString(R.string.enter_time_dialog_title))) {
                                    enterTimeText.setText(dialogEditText.getText().toString());
                                    // Enter time accepts fractional seconds: "2.5" becomes
                                    // "2500".
                                    item.inEffect.time = "" + (int) (Float.parseFloat(enterTimeText.getText().toString()) * 1000);
                                } else if (title.equals(getString(R.string.stay_time_dialog_title))) {
                                    stayTimeText.setText(dialogEditText.getText().toString());
                                    // Stay time too: "12" becomes "12000", "2.5" becomes "2500".
                                    item.Duration = "" + (int) (Float.parseFloat(stayTimeText.getText().toString()) * 1000);
                                }
                            }
                            dialogInterface.dismiss();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Cancel dismisses through the stored dialog and changes no values.
                if (timeDialog != null) {
                    timeDialog.dismiss();
                }
            }
        }).show();
        // The layout given to setView is installed when the dialog is shown, so the edit field can
        // be found only after show().
        dialogEditText = (EditText) timeDialog.findViewById(R.id.et_time);
    }
}
