package oracle.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.jdbc.OracleData;
import oracle.jdbc.util.RepConversion;
import oracle.sql.CustomDatum;
import oracle.sql.Datum;
import oracle.sql.NUMBER;
import oracle.sql.ORAData;

/*
 * An implementation of the AdtMessage interface, which defines a message
 * with a custom payload.
 *
 * @see oracle.jms.AdtMessage
 */

public class AQjmsAdtMessage extends AQjmsMessage implements AdtMessage {

   /*
    * Payload object which this message carries
    */
   Object adt_payload;

   /*
    * Internal Constructor
    */
   private AQjmsAdtMessage(AQjmsSession sess) throws JMSException
   {
      // The constructor sets every base header field to a known default so a new message starts
      // with no properties, extension header, payload or original ID.
      super(sess, false);

      /*
       * Initialize the base class data members
       */
      enqueue_time        = 0;
      msg_dest            = null;
      del_mode            = 2;
      corr_id             = "";
      redelivered         = false;
      expiration          = 0;
      priority            = 1;
      msg_properties      = null;
      access_mode         = 2;
      prop_read_only      = false;
      recv_time           = 0;
      excp_queue          = null;
      msg_delay           = 0;
      orig_msg_id         = null;

      header_ext          = null;
      adt_payload         = null;
   }

   /*
    * Constructor taking a CustomDatum payload
    */
   AQjmsAdtMessage(AQjmsSession sess,
                   CustomDatum adt_payload) throws JMSException
    {
       this(sess);
       this.adt_payload = adt_payload;
    }

   /**
    * Constructor taking an OracleData payload.
    *
    * @param sess The JMS session through which this message object
    *        is connected.
    * @param adt_payload The java representation of the payload object
    */
   AQjmsAdtMessage(AQjmsSession sess,
                   OracleData adt_payload) throws JMSException
    {
       this(sess);
       this.adt_payload = adt_payload;
    }

   /*
    * Constructor taking an ORAData payload
    */
   AQjmsAdtMessage(AQjmsSession sess,
                   ORAData adt_payload) throws JMSException
    {
       this(sess);
       this.adt_payload = adt_payload;
    }

   /*=====================================================================
    * Method Implementations
    * from AQjmsMessage
    *=====================================================================*/
    /*
     * Returns a reference to extended header.
     */
   AQjmsMessageHeaderExt getMessageHeaderExt()
   {
     return header_ext;
   }

    /*
     * Returns a reference to properties.
     */
   Hashtable getPropertiesHashtable()
   {
     return msg_properties;
   }

   /*=====================================================================
    * Implementation of String getJMSMessageID() 
    * from AQjmsMessage (and the Message interface)
    *=====================================================================*/

   /**
    * Gets the message ID.
    *
    * @return The JMS message ID.
    *
    * @exception JMSException if the JMS provider fails to get the message
    *                         ID due to an internal error.
    */
   public String getJMSMessageID() throws JMSException
   {
     return message_id.getPartialJMSMessageID();
   }

   /*=====================================================================
    * Implementation of Message methods listed below
    * from AQjmsMessage (and the Message interface)
    *=====================================================================*/

   /*
    * Not supported for AQ
    */
   public Destination  getJMSReplyTo() throws JMSException
   {
     AQjmsError.throwEx(102);
     return null;
   }

   /*
    * Not supported for AQ
    */
   public void         setJMSReplyTo(Destination destination)
                       throws JMSException
   {
     AQjmsError.throwEx(102);
   }

   /*
    * Not supported for AQ
    */
   public String       getJMSType() throws JMSException
   {
     AQjmsError.throwEx(102);
     return null;
   }

   /*
    * Not supported for AQ
    */
   public void         setJMSType(String type) throws JMSException
   {
     AQjmsError.throwEx(102);
   }


   /*
    * Used to get the content of the JMS standard header timestamp field.
    */
   public long         getJMSTimestamp() throws JMSException
   {
     return getEnqueueTime();
   }

   /*
    * Used to set content of standard JMS header timestamp field.
    * This sets the advanced queuing enqueue time of the message.
    */
   public void setJMSTimestamp(long timestamp) throws JMSException
   {
     setEnqueueTime(timestamp);
   }

   /*
    * Check if a property value exists.
    *
    * @param name the name of the property to check
    */
   public boolean propertyExists(String name) throws JMSException
   {
      /*
       * Check if property is JMS. If not, return false.
       */
      if (!AQjmsMessage.isSystemProperty(name)) 
         return false;
      else
      {
         /*
          * A JMS_ property or JMSX property name
          */
         if (name.equals("JMSXRcvTimestamp") ||
             name.equals("JMSXRecvTimestamp") ||
             name.equals("JMSXState") ||
             name.equals("JMSXDeliveryCount") ||
             name.equals("JMS_OracleExcpQ") ||
             name.equals("JMS_OracleDelay") ||
             name.equals("JMS_OracleOriginalMessageID"))
            return true;
         else
            return false;
      }
   }

   /*
    * Return the boolean property value with the given name.
    *
    * @param name the name of the Boolean property 
    */
   public boolean getBooleanProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return false;
      }

      try
      {
         // A name outside the JMS/JMSX namespace is turned into a NullPointerException here, which
         // the catch below does not handle, so it reaches the caller unchecked; this message
         // carries no user properties to look up.
         if (!AQjmsMessage.isSystemProperty(name)) 
            throw new NullPointerException();

         value = getSystemProperty(name);

         // A known name whose value is unset (for example JMS_OracleOriginalMessageID with no
         // original ID) also surfaces as a NullPointerException rather than a default false.
         if (value == null)
            throw new NullPointerException();
         else
         if (value instanceof String)
            return Boolean.valueOf((String)value).booleanValue();
         else
            return ((Datum)value).booleanValue();
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return false;
      }
   }

   /*
    * Return the byte property value with the given name.
    *
    * @param name the name of the byte property 
    */
   public byte getByteProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return 0;
      }

      try
      {
         if (!AQjmsMessage.isSystemProperty(name)) 
            throw new NullPointerException();

         value = getSystemProperty(name);

         if (value == null)
            throw new NullPointerException();
         else
         if (value instanceof String)
            return Byte.parseByte((String)value);
         else
            return ((Datum)value).byteValue();
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return 0;
      }
   }

   /*
    * Return the short property value with the given name.
    *
    * @param name the name of the short property 
    */
   public short getShortProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return 0;
      }

      try
      {
         if (!AQjmsMessage.isSystemProperty(name)) 
            throw new NullPointerException();

         value = getSystemProperty(name);

         if (value == null)
            throw new NullPointerException();
         else
         if (value instanceof String)
            return Short.parseShort((String)value);
         else
            return ((NUMBER)value).shortValue();
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return 0;
      }
   }

   /*
    * Return the int property value with the given name.
    *
    * @param name the name of the int property 
    */
   public int getIntProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return 0;
      }

      try
      {
         if (!AQjmsMessage.isSystemProperty(name)) 
            throw new NullPointerException();

         value = getSystemProperty(name);

         if (value == null)
            throw new NullPointerException();
         else
         if (value instanceof String)
            return Integer.parseInt((String)value);
         else
            return ((Datum)value).intValue();
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return 0;
      }
   }

   /*
    * Return the long property value with the given name.
    *
    * @param name the name of the long property 
    */
   public long getLongProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return 0;
      }

      try
      {
         if (!AQjmsMessage.isSystemProperty(name)) 
            throw new NullPointerException();

         value = getSystemProperty(name);

         if (value == null)
            throw new NullPointerException();
         else
         if (value instanceof String)
            return Long.parseLong((String)value);
         else
            return ((Datum)value).longValue();
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return 0;
      }
   }

   /*
    * Return the float property value with the given name.
    *
    * @param name the name of the float property 
    */
   public float getFloatProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return 0;
      }

      try
      {
         if (!AQjmsMessage.isSystemProperty(name)) 
            throw new NullPointerException();

         value = getSystemProperty(name);

         if (value == null)
            throw new NullPointerException();
         else
         if (value instanceof String)
            return Float.valueOf((String)value).floatValue();
         else
            return ((Datum)value).floatValue();
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return 0.0f;
      }
   }

   /*
    * Return the double property value with the given name.
    *
    * @param name the name of the double property 
    */
   public double getDoubleProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return 0.0;
      }

      try
      {
         if (!AQjmsMessage.isSystemProperty(name)) 
            throw new NullPointerException();

         value = getSystemProperty(name);

         if (value == null)
            throw new NullPointerException();
         else
         if (value instanceof String)
            return Double.valueOf((String)value).doubleValue();
         else
            return ((Datum)value).doubleValue();
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return 0.0;
      }
   }

   /*
    * Return the String property value with the given name.
    *
    * @param name the name of the String property 
    */
   public String getStringProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return null;
      }

      try
      {
         // Unlike the numeric getters, an unknown or unset name yields null here instead of an
         // exception.
         if (!AQjmsMessage.isSystemProperty(name)) 
            return null;

         value = getSystemProperty(name);

         if (value == null)
            return null;
         else
         if (value instanceof String)
            return (String) value;
         else
            return ((Datum) value).stringValue();
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return null;
      }
   }

   /*
    * Return the Java object property value with the given name.
    *
    * @param name the name of the Java object property 
    */
   public Object getObjectProperty(String name) throws JMSException
   {
      Object value = null;

      /*
       * Check if the property name is null. Throw exception.
       */
      if (name == null) 
      {
         AQjmsError.throwEx(139);
         return null;
      }

      try
      {
         if (!AQjmsMessage.isSystemProperty(name)) 
            return null;

         value = getSystemProperty(name);

         if (value == null) return null;

         // Numeric system properties are unwrapped into boxed Java types so callers never see the
         // internal NUMBER datum; the two String-valued properties pass through as they are.
         if (name.equals("JMSXRcvTimestamp") ||
             name.equals("JMSXRecvTimestamp"))
            return new Long(((Datum) value).longValue());
         else
         if (name.equals("JMSXState"))
            return new Integer(((Datum) value).intValue());
         else
         if (name.equals("JMS_OracleExcpQ"))
            return value;
         else
         if (name.equals("JMS_OracleDelay"))
            return new Integer(((Datum) value).intValue());
         else
         if (name.equals("JMS_OracleOriginalMessageID"))
            return value;
         else
         if (name.equals("JMSXDeliveryCount"))
            return new Integer(((Datum) value).intValue());
         else
            return null;
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwMsgFormatEx(161, null);
         return null;
      }
   }

   /*
    * Return an enumeration of all the property names.
    */
   public synchronized Enumeration getPropertyNames() throws JMSException
   {
      /*
       * Every name is mapped to the same placeholder datum; only the
       * keys are returned.
       */
      AQjmsPropDatum val;
      // Every name maps to the same placeholder datum because only the keys are returned.
      val = new AQjmsPropDatum(27, 
                               (String)null);

      /*
       * Construct a hashtable with these values and return an
       * enumeration out of it. 
       */
      Hashtable tb = new Hashtable();
      // Only JMSXRcvTimestamp is listed, not the JMSXRecvTimestamp alias that propertyExists also
      // accepts; JMS_OracleTimestamp is settable but not listed.
      tb.put("JMSXRcvTimestamp", val);
      tb.put("JMSXState", val);
      tb.put("JMSXDeliveryCount", val);
      tb.put("JMS_OracleExcpQ", val);
      tb.put("JMS_OracleDelay", val);
      tb.put("JMS_OracleOriginalMessageID", val);

      return tb.keys();
   }

   /*
    * Set a boolean property value with the given name, into the Message.
    */
   public void setBooleanProperty(String name, boolean value) 
                 throws JMSException
   {
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      try
      {
         // Every property name is routed through setSystemProperty; any non-system name is
         // rejected, so ADT messages carry no user properties.
         if (AQjmsMessage.isSystemProperty(name))
            setSystemProperty(name, new NUMBER(value));
         else
            AQjmsError.throwEx(150);
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwEx(119, sql_ex);
      }
   }

   /*
    * Set a byte property value with the given name, into the Message.
    */
   public void setByteProperty(String name, byte value) throws JMSException
   { 
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      try
      {
         if (AQjmsMessage.isSystemProperty(name))
            setSystemProperty(name, new NUMBER(value));
         else
            AQjmsError.throwEx(150);
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwEx(119);
      }
   }

   /*
    * Set a short property value with the given name, into the Message.
    */
   public void setShortProperty(String name, short value) throws JMSException
   {
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      try
      {
         if (AQjmsMessage.isSystemProperty(name))
            setSystemProperty(name, new NUMBER(value));
         else
            AQjmsError.throwEx(150);
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwEx(119, sql_ex);
      }
   }

   /*
    * Set a int property value with the given name, into the Message.
    */
   public void setIntProperty(String name, int value) throws JMSException
   {
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      try
      {
         if (AQjmsMessage.isSystemProperty(name))
            setSystemProperty(name, new NUMBER(value));
         else
            AQjmsError.throwEx(150);
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwEx(119);
         throw new AQjmsException("Could not set property value", 0, sql_ex);
      }
   }

   /*
    * Set a long property value with the given name, into the Message.
    */
   public void setLongProperty(String name, long value) throws JMSException
   {
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      try
      {
         if (AQjmsMessage.isSystemProperty(name))
            setSystemProperty(name, new NUMBER(value));
         else
            AQjmsError.throwEx(150);
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwEx(119);
      }
   }

   /*
    * Set a float property value with the given name, into the Message.
    */
   public void setFloatProperty(String name, float value) throws JMSException
   {
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      try
      {
         if (AQjmsMessage.isSystemProperty(name))
            setSystemProperty(name, new NUMBER(value));
         else
         {
            AQjmsError.throwEx(150);
            throw new AQjmsException("User properties not supported on ADT messages", 0);
         }
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwEx(119);
      }
   }

   /*
    * Set a double property value with the given name, into the Message.
    */
   public void setDoubleProperty(String name, double value)
                 throws JMSException
   {
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      try
      {
         if (AQjmsMessage.isSystemProperty(name))
            setSystemProperty(name, new NUMBER(value));
         else
         {
            AQjmsError.throwEx(150);
            throw new AQjmsException("User properties not supported on ADT messages", 0);
         }
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwEx(119);
      }
   }

   /*
    * Set a String property value with the given name, into the Message.
    */
   public void setStringProperty(String name, String value)
                  throws JMSException
   {
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      try
      {
         if (AQjmsMessage.isSystemProperty(name))
            setSystemProperty(name, value);
         else
            AQjmsError.throwEx(150);
      }
      catch (SQLException sql_ex)
      {
         AQjmsError.throwEx(119, sql_ex);
      }
   }

   /*
    * Set a Java object property value with the given name, into the Message.
    */
   public void setObjectProperty(String name, Object value)
                 throws JMSException
   {
      if (isPropReadOnly())
         AQjmsError.throwMsgNotWriteableEx(163);

      /*
       * Check if the property name is null. Throw exception.
       */
      checkPropertyName(name);

      // A null value is refused before dispatch because the per-type setters cannot represent it.
      if (value == null) 
         AQjmsError.throwMsgFormatEx(119, null);

      // Boxed values are routed to the matching typed setter, so they go through the same
      // read-only and system-name checks as a direct call.
      if (value instanceof Boolean)
         setBooleanProperty(name, ((Boolean) value).booleanValue()); 
      else
      if (value instanceof Byte)
         setByteProperty(name, ((Byte) value).byteValue()); 
      else
      if (value instanceof Short)
         setShortProperty(name, ((Short) value).shortValue()); 
      else
      if (value instanceof Integer)
         setIntProperty(name, ((Integer) value).intValue()); 
      else
      if (value instanceof Long)
         setLongProperty(name, ((Long) value).longValue()); 
      else
      if (value instanceof Float)
         setFloatProperty(name, ((Float) value).floatValue()); 
      else
      if (value instanceof Double)
         setDoubleProperty(name, ((Double) value).doubleValue()); 
      else
      if (value instanceof String)
         setStringProperty(name, (String) value); 
      else
         AQjmsError.throwMsgFormatEx(119, null);
   }

   /*
    * Clears the payload and makes the message writable again.
    */
   public void clearBody () throws JMSException
   {
      // Only the payload and the access flags are reset; header fields and system properties such
      // as delay and exception queue are kept.
      adt_payload = null;
      // Access mode 2 matches the value set in the constructor, so a cleared message returns to
      // its initial writable state.
      setAccessMode(2);
      setPropReadOnly(false);
   }

   /*
    * Set a JMS property value for the name, with the given value.
    */
   void setSystemProperty(String propName, Object val)
                 throws JMSException, SQLException
   {
      if (AQjmsMessage.isSystemProperty(propName))
      {
         /*
          * If a read-only property is being set..
          */
         if (propName.equals("JMSXUserID"))
            AQjmsError.throwEx(150);
         else
         if (propName.equals("JMSXAppID"))
            AQjmsError.throwEx(150);
         else
         if (propName.equals("JMSXDeliveryCount"))
            AQjmsError.throwEx(110,
                               "JMSXDeliveryCount");
         else
         if (propName.equals("JMSXGroupID"))
            AQjmsError.throwEx(150);
         else
         if (propName.equals("JMSXGroupSeq"))
            AQjmsError.throwEx(150);
         else
         if (propName.equals("JMSXProducerTXID"))
            AQjmsError.throwEx(150);
         else
         if (propName.equals("JMSXConsumerTXID"))
            AQjmsError.throwEx(150);
         else
         if (propName.equals("JMSXRcvTimestamp") ||
             propName.equals("JMSXRecvTimestamp"))
            AQjmsError.throwEx(110,
                               "JMSXRcvTimestamp");
         else
         if (propName.equals("JMSXState"))
            AQjmsError.throwEx(110, "JMSXState");
         else
         /*
          * If a system property is being set, write the value in the
          * appropriate fields. 
          */
         if (propName.equals("JMS_OracleExcpQ"))
         {
            if (val instanceof String)
               excp_queue = (String) val;
            else
               AQjmsError.throwEx(153);
         }
         else
         if (propName.equals("JMS_OracleDelay"))
         { 
            // The delay is accepted only as a NUMBER, which the numeric typed setters supply; the
            // value is truncated to an int.
            if (val instanceof NUMBER)
               msg_delay = ((Datum) val).intValue();
            else
               AQjmsError.throwEx(153);
         }
         else
         if (propName.equals("JMS_OracleOriginalMessageID"))
            AQjmsError.throwEx(110,
                               "JMS_OracleOriginalMessageID");
         else
         /*
          * Provide setting capability for JMS_OracleTimestamp
          */
         if (propName.equals("JMS_OracleTimestamp"))
            setEnqueueTime(((Datum) val).longValue());
         else
            AQjmsError.throwEx(140);
      }
      else
         AQjmsError.throwEx(140);
   }

   /*
    * Get a JMS property value for the name.
    */
   Object getSystemProperty(String name) throws SQLException
   {
      Object value = null;

      // The trace labels name setSystemProperty although they are emitted by the getter.
      AQjmsOracleDebug.trace(4, "AQjmsAdtMessage.setSystemProperty", 
                             "entry");

      if (AQjmsMessage.isSystemProperty(name))
      {
         if (name.equals("JMSXUserID"))
            return null;
         else
         if (name.equals("JMSXAppID"))
            return null;
         else
         if (name.equals("JMSXDeliveryCount"))
            value = (Datum) (new NUMBER(attempts));
         else
         if (name.equals("JMSXGroupID"))
            return null;
         else
         if (name.equals("JMSXGroupSeq"))
            return null;
         else
         if (name.equals("JMSXProducerTXID"))
            return null;
         else
         if (name.equals("JMSXConsumerTXID"))
            return null;
         else
         if (name.equals("JMSXRcvTimestamp") ||
             name.equals("JMSXRecvTimestamp"))
            value = new NUMBER(recv_time);
         else
         if (name.equals("JMSXState"))
            value = (Datum) (new NUMBER(msg_state));
         else
         if (name.equals("JMS_OracleExcpQ"))
            value = excp_queue; 
         else
         if (name.equals("JMS_OracleDelay"))
            value = new NUMBER(msg_delay);
         else
         if (name.equals("JMS_OracleOriginalMessageID"))
         {
            // With no original ID the property reads as null, which the numeric getters report as
            // a NullPointerException.
            if (orig_msg_id == null)
               value = null;
            else
               value = "ID:" + RepConversion.bArray2String(orig_msg_id);
         }
         else
         if (name.equals("JMS_OracleTimestamp"))
            value = new NUMBER(getEnqueueTime());
         else
         {
           AQjmsOracleDebug.trace(5, "AQjmsAdtMessage.setSystemProperty", 
                                     "returning null");
           return null;
         }

         AQjmsOracleDebug.trace(4, "AQjmsAdtMessage.setSystemProperty", 
                                "exit");
         return value;
      } 
      else
      {
           AQjmsOracleDebug.trace(5, "AQjmsAdtMessage.setSystemProperty", 
                                 "name does not start with JMS, returning null");
           return null;
      }
   }

   /**
    * Set the payload object, unless the body is read-only.
    *
    * @param payload the payload object
    */
   private void setPayload(Object payload) throws JMSException
   {
      // The body lock is checked only here; the constructors and clearBody assign adt_payload
      // directly.
      if (isBodyReadOnly())
      {
         AQjmsError.throwMsgNotWriteableEx(163);
      }
      else
         adt_payload = payload;
   }

   /**
    * Set payload as a CustomDatum.
    *
    * @param payload oracle.sql.CustomDatum (Oracle Custom Datum)
    */
   public void setAdtPayload(CustomDatum payload) throws JMSException
   {
      setPayload(payload);
   }

   /**
    * Set payload as an OracleData.
    *
    * @param payload oracle.jdbc.OracleData (Oracle supplied data)
    */
   public void setAdtPayload(OracleData payload) throws JMSException
   {
      setPayload(payload);
   }

   /**
    * Set payload as an ORAData.
    *
    * @param payload oracle.sql.ORAData (Oracle supplied data)
    */
   public void setAdtPayload(ORAData payload) throws JMSException
   {
      setPayload(payload);
   }

   /**
    * Get the payload object.
    */
   public Object getAdtPayload() throws JMSException 
   {
     return adt_payload;
   }
}
