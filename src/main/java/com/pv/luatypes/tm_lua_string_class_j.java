/*
 * Mutable string holder; callers read native call results from Value afterwards.
 */
package com.pv.luatypes;

public class tm_lua_string_class_j
{

  public String Value;

  public tm_lua_string_class_j(String value) {
    this.Value = value;
  }
  
  
}
