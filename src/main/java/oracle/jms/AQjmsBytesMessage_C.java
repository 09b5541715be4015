/*
 * Maps the database object type SYS.AQ$_JMS_BYTES_MESSAGE to a Java object with four positional
 * attributes (message header, byte count, raw bytes and a BLOB), all held in one
 * OracleDataMutableStruct. A static instance acts as the driver's factory: create wraps a struct
 * read from the database, and toJDBCObject rebuilds a struct from the getters. Every accessor
 * reads or writes _struct by the same index that _sqlType assigns to it.
 */
package oracle.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQjmsBytesMessage_C implements OracleData, OracleDataFactory, ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_BYTES_MESSAGE";
  
  public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
  OracleDataMutableStruct                       _struct;
  /**
   * The index of each entry fixes the attribute order: 0 header, 1 length, 2 raw bytes, 3 BLOB;
   * toJDBCObject and the accessors rely on these positions.
   */
  static int[]                                  _sqlType = 
                                                         { OracleTypes.STRUCT, 
                                                           OracleTypes.INTEGER, 
                                                           OracleTypes.BINARY, 
                                                           OracleTypes.BLOB };
  /**
   * Only slot 0 gets a factory, so the header is turned into an AQjmsMessageHeaderExt; the null
   * slots leave the other attributes as plain JDBC values.
   */
  static OracleDataFactory[]                    _factory = new OracleDataFactory[4];
  static
  {
                                                      _factory[0] = AQjmsMessageHeaderExt.getFactory();
  }
  public static OracleDataFactory getFactory(){
                                                      return _AQjmsBytesMessage_CFactory;
  }

  /* constructor */
  public AQjmsBytesMessage_C()
  {
    _struct = new OracleDataMutableStruct(new Object[ 4 ], _sqlType, _factory);
  }

  public Object toJDBCObject(Connection jdbc_connection) throws SQLException {
    Object[] array = new Object[4];
    array[0] = this.getHeader();
    array[1] = this.getBytesLen();
    array[2] = this.getBytesRaw();
    array[3] = this.getBytesLob();
    // The array order must match the attribute order of the database type, since createStruct
    // fills the attributes by position.
    return jdbc_connection.createStruct(_SQL_NAME, array);
  }
  
  //shallow clone
  public OracleData create(Object d, int sqlType) throws SQLException
  {
    if (d == null)
      return null;
    AQjmsBytesMessage_C o = new AQjmsBytesMessage_C();
    // Another wrapper's struct is shared, not copied, so a setter called on either object is seen
    // by both.
    if (d instanceof AQjmsBytesMessage_C)
      o.shallowCopy((AQjmsBytesMessage_C) d);
    else
    {
      // Any other non-null input is cast to OracleStruct, so another type fails with
      // ClassCastException.
      o._struct = new OracleDataMutableStruct((OracleStruct) d, _sqlType, _factory);
    }
    return o;
  }
  void shallowCopy(AQjmsBytesMessage_C other) throws SQLException
  {
    _struct = other._struct;
  }
  /**
   * Static fields are initialized in textual order, so this instance is built after _sqlType and
   * _factory exist; placed above them, the constructor would receive nulls.
   */
  static final AQjmsBytesMessage_C _AQjmsBytesMessage_CFactory = new AQjmsBytesMessage_C();

  // accessor methods
  public AQjmsMessageHeaderExt getHeader() throws SQLException
  {
    return (AQjmsMessageHeaderExt) _struct.getAttribute(0);
  }
  
  public void setHeader(AQjmsMessageHeaderExt header) throws SQLException
  {
    _struct.setAttribute(0, header);
  }
  
  /**
   * return bytes length as int
   *
   */
  public Integer getBytesLen() throws SQLException
  {
    Object o = _struct.getAttribute(1);

    // The length may arrive as a BigDecimal; intValue drops any fraction, so 12.0 becomes 12.
    if (o instanceof BigDecimal) {
      return ((BigDecimal)o).intValue();
    }
    else {
      // Any other value is cast to Integer, and a null attribute is returned as null.
      return (Integer)o;
    }
  }
  
  public void setBytesLen(Integer bytesLen) throws SQLException 
  {
    _struct.setAttribute(1, bytesLen);
  }

  public byte[] getBytesRaw() throws SQLException
  {
    return (byte[]) _struct.getAttribute(2);
  }
  
  public void setBytesRaw(byte[] bytesRaw) throws SQLException 
  {
    _struct.setAttribute(2, bytesRaw);
  }

  public OracleBlob getBytesLob() throws SQLException
  {
    return (OracleBlob) _struct.getAttribute(3);
  }
  
  public void setBytesLob(OracleBlob bytesLob) throws SQLException 
  {
    _struct.setAttribute(3, bytesLob);
  }
}
