/*
 * Base for reply messages: adds an error code, 0 by default, and an optional description to the
 * NMBase type fields.
 */
package com.evratia.netmessage;

import java.io.Serializable;

/**
 * Answer 回复都可继承
 */
public class NMAnswer extends NMBase implements Serializable {
	protected int errorCode = 0;
	protected String errorDesp;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorDesp() {
		return errorDesp;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorDesp(String errorDesp) {
		this.errorDesp = errorDesp;
	}
}
