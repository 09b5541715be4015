// Stand-in value class behind the database driver's OracleStruct interface.
package standin.types;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import oracle.jdbc.OracleStruct;
import oracle.jdbc.OracleTypeMetaData;
import oracle.jdbc.OracleTypes;
import oracle.sql.Datum;

/**
 * An object-type value held in memory: the SQL type name and the attribute values in
 * attribute order. It is a {@link Datum} because the library casts struct payloads to one.
 * Attributes are held as given (Java values such as String, Integer, BigDecimal, byte[],
 * Timestamp, LOBs, nested structs or the library's own object wrappers).
 */
public class StructImpl extends Datum implements OracleStruct
{
  private final String sqlTypeName;
  private final Object[] attributes;
  private final Map<String, Class<?>> typeMap;

  /** A struct without a type map: {@link #toJdbc()} returns the struct itself. */
  public StructImpl(String sqlTypeName, Object[] attributes)
  {
    this(sqlTypeName, attributes, null);
  }

  /**
   * @param typeMap the creating connection's type map (may be null); {@link #toJdbc()} uses it
   *                to turn the struct into the Java class registered for its type name
   */
  public StructImpl(String sqlTypeName, Object[] attributes, Map<String, Class<?>> typeMap)
  {
    this.sqlTypeName = sqlTypeName;
    this.attributes = (attributes == null) ? new Object[0] : attributes.clone();
    this.typeMap = typeMap;
  }

  @Override
  public String getSQLTypeName()
  {
    return sqlTypeName;
  }

  /** The attribute values as held (a copy of the array), without type-map conversion. */
  @Override
  public Object[] getAttributes()
  {
    return attributes.clone();
  }

  /** The attribute values, each nested struct turned into the class {@code map} registers for it. */
  @Override
  public Object[] getAttributes(Map<String, Class<?>> map) throws SQLException
  {
    Object[] out = new Object[attributes.length];
    for (int i = 0; i < out.length; i++)
      out[i] = TypeMaps.toJava(attributes[i], map);
    return out;
  }

  /** Type information: the type code is {@link OracleTypes#STRUCT}. */
  @Override
  public OracleTypeMetaData getOracleMetaData()
  {
    return () -> OracleTypes.STRUCT;
  }

  /** The Java object the type map registers for this type, or this struct when there is none. */
  @Override
  public Object toJdbc() throws SQLException
  {
    return TypeMaps.toJava(this, typeMap);
  }

  @Override
  public String toString()
  {
    return sqlTypeName + Arrays.toString(attributes);
  }
}
