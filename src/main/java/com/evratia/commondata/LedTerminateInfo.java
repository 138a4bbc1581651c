/*
 * Holds one terminal's address, password, display name, online and current-terminal flags and
 * last-answer time. Identity rests on the IP address alone, so lists and sets of terminals find or
 * drop duplicates by address.
 */
package com.evratia.commondata;

import java.io.Serializable;

/**
 * A terminal found on the network. Two entries are the same terminal when their IP addresses are
 * equal, whatever their name, password or flags.
 */
public class LedTerminateInfo implements Serializable {
	private String ipAddress;
	private String password;
	private String strName;
	private boolean online;
	private boolean currentTerminal;
	/**
	 * When the terminal last answered (System.currentTimeMillis()).
	 */
	public long generateTime;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getStrName() {
		return strName;
	}

	public void setStrName(String strName) {
		this.strName = strName;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isCurrentTerminal() {
		return currentTerminal;
	}

	public void setCurrentTerminal(boolean currentTerminal) {
		this.currentTerminal = currentTerminal;
	}

	@Override
	public boolean equals(Object o) {
		// Subclass instances also pass this check. Null fails it, because instanceof is false for
		// null.
		if (!(o instanceof LedTerminateInfo)) {
			return false;
		}
		String other = ((LedTerminateInfo) o).ipAddress;
		// Two null addresses count as equal, so all terminals with no address match each other.
		return ipAddress == null ? other == null : ipAddress.equals(other);
	}

	@Override
	public int hashCode() {
		// Uses only the address, to match equals. A null address hashes to 0.
		return ipAddress == null ? 0 : ipAddress.hashCode();
	}
}
