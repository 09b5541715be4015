// Stand-in value class behind the database driver's AQMessage interface.
package standin.types;

import oracle.jdbc.OracleStruct;
import oracle.jdbc.aq.AQMessage;
import oracle.jdbc.aq.AQMessageProperties;
import oracle.sql.ANYDATA;

/**
 * A plain message: properties, one payload (a struct or an ANYDATA; setting one clears the
 * other) and the message id, which the stand-in database sets with {@link #setMessageId}.
 */
public class AQMessageImpl implements AQMessage
{
  private final AQMessageProperties properties;
  private OracleStruct structPayload;
  private ANYDATA anydataPayload;
  private byte[] messageId;

  /** A message with the given properties (a fresh default set when null). */
  public AQMessageImpl(AQMessageProperties properties)
  {
    this.properties = (properties != null) ? properties : new AQMessagePropertiesImpl();
  }

  @Override
  public void setPayload(OracleStruct payload)
  {
    this.structPayload = payload;
    this.anydataPayload = null;
  }

  @Override
  public void setPayload(ANYDATA payload)
  {
    this.anydataPayload = payload;
    this.structPayload = null;
  }

  @Override
  public boolean isSTRUCTPayload()
  {
    return structPayload != null;
  }

  @Override
  public OracleStruct getStructPayload()
  {
    return structPayload;
  }

  @Override
  public boolean isANYDATAPayload()
  {
    return anydataPayload != null;
  }

  @Override
  public ANYDATA getANYDATAPayload()
  {
    return anydataPayload;
  }

  public void setMessageId(byte[] id)
  {
    this.messageId = (id == null) ? null : id.clone();
  }

  @Override
  public byte[] getMessageId()
  {
    return (messageId == null) ? null : messageId.clone();
  }

  @Override
  public AQMessageProperties getMessageProperties()
  {
    return properties;
  }
}
