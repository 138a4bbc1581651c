/*
 * name is private and has no setter, so only reflective parsing can fill it.
 */
package com.evratia.ledmanager.app.model;

/**
 * The program a terminal plays, as the "playing" entry of its /api/vsns.json.
 */
public class TerminalPlayingProgam {

    private String name;

    public String getName() {
        return name;
    }
}
