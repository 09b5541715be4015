package oracle.AQ;

/**
 * A message of the AQ API as built by AQOracleQueue: createMessage makes one with an empty
 * payload of the queue's kind, and dequeue makes one from the values returned. It holds exactly
 * one payload, RAW or object.
 */
public class AQOracleMessage implements AQMessage
{
  /**
   * Payload kind, the same codes as AQOracleQueue's payload type: 1 object, 2 RAW.
   */
  private int payload_type;

  private AQRawPayload raw_payload;
  private AQObjectPayload obj_payload;
  private AQMessageProperty property;

  /**
   * Null until set after an enqueue or a dequeue.
   */
  private byte[] message_id;

  /**
   * A message with a RAW payload.
   */
  AQOracleMessage(int type, AQRawPayload payload, AQMessageProperty prop)
  {
    // The type is taken as given. The constructor chosen, not the type, decides which payload is
    // set, so callers must pass a matching type.
    payload_type = type;
    raw_payload = payload;
    obj_payload = null;
    property = prop;
    message_id = null;
  }

  /**
   * A message with an object payload.
   */
  AQOracleMessage(int type, AQObjectPayload payload, AQMessageProperty prop)
  {
    payload_type = type;
    raw_payload = null;
    obj_payload = payload;
    property = prop;
    message_id = null;
  }

  public AQMessageProperty getMessageProperty()
  {
    return property;
  }

  public AQRawPayload getRawPayload()
  {
    return raw_payload;
  }

  public AQObjectPayload getObjectPayload()
  {
    return obj_payload;
  }

  public byte[] getMessageId()
  {
    return message_id;
  }

  /**
   * Package-private, so only code in this package sets the id after an enqueue or dequeue.
   */
  void setMessageId(byte[] msgid)
  {
    message_id = msgid;
  }
}
