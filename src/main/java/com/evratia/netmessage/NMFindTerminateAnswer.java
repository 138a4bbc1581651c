/*
 * Reply describing a found terminal: model name, password, serial, name and an image version, plus
 * the inherited error fields. A subclass may replace the type code 72 after calling this
 * constructor.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 72

public class NMFindTerminateAnswer extends NMAnswer implements Serializable {
	private static final long serialVersionUID = 855521138809107844L;

	public NMFindTerminateAnswer() {
		super();
		mType = 72;
	}

	public String getImgVersion() {
		return imgVersion;
	}

	public String getModelName() {
		return modelName;
	}

	public String getPassword() {
		return password;
	}

	public String getSerial() {
		return serial;
	}

	public String getTerminateName() {
		return terminateName;
	}

	public void setImgVersion(String imgVersion) {
		this.imgVersion = imgVersion;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setTerminateName(String terminateName) {
		this.terminateName = terminateName;
	}

	/**
	 * Public and preset to "1.0", so a reply whose sender never sets it still reports that
	 * version.
	 */
	public String imgVersion = "1.0";
	protected String modelName;// 型号;
	protected String password;// 密码
	protected String serial;// 序列号
	protected String terminateName;// 名字

}
