// Stand-in for the speech recognition servers (voice search, voice input, the music voice
// commands and song recognition): takes the multipart posts of the recognition client, gathers
// the speech frames that the front-end stand-in (com.baidu.voicerecognition.android.JNI) packed,
// and once a session's last frame is in, answers with what the speech says (or the command typed
// in the packed header's "txt" instead). Speech here is the
// stand-in "voice" of the tests and the start (SpeechMic): every byte of the spoken UTF-8 text is
// one block of BLOCK samples of a square wave whose amplitude is 1000 + 16 * byte.
package stubs.speech;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.StubServer;

public final class RecognitionServer {

    /** Samples a byte of speech lasts. */
    public static final int BLOCK = 1024;
    static final int BASE = 1000;
    static final int STEP = 16;

    static final String DELIMITER = "\r\n----BD**VR++LIB";

    /** Frames of each session: sequence number to samples; a session's last number once known. */
    private static final Map<Integer, TreeMap<Integer, short[]>> SESSIONS = new HashMap<>();
    private static final Map<Integer, Integer> LAST = new HashMap<>();

    private RecognitionServer() {
    }

    public static void start() throws Exception {
        // song recognition's server is a fixed address in the code; its setting points it here
        System.setProperty("baidu.music.recongnize.server", "http://song.voice.example/echo.fcgi");
        StubServer.route("bzs.voice.example", 80, false, "/echo.fcgi", handler("search"));
        StubServer.route("stt.voice.example", 80, false, "/echo.fcgi", handler("input"));
        StubServer.route("vse.baidu.com", 80, false, "/echo.fcgi", handler("command"));
        StubServer.route("song.voice.example", 80, false, "/echo.fcgi", handler("song"));
    }

    private static com.sun.net.httpserver.HttpHandler handler(String kind) {
        return e -> {
            try {
                answer(e, kind);
            } catch (java.io.IOException x) {
                throw x;
            } catch (Exception x) {
                throw new java.io.IOException(x);
            }
        };
    }

    /** The text that the samples speak (see the top of this file). */
    public static String decode(short[] pcm) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int i = 0;
        while (i < pcm.length) {
            int level = Math.abs(pcm[i]);
            int j = i;
            while (j < pcm.length && Math.abs(pcm[j]) == level) {
                j++;
            }
            if (level >= BASE) {
                for (int n = Math.round((j - i) / (float) BLOCK); n > 0; n--) {
                    text.write((level - BASE) / STEP);
                }
            }
            i = j;
        }
        return new String(text.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String kind) throws Exception {
        byte[] body = StubServer.body(exchange);
        Map<String, String> fields = new HashMap<>();
        byte[] audio = null;
        // parts: form fields ending with the audio (voice input), or a packed header and the audio
        java.util.List<byte[]> parts = split(body);
        for (byte[] part : parts) {
            String head = new String(part, 0, Math.min(part.length, 200), StandardCharsets.ISO_8859_1);
            int end = head.indexOf("\r\n\r\n");
            if (head.startsWith("\r\nContent-Disposition") && end > 0) {
                String name = head.replaceFirst("(?s).*?name=\"([^\"]*)\".*", "$1");
                byte[] value = java.util.Arrays.copyOfRange(part, end + 4, part.length);
                if (name.equals("content")) {
                    audio = value;
                } else {
                    fields.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
        }
        String typed = null;
        if (fields.isEmpty() && parts.size() > 1) {
            audio = java.util.Arrays.copyOfRange(parts.get(1), 2, parts.get(1).length);
            typed = header(parts.get(0)).optString("txt", null);
        }
        Integer session = audio == null ? null : take(audio);
        short[] speech = session == null ? null : await(session);
        // a typed command stands in for the speech
        String text = typed != null ? typed : speech == null ? null : decode(speech);
        JSONObject reply = new JSONObject();
        JSONObject result = new JSONObject().put("err_no", 0).put("corpus_no", System.currentTimeMillis());
        reply.put("result", result);
        if (kind.equals("input")) {
            int idx = Integer.parseInt(fields.getOrDefault("idx", "0"));
            JSONArray words = new JSONArray();
            if (text != null) {
                words.put(new JSONArray().put(new JSONObject().put(text, "1.0")));
            }
            reply = new JSONObject().put("sn", fields.get("global_key")).put("idxs", new JSONArray()
                    .put(new JSONObject().put("result", new JSONObject().put("err_no", 0).put("idx", idx))
                            .put("content", words)));
        } else if (text != null) {
            JSONObject content = new JSONObject();
            if (kind.equals("song")) {
                CRC32 crc = new CRC32();
                crc.update(text.getBytes(StandardCharsets.UTF_8));
                content.put("songId", crc.getValue() & 0x7fffffffL);
            } else {
                content.put("item", new JSONArray().put(text));
                if (kind.equals("search")) {
                    content.put("command_str", command(text).toString());
                }
            }
            reply.put("content", content);
        }
        StubServer.reply(exchange, 200, "application/json", reply.toString());
    }

    /** The packed header's JSON: gzip, its two magic bytes written over by the client. */
    private static JSONObject header(byte[] part) throws Exception {
        if (part.length < 4) {
            return new JSONObject();
        }
        byte[] gzip = java.util.Arrays.copyOfRange(part, 2, part.length);
        gzip[0] = 0x1f;
        gzip[1] = (byte) 0x8b;
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(gzip))) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            return new JSONObject();
        }
    }

    /** A voice search command: "播放<song>" is a music search for the song, anything else a web search. */
    static JSONObject command(String text) throws Exception {
        JSONObject content = new JSONObject();
        if (text.startsWith("播放")) {
            content.put("webtype", "music").put("formatted",
                    new JSONObject().put("type", 1).put("queryname", text.substring(2)));
        } else {
            content.put("webtype", "web").put("query", text);
        }
        return new JSONObject().put("commandlist", new JSONArray()
                .put(new JSONObject().put("commandtype", "search").put("commandcontent", content)));
    }

    private static java.util.List<byte[]> split(byte[] body) {
        java.util.List<byte[]> parts = new java.util.ArrayList<>();
        byte[] d = DELIMITER.getBytes(StandardCharsets.ISO_8859_1);
        int from = 0;
        for (int i = 0; i + d.length <= body.length; i++) {
            int k = 0;
            while (k < d.length && body[i + k] == d[k]) {
                k++;
            }
            if (k == d.length) {
                parts.add(java.util.Arrays.copyOfRange(body, from, i));
                from = i + d.length;
                i = from - 1;
            }
        }
        parts.add(java.util.Arrays.copyOfRange(body, from, body.length));
        return parts.subList(1, parts.size());
    }

    /** Files the packed frames; returns the session when the audio held its last frame. */
    private static Integer take(byte[] audio) {
        ByteBuffer bb = ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN);
        Integer done = null;
        synchronized (SESSIONS) {
            while (bb.remaining() >= 12) {
                int session = bb.getInt();
                int seq = bb.getInt();
                boolean last = bb.getShort() == 1;
                short[] samples = new short[Math.min(bb.getShort() & 0xffff, bb.remaining() / 2)];
                bb.asShortBuffer().get(samples);
                bb.position(bb.position() + samples.length * 2);
                SESSIONS.computeIfAbsent(session, s -> new TreeMap<>()).put(seq, samples);
                if (last) {
                    LAST.put(session, seq);
                    done = session;
                }
            }
            SESSIONS.notifyAll();
        }
        return done;
    }

    /** The whole speech of a finished session, once the frames sent beside it are in too (5 s at most). */
    private static short[] await(int session) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        synchronized (SESSIONS) {
            TreeMap<Integer, short[]> frames = SESSIONS.get(session);
            while (frames.size() <= LAST.get(session) && System.currentTimeMillis() < end) {
                SESSIONS.wait(100);
            }
            SESSIONS.remove(session);
            LAST.remove(session);
            int n = 0;
            for (short[] f : frames.values()) {
                n += f.length;
            }
            short[] all = new short[n];
            n = 0;
            for (short[] f : frames.values()) {
                System.arraycopy(f, 0, all, n, f.length);
                n += f.length;
            }
            return all;
        }
    }
}
