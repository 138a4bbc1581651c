/*
 * Carries a cable-topology answer: sender ports, each listing the receivers behind it as string
 * pairs. It keeps its own errorCode rather than extending NMAnswer, and mType stays at the NMBase
 * default of 0.
 */
package com.evratia.netmessage;

import java.io.Serializable;
import java.util.ArrayList;

public class CableInfo extends NMBase implements Serializable {
	private static final long serialVersionUID = -880238787426925337L;
	public int errorCode;

	/**
	 * Null until set; the setter keeps the caller's list itself rather than a copy of it.
	 */
	public ArrayList<SenderPortItem> cableInfo;

	public ArrayList<SenderPortItem> getCableInfo() {
		return cableInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setCableInfo(ArrayList<SenderPortItem> cableInfo) {
		this.cableInfo = cableInfo;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public static class SenderPortItem {
		public String port;

		public ArrayList<ReceiverItem> info;

		public ArrayList<ReceiverItem> getInfo() {
			return info;
		}

		public String getPort() {
			return port;
		}

		public void setInfo(ArrayList<ReceiverItem> info) {
			this.info = info;
		}

		/**
		 * Writes the same field that getPort reads.
		 */
		public void setSenderCardPort(String port) {
			this.port = port;
		}

		public static class ReceiverItem {

			/**
			 * Transient, so serializers that honour the modifier skip this flag.
			 */
			public transient boolean isError;
			public String getIdStr() {
				return idStr;
			}

			public String getjStr() {
				return jStr;
			}

			public void setIdStr(String idStr) {
				this.idStr = idStr;
			}

			public void setjStr(String jStr) {
				this.jStr = jStr;
			}

			public String idStr;
			public String jStr;
		}
	}
}
