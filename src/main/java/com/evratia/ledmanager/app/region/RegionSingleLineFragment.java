/*
 * Offers single-line or multi-line text for a region; a tap opens SingleTextEditActivity with the
 * matching item type and finishes the host activity.
 */
package com.evratia.ledmanager.app.region;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.terminalEditProgram.SingleTextEditActivity;

public class RegionSingleLineFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.region_option_single_line_layout, container, false);
		rootView.findViewById(R.id.label_single_line_text).setOnClickListener(this);
		rootView.findViewById(R.id.label_multi_line_text).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		checkIntent();
		initExtras();
	}

	private void checkIntent() {
		Intent intent = getActivity().getIntent();
	}

	private void initExtras() {

	}

	// 4: single line text, 5: multi-line text
	@Override
	public void onClick(View view) {
		// Stays 0 for any other view, and the check below then launches nothing and leaves the
		// activity open.
		int itemType = 0;
		switch (view.getId()) {
			case R.id.label_single_line_text:
				itemType = 4;
				break;
			case R.id.label_multi_line_text:
				itemType = 5;
				break;
		}
		if (itemType != 0) {
			Intent intent = new Intent(getActivity(), SingleTextEditActivity.class);
			intent.putExtra("itemType", itemType);
			getActivity().startActivity(intent);
			// Finishing right after the launch keeps this option screen from remaining behind the
			// editor.
			getActivity().finish();
		}
	}
}
