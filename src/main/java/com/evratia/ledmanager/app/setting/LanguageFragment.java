/*
 * Lists four interface languages and, on a tap, switches the app's locale and relaunches the app.
 * populateList captures the resources, configuration, display metrics and preferences that the
 * click listener later uses, so it must run before setItemClickListener. A handled tap saves a
 * language code through LedApplication and stores the list position under "language". It then
 * applies the locale to the resources, starts the app's launch intent in a new task with Type set
 * to changeLanguage, and finishes the current activity.
 */
package com.evratia.ledmanager.app.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.adapter.UndoListAdapter;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageFragment extends Fragment {

	private PreferenceHelper prefs;

	private Resources resources;

	private Configuration configuration;

	/**
	 * Time of the previous tap in milliseconds; updated on every tap, including ignored ones.
	 */
	private long lastClickTime = 0;

	private DisplayMetrics displayMetrics;

	private UndoListAdapter adapter;

	private ListView languageList;

	// ## FUNCTIONS
	private void populateList() {
		resources = getResources();
		configuration = resources.getConfiguration();
		displayMetrics = resources.getDisplayMetrics();
		prefs = PreferenceHelper.getInstance(getActivity(), null);
		// setup list
		List<String> list = new ArrayList<String>();
		// This order must match the position branches in the click listener: 0 simplified Chinese,
		// 1 traditional Chinese, 2 English, 3 Japanese.
		list.add(getString(R.string.simple_chinese));
		list.add(getString(R.string.traditional_Chinese));
		list.add(getString(R.string.English));
		list.add(getString(R.string.japanese));
		adapter = new UndoListAdapter(getActivity(), list);
		languageList.setAdapter(adapter);

	}

	// ## LISTENERS
	private void setItemClickListener() {
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long currentTime = System.currentTimeMillis();
				long timeSinceLastClick = currentTime - lastClickTime;
				// ignore clicks that follow each other too quickly
				if (timeSinceLastClick > 512) {
					view.setSelected(true);
					if (position == 0) {
						LedApplication.getInstance().saveLanguage("zh-rCN");
						configuration.locale = Locale.SIMPLIFIED_CHINESE;
					} else if (position == 1) {
						LedApplication.getInstance().saveLanguage("zh-rTW");
						configuration.locale = Locale.TRADITIONAL_CHINESE;
					} else if (position == 2) {
						LedApplication.getInstance().saveLanguage("en");
						configuration.locale = Locale.ENGLISH;
					} else if (position == 3) {
						LedApplication.getInstance().saveLanguage("ja");
						configuration.locale = Locale.JAPANESE;
					}

					prefs.putInt("language", position);

					// Applies the changed locale to the resources captured in populateList before
					// the relaunch.
					resources.updateConfiguration(configuration, displayMetrics);
					// restart the app so the new language is applied
					Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("Type", "changeLanguage");
					startActivity(i);
					getActivity().finish();
				}
				lastClickTime = currentTime;

			}
		});
	}

	// ## FRAGMENT LIFECYCLE
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root is the ListView itself, so the inflated view is cast and returned
		// directly.
		languageList = (ListView) inflater.inflate(R.layout.fragment_setting_language, container, false);

		return languageList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// start init
		populateList();
		setItemClickListener();
	}
}
