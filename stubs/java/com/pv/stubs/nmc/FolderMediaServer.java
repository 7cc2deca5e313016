package com.pv.stubs.nmc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the media server that the native DLNA control point finds on the network: one
 * server sharing a folder of this machine, named by the system property nmc.stub.folder (default
 * stubs/media). Its tree is server (level 0) - "Videos" (bookmark path video, level 1) - "All
 * Videos" (video/all, every video file flat) and the folder's own subfolders and media files
 * (video/&lt;relative path&gt;). A picture beside a media file with the same base name is its
 * thumbnail. Files and thumbnails are served over HTTP on 127.0.0.1.
 */
public final class FolderMediaServer
{
  public static final String FOLDER_PROPERTY = "nmc.stub.folder";

  /** One object of the server's tree. */
  static final class Node
  {
    final FolderMediaServer server;
    final String path;
    final String title;
    final File file;
    final Node parent;
    final int level;
    /** Server, Directory, Video, Audio or Image. */
    final String type;
    final List<Node> children = new ArrayList<Node>();
    File thumb;

    Node(FolderMediaServer server, String path, String title, File file, Node parent, String type)
    {
      this.server = server;
      this.path = path;
      this.title = title;
      this.file = file;
      this.parent = parent;
      this.level = parent == null ? 0 : parent.level + 1;
      this.type = type;
      if (server != null && path != null)
        server.nodes.put(path, this);
    }

    boolean isContainer()
    {
      return type.equals("Server") || type.equals("Directory");
    }

    String bookmark()
    {
      return level == 0 ? server.id : server.id + "," + path;
    }
  }

  private static final Map<String, String> MIME = new LinkedHashMap<String, String>();
  static
  {
    String[] m = { "mp4", "video/mp4", "m4v", "video/mp4", "mov", "video/quicktime", "3gp", "video/3gpp",
        "mkv", "video/x-matroska", "avi", "video/x-msvideo", "mpg", "video/mpeg", "ts", "video/mp2t",
        "webm", "video/webm", "mp3", "audio/mpeg", "m4a", "audio/mp4", "jpg", "image/jpeg",
        "jpeg", "image/jpeg", "png", "image/png" };
    for (int i = 0; i < m.length; i += 2)
      MIME.put(m[i], m[i + 1]);
  }

  private static FolderMediaServer current;
  private static boolean started;
  private static HttpServer http;

  final String id;
  final String udn;
  final File folder;
  final Map<String, Node> nodes = new HashMap<String, Node>();
  final Node root;

  private FolderMediaServer(File folder)
  {
    this.folder = folder;
    String key = folder.getAbsolutePath();
    id = "dms" + Integer.toHexString(key.hashCode());
    udn = "uuid:" + UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    root = new Node(this, "0", folder.getName(), folder, null, "Server");
    Node videos = new Node(this, "video", "Videos", folder, root, "Directory");
    root.children.add(videos);
    Node all = new Node(this, "video/all", "All Videos", folder, videos, "Directory");
    videos.children.add(all);
    scan(videos, folder, "", all);
  }

  /** Adds the subfolders and media files of dir below node, and every video to all. */
  private void scan(Node node, File dir, String rel, Node all)
  {
    File[] files = dir.listFiles();
    if (files == null)
      return;
    Arrays.sort(files);
    Map<String, File> pictures = new HashMap<String, File>();
    for (File f : files)
      if ("Image".equals(type(f)))
        pictures.put(base(f), f);
    for (File f : files) {
      String name = rel + f.getName();
      String type = f.isDirectory() ? "Directory" : type(f);
      if (f.getName().startsWith(".") || type == null)
        continue;
      Node n;
      if (type.equals("Image")) {
        File owner = null;
        for (File g : files)
          if (g != f && base(g).equals(base(f)) && type(g) != null && !"Image".equals(type(g)))
            owner = g;
        if (owner != null)
          continue; // a thumbnail, not an item of its own
        n = new Node(this, "video/" + name, base(f), f, node, type);
        n.thumb = f;
      } else {
        n = new Node(this, "video/" + name, f.isDirectory() ? f.getName() : base(f), f, node, type);
        n.thumb = pictures.get(base(f));
      }
      node.children.add(n);
      if (f.isDirectory())
        scan(n, f, name + "/", all);
      else if (type.equals("Video")) {
        all.children.add(new Node(this, "video/all/" + name, n.title, f, all, type));
        all.children.get(all.children.size() - 1).thumb = n.thumb;
      }
    }
    all.children.sort((a, b) -> a.title.compareToIgnoreCase(b.title));
  }

  private static String ext(File f)
  {
    String n = f.getName();
    return n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).toLowerCase();
  }

  private static String base(File f)
  {
    String n = f.getName();
    return n.lastIndexOf('.') < 0 ? n : n.substring(0, n.lastIndexOf('.'));
  }

  private static String type(File f)
  {
    String mime = MIME.get(ext(f));
    if (f.isDirectory() || mime == null)
      return null;
    return mime.startsWith("video") ? "Video" : mime.startsWith("audio") ? "Audio" : "Image";
  }

  static String mimeToExt(String mime)
  {
    for (Map.Entry<String, String> e : MIME.entrySet())
      if (e.getValue().equals(mime))
        return e.getKey();
    return "bin";
  }

  /** The node of a bookmark, or null. */
  Node find(String bookmark)
  {
    if (bookmark.equals(id))
      return root;
    return bookmark.startsWith(id + ",") ? nodes.get(bookmark.substring(id.length() + 1)) : null;
  }

  /** The value of a property of the node, or null when it has none. */
  String property(Node n, String name, int index)
  {
    Map<String, String> p = new LinkedHashMap<String, String>();
    p.put("friendlyName", root.title);
    p.put("UDN", udn);
    if (n.level == 0) {
      p.put("ObjectType", "Server");
      p.put("ObjectClass", "object.device.mediaServer");
      p.put("manufacturer", "Stand-in");
      p.put("modelName", "Folder Media Server");
      p.put("modelNumber", "1");
      p.put("modelDescription", "Shares " + folder.getPath());
      p.put("isLocalDevice", "false");
      p.put("isRemoteDevice", "false");
      p.put("isProxyServer", "false");
    } else {
      p.put("Object@id", n.path);
      p.put("ObjectType", n.type);
      p.put("Title", n.title);
    }
    if (n.type.equals("Directory"))
      p.put("ObjectClass", "object.container.storageFolder");
    if (n.level > 0 && !n.isContainer()) {
      String mime = MIME.get(ext(n.file));
      p.put("ObjectClass", n.type.equals("Video") ? "object.item.videoItem"
          : n.type.equals("Audio") ? "object.item.audioItem.musicTrack" : "object.item.imageItem.photo");
      p.put("Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(n.file.lastModified())));
      p.put("Resource@Size", String.valueOf(n.file.length()));
      p.put("Resource@ProtocolInfo", "http-get:*:" + mime + ":*");
      p.put("Resource@URI", url(n.file));
      p.put("Resource@Duration", duration(n.file));
      if (n.thumb != null)
        p.put("AlbumArtURI", url(n.thumb));
    }
    return index == 0 ? p.get(name) : null;
  }

  /** The duration in the movie header of an MP4 family file as H:MM:SS, or null. */
  public static String duration(File f)
  {
    try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
      long pos = 0, end = r.length();
      while (pos + 8 <= end) {
        r.seek(pos);
        long size = r.readInt() & 0xffffffffL;
        int type = r.readInt();
        if (type == 0x6d6f6f76) { // moov: look inside
          end = pos + size;
          pos += 8;
        } else if (type == 0x6d766864) { // mvhd
          int version = r.readByte();
          r.skipBytes(version == 1 ? 19 : 11);
          long scale = r.readInt() & 0xffffffffL;
          long units = version == 1 ? r.readLong() : r.readInt() & 0xffffffffL;
          long s = scale > 0 ? units / scale : 0;
          return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        } else if (size < 8) {
          return null;
        } else {
          pos += size;
        }
      }
    } catch (IOException e) {
      // no header, no duration
    }
    return null;
  }

  /** The HTTP address of a file of the shared folder. */
  String url(File f)
  {
    String rel = folder.toURI().relativize(f.toURI()).getPath();
    try {
      return "http://127.0.0.1:" + port() + new URI(null, null, "/" + rel, null).toASCIIString();
    } catch (Exception e) {
      return null;
    }
  }

  private static synchronized int port()
  {
    if (http == null) {
      try {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      http.createContext("/", FolderMediaServer::serve);
      http.start();
    }
    return http.getAddress().getPort();
  }

  private static void serve(HttpExchange x) throws IOException
  {
    FolderMediaServer s = get();
    File f = s == null ? null : new File(s.folder, x.getRequestURI().getPath()).getCanonicalFile();
    if (f == null || !f.isFile() || !f.getPath().startsWith(s.folder.getCanonicalPath())) {
      x.sendResponseHeaders(404, -1);
      x.close();
      return;
    }
    String mime = MIME.get(ext(f));
    x.getResponseHeaders().set("Content-Type", mime == null ? "application/octet-stream" : mime);
    boolean head = x.getRequestMethod().equals("HEAD");
    x.sendResponseHeaders(200, head ? -1 : f.length());
    try (OutputStream out = x.getResponseBody()) {
      if (!head)
        Files.copy(f.toPath(), out);
    }
  }

  /** The server on the network now, or null when there is none. */
  static FolderMediaServer get()
  {
    synchronized (ShadowDmsCp.lock) {
      if (!started) {
        started = true;
        File f = new File(System.getProperty(FOLDER_PROPERTY, "stubs/media"));
        current = f.isDirectory() ? new FolderMediaServer(f) : null;
      }
      return current;
    }
  }

  /**
   * Puts the server of this folder on the network in place of the current one (null: no server).
   * Open contexts hear contact lost for the old server and detected for the new one.
   */
  public static void setFolder(File folder)
  {
    FolderMediaServer old = get();
    synchronized (ShadowDmsCp.lock) {
      current = folder == null ? null : new FolderMediaServer(folder);
    }
    Thread events = ShadowDmsCp.serverChanged(old, current);
    events.start();
    try {
      events.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Reads the folder again, as the server does when its content changes. */
  static Thread rescan()
  {
    FolderMediaServer old = get();
    synchronized (ShadowDmsCp.lock) {
      current = old == null || !old.folder.isDirectory() ? null : new FolderMediaServer(old.folder);
    }
    return ShadowDmsCp.serverChanged(old, current);
  }
}
