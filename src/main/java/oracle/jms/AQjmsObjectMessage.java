package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.ObjectMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.jdbc.OracleData;

/**
 *  This class provides the an Object Message implementation.
 */

public class AQjmsObjectMessage  extends AQjmsMessage implements ObjectMessage
{
   /**
    * The body is kept only in serialized form, so later changes to the object passed to setObject
    * are not seen.
    */
   private byte[] m_bytesData = null;

   // Default Constructor.
   public AQjmsObjectMessage()
   {
    // Mode 2 is write-only for a new message; receive constructors set 0, read-only.
    super(true);
    // set the mode as write only first
    access_mode = 2;
   }

   /**
    * Constructor for object message.
    * This is package protected.
    */
   AQjmsObjectMessage ( AQjmsSession sess)  throws JMSException
   {
    super(sess, true);
    // set the mode as write only first
    access_mode = 2;
   }

   AQjmsObjectMessage( AQjmsMessage msg) throws JMSException
   {
      super( msg);
   }


   AQjmsObjectMessage( AQjmsSession sess , AQjmsObjectMessage_C cont) throws JMSException
   {
    super(sess, true);
    try
    {
      /* call object super to set the message header */
      header_ext = cont.getHeader();
      // Header is taken from the container first; the body bytes are read next.
      readObjectMessageContainer( cont, false );
    } catch (java.sql.SQLException ex)
    {
        AQjmsOracleDebug.traceEx(3, "Constructor w/container", ex);
        throw new AQjmsException(ex);
    }
    // after a receive, set the access as read only
    access_mode = 0;
   }

   AQjmsObjectMessage( AQjmsSession sess , AQjmsGenMessage_C cont ) throws JMSException
   {
    super(sess, true);
    try
    {
      /* call object super to set the message header */
      header_ext = cont.getHeader();
      readGenMessageContainer( cont, false );
    } catch (java.sql.SQLException ex)
    {
        AQjmsOracleDebug.traceEx(3, "Constructor w/container", ex);
        throw new AQjmsException(ex);
    }
    // after a receive, set the access as read only
    access_mode = 0;
   }
 
   AQjmsObjectMessage( AQjmsSession sess , AQjmsObjectMessage_C cont, boolean qcd_receive) throws JMSException
   {
    super(sess, true);
    try
    {
      /* call object super to set the message header */
      header_ext = cont.getHeader();
      readObjectMessageContainer( cont, qcd_receive );
    } catch (java.sql.SQLException ex) 
    {
	AQjmsOracleDebug.traceEx(3, "Constructor w/container: xml_receive: " + qcd_receive,  ex);
	throw new AQjmsException(ex);
    }
    // after a receive, set the access as read only
    access_mode = 0;
   }


   AQjmsObjectMessage( AQjmsSession sess , byte[] b, boolean qcd_receive) throws JMSException
   {
      super(sess, true);
      // The array is stored as given, not copied.
      m_bytesData = b;
      // set access mode as read only. 
      access_mode = 0;
   }

  
   byte[] getSerialObject() throws JMSException
   {
     return m_bytesData;
   }

   public void setObject(Serializable object) throws JMSException
   {
    // Rejected with error 163 when the body is read-only.
    if (isBodyReadOnly() == true )
      AQjmsError.throwMsgNotWriteableEx (163);

    // Null clears the body; getObject then returns null.
    if ( object == null )
    {
      m_bytesData = null;
      return;
    }
    // convert the object in to a byte array
    if ( object instanceof java.io.Serializable )
    {
      m_bytesData = convertSerializableToByteArray( object);
    }
    else
      AQjmsError.throwMsgFormatEx (161, "invalid object type");
   }

   public Serializable getObject() throws JMSException
   {
     // Each call deserializes again, so every call returns a new, separate instance.
     return convertByteArrayToSerializable( m_bytesData);
   }


   public void clearBody() throws JMSException
   {
    m_bytesData = null;
    // set the permission to write only
    setAccessMode( 2);
   }

   public void setBytesData( byte[] data)
   {
    // Bypasses the access mode check made by setObject.
    m_bytesData = data;
   }

   public byte[] getBytesData()
   {
    return m_bytesData;
   }

   // this method gets the message content to send to the server 
   OracleData getMessageCont( AQjmsSession sess, boolean arrayBind, boolean useFreeLobs) throws JMSException
   {
    AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.getMessageCont", "entry");
    AQjmsObjectMessage_C cont = new AQjmsObjectMessage_C();
    // One-element array used as an out parameter; the flag it returns decides whether writeLob
    // writes the body later.
    boolean writeEventually[] = new boolean[1];

    // populate header and body.
    m_tempLob = AQjmsUtil.populateBytesContainer ( cont, 4, header_ext, m_bytesData, sess, arrayBind, writeEventually, useFreeLobs);
    setWriteLobLater(writeEventually[0]);

    AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.getMessageCont", "exit");
    return cont;
    
   }

   AQjmsGenMessage_C getGenMessageCont( AQjmsSession sess, boolean arrayBind, boolean useFreeLobs) throws JMSException
   {
    AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.getGenMessageCont", "entry");
    AQjmsGenMessage_C cont = new AQjmsGenMessage_C();
    boolean writeEventually[] = new boolean[1];

    // populate header and body.
    m_tempLob = AQjmsUtil.populateBytesContainer ( cont, 4, header_ext, m_bytesData, sess, arrayBind, writeEventually, useFreeLobs);
    setWriteLobLater(writeEventually[0]);

    AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.getGenMessageCont", "exit");
    return cont;
   }

   /* This method writes the message body to the Lob */
   void writeLob( AQjmsSession sess, String whereClause,
                 byte[] lobLoc, boolean toFreeLobs) throws JMSException
   {

     AQjmsOracleDebug.trace(4,"AQjmsObjectmessage.writeLob", "entry");
     // Writes only when getMessageCont or getGenMessageCont set the write-later flag.
     if ( m_writeLobLater == true )
       AQjmsUtil.writeBlob( m_bytesData, sess, whereClause,
                         lobLoc, toFreeLobs);

     AQjmsOracleDebug.trace(4,"AQjmsObjectmessage.writeLob", "exit");

   }

/*----------------------------------------------------------------------*
 *                                                                      *
 *           AQ Object Payload Message : Send/Receive                   *
 *                                                                      *
 *----------------------------------------------------------------------*/

   // This method reads the container and populates the object body of the message
   private void readObjectMessageContainer( AQjmsObjectMessage_C content, boolean qcd_receive) throws JMSException
   {

      try
      {
        m_bytesData = AQjmsUtil.getBytesData( content.getBytesLen(), content.getBytesLob(), content.getBytesRaw());

      } catch( java.sql.SQLException ex )
      {
         throw new AQjmsException( ex);
      }
   }

   // This method reads the container and populates the object body of the message
   private void readGenMessageContainer( AQjmsGenMessage_C content, boolean qcd_receive) throws JMSException
   {

      try
      {
        m_bytesData = AQjmsUtil.getBytesData( content.getBytesLen(), content.getBytesLob(), content.getBytesRaw());

      } catch( java.sql.SQLException ex )
      {
         throw new AQjmsException( ex);
      }
   }


  /*----------convertSerializableToByteArray()----------------------*
   *   make binary data from an object                              *
   *----------------------------------------------------------------*/
   private static byte[] convertSerializableToByteArray( java.io.Serializable object ) throws JMSException
   {
      AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.convertSerializableToByteArray", "entry");
      if( object == null )
         return( null );
      try
      {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         ObjectOutputStream oos = new ObjectOutputStream(bos);
         // A NotSerializableException is an IOException, so a non-serializable member ends up as
         // error 157 below.
         oos.writeObject( object );
         AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.convertSerializableToByteArray", "exit");
         return( bos.toByteArray() );
      }
      // object is not serializable
      catch( java.io.IOException e )
      {
         AQjmsOracleDebug.traceEx(3,"AQjmsObjectMessage.ioexp-1", e);
         AQjmsError.throwEx (157, e);
      }
      return null;
   }


 
   /*----------convertByteArrayToSerializable()------------------------*
    *  Make a java object from binary data.                            *
    *------------------------------------------------------------------*/
   private static java.io.Serializable convertByteArrayToSerializable( byte[] msgBody) throws JMSException
   {
     AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.convertByteArrayToSerializable", "entry");
     if( msgBody == null )
          return( null );
      Object obj=null;
      try
      {
         ByteArrayInputStream bis = new ByteArrayInputStream( msgBody );

      AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.convertByteArrayToSerializable", "Before deserializing object using new class loader object input stream");
      //using privileged block as getClassLoader requires security privileges
          ClassLoader cl = (ClassLoader)java.security.AccessController.doPrivileged(
                  new java.security.PrivilegedAction() {
                     public Object run() {
                        //getting the appropriate class loader
                        return Thread.currentThread().getContextClassLoader();
                     }});
         //using this class's loader in case current thread context class loader is null
          if(cl == null) cl = AQjmsObjectMessage.class.getClassLoader();
          obj = new AQjmsObjectInputStream(bis, cl).readObject();
          AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.convertByteArrayToSerializable", "After deserializing object using new class loader object input stream");
         AQjmsOracleDebug.trace(4,"AQjmsObjectMessage.convertByteArrayToSerializable", "exit");
          return( (java.io.Serializable)obj );
      }
      catch( java.lang.ClassNotFoundException e )
      {
         AQjmsError.throwEx (109, e);
      }
      catch( java.io.InvalidClassException e )
      {
         // Must stay before the IOException catch, since InvalidClassException is a subclass and
         // Java rejects the reverse order.
         AQjmsError.throwEx (109, e);
      }
      catch( java.io.IOException e )
      {
         AQjmsOracleDebug.traceEx(3,"AQjmsObjectMessage.ioexp-2", e);
         // Any other stream or format failure maps to error 157.
         AQjmsError.throwEx (157, e);
      }
      return null;
   }


 

 
  //--------------------------------------------------------------------------------
  //                    JMS Message Specific BodyCont() Methods
  //--------------------------------------------------------------------------------

       byte [] getBytesCont() throws JMSException
       {
          return m_bytesData;
       }
}
