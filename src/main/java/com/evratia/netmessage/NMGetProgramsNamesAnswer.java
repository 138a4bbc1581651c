/*
 * An NMAnswer of mType 1002 with a list of Program and no setter in this class; the getter returns
 * the list itself, or null if it was never filled.
 */
package com.evratia.netmessage;

import com.evratia.entity.Program;

import java.io.Serializable;
import java.util.ArrayList;

// 1002
public class NMGetProgramsNamesAnswer extends NMAnswer implements Serializable {
	protected ArrayList<Program> programsNames;

	public NMGetProgramsNamesAnswer() {
		super();
		mType = 1002;
	}

	public ArrayList<Program> getProgramsNames() {
		return programsNames;
	}
}
