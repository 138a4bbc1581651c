package com.evratia.ledmanager.app.model;

/**重新布局RegionView的事件*/
public class ReLayoutRegionViewNotify  {
}
