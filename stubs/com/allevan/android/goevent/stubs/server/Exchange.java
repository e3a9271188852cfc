// Part of the local stand-in for the app's own servers (see LocalServer): one request as the
// routes read it (original host, path, query, form fields, multipart parts) and its answer.
package com.allevan.android.goevent.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps one HttpExchange for the routes. read() takes the first segment of the local path as the
 * host (lowercased), keeps the rest raw as the path, and reads the whole body up front. Query
 * parameters are decoded when the Exchange is built. form() lays url-encoded fields, or multipart
 * parts without a file name, over those query parameters, so a body field replaces a query field
 * of the same name. parts() parses the multipart body once and keeps the result. Each send method
 * sets Content-Type, sends no body for HEAD or for empty data (length -1), then closes the
 * exchange. Parsing is lenient: bad percent escapes are kept as written, and a malformed multipart
 * body gives only the parts found before the fault.
 */
final class Exchange {

    /** Nulls are written: the login answer's share_favorites may be null. */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    final HttpExchange http;
    final String method;
    /** The original host: the first segment of the local path. */
    final String host;
    /** The original path, raw (empty segments kept: "album-/pictures/list/lang-1//"). */
    final String path;
    final Map<String, String> query;
    final byte[] body;

    private Map<String, Part> parts;

    private Exchange(HttpExchange http, String host, String path, byte[] body) {
        this.http = http;
        this.method = http.getRequestMethod().toUpperCase(Locale.US);
        this.host = host;
        this.path = path;
        this.query = decodeFields(http.getRequestURI().getRawQuery());
        this.body = body;
    }

    /** Splits "/HOST/PATH" into host and "/PATH". */
    static Exchange read(HttpExchange http) throws IOException {
        String raw = http.getRequestURI().getRawPath();
        String rest = raw.startsWith("/") ? raw.substring(1) : raw;
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String path = slash < 0 ? "/" : rest.substring(slash);
        return new Exchange(http, host.toLowerCase(Locale.US), path, http.getRequestBody().readAllBytes());
    }

    String contentType() {
        String type = http.getRequestHeaders().getFirst("Content-Type");
        return type == null ? "" : type;
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * Text fields: url-encoded form fields, or the text parts of a multipart body; query
     * parameters under them.
     */
    Map<String, String> form() {
        Map<String, String> fields = new LinkedHashMap<>(query);
        String type = contentType().toLowerCase(Locale.US);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            fields.putAll(decodeFields(text()));
        } else if (type.startsWith("multipart/")) {
            for (Map.Entry<String, Part> part : parts().entrySet()) {
                if (part.getValue().fileName == null) {
                    fields.put(part.getKey(), part.getValue().text());
                }
            }
        }
        return fields;
    }

    /** The parts of a multipart/form-data body by name (empty for any other body). */
    Map<String, Part> parts() {
        if (parts == null) {
            parts = parseMultipart(contentType(), body);
        }
        return parts;
    }

    void sendJson(int code, JsonElement json) throws IOException {
        send(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    void sendText(int code, String text) throws IOException {
        send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void sendHtml(int code, String html) throws IOException {
        send(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String contentType, byte[] data) throws IOException {
        http.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(method)) {
            http.sendResponseHeaders(code, -1);
        } else {
            http.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(data);
            }
        }
        http.close();
    }

    static Map<String, String> decodeFields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(decode(name), decode(value));
        }
        return fields;
    }

    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    private static Map<String, Part> parseMultipart(String contentType, byte[] body) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = null;
        for (String parameter : contentType.split(";")) {
            String p = parameter.trim();
            if (p.toLowerCase(Locale.US).startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length;
            // "--" after the delimiter closes the body.
            if (headersStart + 1 < body.length && body[headersStart] == '-' && body[headersStart + 1] == '-') {
                break;
            }
            headersStart += 2; // CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                    name = headerParameter(line, "name");
                    fileName = headerParameter(line, "filename");
                }
            }
            byte[] data = new byte[next - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            if (name != null) {
                parts.put(name, new Part(fileName, data));
            }
            start = next + 2;
        }
        return parts;
    }

    private static String headerParameter(String header, String parameter) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(parameter + "=")) {
                return p.substring(parameter.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
