/*
 * A mutable box around one long, read and written through its public Value field.
 */
package com.pv.types;

public class tm_int64_class_j {
  public tm_int64_class_j(long value) {
    this.Value = value;
  }
  
  public long Value;
}
