/*
 * Maps Oracle's SQL object type _SQL_NAME, whose five attributes in order are name, type, string
 * value, number value and Java type. The values live in _struct. Setters write both a private
 * field and the struct attribute, but getters and toJDBCObject read only the struct. create either
 * shares the struct of another AQjmsProperty through shallowCopy or wraps an OracleStruct read
 * from the database. The two integer getters accept a BigDecimal or an Integer attribute, because
 * a value read back from the database may be a BigDecimal.
 */
package oracle.jms;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.internal.ObjectData;


public class AQjmsProperty
  implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory, ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_USERPROPERTY";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.STRUCT;

  oracle.jpub.runtime.OracleDataMutableStruct _struct;

  /**
   * java.sql.Types codes for the five attributes, in order: VARCHAR, INTEGER, VARCHAR, NUMERIC,
   * INTEGER.
   */
  static int[] _sqlType =  { 12,4,12,2,4 };
  /**
   * One factory slot per attribute. The array is created with all five entries null.
   */
  static OracleDataFactory[] _factory = new OracleDataFactory[5];

  private String name;
  private Integer type;
  private String strValue;
  private BigDecimal numValue;
  private Integer javaType;

  static final AQjmsProperty _AQjmsPropertyFactory = new AQjmsProperty();

  public static OracleDataFactory getFactory()
  {
    return _AQjmsPropertyFactory;
  }

  /* constructor */
  public AQjmsProperty()
  {
    // A new instance starts with all five attributes null until the setters fill them.
    _struct = new oracle.jpub.runtime.OracleDataMutableStruct(new Object[5], _sqlType, _factory);
  }

  /* OracleData interface */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    // The attributes come from _struct through the getters, so an instance built by create sends
    // the values it was read with.
    Object[] attr = new Object[5];

    attr[0] = getName();
    attr[1] = getType();
    attr[2] = getStrValue();
    attr[3] = getNumValue();
    attr[4] = getJavaType();

    OracleStruct s =
      (OracleStruct) conn.createStruct(_SQL_NAME, attr);
    return s;
  }

  /* OracleDataFactory interface */
  public OracleData create(Object jdbcValue, int sqlType) throws SQLException
  {
    if (jdbcValue == null) return null;
    AQjmsProperty a = new AQjmsProperty();
    // Passing an AQjmsProperty copies only its struct reference, so both objects then share one
    // _struct, and a later setter on either changes what both send.
    if (jdbcValue instanceof AQjmsProperty)
      a.shallowCopy((AQjmsProperty)jdbcValue);
    else
      a._struct = new oracle.jpub.runtime.OracleDataMutableStruct((oracle.jdbc.OracleStruct)jdbcValue, _sqlType, _factory);
    return a;
  }

  /* get/set routines */
  void shallowCopy(AQjmsProperty original) throws SQLException
  {
    _struct = original._struct;
  }

  public String getName() throws SQLException
  {
    return (String) _struct.getAttribute(0);
  }

  public void setName(String name) throws SQLException
  {
    // Both the field and the struct attribute are set; toJDBCObject and getName read the struct.
    this.name = name;
    _struct.setAttribute(0,name);
  }

  public Integer getType() throws SQLException
  {
    Integer type = null;
    
    try {

      Object myobj = _struct.getAttribute(1);
      if (myobj instanceof BigDecimal)
          {
        BigDecimal temp = (BigDecimal) myobj;
        // intValue drops any fraction, so a stored NUMBER of 3.7 would come back as type 3.
        type = temp.intValue();
          } else {
              type = (Integer) myobj;
      }

    }
    catch (NullPointerException e){}
    return type;
  }

  public void setType(Integer type) throws SQLException
  {
    this.type = type;
    _struct.setAttribute(1,type);
  }

  public String getStrValue() throws SQLException
  {
	String strValue = null;
	
	try{
	// As in getType, a NullPointerException while reading the attribute gives null rather than an
	// error.
	strValue = (String) _struct.getAttribute(2);
	}
	catch(NullPointerException e){}

    return strValue;
  }

  public void setStrValue(String strValue) throws SQLException
  {
    this.strValue = strValue;
    _struct.setAttribute(2,strValue);
  }

  public BigDecimal getNumValue() throws SQLException
  {
  BigDecimal numValue = null;

	try {
		numValue = (BigDecimal) _struct.getAttribute(3);
	}
	catch (NullPointerException e){}

    return numValue;
  }

  public void setNumValue(BigDecimal numValue) throws SQLException
  {
    this.numValue = numValue;
    _struct.setAttribute(3,numValue);
  }

  public Integer getJavaType() throws SQLException
  {
    Integer javaType = null;

    try {
        Object myobj = _struct.getAttribute(4);
        if (myobj instanceof BigDecimal)
        {
        BigDecimal temp = (BigDecimal) myobj;
        // Same BigDecimal-or-Integer handling as getType, for the fifth attribute.
        javaType = temp.intValue();
        } else {
              javaType = (Integer) myobj;
        }

       }
        catch (NullPointerException e){}
    
    return javaType;
  }

  public void setJavaType(Integer javaType) throws SQLException
  {
    this.javaType = javaType;
    _struct.setAttribute(4,javaType);
  }

}
