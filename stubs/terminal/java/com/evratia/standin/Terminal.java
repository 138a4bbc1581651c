/*
 * Stand-in for an LED display controller (a "terminal"), the device the app finds and drives over
 * the network. It listens on 127.0.0.1 only: discovery and session lines on TCP 9043
 * (TerminalLink), its HTTP API on port 80 (TerminalHttp), its FTP upload folder on port 21
 * (TerminalFtp). Its settings come from stubs/terminal/terminal.properties (another file with
 * -Dstandin.settings=<file>), each overridden by a key=value argument.
 * Tests: Terminal t = Terminal.start("data=" + tempFolder); ... t.stop();
 */
package com.evratia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Terminal {

    static final String HOST = "127.0.0.1";
    /** Source type and the folder under the data folder that holds its .vsn files; lan = FTP uploads. */
    private static final String[][] SOURCES = {{"lan", "program"}, {"usb", "usb"}, {"usb-synced", "usb-synced"}, {"internet", "internet"}};

    final Properties settings;
    final File data;
    private String name;
    /** {type, name} of the program it plays, or null. */
    private String[] playing;
    /** Last values set over HTTP (musicvolume, inputmode, command) or the session (bright, showOn...). */
    private final Map<String, JsonElement> values = new HashMap<>();
    private TerminalLink link;
    private TerminalHttp http;
    private TerminalFtp ftp;

    private Terminal(Properties settings) {
        this.settings = settings;
        this.data = new File(settings.getProperty("data")).getAbsoluteFile();
        this.name = settings.getProperty("name");
        for (String key : Arrays.asList("musicvolume", "inputmode", "command")) {
            values.put(key, new JsonPrimitive(settings.getProperty(key)));
        }
    }

    /** Starts a terminal on its three ports; each argument key=value overrides one setting. */
    public static Terminal start(String... overrides) throws Exception {
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(
                System.getProperty("standin.settings", "stubs/terminal/terminal.properties")), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        for (String arg : overrides) {
            settings.setProperty(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        Terminal terminal = new Terminal(settings);
        new File(terminal.data, "program").mkdirs();
        try {
            terminal.link = new TerminalLink(terminal);
            terminal.http = new TerminalHttp(terminal);
            terminal.ftp = new TerminalFtp(terminal);
        } catch (Exception e) {
            terminal.stop();
            throw e;
        }
        return terminal;
    }

    /** Closes all its ports and connections. */
    public void stop() {
        if (link != null) link.close();
        if (http != null) http.close();
        if (ftp != null) ftp.close();
    }

    public synchronized String getName() {
        return name;
    }

    synchronized void setName(String name) {
        this.name = name;
    }

    /** The name of the program it plays, or null. */
    public synchronized String getPlaying() {
        String[] p = playing();
        return p == null ? null : p[1];
    }

    /** The names of the programs it holds, of every source type. */
    public List<String> getPrograms() {
        List<String> names = new ArrayList<>();
        for (String[] p : programs()) {
            names.add(p[1]);
        }
        return names;
    }

    public synchronized String getVolume() {
        return values.get("musicvolume").getAsString();
    }

    /** The programs it holds as {type, name}: the .vsn files of each source folder. */
    synchronized List<String[]> programs() {
        List<String[]> list = new ArrayList<>();
        for (String[] source : SOURCES) {
            String[] names = new File(data, source[1]).list();
            if (names == null) continue;
            Arrays.sort(names);
            for (String n : names) {
                if (n.endsWith(".vsn") && programFile(source[0], n) != null) {
                    list.add(new String[] {source[0], n});
                }
            }
        }
        return list;
    }

    /** The .vsn file of a program it holds, or null. */
    synchronized File programFile(String type, String name) {
        for (String[] source : SOURCES) {
            File dir = new File(data, source[1]);
            File file = new File(dir, String.valueOf(name));
            if (source[0].equals(type) && file.getName().endsWith(".vsn") && file.isFile() && dir.equals(file.getParentFile())) {
                return file;
            }
        }
        return null;
    }

    synchronized String[] playing() {
        return playing != null && programFile(playing[0], playing[1]) != null ? playing : null;
    }

    synchronized boolean activate(String type, String name) {
        if (programFile(type, name) == null) return false;
        playing = new String[] {type, name};
        return true;
    }

    /** Deletes a program's .vsn and its <name>.files/ folder; false when it holds no such program. */
    synchronized boolean delete(String type, String name) {
        File vsn = programFile(type, name);
        if (vsn == null) return false;
        vsn.delete();
        deleteTree(new File(vsn.getParentFile(), name.substring(0, name.length() - 4) + ".files"));
        return true;
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }

    /** Keeps a value it is sent. */
    synchronized void keep(String key, JsonElement value) {
        values.put(key, value);
    }

    /** The kept values under these keys, as one JSON object. */
    synchronized JsonObject values(String... keys) {
        JsonObject object = new JsonObject();
        for (String key : keys) {
            if (values.containsKey(key)) object.add(key, values.get(key));
        }
        return object;
    }

    public static void main(String[] args) throws Exception {
        Terminal terminal = start(args);
        System.out.println("Stand-in terminal \"" + terminal.getName() + "\" on " + HOST
                + ": TCP 9043, HTTP 80, FTP 21; data folder " + terminal.data);
        Thread.currentThread().join();
    }
}
