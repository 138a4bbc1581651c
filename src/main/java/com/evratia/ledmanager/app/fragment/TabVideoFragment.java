/*
 * Edits the ReserveAS flag of one video item in a region through a switch, storing it as "1" or
 * "0". The flag is mirrored into a VideoKeepScaleInfo that is posted on EventBus at setup and on
 * every toggle. ItemContentChangedNotify is posted only when the stored value actually changes,
 * and updateRegion(..., 4) runs on each toggle.
 */
package com.evratia.ledmanager.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.AdvancedActivity;
import com.evratia.ledmanager.app.model.EditRegionInfo;
import com.evratia.ledmanager.app.model.ItemContentChangedNotify;
import com.evratia.ledmanager.app.model.VideoKeepScaleInfo;
import com.evratia.ledmanager.app.terminalEditProgram.ProgramForGson;

public class TabVideoFragment extends Fragment {
    private View rootView;
    private Switch scaleSwitch;
    private EditRegionInfo regionInfo;
    private ProgramForGson.Item item;
    /**
     * Created by initSwitchState and reused for every post, so the switch listener needs
     * initSwitchState to run first.
     */
    private VideoKeepScaleInfo keepScaleInfo;

    public TabVideoFragment() {

    }
    public TabVideoFragment(EditRegionInfo info){
        regionInfo= info;
    }

    private void loadItem() {
        // Same selection rule as the text tab: the item at displayChild in the region's list.
        item = regionInfo.getRegion().items.get(regionInfo.displayChild);
    }

    private void bindViews() {
        scaleSwitch=(Switch) rootView.findViewById(R.id.switch_scale);
    }

    private void bindListeners() {
        scaleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Kept so the content-changed event is posted only when the string really changes.
                String oldKeepScale = item.ReserveAS;
                keepScaleInfo.setKeepScale(isChecked);
                if (isChecked){
                    item.ReserveAS = "1";
                }
                else{
                    item.ReserveAS = "0";
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(keepScaleInfo);
                if(!oldKeepScale.equals(item.ReserveAS)){
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ItemContentChangedNotify());
                }
                ((AdvancedActivity) getActivity()).updateRegion(regionInfo.getRegionView(), regionInfo.getRegion(), 4);
            }
        });
    }
    private void initSwitchState(){
        keepScaleInfo = new VideoKeepScaleInfo();
        // Values other than "1" or "0" leave the switch and keepScaleInfo at their defaults, but
        // the info is still posted.
        if (item.ReserveAS.equals("1")){
            scaleSwitch.setChecked(true);
            keepScaleInfo.setKeepScale(true);
        }
        else if (item.ReserveAS.equals("0")){
            scaleSwitch.setChecked(false);
            keepScaleInfo.setKeepScale(false);
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(keepScaleInfo);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab_video_fragment_layout,container, false);
        return rootView;
    }

    // Runs after the view has been inflated, so the views can be looked up here.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadItem();
        bindViews();
        // Runs before bindListeners, so setChecked here does not trigger the listener or
        // updateRegion.
        initSwitchState();
        bindListeners();
    }
}
