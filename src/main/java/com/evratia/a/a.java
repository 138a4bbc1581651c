package com.evratia.a;

import java.io.Serializable;

/**
 * Port-area configuration (NMSetPortAreaByConfig); the app sets none of its values.
 */
public class a implements Serializable {
}
