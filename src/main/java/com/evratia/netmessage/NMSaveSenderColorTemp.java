/*
 * Request of type 53 carrying one colour temperature, preset to 6500 so that value goes out unless
 * setColorTemp is called.
 */
package com.evratia.netmessage;

import java.io.Serializable;

public class NMSaveSenderColorTemp extends NMBase implements Serializable {
	private static final long serialVersionUID = 545543769596629043L;
			protected int colorTemp=6500;
			public NMSaveSenderColorTemp() {
				super();
				mType=53;
			}

			public int getColorTemp() {
				return colorTemp;
			}

			public void setColorTemp(int colorTemp) {
				this.colorTemp = colorTemp;
			}
			
}
