package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.MapMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import oracle.jdbc.OracleData;

public class AQjmsMapMessage extends AQjmsMessage implements MapMessage
{
  // Note: Entries' values must be primitive wrappers, Strings or byte arrays.

  // The serialized form of the map. It is updated from m_map when the
  // payload container is built.
  private byte[] m_bytesData = new byte[0];

  // m_map is lazily constructed from m_bytesData
  private HashMap m_map;

  // Internal flag: Indicates whether the payload has to be re-serialized
  private boolean m_dirty = false;

  // A map body holds only the map and the JMS value types; any other class is refused.
  private static final ObjectInputFilter BODY_FILTER = ObjectInputFilter.Config.createFilter(
    "java.util.HashMap;java.util.Hashtable;java.util.Map$Entry;java.lang.String;java.lang.Number;"
    + "java.lang.Boolean;java.lang.Byte;java.lang.Short;java.lang.Character;java.lang.Integer;"
    + "java.lang.Long;java.lang.Float;java.lang.Double;!*");

  /**
   * Constructor.
   */
  public AQjmsMapMessage() 
  {
    super(true); 

    m_map   = new HashMap();
    m_dirty = true;
    
    // Application can read and write to bodyObject.
    access_mode = 2;
  }

  // package-level constructor

  AQjmsMapMessage(AQjmsSession a_session) 
  {
    super(a_session, true);

    m_map   = new HashMap();
    m_dirty = true;
    
    // Application can read and write to bodyObject.
	access_mode = 2;
  }

  /* A copy constructor to create a simple AQjmsMapMessage from a
   * AQjmsMessage. It will create a new AQjmsMapMessage
   * after shallow copying the message fields and payload of AQjmsMessage.
   */

  AQjmsMapMessage(AQjmsMessage a_msg)
  {
    super(a_msg);
    m_map = new HashMap();
    m_dirty = true;
  }

  // package-level Constructors from ADTs

  AQjmsMapMessage(AQjmsSession a_session, 
		  AQjmsMapMessage_C a_payload) throws JMSException
  {
    super(a_session, true);

    try
    {
      this.header_ext  = a_payload.getHeader();
      this.readMapMessageContainer(a_payload);
      m_dirty = false;
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }

    // Access mode for a message built from a stored payload.
	access_mode = 0;
  }

  AQjmsMapMessage(AQjmsSession a_session, 
		  AQjmsGenMessage_C a_payload) throws JMSException
  {
    super(a_session, true);

    try
    {
      this.header_ext = a_payload.getHeader();
      this.readGenMessageContainer(a_payload);
      m_dirty = false;
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }

    // Access mode for a message built from a stored payload.
	access_mode = 0;
  }

  // This constructor takes the serialized map data directly.
  AQjmsMapMessage(AQjmsSession a_session, byte[] a_byteData)
    throws JMSException
  {
    super(a_session, true);

    if (a_byteData != null)
    {
      this.m_bytesData = a_byteData;
    }
    m_dirty = false;
    
    // Access mode for a message built from a stored payload.
	access_mode = 0;
  }

  /**
   * get internal container (m_bytesData).
   * package-level method
   * -------------------
   * @return the byte array that represents this message. If this message
   *         was modified by the user, then the byte array is rebuilt first.
   * -------------------
   */
  byte[] getHashTable() throws JMSException
  {
    // Make sure m_bytesData is up to date
    updateBytesDataFromMap();
    // Just return raw data directly.
    return m_bytesData;
  }

  /**
   * PUT operation.
   * Store a boolean in the map with its name as its key.
   *
   * @param a_name Name of the value to set in the hashtable map.
   * @param a_value Value of the value to set in the hashtable map.
   *
   * @exception JMSException if the JMS provider fails to setBoolean due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setBoolean(String a_name, boolean a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Create a new entry with java Boolean as the value.
    // The name will be the key and boolean value will be stored with that key
    // which will be primitive java type
    getMap().put(a_name,new Boolean(a_value));
    // old value deleted.
    m_dirty = true;
  }

  /**
   * PUT operation.
   * Store a byte value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception JMSException if the JMS provider fails to setByte due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setByte(String a_name, byte a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Create a new entry with java Byte as the value and store it in
    // m_map using the name as the key.
    getMap().put(a_name, new Byte(a_value));
    // old value deleted.
    m_dirty = true;
  }

  /**
   * PUT operation.
   * Store a short value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception JMSException if the JMS provider fails to setShort due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setShort(String a_name, short a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Create a new entry with java Short as the value and store it
    // in m_map using the name as the key.
    getMap().put(a_name, new Short(a_value));
    // old value deleted.
    m_dirty = true;    
  }

  /**
   * PUT operation.
   * Store a char value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception JMSException if the JMS provider fails to setChar due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setChar(String a_name, char a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Create a new entry with java Character as the value and store
    // it in m_map using name as the key.
    getMap().put(a_name, new Character(a_value));
    // old value deleted.
    m_dirty = true;
  }

  /**
   * PUT operation.
   * Store a Java double value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception JMSException if the JMS provider fails to setDouble due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setDouble(String a_name, double a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Create a new entry with java Double as the value and store 
    // it in m_map using name as the key.
    getMap().put(a_name, new Double(a_value));
    // old value deleted.
    m_dirty = true;    
  }

  /**
   * PUT operation.
   * Store a Java float value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception JMSException if the JMS provider fails to setFloat due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setFloat(String a_name, float a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Create a new entry with java Float as the value and store it 
    // in m_map using name as the key.
    getMap().put(a_name, new Float(a_value));
    // old value deleted.
    m_dirty = true;    
  }

  /**
   * PUT operation.
   * Store a Java int value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception JMSException if the JMS provider fails to setInt due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setInt(String a_name, int a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Create a new entry with java Integer as the value and store it 
    // in m_map using name as the key.
    getMap().put(a_name, new Integer(a_value));
    // old value deleted.
    m_dirty = true;    
  }

  /**
   * PUT operation.
   * Store a Java long value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception JMSException if the JMS provider fails to setLong due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setLong(String a_name, long a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Create a new entry with java Long as the value and store it
    // in m_map using name as the key.
    getMap().put(a_name, new Long(a_value));
    // old value deleted.
    m_dirty = true;    
  }

  /**
   * PUT operation.
   * Store a Java String value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception JMSException if the JMS provider fails to setString due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setString(String a_name, String a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Store String
    getMap().put(a_name, a_value);
    // old value deleted.
    m_dirty = true;    
  }

  /**
   * PUT operation.
   * Store an Object value with its name as its key.
   *
   * @param a_name the item's name
   * @param a_value the item's value
   *
   * @exception IllegalArgumentException if the name is null or empty.
   * @exception MessageFormatException if the value is of an invalid type.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  @Override
  public void setObject(String a_name, Object a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);

    // check value type
    if ((a_value != null) && !(a_value instanceof Integer) &&
        !(a_value instanceof Character) && !(a_value instanceof Long) &&
        !(a_value instanceof Float) && !(a_value instanceof Short) &&
        !(a_value instanceof Byte) && !(a_value instanceof Double) &&
        !(a_value instanceof String) && !(a_value instanceof byte[]) &&
        !(a_value instanceof Boolean))
      AQjmsError.throwMsgFormatEx(161, null);
    else
      // Set new value
      // Store object
      getMap().put(a_name, a_value);
    
    // old value deleted.
    m_dirty = true;    
  }

  /**
   * PUT operation.
   * Store a copy of an array of bytes with the specified name as its key.
   *
   * @param a_name - the item's name
   * @param a_value  -  the item's value
   *
   * @exception JMSException if the JMS provider fails to setBytes due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   */

  public void setBytes(String a_name, byte[] a_value) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Make a copy of the input array a_value and store in m_map with 
    // name a_name as the key.
    byte[] valueCopy;
    if (a_value == null) 
    {
      valueCopy = null;
    }
    else 
    {
      valueCopy = new byte[a_value.length];
      System.arraycopy(a_value, 0, valueCopy, 0, a_value.length);
    }
    getMap().put(a_name, valueCopy);
    // old value deleted.
    m_dirty = true;
  }

  /**
   * PUT operation.
   * Store a copy of a portion of an array of bytes as the value of the item
   * in the MapMessage. The item's name is specified as the first 
   * method argument and the specified amount of bytes is written, 
   * starting from the specified offset.
   * 
   * @param a_name the specified item's name
   * @param a_value the value of the item to be set
   * @param a_offset the offset to copy from within this array
   * @param a_length the number of bytes to be copied
   *
   * @exception JMSException if the JMS provider fails to setBytes due to
   * some internal error.
   * @exception MessageNotWriteableException if the message is in read-only
   * mode.
   *
   */

  public void setBytes(String a_name, byte[] a_value,
                                     int a_offset, int a_length) throws JMSException
  {
    if (isBodyReadOnly())
      AQjmsError.throwMsgNotWriteableEx(163);

    // Validate name
    checkMapName(a_name);
    // Set new value
    // Write a portion of a_value as the value corresponding to the item 
    // with name a_name

    byte[] newVal = new byte[a_length];
    System.arraycopy(a_value, a_offset, newVal, 0, a_length);
    getMap().put(a_name, newVal);
    // old_value deleted.
    m_dirty = true;
  }

  private void checkMapName(String a_name)
  {
    if (a_name == null || a_name.equals(""))
      throw new IllegalArgumentException("Illegal attempt to set null or empty "+
                                         "name in MapMessage.");
  }

  /**
   * GET Operation
   * Return the boolean value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the boolean value of the item.
   *
   * @exception JMSException if the JMS provider fails to getBoolean due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public boolean getBoolean(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    boolean result = false;
    // check for a valid type conversion
    if (value instanceof Boolean)
      // return existing value
      result = ((Boolean)value).booleanValue();
    else if (value == null || value instanceof String)
      // Convert string to Boolean
      result = Boolean.valueOf((String)value).booleanValue();
    else
      AQjmsError.throwMsgFormatEx(117, null);
    return result;
  }

  /**
   * GET Operation
   * Return the byte value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the byte value of the item.
   *
   * @exception JMSException if the JMS provider fails to getByte due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public byte getByte(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    byte result = (byte)0;
    
    // check for a valid type conversion
    if (value instanceof Byte)
      // return existing value
      result = ((Byte)value).byteValue();
    else if (value == null || value instanceof String)
      // Convert string to Byte, throws NumberFormatException
      // if cannot.      
      result = Byte.valueOf((String)value).byteValue();
    else
      AQjmsError.throwMsgFormatEx(117, null);
    
    return result;
  }

  /**
   * GET Operation
   * Return the bytes array with the given name.
   *
   * @param a_name the name of the item.
   * @return value the bytes array value of the item.
   *
   * @exception JMSException if the JMS provider fails to getBytes due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public byte[] getBytes(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    byte[] result = null;

    // check for a valid type conversion
    if (value == null)
      result = null;
    else if (value instanceof byte[])
    {
      // return a copy of this array
      byte[] valueCopy = (byte[])value;
      result = new byte[valueCopy.length];
      System.arraycopy(valueCopy, 0, result, 0, valueCopy.length);
    }
    else
      AQjmsError.throwMsgFormatEx(117, null);
    
    return result;
  }

  /**
   * GET Operation
   * Return the char value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the char value of the item.
   *
   * @exception JMSException if the JMS provider fails to getChar due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   * @exception NullPointerException if the value is null.
   */

  public char getChar(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    char result  = (char)0;

    // cannot do conversion to char other than character. so no use 
    // allowing null check.
    if (value instanceof Character) // OK.
      result = ((Character)value).charValue();
    else if (value == null)
      throw new NullPointerException("read a null value as a char");
    else
      AQjmsError.throwMsgFormatEx(117, null);
    return result;
  }

  /**
   * GET Operation
   * Return the double value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the double value of the item.
   *
   * @exception JMSException if the JMS provider fails to getDouble due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public double getDouble(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    double result = 0.0d;

    if (value instanceof Float)
      result = ((Float)value).floatValue();
    else if (value instanceof Double)
      result = ((Double)value).doubleValue();
    else if (value == null || value instanceof String)
      result = Double.valueOf((String)value).doubleValue();
    else
      AQjmsError.throwMsgFormatEx(117, null);
    
    return result;
  }

  /**
   * GET Operation
   * Return the float value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the float value of the item.
   *
   * @exception JMSException if the JMS provider fails to getFloat due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public float getFloat(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    float result = 0.0f;

    if (value instanceof Float)
      result = ((Float)value).floatValue();
    else if (value == null || value instanceof String)
      result = Float.valueOf((String)value).floatValue();
    else
      AQjmsError.throwMsgFormatEx(117, null);
    
    return result;
  }

  /**
   * GET Operation
   * Return the int value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the int value of the item.
   *
   * @exception JMSException if the JMS provider fails to getInt due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public int getInt(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    int result = 0;

    if (value instanceof Byte)
      result = (int)((Byte)value).byteValue();
    else if (value instanceof Short)
      result = (int)((Short)value).shortValue();
    else if (value instanceof Integer)
      result = ((Integer)value).intValue();
    else if (value == null || value instanceof String)
      result = Integer.valueOf((String)value).intValue();
    else
      AQjmsError.throwMsgFormatEx(117, null);
    
    return result;
  }

  /**
   * GET Operation
   * Return the long value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the long value of the item.
   *
   * @exception JMSException if the JMS provider fails to getLong due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public long getLong(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    long result  = 0L;
    
    if (value instanceof Byte)
      result = (long)((Byte)value).byteValue();
    else if (value instanceof Short)
      result = (long)((Short)value).shortValue();
    else if (value instanceof Integer)
      result = (long)((Integer)value).intValue();
    else if (value instanceof Long)
      result = ((Long)value).longValue();
    else if (value == null || value instanceof String)
      result = Long.valueOf((String)value).longValue();
    else
      AQjmsError.throwMsgFormatEx(117, null);
    
    return result;
  }

  /**
   * GET Operation
   * Return the Enumeration of all map names.
   *
   * @return value the Enumeration of all map names.
   *
   * @exception JMSException if the JMS provider fails to getMapNames 
   * due to some internal error.
   */

  @Override
  public Enumeration getMapNames() throws JMSException
  {
    return Collections.enumeration((getMap()).keySet());
  }

  /**
   * GET Operation
   * Return the Object value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the Object value of the item.
   *
   * @exception JMSException if the stored value is of an unsupported type.
   */

  @Override
  public Object getObject(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);

    if ((value != null) && !(value instanceof Boolean) && 
        !(value instanceof Byte) && !(value instanceof Character) &&
        !(value instanceof Double) && !(value instanceof Float) &&
        !(value instanceof Integer) && !(value instanceof Long) &&
        !(value instanceof Short) && !(value instanceof String) &&
        !(value instanceof byte[]))
      AQjmsError.throwEx(122, "Corrupted message");
    return value;
  }

  /**
   * GET Operation
   * Return the short value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the short value of the item.
   *
   * @exception JMSException if the JMS provider fails to getShort due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public short getShort(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    short result = (short)0;
    
    if (value instanceof Byte)
      result = (short)((Byte)value).byteValue();
    else if (value instanceof Short)
      result = ((Short)value).shortValue();
    else if (value == null || value instanceof String)
      result = Short.valueOf((String)value).shortValue();
    else
      AQjmsError.throwMsgFormatEx(117, null);
    
    return result;
  }

  /**
   * GET Operation
   * Return the String value with the given name.
   *
   * @param a_name the name of the item.
   * @return value the String value of the item.
   *
   * @exception JMSException if the JMS provider fails to getString due to
   * some internal error.
   * @exception MessageFormatException if this type conversion is invalid.
   */

  public String getString(String a_name) throws JMSException
  {
    Object value = getMap().get(a_name);
    String result = null;
    
    // Convert objects to string
    if ((value instanceof Integer) || (value instanceof Character) ||
        (value instanceof Long) || (value instanceof Float) ||
        (value instanceof Short) || (value instanceof Byte) ||
        (value instanceof Double) || (value instanceof String) ||
        (value instanceof Boolean))
      result = value.toString();
    else if ((value == null) || (value instanceof String))
      result = (String)value;
    else
      AQjmsError.throwMsgFormatEx(117, null);
    
    return result;
  }

  /**
   * exists operation
   * Indicates if an item exists in a Map message.
   *
   * @param a_name the name of the item to test.
   * @return the value true if the item does exist.
   *
   * @exception JMSException if the JMS provider fails to determine if the 
   * item exists due to some internal error.
   */

  public boolean itemExists(String a_name) throws JMSException
  {
    return getMap().containsKey(a_name);
  }

  /**
   * clears Operation
   * Clears out the message body. Clearing a message's body does not clear
   * its header values or property entries.
   * If this message body was read-only, calling this method leaves the
   * message body is in the same state as an empty body in a newly created 
   * message.
   *
   * @exception JMSException if an error occurs clearing the message body.
   */

  @Override
  public void clearBody() throws JMSException
  {
    if (m_map == null)
      m_map = new HashMap();
    else
      m_map.clear();
    m_dirty = true;
    // Reset mode to read-write
    setAccessMode(2);
  }

  // package-level methods

  // Builds the map message container from the serialized map data and
  // records whether the LOB has to be written later.
  @Override
  OracleData getMessageCont(AQjmsSession a_session,
			    boolean a_lobStagingRequired, 
                            boolean a_generic ) throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.getMessageCont","entry");
    AQjmsMapMessage_C message = null;
    // Ensure raw data is up to date.
    updateBytesDataFromMap();
    message = new AQjmsMapMessage_C();
    
    boolean[] writeLobLater = new boolean[1];
    m_tempLob = AQjmsUtil.populateBytesContainer(message, 3,
		   this.header_ext, m_bytesData, 
           a_session, a_lobStagingRequired,
		   writeLobLater, a_generic);
    this.setWriteLobLater(writeLobLater[0]);

    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.getMessageCont","exit");

    return (OracleData)message;            
  }

  @Override
  AQjmsGenMessage_C getGenMessageCont(AQjmsSession a_session, 
                                      boolean a_lobStagingRequired,
                                      boolean a_generic) 
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.getGenMessageCont","entry");

    AQjmsGenMessage_C message = null;

    // Fill the container
    updateBytesDataFromMap();
    message = new AQjmsGenMessage_C();

    boolean[] writeLobLater = new boolean[1];
    m_tempLob = AQjmsUtil.populateBytesContainer(message, 
	    3,
	    this.header_ext, m_bytesData, a_session, a_lobStagingRequired,
	    writeLobLater, a_generic);
    this.setWriteLobLater(writeLobLater[0]);

    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.getGenMessageCont","exit");
    return message;
  }

  @Override
  void writeLob(AQjmsSession a_session, String a_oracleVersion,  
                       byte[] a_bytesData, boolean a_lobStagingRequired) 
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsMapmessage.writeLob","entry");

    if (this.m_writeLobLater)
      AQjmsUtil.writeBlob(this.m_bytesData, a_session, a_oracleVersion, a_bytesData, a_lobStagingRequired);

    AQjmsOracleDebug.trace(4, "AQjmsMapmessage.writeLob", "exit");
  }

  //private methods

  /**
   * read byte array or blob
   * Used by constructor from ADT.
   * ------------------
   */
  private void readMapMessageContainer(AQjmsMapMessage_C a_container)
    throws JMSException 
  {
    try {
       m_bytesData = AQjmsUtil.getBytesData(a_container.getBytesLen(),
              a_container.getBytesLob(),a_container.getBytesRaw());
    } catch (SQLException e) {
      throw new AQjmsException(e);
    }
    if (m_bytesData == null)
      m_bytesData = new byte[0];
  }

  /**
   * read byte array or blob
   * Used by constructor from ADT.
   * used for AQjmsMessage
   * ------------------
   */
  private void readGenMessageContainer(AQjmsGenMessage_C a_container)
    throws JMSException
  {
    try {
      m_bytesData = AQjmsUtil.getBytesData(a_container.getBytesLen(),
      a_container.getBytesLob(),a_container.getBytesRaw());
    } catch (SQLException e) {
      throw new AQjmsException(e);
    }
    if (m_bytesData == null)
      m_bytesData = new byte[0];
  }

  /**
   * Update m_bytesData from m_map if
   * m_dirty is set.
   * ------------------
   */
  private void updateBytesDataFromMap() throws JMSException
  {
    if (m_dirty)
    {
      // User has modified data.
      // Update m_bytesData;
      m_bytesData = convertHashMapToByteArray(m_map);
      m_dirty     = false;
    }
  }

  private Map getMap() throws JMSException
  {
    if (m_map == null)
    {
      // First time map has been created.
      // Build HashMap from m_bytesData.
      m_map = convertByteArrayToHashMap(this.m_bytesData);
    }
    return m_map;
  }

  /**
   * convert Hashmap to bytes array.
   *
   * @param a_thisHashMap the Hashmap that represents this message.
   *        this hash map is constructed by the user by putting
   *        values into it.
   * @return byte[]
   * --------------------
   */
  private static byte[] convertHashMapToByteArray(HashMap a_thisHashMap)
    throws JMSException 
  {
    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertHashMapToByteArray","entry");
    byte[] bytesData = null;
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(bos);
      oos.writeObject(a_thisHashMap);
      bytesData = bos.toByteArray();
    } catch (IOException ex) {
      AQjmsOracleDebug.traceEx(3,"AQjmsMapMessage.convertHashMapToByteArray IO",ex);
      AQjmsError.throwEx(157,ex);
    }
    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertHashMapToByteArray","exit");
    return bytesData;
  }

  /**
   * convert bytes array (serialized form of the map
   * associated with a MapMessage) to a hashmap.
   * Called when the map is first accessed.
   *
   * @param a_byteArray the byte array that represents this message.
   *          it could be null if user did not set anything.
   * @return the deserialized hashmap corresponding
   *          to the MapMessage.
   * ------
   */
  private static HashMap convertByteArrayToHashMap(byte[] a_byteArray)
    throws JMSException
  {
    HashMap hr = null;
    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertByteArrayToHashMap","entry");
    
    if (a_byteArray == null)
      a_byteArray = new byte[0];

    try
    {

    if (a_byteArray.length == 0)
    {
      // Empty container. Create a new hashmap
      hr = new HashMap();
    }
    else
    {
	ByteArrayInputStream bis = new ByteArrayInputStream(a_byteArray);
	ObjectInputStream ois = new ObjectInputStream(bis);
	ois.setObjectInputFilter(BODY_FILTER);
	Object obj = ois.readObject();

	if (obj instanceof java.util.Hashtable)
	{
	  hr= new HashMap(((Hashtable)obj));
	}
	else
	  // If we get here then the Object is in right form.
	  hr = (HashMap)obj;
	
    }
    }
    catch (java.lang.ClassNotFoundException ex)
    {
      AQjmsOracleDebug.traceEx(3,"AQjmsMapMessage.convertByteArrayToHashMap CNF",ex);
      AQjmsError.throwEx(109,ex);
    }
    catch (InvalidClassException e) 
    {
      AQjmsOracleDebug.traceEx(3,"AQjmsMapMessage.convertByteArrayToHashMap ICE",e);
      AQjmsError.throwEx(156,e);
    }
    catch (IOException ex) 
    {
      AQjmsOracleDebug.traceEx(3,"AQjmsMapMessage.convertByteArrayToHashMap IO",ex);
      AQjmsError.throwEx(157,ex);
    }
    AQjmsOracleDebug.trace(4, "AQjmsMapMessage.convertByteArrayToHashMap","exit");

    return hr;
  }

  // Overridden from AQjmsMessage

  @Override
  byte[] getBytesCont() throws JMSException
  {
    updateBytesDataFromMap();
    return this.m_bytesData;
  }

}
