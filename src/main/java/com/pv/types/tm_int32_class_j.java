/*
 * A mutable box around one int, read and written through its public Value field.
 */
package com.pv.types;

public class tm_int32_class_j {
  public tm_int32_class_j(int value) {
    this.Value = value;
  }
  
  public int Value;
}
