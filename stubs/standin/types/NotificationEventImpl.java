// Stand-in value class behind the database driver's JMSNotificationEvent interface.
package standin.types;

import oracle.jdbc.aq.AQMessageProperties;
import oracle.jdbc.internal.JMSMessageProperties;
import oracle.jdbc.internal.JMSNotificationEvent;

/** One notified message: id, payload, JMS properties and queueing properties. */
public class NotificationEventImpl implements JMSNotificationEvent
{
  private final byte[] messageId;
  private final byte[] payload;
  private final JMSMessageProperties jmsProperties;
  private final AQMessageProperties aqProperties;

  public NotificationEventImpl(byte[] messageId, byte[] payload, JMSMessageProperties jmsProperties,
      AQMessageProperties aqProperties)
  {
    this.messageId = (messageId == null) ? null : messageId.clone();
    this.payload = (payload == null) ? null : payload.clone();
    this.jmsProperties = jmsProperties;
    this.aqProperties = aqProperties;
  }

  @Override
  public byte[] getMessageId()
  {
    return (messageId == null) ? null : messageId.clone();
  }

  @Override
  public byte[] getPayload()
  {
    return (payload == null) ? null : payload.clone();
  }

  @Override
  public JMSMessageProperties getJMSMessageProperties()
  {
    return jmsProperties;
  }

  @Override
  public AQMessageProperties getMessageProperties()
  {
    return aqProperties;
  }

  @Override
  public String toString()
  {
    return "JMSNotificationEvent(" + oracle.jdbc.util.RepConversion.bArray2String(messageId) + ")";
  }
}
