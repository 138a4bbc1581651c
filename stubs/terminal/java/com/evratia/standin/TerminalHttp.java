/*
 * Stand-in for a terminal's HTTP API on port 80, as app/device/DeviceApiClient,
 * base/HttpUtils and the Glide thumbnails call it. Every answer comes from the terminal's state.
 */
package com.evratia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

class TerminalHttp {

    private final Terminal terminal;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    TerminalHttp(Terminal terminal) throws IOException {
        this.terminal = terminal;
        server = HttpServer.create(new InetSocketAddress(Terminal.HOST, 80), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    void close() {
        server.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            JsonElement sent = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            JsonObject body = sent.isJsonObject() ? sent.getAsJsonObject() : new JsonObject();
            // /api/vsns/sources/{type}/vsns/{name}[/activated]
            String[] path = exchange.getRequestURI().getPath().split("/");
            boolean program = path.length >= 7 && request.contains(" /api/vsns/sources/") && path[5].equals("vsns");
            if (request.equals("GET /api/dimension.json")) {
                JsonObject dimension = new JsonObject();
                dimension.addProperty("width", terminal.settings.getProperty("width"));
                dimension.addProperty("height", terminal.settings.getProperty("height"));
                reply(exchange, 200, dimension);
            } else if (request.equals("GET /api/vsns.json")) {
                reply(exchange, 200, vsns());
            } else if (program && path.length == 8 && path[7].equals("activated") && request.startsWith("PUT ")) {
                reply(exchange, terminal.activate(path[4], path[6]) ? 200 : 404, vsns());
            } else if (program && path.length == 7 && request.startsWith("DELETE ")) {
                reply(exchange, terminal.delete(path[4], path[6]) ? 200 : 404, vsns());
            } else if (request.equals("GET /api/volume.json") || request.equals("PUT /api/volume")) {
                reply(exchange, 200, keep(body, "musicvolume"));
            } else if (request.equals("GET /api/inputmode.json") || request.equals("PUT /api/inputmode")) {
                reply(exchange, 200, keep(body, "inputmode"));
            } else if (request.equals("GET /api/powerstatus.json") || request.equals("POST /api/action")) {
                reply(exchange, 200, keep(body, "command"));
            } else if (request.equals("GET /api/sendingcard.json")) {
                JsonObject card = new JsonObject();
                for (String key : terminal.settings.stringPropertyNames()) {
                    if (key.startsWith("sendingcard.")) card.addProperty(key.substring(12), terminal.settings.getProperty(key));
                }
                reply(exchange, 200, card);
            } else if (request.equals("GET /transmission/ftp/config/screenshot")) {
                byte[] png = screenshot();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                reply(exchange, 200, png);
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /** Keeps the value a request body sets under this key, and answers the value it then has. */
    private JsonObject keep(JsonObject body, String key) {
        if (body.has(key)) terminal.keep(key, body.get(key));
        return terminal.values(key);
    }

    /** The programs it holds, by source type (lan always), and the one it plays. */
    private JsonObject vsns() throws IOException {
        JsonObject vsns = new JsonObject();
        String[] playing = terminal.playing();
        if (playing != null) vsns.add("playing", TerminalLink.program(playing[0], playing[1]));
        JsonArray contents = new JsonArray();
        JsonObject group = null;
        for (String[] p : terminal.programs()) {
            if (group == null || !group.get("type").getAsString().equals(p[0])) {
                group = new JsonObject();
                group.addProperty("type", p[0]);
                group.add("content", new JsonArray());
                contents.add(group);
            }
            File file = terminal.programFile(p[0], p[1]);
            String md5 = md5(file);
            JsonObject content = TerminalLink.program(p[0], p[1]);
            content.addProperty("size", String.valueOf(file.length()));
            content.addProperty("md5", md5);
            content.addProperty("publishedmd5", md5);
            group.getAsJsonArray("content").add(content);
        }
        if (contents.size() == 0 || !contents.get(0).getAsJsonObject().get("type").getAsString().equals("lan")) {
            JsonObject lan = new JsonObject();
            lan.addProperty("type", "lan");
            lan.add("content", new JsonArray());
            contents.add(lan);
        }
        vsns.add("contents", contents);
        return vsns;
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A PNG of its screen: black when the screen is off (command other than "open", or show off),
     * grey when nothing plays, else a colour of the playing program's name, dimmed by its bright.
     */
    private byte[] screenshot() throws IOException {
        BufferedImage image = new BufferedImage(Integer.parseInt(terminal.settings.getProperty("width")),
                Integer.parseInt(terminal.settings.getProperty("height")), BufferedImage.TYPE_INT_RGB);
        JsonObject state = terminal.values("command", "showOn", "bright");
        String playing = terminal.getPlaying();
        boolean on = state.get("command").getAsString().equals("open")
                && (!state.has("showOn") || state.get("showOn").getAsBoolean());
        Color color = !on ? Color.BLACK : playing == null ? Color.DARK_GRAY
                : Color.getHSBColor((playing.hashCode() & 0xff) / 255f, 0.8f,
                state.has("bright") ? state.get("bright").getAsInt() / 255f : 1f);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
