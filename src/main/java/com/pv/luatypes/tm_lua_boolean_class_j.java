/*
 * Mutable holder for one boolean in a public Value field.
 */
package com.pv.luatypes;

public class tm_lua_boolean_class_j {
    public tm_lua_boolean_class_j(boolean value) {
    this.Value = value;
  }
    public boolean Value;
}
