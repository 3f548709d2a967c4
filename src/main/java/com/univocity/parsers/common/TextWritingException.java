/*
 * Runtime error for writing records; its message falls back to a fixed prefix and lists the record
 * count, record data and record characters through the shared state formatter.
 */
package com.univocity.parsers.common;

public class TextWritingException extends a {
   private Object[] b;
   private long a_4;
   private String c;

   @Override
   protected String b() {
      return "Error writing data";
   }

   @Override
   protected String a() {
      String state = "";
      // Starting from an empty string, c joins the entries it keeps with ", ", so a count of 3
      // alone yields "recordCount=3".
      state = c(state, "recordCount", this.a_4);
      state = c(state, "recordData", this.b);
      state = c(state, "recordCharacters", this.c);
      return state;
   }

   protected TextWritingException() {
      // With a null message, getMessage starts from b() followed by ": ".
      super((String)null, (Throwable)null);
   }
}
