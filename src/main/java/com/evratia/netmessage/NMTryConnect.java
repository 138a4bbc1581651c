/*
 * Request of type 301 carrying a single int index, which is 0 unless setIndex is called.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMTryConnect extends NMBase implements Serializable{
	private static final long serialVersionUID = -1248664466467397643L;
		private int index;
		public NMTryConnect() {
			super();
			mType=301;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
}
