/*
 * Lists the two sender card kinds, T7 and IQ7, which carry no other data.
 */
package com.evratia.ledmanager.entity;

/**
 * 发送卡类型
 * 
 * 
 */
public enum SendCardType {
	T7,
	IQ7;

}
