package com.evratia.ledmanager.app.model;

/**Item的内容发生变化了*/
public class ItemContentChangedNotify {
}
