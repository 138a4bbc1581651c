package com.evratia.ledmanager.app.model;

/**编辑新的内容*/
public class BeginEditNewContentNotify {
}
