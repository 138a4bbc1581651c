/*
 * Holds one program's name and type strings, with no accessors declared.
 */
package com.evratia.entity;

import java.io.Serializable;

/**
 * A program held by a terminal, as the session messages carry it (JSON "name", "type").
 */
public class Program implements Serializable {
	private String name;
	private String type;
}
