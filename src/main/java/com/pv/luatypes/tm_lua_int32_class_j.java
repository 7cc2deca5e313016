/*
 * Mutable holder for one int in a public Value field.
 */
package com.pv.luatypes;

public class tm_lua_int32_class_j {
  public tm_lua_int32_class_j(int value) {
    this.Value = value;
  }
  
  public int Value;

}
