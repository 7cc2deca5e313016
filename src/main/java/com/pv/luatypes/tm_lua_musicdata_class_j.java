/*
 * Holds music data as a String in a public, mutable field.
 */
package com.pv.luatypes;

public class tm_lua_musicdata_class_j
{
  public tm_lua_musicdata_class_j(String data)
  {
    this.Data = data;
  }
  
  public String Data;
  
  
}
