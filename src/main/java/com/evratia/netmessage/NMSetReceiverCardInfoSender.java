/*
 * Request of type 1012 carrying a file name with a box width and height;
 * NMSetReceiverCardInfoSaveToReceiver has the same fields under type 1014.
 */
package com.evratia.netmessage;

import java.io.Serializable;

// 1012

//接收卡箱体宽高信息
public class NMSetReceiverCardInfoSender extends NMBase implements Serializable{
	private static final long serialVersionUID = -1096964454359596572L;
	private String fileName;
	/**
	 * Both sizes are 0 and fileName null until set.
	 */
	private int boxWidth;
	private int boxHeight;
	
	
	public NMSetReceiverCardInfoSender() {
		super();
		mType = 1012;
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
