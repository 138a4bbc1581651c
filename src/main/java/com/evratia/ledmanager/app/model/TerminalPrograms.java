/*
 * Holds the program that a terminal is playing and its grouped lists of program contents; both are
 * null until set.
 */
package com.evratia.ledmanager.app.model;

import java.util.List;

/**
 * 此类用于用于保存根据终端解析的终端正在播放文件信息，以及该终端所有的播放列表
 */
public class TerminalPrograms {

    private TerminalPlayingProgam playing;
    private List<ProgramsContents> contents;

    public TerminalPlayingProgam getPlaying() {
        return playing;
    }

    public void setPlaying(TerminalPlayingProgam playing) {
        this.playing = playing;
    }

    public List<ProgramsContents> getContents() {
        return contents;
    }

    public void setContents(List<ProgramsContents> contents) {
        this.contents = contents;
    }
}
