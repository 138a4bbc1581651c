/*
 * Deprecated serializable holder with the same seven integer fields and unchecked accessors as
 * ConnectionParam. Unset fields stay 0, and the setters accept any int.
 */
package com.evratia.entity;

import java.io.Serializable;

@Deprecated
public class ReceiverSetting implements Serializable {

	/**
	 * This serialization id is separate from ConnectionParam's. Keep it unchanged so
	 * ReceiverSetting objects serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = -942880933253943890L;
	private int column;
	private int height;
	private int mode;
	private int port;
	private int row;
	private int sender;
	private int width;
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getColumn() {
		return column;
	}
	public int getHeight() {
		return height;
	}
	public int getMode() {
		return mode;
	}
	public int getPort() {
		return port;
	}
	public int getRow() {
		return row;
	}
	public int getSender() {
		return sender;
	}
	public int getWidth() {
		return width;
	}
	public void setColumn(int column) {
		this.column = column;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public void setRow(int row) {
		this.row = row;
	}
	public void setSender(int sender) {
		this.sender = sender;
	}
	public void setWidth(int width) {
		this.width = width;
	}

}
