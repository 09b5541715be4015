/*
 * Implements the JMS Message contract over Oracle AQ. Header values live partly in plain fields
 * and partly in an AQjmsMessageHeaderExt, while user properties sit in msg_properties as
 * AQjmsPropDatum values tagged with type codes 20 (boolean) through 27 (String). Names found in
 * the static m_systemProperties table are routed to getSystemProperty and setSystemProperty, which
 * map them onto header_ext or onto dedicated fields. Properties convert to and from
 * AQjmsPropertyList for storage, and to and from a comma-delimited, length-prefixed string through
 * getUserProperties/setUserProperties and getJmsHeaders/setJmsHeaders. Large bodies stream from a
 * database BLOB in getBody, and messageSendCallback truncates or frees a temporary LOB after a
 * send.
 */
package oracle.jms;

import jakarta.jms.Destination;
import jakarta.jms.JMSException;
import jakarta.jms.Message;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeoutException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;
import oracle.jdbc.OracleData;
import oracle.jdbc.internal.OracleConnection;
import oracle.jdbc.util.RepConversion;
import oracle.sql.Datum;
import oracle.sql.NUMBER;

public class AQjmsMessage implements Message
{
  /**
   * Class objects that the property getters compare by identity against the values stored in
   * m_systemProperties, to decide how a system property value is converted.
   */
  static final Class m_boolClass  = (new Boolean(false)).getClass();
  static final Class m_byteClass  = (new Byte((byte)0)).getClass();
  static final Class m_shortClass = (new Byte((byte)0)).getClass();
  static final Class m_intClass   = (new Integer(0)).getClass();
  static final Class m_longClass  = (new Long(0L)).getClass();
  static final Class m_floatClass = (new Float(0.0F)).getClass();
  static final Class m_doubleClass= (new Double(0.0)).getClass();
  static final Class m_strClass   = (new String(" ")).getClass();
  /**
   * Maps each recognised system property name to the Class of its value and is filled once by the
   * static initializer; a name found here makes every getter read through getSystemProperty
   * instead of msg_properties.
   */
  static Hashtable m_systemProperties;
  /**
   * Holds JMSXGroupID and JMSXGroupSeq and is consulted only through isSettableSystemProperty.
   */
  static HashSet m_settableSystemProperties;
  
  AQjmsMessageHeaderExt header_ext;
  AQjmsMessageID	message_id;
  long			enqueue_time;
  String		corr_id;
  Destination		msg_dest;
  int			del_mode;
  boolean		redelivered;
  long			expiration;
  int			priority;
  // keep message properties in a datatype friendly format
  Hashtable    		msg_properties;
  int			access_mode;
  /**
   * When true, every public property setter fails with error 163 before touching any table;
   * clearProperties sets it back to false.
   */
  boolean    		prop_read_only;
  long                  recv_time;
  /**
   * Kept within 0 to 3 by setMessageState and reported through the JMSXState system property.
   */
  int			msg_state;
  String                excp_queue;
  int                   msg_delay;
  byte[]                orig_msg_id;
  AQjmsAgent 		sender_id;
  int                   attempts;
  AQjmsSignature    m_signature;
  AQjmsSession         session;
  boolean       m_hdrOnly;
  boolean         m_isjmsbody;
  boolean compliant;
  
  
  /**
   * Streaming state: largeBody gates getBody, lobLocator names the BLOB that getBody reads, and
   * bodyLength is only stored and returned.
   */
  boolean 	largeBody;
  long 		bodyLength;
  /**
   * Holds the stream handed to setInputStream, which stores it only after the write-mode and
   * streaming checks pass.
   */
  InputStream   m_inputStream;
  byte[]        lobLocator;
  
  /**
   * A reply-to that is a destination rather than an agent is stored as an AQjmsAgent with this
   * name, its address holding the serialized destination text; the getter tells the two apart by
   * this name.
   */
  private static final String JMS_REPLY_TO = "JMSReplyTo";
  
  private void init(boolean isjmsbody)
  {    
	  // Resets every header and state field to its default. It reads this.session to pick the
	  // compliance flag, so the two-argument constructor must assign session before calling it.
	  // Example: a JMS body under a compliant session gets priority 4; any other combination gets
	  // priority 1.
	  message_id	 = new AQjmsMessageID();
	  enqueue_time	 = 0;
	  msg_dest	     = null;
	  // Delivery mode 2 is the value that getJmsHeaders writes as PERSISTENT.
	  del_mode	     = 2;
	  corr_id	     = "";
	  redelivered	 = false;
	  expiration	 = 0;
	  // With no session, the library-wide constant decides compliance.
	  compliant      = (session == null)? AQjmsConstants.IS_COMPLIANT:session.getCompliant();
	  priority	     = (isjmsbody && compliant)? 4:1;
	  msg_properties = new Hashtable();
	  // Access mode 2 is read-write, so a new message's body can be both read and written.
	  access_mode	 = 2;
	  prop_read_only = false;
	  recv_time      = 0;
	  excp_queue     = null;
	  msg_delay      = 0;
	  orig_msg_id    = null;
	  m_signature = null;
	  m_hdrOnly = false;
	  m_isjmsbody = isjmsbody;
	  header_ext	 = new AQjmsMessageHeaderExt();
  }
  
  
  AQjmsMessage(boolean isjmsbody)
  {
	  init(isjmsbody);
  }
    
  AQjmsMessage(AQjmsSession session, boolean isjmsbody)
  {
	  this.session = session;
	  init(isjmsbody);
  }
  
  AQjmsMessage(AQjmsMessage msg)
  {
	  // Runs init through the two-argument constructor first, so fields not copied below
	  // (compliant, largeBody, lobLocator, the LOB state) keep their init or default values,
	  // compliant being recomputed from the same session.
	  this(msg.session, msg.m_isjmsbody);
	  // header_ext, message_id and msg_properties are assigned by reference, so both messages
	  // share these objects and a property change made through either one is seen by the other.
	  this.header_ext	 = msg.header_ext;
	  this.message_id     = msg.message_id;
	  this.enqueue_time     = msg.enqueue_time;
	  this.corr_id	      = msg.corr_id;
	  this.msg_dest       = msg.msg_dest;
	  this.del_mode       = msg.del_mode;
	  this.redelivered    = msg.redelivered;
	  this.expiration     = msg.expiration;
	  this.priority       = msg.priority;
	  this.msg_properties  = msg.msg_properties;
	  this.access_mode    = msg.access_mode;
	  this.prop_read_only = msg.prop_read_only;
	  this.recv_time      = msg.recv_time;
	  this.msg_state      = msg.msg_state;
	  this.excp_queue     = msg.excp_queue;
	  this.msg_delay      = msg.msg_delay;
	  this.orig_msg_id    = msg.orig_msg_id;
	  this.sender_id      = msg.sender_id;
	  this.attempts       = msg.attempts;
	  this.m_signature = msg.m_signature;
	  this.m_hdrOnly = msg.m_hdrOnly;
  }

  AQjmsMessageHeaderExt getMessageHeaderExt(){
	  return header_ext;
  }

  Hashtable getPropertiesHashtable()
  {
	  return msg_properties;
  }

  void setPropertiesHashtable(Hashtable ht)
  {
	  msg_properties = ht;
  }

  public String getJMSMessageID() throws JMSException
  {
	  return message_id.getJMSMessageID();
  }

  public byte[] getJMSMessageIDAsBytes() throws JMSException
  {
	  return message_id.getJMSMessageIDAsBytes();
  }

  /**
   * Package-level byte form of the ID setter; both setters delegate to the AQjmsMessageID created
   * in init.
   */
  void setJMSMessageID(byte[] messageIdBytes) throws JMSException
  {
	  this.message_id.setJMSMessageID(messageIdBytes);
  }

  public void setJMSMessageID(String messageId) throws JMSException
  {
  	message_id.setJMSMessageID(messageId);
  }

  /**
   * Returns the value of the JMS_OracleTimestamp property if it is set,
   * otherwise the AQ enqueue time.
   */
  public long getJMSTimestamp() throws JMSException {
    long time = 0;
    Object t = getObjectProperty("JMS_OracleTimestamp");
    // Only a Long is accepted, and getObjectProperty returns a Long for JMS_OracleTimestamp
    // because that name is registered with m_longClass; an unset property falls back to the
    // enqueue time.
    if (t != null && t instanceof Long) {
        time = ((Long) t).longValue();
        AQjmsOracleDebug.trace(5,
                "AQjmsMessage.getJMSTimestamp",
                "JMSTimestamp from property:" + time);
    }
    else {
      time = getEnqueueTime();
      AQjmsOracleDebug.trace(5,
              "AQjmsMessage.getJMSTimestamp",
              "JMSTimestamp from AQ enqueue_time:" + time);
    }
    return time;
  }
  
  /**
   * Stores the timestamp in the JMS_OracleTimestamp property.
   */
  public void setJMSTimestamp(long timestamp) throws JMSException
  { 
	  // Goes through setLongProperty2, which skips the read-only check, so the timestamp can be
	  // stamped even on a message whose properties are read-only; since the name is a system
	  // property it lands in setSystemProperty and is stored as a type-24 datum.
	  setLongProperty2("JMS_OracleTimestamp", timestamp);
  	  AQjmsOracleDebug.println("setJMSTimestamp. timestamp: "+timestamp);
  } 

  long getEnqueueTime()
  { return enqueue_time; }

  void setEnqueueTime(long time)
  { enqueue_time = time; }

  public String getJMSCorrelationID() throws JMSException { return corr_id; }

   public byte[] getJMSCorrelationIDAsBytes() throws JMSException
   { 
      // Converts with the platform default charset, the same one setJMSCorrelationIDAsBytes uses
      // when it builds the String back.
      if ( corr_id == null ) {
        return null;
      }
      else {
        return corr_id.getBytes(); 
      }
   }

  public void setJMSCorrelationID(java.lang.String corr_id) throws JMSException {this.corr_id = corr_id;}

  public void setJMSCorrelationIDAsBytes(byte[] corr_id) throws JMSException
  { 
     if ( corr_id == null )
        this.corr_id = null;
     else
        this.corr_id = new String(corr_id);
  }
   
  public Destination getJMSReplyTo() throws JMSException
  {
	  Destination temp = null;
	  // The header always holds an AQjmsAgent, so the cast is safe. An agent named JMSReplyTo has
	  // its address turned back into an AQjmsDestination. An agent whose name is null, empty or a
	  // single space and whose address is null or empty means no reply-to. Any other agent is
	  // returned as it is. Example: setJMSReplyTo(null) stores a JMSReplyTo agent with a null
	  // address, and deserializeDest(null) returns null, so the getter returns null.
	  try {
		  temp = header_ext.getReplyto();
		  if (temp != null) {
			  // an agent named JMSReplyTo carries a serialized destination in its address
			  String name = ((AQjmsAgent)temp).getName();
			  if (name != null && name.equalsIgnoreCase(JMS_REPLY_TO))
				  temp = deserializeDest(((AQjmsAgent)temp).getAddress());
			  
			  // an agent without name and address means no reply-to
			  if (temp instanceof AQjmsAgent) {
				  // Reached only when temp is still an agent, that is, when its name was not
				  // JMSReplyTo.
				  String address = ((AQjmsAgent)temp).getAddress();
				  if (((name == null) || name.equals("") || 
					   name.equals(" ")) &&
				      (address == null || address.equals("")))
					  temp = null;
			  }
		  }
		  return temp;
	  } catch (SQLException e) { throw new AQjmsException(e); }
  }


  public void setJMSReplyTo(Destination replyTo) throws JMSException
  {
		try {
			// Agents are stored directly, but one named JMSReplyTo is refused with error 147 so it
			// cannot be mistaken for a serialized destination. A destination is serialized into
			// the address of a JMSReplyTo agent, null becomes such an agent with a null address,
			// and any other Destination type fails with error 147.
			if (replyTo instanceof AQjmsAgent) {
				String name = ((AQjmsAgent)replyTo).getName();
				if (name != null && name.equalsIgnoreCase(JMS_REPLY_TO))
					AQjmsError.throwEx(147);
				header_ext.setReplyto((AQjmsAgent)replyTo);
			} else if (replyTo instanceof AQjmsDestination) {
				header_ext.setReplyto(new AQjmsAgent(JMS_REPLY_TO, serializeDest((AQjmsDestination)replyTo)));
			} else if (replyTo == null) {
				header_ext.setReplyto(new AQjmsAgent(JMS_REPLY_TO, null));
			} else
				AQjmsError.throwEx(147);
		}
		catch (SQLException e) { throw new AQjmsException(e); }
  }

  public Destination getJMSDestination() throws JMSException { return msg_dest; }

  public void setJMSDestination(Destination msg_dest) throws JMSException {this.msg_dest = msg_dest;}

  public int getJMSDeliveryMode() throws JMSException { return del_mode; }

  public void setJMSDeliveryMode(int del_mode) throws JMSException
  {
	  // Only 1 and 2 are accepted; any other value fails with error 101, carrying the value as
	  // text, and leaves del_mode unchanged.
	  if ((del_mode == 2)
			  || (del_mode == 1))
		  ;
	  else 
		  AQjmsError.throwEx(101,
				  Integer.toString(del_mode));
	  
	  this.del_mode = del_mode; 
  }

  public boolean getJMSRedelivered() throws JMSException {return redelivered;}

  public void setJMSRedelivered(boolean redelivered) throws JMSException
  { this.redelivered = redelivered; }


  public String getJMSType() throws JMSException {
	  try {
		  // The type lives in header_ext, whose SQLException is wrapped in an AQjmsException here
		  // and in the setter.
		  return header_ext.getType();
	  } catch (SQLException e) { throw new AQjmsException(e); }
  }

  public void setJMSType(String type) throws JMSException
  {
	  try {
		  header_ext.setType(type);
	  } catch (SQLException e) { throw new AQjmsException(e); }
  }

  public long getJMSExpiration() throws JMSException {return expiration;}

  public void setJMSExpiration(long expiration) throws JMSException {this.expiration = expiration;}

  public int getJMSPriority() throws JMSException {return priority;}

  /**
   * Stored without a range check; toJMSPriority gives the reflected value.
   */
  public void setJMSPriority(int priority) throws JMSException {this.priority = priority;}

  /**
   * Clears the user properties, the system properties kept in the header
   * extension and the dequeue related state, and makes the properties writable.
   */
  public void clearProperties() throws JMSException
  {
	  // Each header_ext reset is in its own try block, so a failure in one still lets the rest
	  // run; only a failure of setProperties is traced.
	  if (msg_properties!=null)
		  msg_properties.clear();
	  if (this.header_ext != null) {
		  try { header_ext.setUserid(null); } catch (Exception e) {}
		  try { header_ext.setAppid(null); } catch (Exception e) {}
		  try { header_ext.setGroupid(null); } catch (Exception e) {}
		  try { header_ext.setGroupseq(null); } catch (Exception e) {}
		  try { header_ext.setProperties(null); } catch (Exception e) {
				AQjmsOracleDebug.traceEx(3,
			                "AQjmsMessage.clearProperties", e);
		  }
	  }
	  // Also resets dequeue-side state, so afterwards JMSXDeliveryCount reads 1 (attempts plus
	  // one), JMSXState reads 0 and JMS_OracleExcpQ reads null.
	  attempts = 0;
	  msg_state = 0;
	  recv_time =  0;
	  excp_queue = null;
	  msg_delay  = 0;
	  orig_msg_id = null;
	  this.m_signature = null;
	  setPropReadOnly(false);
  }

  public boolean propertyExists(String name) throws JMSException {
	  // A system name counts as present only while its current value is non-null, and any
	  // exception while reading it counts as absent; for a user name, only the presence of the key
	  // is checked.
	  checkNullPropertyName(name);
	  
	  if (m_systemProperties.containsKey(name)) {
		  try {
			  return (getSystemProperty(name)!=null);
		  } catch (Exception e) {
			  return false;
		  }
	  }
	  return msg_properties.containsKey(name);
  }

  public boolean getBooleanProperty(String name) throws JMSException 
  {
	  // Reads user properties of type 20 (any non-zero value is true) or type 27 (Boolean.valueOf,
	  // so only "true" in any case gives true); a missing user property returns false. A system
	  // property converts only when it is String-typed. A non-null value that matched no branch
	  // fails with error 117, and a missing system value ends in a NullPointerException.
	  Class dtype = null;
	  Object value = null;
	  checkNullPropertyName(name);

	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype == null) {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd == null)
				  return false;

			  value = pd.getValue();
			  switch(pd.getType())
			  {
			  case 20:
				  // Example: a stored NUMBER with intValue 1 gives true, and one with intValue 0
				  // gives false.
				  return (((Datum)value).intValue()!= 0);
			  case 27:
				  return Boolean.valueOf((String)value).booleanValue();
			  default:
				  //nothing
			  }
		  }
		  else {
			  value = getSystemProperty(name);
			  if (value!=null) {
				  if (dtype == m_strClass)
					  return Boolean.valueOf((String)value).booleanValue();
			  }
		  }
	  }
	  
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (Exception ex) {
		  // Runtime failures such as a ClassCastException from an unexpected stored object become
		  // message-format error 117 carrying the original message.
		  AQjmsError.throwMsgFormatEx(117,
		  ex.getMessage());
	  }
	  
	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);
	  
	  // Value does not exist. Throw a null pointer exception.
	  throw new NullPointerException();
  }


  public byte getByteProperty(String name) throws JMSException 
  {
	  // Converts only type 21 or a String. A missing user property raises NumberFormatException,
	  // and the dedicated catch below rethrows it unchanged instead of turning it into error 117;
	  // a String such as "300" also ends in NumberFormatException from Byte.parseByte.
	  Class dtype = null;
	  Object value = null;
	  checkNullPropertyName(name);
	  
	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype == null) {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd == null)
				  throw new NumberFormatException("getByteProperty() -> null");
			  
			  value = pd.getValue();
			  switch(pd.getType())
			  {
			  case 21:
				  // The cast narrows the datum's int value to a byte.
				  return (byte)((Datum)value).intValue();
			  case 27:
				  return Byte.parseByte((String)value);
			  default:
				  //nothing
			  }
		  }
		  else {
			  
			  value = getSystemProperty(name);
			  if (value!=null) {
				  if (dtype == m_strClass)
					  return Byte.parseByte((String)value);
			  }
		  }
	  }
	  
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (NumberFormatException ex) {
		  throw ex;
	  }
	  catch (Exception ex) {
		  AQjmsError.throwMsgFormatEx(117,
		  ex.getMessage());
	  }
	  
	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);
	  
	  // Value does not exist. Throw a null pointer exception.
	  throw new NullPointerException();
  }


  public short getShortProperty(String name) throws JMSException 
  {
	  // Accepts byte and short datums (types 21 and 22), widening a byte value, or parses a
	  // String; a missing user property raises NumberFormatException as in getByteProperty.
	  Class dtype = null;
	  Object value = null;
	  checkNullPropertyName(name);

	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype == null) {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd == null)
				  throw new NumberFormatException("getShortProperty() -> null");

			  value = pd.getValue();
			  switch(pd.getType())
			  {
			  case 21:
			  case 22:
				  return (short)((Datum)value).intValue();
			  case 27:
				  return Short.parseShort((String)value);
			  default:
				  //nothing
			  }
		  }
		  else {
			  value = getSystemProperty(name);
			  if (value!=null) {
				  if (dtype == m_strClass)
					  return Short.parseShort((String)value);
			  }
		  }
	  }
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (NumberFormatException ex) {
		  throw ex;
	  }
	  catch (Exception ex) {
		  AQjmsError.throwMsgFormatEx(117,
		  ex.getMessage());
	  }
	  
	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);
	  
	  // Value does not exist. Throw a null pointer exception.
	  throw new NullPointerException();
  }


  public int getIntProperty(String name) throws JMSException
  {
	  // Accepts types 21 to 23 or parses a String. A system value that is not String-typed is read
	  // as a Datum, so JMSXDeliveryCount returns attempts plus one, for example 1 right after
	  // clearProperties.
	  Class dtype = null;
	  Object value = null;
	  checkNullPropertyName(name);

	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype == null) {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd == null)
				  throw new NumberFormatException("getIntProperty() -> null");

			  value = pd.getValue();
			  switch(pd.getType())
			  {
			  case 21:
			  case 22:
			  case 23:
				  return (int)((Datum)value).intValue();
			  case 27:
				  return Integer.parseInt((String)value);
			  default:
				  //nothing
			  }
		  }
		  else {
			  value = getSystemProperty(name);
			  if (value!=null) {
				  if (dtype == m_strClass)
					  return Integer.parseInt((String)value);
				  else
					  return (int)((Datum)value).intValue();
			  }
		  }
	  }
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (NumberFormatException ex) {
		  throw ex;
	  }
	  catch (Exception ex) {
		  AQjmsError.throwMsgFormatEx(117,
		  ex.getMessage());
	  }
	  
	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);
	  
	  // Value does not exist. Throw a null pointer exception.
	  throw new NullPointerException();
  }


  public long getLongProperty(String name) throws JMSException 
  {
	  // Types 21 to 23 widen through intValue, type 24 uses longValue and type 27 is parsed. A
	  // system property is parsed when String-typed and otherwise read as a Datum according to its
	  // registered class, so JMS_OracleTimestamp, stored as type 24 and returned as its Datum,
	  // comes back through longValue.
	  Object value = null;
	  Class dtype = null;
	  checkNullPropertyName(name);

	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype == null) {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd == null)
				  throw new NumberFormatException("getLongProperty() -> null");

			  value = pd.getValue();
			  switch(pd.getType())
			  {
			  case 21:
			  case 22:
			  case 23:
				  return (long)((Datum)value).intValue();
			  case 24:
				  return (long)((Datum)value).longValue();
			  case 27:
				  return Long.parseLong((String)value);
			  default:
				  //nothing
			  }
		  }
		  else {
			  value = getSystemProperty(name);
			  if (value!=null && dtype == m_strClass)
				  return Long.parseLong((String)value);
			  if (dtype == m_intClass)
				  return (long)((Datum)value).intValue();
			  if (dtype == m_longClass)
				  return (long)((Datum)value).longValue();
		  }
	  }
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (NumberFormatException ex) {
		  throw ex;
	  }
	  catch (Exception ex) {
		  AQjmsError.throwMsgFormatEx(117,
		  ex.getMessage());
	  }
	  
	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);
	  
	  // Value does not exist. Throw a null pointer exception.
	  throw new NullPointerException();
  }


  public float getFloatProperty(String name) throws JMSException
  {
	  // Only a Float datum (type 25) or a String converts. Unlike the integral getters, a missing
	  // user property is not turned into NumberFormatException here; it reaches the final
	  // NullPointerException.
	  Object value = null;
	  Class dtype = null;
	  checkNullPropertyName(name);

	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype == null) {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd != null) {
				  value = pd.getValue();
				  switch(pd.getType())
				  {
				  case 25:
					  return ((Float)value).floatValue();
				  case 27:
					  return Float.parseFloat((String)value);
				  default:
					  //nothing
				  }
			  }
		  }
		  else {
			  
			  value = getSystemProperty(name);
			  if (value!=null) {
				  if (dtype == m_strClass)
					  return Float.parseFloat((String)value);
			  }
		  }
	  }
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (Exception ex) {
		  AQjmsError.throwMsgFormatEx(117,
		  ex.getMessage());
	  }
	  
	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);
	  
	  // Value does not exist. Throw a null pointer exception.
	  throw new NullPointerException();
  }


  public double getDoubleProperty(String name) throws JMSException 
  {
	  // Accepts type 25, widening the Float, type 26, or a String; a missing user property also
	  // ends in a NullPointerException.
	  Object value = null;
	  Class dtype = null;
	  checkNullPropertyName(name);
    
	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype == null) {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd != null) {
				  value = pd.getValue();
				  switch(pd.getType())
				  {
				  case 25:
					  return (double)((Float)value).floatValue();
				  case 26:
					  return ((Double)value).doubleValue();
				  case 27:
					  return Double.parseDouble((String)value);
				  default:
					  //nothing
				  }
			  }
		  }
		  else {
			  
			  value = getSystemProperty(name);
			  if (value!=null) {
				  if (dtype == m_strClass)
					  return Double.parseDouble((String)value);
			  }
		  }
	  }
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (Exception ex) {
		  AQjmsError.throwMsgFormatEx(117,
		  ex.getMessage());
	  }

	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);
	  
	  // Value does not exist. Throw a null pointer exception.
	  throw new NullPointerException();
  }


  public String getStringProperty(String name) throws JMSException 
  {
	  // Every stored type converts, and a missing property returns null instead of throwing. Type
	  // 20 gives "true" only when the value is above zero, numeric datums use Datum.stringValue,
	  // and a non-String system value such as JMSXState goes through stringValue too.
	  Object value = null;
	  Class dtype = null;
	  checkNullPropertyName(name);

	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype == null) {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd == null)
				  return null;

			  value = pd.getValue();
			  switch(pd.getType())
			  {
			  case 27:
				  return (String)value;
			  case 20:
				  return ((Datum)value).intValue()>0 ? "true" : "false";
			  case 21:  
			  case 22:
			  case 23:
			  case 24:
				  return ((Datum)value).stringValue();
			  case 26:
				  return ((Double)value).toString();
			  case 25:
				  return ((Float)value).toString();
			  default:
				  return (String)value;
			  }
		  }
		  else {
			  
			  value = getSystemProperty(name);
			  if (value!=null) {
				  if (dtype == m_strClass)
					  return (String)value;
				  else
					  return ((Datum)value).stringValue();
			  }
		  }
	  }
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (Exception ex) {
		  AQjmsError.throwMsgFormatEx(117,
		  ex.getMessage());
	  }
	  
	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);

	  // Value does not exist. Return null reference.
	  return null;
  }


  public Object getObjectProperty(String name) throws JMSException 
  {
	  // Boxes each user value according to its type code. A system value is boxed according to its
	  // registered class: a String is returned as it is, int-registered names become Integer and
	  // long-registered names become Long. Example: JMS_OracleDelay is registered as long, so its
	  // int field msg_delay is returned as a Long.
	  Object value = null;
	  Class dtype = null;
	  checkNullPropertyName(name);

	  try {
		  // check system properties
		  dtype = (Class)m_systemProperties.get(name);
		  if (dtype != null) {
			  // looks like a system property
			  if (dtype == m_strClass) {
				  value = getSystemProperty(name);
				  if (value!=null) return value;
			  }
			  if (dtype == m_intClass) {
				  value = getSystemProperty(name);
				  if (value!=null) return new Integer(((Datum)value).intValue());
			  }
			  if (dtype == m_longClass) {
				  value = getSystemProperty(name);
				  if (value!=null) return new Long(((Datum)value).longValue());
			  }
		  }
		  else {
			  // doesn't look like a system property
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if (pd == null)
				  return null;
			  
			  value = pd.getValue();
			  switch(pd.getType())
			  {
			  case 21:
				  return new Byte((byte)((Datum)value).intValue());
			  case 27:
				  return value;
			  case 22:
				  return new Short((short)((Datum)value).intValue());
			  case 23:
				  return new Integer((int)((Datum)value).intValue());
			  case 24:
				  return new Long((long)((Datum)value).longValue());
			  case 20:
				  return new Boolean(((Datum)value).intValue()>0 ? true : false);
			  case 25:
			  {
				  Float f = new Float(((Float)value).floatValue());
				  return f;
			  }
			  case 26:
				  Double d = new Double(((Double)value).doubleValue());
				  return d;
			  default:
				  // nothing
			  }
		  }
	  }
	  catch (SQLException ex) {
		  throw new AQjmsMessageFormatException(ex);
	  }
	  catch (Exception ex) {
		  AQjmsError.throwMsgFormatEx(117,
				  ex.getMessage(), ex);
	  }
	  
	  // Existence of a value at this point with null return indicates conversion error
	  if (value!=null)
		  AQjmsError.throwMsgFormatEx(117,
				  null);
	  
	  // Value does not exist. Return null reference.
	  return null;
  }


  public synchronized Enumeration getPropertyNames() throws JMSException 
  {
	  // Lists every system name first, then every key of msg_properties. In compliant mode a
	  // system name is listed only while its value is non-null. Because setSystemProperty stores
	  // four system names in msg_properties, such a name can appear twice.
	  Vector names = new Vector(msg_properties.size() + m_systemProperties.size());
	  
	  Enumeration enum1 = m_systemProperties.keys();
	  while (enum1.hasMoreElements()) {
		  String name = (String)enum1.nextElement();
		  try {
			  // in compliant mode only non-null system properties are listed
              if (compliant && getSystemProperty(name) == null)
				  continue;
			  names.addElement(name);
		  }
		  catch (SQLException ex){
			  AQjmsOracleDebug.traceEx(2,
		              "AQjmsMessage.getPropertyNames", ex);
			  // A database failure while reading a system value becomes error 122 and ends the
			  // listing.
			  AQjmsError.throwEx(122, ex);
		  }
	  }
	  
	  enum1 = msg_properties.keys();
	  while (enum1.hasMoreElements())
		  names.addElement((String)enum1.nextElement());
	  
	  return names.elements();
  }

  public synchronized Enumeration getUserPropertyNames() throws JMSException 
  {
	  // Skips names with a JMSX or JMS_Oracle prefix, which keeps out the system entries that
	  // setSystemProperty stores in msg_properties (timestamp, header-only, delivery mode and
	  // connection ID).
	  Vector names = new Vector(msg_properties.size());
	  
	  Enumeration enum1 = msg_properties.keys();
	  while (enum1.hasMoreElements()) {
	    String name =(String) enum1.nextElement();
	    if (!isSystemProperty(name))
	      names.addElement(name);
	  }
	  
	  return names.elements();
  }

  public void setBooleanProperty(String name, boolean value) throws JMSException {

	  // The read-only check runs before the name check, so a null name on a read-only message
	  // reports error 163 rather than IllegalArgumentException.
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);

	  checkPropertyName(name);

	  try {
		  // A system name goes to setSystemProperty, which refuses names it does not allow to be
		  // set; any other name is stored as a type-20 NUMBER, which the getters treat as true
		  // when non-zero.
		  NUMBER num = new NUMBER(value);
		  if (isSystemProperty(name)) {
			  setSystemProperty(name, num);
		  }
		  else {
			  AQjmsPropDatum pd = new AQjmsPropDatum(20, num);
			  insertPropertyIntoTable(msg_properties, name, pd);
		  }
	  }
	  catch (SQLException ex) {
		  // A SQLException from building the NUMBER or from setSystemProperty becomes error 119;
		  // every typed setter below does the same.
		  AQjmsError.throwEx(119, ex);
	  }
  }


  public void setByteProperty(String name, byte value) throws JMSException {
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);

	  checkPropertyName(name);

	  try {
		  // Stored as type 21, which getByteProperty reads directly and getShortProperty,
		  // getIntProperty and getLongProperty widen.
		  NUMBER num = new NUMBER(value);
		  if (isSystemProperty(name)) {
			  setSystemProperty(name, num);
		  }
		  else {
			  AQjmsPropDatum pd = new AQjmsPropDatum(21, num);
			  insertPropertyIntoTable(msg_properties, name, pd);
		  }
	  }
	  catch (SQLException ex) {
		  AQjmsError.throwEx(119, ex);
	  }
  }


  public void setShortProperty(String name, short value) throws JMSException {
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);

	  checkPropertyName(name);

	  try {
		  // Stored as type 22, readable as short, int, long or String.
		  NUMBER num = new NUMBER(value);
		  if (isSystemProperty(name)) {
			  setSystemProperty(name, num);
		  }
		  else {
			  AQjmsPropDatum pd = new AQjmsPropDatum(22, num);
			  insertPropertyIntoTable(msg_properties, name, pd);
		  }
	  }
	  catch (SQLException ex) {
		  AQjmsError.throwEx(119, ex);
	  }
  }


  public void setIntProperty(String name, int value) throws JMSException {
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);
	  
	  checkPropertyName(name);

	  try {
		  // Stored as type 23; this is also how setSystemProperty receives a NUMBER for
		  // JMSXGroupSeq or JMS_OracleDelay.
		  NUMBER num = new NUMBER(value);
		  if (isSystemProperty(name)) {
			  setSystemProperty(name, num);
		  }
		  else {
			  AQjmsOracleDebug.println("setIntProperty: Property: "+name+" Value:  "+value);
			  AQjmsPropDatum pd = new AQjmsPropDatum(23, num);
			  insertPropertyIntoTable(msg_properties, name, pd);
		  }
	  }
	  catch (SQLException ex) {
		  AQjmsError.throwEx(119, ex);
	  }
  }


  public void setLongProperty(String name, long value) throws JMSException {
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);
	  // Applies the read-only check and then delegates, so setLongProperty2 can serve callers that
	  // must bypass that check.
	  setLongProperty2(name, value); 
  }

  /**
   * Sets a long property without checking whether the properties are read-only.
   */
  void setLongProperty2(String name, long value) throws JMSException {
	  checkPropertyName(name);

	  try {
		  // Stored as type 24, which getIntProperty does not accept; only getLongProperty,
		  // getStringProperty and getObjectProperty read it back.
		  NUMBER num = new NUMBER(value);
		  if (isSystemProperty(name)) {
			  setSystemProperty(name, num);
		  }
		  else {
			  AQjmsPropDatum pd = new AQjmsPropDatum(24, num);
			  insertPropertyIntoTable(msg_properties, name, pd);
		  }
	  }
	  catch (SQLException ex) {
		  AQjmsError.throwEx(119, ex);
	  }
  }


  public void setFloatProperty(String name, float value) throws JMSException {
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);

	  checkPropertyName(name);

	  try {
		  if (isSystemProperty(name)) {
			  // A system name receives a NUMBER, while a user property keeps the float through the
			  // float constructor of AQjmsPropDatum, which the getters read back under type 25.
			  setSystemProperty(name, new NUMBER(value));
		  }
		  else {
			  AQjmsPropDatum pd = new AQjmsPropDatum(value);
			  insertPropertyIntoTable(msg_properties, name, pd);
		  }
	  }
	  catch (SQLException ex) {
		  AQjmsError.throwEx(119, ex);
	  }
  }


  public void setDoubleProperty(String name, double value) throws JMSException {
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);
	  
	  checkPropertyName(name);
	  
	  try {
		  if (isSystemProperty(name)) {
			  // As with floats, system names get a NUMBER, and user values keep the double for
			  // type 26.
			  setSystemProperty(name, new NUMBER(value));
		  }
		  else {
			  AQjmsPropDatum pd = new AQjmsPropDatum(value);
			  insertPropertyIntoTable(msg_properties, name, pd);
		  }
	  }
	  catch (SQLException ex) {
		  AQjmsError.throwEx(119, ex);
	  }
  }


  public void setStringProperty(String name, String value) throws JMSException {
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);
	  // The length rules in checkStringPropertyValue are not applied here; validateUserProperties
	  // enforces them over the whole table later.
	  setStringProperty2(name, value);
  }

  /**
   * Sets a String property without checking whether the properties are read-only.
   */
  void setStringProperty2(String name, String value) throws JMSException {
	  // Also used by setOneUserProperty for type-27 entries, so a String property can be restored
	  // from a property string even when properties are read-only.
	  checkPropertyName(name);

	  try {
		  if (isSystemProperty(name)) {
			  setSystemProperty(name, (Object)value);
		  }
		  else {
			  AQjmsPropDatum pd = new AQjmsPropDatum(27, value);
			  insertPropertyIntoTable(msg_properties, name, pd);
		  }
	  }
	  catch (SQLException ex) {
		  AQjmsError.throwEx(119, ex);
	  }
  }


  /**
   * Sets a property from a boxed primitive or a String; other types are rejected.
   */
  public void setObjectProperty(String name, Object value) throws JMSException {
	  if (isPropReadOnly())
		  AQjmsError.throwMsgNotWriteableEx(163);

	  checkPropertyName(name);
	  // A null value fails with format error 119 before any type dispatch.
	  if (value == null)
		  AQjmsError.throwMsgFormatEx(119, null);

	  // Dispatches on the runtime type; each typed setter repeats the read-only and name checks.
	  // Example: an Integer goes to setIntProperty and is stored as type 23, while a Character or
	  // a byte array falls to the final branch and fails with error 119.
	  if (value instanceof Boolean)
		  setBooleanProperty(name, ((Boolean)value).booleanValue());
	  else if (value instanceof Byte)
		  setByteProperty(name, ((Byte)value).byteValue());
	  else if (value instanceof Short)
		  setShortProperty(name, ((Short)value).shortValue());
	  else if (value instanceof Integer)
		  setIntProperty(name, ((Integer)value).intValue());
	  else if (value instanceof Long)
		  setLongProperty(name, ((Long)value).longValue());
	  else if (value instanceof Float)
		  setFloatProperty(name, ((Float)value).floatValue());
	  else if (value instanceof Double)
		  setDoubleProperty(name, ((Double)value).doubleValue());
	  else if (value instanceof String)
		  setStringProperty(name, (String)value);
	  else
		  AQjmsError.throwMsgFormatEx(119, null);
  }

  /**
   * In client acknowledge mode, acknowledges the notifications or commits
   * the session's database connection.
   */
  public void acknowledge() throws JMSException {
		Connection db = null;
		// Only acknowledge mode 2 acts; in any other mode the call does nothing. Without
		// registration, it commits the session's whole database connection, so all pending work on
		// that connection is committed along with this message.
		if(session.getAcknowledgeMode() == 2){
			if (session.usedJMSRegistration) {
        AQjmsOracleDebug.trace(5,
                "AQjmsMessage.acknowledge", "before calling session.ackJmsNtfsAndCommit");
        session.ackJmsNtfsAndCommit();
      }
			else{
				db = session.getDBConnection();
				try{
					db.commit();
				} 
				catch (SQLException ex) {
					throw new AQjmsException(ex);
				}
			}
		}
  }

  /**
   * This class holds no body, so there is nothing to clear here.
   */
  public void clearBody() throws JMSException {
  }

  public AQjmsAgent getSenderID() throws JMSException { return sender_id; }

  public void setSenderID(AQjmsAgent sender_id) throws JMSException { this.sender_id = sender_id; }

  /**
   * The stored count is reported through JMSXDeliveryCount as attempts plus one.
   */
  void setAttempts(int attempts) throws JMSException { this.attempts = attempts; }
  
  public int getAttempts() throws JMSException { return attempts; }


  
  //Whether the property can be modified or not
  boolean isPropReadOnly() {return prop_read_only;}
  void    setPropReadOnly(boolean prop_read_only)  { this.prop_read_only = prop_read_only; }
  
  // access mode: 0 read-only, 1 write-only, 2 read-write
  boolean isBodyReadOnly()
  {
	  if ( this.access_mode == 0 )
		  return true;
	  else
		  return false;
  }
  
  boolean isBodyWriteOnly()
  {
	  if ( this.access_mode == 1 )
		  return true;
	  else
		  return false;
  }
  
  boolean isBodyReadWrite()
  {
	  if ( this.access_mode == 2 )
		  return true;
	  else
		  return false;
  }

  void setAccessMode(int mode) throws JMSException
  {
	  // Any value outside 0, 1 and 2 fails with error 152 and leaves the mode unchanged.
	  if ((mode != 0) &&
			  (mode != 1) &&
			  (mode != 2))
			  AQjmsError.throwEx(152);
	  else
		  this.access_mode = mode;
  }
  
  /**
   * return a user readable form of a byte array.
   * @param inName -- byte array to convert
   * @return String consisting of hexadecimal digits
   */
  static String ByteArraytoString ( byte[] inName )
  {
	  
	  // A null array gives an empty string.
	  int         j;
	  StringBuffer buffer;
	  buffer = new StringBuffer();

	  if ( inName == null )
	  {
		  buffer.append( "" );
	  }
	  else
	  {
		  // Each byte is masked to 0 to 255 and written as two lowercase hex digits, so 0x0A
		  // becomes "0a" and 0xFF becomes "ff".
		  for ( int i = 0; i < inName.length; i++ )
		  {
			  j = inName[i] & 0xFF;
			  if ( j < 16 )
				  buffer.append( "0" + Integer.toHexString( j ) );
			  else
				  buffer.append( Integer.toHexString( j ) );
		  }
	  }
      return buffer.toString();
  }

  
  /**
   * Converts a table of property datums into a property list.
   * @param htable hashtable of properties
   */
  static AQjmsPropertyList convertHashtableToPropertyList(Hashtable htable)
	  throws JMSException
	  {
	  // The array is sized from htable.size() before iterating, so the table must not change while
	  // the conversion runs.
	  AQjmsPropertyList     plist = null;
	  Integer               type;
      Object                value;
	  String                name;
	  AQjmsPropDatum        pdatum;
    Enumeration           e;
    Enumeration           eleme;
	  
    AQjmsOracleDebug.trace(4,
            "AQjmsMessage.convertHashtableToPropertyList", "entry");
    
    int num_props = htable.size();
    AQjmsOracleDebug.println("Num props "+num_props);
	  AQjmsProperty[] props = new AQjmsProperty[num_props];
	  
	  // Keys and elements are walked in step, which relies on both enumerations of the same
	  // Hashtable visiting the entries in the same order.
	  e = htable.keys();
	  eleme = htable.elements();
	  
	  try {
		  
	  int i = 0;
	  while (e.hasMoreElements()) {
		  name = (String)e.nextElement();
		  pdatum = (AQjmsPropDatum)eleme.nextElement();
		  value = pdatum.getValue();
		  
		  props[i] = new AQjmsProperty();
		  AQjmsOracleDebug.println( "Property: "+i);

      type = pdatum.getType();
		  AQjmsOracleDebug.println( "Name: "+name + "  Type: "+type);

      // Strings become list entries of type 100 with a string value; every other type becomes type
      // 200 with a BigDecimal. The original type code is kept as javaType so the reverse
      // conversion can restore it. Example: a float 1.5 (type 25) is turned into NUMBER 1.5,
      // stored as BigDecimal 1.5 with javaType 25.
      if (type == 27) {
        props[i].setName(name);
        props[i].setType(new Integer(100));
        props[i].setStrValue((String) value);
        props[i].setNumValue(null);
        props[i].setJavaType(new Integer(type));
        AQjmsOracleDebug.println("Name: " + name + "  Value: " + (String) value + "  Str Type");
      }
      else {
        if (type == 25) {
          value = new NUMBER(((Float) value).floatValue());
        }
        else if (type == 26) {
          value = new NUMBER(((Double) value).doubleValue());
        }

        if (value instanceof NUMBER) {
          props[i].setName(name);
          props[i].setType(new Integer(200));
          props[i].setStrValue(null);
          props[i].setNumValue(((Datum)value).bigDecimalValue());
          props[i].setJavaType(new Integer(type));
          AQjmsOracleDebug.println("Name: " + name + "  Value: " + ((Datum)value).bigDecimalValue() + "  Num Type");
        }
        else {
          AQjmsOracleDebug.trace(1,
              "AQjmsMessage.convertHashtableToPropertyList",
              "Internal error - invalid datum value");
          // Anything that is still not a NUMBER after the float and double conversion fails with
          // error 122.
          AQjmsError.throwEx(122);
        }
      }
      
		  i++;
	  }
	  } catch (SQLException e1) {
      AQjmsOracleDebug.traceEx(3,
                "AQjmsMessage.convertHashtableToPropertyList", e1);
		  throw new AQjmsException(e1);
	  }
	  
	  plist = new AQjmsPropertyList(props);
    
    AQjmsOracleDebug.trace(4,
            "AQjmsMessage.convertHashtableToPropertyList", "exit");   
	  return plist;
	  }
  
  /**
   * Converts a property list into a table of property datums.
   * @param plist PropertyList to convert
   * @return Hashtable of AQjmsPropDatum property values
   */
  
  static Hashtable convertPropertyListToHashtable(AQjmsPropertyList plist)
	  throws JMSException
	  {
	  Hashtable                 htable;
	  String                    name;
	  Integer                   type;
	  String                    strVal;
    float                     float_val;
    double                    double_val;
	  AQjmsPropDatum            pDatum = null;
	  AQjmsProperty[]           list;
	  int                       num_props;
	  int                       i;
    int                       javaType;
	  
	  AQjmsOracleDebug.trace(4,
	            "AQjmsMessage.convertPropertyListToHashtable", "entry");
	  
	  try {
		num_props = plist.length();
	    htable = new Hashtable();
	    
	    AQjmsOracleDebug.trace(4,
	            "AQjmsMessage.convertPropertyListToHashtable", "num_props: "+num_props);
	    
	    list = new AQjmsProperty[num_props];
	    
	    for ( i = 0; i < num_props; i++ ) {
	      list[i] = plist.getElement(i);
	      name    = list[i].getName();
	      type    = list[i].getType();
	      // A missing javaType defaults to 0, so such a string or number entry keeps type code 0,
	      // which none of the typed getters match.
	      javaType = (list[i].getJavaType() != null) ? 
	                        list[i].getJavaType().intValue() : 0;
	      
	      // Type 100 rebuilds a String datum; type 200 rebuilds a NUMBER and turns it back into a
	      // float or a double for javaType 25 or 26; any other list type fails with error 122.
	      if (type.intValue() == 100) {
	        strVal = list[i].getStrValue();
	        pDatum = new AQjmsPropDatum(javaType, strVal);
	      }
	      else if (type.intValue() == 200) {
	        /* convert format of the datum */
	    	  NUMBER           num;
	        num    = new NUMBER(list[i].getNumValue());
	        if (javaType == 25) {
	          float_val = num.floatValue();
	          pDatum = new AQjmsPropDatum(float_val);
	        }
	        else if (javaType == 26) {
	          double_val = num.doubleValue();
	          pDatum = new AQjmsPropDatum(double_val);
	        }
	        else
	          pDatum = new AQjmsPropDatum(javaType, num);
	      }
	      else {
	        AQjmsOracleDebug.trace(1,
	            "AQjmsMessage.converPropertyListToHashtable",
	            "Internal error - invalid datum value");
	        AQjmsError.throwEx(122);
	      }
	      
	      // A repeated name replaces the earlier entry, so the last one in the list wins.
	      htable.put(name, pDatum);
	    }
	  } catch (SQLException e) {
      AQjmsOracleDebug.traceEx(3,
              "AQjmsMessage.convertPropertyListToHashtable", e);
		  throw new AQjmsException(e);
	  }
	  
	  AQjmsOracleDebug.trace(4,
	            "AQjmsMessage.convertPropertyListToHashtable", "exit");
	  
	  return htable;
	  }

  /**
   * Validate if the property is a system property
   * @param name
   */
  static boolean isSystemProperty(String name)
  {
	  // A prefix test that is wider than m_systemProperties: a name such as JMSXFoo counts as a
	  // system property, so the setters send it to setSystemProperty, which rejects it with error
	  // 140.
	  if ( name != null && (name.startsWith("JMSX") || name.startsWith("JMS_Oracle")) )
		  return true;
	  else
		  return false;
  }

  static boolean isSettableSystemProperty(String name)
  {
	  if (m_settableSystemProperties.contains (name))
		  return true;
	  else
		  return false;
  }

  /**
   * Logic to figure out the datum type of a JMS system property and set the
   * property properly
   * @param propName
   * @param propVal
   * @throws JMSException
   * @throws SQLException
   */
  void setSystemProperty(String propName, Object propVal) throws JMSException, SQLException
  {
	  try 
	  {
		  // Reacts only to names in m_systemProperties; any other name fails with error 140.
		  // JMSXUserID, JMSXDeliveryCount, the two transaction IDs, the receive timestamp,
		  // JMSXState and JMS_OracleOriginalMessageID are refused with error 110. A value of the
		  // wrong Java type fails with error 153.
		  if (m_systemProperties.containsKey(propName))
		  {
			  if (propName.equals("JMSXUserID"))
			  {
				  AQjmsError.throwEx(110, propName);
			  }  
			  else if (propName.equals("JMSXAppID")) {
				  // The application and group IDs go into header_ext rather than msg_properties,
				  // which is why clearProperties resets them there.
				  if((propVal instanceof String))
					  header_ext.setAppid((String)propVal);
				  else
					  AQjmsError.throwEx(153);
			  }  
			  else if (propName.equals("JMSXDeliveryCount"))
				  AQjmsError.throwEx(110, propName);
			  else if (propName.equals("JMSXGroupID"))
			  {
				  if((propVal instanceof String))
					  header_ext.setGroupid((String)propVal);
				  else
					  AQjmsError.throwEx(153);
			  }  else if (propName.equals("JMSXGroupSeq"))
			  {
				  // Accepts a NUMBER from the typed setters or a numeric String. Example:
				  // setIntProperty("JMSXGroupSeq", 3) and setStringProperty("JMSXGroupSeq", "3")
				  // both store Integer 3, while "abc" fails with an error that keeps the
				  // NumberFormatException as its cause.
				  if (propVal instanceof NUMBER) { // from internal setters
					  header_ext.setGroupseq(new Integer(((Datum)propVal).intValue())); 
				  }
				  else if (propVal instanceof String) {  // from users
					  try {
						  header_ext.setGroupseq(new Integer((String)propVal));
					  } catch (NumberFormatException e) {
						  AQjmsError.throwEx("Failed to set the JMSXGroupSeq property with "+propVal +
								  ". This property must be a number",e);
					  }
				  }
				  else
					  AQjmsError.throwEx(153);
			  }
			  else if (propName.equals("JMSXProducerTXID"))
				  AQjmsError.throwEx(110);
			  else if (propName.equals("JMSXConsumerTXID"))
				  AQjmsError.throwEx(110);
			  else if (propName.equals("JMSXRcvTimestamp")
					  || propName.equals("JMSXRecvTimestamp"))
				  AQjmsError.throwEx(110, propName);
			  else if (propName.equals("JMSXState"))
				  AQjmsError.throwEx(110, propName);
			  else if (propName.equals("JMS_OracleExcpQ"))
			  {
				  if (propVal instanceof String)
					  excp_queue   = (String)propVal;
				  else
					  AQjmsError.throwEx(153);
			  }
			  else if (propName.equals("JMS_OracleDelay"))
			  {
				  // Goes to the msg_delay field; setLongProperty("JMS_OracleDelay", 10) gives
				  // msg_delay 10 through the NUMBER's intValue.
				  if (propVal instanceof NUMBER)
					  msg_delay =((Datum)propVal).intValue();
				  else if (propVal instanceof String) {
					  try {
						  msg_delay =Integer.parseInt((String)propVal);
					  } catch (NumberFormatException e) {
						  AQjmsError.throwEx("Failed to set the JMS_OracleDelay property with "+propVal +
								  ". This property must be a number",e);
					  }
				  }
				  else
					  AQjmsError.throwEx(153);
			  }
			  else if (propName.equals("JMS_OracleOriginalMessageID"))
				  AQjmsError.throwEx(110, propName);
			  else if (propName.equals("JMS_OracleHeaderOnly")) {
				  // The supplied value is ignored; any set stores "yes", and the getter reports
				  // "yes" as long as the entry exists.
				  AQjmsPropDatum pDatum = new AQjmsPropDatum(27, "yes");
				  insertPropertyIntoTable(msg_properties, propName, pDatum);
			  }
			  else if (propName.equals("JMS_OracleDeliveryMode")) {
				  AQjmsPropDatum pDatum = new AQjmsPropDatum(27, (String)propVal);
				  insertPropertyIntoTable(msg_properties, propName, pDatum);
			  }
			  else if (propName.equals("JMS_OracleConnectionID")) {
				  if (propVal instanceof String) {
					  AQjmsPropDatum pDatum = new AQjmsPropDatum(27, (String)propVal);
					  insertPropertyIntoTable(msg_properties, propName, pDatum);
				  }
				  else
					  AQjmsError.throwEx(153);
			  }
			  else if (propName.equals("JMS_OracleTimestamp")) {
				  Object prop = propVal;
				  // A String timestamp is turned into a NUMBER first, so the stored entry is
				  // always type 24; for example "123" is stored as NUMBER 123.
				  if (prop instanceof String) {
					  try {
						  prop = new NUMBER(Long.parseLong((String)prop));
					  } catch (NumberFormatException e) {
						  AQjmsError.throwEx("Failed to set the  JMS_OracleTimestamp property with "+prop +
								  ". This property must be a number",e);
					  }
				  }
				  if (prop instanceof NUMBER) {
					  AQjmsPropDatum pDatum = new AQjmsPropDatum(24, (NUMBER)prop);
					  insertPropertyIntoTable(msg_properties, propName, pDatum);
				  }
				  else
					  AQjmsError.throwEx(153);
			  }
			  else AQjmsError.throwEx(140);
		  }
		  else AQjmsError.throwEx(140);
	  }
	  catch (SQLException ex) {
		  // The SQLException is traced and rethrown, so each typed setter's catch turns it into
		  // error 119.
		  AQjmsOracleDebug.traceEx(3,
		            "AQjmsMessage.setSystemProperty-sqlex", ex);
		  throw ex;
	  }
  }

  /**
   * Returns the value of a system property, or null if it is not set or unknown.
   * @param propName
   * @throws SQLException
   */
  Object getSystemProperty(String propName) throws SQLException
  {
	  try 
	  {
		  // Unknown names and names with no matching branch return null. Numeric values are
		  // returned as NUMBER objects and strings as String, matching the class registered for
		  // each name.
		  if (m_systemProperties.containsKey(propName))
		  {
			  if (propName.equals("JMSXUserID"))
				  return header_ext.getUserid();
			  else if (propName.equals("JMSXAppID"))
				  return header_ext.getAppid();
			  else if (propName.equals("JMSXDeliveryCount"))
				  return new NUMBER(attempts + 1);
			  else if (propName.equals("JMSXGroupID"))
				  return header_ext.getGroupid();
			  else if (propName.equals("JMSXGroupSeq")) {
				  // An unset sequence gives null, so propertyExists reports JMSXGroupSeq as absent
				  // until it is set.
				  if(header_ext.getGroupseq()!=null){
					  int rv = header_ext.getGroupseq().intValue();
					  return new NUMBER(rv);
				  }
				  else return null;
			  }
			  else if (propName.equals("JMSXProducerTXID"))
				  return null;
			  else if (propName.equals("JMSXConsumerTXID"))
				  return null;
			  else if (propName.equals("JMSXRcvTimestamp")
					  || propName.equals("JMSXRecvTimestamp"))
				  return new NUMBER(recv_time);
			  else if (propName.equals("JMSXState"))
				  return new NUMBER(msg_state);
			  else if (propName.equals("JMS_OracleExcpQ"))
				  return excp_queue;
			  else if (propName.equals("JMS_OracleDelay"))
				  return new NUMBER(msg_delay);
			  else if (propName.equals("JMS_OracleOriginalMessageID"))
				  return orig_msg_id == null? null:"ID:"+RepConversion.bArray2String(orig_msg_id);
			  else if (propName.equals("JMS_OracleHeaderOnly"))
			  {
				  AQjmsPropDatum pDatum = (AQjmsPropDatum)msg_properties.get(propName);
				  return (pDatum!=null)? "yes":null;
			  }
			  else if (propName.equals("JMS_OracleConnectionID"))
			  {
				  AQjmsPropDatum prop = (AQjmsPropDatum)msg_properties.get(propName);
				  return (prop!=null)? prop.getValue():null;
			  }
			  else if (propName.equals("JMS_OracleDeliveryMode"))
			  {
				  AQjmsPropDatum prop = (AQjmsPropDatum)msg_properties.get(propName);
				  return (prop!=null)? prop.getStringValue():null;
			  }
			  else if (propName.equals("JMS_OracleTimestamp"))
			  {
				  AQjmsPropDatum prop = (AQjmsPropDatum)msg_properties.get(propName);
				  // The timestamp is returned as its Datum, so getLongProperty can call longValue
				  // on it and getObjectProperty can box it as a Long.
				  return (prop!=null)? prop.getDatumValue():null;
			  }

		  }
		  return null;
	  }
	  catch (SQLException ex) {
		  AQjmsOracleDebug.traceEx(3,
		            "AQjmsMessage.getSystemProperty-sqlex", ex);
		  throw ex;
	  }
  }

  void setReceiveTime(long time)
  {
	  this.recv_time = time; 
  }

  // valid states: 0 ready, 1 waiting, 2 processed, 3 expired
  void setMessageState(int state) throws JMSException
  {
	  // Any value outside 0 to 3 is traced and fails with error 122, leaving msg_state unchanged.
	  if (state != 0
			  && state != 1
			  && state != 2
			  && state != 3) {
		  AQjmsOracleDebug.trace(1,
				  "AQjmsMessage.setMessageState",
				  "Internal error - invalid message state, msg_state: " + state);
		  AQjmsError.throwEx(122);
	  }
	  else
		  msg_state = state; 
  }

  void setOriginalMessageId(byte[] id) throws JMSException { this.orig_msg_id = id; }

  void setExceptionQueue(String excp_queue) { this.excp_queue   = excp_queue; }
  String getExceptionQueue() {return excp_queue;}

  void setDelay(int msg_delay) { this.msg_delay  = msg_delay; }
  int getDelay() {return msg_delay;}

public void setSignature(AQjmsSignature sig) { m_signature = sig; }

public AQjmsSignature getSignature() { return m_signature; }

void setHeaderOnly() { m_hdrOnly = true;}

boolean isHeaderOnly() { return m_hdrOnly;}

  int  getMsgState() {return msg_state;}
  
  String getMsgStateAsString() {
	  // Every value other than 0, 1 and 2 reports EXPIRED; setMessageState keeps the field within
	  // 0 to 3.
	  if (msg_state == 0)
		  return "READY";
	  else if (msg_state == 1)
		  return "WAITING";
	  else if (msg_state == 2)
		  return "PROCESSED";
	  else
		  return "EXPIRED";
  }
  
  void checkPropertyName(String name)  throws JMSException
  {
	  // Raises the unchecked IllegalArgumentException for a null or empty name. The getters use
	  // checkNullPropertyName instead, which raises error 139 for null only and lets an empty name
	  // through.
	  if ((name == null) || (name.equals("")))
		  throw new IllegalArgumentException("Property name can not be null or empty string");
  }

  
  void checkStringPropertyValue(String name, String value)  throws JMSException
  {
	  // A null value passes. The four named keys, matched ignoring case, may hold at most 100
	  // characters, and any other key at most 2000; a 150-character JMSXGroupID, for example,
	  // fails with error 165.
	  if (value!=null) {
		  if (name.equalsIgnoreCase("JMSXAppID") || name.equalsIgnoreCase("JMSXUserID")
				  || name.equalsIgnoreCase("JMSXGroupID") || name.equalsIgnoreCase("JMSXType")) {
			  if (value.length() > 100)
				  AQjmsError.throwEx(165);
		  }
		  else if (value.length() > 2000)
			  AQjmsError.throwEx(165);
	  }
  }
  
  void insertPropertyIntoTable(Hashtable htable, String name, AQjmsPropDatum pd)
  throws JMSException
  {
	  // A plain put, so setting a name again replaces both its value and its type code.
	  htable.put(name, pd);
  }
  
  void validateUserProperties()
  throws JMSException
  {
	  // Allows at most 100 entries and names of at most 100 characters, and checks the length of
	  // every String value. The count includes the system entries that setSystemProperty places in
	  // msg_properties, so 101 entries of any kind fail with error 132, carrying "101".
	  if ( msg_properties != null )
	  {
		  int num_props = msg_properties.size();
		  AQjmsOracleDebug.trace(4,
		            "AQjmsMessage.validateUserProperties", "Total number of user properties "+num_props);
		  if ( num_props > 100 )
		  {
			  AQjmsError.throwEx(132, ""+num_props);
		  }
		  
		  Enumeration<String> e = msg_properties.keys();

		  while (e.hasMoreElements())
		  {
			  String name = e.nextElement();
			  if ( name.length() > 100 )
				  AQjmsError.throwEx(148);
			  AQjmsPropDatum pd = (AQjmsPropDatum)msg_properties.get(name);
			  if ( pd.getType() == 27)
				  checkStringPropertyValue(name, (String)pd.getValue());
		  }
	  }
	  else
		  AQjmsOracleDebug.trace(4,
		            "AQjmsMessage.validateUserProperties", "There are no user defined properties for this message");
  }
  
  private static void initSystemPropertyTypeTable () {
	  // Called from the static initializer, so both tables exist before any instance can be
	  // created. JMS_OracleDelay is registered as long even though its field is an int, which is
	  // why it is read back as a Long.
	  m_systemProperties = new Hashtable();

	  m_systemProperties.put("JMSXAppID", m_strClass);
	  m_systemProperties.put("JMSXUserID",m_strClass);
	  m_systemProperties.put("JMSXRcvTimestamp", m_longClass);
	  m_systemProperties.put("JMSXState", m_intClass);
	  m_systemProperties.put("JMSXDeliveryCount", m_intClass);
	  m_systemProperties.put("JMSXGroupID", m_strClass);
	  m_systemProperties.put("JMSXGroupSeq", m_intClass);
	  m_systemProperties.put("JMS_OracleExcpQ", m_strClass);
	  m_systemProperties.put("JMS_OracleDelay", m_longClass);
	  m_systemProperties.put("JMS_OracleOriginalMessageID", m_strClass);
	  m_systemProperties.put("JMS_OracleHeaderOnly", m_strClass);
	  m_systemProperties.put("JMS_OracleDeliveryMode", m_strClass);
	  m_systemProperties.put("JMS_OracleConnectionID", m_strClass);
	  m_systemProperties.put("JMS_OracleTimestamp", m_longClass);
	  
	  m_settableSystemProperties = new HashSet();
	  m_settableSystemProperties.add ("JMSXGroupID");
	  m_settableSystemProperties.add ("JMSXGroupSeq");
  }

    public void printSystemProperties() {

      // Writes through trace level 5. Each property is guarded by propertyExists, so unset ones
      // are skipped, and the first JMSException stops the remaining output and is traced instead
      // of thrown.
      AQjmsOracleDebug.trace(5,
          "printSystemProperties", "SYSTEM PROPERTIES");
      try {
        if (propertyExists("JMSXAppID"))
          AQjmsOracleDebug.trace(5,"  JMSXAppID: ",
                                 getStringProperty("JMSXAppID"));
        if (propertyExists("JMSXUserID"))
          AQjmsOracleDebug.trace(5,"  JMSXUserID: ",
                                 getStringProperty("JMSXUserID"));
        if (propertyExists("JMSXRcvTimestamp"))
          AQjmsOracleDebug.trace(5,"",
              "  JMSXRcvTimestamp: "+getLongProperty("JMSXRcvTimestamp"));
        if (propertyExists("JMSXState"))
          AQjmsOracleDebug.trace(5, "",
              "  JMSXState: "+getIntProperty("JMSXState"));
        if (propertyExists("JMSXDeliveryCount"))
            AQjmsOracleDebug.trace(5, "",
                "  JMSXDeliveryCount: "+getIntProperty("JMSXDeliveryCount"));
        if (propertyExists("JMSXGroupID"))
          AQjmsOracleDebug.trace(5, "  JMSXGroupID: ",
              getStringProperty("JMSXGroupID"));
        if (propertyExists("JMSXGroupSeq"))
          AQjmsOracleDebug.trace(5, "  JMSXGroupSeq: ",
              getStringProperty("JMSXGroupSeq"));
        if (propertyExists("JMS_OracleExcpQ"))
          AQjmsOracleDebug.trace(5,"  JMS_OracleExcpQ: ",
              getStringProperty("JMS_OracleExcpQ"));
        if (propertyExists("JMS_OracleDelay"))
          AQjmsOracleDebug.trace(5,"",
              "  JMS_OracleDelay: "+getLongProperty("JMS_OracleDelay"));
        if (propertyExists("JMS_OracleOriginalMessageID"))
          AQjmsOracleDebug.trace(5,
              "  JMS_OracleOriginalMessageID: ",
              getStringProperty("JMS_OracleOriginalMessageID"));
        if (propertyExists("JMS_OracleDeliveryMode"))
          AQjmsOracleDebug.trace(5,
        		  "  JMS_OracleDeliveryMode: ",
              getStringProperty("JMS_OracleDeliveryMode"));
        if (propertyExists("JMS_OracleConnectionID"))
          AQjmsOracleDebug.trace(5,
        		  "  JMS_OracleConnectionID: ",
              getStringProperty("JMS_OracleConnectionID"));
        if (propertyExists("JMS_OracleTimestamp"))
          AQjmsOracleDebug.trace(5,"",
              "  JMS_OracleTimestamp: " + getLongProperty("JMS_OracleTimestamp"));

      } catch (JMSException ex) {
        AQjmsOracleDebug.trace(5,
            "PrintSystemPropertied", "Caught JMSException " + ex);
      }
    }
  
  // writes the destination as properties text, type 10 for a queue and 20 for a topic
  private static String serializeDest(AQjmsDestination d) throws JMSException {
	  // Writes key=value lines that deserializeDest reads back with Properties.load. A null field
	  // is written as the text "null", which deserializeDest maps back to null only for adt_type.
	  // Any exception while reading the destination becomes error 147.
	  StringWriter buf = new StringWriter();
	  
	  try {
		  buf.write("type="+(d.isQueue()?10:20)+"\n");
		  buf.write("owner="+(d.isQueue()?d.getQueueOwner():d.getTopicOwner())+"\n");
		  buf.write("name="+(d.isQueue()?d.getQueueName():d.getTopicName())+"\n");
		  buf.write("table="+d.getQueueTableName()+"\n");
		  buf.write("pload_type="+d.getPloadType()+"\n");
		  buf.write("adt_type="+d.getAdtType()+"\n");
		  if (d.isSecure())
			  buf.write("secure="+"true"+"\n");
		  else
			  buf.write("secure="+"false"+"\n");
		  
		  AQjmsDestinationProperty prop = d.getProperty();
		  buf.write("property.queue_type="+prop.getQueueType()+"\n");
		  buf.write("property.max_retries="+prop.getMaxRetries()+"\n");
		  buf.write("property.retry_interval="+prop.getRetryInterval()+"\n");
		  buf.write("property.retention_time="+prop.getRetentionTime()+"\n");
		  buf.write("property.comment="+prop.getComment()+"\n");
		  buf.write("property.sharded="+prop.isSharded()+"\n");
		  buf.flush();
	  }
	  catch (Exception e) { AQjmsError.throwEx(147); }
	  
	  return buf.toString();
  }
  
  private static AQjmsDestination deserializeDest(String s) throws JMSException {
	  AQjmsDestination d = null;
	  
	  // A null address, which is what setJMSReplyTo(null) stores, gives a null destination.
	  if (s==null)
		  return null;

	  ByteArrayInputStream testItem = new ByteArrayInputStream(s.getBytes());
	  
	  try {
		  Properties props = new Properties();
		  props.load(testItem);
		  
		  AQjmsDestinationProperty prop = new AQjmsDestinationProperty();
		  // A missing or non-numeric numeric key makes the parse fail, and the catch below reports
		  // it as error 147.
		  prop.setQueueType(Integer.parseInt(props.getProperty("property.queue_type")));
		  prop.setMaxRetries(Integer.parseInt(props.getProperty("property.max_retries")));
		  prop.setRetryInterval(new Double(props.getProperty("property.retry_interval")).doubleValue());
		  prop.setRetentionTime(new Double(props.getProperty("property.retention_time")).doubleValue());
		  prop.setComment(props.getProperty("property.comment"));
		  String shardVal = props.getProperty("property.sharded");
		  // Only the exact text "true" enables sharding; secure, by contrast, is compared ignoring
		  // case.
		  if (shardVal != null && shardVal.equals("true"))
			  prop.setSharded(true);
		  
		  int type = Integer.parseInt(props.getProperty("type"));
		  String owner = props.getProperty("owner");
		  String name = props.getProperty("name");
		  String table = props.getProperty("table");
		  int ploadType = Integer.parseInt(props.getProperty("pload_type"));
		  String adtType = null;
		  String adtTypeStr = props.getProperty("adt_type");
		  if (adtTypeStr != null && !adtTypeStr.equals("null"))
			  adtType = adtTypeStr;
		  
		  boolean secure = false;
		  String secureStr = props.getProperty("secure");
		  // A string without a secure key gives null here, and the resulting exception is reported
		  // as error 147.
		  if (secureStr.equalsIgnoreCase("true"))
			  secure = true;
		  
		  d = new AQjmsDestination(owner, name, type, ploadType, adtType, prop, table, secure);
	  }
	  catch (Exception e) { AQjmsError.throwEx(147); }
	  finally { try { if (testItem!=null) testItem.close(); } catch (Exception e1) {} }
	  
	  return d;
  }

  boolean isJMSBody() {
	  return m_isjmsbody;
  }

   
/**
 * Reflects a priority across 9, so 0 becomes 9, 4 becomes 5 and 9 becomes 0; applying it twice
 * restores the original value.
 */
public 
 static
int toJMSPriority(
 int priority)
{
   return (9 - priority);
}

/**
 * This class holds no content, so the content accessors here return null and writeLob does
 * nothing.
 */
OracleData getMessageCont(AQjmsSession ss,
			                    boolean incFmt,
			                    boolean incCont)
throws JMSException {return null;} 

AQjmsGenMessage_C getGenMessageCont(AQjmsSession ss,
				                    boolean incFmt,
				                    boolean incCont)
throws JMSException {return null;}

void writeLob(AQjmsSession ss,
			        String   qid,
			        byte[]   lmloc,
			        boolean  incCont)
throws JMSException {}


  /**
   * m_writeLobLater is cleared by messageSendCallback, and m_tempLob holds a temporary BLOB or
   * CLOB until that callback truncates or frees it.
   */
  boolean m_writeLobLater = false;
  Object m_tempLob = null;

  static {
	  initSystemPropertyTypeTable();
  }
  

  void messageSendCallback (boolean rollback) throws JMSException
  {
	  // process LOB message
	  m_writeLobLater = false;
	  // When LOB caching is on and the send was not rolled back, the LOB is truncated to zero
	  // length for reuse; otherwise it is freed. Anything that is not an OracleBlob is handled as
	  // an OracleClob.
	  if (m_tempLob != null) {
		  
		  // cached temporary LOBs are truncated for reuse, otherwise freed
		  if (AQjmsConstants.CACHE_TEMPLOBS && !rollback) {
			  
			  if (m_tempLob instanceof OracleBlob)
			  {
				  // If truncation fails, the LOB is freed and AQjmsTempLobTruncateException is
				  // thrown, flagged true for a BLOB and false for a CLOB. The finally block drops
				  // the reference in both outcomes, so the callback never leaves a LOB attached to
				  // the message.
				  try {
					  ((OracleBlob)m_tempLob).truncate(0);
				  } catch (Exception e) {

					  AQjmsOracleDebug.traceEx(1,
							  "AQjmsMessage.truncateTemporaryBlob", e);
					  
					  freeTemporaryLob(m_tempLob);

					  throw new AQjmsTempLobTruncateException (true, e);
				  } finally {
					  m_tempLob = null;
				  }
			  }
			  else {

				  try {
					  ((OracleClob)m_tempLob).truncate(0);
				  }
				  catch (Exception e) {
					  
					  AQjmsOracleDebug.traceEx(1,
							  "AQjmsMessage.truncateTemporaryClob", e);

					  freeTemporaryLob(m_tempLob);
					  
					  throw new AQjmsTempLobTruncateException (false, e);
				  }
				  finally {
					  m_tempLob = null;
				  }
			  }
		  }
		  else {		  
			  // Freed before the reference is cleared, because freeTemporaryLob works on the
			  // m_tempLob field.
			  freeTemporaryLob (m_tempLob);
			  m_tempLob = null;
		  }
	  }
  }

  private void freeTemporaryLob (Object lob) 
  {

	  // Frees whatever m_tempLob holds, so every caller invokes it before setting the field to
	  // null. Failures are only traced.
	  try {
		  
		  if (m_tempLob instanceof OracleBlob)
			  ((OracleBlob)m_tempLob).free();
		  else
			  ((OracleClob)m_tempLob).free();
	  } catch (Exception e1) {
		  AQjmsOracleDebug.traceEx(1,
				  "AQjmsMessage.freeTemporaryLob", e1);
	  }
  }
  
  boolean getWriteLobLater () 
  {
	  return m_writeLobLater;
  }
  
  void setWriteLobLater (boolean later)
  {
	  m_writeLobLater = later;
  }

/**
 * returns a JMS headers info string in the following format:
 * 	<number of JMS headers>, then for each header:
 * 	,<name length>,<name>,<type code>,<value length>,<value>
 * 
 * @param deliveryMode - delivery mode to record in the JMSDeliveryMode header
 * @return JMS headers info string 
 * @exception JMSException
 */
  String getJmsHeaders(int deliveryMode) throws JMSException {
 	 // Builds the count and then ",nameLength,name,type,valueLength,value" for each header.
 	 // Example: mode 2, JMSType "t" and no reply-to give
 	 // "2,15,JMSDeliveryMode,27,10,PERSISTENT,7,JMSType,27,1,t". Every header is written with type
 	 // 27.
 	 int numOfJMSHeaders = 0;
 	 StringBuffer sbuf = new StringBuffer(); 
 	 
 	 // first JMS header: JMSDeliveryMode (special treatment for its special values)
 	 numOfJMSHeaders ++;
 	 
 	 sbuf.append(",");
 	 sbuf.append("JMSDeliveryMode".length());
 	 sbuf.append(",");
 	 sbuf.append("JMSDeliveryMode");
 	 sbuf.append(",");
 	 sbuf.append(27);
 	 
 	 // Any mode other than 2 is written as NON_PERSISTENT.
 	 if (deliveryMode == 2) {
 		 sbuf.append(",");
 		 sbuf.append("PERSISTENT".length());
 		 sbuf.append(",");
 		 sbuf.append("PERSISTENT"); 
 	 }
 	 else {
 		 sbuf.append(",");
 		 sbuf.append("NON_PERSISTENT".length());
 		 sbuf.append(",");
 		 sbuf.append("NON_PERSISTENT"); 
 	 }
 	 
 	 // 2nd JMS header: JMSType
 	 String jmsType = this.getJMSType();
 	 if (jmsType != null) {
 		 appendOneProp(sbuf, "JMSType", 27, jmsType);
 		 numOfJMSHeaders ++;
 	 }

 	 // 3rd JMS header: JMSReplyTo
  SetReplayTo : try {
   // The raw agent address is written, so for a destination reply-to it is the serialized text;
   // the value's length prefix lets it contain commas and newlines. The labelled break skips the
   // entry when the address is null, as after setJMSReplyTo(null).
   AQjmsAgent replyTo = this.header_ext.getReplyto();
   if (replyTo != null)
   { 
    String replyTo1 = replyTo.getAddress();
    if (replyTo1 == null)
     break SetReplayTo;
    appendOneProp(sbuf, "JMSReplyTo", 27, replyTo1);
    numOfJMSHeaders ++;
   }
  } catch (SQLException e) {
   throw new AQjmsException(e);
  }
 	 
 	 // header number is the first object in the returned string
 	 sbuf.insert(0,numOfJMSHeaders);

 	 // The count was inserted at offset 0 only after the loop, because it is not known until every
 	 // optional header has been checked.
 	 String strRet = new String(sbuf);
 	 AQjmsOracleDebug.trace(4,
				"AQjmsMessage.getJmsHeaders",
			strRet);
 	 return strRet;
 }

/**
 * extracts the JMS headers info from the headerStr and update the 
 * JMS headers of this message correspondingly
 * 
 * headerStr format is the same as returned from getJmsHeaders() method.
 *  
 * @param headerStr
 * @throws JMSException
 */
  void setJmsHeaders(String headerStr) throws JMSException {
 	 // A null or blank string leaves every header as it is.
 	 AQjmsOracleDebug.trace(5,
				"AQjmsMessage.setJmsHeaders",
			"JMS headers string: " + headerStr);
 	 
 	 if (headerStr == null)
 		 return;
 	 
 	 if (headerStr.trim().length()==0)
   return;

 	 final char[] headerStr_ca = headerStr.toCharArray();
 	 // # of headers
 	 int start = 0; 
 	 // With no comma at all, the whole string must parse as 0, and anything else fails. A leading
 	 // comma gives position 0 and is treated the same way.
 	 int pos = getPosOfComma(headerStr_ca, start);
 	 if (pos <= 0) { 
 		 // a plain "0" means no headers
 		 try {
 		  if (Integer.parseInt(headerStr) == 0)
 			  return;
 		 }
 		 catch (java.lang.NumberFormatException e) {}
   invalidHeaderString(headerStr); 
 	 }
 	 
 	 // A negative count is refused; otherwise each iteration parses one entry, and
 	 // processOneProperty returns the offset where the next entry begins.
 	 int noOfHeaders = Integer.parseInt(new String(headerStr_ca, start, pos-start));
 	 if (noOfHeaders < 0)
 		 invalidHeaderString(headerStr); 
 	 
 	 // Skips the comma after the count so parsing starts at the first entry's name length.
 	 start = pos + 1;
    for (int i = 0 ; i < noOfHeaders; i++) {
 		 pos = processOneProperty(headerStr_ca, start, true, headerStr);
 		 start = pos;
 	 }
  }

/**
 * extracts user properties info from the propStr and update the 
 * user properties of this message correspondingly.
 * 
 * propStr format is in the same format as returned by getUserProperties()
 * 
 * propStr == null meaning no change to user properties.
 * 
 * @param propStr system + user properties string return from getUserProperties()
 * @throws JMSException
 */
 void setUserProperties(String propStr) throws JMSException {
	 // A null or blank string leaves every property as it is; the count is parsed and checked
	 // exactly as in setJmsHeaders.
	 AQjmsOracleDebug.trace(5,
				"AQjmsMessage.setJmsHeaders",
			"user properties string: " + propStr);
	 
	 if (propStr == null)
 		 return;
	 
	 if(propStr.trim().length()==0) return;
	 
	 final char[] propStr_ca = propStr.toCharArray();
	 // # of properties
	 int start = 0; 
	 int pos = getPosOfComma(propStr_ca, start);
   if (pos <= 0) { 
 		 // a plain "0" means no properties
 		 try {
 		  if (Integer.parseInt(propStr) == 0)
 			  return;
 		 }
 		 catch (java.lang.NumberFormatException e) {}
   invalidUserPropertyString(propStr); 
   }
 	 int noOfProps = Integer.parseInt(new String(propStr_ca, start, pos-start));
 	 if (noOfProps < 0)
 		 invalidUserPropertyString(propStr); 
 	 
 	 // Entries are applied in order through the typed setters, so a later entry with the same name
 	 // replaces an earlier one.
 	 start = pos + 1;
    for (int i = 0 ; i < noOfProps; i++) {
 		 pos = processOneProperty(propStr_ca, start, false, propStr);
 		 start = pos;
 	 }
 }

 private int processOneProperty(final char[] ca, int from, boolean isHeader, String origStr) throws JMSException {
 	 // Parses one entry and returns the offset of the next. Example: from
 	 // "15,JMSDeliveryMode,27,10,PERSISTENT,7,..." it reads name length 15, the name, the comma,
 	 // type 27, value length 10 and the value, steps past the following comma and returns the
 	 // offset of the 7. Non-numeric length or type fields surface as NumberFormatException from
 	 // Integer.parseInt.
 	 int end = getPosOfComma(ca, from);
 	 if (end <= 0)
   invalidHeaderOrPropertyString(isHeader, origStr);
 	 
 	 int nameLen = Integer.parseInt(new String(ca, from, end-from));
 	 from = end + 1;

 	 //check for header (or property) name
 	 if (nameLen <= 0 || from + nameLen >= ca.length)
   invalidHeaderOrPropertyString(isHeader, origStr);
 	 
 	 String name = new String(ca, from, nameLen);
 	 from += nameLen; 
 	 
 	 // next is ','
 	 if (from >= ca.length || ca[from] != ',')
 		 invalidHeaderOrPropertyString(isHeader, origStr);
 	 
 	 from ++;
 	 // type code
 	 end = getPosOfComma(ca, from);
 	 if (end <= 0)
    invalidHeaderOrPropertyString(isHeader, origStr);
 	 
 	 int type = Integer.parseInt(new String(ca, from, end-from));
 	 // next is header (or property) length string
 	 from = end + 1;
 	 end = getPosOfComma(ca, from);
 	 if (end <= 0)
    invalidHeaderOrPropertyString(isHeader, origStr);
 	 
 	 int valLen = Integer.parseInt(new String(ca, from, end-from));
 	 
 	 // next is ','
 	 from = end + 1;
 	 
 	 // check header value
 	 if (valLen < 0 || from + valLen > ca.length)
    invalidHeaderOrPropertyString(isHeader, origStr);
 	 
 	 String value = new String(ca, from, valLen);
 	 
 	 // A trailing comma is skipped by moving from forward one, so the returned from + valLen
 	 // points past it; at the end of the string there is none to skip.
 	 if (from+valLen < ca.length && ca[from+valLen] == ',')
 		 from++;
 	 
 	 if (!isHeader)
 		 setOneUserProperty(name, value, type);
 	 else
 		 setOneHeaderProperty(name, value, type);
 	 
 	 return from + valLen;
 }

  final void invalidHeaderString(String headerStr) throws JMSException
  {
    // These helpers always throw, so the parsing code after each call runs only for valid input.
    throw new JMSException("Invalid JMS headers string: " + headerStr);
  }

  final void invalidUserPropertyString(String propertyStr) throws JMSException
  {
    throw new JMSException("Invalid user properties string: " + propertyStr);
  }

  final void invalidHeaderOrPropertyString(boolean isHeader, String origStr) throws JMSException
  {
    if (isHeader)
      invalidHeaderString(origStr);
    else
      invalidUserPropertyString(origStr);
  }

private void validateTypeCode(int expectedCode, int foundCode, String headerName) throws JMSException {
 	 // Throws when the type code read from the string differs from the one the named entry
 	 // requires, so for example a JMSType entry with type 23 is refused.
 	 if (foundCode != expectedCode)
 		 throw new JMSException("Invalid headers or properties string: type code of header or property (" + 
 				 headerName + ") is invalid, expected type code: " + expectedCode,
 				 " + found type code: " + foundCode);
 }

 private void setOneHeaderProperty(String name, String value, int type) throws JMSException {
 	 
 	 // Only JMSDeliveryMode, JMSType and JMSReplyTo are accepted, each with type 27, and any other
 	 // name fails. The reply-to value becomes the address of a JMSReplyTo agent, so getJMSReplyTo
 	 // deserializes it, completing the round trip from getJmsHeaders.
 	 AQjmsOracleDebug.trace(5,
		 "AQjmsMessage.setOneHeaderProperty", "name=" + name + ", type="+ type + ", value=" + value);
 	 
 	 if (name.equals("JMSDeliveryMode")) {
 		 validateTypeCode(27, type, "JMSDeliveryMode");
 		 if (value.equals("PERSISTENT") )
 			 setJMSDeliveryMode(2);
 		 else if (value.equals("NON_PERSISTENT") )
 			 setJMSDeliveryMode(1);
 		 else
 			 throw new JMSException("Invalid JMS headers string, found invalid property value of " + 
     "JMSDeliveryMode" + ": " + value);
 	 }
 	 else if (name.equals("JMSType") ) {
 		 validateTypeCode(27, type, "JMSType");
 		 this.setJMSType(value);
 	 }
   else if (name.equals("JMSReplyTo") ) {
    validateTypeCode(27, type, "JMSReplyTo");
       
    try {

     AQjmsAgent replyTo = new AQjmsAgent("JMSReplyTo", value);

     this.header_ext.setReplyto(replyTo);

    } catch (SQLException e) {
     throw new AQjmsException(e);
    }
   }
   else 
     throw new JMSException("Invalid JMS headers string, found invalid header name: " + name);
 }

 private void setOneUserProperty(String name, String value, int type) throws JMSException {
 	 // JMSX names are offered first to setOneSystemProperty, which handles JMSXUserID, JMSXAppID,
 	 // JMSXGroupID and JMSXGroupSeq. Every other name is dispatched by type code to the typed
 	 // setters, which apply the read-only check, except type 27, which uses setStringProperty2.
 	 // Example: ",1,n,23,1,5" calls setIntProperty("n", 5).
 	 AQjmsOracleDebug.trace(5,
         "AQjmsMessage.setOneUserProperty", "name=" + name + ", type="+ type + ", value=" + value);
 	 
 	 if (name.startsWith("JMSX")) {
 		 if (setOneSystemProperty(name, value, type))
 			 return;
 	 }
 	 
 	 switch (type) 
 	 {
 	 case 20:
 		 // A boolean value must be exactly "1" or "0"; any other text fails.
 		 if (value.equals("1"))
 			 this.setBooleanProperty(name, true);
 		 else if (value.equals("0"))
 			 this.setBooleanProperty(name, false);
 		 else
 			 throw new JMSException("Invalid boolean value, name: " + name + ", value: " + value);
 		 break;
 	 case 21:
 		 this.setByteProperty(name, Byte.parseByte(value));
 		 break;
 	 case 22:
 		 this.setShortProperty(name, Short.parseShort(value));
 		 break;
 	 case 23:
 		 this.setIntProperty(name, Integer.parseInt(value));
 		 break;
 	 case 24:
 		 this.setLongProperty(name, Long.parseLong(value));
 		 break;
 	 case 25:
 		 this.setFloatProperty(name, Float.parseFloat(value));
 		 break;
 	 case 26:
 		 this.setDoubleProperty(name, Double.parseDouble(value));
 		 break;
 	 case 27:
 		 this.setStringProperty2(name, value);
 		 break;
 	 default:
 		 throw new JMSException("Invalid type code, name: " + name + ", type: "+ type);
 	 }
 }
 
 private boolean setOneSystemProperty(String name, String value, int type) throws JMSException {
 	 // Writes header_ext directly, so unlike setSystemProperty it can restore JMSXUserID from a
 	 // received string. It returns true for the four handled names and false for any other,
 	 // letting the caller fall through to the typed setters.
 	 try { 
  if (name.equals("JMSXUserID") ) {
 		 validateTypeCode(27, type, "JMSXUserID");
 	   header_ext.setUserid (value);
 	   return true;
    }
  if (name.equals("JMSXAppID") ) {
	   validateTypeCode(27, type, "JMSXAppID");
	   header_ext.setAppid (value);
 	   return true;
 	}
  if (name.equals("JMSXGroupID") ) {
	   validateTypeCode(27, type, "JMSXGroupID");
	   header_ext.setGroupid(value);
 	   return true;
 	}
  if (name.equals("JMSXGroupSeq") ) {
	   validateTypeCode(23, type, "JMSXGroupSeq");
	   
	   try {
		   // JMSXGroupSeq must carry type 23 and a numeric value; for example "7" is stored as
		   // Integer 7.
		   header_ext.setGroupseq(new Integer(value));
		   return true;
	   } catch (NumberFormatException e) {
		   
		   AQjmsError.throwEx("Failed to set the JMSXGroupSeq property with value: " +
				   value + ". This property must be a number",e);
		   return false;
	   }
 	}
    }
	catch (SQLException e)
	{
		  AQjmsOracleDebug.traceEx(3,
	            "AQjmsMessage.setOneSystemProperty", e);
		  // A SQLException from header_ext is traced and reported as error 119.
		  AQjmsError.throwEx(119, e);
	}
 	 return false;
 }
 
 private int getPosOfComma(final char[] ca, int start) {
 	 // Returns the index of the first comma at or after start, or -1 if none remains; start at or
 	 // past the end also gives -1.
 	 int pos = start;
 	 for (; pos < ca.length; pos ++) {
 		 if (ca[pos] == ',')
 			 break;
 	 }
 	 
 	 if (pos < ca.length)
 		 return pos;
 	 else
 		 return -1;
 }
 
 public String test_getUserProperties() throws JMSException
 {
	 // Exposes the package-level getUserProperties through a public method.
	 return getUserProperties();
 }
 
 String getUserProperties() throws JMSException {
 	 // Writes every msg_properties entry, including the system entries kept there, then up to four
 	 // header_ext-backed system properties; the prefixed count is the sum of both. Example: user
 	 // int "n"=5 plus JMSXGroupID "g" give "2,1,n,23,1,5,11,JMSXGroupID,27,1,g".
 	 int numOfprops = msg_properties.size();
 	 StringBuffer sbuf = new StringBuffer(numOfprops * 20);
 	 
 	 String name;
 	 AQjmsPropDatum pd;
 	 Enumeration<String> e = msg_properties.keys();
 	 int i = 0;
    while (e.hasMoreElements()) {
 		 name = e.nextElement();
 		 pd = (AQjmsPropDatum)msg_properties.get(name);
 		 
 		 appendOneProp(sbuf, name, pd.getType(), pd.getValue());
 		 i ++;
 	 }
    
    int count = 0;
    try {
  	 count = getSystemProperties(sbuf);
    }
    catch (java.sql.SQLException e1) {
   AQjmsError.throwEx(e1.getMessage(),e1);
    }
 	 
 	 // total # in the beginning
 	 sbuf.insert(0, numOfprops+count);

 	 String rets = new String(sbuf);
 	 AQjmsOracleDebug.trace(4,
	 	 "AQjmsMessage.getUserProperties()", rets);
 	 return rets;
 } 
 
 private void appendOneProp(StringBuffer sbuf, final String name, 
 		final int type, final Object val) throws JMSException {
 	 
 	 // Writes ",nameLength,name,type,valueLength,value". Strings go as they are, floats and
 	 // doubles through toString, NUMBERs through BigDecimal.toString, and any other value fails.
 	 // Lengths are String lengths in characters.
 	 sbuf.append(',');
 	 // length of property name
 	 sbuf.append(name.length());
 	 sbuf.append(',');
 	 // property name itself
 	 sbuf.append(name);
 	 sbuf.append(',');
 	 // property type
 	 sbuf.append(type);
 	 sbuf.append(',');
 	 
 	 // Value
 	 String strValue = null;
 	 if (type == 27) {
 		 strValue = (String)val;
 	 }
 	 else if (type == 25) {
 		 strValue = ((Float)val).toString();
 	 }
 	 else if (type == 26) {
 		 strValue = ((Double)val).toString();
 	 }
 	 else if (val instanceof NUMBER) {
 		 BigDecimal bdval = null;
 		 try {
 			 bdval = ((Datum)val).bigDecimalValue();
 		 } catch (SQLException e) {
     AQjmsError.throwEx(e.getMessage(), e);
 		 }
 		 
 		 strValue = bdval.toString();
 	 }
 	 else {
 		 throw new JMSException("error: getUserProperties() type unkown");
 	 }
 	 
 	 // length of value string
 	 sbuf.append(strValue.length());
 	 sbuf.append(',');
 	 // value string itself
 	 sbuf.append(strValue);
 }

 private int getSystemProperties(StringBuffer sbuf) throws JMSException, SQLException {
 	 Object val;
 	 int count = 0;
 	 // Appends JMSXUserID, JMSXAppID and JMSXGroupID as type 27 and JMSXGroupSeq as type 23, each
 	 // only when it is set. These are the type codes setOneSystemProperty validates, so the output
 	 // parses back; the return value is how many were appended.
 	 String pname = "JMSXUserID";
 	 
 	 val = getSystemProperty(pname);
 	 if (val != null) {
 		 count ++;
 		 appendOneProp(sbuf, pname, 27, val);
 	 }
 	 
 	 pname = "JMSXAppID";
 	 val = getSystemProperty(pname);
 	 if (val != null) {
 		 count ++;
 		 appendOneProp(sbuf, pname, 27, val);
 	 }
 	 
 	 pname = "JMSXGroupID";
 	 val = getSystemProperty(pname);
 	 if (val != null) {
 		 count ++;
 		 appendOneProp(sbuf, pname, 27, val);
 	 }
 	 
 	 pname = "JMSXGroupSeq";
 	 val = getSystemProperty(pname);
 	 if (val != null) {
 		 count ++;
 		 appendOneProp(sbuf, pname, 23, val);
 	 }
 	 
 	 return count;
 }
 
 
 byte[] getBytesCont() throws JMSException 
 {
	 // This class holds no byte content, so the base form returns null.
	 return null;
 }  


 private void checkNullPropertyName(String name) throws JMSException
 {
     // Getters use this null-only check, which raises error 139; empty names pass.
     if ( name == null ) {
    	 AQjmsError.throwEx(139);
     }
 }
 
 InputStream getInputStream() {
	 return m_inputStream;
 }
 
 public long getBodyLength() throws JMSException {

	 return bodyLength;
 }
 
 void setBodyLength (long length)
 {
	 this.bodyLength = length;
 }
 
 public boolean isLargeBody() {
	 return largeBody;
 }

 void setLargeBody(boolean largeBody ) {

	 this.largeBody = largeBody;
 }
 
 byte[] getLobLocator() {
	 return lobLocator;
 }
 
 void setLobLocator (byte[] loc)
 {
	 this.lobLocator = loc;
 }
 
 // called from read methods to throw an exception in case of large body
 void invalidReadWithStreaming(String methodName) throws JMSException {				

	 // Always throws error 252 naming the calling method.
	 AQjmsError.throwEx(252, methodName);
 }
 
 void setInputStream (InputStream is) throws JMSException {

	 // Checks run in order: a read-only body gives error 163, a null stream gives error 249, and
	 // then the streaming prerequisites are checked; the stream is stored only after all three
	 // pass.
	 if (isBodyReadOnly())
		 AQjmsError.throwMsgNotWriteableEx(163);
	 
	 if (is==null)
		 AQjmsError.throwEx(249);

	 validateStreamingSupport ();

	 m_inputStream = is;
	 
 }
 
 // JMS streaming needs a sharded destination, a session and the thin driver
 void validateStreamingSupport () throws JMSException 
 {
	 // Streaming must be enabled library-wide (error 248). A set destination must be sharded
	 // (error 245); one not yet set passes this check. A session is required (error 194), and its
	 // driver must be thin (error 246).
	 if (!AQjmsConstants.useJmsStreaming())
		 AQjmsError.throwEx(248);

	 if (this.getJMSDestination() != null
			 && !((AQjmsDestination)this.getJMSDestination()).isSharded())
		  AQjmsError.throwInvalidDestEx(245);

	 if (session == null)
		 AQjmsError.throwEx(194);

	 // acknowledge modes 1 and 3 are rejected
	 if (session.getAcknowledgeMode() == 1
			 || session.getAcknowledgeMode() == 3)           
		 AQjmsError.throwEx(255); 

	 if (! session.getDriver().equalsIgnoreCase("thin"))
		 AQjmsError.throwEx (246,
				 session.getDriver());	 
 }
 
 synchronized OutputStream getBody (OutputStream out, int bufferLength, long timeout)
 throws JMSException {

	 // Checks in order: a stream to write into (error 250), a message ID (error 253), the
	 // streaming prerequisites, an open session (error 131), a large body (error 254) and a body
	 // that is not write-only (error 162). A timeout of zero or less means no limit.
	 if (out==null)
		 AQjmsError.throwEx(250);	 

	 if (message_id.getJMSMessageID() == null)
		 AQjmsError.throwEx(253, "getBody");

	 validateStreamingSupport ();

	 // if the session has closed then throw exception
	 if (session.isSessionClosed())
		 AQjmsError.throwIllegalStateEx(131, null);

	 if (!isLargeBody())
		 AQjmsError.throwEx(254);

	 if (isBodyWriteOnly())
		 AQjmsError.throwMsgNotReadableEx(162);

	 if (timeout <=0)
		 timeout = -1;

	 InputStream blobInStream = null;
	 OracleBlob blob = null;
	 OracleConnection conn = null;

	 // Any failure while getting the connection is traced and reported as error 112.
	 try { conn = (OracleConnection)session.getDBConnection(); }
	 catch (Exception e1)
	 { 
		 AQjmsOracleDebug.traceEx(3,
			 "AQjmsMessage.getBody", e1);
		 AQjmsError.throwEx(112, e1); 
	 }

     AQjmsOracleDebug.trace(5,
		 "AQjmsMessage.getBody", "After getDbConnection");

	 try {

        	    // retrieve LOB locator from database and create a stream from it
		 blob = conn.createBlob(getLobLocator());
		 // The BLOB is built from the stored LOB locator, and an empty LOB fails with error 122.
		 if (blob.isEmptyLob())
	 		throw new AQjmsException
			("LOB Locator is null in Encounter null in getBody",
		   	122);

		 // stream is closed in finally below only
		 blobInStream = blob.getBinaryStream();

		 // A buffer length of zero or less falls back to 8192 bytes.
		 if (bufferLength <= 0)
		   bufferLength = 8192;

		 byte[] buffer = new byte [bufferLength];

		 int bytesRead =0;

		 if (timeout == -1)
		 {
		   while ((bytesRead = blobInStream.read(buffer)) != -1)
		       out.write(buffer, 0, bytesRead);

		 }
		 else
		 {
		   // The deadline is checked after each read and before the chunk is written, so a read
		   // that blocks is not interrupted. Example: with timeout 500, the first chunk read after
		   // now plus 500 ms raises TimeoutException, which the catch below reports as error 120.
		   long stopTime = System.currentTimeMillis() + timeout;
		   while ((bytesRead = blobInStream.read(buffer)) != -1)
		   {

		     if (System.currentTimeMillis() >= stopTime)
		       throw new TimeoutException
				 ("The timeout value specified, " +
				  timeout + " ms exceeded, getBody timed out.");

		     out.write(buffer, 0, bytesRead);
		   }
		 }
	} catch (SQLException e) {
		// SQL and any other failures become error 120; only the non-SQL path is traced first.
		AQjmsError.throwEx(120,e);
	} catch (Exception e) {
		AQjmsOracleDebug.traceEx(3,"AQjmsMessage.getBody", e);
		AQjmsError.throwEx(120,e);
	}
	finally  {
		try {
				// Closes the BLOB stream and also flushes and closes the caller's output stream,
				// even on success, so the returned stream is already closed; close failures are
				// only traced.
				if (blobInStream != null)
					blobInStream.close();
				if (out != null)
				{
				  out.flush();
				  out.close();
				}
		} catch (Exception e1) {
			 AQjmsOracleDebug.traceEx(3,
		    	"AQjmsMessage.getBody", e1);
		}

		try {
				// The BLOB is freed and closed after the streams, and a SQLException there is
				// ignored.
				if (blob != null) 
				{
				  blob.free();
				  blob.close();
				}
		} catch (SQLException e2) {}


	}

	return out;	 
 }

  //--------------------------------------------------------------------------------
  // JMS 2.0 members. The library implements JMS 1.1 (see AQjmsConnectionMetaData), so each
  // of them fails with error 102, "Feature not supported".
  //--------------------------------------------------------------------------------

  public long getJMSDeliveryTime() throws JMSException
  {
    AQjmsError.throwEx(102);
    return 0L;
  }

  public void setJMSDeliveryTime(long deliveryTime) throws JMSException
  {
    AQjmsError.throwEx(102);
  }

  /**
   * The JMS 2.0 typed body accessor, distinct from the package-level streaming getBody above; it
   * always fails with error 102.
   */
  public <T> T getBody(Class<T> c) throws JMSException
  {
    AQjmsError.throwEx(102);
    return null;
  }

  public boolean isBodyAssignableTo(Class c) throws JMSException
  {
    AQjmsError.throwEx(102);
    return false;
  }
}
