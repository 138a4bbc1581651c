package com.evratia.commondata;

import java.io.Serializable;

/**
 * Port-area configuration (NMSetPortAreaByConfig); the app sets none of its values.
 */
public class PortAreaConfig implements Serializable {
}
