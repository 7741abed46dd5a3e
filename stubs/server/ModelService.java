package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's speech model services: the offline model list (/v1.0/stt/init/...),
 * the model archives, served with RANGE resume, and the online recognition language list
 * (/v1.1/stt/language_list/..., signed like the account service). The one offline model is an
 * archive of Debian's pocketsphinx-en-us files (the directory of the system property
 * pocketsphinx.model), made once per run in a temp dir; the org.kaldi stand-in decodes with them.
 */
public class ModelService {
    public static final String MODEL_DIR = System.getProperty("pocketsphinx.model", "/usr/share/pocketsphinx/model/en-us");
    public static final String ARCHIVE = "en-us-pocketsphinx.zip";
    private static File archive;
    public final LocalServer server;
    /** The RANGE headers of the archive requests, in order ("" for none). */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    /**
     * When above 0, a download from the start stops after this many bytes and waits until it is
     * set back to 0 (at most 10 s): a download the test can pause in the middle.
     */
    public volatile long holdAt;

    public ModelService(LocalServer server) throws IOException {
        this.server = server;
        archive();
    }

    void register(HttpServer http) {
        server.route(http, "/v1.0/stt/init/vr_oversea", request -> new JSONArray().put(new JSONObject()
                .put("language_id", 2).put("download_url", server.url() + "/models/" + ARCHIVE)
                .put("model_name", "English (pocketsphinx)").put("version_code", 1).put("version_name", "1.0")
                .put("source", "pocketsphinx-en-us").put("size", archive.length())));
        server.route(http, "/v1.1/stt/language_list/vr_oversea", this::languages);
        http.createContext("/models/", this::download);
    }

    Object languages(LocalServer.Request request) throws Exception {
        AccountService.checkSign(request);
        JSONArray list = new JSONArray();
        String[][] languages = {{"en-US", "English (United States)", "1", "1"}, {"en-GB", "English (United Kingdom)", "1", "1"},
                {"de-DE", "Deutsch (Deutschland)", "1", "0"}, {"fr-FR", "Français (France)", "1", "1"},
                {"es-ES", "Español (España)", "1", "1"}, {"ja-JP", "日本語（日本）", "1", "0"}};
        for (String[] language : languages) {
            list.put(new JSONObject().put("code", language[0]).put("name", language[1])
                    .put("point", Integer.parseInt(language[2])).put("speaker", Integer.parseInt(language[3])));
        }
        return list;
    }

    /**
     * The archive from the byte a "RANGE: bytes=N-" header names (206 with Content-Range), or
     * whole (200).
     */
    void download(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        ranges.add(range == null ? "" : range);
        if (!exchange.getRequestURI().getPath().equals("/models/" + ARCHIVE)) {
            LocalServer.send(exchange, 404, new byte[0]);
            return;
        }
        long length = archive.length();
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("bytes=(\\d+)-.*", "$1"));
        if (from >= length) {
            LocalServer.send(exchange, 416, new byte[0]);
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, length - from);
        try (InputStream in = new FileInputStream(archive); OutputStream out = exchange.getResponseBody()) {
            in.skip(from);
            byte[] buffer = new byte[65536];
            long sent = from;
            long hold = from == 0 ? holdAt : 0;
            for (int n; (n = in.read(buffer)) > 0; sent += n) {
                if (hold > sent && sent + n >= hold) {
                    out.write(buffer, 0, (int) (hold - sent));
                    out.flush();
                    for (long end = System.currentTimeMillis() + 10000; holdAt > 0 && System.currentTimeMillis() < end; ) {
                        Thread.sleep(20);
                    }
                    out.write(buffer, (int) (hold - sent), n - (int) (hold - sent));
                } else {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app cancelled the download
        }
        exchange.close();
    }

    /** The model archive (stored entries), made once per run. */
    static synchronized File archive() throws IOException {
        if (archive == null) {
            File dir = Files.createTempDirectory("models").toFile();
            dir.deleteOnExit();
            File zip = new File(dir, ARCHIVE);
            zip.deleteOnExit();
            File model = new File(MODEL_DIR);
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File file : model.listFiles()) {
                    // the phone model is not needed for words
                    if (!file.getName().contains("phone")) {
                        add(out, file, file.getName());
                    }
                }
            }
            archive = zip;
        }
        return archive;
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        CRC32 crc = new CRC32();
        crc.update(bytes);
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        entry.setCompressedSize(bytes.length);
        entry.setCrc(crc.getValue());
        out.putNextEntry(entry);
        out.write(bytes);
        out.closeEntry();
    }
}
