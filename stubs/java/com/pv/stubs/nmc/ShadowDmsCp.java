package com.pv.stubs.nmc;

import static com.pv.nmc.tm_nmc_common_j.CP_ERR_DEVICE_GONE;
import static com.pv.nmc.tm_nmc_common_j.CP_ERR_INVALID_ARGS_RESPONSE;
import static com.pv.nmc.tm_nmc_common_j.CP_ERR_INVALID_INDEX;
import static com.pv.nmc.tm_nmc_common_j.CP_ERR_INVALID_PARAM;
import static com.pv.nmc.tm_nmc_common_j.CP_ERR_NOT_FOUND;
import static com.pv.nmc.tm_nmc_common_j.CP_ERR_NOT_IMPLEMENTED;
import static com.pv.nmc.tm_nmc_common_j.CP_ERR_NO_SUCH_OBJECT;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_downloadListenerInterface;
import com.pv.nmc.tm_nmc_uploadListenerInterface;
import com.pv.stubs.nmc.FolderMediaServer.Node;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native server control point of libnmc-jni behind tm_dms_cp_j. A context is a
 * cursor over FolderMediaServer's tree: a list (level 0: the servers on the network; deeper: a
 * container's children), an index in it and the list's level. Status events go to registered
 * contexts through tm_dms_cp_j.tm_dmscp_callback_function_j on a thread of their own.
 */
@Implements(value = tm_dms_cp_j.class, isInAndroidSdk = false)
public class ShadowDmsCp
{
  static final Object lock = new Object();

  /** Native state of one context. */
  static final class Ctx
  {
    /** The container whose children are listed; null for the list of servers. */
    Node container;
    int index;
    boolean registered;
    int itemCache;
  }

  private static final Map<Integer, Ctx> contexts = new HashMap<Integer, Ctx>();
  private static int lastHandle;
  public static String mode = "Standalone";
  public static String userAgent;

  private static Ctx ctx(int handle)
  {
    return contexts.get(handle);
  }

  /** The list of a context, or null when its server has left the network. */
  private static List<Node> list(Ctx c)
  {
    FolderMediaServer s = FolderMediaServer.get();
    if (c.container == null)
      return s == null ? Collections.<Node>emptyList() : Collections.singletonList(s.root);
    return s != null && s.id.equals(c.container.server.id) ? c.container.children : null;
  }

  private static Node item(int handle)
  {
    Ctx c = ctx(handle);
    List<Node> l = c == null ? null : list(c);
    return l != null && c.index >= 0 && c.index < l.size() ? l.get(c.index) : null;
  }

  /** Moves the context onto node, in the list of its parent. */
  private static void place(Ctx c, Node node)
  {
    c.container = node.parent;
    c.index = c.container == null ? 0 : c.container.children.indexOf(node);
  }

  @Implementation
  protected static int tm_dmscp_create_context_jni(tm_int32_class_j holder)
  {
    synchronized (lock) {
      holder.Value = ++lastHandle;
      contexts.put(holder.Value, new Ctx());
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_delete_context_jni(int handle)
  {
    synchronized (lock) {
      return contexts.remove(handle) == null ? CP_ERR_INVALID_PARAM : 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_register_callback_jni(int handle)
  {
    return setRegistered(handle, true);
  }

  @Implementation
  protected static int tm_dmscp_unregister_callback_jni(int handle)
  {
    return setRegistered(handle, false);
  }

  private static int setRegistered(int handle, boolean on)
  {
    synchronized (lock) {
      Ctx c = ctx(handle);
      if (c == null)
        return CP_ERR_INVALID_PARAM;
      c.registered = on;
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_go_home_jni(int handle)
  {
    synchronized (lock) {
      Ctx c = ctx(handle);
      if (c == null)
        return CP_ERR_INVALID_PARAM;
      c.container = null;
      c.index = 0;
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_go_bookmark_jni(int handle, String bookmark)
  {
    synchronized (lock) {
      FolderMediaServer s = FolderMediaServer.get();
      Node n = s == null || bookmark == null ? null : s.find(bookmark);
      if (ctx(handle) == null || n == null)
        return CP_ERR_NO_SUCH_OBJECT;
      place(ctx(handle), n);
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_go_directory_jni(int handle)
  {
    synchronized (lock) {
      Node n = item(handle);
      if (n == null || !n.isContainer())
        return CP_ERR_NO_SUCH_OBJECT;
      ctx(handle).container = n;
      ctx(handle).index = 0;
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_go_parent_jni(int handle)
  {
    synchronized (lock) {
      Ctx c = ctx(handle);
      if (c == null || c.container == null || list(c) == null)
        return CP_ERR_NO_SUCH_OBJECT;
      place(c, c.container);
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_go_index_jni(int handle, int index)
  {
    synchronized (lock) {
      Ctx c = ctx(handle);
      List<Node> l = c == null ? null : list(c);
      if (l == null)
        return CP_ERR_DEVICE_GONE;
      if (index < 0 || index >= l.size())
        return CP_ERR_INVALID_INDEX;
      c.index = index;
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_get_count_jni(int handle, tm_int32_class_j holder)
  {
    synchronized (lock) {
      List<Node> l = ctx(handle) == null ? null : list(ctx(handle));
      if (l == null)
        return CP_ERR_DEVICE_GONE;
      holder.Value = l.size();
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_get_index_jni(int handle, tm_int32_class_j holder)
  {
    synchronized (lock) {
      if (ctx(handle) == null)
        return CP_ERR_INVALID_PARAM;
      holder.Value = ctx(handle).index;
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_get_level_jni(int handle, tm_int32_class_j holder)
  {
    synchronized (lock) {
      Ctx c = ctx(handle);
      if (c == null)
        return CP_ERR_INVALID_PARAM;
      holder.Value = c.container == null ? 0 : c.container.level + 1;
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_get_bookmark_jni(int handle, int index, tm_string_class_j holder)
  {
    synchronized (lock) {
      Node n = item(handle);
      if (n == null)
        return CP_ERR_INVALID_INDEX;
      holder.Value = n.bookmark();
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_get_levelname_jni(int handle, int index, tm_string_class_j holder)
  {
    synchronized (lock) {
      Ctx c = ctx(handle);
      if (c == null)
        return CP_ERR_INVALID_PARAM;
      holder.Value = c.container == null ? "Media Servers" : c.container.title;
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_is_directory_jni(int handle, tm_boolean_class_j holder)
  {
    synchronized (lock) {
      Node n = item(handle);
      if (n == null)
        return CP_ERR_INVALID_INDEX;
      holder.Value = n.isContainer();
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_extract_metadata_jni(int handle, String name, int index, int flags,
                                                     tm_string_class_j holder)
  {
    synchronized (lock) {
      Node n = item(handle);
      String value = n == null ? null : n.server.property(n, name, index);
      if (value == null)
        return CP_ERR_NOT_FOUND;
      holder.Value = value;
      return 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_get_search_capabilities_jni(int handle, int dummy, tm_string_class_j holder)
  {
    holder.Value = "dc:title";
    return 0;
  }

  @Implementation
  protected static int tm_dmscp_get_sort_capabilities_jni(int handle, int dummy, tm_string_class_j holder)
  {
    holder.Value = "Title,ObjectType";
    return 0;
  }

  /** Sort options ("+Title,-ObjectType") are taken; the server lists in name order. */
  @Implementation
  protected static int tm_dmscp_set_sort_option_jni(int handle, String option)
  {
    synchronized (lock) {
      return ctx(handle) == null ? CP_ERR_INVALID_PARAM : 0;
    }
  }

  @Implementation
  protected static int tm_dmscp_ioctl_jni(int handle, String arg, int flags, tm_string_class_j result)
  {
    String[] words = arg.split(" ", 2);
    String rest = words.length > 1 ? words[1] : "";
    Thread events = null;
    synchronized (lock) {
      Ctx c = ctx(handle);
      if (c == null)
        return CP_ERR_INVALID_PARAM;
      switch (words[0]) {
      case "SetNMCMode":
        mode = rest;
        break;
      case "GetNMCState":
        result.Value = mode;
        break;
      case "SetNMCUserAgent":
        userAgent = rest;
        break;
      case "SetDMSItemCache":
        c.itemCache = Integer.parseInt(rest.trim());
        break;
      case "GetDMSItemCache":
        result.Value = String.valueOf(c.itemCache);
        break;
      case "NMCRescan":
        events = FolderMediaServer.rescan();
        break;
      default:
        return CP_ERR_NOT_IMPLEMENTED;
      }
    }
    if (events != null)
      events.start();
    return 0;
  }

  private static final Pattern QUERY = Pattern.compile("dc:title contains \"(.*)\"");

  /**
   * Lists the items below the current container whose title contains the text (any case), in a
   * result list one level below it.
   */
  @Implementation
  protected static int tm_dmscp_search_jni(int handle, String query)
  {
    Matcher m = QUERY.matcher(query);
    if (!m.matches())
      return CP_ERR_INVALID_ARGS_RESPONSE;
    synchronized (lock) {
      Node scope = item(handle);
      if (scope == null || !scope.isContainer())
        return CP_ERR_NO_SUCH_OBJECT;
      Node results = new Node(scope.server, null, "Search Results", scope.file, scope, "Directory");
      collect(scope, m.group(1).toLowerCase(), results.children);
      ctx(handle).container = results;
      ctx(handle).index = 0;
      return 0;
    }
  }

  private static void collect(Node node, String text, List<Node> out)
  {
    for (Node n : node.children)
      if (n.isContainer())
        collect(n, text, out);
      else if (n.title.toLowerCase().contains(text) && !out.contains(n))
        out.add(n);
  }

  /** Reads the current item's URL property and hands its bytes to the listener on another thread. */
  @Implementation
  protected static int tm_dmscp_download_jni(int handle, tm_nmc_downloadListenerInterface listener, String url,
                                             int index, int chunk)
  {
    final String address;
    synchronized (lock) {
      Node n = item(handle);
      address = n == null ? null : n.server.property(n, url, index);
    }
    if (address == null)
      return CP_ERR_NOT_FOUND;
    new Thread(() -> {
      try (InputStream in = new URL(address).openStream()) {
        byte[] buffer = new byte[chunk];
        for (int r; (r = in.read(buffer)) > 0; )
          if (!listener.downloadCallback(Arrays.copyOf(buffer, r)))
            return;
        listener.downloadCallback(new byte[0]);
      } catch (IOException e) {
        listener.downloadCallback(null);
      }
    }, "nmc-download").start();
    return 0;
  }

  /**
   * Creates title.ext in the folder of the current container item and fills it from the
   * listener on another thread; result receives the new item's bookmark.
   */
  @Implementation
  protected static int tm_dmscp_upload_jni(int handle, tm_nmc_uploadListenerInterface listener, String title,
                                           String protocolInfo, int chunk, int flags, tm_string_class_j result,
                                           long size)
  {
    final File target;
    synchronized (lock) {
      Node n = item(handle);
      if (n == null || !n.file.isDirectory())
        return CP_ERR_INVALID_PARAM;
      // a folder shared read-only offers no upload (its permission bits: root passes access checks)
      if (!writable(n.file))
        return CP_ERR_NOT_IMPLEMENTED;
      String[] info = protocolInfo.split(":");
      String ext = FolderMediaServer.mimeToExt(info.length > 2 ? info[2] : "");
      target = new File(n.file, title.endsWith("." + ext) ? title : title + "." + ext);
      String rel = n.server.folder.toURI().relativize(target.toURI()).getPath();
      result.Value = n.server.id + ",video/" + rel;
    }
    new Thread(() -> {
      try (OutputStream out = new FileOutputStream(target)) {
        byte[] buffer = new byte[chunk];
        for (int r; (r = listener.uploadCallback(buffer)) > 0; )
          out.write(buffer, 0, r);
      } catch (IOException e) {
        target.delete();
      }
      FolderMediaServer.rescan().start();
    }, "nmc-upload").start();
    return 0;
  }

  private static boolean writable(File dir)
  {
    try {
      return Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OWNER_WRITE);
    } catch (IOException | UnsupportedOperationException e) {
      return dir.canWrite();
    }
  }

  /**
   * Moves the open contexts from server old to server now (rebinding to the same paths) and
   * returns an unstarted thread that sends their events: updated for each listed container whose
   * children changed, contact lost for a server gone, detected for a new one.
   */
  static Thread serverChanged(FolderMediaServer old, FolderMediaServer now)
  {
    final List<Object[]> events = new ArrayList<Object[]>();
    synchronized (lock) {
      boolean same = old != null && now != null && old.id.equals(now.id);
      for (Map.Entry<Integer, Ctx> e : contexts.entrySet()) {
        Ctx c = e.getValue();
        Node was = c.container;
        if (same && was != null && was.server == old && old.nodes.get(was.path) == was
            && now.nodes.containsKey(was.path)) {
          c.container = now.nodes.get(was.path);
          if (!paths(was.children).equals(paths(c.container.children)) && c.registered)
            events.add(new Object[] { e.getKey(), 1, c.container.bookmark() });
        }
        if (c.registered && old != null && !same)
          events.add(new Object[] { e.getKey(), 2, old.id });
        if (c.registered && now != null && !same)
          events.add(new Object[] { e.getKey(), 4, now.id });
      }
    }
    return new Thread(() -> {
      for (Object[] e : events)
        tm_dms_cp_j.tm_dmscp_callback_function_j((Integer) e[0], (Integer) e[1], (String) e[2]);
    }, "nmc-events");
  }

  private static List<String> paths(List<Node> nodes)
  {
    List<String> p = new ArrayList<String>();
    for (Node n : nodes)
      p.add(n.path);
    return p;
  }
}
