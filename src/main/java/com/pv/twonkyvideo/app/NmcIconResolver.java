/*
 * Supplies icons for media items, servers and renderers. The constructor fills the inherited
 * lookup tables: container classes and the Directory type map to drawable resources, the media,
 * device and Loading types map to bitmaps decoded at construction, and a fallback bitmap is set.
 * Server and renderer icons are first looked up by parsing the bundled deviceinfo.xml asset
 * against the record, under the Servers or Renderers section. When that yields nothing, the
 * generic Server or Renderer entry is used. canFetch filters icon fetches by key, object type and
 * resolved URL.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Xml;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.d.device.DeviceInfoParser;
import com.pv.d.icon.IconResolver;
import com.pv.twonkyvideo.R;

import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * NMC specific icon resolution code
 */
public final class NmcIconResolver extends IconResolver
{
    /**
     * Source of the asset manager used by both device icon lookups.
     */
    private Context context;

    public NmcIconResolver(Context context)
    {
        this.context = context;

        // UpnpClass to resource id table
        putResource("object.container.person.musicArtist", context.getResources(),
                R.drawable.ic_video_placeholder);
        putResource("object.container.genre.musicGenre", context.getResources(),
                R.drawable.ic_video_placeholder);
        putResource("object.container.album.photoAlbum", context.getResources(),
                R.drawable.ic_video_placeholder);
        putResource("object.container.album.musicAlbum", context.getResources(),
                R.drawable.ic_video_placeholder);
        putResource("PlaylistDirectory", context.getResources(),
                R.drawable.ic_video_placeholder);

        // Each decodeResource call decodes its own bitmap, so Video, Audio, Image, Loading and the
        // fallback share artwork but not bitmap objects.
        putBitmap("Video", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_video_placeholder));
        putBitmap("Audio", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_video_placeholder));
        putBitmap("Image", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_video_placeholder));
        putBitmap("Server", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_my_collection_server_default));
        putBitmap("Renderer", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_beam_device_tv_small));
        putResource("Directory", context.getResources(),
                R.drawable.ic_my_collection_folders_default);
        putBitmap("Loading", BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_video_placeholder));
        setFallback(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_video_placeholder));
    }

    @Override
    public final Drawable serverIcon(MetadataRecord rec) // Looks up the server icon in the bundled device info XML
    {
        Drawable drawable = null;
        
        AssetManager assets = context.getAssets();

        // Without a friendlyName the XML is never opened and the generic Server entry is returned.
        String friendly = rec.getString("friendlyName");
        if (friendly != null)
        {
            // try-with-resources closes the asset stream whether parsing returns or throws.
            try (InputStream instr = assets.open("deviceinfo.xml"))
            {
                // getIcon may return null after parsing, which leaves drawable null and leads to
                // the fallback below.
                DeviceInfoParser info = new DeviceInfoParser(rec, "Servers", assets);
                Xml.parse(instr, Xml.Encoding.US_ASCII, info);

                Bitmap bitmap = info.getIcon();
                if (bitmap != null)
                {
                    drawable = new BitmapDrawable(bitmap);
                }
            }
            catch (SAXException e)
            {
                Log.e("NMCIconResolver", "XML Parse Error: "+e.toString());
            }
            catch (Throwable t)
            {
                Log.e("NMCIconResolver", "XML Exception: "+t.toString());
            }
        }

        if (drawable == null)
        {
            // Reached when there is no friendlyName, parsing failed, or no icon was found.
            drawable = super.getDrawable("Server"); // Super's get drawable
        }

        return drawable;
    }

    @Override
    public final Drawable rendererIcon(MetadataRecord rec) // Looks up the renderer icon in the bundled device info XML
    {
        Drawable drawable = null;
        
        AssetManager assets = context.getAssets();

        // Same lookup as serverIcon, but under the Renderers section and with the Renderer entry
        // as fallback.
        String friendly = rec.getString("friendlyName");
        if (friendly != null)
        {
            try (InputStream instr = assets.open("deviceinfo.xml"))
            {
                DeviceInfoParser info = new DeviceInfoParser(rec, "Renderers", assets);
                Xml.parse(instr, Xml.Encoding.US_ASCII, info);

                Bitmap bitmap = info.getIcon();
                if (bitmap != null)
                {
                    drawable = new BitmapDrawable(bitmap);
                }
            }
            catch (SAXException e)
            {
                Log.e("NMCIconResolver", "XML Parse Error: "+e.toString());
            }
            catch (Throwable t)
            {
                Log.e("NMCIconResolver", "XML Exception: "+t.toString());
            }
        }

        if (drawable == null)
        {
            drawable = super.getDrawable("Renderer"); // Super's get drawable
        }

        return drawable;
    }
    
    @Override
    public boolean canFetch(MetadataRecord record, String key, int width, int height) // Accepts everything except 'no cover' placeholder icons
    {
        // Only the nmc:icon key is filtered, and key must be non-null. Example: a record of
        // ObjectType "Server" returns true at once. A video whose resolved URL contains
        // "/nocover_" returns false. Any other key returns true without looking at the record.
        if (key.equals("nmc:icon") && record != null)
        {
            // servers and renderers are always accepted
            String type = record.getString("ObjectType");
            if (type != null)
            {
                if (type.equals("Server") || type.equals("Renderer"))
                {
                    return true;
                }
            }
            
            // exclude 'no cover' placeholder images
            String uri = record.getResolvedUrl(key, width, height);
            if (uri != null && uri.contains("/nocover_"))
            {
                return false;
            }
        }
        
        // otherwise we honor it
        return true;
    }
}
