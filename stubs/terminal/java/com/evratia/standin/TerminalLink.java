/*
 * Stand-in for a terminal's TCP port 9043: one JSON object per line. A client
 * that sends {"mType":71} at once gets one discovery answer (72) and is closed; a client that sends
 * nothing for 300 ms gets a session: {"mType":2011}, then an answer to each request it sends.
 */
package com.evratia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class TerminalLink {

    /** Messages that only set values, which it keeps: bright, colour temperature, parameters, show on/off, info. */
    private static final List<Integer> KEPT = Arrays.asList(41, 43, 45, 55, 81, 91);

    private final Terminal terminal;
    private final ServerSocket server = new ServerSocket();
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    TerminalLink(Terminal terminal) throws IOException {
        this.terminal = terminal;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(Terminal.HOST, 9043));
        new Thread(this::accept, "terminal-9043").start();
    }

    void close() {
        close(server);
        for (Socket socket : open) close(socket);
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                open.add(socket);
                new Thread(() -> serve(socket), "terminal-9043-client").start();
            } catch (IOException e) {
            }
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            socket.setSoTimeout(300);
            String text;
            try {
                text = readLine(in, line);
            } catch (SocketTimeoutException e) {
                text = "";
            }
            if (text == null) return;
            JsonObject message = parse(text);
            if (message != null && message.get("mType").getAsInt() == 71) {
                JsonObject answer = message(72);
                answer.addProperty("terminateName", terminal.getName());
                answer.addProperty("password", terminal.settings.getProperty("password"));
                answer.addProperty("modelName", terminal.settings.getProperty("modelName"));
                answer.addProperty("serial", terminal.settings.getProperty("serial"));
                send(out, answer);
                return;
            }
            socket.setSoTimeout(0);
            send(out, message(2011));
            do {
                JsonObject answer = answer(parse(text));
                if (answer != null) send(out, answer);
            } while ((text = readLine(in, line)) != null);
        } catch (IOException e) {
        } finally {
            open.remove(socket);
            close(socket);
        }
    }

    /** What it does for one session request, and its answer line (null: none). */
    private JsonObject answer(JsonObject request) {
        if (request == null) return null;
        int type = request.get("mType").getAsInt();
        if (type == 1001) {
            JsonArray names = new JsonArray();
            for (String[] p : terminal.programs()) names.add(program(p[0], p[1]));
            JsonObject answer = answer(1002, 1);
            answer.add("programsNames", names);
            return answer;
        } else if (type == 1003) {
            JsonObject p = request.getAsJsonObject("program");
            boolean deleted = p != null && terminal.delete(string(p, "type"), string(p, "name"));
            return answer(1004, deleted ? 1 : 2);
        } else if (type == 11) {
            JsonObject answer = answer(12, 1);
            answer.add("senderInfo", new JsonObject());
            return answer;
        } else if (type == 75) {
            terminal.setName(string(request, "termName"));
        } else if (KEPT.contains(type)) {
            for (Map.Entry<String, JsonElement> e : request.entrySet()) {
                if (!e.getKey().equals("mType") && !e.getKey().equals("netType")) terminal.keep(e.getKey(), e.getValue());
            }
        }
        return null;
    }

    static JsonObject program(String type, String name) {
        JsonObject program = new JsonObject();
        program.addProperty("name", name);
        program.addProperty("type", type);
        return program;
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject message(int type) {
        JsonObject message = new JsonObject();
        message.addProperty("mType", type);
        return message;
    }

    private static JsonObject answer(int type, int errorCode) {
        JsonObject answer = message(type);
        answer.addProperty("errorCode", errorCode);
        return answer;
    }

    /** A JSON object with a numeric mType, or null for anything else. */
    private static JsonObject parse(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject() && e.getAsJsonObject().has("mType")
                    && e.getAsJsonObject().get("mType").isJsonPrimitive()
                    && e.getAsJsonObject().getAsJsonPrimitive("mType").isNumber()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
        }
        return null;
    }

    /** One '\n'-ended line (null at the end); a read that times out keeps the part read so far. */
    private static String readLine(InputStream in, ByteArrayOutputStream line) throws IOException {
        for (int b; (b = in.read()) != -1; ) {
            if (b == '\n') {
                String text = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                line.reset();
                return text;
            }
            line.write(b);
        }
        return null;
    }

    private static void send(OutputStream out, JsonObject message) throws IOException {
        out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
