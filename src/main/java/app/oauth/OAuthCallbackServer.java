/*
 * Handles the browser redirect that ends a Samsung Account sign-in. readRequest parses one HTTP
 * request from a socket, resolveAccount pulls an access token, user id and email from its query
 * string or body, and writeResponse sends back a small HTML page. Parameters may arrive as a query
 * string or as a JSON object, and parseResponseParams accepts both. buildAccount turns a parameter
 * map into a SamsungAuth only when both token and user id are present. The cancelled and
 * serverSocket fields are volatile, so a write on one thread is visible to others.
 */
package app.oauth;

import android.content.Context;

import kotlin.collections.MapsKt;

import kotlin.Result.Failure;
import kotlin.Pair;

import app.device.SamsungAuth;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import results.ResultKt;

import runtime.Checks;

import app.collections.CollectionConverters;
import app.collections.OnceSequence;
import kotlin.sequences.Sequence;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import text.Strings;

public final class OAuthCallbackServer {
    public final Context context;
    public volatile boolean cancelled;
    public volatile ServerSocket serverSocket;

    public OAuthCallbackServer(Context context) {
        this.context = context;
    }

    /**
     * Accepts snake_case or camelCase keys for token and user id, and treats blank values as
     * missing. Email falls back from inputEmailID to email and then to the user id, so
     * {access_token=t, user_id=u} yields SamsungAuth(t, u, u). A null map, or a missing token or
     * user id, gives null.
     */
    public static SamsungAuth buildAccount(Map<String, String> parameters) {
        SamsungAuth samsungAuth = null;
        String token = parameters != null ? parameters.get("access_token") : null;
        if (token == null && parameters != null) token = parameters.get("accessToken");
        String userId = parameters != null ? parameters.get("userId") : null;
        if (userId == null && parameters != null) userId = parameters.get("user_id");
        if (token != null && !Strings.isBlank(token) && userId != null && !Strings.isBlank(userId)) {
            String email = parameters != null ? parameters.get("inputEmailID") : null;
            if (email == null) {
                email = parameters != null ? parameters.get("email") : null;
                if (email == null) {
                    email = userId;
                }
            }
            samsungAuth = new SamsungAuth(token, userId, email);
        }
        return samsungAuth;
    }

    // Parses either a JSON object or a query string; returns null when nothing usable is found.
    @SuppressWarnings("unchecked")
    public static Map<String, String> parseResponseParams(String rawText) throws UnsupportedEncodingException {
        // Null input is treated like empty text, and surrounding whitespace is trimmed before the
        // first character picks the format.
        String responseText = rawText != null ? Strings.trim(rawText).toString() : null;
        if (responseText == null) {
            responseText = "";
        }
        if (responseText.length() == 0) {
            return null;
        }
        // Anything not starting with { is read as a query string, so "a=1" gives {a=1}; an empty
        // result map becomes null.
        if (!Strings.startsWith(responseText, '{')) {
            Map<String, String> params = parseQuery(responseText);
            return params.isEmpty() ? null : params;
        }
        Object parsed;
        try {
            JSONObject json = new JSONObject(responseText);
            Iterator<String> keys = json.keys();
            Checks.checkExpression("keys(...)", keys);
            Sequence sequence = CollectionConverters.toSequence(keys);
            // Each JSON value is flattened to its string form with optString, and LinkedHashMap
            // keeps the key iteration order.
            Map<String, String> map = new LinkedHashMap<>();
            parsed = map;
            for (Iterator iterator = ((OnceSequence) sequence).iterator(); iterator.hasNext();) {
                String next = (String) iterator.next();
                map.put(next, json.optString(next));
            }
        } catch (Throwable e) {
            // Malformed JSON becomes a Failure, which is returned as null, so callers treat bad
            // JSON the same as missing data.
            parsed = ResultKt.createFailure(e);
        }
        return (Map<String, String>) (!(parsed instanceof Failure) ? parsed : null);
    }

    /**
     * The ampersand is replaced first so the entities produced for <, > and quotes are not escaped
     * a second time; a<b&c becomes a&lt;b&amp;c.
     */
    public static String escapeHtml(String value) {
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(value, "&", "&amp;", false), "<", "&lt;", false), ">", "&gt;", false), "\"", "&quot;", false);
    }

    /**
     * Splits on & and URL-decodes the key and value of each piece as UTF-8, which also turns +
     * into a space. Blank pieces are skipped, a piece without = maps to an empty value, and a
     * repeated key keeps its last value. For example, a=1&b=x%20y&c gives {a=1, b=x y, c=}. A
     * malformed percent escape throws IllegalArgumentException.
     */
    public static Map<String, String> parseQuery(String value) throws UnsupportedEncodingException {
        Iterable<CharSequence> parts = Strings.split(value, new char[]{'&'}, 0, 6);
        ArrayList arrayList = new ArrayList();
        Iterator<CharSequence> iterator = parts.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next().toString();
            Pair pair = null;
            if (!Strings.isBlank(next)) {
                List<CharSequence> keyValue = Strings.split(next, new char[]{'='}, 2, 2);
                pair = new Pair(URLDecoder.decode(keyValue.get(0).toString(), StandardCharsets.UTF_8.name()), URLDecoder.decode(1 < keyValue.size() ? keyValue.get(1).toString() : "", StandardCharsets.UTF_8.name()));
            }
            if (pair != null) arrayList.add(pair);
        }
        return MapsKt.toMap(arrayList);
    }

    // Looks for the account first in the request's query, then in the request body.
    public static final SamsungAuth resolveAccount(OAuthCallbackServer server, String requestValue, String responseText) throws UnsupportedEncodingException {
        // Only the text after the first ? is parsed; a target with no ? gives an empty map.
        Map<String, String> requestParams = parseQuery(Strings.substringAfter(requestValue, '?', ""));
        // A code or accessInfo parameter may itself carry the credentials as a nested query string
        // or JSON, so it is tried first. When it is absent, parseResponseParams(null) and then
        // buildAccount(null) both return null.
        String accessInfo = requestParams.get("code");
        if (accessInfo == null) accessInfo = requestParams.get("accessInfo");
        SamsungAuth account = buildAccount(parseResponseParams(accessInfo));
        if (account == null) {
            // Next, the top-level query parameters are tried as credentials directly.
            account = buildAccount(requestParams);
            if (account == null) {
                // Last, the body gets the same two steps: its nested code or accessInfo first,
                // then its own keys. An unusable body ends the search with null.
                Map<String, String> responseParams = parseResponseParams(responseText);
                if (responseParams != null) {
                    String accessInfoResponse = responseParams.get("code");
                    if (accessInfoResponse == null) accessInfoResponse = responseParams.get("accessInfo");
                    account = buildAccount(parseResponseParams(accessInfoResponse));
                    if (account == null) account = buildAccount(responseParams);
                } else {
                    account = null;
                }
            }
        }
        return account;
    }

    // Reads the request line, the headers and a body of at most 256 KiB.
    public static final HttpRequest readRequest(OAuthCallbackServer server, Socket socket) throws IOException {
        // The 5000 ms read timeout stops a client that never finishes sending from blocking
        // forever; a timeout surfaces as an IOException.
        socket.setSoTimeout(5000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charsets.UTF_8));
        String startLine = reader.readLine();
        if (startLine == null) {
            throw new IllegalStateException("Пустой ответ Samsung OAuth.");
        }
        // The request line is split on spaces. Only the method and the target, which includes any
        // query, are kept.
        List<CharSequence> parts = Strings.split(startLine, new char[]{' '}, 0, 6);
        if (parts.size() < 2) {
            throw new IllegalArgumentException("Некорректный ответ Samsung OAuth.");
        }
        int contentLength = 0;
        // Headers are read until a blank line or the end of the stream. Only Content-Length is
        // recognised, matched case-insensitively, and a repeated header keeps its last value. An
        // unparsable value resets the length to 0, so no body is read.
        while (true) {
            String line = reader.readLine();
            if (line == null || line.length() == 0) {
                break;
            }
            int colonIndex = Strings.indexOf(line, ':', false, 6);
            if (colonIndex > 0) {
                String substring = line.substring(0, colonIndex);
                Checks.checkExpression("substring(...)", substring);
                if (substring.equalsIgnoreCase("Content-Length")) {
                    String substring2 = line.substring(colonIndex + 1);
                    Checks.checkExpression("substring(...)", substring2);
                    Integer parsedLength = StringsKt.toIntOrNull(Strings.trim(substring2).toString());
                    if (parsedLength != null) {
                        contentLength = parsedLength;
                    } else {
                        contentLength = 0;
                    }
                }
            }
        }
        // Lengths from 0 through 262144 (256 KiB) pass. A negative or larger value is refused
        // before any buffer is allocated.
        if (contentLength < 0 || contentLength >= 262145) {
            throw new IllegalArgumentException("Ответ Samsung OAuth слишком большой.");
        }
        String body = "";
        if (contentLength > 0) {
            char[] buffer = new char[contentLength];
            int i = 0;
            // Reads until contentLength chars arrive or the stream ends; i counts the chars read,
            // and only those are kept in the body.
            while (i < contentLength) {
                int read = reader.read(buffer, i, contentLength - i);
                if (read < 0) {
                    break;
                }
                i += read;
            }
            body = new String(buffer, 0, i);
        }
        // Locale.ROOT keeps the upper-casing independent of the device language, so get always
        // becomes GET.
        String upperCase = ((String) parts.get(0)).toUpperCase(Locale.ROOT);
        Checks.checkExpression("toUpperCase(...)", upperCase);
        return new HttpRequest(upperCase, (String) parts.get(1), body);
    }

    /**
     * n is the HTTP status code. responseData becomes both the title and the heading, and message
     * becomes the paragraph, all HTML-escaped. The reason phrase is empty for 200 and Error for
     * every other code.
     */
    public static final void writeResponse(OAuthCallbackServer server, Socket socket, int n, String responseData, String message) throws IOException {
        String status = n == 200 ? "" : "Error";
        String escapedDetail = escapeHtml(message);
        String body = "<!doctype html><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + escapeHtml(responseData) + "</title><style>body{margin:0;background:#07111f;color:#f5f8ff;font:16px sans-serif;display:grid;place-items:center;min-height:100vh}.c{max-width:480px;padding:36px;border:1px solid #29405c;border-radius:22px;background:#101d2f}p{color:#aabbd1;line-height:1.55}</style><main class=\"c\"><h1>" + escapeHtml(responseData) + "</h1><p>" + escapedDetail + "</p></main>";
        byte[] bytes = body.getBytes(Charsets.UTF_8);
        Checks.checkExpression("getBytes(...)", bytes);
        OutputStream outputStream = socket.getOutputStream();
        // Content-Length uses the UTF-8 byte count of the page rather than its char count, and
        // Connection: close tells the browser that no further request follows on this socket.
        String header = "HTTP/1.1 " + n + " " + status + "\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n";
        Charset charset = Charsets.UTF_8;
        byte[] headerBytes = header.getBytes(charset);
        Checks.checkExpression("getBytes(...)", headerBytes);
        // Header bytes go out before the body and flush pushes both; the socket is left open here.
        outputStream.write(headerBytes);
        outputStream.write(bytes);
        outputStream.flush();
    }
}
