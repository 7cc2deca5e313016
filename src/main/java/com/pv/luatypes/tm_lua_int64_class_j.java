/*
 * Mutable holder for one long in a public Value field.
 */
package com.pv.luatypes;

public class tm_lua_int64_class_j {
  public tm_lua_int64_class_j(long value) {
    this.Value = value;
  }
  
  public long Value;
}
