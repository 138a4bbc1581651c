package com.evratia.ledmanager.upload;

/**
 * 节目内容项属性的基类
 */
public class PropertyItem {
}
