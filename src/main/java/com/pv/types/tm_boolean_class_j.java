/*
 * A mutable box around one boolean, read and written through its public Value field.
 */
package com.pv.types;

public class tm_boolean_class_j {
  public tm_boolean_class_j(boolean value) {
    this.Value = value;
  }
  
  public boolean Value;
}
