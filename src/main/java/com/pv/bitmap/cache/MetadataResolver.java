/*
 * Computes values for the keys it lists when a record lacks them.
 */
package com.pv.bitmap.cache;

public interface MetadataResolver {
    public String  resolve(String key, MetadataRecord record);
    public String[] getKeys();
}
