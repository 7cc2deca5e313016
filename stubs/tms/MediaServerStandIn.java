/*
 * Stand-in for the local media server process that TwonkyMobileService starts
 * (<dataDir>/twonkymediaserver, unpacked from R.raw.tms). It shares the folders it is told to,
 * indexes their media files in a scan, writes db.info with "sp:<port>" and answers the /rpc/
 * calls of the app on 127.0.0.1: stop/, rescan/, info_status/, get_option?contentdir,
 * set_option?contentdir=..., get_option?friendlyname and get_path?id=... Item ids number the
 * files in scan order (folders in share order, files by name), starting at 1.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MediaServerStandIn {
    static final List<String> MUSIC = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "wma");
    static final List<String> PICTURES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
    static final List<String> VIDEOS = Arrays.asList("mp4", "m4v", "3gp", "3gpp", "avi", "mkv", "mov",
            "mpg", "mpeg", "ts", "wmv", "flv", "webm");

    final Properties settings = new Properties();
    final Map<String, String> args = new HashMap<>();
    File iniFile;
    /** indexed items; the id of an item is its position + 1 */
    volatile List<File> items = new ArrayList<>();
    volatile boolean scanning;
    volatile int music, pictures, videos;
    Thread scanThread;

    public static void main(String[] argv) throws Exception {
        new MediaServerStandIn().run(argv);
    }

    void run(String[] argv) throws Exception {
        for (int i = 0; i + 1 < argv.length; i += 2) {
            args.put(argv[i], argv[i + 1]);
        }
        String appData = args.get("-appdata");
        load(new File(appData, "twonkymedia-server-default.ini"));
        iniFile = new File(args.get("-inifile"));
        load(iniFile);
        if (args.containsKey("-contentdir")) {
            settings.setProperty("contentdir", args.get("-contentdir"));
        }
        int port = Integer.parseInt(settings.getProperty("httpport", "0"));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/rpc/", this::answer);
        http.start();
        write(new File(appData, "mediaserver.pid"), ProcessHandle.current().pid() + "\n");
        write(new File(appData, "db.info"), "sp:" + http.getAddress().getPort() + "\n");
        rescan();
        // The app starts this process; it ends with the app.
        ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
        while (parent == null || parent.isAlive()) {
            Thread.sleep(1000);
        }
        System.exit(0);
    }

    void answer(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getRawPath().substring("/rpc/".length());
        String query = ex.getRequestURI().getRawQuery();
        String body = null;
        boolean stop = false;
        if (call.equals("stop/")) {
            body = "ok";
            stop = true;
        } else if (call.equals("rescan/")) {
            rescan();
            body = "ok";
        } else if (call.equals("info_status/")) {
            body = "dbupdate|" + (scanning ? "..." : "done") + "musictracks|" + music + "pictures|" + pictures
                    + "videos|" + videos + "licensestatus|ok";
        } else if (call.equals("get_option") && query != null && settings.containsKey(query)) {
            body = settings.getProperty(query);
        } else if (call.equals("set_option") && query != null && query.startsWith("contentdir=")) {
            String dir = URLDecoder.decode(query.substring("contentdir=".length()), StandardCharsets.UTF_8);
            settings.setProperty("contentdir", dir);
            Properties saved = new Properties();
            if (iniFile.exists()) {
                try (FileInputStream in = new FileInputStream(iniFile)) { saved.load(in); }
            }
            saved.setProperty("contentdir", dir);
            try (FileOutputStream out = new FileOutputStream(iniFile)) { saved.store(out, null); }
            rescan();
            body = dir;
        } else if (call.equals("get_path") && query != null && query.startsWith("id=")) {
            body = path(query.substring(3));
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        if (stop) {
            // 42 is the server's exit code for a requested stop.
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                System.exit(42);
            }).start();
        }
    }

    String path(String id) {
        try {
            int n = Integer.parseInt(id);
            List<File> list = items;
            return n >= 1 && n <= list.size() ? list.get(n - 1).getAbsolutePath() : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Starts a new scan of the shared folders, ending one still running. */
    synchronized void rescan() throws IOException {
        if (scanThread != null) {
            scanThread.interrupt();
        }
        scanning = true;
        String spec = settings.getProperty("contentdir", "");
        long delay = Long.parseLong(settings.getProperty("scandelay", "0"));
        scanThread = new Thread(() -> scan(spec, delay));
        scanThread.start();
    }

    void scan(String spec, long delay) {
        List<File> found = new ArrayList<>();
        int m = 0, p = 0, v = 0;
        try {
            for (String share : spec.split(",")) {
                int bar = share.indexOf('|');
                if (!share.startsWith("+") || bar < 0) {
                    continue;
                }
                String kinds = share.substring(1, bar);
                File[] files = new File(share.substring(bar + 1)).listFiles();
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                for (File f : files) {
                    String name = f.getName().toLowerCase();
                    String ext = name.substring(name.lastIndexOf('.') + 1);
                    boolean all = kinds.contains("A");
                    if (MUSIC.contains(ext) && (all || kinds.contains("M"))) {
                        m++;
                    } else if (PICTURES.contains(ext) && (all || kinds.contains("P"))) {
                        p++;
                    } else if (VIDEOS.contains(ext) && (all || kinds.contains("V"))) {
                        v++;
                    } else {
                        continue;
                    }
                    Thread.sleep(delay);
                    found.add(f);
                    music = m;
                    pictures = p;
                    videos = v;
                }
            }
        } catch (InterruptedException e) {
            return;
        }
        synchronized (this) {
            if (Thread.currentThread() == scanThread) {
                items = found;
                music = m;
                pictures = p;
                videos = v;
                scanning = false;
            }
        }
    }

    void load(File ini) throws IOException {
        if (ini.exists()) {
            try (FileInputStream in = new FileInputStream(ini)) { settings.load(in); }
        }
    }

    static void write(File f, String text) throws IOException {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
