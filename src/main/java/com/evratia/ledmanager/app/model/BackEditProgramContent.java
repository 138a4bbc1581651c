/*
 * A plain event carrying one program name, fixed in the constructor and read through getName.
 */
package com.evratia.ledmanager.app.model;

/**
 * Posted when the editor has saved the program of this name, so the program list shows it.
 */
public class BackEditProgramContent {

    private String name;

    public BackEditProgramContent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
