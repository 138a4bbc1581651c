/*
 * Request carrying one Program to delete; the field is null until setProgram stores the caller's
 * object.
 */
package com.evratia.netmessage;

import com.evratia.entity.Program;

import java.io.Serializable;

// 1003
public class NMDeleteProgram extends NMBase implements Serializable {
	private static final long serialVersionUID = 3497686382084419956L;
	protected Program program;
	public NMDeleteProgram() {
		super();
		// Assigned after super() so it replaces the NMBase default of 0.
		mType = 1003;
	}
	public Program getProgram() {
		return program;
	}
	public void setProgram(Program program) {
		this.program = program;
	}
}
