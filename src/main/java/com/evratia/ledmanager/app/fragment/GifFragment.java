/*
 * Edits the GIF item shown in one region: whether it keeps its aspect and how many times it plays.
 * onActivityCreated selects the item, fills the views, sets the switch from ReserveAS and posts a
 * VideoKeepScaleInfo. Only then does it attach listeners, so the initial setChecked is not treated
 * as a user edit. The switch listener updates ReserveAS and that same VideoKeepScaleInfo instance,
 * and asks AdvancedActivity to redraw the region. The play-count watcher only changes the item.
 */
package com.evratia.ledmanager.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemContentChangedNotify;
import com.evratia.ledmanager.app.model.VideoKeepScaleInfo;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;

import org.greenrobot.eventbus.EventBus;

public class GifFragment extends Fragment {

    /**
     * Set only by the one-argument constructor; loadItem reads it, so it must be set before
     * onActivityCreated runs.
     */
    private EditRegionInfo regionInfo;

    public GifFragment() {
    }

    public GifFragment(EditRegionInfo info) {
        this.regionInfo = info;
    }
    private Switch scaleSwitch;
    private EditText playTimesEdit;
    private ProgramForGson.Item item;
    private View rootView;
    /**
     * Created in applyKeepScale and posted once; the switch listener later changes this same
     * object.
     */
    private VideoKeepScaleInfo keepScaleInfo;


    private void loadItem() {
        item = regionInfo.getRegion().items.get(regionInfo.displayChild);
    }

    private void initViews() {
        scaleSwitch = (Switch) rootView.findViewById(R.id.gif_switch_scale);
        playTimesEdit = (EditText) rootView.findViewById(R.id.et_gif_play_times);
        playTimesEdit.setText(item.PlayTimes);
    }

    private void bindListeners() {
        scaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // ReserveAS is "1" when the aspect is kept and "0" otherwise. The old value is
                // saved so that ItemContentChangedNotify is posted only on a real change; the
                // region redraw happens on every toggle.
                String oldScale = item.ReserveAS;
                keepScaleInfo.setKeepScale(isChecked);

                if (isChecked) {
                    item.ReserveAS = "1";
                } else {
                    item.ReserveAS = "0";

                }
                if (!oldScale.equals(item.ReserveAS)) {
                    EventBus.getDefault().post(new ItemContentChangedNotify());
                }

                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(),
                        regionInfo.getRegion(), 4);
            }
        });

        playTimesEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only positive integers are stored. Empty or non-positive input, or more than nine
                // digits (past what an int holds), is logged and the item keeps its previous value.
                if (!TextUtils.isEmpty(s.toString()) && s.length() < 10 && Integer.parseInt(s.toString()) > 0) {
                    item.PlayTimes = s.toString();
                } else {
                    Log.e("TabGifFragment", "onTextChanged: Invalid parameter! " +s.toString() );
                }
            }
        });
    }

    private void applyKeepScale() {
        keepScaleInfo = new VideoKeepScaleInfo();

        // Values other than "1" and "0" leave the switch as laid out and keepScaleInfo as
        // constructed, and the object is still posted.
        if (item.ReserveAS.equals("1")) {
            scaleSwitch.setChecked(true);
            keepScaleInfo.setKeepScale(true);
        } else if (item.ReserveAS.equals("0")) {
            scaleSwitch.setChecked(false);
            keepScaleInfo.setKeepScale(false);
        }
        EventBus.getDefault().post(keepScaleInfo);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_gif_fragment_layout, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: the item must be loaded before the views read it, and the switch
        // state must be set before its listener exists.
        loadItem();
        initViews();
        applyKeepScale();

        bindListeners();

    }
}
