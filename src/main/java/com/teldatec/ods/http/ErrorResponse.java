/*
 * A Response that holds only an error code and message; its content, header, version and binary
 * accessors return null and getResponse returns 0.
 */
package com.teldatec.ods.http;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Map;

public class ErrorResponse implements Response
{

   public ErrorResponse()
   {
      super();
   }

   /**
    * The message is looked up in Response.ERROR_NAMES, so errorCode must be a valid index into
    * that table.
    */
   public ErrorResponse(int errorCode)
   {
      super();
      this.errorCode = errorCode;
      this.errorMessage = Response.ERROR_NAMES[errorCode];
   }

   public ErrorResponse(int errorCode, String errorMessage)
   {
      super();
      this.errorCode = errorCode;
      this.errorMessage = errorMessage;
   }

   int errorCode;
   String errorMessage;

   /**
    * Returns the message given to the constructor, or the table name for the one-argument form.
    */
   @Override
   public String debug()
   {
      return errorMessage;
   }

   @Override
   public String getContent()
   {
      return null;
   }

   @Override
   public InputStream getContentAsInputStream()
   {
      return null;
   }

   @Override
   public byte[] getContentBytes()
   {
      return null;
   }

   @Override
   public ByteBuffer getContentBytesBuffer()
   {
      return null;
   }

   @Override
   public int getErrorCode()
   {
      return errorCode;
   }

   @Override
   public String getHeader(String key)
   {
      return null;
   }

   @Override
   public Map<String,String> getHeaders()
   {
      return null;
   }

   @Override
   public String getHttpVersion()
   {
      return null;
   }

   @Override
   public int getResponse()
   {
      return 0;
   }

   @Override
   public Boolean isContentBinary()
   {
      return null;
   }

   /**
    * Always shows the table name for the code, not errorMessage, so new ErrorResponse(9, "reset")
    * prints the name stored at index 9.
    */
   @Override
   public String printErrorCode()
   {
      return "KO [error:" +Response.ERROR_NAMES[errorCode]+"]";
   }

}
