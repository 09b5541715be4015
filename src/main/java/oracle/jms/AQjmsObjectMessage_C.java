/*
 * Wraps a four-attribute database object (header, byte length, raw bytes, blob) so JDBC can read
 * and bind it as a typed value. A mutable struct holds the attributes, and the accessors read and
 * write them by position 0 to 3. create turns a fetched struct, or another container, into a new
 * container, and toJDBCObject rebuilds a database struct from the accessors.
 */
package oracle.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

/*
   DESCRIPTION
    Container for the SYS.AQ$_JMS_OBJECT_MESSAGE object type
*/

public class AQjmsObjectMessage_C
   implements OracleData, OracleDataFactory, ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_OBJECT_MESSAGE";
  public static final int _SQL_TYPECODE = 2002;

  /**
   * One type code per attribute position, in the same order as the accessor indices; the struct
   * uses them to convert each attribute.
   */
  static int[] _sqlType =  { 2002,4,-2,2004,};
  /**
   * Only slot 0 is filled, by the static block, so only the header attribute is built through a
   * factory.
   */
  static OracleDataFactory[] _factory = new OracleDataFactory[4];
  
  public static OracleDataFactory getFactory()
  {
    // The shared instance only acts as a factory; create always builds a new container, so this
    // instance's struct is never handed out.
    return _AQjmsObjectMessage_CFactory;
  }
  /* struct holding the attributes */
  OracleDataMutableStruct _struct;
  
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    // Array order must match the attribute order of the database type and the accessor indices.
    Object[] os = new Object[4];
    os[0] = getHeader();
    os[1] = getBytesLen();
    os[2] = getBytesRaw();
    os[3] = getBytesLob();
    return conn.createStruct(_SQL_NAME, os);
  }

  public OracleData create(Object o, int i) throws SQLException
  {
    if (o == null) return null;
    AQjmsObjectMessage_C c = new AQjmsObjectMessage_C();
    if (o instanceof AQjmsObjectMessage_C)
    {
      // Copying shares the struct, so later setter calls through either container are seen by
      // both.
      c.shallowCopy((AQjmsObjectMessage_C) o); return (OracleData) c;
    }
    c._struct = new OracleDataMutableStruct((OracleStruct) o, _sqlType, _factory);
    return (OracleData) c;
  }

  void shallowCopy(AQjmsObjectMessage_C copyFrom) throws SQLException
  {
    _struct = copyFrom._struct;
  }

  public AQjmsObjectMessage_C()
  {
    _struct = new OracleDataMutableStruct(new Object[4], _sqlType, _factory);
  }

  /* accessor methods */
  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt) _struct.getAttribute(0);
  }

  public void setHeader(AQjmsMessageHeaderExt HEADER ) throws SQLException
  {
    _struct.setAttribute(0, HEADER);
  }

  public Integer getBytesLen() throws SQLException
  {
     Object tempObj = _struct.getAttribute(1);
     Integer temp=null;

     // A number fetched as BigDecimal is narrowed with intValue, so 12.0 gives 12; otherwise a
     // plain cast, under which null stays null.
     if( tempObj instanceof BigDecimal)
        temp = (Integer)((BigDecimal)tempObj).intValue();
     else
        temp = (Integer)tempObj;

     return temp;
  }

  public void setBytesLen(Integer BYTES_LEN ) throws SQLException
  {
    _struct.setAttribute(1, BYTES_LEN);
  }

  public byte[] getBytesRaw() throws SQLException
  {

    return (byte[]) _struct.getAttribute(2);
  }

  public void setBytesRaw(byte[] BYTES_RAW) throws SQLException
  {
    _struct.setAttribute(2, BYTES_RAW);
  }

  public oracle.jdbc.OracleBlob getBytesLob() throws SQLException
  {
    return (oracle.jdbc.OracleBlob) _struct.getAttribute(3);
  }

  public void setBytesLob(oracle.jdbc.OracleBlob BYTES_LOB) throws SQLException
  {
    _struct.setAttribute(3, BYTES_LOB);
  }

  /* static constructor */
  static
  {
    // Runs before the shared factory instance below is created, so that instance's struct already
    // sees the header factory.
    _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }

  /* _AQjmsObjectMessage_CFactory Constructor */
  static final AQjmsObjectMessage_C _AQjmsObjectMessage_CFactory = new AQjmsObjectMessage_C();
}
