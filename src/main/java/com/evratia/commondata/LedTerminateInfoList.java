/*
 * Wraps a terminal list for JSON conversion. The getter hands back the stored list itself, so
 * changing that list changes this object.
 */
package com.evratia.commondata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The terminal list as it travels in JSON (search results, saved recent terminals).
 */
public class LedTerminateInfoList implements Serializable {
	private ArrayList<LedTerminateInfo> terminateList;

	public ArrayList<LedTerminateInfo> getTerminateList() {
		return terminateList;
	}

	public void setTerminateList(ArrayList<LedTerminateInfo> terminateList) {
		this.terminateList = terminateList;
	}
}
