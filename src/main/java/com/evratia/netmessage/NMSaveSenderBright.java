/*
 * Request of type 51 carrying one brightness, preset to 255 so that value goes out unless
 * setBright is called.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSaveSenderBright extends NMBase implements Serializable {
	private static final long serialVersionUID = -3020215378638334707L;
			protected int bright=255;
			public NMSaveSenderBright() {
				super();
				mType=51;
			}

			public int getBright() {
				return bright;
			}

			public void setBright(int bright) {
				this.bright = bright;
			}
			
}
