package com.evratia.ledmanager.app.model;

/**编辑状态下屏幕显示发生变化了*/
public class RegionViewDisplayChangedNotify {
}
