/*
 * Request of type 61 carrying one Program; the field is null until setProgram stores the caller's
 * object.
 */
package com.evratia.netmessage;

import com.evratia.entity.Program;

import java.io.Serializable;

public class NMSetPlayProgram extends NMBase implements Serializable{
	private static final long serialVersionUID = 1907436766600970023L;
	protected Program program;
	public NMSetPlayProgram() {
		super();
		mType = 61;
	}

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}
	
}
