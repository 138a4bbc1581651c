/*
 * Shows one or both clock labels, as chosen by the clock_type argument, and turns a tap into an
 * EventBus event before closing the host activity. onActivityCreated reads the type and sets which
 * labels are visible. onClick uses the same stored type to choose between two events: a ChangeItem
 * for the item position taken from the host intent, or a new RegionData of item type 9.
 */
package com.evratia.ledmanager.app.region;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.model.ChangeItem;
import com.evratia.ledmanager.app.model.RegionData;

import org.greenrobot.eventbus.EventBus;

public class RegionClockFragment extends Fragment implements View.OnClickListener {

	private TextView digitalClockLabel;

	private TextView analogClockLabel;

	/**
	 * 0 shows only the analog label, 1 only the digital label and 2 both; any other value keeps
	 * the layout's visibility and posts nothing on a tap.
	 */
	private int clockType;

	/**
	 * Used by the framework to re-create the fragment; clockType comes back from the arguments.
	 */
	public RegionClockFragment() {

	}

	public RegionClockFragment(int type) {
		Bundle args = new Bundle();
		args.putInt("clock_type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.region_option_clock_layout, container, false);
		digitalClockLabel = (TextView) rootView.findViewById(R.id.label_digital_clock);
		analogClockLabel = (TextView) rootView.findViewById(R.id.label_analog_clock);

		digitalClockLabel.setOnClickListener(this);
		analogClockLabel.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		clockType = getArguments().getInt("clock_type");

		Log.d("action_tag", "action:" + clockType);
		switch (clockType) {
			case 0:
				digitalClockLabel.setVisibility(View.GONE);
				analogClockLabel.setVisibility(View.VISIBLE);
				break;
			case 1:
				digitalClockLabel.setVisibility(View.VISIBLE);
				analogClockLabel.setVisibility(View.GONE);
				break;
			case 2:
				digitalClockLabel.setVisibility(View.VISIBLE);
				analogClockLabel.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		RegionData regionData = new RegionData();
		regionData.setItemType(9);
		switch (view.getId()) {
			case R.id.label_digital_clock:
				// Digital maps to 0 and analog to 1; any other view falls back to digital.
				regionData.setIsAnalogClock(0);
				break;
			case R.id.label_analog_clock:
				regionData.setIsAnalogClock(1);
				break;
			default:
				regionData.setIsAnalogClock(0);
				break;
		}
		// types 0 and 1 change an existing item, type 2 adds a new clock region
		switch (clockType) {
			// Type 0 shows only the analog label, so the fixed 1 equals what setIsAnalogClock got
			// for the one label that can be tapped; type 1 pairs with 0 the same way. The
			// RegionData built above is posted only for type 2.
			case 0:
				EventBus.getDefault().post(
						new ChangeItem(getActivity().getIntent().getIntExtra("item_position", 0),
								1));
				break;
			case 1:
				EventBus.getDefault().post(
						new ChangeItem(getActivity().getIntent().getIntExtra("item_position", 0),
								0));
				break;
			case 2:
				EventBus.getDefault().post(regionData);
				break;
		}

		// Runs after every tap, even when no event was posted.
		getActivity().finish();
	}
}
