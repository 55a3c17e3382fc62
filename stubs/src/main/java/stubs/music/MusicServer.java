// Stand-in for the music open API and OAuth server (openapi.baidu.com, http and https), its file
// host (musicdata.baidu.com: lyrics, pictures, audio) and the usage-log server (nsclick.baidu.com).
// It serves the small catalogue of stubs/music/catalogue.json: tokens for the clients listed
// there, searches, lists and pages made by filtering that data, pictures drawn as one solid
// colour each and audio made as a plain tone, so each answer follows from the request.
package stubs.music;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.StubServer;

public final class MusicServer {

    public static final String API = "openapi.baidu.com";
    public static final String FILES = "musicdata.baidu.com";
    public static final String LOGS = "nsclick.baidu.com";
    private static final String FILE_URL = "http://" + FILES;
    private static final long EXPIRES_IN = 30L * 24 * 3600;
    private static final int OK = 22000;
    private static final int NO_TOKEN = 100;
    private static final int INVALID_TOKEN = 110;
    private static final int PARAM_ERROR = 22005;
    private static final int NO_LOSSLESS = 22009;

    private static JSONObject catalogue;
    /** access token -> expiry (ms); refresh token -> client id. */
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    private static final Map<String, String> REFRESH = new ConcurrentHashMap<>();
    /** The query strings of the usage logs received, oldest first. */
    private static final List<String> LOG_HITS = new CopyOnWriteArrayList<>();

    private MusicServer() {
    }

    public static synchronized void start() throws Exception {
        if (catalogue != null) {
            return;
        }
        catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/music/catalogue.json")),
                StandardCharsets.UTF_8));
        StubServer.route(API, 443, true, "/oauth/2.0/token", MusicServer::token);
        StubServer.route(API, 80, false, "/oauth/2.0/token", MusicServer::token);
        StubServer.route(API, 80, false, "/rest/2.0/music/", MusicServer::api);
        StubServer.route(FILES, 80, false, "/", MusicServer::file);
        StubServer.route(LOGS, 80, false, "/v.gif", ex -> {
            LOG_HITS.add(String.valueOf(ex.getRequestURI().getRawQuery()));
            StubServer.reply(ex, 200, "image/gif", new byte[0]);
        });
    }

    public static List<String> logs() {
        return LOG_HITS;
    }

    // ---- OAuth ----

    private static void token(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String grant = String.valueOf(p.get("grant_type"));
        String client = p.get("client_id");
        if (!knownClient(client, p.get("client_secret"))) {
            oauthError(ex, "invalid_client", "unknown client id or secret");
        } else if ("client_credentials".equals(grant)) {
            issue(ex, client, p.get("scope"));
        } else if ("refresh_token".equals(grant)) {
            String owner = REFRESH.remove(String.valueOf(p.get("refresh_token")));
            if (!client.equals(owner)) {
                oauthError(ex, "invalid_grant", "refresh token invalid");
            } else {
                issue(ex, client, p.get("scope"));
            }
        } else {
            oauthError(ex, "unsupported_grant_type", "grant type not supported: " + grant);
        }
    }

    private static boolean knownClient(String id, String secret) {
        JSONArray clients = catalogue.optJSONArray("clients");
        for (int i = 0; i < clients.length(); i++) {
            JSONObject c = clients.optJSONObject(i);
            if (c.optString("client_id").equals(id) && c.optString("client_secret").equals(secret)) {
                return true;
            }
        }
        return false;
    }

    private static void issue(HttpExchange ex, String client, String scope) throws IOException {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000);
        REFRESH.put(refresh, client);
        JSONObject o = new JSONObject();
        put(o, "access_token", access);
        put(o, "refresh_token", refresh);
        put(o, "expires_in", EXPIRES_IN);
        put(o, "session_key", UUID.randomUUID().toString().replace("-", ""));
        put(o, "session_secret", UUID.randomUUID().toString().replace("-", ""));
        put(o, "scope", scope == null ? "basic" : scope);
        StubServer.reply(ex, 200, "application/json", o.toString());
    }

    private static void oauthError(HttpExchange ex, String error, String description) throws IOException {
        JSONObject o = new JSONObject();
        put(o, "error", error);
        put(o, "error_description", description);
        StubServer.reply(ex, 400, "application/json", o.toString());
    }

    // ---- open API ----

    private static void api(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String method = ex.getRequestURI().getPath().substring("/rest/2.0/music/".length());
        JSONObject o;
        String token = p.get("access_token");
        Long expiry = token == null ? null : TOKENS.get(token);
        if (token == null) {
            o = error(NO_TOKEN, "no access token");
        } else if (expiry == null || expiry < System.currentTimeMillis()) {
            o = error(INVALID_TOKEN, "invalid access token");
        } else {
            try {
                o = answer(method, p);
            } catch (NumberFormatException e) {
                o = error(PARAM_ERROR, "bad parameter: " + e.getMessage());
            }
        }
        StubServer.reply(ex, 200, "application/json", o.toString());
    }

    private static JSONObject answer(String method, Map<String, String> p) {
        switch (method) {
            case "search/common":
                return search(p);
            case "search/suggestion":
                return suggestion(p);
            case "search/photo":
                return photo(p);
            case "song/info":
                return song(p, 128, false);
            case "song/highInfo":
                return song(p, 320, false);
            case "song/higherInfo":
                return song(p, 320, true);
            case "song/baseInfo":
                return song(p, 0, false);
            case "album/info":
                return album(p);
            case "album/albumlist":
                return albumList(p, false);
            case "plaza/recommendalbum":
                return albumList(p, true);
            case "artist/info":
                return artist(p);
            case "artist/artistlist":
                return artistList(p);
            case "artist/albumlist":
                return artistAlbums(p);
            case "artist/songlist":
                return songList(filter("artist_id", p.get("artistid")), p, "songlist", "songnums");
            case "plaza/getArtistPlaza":
                return artistPlaza(p);
            case "billboard/billlist":
                return chart(p);
            case "plaza/columnDesc":
                return chartDescriptions();
            case "plaza/newarrival":
                return songList(sorted("publishtime"), p, "song_list", "songnums");
            case "hot/highsonglist":
                return songList(withRate("320"), p, "song_list", "songnums");
            case "tag/catalog":
                return tags();
            case "tag/songlist":
                return tagSongs(p);
            case "radio/catalog":
                return radioCatalog();
            case "radio/songlist":
                return channel(p);
            case "radio/artistsonglist":
                return artistChannel(p);
            case "officialdiy/diylist":
                return topics(p);
            case "officialdiy/songlist":
                return topic(p);
            case "plaza/getFocusPic":
                return focus();
            default:
                return error(PARAM_ERROR, "unknown method " + method);
        }
    }

    private static JSONObject search(Map<String, String> p) {
        String query = p.get("query");
        if (query == null || query.trim().isEmpty()) {
            return error(PARAM_ERROR, "empty query");
        }
        String title = query;
        String artist = null;
        int sep = query.indexOf("$$$");
        if (sep >= 0) {
            title = query.substring(0, sep);
            artist = query.substring(sep + 3);
        }
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject s : songs()) {
            String name = artistOf(s).optString("name");
            boolean match = artist != null
                    ? contains(s.optString("title"), title) && contains(name, artist)
                    : contains(s.optString("title"), title) || contains(name, title)
                            || contains(albumOf(s).optString("title"), title);
            if (match) {
                hits.add(s);
            }
        }
        JSONObject o = songList(hits, p, "song_list", null);
        put(o, "query", query);
        JSONObject pages = new JSONObject();
        put(pages, "total", String.valueOf(hits.size()));
        put(pages, "rn_num", String.valueOf(o.optJSONArray("song_list").length()));
        put(o, "pages", pages);
        for (JSONObject a : list("artists")) {
            if (a.optString("name").equalsIgnoreCase(title.trim())) {
                put(o, "artist", artistJson(a));
            }
        }
        for (JSONObject a : list("albums")) {
            if (a.optString("title").equalsIgnoreCase(title.trim())) {
                put(o, "album", albumJson(a));
            }
        }
        return o;
    }

    private static JSONObject suggestion(Map<String, String> p) {
        String q = String.valueOf(p.get("query"));
        JSONArray words = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject s : songs()) {
            for (String w : new String[] {s.optString("title"), artistOf(s).optString("name")}) {
                if (contains(w, q) && !seen.contains(w)) {
                    seen.add(w);
                    words.put(w);
                }
            }
        }
        JSONObject o = ok();
        put(o, "suggestion_list", words);
        return o;
    }

    private static JSONObject photo(Map<String, String> p) {
        String q = String.valueOf(p.get("query"));
        JSONObject found = null;
        String kind = "artist";
        if ("1".equals(p.get("type"))) {
            kind = "album";
            String[] parts = q.split("\\$\\$", -1);
            for (JSONObject a : list("albums")) {
                String artist = byId("artists", "artist_id", a.optString("artist_id")).optString("name");
                if (a.optString("title").equalsIgnoreCase(parts[0])
                        && (parts.length < 2 || "null".equals(parts[1]) || parts[1].isEmpty()
                                || artist.equalsIgnoreCase(parts[1]))) {
                    found = a;
                }
            }
        } else {
            for (JSONObject a : list("artists")) {
                if (a.optString("name").equalsIgnoreCase(q)) {
                    found = a;
                }
            }
        }
        JSONObject o = ok();
        JSONArray photos = new JSONArray();
        if (found != null) {
            JSONObject ph = new JSONObject();
            put(ph, "author", kind.equals("artist") ? found.optString("name") : found.optString("title"));
            put(ph, "pic", picUrl(kind, found.optString(kind + "_id")));
            put(ph, "sizew", "64");
            put(ph, "sizeh", "64");
            photos.put(ph);
        }
        put(o, "photolist", photos);
        return o;
    }

    private static JSONObject song(Map<String, String> p, int maxRate, boolean lossless) {
        JSONObject s = byId("songs", "song_id", p.get("songid"));
        if (s == null) {
            return error(PARAM_ERROR, "no song " + p.get("songid"));
        }
        JSONArray rates = s.optJSONArray("rates");
        JSONArray urls = new JSONArray();
        for (int i = 0; i < rates.length(); i++) {
            String rate = rates.optString(i);
            boolean flac = "flac".equals(rate);
            if (lossless ? flac : !flac && maxRate > 0 && Integer.parseInt(rate) <= maxRate) {
                JSONObject f = new JSONObject();
                put(f, "file_bitrate", flac ? "999" : rate);
                put(f, "file_extension", flac ? "flac" : "mp3");
                put(f, "file_link", FILE_URL + "/file/" + s.optString("song_id") + "_" + rate + "." + (flac ? "flac" : "mp3"));
                put(f, "file_size", String.valueOf(44 + s.optInt("seconds") * bytesPerSecond(rate)));
                put(f, "is_udition_url", "1");
                urls.put(f);
            }
        }
        if (lossless && urls.length() == 0) {
            return error(NO_LOSSLESS, "no lossless file for " + s.optString("song_id"));
        }
        JSONObject o = ok();
        put(o, "songinfo", songJson(s));
        if (maxRate > 0) {
            JSONObject songurl = new JSONObject();
            put(songurl, "url", urls);
            put(o, "songurl", songurl);
        }
        return o;
    }

    private static JSONObject album(Map<String, String> p) {
        JSONObject a = byId("albums", "album_id", p.get("albumid"));
        if (a == null) {
            return error(PARAM_ERROR, "no album " + p.get("albumid"));
        }
        JSONObject o = ok();
        put(o, "albumInfo", albumJson(a));
        put(o, "songlist", songsJson(filter("album_id", a.optString("album_id"))));
        return o;
    }

    private static JSONObject albumList(Map<String, String> p, boolean plaza) {
        List<JSONObject> albums = new ArrayList<>();
        for (JSONObject a : list("albums")) {
            if (plaza || !"1".equals(p.get("is_recommend")) || a.optBoolean("recommend")) {
                albums.add(a);
            }
        }
        albums.sort(Comparator.comparing((JSONObject a) -> a.optString("publishtime")).reversed());
        JSONArray page = new JSONArray();
        for (JSONObject a : page(albums, p)) {
            page.put(albumJson(a));
        }
        JSONObject o = ok();
        if (plaza) {
            JSONObject list = new JSONObject();
            put(list, "list", page);
            JSONObject rm = new JSONObject();
            put(rm, "album_list", list);
            JSONObject plaze = new JSONObject();
            put(plaze, "RM", rm);
            put(o, "plaze_album_list", plaze);
        } else {
            put(o, "albumList", page);
        }
        put(o, "albumnums", String.valueOf(albums.size()));
        return o;
    }

    private static JSONObject artist(Map<String, String> p) {
        JSONObject a = byId("artists", "artist_id", p.get("artistid"));
        if (a == null) {
            return error(PARAM_ERROR, "no artist " + p.get("artistid"));
        }
        JSONObject o = artistJson(a);
        put(o, "error_code", OK);
        return o;
    }

    private static JSONObject artistList(Map<String, String> p) {
        List<JSONObject> artists = new ArrayList<>(list("artists"));
        // order 1: the hottest first (the sum of their songs' "hot"), else by name
        artists.sort("1".equals(p.get("order")) ? Collections.reverseOrder(Comparator.comparingInt((JSONObject a) ->
                filter("artist_id", a.optString("artist_id")).stream().mapToInt(s -> s.optInt("hot")).sum()))
                : Comparator.comparing((JSONObject a) -> a.optString("name")));
        JSONArray page = new JSONArray();
        for (JSONObject a : page(artists, p)) {
            page.put(artistJson(a));
        }
        JSONObject o = ok();
        put(o, "nums", String.valueOf(artists.size()));
        put(o, "artist", page);
        return o;
    }

    private static JSONObject artistAlbums(Map<String, String> p) {
        List<JSONObject> albums = new ArrayList<>();
        for (JSONObject a : list("albums")) {
            if (a.optString("artist_id").equals(p.get("artistid"))) {
                albums.add(a);
            }
        }
        JSONArray page = new JSONArray();
        for (JSONObject a : page(albums, p)) {
            page.put(albumJson(a));
        }
        JSONObject o = ok();
        put(o, "albumnums", String.valueOf(albums.size()));
        put(o, "albumlist", page);
        return o;
    }

    private static JSONObject artistPlaza(Map<String, String> p) {
        JSONArray top = new JSONArray();
        JSONObject byChar = new JSONObject();
        for (JSONObject a : list("artists")) {
            if (matches(p.get("sex"), a.optString("sex")) && matches(p.get("area"), a.optString("area"))) {
                top.put(artistJson(a));
                String c = a.optString("firstchar");
                JSONArray letter = byChar.optJSONArray(c);
                if (letter == null) {
                    letter = new JSONArray();
                    put(byChar, c, letter);
                }
                letter.put(artistJson(a));
            }
        }
        JSONObject o = ok();
        put(o, "topList", top);
        put(o, "list", byChar);
        return o;
    }

    private static JSONObject chart(Map<String, String> p) {
        JSONObject chart = byId("charts", "type", p.get("type"));
        if (chart == null) {
            return error(PARAM_ERROR, "no chart " + p.get("type"));
        }
        JSONObject o = songList(sorted(chart.optString("order")), p, "song_list", null);
        JSONObject info = new JSONObject();
        put(info, "billboard_type", chart.optString("type"));
        put(info, "name", chart.optString("name"));
        put(o, "billboard", info);
        return o;
    }

    private static JSONObject chartDescriptions() {
        JSONArray desc = new JSONArray();
        for (JSONObject c : list("charts")) {
            JSONObject d = new JSONObject();
            put(d, "id", c.optString("type"));
            put(d, "type", c.optString("type"));
            put(d, "content", c.optString("name"));
            desc.put(d);
        }
        JSONObject o = ok();
        put(o, "desc", desc);
        return o;
    }

    private static JSONObject tags() {
        JSONArray names = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (JSONObject s : songs()) {
            JSONArray t = s.optJSONArray("tags");
            for (int i = 0; i < t.length(); i++) {
                if (!seen.contains(t.optString(i))) {
                    seen.add(t.optString(i));
                    names.put(t.optString(i));
                }
            }
        }
        JSONObject o = ok();
        put(o, "title", names);
        return o;
    }

    private static JSONObject tagSongs(Map<String, String> p) {
        List<JSONObject> hits = tagged(p.get("tagname"));
        JSONObject o = ok();
        JSONObject info = songList(hits, p, "songlist", null);
        put(info, "count", hits.size());
        put(info, "tag", p.get("tagname"));
        put(o, "taginfo", info);
        return o;
    }

    private static JSONObject radioCatalog() {
        JSONArray catalog = new JSONArray();
        for (JSONObject r : list("radio")) {
            JSONObject radio = new JSONObject();
            put(radio, "cid", r.optString("cid"));
            put(radio, "title", r.optString("title"));
            JSONArray channels = new JSONArray();
            JSONArray cs = r.optJSONArray("channels");
            for (int i = 0; i < cs.length(); i++) {
                channels.put(channelInfo(cs.optJSONObject(i)));
            }
            put(radio, "channellist", channels);
            catalog.put(radio);
        }
        JSONObject o = ok();
        put(o, "catalog", catalog);
        return o;
    }

    private static JSONObject channelInfo(JSONObject c) {
        JSONObject info = new JSONObject();
        put(info, "channelid", c.optString("channelid"));
        put(info, "name", c.optString("name"));
        put(info, "count", String.valueOf(tagged(c.optString("tag")).size()));
        return info;
    }

    private static JSONObject channel(Map<String, String> p) {
        for (JSONObject r : list("radio")) {
            JSONArray cs = r.optJSONArray("channels");
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.optJSONObject(i);
                if (c.optString("channelid").equals(p.get("channelid"))) {
                    JSONObject info = channelInfo(c);
                    put(info, "songlist", songsJson(page(tagged(c.optString("tag")), p)));
                    JSONObject o = ok();
                    put(o, "result", info);
                    return o;
                }
            }
        }
        return error(PARAM_ERROR, "no channel " + p.get("channelid"));
    }

    private static JSONObject artistChannel(Map<String, String> p) {
        JSONObject a = byId("artists", "artist_id", p.get("artist_id"));
        if (a == null) {
            return error(PARAM_ERROR, "no artist " + p.get("artist_id"));
        }
        List<JSONObject> songs = filter("artist_id", a.optString("artist_id"));
        JSONObject info = new JSONObject();
        put(info, "artistid", a.optString("artist_id"));
        put(info, "name", a.optString("name"));
        put(info, "avatar", picUrl("artist", a.optString("artist_id")));
        put(info, "count", String.valueOf(songs.size()));
        put(info, "songlist", songsJson(page(songs, p)));
        JSONObject o = ok();
        put(o, "result", info);
        return o;
    }

    private static JSONObject topics(Map<String, String> p) {
        List<JSONObject> all = list("topics");
        JSONArray page = new JSONArray();
        for (JSONObject t : page(all, p)) {
            page.put(topicJson(t, false));
        }
        JSONObject o = ok();
        put(o, "nums", all.size());
        put(o, "diylist", page);
        return o;
    }

    private static JSONObject topic(Map<String, String> p) {
        JSONObject t = byId("topics", "code", p.get("code"));
        if (t == null) {
            return error(PARAM_ERROR, "no topic " + p.get("code"));
        }
        JSONObject o = topicJson(t, true);
        put(o, "error_code", OK);
        return o;
    }

    private static JSONObject topicJson(JSONObject t, boolean withSongs) {
        JSONObject o = new JSONObject();
        put(o, "code", t.optString("code"));
        put(o, "title", t.optString("title"));
        put(o, "desc", t.optString("desc"));
        JSONArray ids = t.optJSONArray("songs");
        List<JSONObject> songs = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            songs.add(byId("songs", "song_id", ids.optString(i)));
        }
        put(o, "pic", picUrl("album", songs.get(0).optString("album_id")));
        put(o, "songnums", String.valueOf(songs.size()));
        if (withSongs) {
            put(o, "songlist", songsJson(songs));
        }
        return o;
    }

    private static JSONObject focus() {
        JSONArray pics = new JSONArray();
        for (JSONObject f : list("focus")) {
            JSONObject pic = new JSONObject();
            put(pic, "randpic", picUrl("album", f.optString("album_id")));
            put(pic, "randpic_desc", f.optString("desc"));
            put(pic, "type", 2);
            put(pic, "code", f.optString("album_id"));
            pics.put(pic);
        }
        JSONObject o = ok();
        put(o, "pic", pics);
        return o;
    }

    // ---- files ----

    private static void file(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        byte[] data = null;
        String type = "application/octet-stream";
        if (path.length == 2 && path[0].equals("lrc") && path[1].endsWith(".lrc")) {
            JSONObject s = byId("songs", "song_id", path[1].substring(0, path[1].length() - 4));
            if (s != null) {
                data = lrc(s).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
        } else if (path.length == 3 && path[0].equals("pic") && path[2].endsWith(".png")) {
            JSONObject o = byId(path[1] + "s", path[1] + "_id", path[2].substring(0, path[2].length() - 4));
            if (o != null) {
                data = png(o.optString("color"));
                type = "image/png";
            }
        } else if (path.length == 2 && path[0].equals("file")) {
            String[] name = path[1].split("[_.]");
            if (name.length == 3 && byId("songs", "song_id", name[0]) != null) {
                data = audio(name[0], name[1]);
                type = name[2].equals("flac") ? "audio/flac" : "audio/mpeg";
            }
        }
        if (data == null) {
            StubServer.reply(ex, 404, "text/plain", "not found: " + ex.getRequestURI().getPath());
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                StubServer.reply(ex, 416, type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            byte[] part = new byte[data.length - from];
            System.arraycopy(data, from, part, 0, part.length);
            send(ex, 206, type, part);
            return;
        }
        send(ex, 200, type, data);
    }

    /** Sends audio at about 1.6 MB/s, as a network would, so a transfer can be paused midway; other data at once. */
    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        if (!type.startsWith("audio/")) {
            StubServer.reply(ex, code, type, data);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            for (int i = 0; i < data.length; i += 32 * 1024) {
                out.write(data, i, Math.min(32 * 1024, data.length - i));
                out.flush();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client stopped reading (a paused download)
        }
    }

    public static String lrc(JSONObject song) {
        StringBuilder sb = new StringBuilder();
        JSONArray lines = song.optJSONArray("lrc");
        for (int i = 0; i < lines.length(); i++) {
            sb.append(lines.optString(i)).append("\n");
        }
        return sb.toString();
    }

    /** The audio file of a song at a rate: a WAV tone of the song's length, rate * 125 bytes a second. */
    public static byte[] audio(String songId, String rate) {
        JSONObject s = byId("songs", "song_id", songId);
        int perSecond = bytesPerSecond(rate);
        int n = s.optInt("seconds") * perSecond;
        byte[] wav = new byte[44 + n];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(perSecond).putInt(perSecond).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        double hz = 220 + Integer.parseInt(songId) % 100 * 5;
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / perSecond)));
        }
        return wav;
    }

    private static int bytesPerSecond(String rate) {
        return "flac".equals(rate) ? 176400 : Integer.parseInt(rate) * 125;
    }

    private static byte[] png(String color) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(color, 16)).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- catalogue helpers ----

    private static List<JSONObject> list(String name) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = catalogue.optJSONArray(name);
        for (int i = 0; i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    private static List<JSONObject> songs() {
        return list("songs");
    }

    public static JSONObject byId(String list, String key, String id) {
        for (JSONObject o : list(list)) {
            if (o.optString(key).equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static List<JSONObject> filter(String key, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject s : songs()) {
            if (s.optString(key).equals(value)) {
                l.add(s);
            }
        }
        return l;
    }

    private static List<JSONObject> tagged(String tag) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject s : songs()) {
            JSONArray t = s.optJSONArray("tags");
            for (int i = 0; i < t.length(); i++) {
                if (t.optString(i).equals(tag)) {
                    l.add(s);
                }
            }
        }
        return l;
    }

    private static List<JSONObject> withRate(String rate) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject s : songs()) {
            if (s.optJSONArray("rates").toString().contains("\"" + rate + "\"")) {
                l.add(s);
            }
        }
        return l;
    }

    /** The songs, highest first by the field ("hot" as a number, others as text). */
    private static List<JSONObject> sorted(String field) {
        List<JSONObject> l = songs();
        Comparator<JSONObject> c = "hot".equals(field) ? Comparator.comparingInt((JSONObject s) -> s.optInt("hot"))
                : Comparator.comparing((JSONObject s) -> s.optString(field));
        l.sort(Collections.reverseOrder(c));
        return l;
    }

    /** The page that page_no (from 1; 0 is taken as 1) and page_size (10 by default) pick. */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int no = Math.max(1, Integer.parseInt(p.getOrDefault("page_no", "1")));
        int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
        int from = Math.min(all.size(), (no - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JSONObject songList(List<JSONObject> songs, Map<String, String> p, String key, String countKey) {
        JSONObject o = ok();
        put(o, key, songsJson(page(songs, p)));
        if (countKey != null) {
            put(o, countKey, String.valueOf(songs.size()));
        }
        return o;
    }

    private static JSONArray songsJson(List<JSONObject> songs) {
        JSONArray a = new JSONArray();
        for (JSONObject s : songs) {
            a.put(songJson(s));
        }
        return a;
    }

    private static JSONObject artistOf(JSONObject song) {
        return byId("artists", "artist_id", song.optString("artist_id"));
    }

    private static JSONObject albumOf(JSONObject song) {
        return byId("albums", "album_id", song.optString("album_id"));
    }

    private static JSONObject songJson(JSONObject s) {
        JSONObject artist = artistOf(s);
        JSONObject album = albumOf(s);
        JSONObject o = new JSONObject();
        put(o, "song_id", s.optString("song_id"));
        put(o, "title", s.optString("title"));
        put(o, "author", artist.optString("name"));
        put(o, "artist_id", artist.optString("artist_id"));
        put(o, "ting_uid", artist.optString("ting_uid"));
        put(o, "album_id", album.optString("album_id"));
        put(o, "album_title", album.optString("title"));
        put(o, "album_no", s.optString("album_no"));
        put(o, "language", s.optString("language"));
        put(o, "publishtime", s.optString("publishtime"));
        put(o, "country", artist.optString("country"));
        put(o, "area", artist.optString("area"));
        put(o, "file_duration", String.valueOf(s.optInt("seconds")));
        put(o, "copy_type", s.optString("copy_type"));
        put(o, "lrclink", FILE_URL + "/lrc/" + s.optString("song_id") + ".lrc");
        put(o, "pic_small", picUrl("album", album.optString("album_id")));
        put(o, "pic_big", picUrl("album", album.optString("album_id")));
        String rates = s.optJSONArray("rates").toString().replaceAll("[\\[\\]\"]", "");
        put(o, "all_rate", rates);
        put(o, "havehigh", rates.contains("320") ? "2" : "0");
        return o;
    }

    private static JSONObject albumJson(JSONObject a) {
        JSONObject artist = byId("artists", "artist_id", a.optString("artist_id"));
        JSONObject o = new JSONObject();
        put(o, "album_id", a.optString("album_id"));
        put(o, "title", a.optString("title"));
        put(o, "author", artist.optString("name"));
        put(o, "artist_id", artist.optString("artist_id"));
        put(o, "artist_ting_uid", artist.optString("ting_uid"));
        put(o, "publishtime", a.optString("publishtime"));
        put(o, "publishcompany", artist.optString("company"));
        put(o, "info", a.optString("info"));
        put(o, "songs_total", filter("album_id", a.optString("album_id")).size());
        put(o, "pic_small", picUrl("album", a.optString("album_id")));
        put(o, "pic_big", picUrl("album", a.optString("album_id")));
        return o;
    }

    private static JSONObject artistJson(JSONObject a) {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"artist_id", "ting_uid", "name", "area", "country", "company", "birth",
                "constellation", "stature", "weight", "bloodtype", "firstchar", "intro"}) {
            put(o, k, a.optString(k));
        }
        int albums = 0;
        for (JSONObject al : list("albums")) {
            albums += al.optString("artist_id").equals(a.optString("artist_id")) ? 1 : 0;
        }
        put(o, "albums_total", String.valueOf(albums));
        put(o, "songs_total", String.valueOf(filter("artist_id", a.optString("artist_id")).size()));
        for (String size : new String[] {"avatar_big", "avatar_middle", "avatar_small", "avatar_mini"}) {
            put(o, size, picUrl("artist", a.optString("artist_id")));
        }
        return o;
    }

    private static String picUrl(String kind, String id) {
        return FILE_URL + "/pic/" + kind + "/" + id + ".png";
    }

    private static boolean contains(String text, String part) {
        return text.toLowerCase().contains(part.trim().toLowerCase());
    }

    /** An empty value or "5" (all) matches every value. */
    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || "5".equals(wanted) || wanted.equals(value);
    }

    private static JSONObject ok() {
        JSONObject o = new JSONObject();
        put(o, "error_code", OK);
        return o;
    }

    private static JSONObject error(int code, String message) {
        JSONObject o = new JSONObject();
        put(o, "error_code", code);
        put(o, "error_msg", message);
        return o;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
