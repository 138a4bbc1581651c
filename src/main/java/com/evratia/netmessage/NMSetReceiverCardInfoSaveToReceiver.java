/*
 * Request of type 1014 with a file name and a box width and height; it has the same fields as
 * NMSetReceiverCardInfoSender and differs only in the type code.
 */
package com.evratia.netmessage;

import java.io.Serializable;

//1014
public class NMSetReceiverCardInfoSaveToReceiver extends NMBase implements Serializable{
	private static final long serialVersionUID = -4370427598548144139L;
	private String fileName;
	/**
	 * Both dimensions start at 0 and fileName at null until set.
	 */
	private int boxWidth;
	private int boxHeight;
	
	
	public NMSetReceiverCardInfoSaveToReceiver() {
		super();
		mType = 1014;
	}


	public int getBoxHeight() {
		return boxHeight;
	}


	public int getBoxWidth() {
		return boxWidth;
	}


	public String getFileName() {
		return fileName;
	}


	public void setBoxHeight(int boxHeight) {
		this.boxHeight = boxHeight;
	}


	public void setBoxWidth(int boxWidth) {
		this.boxWidth = boxWidth;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	

}
