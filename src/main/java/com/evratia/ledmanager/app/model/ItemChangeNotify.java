package com.evratia.ledmanager.app.model;

/**发送Item发生改变了*/
public class ItemChangeNotify {
}
