package com.evratia.ledmanager.app.model;

/**一行文字Item的事件*/
public class EditSingleLineTextItem {
}
