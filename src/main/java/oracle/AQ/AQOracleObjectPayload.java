/*
 * Wraps a single object-typed queue payload, held in exactly one of five JDBC object
 * representations at a time. The constructors and setPayloadData each store one value and null the
 * other four, so the holder never mixes kinds. getPayloadData returns whichever slot is filled.
 * The package-level getters let callers test which representation is present by checking which one
 * comes back non-null.
 */
package oracle.AQ;

import java.sql.SQLData;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleStruct;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

public class AQOracleObjectPayload implements AQObjectPayload
{
    /**
     * At most one of these five fields is non-null after any constructor or setPayloadData call,
     * and every reader depends on that.
     */
    private OracleStruct   obj_str_data;
    private SQLData        obj_sql_data;
    private CustomDatum    obj_cust_data;
    private ORAData        obj_ora_data;
    private OracleData     obj_oracle_data;

    /**
     * Passing null here, or to any of the typed constructors, leaves all five slots null, so
     * getPayloadData then returns null.
     */
    public AQOracleObjectPayload(OracleStruct data)
    {
      this.obj_str_data = data;
      this.obj_sql_data = null;
      this.obj_cust_data  = null;
      this.obj_ora_data  = null;
      this.obj_oracle_data = null;
    }

    public AQOracleObjectPayload(SQLData data)
    {
      this.obj_str_data = null;
      this.obj_sql_data = data;
      this.obj_cust_data  = null;
      this.obj_ora_data  = null;
      this.obj_oracle_data = null;
    }

    public AQOracleObjectPayload(CustomDatum data)
    {
      this.obj_str_data = null;
      this.obj_sql_data = null;
      this.obj_cust_data  = data;
      this.obj_ora_data  = null;
      this.obj_oracle_data = null;
    }
    
    public AQOracleObjectPayload(ORAData data)
    {
      this.obj_str_data = null;
      this.obj_sql_data = null;
      this.obj_cust_data  = null;
      this.obj_ora_data  = data;
      this.obj_oracle_data = null;
    }
    
    public AQOracleObjectPayload(OracleData data)
    {
      this.obj_str_data = null;
      this.obj_sql_data = null;
      this.obj_cust_data  = null;
      this.obj_ora_data  = null;
      this.obj_oracle_data = data;
    }
    
    /**
     * Creates an empty payload that stays empty until setPayloadData is called.
     */
    public AQOracleObjectPayload()
    {
      this.obj_str_data = null;
      this.obj_sql_data = null;
      this.obj_cust_data  = null;
      this.obj_ora_data  = null;
      this.obj_oracle_data = null;
    }
    
    /**
     * Picks the slot by testing the object's runtime type in this order: CustomDatum, ORAData,
     * OracleData, SQLData, OracleStruct. A null argument is reported through
     * AQUtil.throwAQEx(104), a failed class lookup through code 109, and a type matching none of
     * the five through code 195.
     */
    public void setPayloadData(Object data) throws AQException
    {
      Class theClass = null;
      if(data == null)
         AQUtil.throwAQEx(104);

      try
      {
         theClass = Class.forName("oracle.sql.CustomDatum");
      }
      catch(Exception ex)
      {
         AQUtil.throwAQEx(109);
      }

      // The first matching type wins. For example, an object implementing both CustomDatum and
      // SQLData is stored as CustomDatum and never reaches the SQLData test.
      if(theClass.isInstance(data))
      {
        AQOracleDebug.trace(5,
                           "AQOracleObjectPayload.setPayloadData","CustomDatum");
        this.obj_cust_data = (CustomDatum)data;
        this.obj_ora_data = null;
        this.obj_str_data = null;
        this.obj_sql_data = null;
        this.obj_oracle_data = null;
        return;
      }
              
      try
      {
           theClass = Class.forName("oracle.sql.ORAData");
      }
      catch(Exception ex)
      {
           AQUtil.throwAQEx(109);
      }

      if(theClass.isInstance(data))
      {
       AQOracleDebug.trace(5,
                          "AQOracleObjectPayload.setPayloadData","ORAData");
        this.obj_ora_data =  (ORAData)data;
        this.obj_cust_data = null;
        this.obj_str_data = null;                                   
        this.obj_sql_data = null;
        this.obj_oracle_data = null;

        return;
      }

      try
      {
           theClass = Class.forName("oracle.jdbc.OracleData");
      }
      catch(Exception ex)
      {
           AQUtil.throwAQEx(109);
      }

      if(theClass.isInstance(data))
      {
       AQOracleDebug.trace(5,
                          "AQOracleObjectPayload.setPayloadData","OracleData");
        this.obj_oracle_data = (OracleData)data;
        this.obj_ora_data = null;
        this.obj_cust_data = null;                                   
        this.obj_str_data = null;
        this.obj_sql_data = null;

        return;
      }

      try
      {
           theClass = Class.forName("java.sql.SQLData");
      }
      catch(Exception ex)
      {
           AQUtil.throwAQEx(109);
      }

      if(theClass.isInstance(data))
      {
       AQOracleDebug.trace(5,
                          "AQOracleObjectPayload.setPayloadData","SQLData");

        this.obj_sql_data = (SQLData)data;
        this.obj_str_data = null;
        this.obj_cust_data = null;
        this.obj_ora_data = null;
        this.obj_oracle_data = null;
                                           
        return;
      }

      try
      {
           theClass = Class.forName("oracle.jdbc.OracleStruct");
      }
      catch(Exception ex)
      {
           AQUtil.throwAQEx(109);
      }

      // This is the last candidate type, so anything that is not an OracleStruct falls through to
      // error 195.
      if(theClass.isInstance(data))
      {
       AQOracleDebug.trace(5,
                          "AQOracleObjectPayload.setPayloadData","OracleStruct  "+data);
        this.obj_str_data = (OracleStruct) data;
        this.obj_sql_data = null;
        this.obj_cust_data = null;
        this.obj_ora_data = null;
        this.obj_oracle_data = null;
      }
      else
      {
         AQUtil.throwAQEx(195);
      }
  }
  
  /**
   * Checks the slots in the order CustomDatum, ORAData, SQLData, OracleStruct, OracleData. Because
   * at most one slot is filled, the order only matters for which check finds it. It returns null
   * when nothing has been stored.
   */
  public Object getPayloadData() throws AQException
  {
    if(this.obj_cust_data != null)
     return this.obj_cust_data;
    if(this.obj_ora_data != null)
      return this.obj_ora_data;
    if(this.obj_sql_data != null)
      return this.obj_sql_data;
    if(this.obj_str_data != null)
      return this.obj_str_data;
    if(this.obj_oracle_data != null)
      return this.obj_oracle_data;

    return null;     
  }

  /**
   * Each of these getters returns its own slot, which is null unless that slot's representation is
   * the one stored.
   */
  SQLData getSqlData()
  {
    return obj_sql_data;
  }

  CustomDatum getCustomDatum()
  {
    return obj_cust_data;
  }

  ORAData getORAData()
  {
    return obj_ora_data;
  }
  OracleStruct getStruct()
  {
    return obj_str_data;
  }

  OracleData getOracleData()
  {
    return obj_oracle_data;
  }
}
