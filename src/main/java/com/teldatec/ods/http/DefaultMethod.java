/*
 * Runs blocking HTTP request/response exchanges over non-blocking socket channels, which one
 * static selector and one daemon thread share. Each getResponse call encodes the request from
 * buildRequest, gets a channel from connect(), and registers it with a Controleur attachment. It
 * then starts the selector thread if none is running and waits on that Controleur until the thread
 * marks it done. The thread drives each Controleur through the connect, send and read steps,
 * feeding read bytes to the decoder until it returns ERROR or RETURN. A timer raises a shared flag
 * every second so the thread checks all keys for timeouts. After an empty select with no
 * registered keys, the thread closes the selector, clears the thread field and cancels the timer.
 */
package com.teldatec.ods.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DefaultMethod implements Runnable
{

   /**
    * Decides when the output side is half-closed: WHEN_ALL_SENT once the whole request is written,
    * WHEN_FIRST_READ on the first non-empty read; WHEN_FINISHED matches neither test in event, so
    * output stays open until the channel is closed.
    */
   public static enum CLOSING_STRATEGY
   {
      WHEN_ALL_SENT,
      WHEN_FIRST_READ,
      WHEN_FINISHED
   };
   
   /**
    * Step of one Controleur; event only moves it forward, CONNEXION to SEND to READ.
    */
   public enum Steps
   {
      CONNEXION,
      SEND,
      READ
   }
   
   /**
    * Every logging method does nothing, but isDebugEnabled returns true, so guarded messages (hex
    * dumps, slice contents) are still built before being dropped.
    */
   public static class Debug
   {
      public void debug(String contens)
      {
        
      }
      public void exception(Throwable t, String contens)
      {
         
      }
      public void exception(Throwable t)
      {
         
      }
      public void error(String contens)
      {
         
      }
      public void fatal(String contens)
      {
         
      }
      public void log(String contens)
      {
         
      }
      public boolean isDebugEnabled()
      {
         return true;
      }
   }
   
   /**
    * Each run sets the shared lock flag; the selector thread clears it with getAndSet(false), so
    * each tick leads to at most one timeout check.
    */
   public class Periodic extends TimerTask
   {

      public Periodic()
      {
         super();
      }

      @Override
      public void run()
      {
         lock.set(true);

      }

   }
   
   /**
    * Per-request state kept as the selection key attachment and shared by the waiting caller and
    * the selector thread; done and a replaced response are set inside the Controleur monitor
    * before notify.
    */
   public class Controleur
   {
      ByteBuffer buffer;
      ByteBuffer request;
      Steps state = Steps.CONNEXION;
      /**
       * Taken at construction, so the timeout also counts the time spent encoding the request and
       * connecting.
       */
      long debut = System.currentTimeMillis();
      long timeout;
      String url = null;
      Response response;
      boolean headersChecked = false;
      boolean debugSlices = true;
      boolean done = false;

      /**
       * Also serves as the response unless an ErrorResponse replaces it.
       */
      HttpBinaryDecoder2 httpDecoder = new HttpBinaryDecoder2();

      /**
       * Copies the outer settings into the decoder; only a positive maxResponseSize is passed on,
       * and a timeout below 1 falls back to TIMEOUT, so setTimeout(0) gives 5000 ms.
       */
      Controleur(long timeout)
      {
         super();
         response = httpDecoder;
         httpDecoder.setComputeHttp400ErrorContents(computeHttp400ErrorContents);
         if (maxResponseSize > 0)
            httpDecoder.setMaxSize(maxResponseSize);
         if (timeout < 1)
            this.timeout = TIMEOUT;
         else
            this.timeout = timeout;
      }

      /**
       * The elapsed time must be strictly greater than the limit: with debut 1000 and timeout
       * 5000, a check at 6000 continues and one at 6001 fails with code 4.
       */
      public Decoder.Actions checkTimeout()
      {
         if ((System.currentTimeMillis() - debut) > timeout)
         {
            response = new ErrorResponse(4);
            return Decoder.Actions.ERROR;
         }
         return Decoder.Actions.CONTINUE;
      }

      /**
       * Called by the selector thread for each ready key; returns CONTINUE to keep waiting, or the
       * decoder's action on data or end of stream, and turns any throwable into ERROR.
       */
      public Decoder.Actions event(Selector selector, SelectionKey key, SocketChannel channel)
      {
         try
         {
            switch (state)
            {
               case CONNEXION:
                  if (key.isConnectable())
                  {
                     if (channel.isConnectionPending())
                     {
                        channel.finishConnect();
                     }
                     // Sized to the socket receive buffer, with a floor of 4096 bytes.
                     if (channel.socket().getReceiveBufferSize() > 4096)
                     {
                        buffer = ByteBuffer.allocateDirect(channel.socket().getReceiveBufferSize());
                     }
                     else
                     {
                        buffer = ByteBuffer.allocateDirect(4096);
                     }
                     // Registering the same channel again updates its existing key: interest
                     // becomes write only, so connect readiness is no longer reported.
                     channel.register(selector, SelectionKey.OP_WRITE, this);

                     if (debugLogs)
                        debug.log("{HttpClient} Connexion to ["+url+"] opened => sending request");
                     
                     if( debug.isDebugEnabled() )
                     {
                        debug.debug("Request for " + getUrl() + " is [" + HexDump.toOnlineDisplayableString(request)
                           + "]");
                     }
                     // Nothing is written here; sending starts on the next writable event.
                     state = Steps.SEND;
                  }
                  break;

               case SEND:
                  if (key.isWritable())
                  {
                     // A write may send only part of the request; later writable events send the
                     // rest. Once it is empty, one more writable event is needed to switch to
                     // reading.
                     if (request.hasRemaining())
                     {
                        if (debugLogs)
                        debug.log("{HttpClient} Sending more request to ["+url+"]");
                        channel.write(request);
                     }
                     else
                     {
                        if (whenToClose == CLOSING_STRATEGY.WHEN_ALL_SENT)
                        {
                           // Half-closing tells the server the request is complete while the read
                           // side stays open.
                           channel.socket().shutdownOutput();
                        }
                        if (debugLogs)
                           debug.log("{HttpClient} Request complete to ["+url+"] => waiting for response");
                        
                        channel.register(selector, SelectionKey.OP_READ, this);
                        state = Steps.READ;
                     }
                  }
                  break;

               case READ:
                  if (key.isReadable())
                  {
                     // Appends after any bytes that the previous compact kept unconsumed.
                     int nb = channel.read(buffer);
                     if (nb == -1)
                     {
                        if (debugLogs)
                           debug.log("{HttpClient} Received end of connexion for ["+url+"]");
                        // -1 means the peer closed; the decoder decides whether what arrived forms
                        // a finished response.
                        return httpDecoder.closeConnection();
                     }
                     else
                     {
                        // Exposes everything from the buffer start, leftovers included, for
                        // decoding.
                        buffer.flip();
                        if (buffer.hasRemaining())
                        {
                           // The isOutputShutdown check keeps the half-close to the first
                           // non-empty read.
                           if ((whenToClose == CLOSING_STRATEGY.WHEN_FIRST_READ) && (!channel.socket().isOutputShutdown()))
                           {
                              channel.socket().shutdownOutput();
                           }
                           if (debug.isDebugEnabled() || debugLogs)
                           {
                              // The decoder reports null until it knows the content type; the
                              // first non-null answer is kept, and binary bodies are then logged
                              // without their bytes.
                              if (!headersChecked)
                              {
                                 Boolean isBinary = httpDecoder.isContentBinary();
                                 if (isBinary != null)
                                 {
                                    headersChecked = true;
                                    debugSlices = !isBinary;
                                 }
                              }

                              if( debug.isDebugEnabled() )
                              {
                                 debug.debug("Recieved slice " + buffer.remaining() + " for " + url + " "
                                    + (debugSlices ? "[" + Util.toString(buffer) + "]" : ""));
                              }
                              else if (debugLogs)
                              {
                                 debug.log("{HttpClient} Recieved slice " + buffer.remaining() + " for " + url + " "
                                       + (debugSlices ? "[" + Util.toString(buffer) + "]" : ""));
                              }
                           }
                           
                           // The decoder may leave bytes unread; compact moves them to the front
                           // so the next read appends after them.
                           Decoder.Actions result = httpDecoder.pushContent(buffer);
                           if (debugLogs)
                              debug.log("{HttpClient} decoder returned ["+result.name()+"]");
                           
                           buffer.compact();
                           return result;
                        }
                        // Reached only when no bytes are buffered at all, so clear resets the
                        // whole buffer for the next read.
                        buffer.clear();
                     }
                  }
                  break;

            }
         }
         catch (Throwable e)
         {
            debug.exception(e, "Error for " + url);
            // Code 10 marks a failure while connecting and 9 one while sending or reading; the
            // message comes from the exception and can be null.
            response = new ErrorResponse(state == Steps.CONNEXION ? 10 : 9,e.getMessage());
            return Decoder.Actions.ERROR;
         }
         return Decoder.Actions.CONTINUE;
      }

      public Response getResponse()
      {
         return response;
      }

      protected String getUrl()
      {
         return url;
      }

      /**
       * Used by the selector thread to replace the response on a timeout or on an exception
       * outside event.
       */
      protected void setResponse(ErrorResponse response)
      {
         this.response = response;
      }

      protected void setUrl(String url)
      {
         this.url = url;
      }

   }

   /**
    * Period of the timeout checks, so a timeout is detected up to about one second after its
    * limit.
    */
   protected static final long CHECK_TIMEOUT = 1000L;

   protected static final int DEFAULT_PORT = 80;

   protected static final String ENCODING = "ISO-8859-1";

   protected static final long TIMEOUT = 5000L;

   /**
    * Select wakes at least this often, so the timeout flag and the empty-selector test are checked
    * even without traffic.
    */
   protected static final long WAIT_SELECT = 100L;

   private static final Debug debug = new Debug();

   /**
    * Static: every instance's requests go through this one selector and thread.
    */
   private static volatile Selector selector = null;
   private static volatile Thread thread = null;
   /**
    * Used both as the timer's flag and as the monitor that guards the selector, thread and timer
    * fields and the key registrations.
    */
   private static AtomicBoolean lock = new AtomicBoolean(false);

   private static Timer timer = null;

   protected long timeout = TIMEOUT;
   protected String encoding = ENCODING;
   
   protected Charset charset;
   protected CLOSING_STRATEGY whenToClose = CLOSING_STRATEGY.WHEN_ALL_SENT;
   protected boolean computeHttp400ErrorContents = false;
   protected long maxResponseSize = 0; // unlimited

   protected boolean debugLogs = true;


   {
      // Instance initializer: charset is derived from the default encoding before the constructor
      // runs; setEncoding replaces both.
      charset = Charset.forName(encoding);

   }

   public DefaultMethod()
   {
      super();
   }



   /**
    * Binds the local address, then starts connecting; on an IOException or RuntimeException the
    * channel is closed before rethrowing. A non-blocking channel may still be connecting on
    * return; finishConnect in the CONNEXION step completes it.
    */
   protected SocketChannel bindAndOpenChannel(SocketChannel channel,InetSocketAddress remote,SocketAddress local) throws IOException
   {
      SocketChannel channel2 = channel;
      try
      {
         channel2.socket().bind(local);
         channel2.connect(remote);
         
         return channel2;
      }
      catch (IOException e)
      {
         if (channel2 != null)
         {
            channel2.close();
         }
         throw e;
      }
      catch (RuntimeException e)
      {
         if (channel2 != null)
         {
            channel2.close();
         }
         throw e;
      }
   }

   protected abstract CharSequence buildRequest();

   /**
    * An unmappable character raises CharacterCodingException and gives null, which getResponse
    * turns into error code 5.
    */
   protected ByteBuffer buidlEncodedRequest()
   {
      ByteBuffer tmp;
      try
      {
         tmp = charset.newEncoder().encode(CharBuffer.wrap(buildRequest()));
      }
      catch (CharacterCodingException e)
      {
         tmp = null;
         debug.exception(e);
      }
      return tmp;
   }

   /**
    * Each step logs and swallows its own exception, so the channel is closed even if cancelling
    * the key fails; null arguments are skipped.
    */
   protected void closeChannel(SelectionKey key,SocketChannel channel)
   {
      if (key != null)
      {
         try
         {
            key.cancel();
         }
         catch (Exception k)
         {
            debug.exception(k);
         }
      }
      if (channel != null)
      {
         try
         {
            channel.close();
         }
         catch (Exception c)
         {
            debug.exception(c);
         }
      }
   }

   public boolean getBinaryMode()
   {
      return true;
   }

   public String getEncoding()
   {
      return encoding;
   }

   public long getMaxResponseSize()
   {
      return maxResponseSize;
   }

   /**
    * Blocks the caller until the selector thread finishes the request; the order is encode,
    * connect, register, start the thread, wait.
    */
   public Response getResponse() throws IOException
   {
      Controleur controleur = new Controleur(this.timeout);

      controleur.request = buidlEncodedRequest();
      if (debugLogs && controleur.request != null)
      {
         // The duplicate keeps the request position for sending; the String uses the platform
         // default charset.
         ByteBuffer request = controleur.request.duplicate();
         byte tmp[] = new byte[request.remaining()];
         request.get(tmp);
         String string = new String(tmp);
         debug.log(string);
      }
      
      if (controleur.request == null)
      {
         debug.error("null request");
         return new ErrorResponse(5, "null request");
      }
      SocketChannel channel = connect();
      if ((channel != null) && (channel.socket() != null))
      {
         
         controleur.setUrl(getUrl());
         // Holding this monitor through registration and thread start means the selector thread's
         // synchronized notify cannot run until wait releases it, so no notification is lost.
         synchronized (controleur)
         {
            synchronized (lock)
            {
               channel.register(getSelectorOrCreateOne(), SelectionKey.OP_CONNECT, controleur);
            }
            startThread();
            try
            {
               // Waits with no time limit until the selector thread marks the request done; it
               // relies on the selector thread always notifying, including through the timeout sweep.
               while (!controleur.done)
                  controleur.wait();
            }
            catch (InterruptedException e)
            {
               debug.exception(e);
               return new ErrorResponse(5, e.getMessage());
            }
         }
         
         if (debug.isDebugEnabled())
         {
            debug.debug("Response for " + controleur.getUrl() + " is " + controleur.getResponse().printErrorCode());
         }
         return controleur.getResponse();
      }
      debug.error("null channel");
      return new ErrorResponse(5, "null channel");
   }

   protected abstract String getUrl();

   /**
    * Opens the shared selector lazily under lock; if opening fails, null is returned and the next
    * call tries again.
    */
   protected Selector getSelectorOrCreateOne()
   {
      synchronized (lock)
      {
         if (selector == null)
         {
            if (debug.isDebugEnabled())
            {
               debug.debug("Create new selector");
            }
            try
            {
               selector = Selector.open();
            }
            catch (Exception e)
            {
               selector = null;
               debug.exception(e);
            }
         }
      }
      return selector;
   }

   public long getTimeout()
   {
      return timeout;
   }

   public CLOSING_STRATEGY getWhenToClose()
   {
      return whenToClose;
   }

   public boolean isComputeHttp400ErrorContents()
   {
      return computeHttp400ErrorContents;
   }

   public boolean isDebugLogs()
   {
      return debugLogs;
   }

   /**
    * Same as bindAndOpenChannel without binding a local address.
    */
   protected SocketChannel openChannel(SocketChannel channel,InetSocketAddress remote) throws IOException
   {
      SocketChannel channel2 = channel;
      try
      {
         channel2.connect(remote);
         return channel2;
      }
      catch (IOException e)
      {
         if (channel2 != null)
         {
            channel2.close();
         }
         throw e;
      }
      catch (RuntimeException e)
      {
         if (channel2 != null)
         {
            channel2.close();
         }
         throw e;
      }
   }

   /**
    * Selector thread loop; runs until the shutdown branch sets selector to null.
    */
   @Override
   public void run()
   {
      try
      {
         while (selector != null)
         {
            // Zero ready keys also happens when the 100 ms wait ends; only then is shutdown
            // considered.
            if (selector.select(WAIT_SELECT) < 1)
            {
               synchronized (lock)
               {
                  // The key set still holds cancelled keys until the next select removes them, so
                  // shutdown comes on a later empty pass.
                  if (selector.keys().size() < 1)
                  {
                     try
                     {
                        selector.close();
                     }
                     catch (Exception k)
                     {
                        debug.exception(k);
                     }
                     selector = null;
                     thread = null;
                     if (timer != null)
                     {
                        timer.cancel();
                        timer = null;
                     }
                     break;
                  }
               }
            }

            Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();
            while (iterator.hasNext())
            {
               SelectionKey key = iterator.next();
               // Removing the key from the selected set stops it being handled again after the
               // next select.
               iterator.remove();
               SocketChannel channel = (SocketChannel) key.channel();
               Object attachement = key.attachment();
               // Channels with no Controleur attached are closed.
               if (attachement == null)
               {
                  closeChannel(key, channel);
                  continue;
               }
               Controleur ctrl = (Controleur) attachement;
               try
               {
                  Decoder.Actions action = ctrl.event(selector, key, channel);
                  switch (action)
                  {
                     // Both end the request: the channel is closed before the waiting caller is
                     // woken.
                     case ERROR:
                     case RETURN:
                        closeChannel(key, channel);
                        synchronized (ctrl)
                        {
                           ctrl.done = true;
                           ctrl.notify();
                        }
                        break;
                     case CONTINUE:
                        break;
                  }
               }
               catch (Throwable t)
               {
                  debug.exception(t);
                  closeChannel(key, channel);
                  synchronized (ctrl)
                  {
                     // Replaces whatever response the Controleur held with code 5 and the
                     // exception's message.
                     ctrl.setResponse(new ErrorResponse(5, t.getMessage()));
                     ctrl.done = true;
                     ctrl.notify();
                  }
               }
            }

            if (lock.getAndSet(false))
            {
               synchronized (lock)
               {

                  // Checks every registered key, not only the ready ones; cancelling keys here
                  // does not change the set until the next select.
                  Iterator<SelectionKey> it = selector.keys().iterator();
                  while (it.hasNext())
                  {
                     SelectionKey key = it.next();
                     Object attachement = key.attachment();
                     if (attachement != null)
                     {
                        Controleur ctrl = (Controleur) attachement;
                        // Check timeout
                        if (ctrl.checkTimeout() == Decoder.Actions.ERROR)
                        {
                           SocketChannel channel = (SocketChannel) key.channel();
                           closeChannel(key, channel);
                           synchronized (ctrl)
                           {
                              ctrl.setResponse(new ErrorResponse(4));
                              ctrl.done = true;
                              ctrl.notify();
                           }
                        }
                     }
                  }
               }

            }
         }
      }
      catch (Throwable t)
      {
         debug.fatal("Error in general http thread ");
         debug.exception(t);
      }
      if (debug.isDebugEnabled())
      {
         debug.debug("Closed empty selector thread");
      }
   }

   protected abstract SocketChannel connect() throws IOException;

   /**
    * Ignored; getBinaryMode always returns true.
    */
   public void setBinaryMode(boolean mode)
   {
      // Always binary
   }

   public void setComputeHttp400ErrorContents(boolean computeHttp400ErrorContents)
   {
      this.computeHttp400ErrorContents = computeHttp400ErrorContents;
   }

   public void setDebugLogs(boolean debugLogs)
   {
      this.debugLogs = debugLogs;
   }

   public void setEncoding(String encoding)
   {
      this.encoding = encoding;
      this.charset = Charset.forName(encoding);;
   }

   public void setMaxResponseSize(long maxResponseSize)
   {
      this.maxResponseSize = maxResponseSize;
   }

   /**
    * A value below 1 makes each new Controleur use 5000 ms.
    */
   public void setTimeout(long timeout)
   {
      this.timeout = timeout;
   }

   public void setWhenToClose(CLOSING_STRATEGY whenToClose)
   {
      this.whenToClose = whenToClose;
   }

   /**
    * Starts the thread and timer only when a selector exists and no thread is running; both are
    * daemons, so they do not keep the JVM alive. The first check runs after 1000 ms, then every
    * 1000 ms, and since run clears the thread and cancels the timer, a later call creates both
    * again.
    */
   protected void startThread()
   {
      synchronized (lock)
      {

         if ((selector != null) && (thread == null))
         {
            thread = new Thread(this);
            thread.setDaemon(true);
            if (debug.isDebugEnabled())
            {
               debug.debug("Start selector thread");
            }
            thread.start();

            timer = new Timer("SelectorTimerThread", true);
            Periodic periodic = new Periodic();
            timer.schedule(periodic, CHECK_TIMEOUT, CHECK_TIMEOUT);

         }
      }

   }

}
