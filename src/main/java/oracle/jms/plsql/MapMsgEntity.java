package oracle.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * A map message body for the PL/SQL handlers, in the format of oracle.jms.AQjmsMapMessage: a
 * Java-serialized HashMap (a serialized Hashtable is accepted too; a null or empty body is an
 * empty map). The map can always be read and written.
 */
class MapMsgEntity
{
  private HashMap<String, Object> m_map;

  /**
   * Deserialization resolves only these class names, so any other class in the body fails before
   * it is instantiated. "[B" is the JVM name of byte[]. java.lang.Number must be listed because
   * the serialized Integer, Long and the rest carry their superclass's descriptor. A new value
   * type stored in maps must be added here or bodies holding it will not load.
   */
  private static final Set<String> ALLOWED_CLASSES = new HashSet<String>(Arrays.asList(
    "java.util.HashMap", "java.util.Hashtable", "java.lang.String", "java.lang.Number",
    "java.lang.Boolean", "java.lang.Byte", "java.lang.Short", "java.lang.Character",
    "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double", "[B"));

  @SuppressWarnings("unchecked")
  MapMsgEntity(byte[] body) throws IOException, ClassNotFoundException
  {
    // A missing body gives an empty map, so a new entity needs no bytes.
    if (body == null || body.length == 0)
      m_map = new HashMap<String, Object>();
    else
    {
      ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(body))
      {
        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
        {
          // The check runs for every class descriptor in the stream, including nested values.
          if (!ALLOWED_CLASSES.contains(desc.getName()))
            throw new InvalidClassException(desc.getName(), "Class not allowed in a map message body");
          return super.resolveClass(desc);
        }
      };
      Object obj = ois.readObject();
      // A Hashtable is copied into a HashMap, so flush() always writes a HashMap. Any other
      // allowed top-level object, such as a bare String, fails the cast with ClassCastException.
      if (obj instanceof Hashtable)
        m_map = new HashMap<String, Object>((Hashtable<String, Object>)obj);
      else
        m_map = (HashMap<String, Object>)obj;
    }
  }

  /**
   * The whole map is serialized each time, giving a complete body the constructor can read back.
   */
  byte[] flush() throws IOException
  {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bos);
    oos.writeObject(m_map);
    oos.flush();
    return bos.toByteArray();
  }

  int size()
  {
    return m_map.size();
  }

  boolean itemExists(String name)
  {
    return m_map.containsKey(name);
  }

  String[] getNames()
  {
    return m_map.keySet().toArray(new String[0]);
  }

  /**
   * At most maxLen names from the zero-based position startIndex in the order of getNames();
   * totalLen[0] gets the number of all names.
   */
  String[] getNames(int maxLen, int startIndex, int[] totalLen)
  {
    String[] all = getNames();
    totalLen[0] = all.length;
    if (startIndex < 0)
      throw new IndexOutOfBoundsException("startIndex " + startIndex);
    // The count is clamped, so a start at or past the end gives an empty array. With 5 names and
    // maxLen 10, start 3 gives 2 names and start 7 gives 0. A negative maxLen also gives 0.
    int count = Math.max(0, Math.min(maxLen, all.length - startIndex));
    String[] names = new String[count];
    if (count > 0)
      System.arraycopy(all, startIndex, names, 0, count);
    return names;
  }

  /**
   * The stored value as it is; null for a missing name.
   */
  Object get(String name)
  {
    return m_map.get(name);
  }

  /**
   * The stored value converted to the JMS type code (TypeConversion.jmsConvert); null for a
   * missing name or a null value.
   */
  Object get(String name, int type) throws TypeConversionException
  {
    Object obj = m_map.get(name);
    if (obj == null)
      return null;
    return TypeConversion.jmsConvert(obj, type);
  }

  void set(String name, Object value)
  {
    // Only the name is checked. A null value is stored, and get then returns null just as for a
    // missing name.
    if (name == null || name.equals(""))
      throw new IllegalArgumentException("Illegal attempt to set null or empty name in MapMessage.");
    m_map.put(name, value);
  }
}
