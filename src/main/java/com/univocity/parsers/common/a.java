/*
 * Base runtime exception that builds its message from a default prefix and a key=value state
 * string, both supplied by the subclass. getMessage uses the stored message, or b() plus ": " when
 * that is null, then adds the state from a() on a new line when it is not empty. Subclasses build
 * that state by chaining calls to c.
 */
package com.univocity.parsers.common;

import java.util.Arrays;

abstract class a extends RuntimeException {
   protected a(String message, Throwable cause) {
      super(message, cause);
   }

   // Appends key=value to the state, skipping empty values and negative numbers.
   protected static String c(String internalState, String key, Object value) {
      if (value != null && !value.toString().isEmpty()) {
         // Numbers are checked through intValue, so a column index of -1 is dropped.
         if (value instanceof Number && ((Number)value).intValue() < 0) {
            return internalState;
         } else {
            String stateValue = key;
            stateValue = stateValue + "=";
            // Array values are printed element by element rather than as an object reference.
            if (value.getClass().isArray()) {
               stateValue = stateValue + Arrays.toString((Object[])value);
            } else {
               stateValue = stateValue + String.valueOf(value);
            }

            // Joins with a comma: state "a=1" plus key b with value 2 gives "a=1, b=2".
            if (!internalState.isEmpty()) {
               return internalState + ", " + stateValue;
            } else {
               return stateValue;
            }
         }
      } else {
         return internalState;
      }
   }

   @Override
   public final String getMessage() {
      String baseMessage = super.getMessage();
      if (baseMessage == null) {
         // For example, the writing exception's prefix becomes "Error writing data: ".
         baseMessage = this.b() + ": ";
      }

      String internalState = this.a();
      if (internalState != null && !internalState.isEmpty()) {
         return baseMessage + "\nInternal state when error was thrown: " + internalState;
      } else {
         return baseMessage;
      }
   }

   protected abstract String b();

   protected abstract String a();
}
