/*
 * A mutable box around one String, read and written through its public Value field.
 */
package com.pv.types;

public class tm_string_class_j
{

  public String Value;

  public tm_string_class_j(String value) {
    this.Value = value;
  }
}
