/*
 * Wraps a database REF to a SYS.AQ$_JMS_HEADER object, reading the referenced header through the
 * header factory and writing a header back through the same ref.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleRef;
import oracle.jdbc.OracleTypes;

public class AQjmsMessageHeaderExtRef implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
  public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_HEADER";
  public static final int _SQL_TYPECODE = OracleTypes.REF;
  
  OracleRef _ref;
  
  public static oracle.jdbc.OracleDataFactory getFactory()
  {
    return _AQjmsMessageHeaderExtRefFactory;
  }
  
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _ref;
  }
  
  public oracle.jdbc.OracleData create(Object _jdbc_d, int _jdbc_sqlType) throws SQLException
  {
    if (_jdbc_d == null) return null;
    AQjmsMessageHeaderExtRef _aqjms_ref = new AQjmsMessageHeaderExtRef();
    _aqjms_ref._ref = (OracleRef)_jdbc_d;
    return _aqjms_ref;
  }
  
  public AQjmsMessageHeaderExt getValue() throws SQLException
  {
    // Dereferences the ref and decodes the struct with the header factory. That create ignores the
    // REF type code passed to it, and a null referent gives null.
    return (AQjmsMessageHeaderExt)(AQjmsMessageHeaderExt.getFactory().create(_ref.getObject(), OracleTypes.REF));
  }
  
  public void setValue(AQjmsMessageHeaderExt c) throws SQLException
  {
    _ref.setObject(c);
  }
  
  static final AQjmsMessageHeaderExtRef _AQjmsMessageHeaderExtRefFactory = new AQjmsMessageHeaderExtRef();
}
