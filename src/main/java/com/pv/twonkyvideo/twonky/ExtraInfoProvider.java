/*
 * A MetadataResolver that supplies one computed key, ExtraInfo, built from other fields of a
 * record according to its ObjectType. Audio gives the artist, Video the duration resource, Image
 * the date, and Renderer a manufacturer and model summary. Server, unknown or missing types, and
 * every other key, resolve to null.
 */
package com.pv.twonkyvideo.twonky;

import com.pv.bitmap.cache.MetadataRecord;
import com.pv.bitmap.cache.MetadataResolver;

public final class ExtraInfoProvider implements MetadataResolver
{
   private String[] keys;

   public ExtraInfoProvider()
   {
      this.keys = new String[] { "ExtraInfo" };
   }

   public final String resolve(String key, MetadataRecord record)
   {
      String result = null;
      if (key.equals("ExtraInfo"))
      {
         String objectType = record.getString("ObjectType");
         if (objectType != null)
         {
            if (objectType.equals("Audio")) {
               result = record.getString("Artist");
            } else if (objectType.equals("Video")) {
               result = record.getString("Resource@Duration");
            } else if (objectType.equals("Image")) {
               result = record.getString("Date");
            } else if (!objectType.equals("Server")) {
               if (objectType.equals("Renderer")) {

                  String manufacturer = record.getString("manufacturer");
                  String modelName = record.getString("modelName");
                  String modelNumber = record.getString("modelNumber");

                  // Missing fields appear as the text null, as in Manufacturer: null, ModelName:
                  // M, ModelNumber: 2.
                  StringBuilder builder = new StringBuilder().append("Manufacturer: ").append(manufacturer).append(", ModelName: ").append(modelName).append(", ModelNumber: ").append(modelNumber);
                  result = builder.toString();
               }
            }
         }
      }
      return result;
   }

   public final String[] getKeys() {
      return this.keys;
   }
}
