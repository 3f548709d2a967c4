/*
 * Runtime parsing error that records a column index, the row being processed, an optional explicit
 * value and an optional column name. Its message adds these four after the parent's state, each
 * one left out when empty or negative. A flag starts on and can be switched off once with l().
 */
package com.univocity.parsers.common;

public class DataProcessingException extends TextParsingException {
   private int j;
   private Object[] k;
   private Object l;
   private String h;
   /**
    * Starts true; l() switches it off and the package-private k() reads it.
    */
   private boolean m = true;

   public DataProcessingException(String message) {
      this(message, -1, (Object[])null, (Throwable)null);
   }

   public DataProcessingException(String message, Throwable throwable) {
      this(message, -1, (Object[])null, throwable);
   }

   public DataProcessingException(String message, Object[] row, Throwable cause) {
      this(message, -1, row, cause);
   }

   /**
    * Every other constructor ends here, with -1 standing for no column; the parent receives null
    * as its first argument.
    */
   public DataProcessingException(String message, int columnIndex, Object[] row, Throwable cause) {
      super(null, message, cause);
      this.m(columnIndex);
      this.n(row);
   }

   @Override
   protected String b() {
      return "Error processing parsed input";
   }

   @Override
   protected String a() {
      // Appends after the parent's state; c drops null, empty and negative values, so the default
      // index -1 never shows.
      String state = super.a();
      state = a.c(state, "row", this.i());
      state = a.c(state, "value", this.j());
      state = a.c(state, "columnName", this.g());
      state = a.c(state, "columnIndex", this.f());
      return state;
   }

   public final int f() {
      return this.j;
   }

   // Column name: the explicit one, else the header at the resolved column index.
   public String g() {
      if (this.h != null) {
         return this.h;
      } else {
         // The header lookup uses the mapped index from h(): with selected field indexes {4, 7}
         // and column index 1, it reads headers[7].
         String[] headers = this.d();
         return headers != null && this.h() != -1 && this.h() < headers.length ? headers[this.h()] : null;
      }
   }

   // Maps the column index through the selected field indexes, if any.
   private int h() {
      int[] indexes = this.g;
      // An index of -1, or one outside the selection array, is returned unmapped.
      if (indexes != null && this.j < indexes.length && this.j > -1) {
         return indexes[this.j];
      }
      return this.j;
   }

   public final Object[] i() {
      return this.k;
   }

   // Value: the explicit one, else the row entry at the column index.
   public final Object j() {
      if (this.l != null) {
         return this.l;
      } else {
         // Unlike g(), the row is read with the raw column index, so index 1 reads row[1] even
         // when field indexes are selected.
         return this.k != null && this.j != -1 && this.j < this.k.length ? this.k[this.j] : null;
      }
   }

   final boolean k() {
      return this.m;
   }

   public final void l() {
      this.m = false;
   }

   public final void m(int columnIndex) {
      this.j = columnIndex;
   }

   public final void n(Object[] row) {
      this.k = row;
   }

   public final void o(Object value) {
      this.l = value;
   }

}
