/*
 * Keeps one process-wide map from integer ids to VideoListSource objects and passes their changes
 * on to its own observers. The map stays null until reset runs, so reset must come before register
 * and before every lookup. release detaches and clears each source but leaves an empty map that
 * can be used again. Lookups for an unknown id return null or 0.
 */
package com.pv.twonkyvideo.managers;

import android.os.Bundle;

import com.pv.twonkyvideo.ui.CursorObserver;
import com.pv.twonkyvideo.ui.VideoListSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

public class SessionRegistry extends Observable implements CursorObserver
{
   private static final String TAG = SessionRegistry.class.getSimpleName();

   /**
    * Returns the same instance on every call; the holder class creates it when that class is first
    * loaded.
    */
   public static SessionRegistry getInstance()
   {
      return SessionRegistryHolder.INSTANCE;
   }

   private Map<Integer, VideoListSource> sessions;

   public final void reset()
   {
      if (sessions == null) {
         sessions = new HashMap<Integer, VideoListSource>();
      } else {
         sessions.clear();
      }
   }

   public final void release()
   {
      deleteObservers();
      if (sessions != null)
      {
         java.util.Set<Integer> keys = sessions.keySet();
         for (Iterator<Integer> it = keys.iterator(); it.hasNext();)
         {
            VideoListSource source = sessions.get(it.next());
            if (source != null)
            {
               source.deleteObservers();
               source.clear();
            }
         }
         sessions.clear();
      }
   }

   public final void register(int id, VideoListSource source)
   {
      // An id already present is replaced in the map; the registry observes each registered source
      // so that update receives its notifications.
      sessions.put(id, source);
      source.addObserver(this);
   }

   /**
    * Collects getFilter from each source and skips null sources and null filters; the order
    * follows the HashMap, not the order of registration.
    */
   public final ArrayList<ShareOption> getPlayers()
   {
      ArrayList<ShareOption> result = new ArrayList<ShareOption>();

      java.util.Set<Integer> keys = sessions.keySet();
      for (Iterator<Integer> it = keys.iterator(); it.hasNext();)
      {
         VideoListSource source = sessions.get(it.next());
         if (source != null)
         {
            ShareOption share = source.getFilter();
            if (share != null) {
               result.add(share);
            }
         }
      }
      return result;
   }

   public final ShareOption getPlayer(int id)
   {
      VideoListSource session = sessions.get(id);
      return (session != null) ? session.getFilter() : null;
   }

   public final int sendCommand(int rendererId, Bundle parameters)
   {
      VideoListSource source = sessions.get(rendererId);
      return (source != null) ? source.loadItems(parameters) : 0;
   }

   public final int getStatus(int rendererId)
   {
      VideoListSource source = sessions.get(rendererId);
      return (source != null) ? source.getFirstIndex() : 0;
   }

   public final int getProgress(int rendererId)
   {
      VideoListSource source = sessions.get(rendererId);
      return (source != null) ? source.getTotalCount() : 0;
   }

   /**
    * setChanged is required because Observable.notifyObservers does nothing unless the changed
    * flag is set; null data is dropped and not passed on.
    */
   public void update(Observable observable, Object data)
   {
      if (data != null)
      {
         setChanged();
         notifyObservers(data);
      }
   }
}
