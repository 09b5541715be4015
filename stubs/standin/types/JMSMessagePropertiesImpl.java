// Stand-in value class behind the database driver's JMSMessageProperties interface.
package standin.types;

import oracle.jdbc.internal.JMSMessageProperties;

/** Plain JMS message properties: header and user property strings and the message type. */
public class JMSMessagePropertiesImpl implements JMSMessageProperties
{
  private String headerProperties;
  private String userProperties;
  private JMSMessageType type = JMSMessageType.MESSAGE;

  /** Empty properties of type MESSAGE. */
  public JMSMessagePropertiesImpl()
  {
  }

  @Override
  public void setHeaderProperties(String properties)
  {
    this.headerProperties = properties;
  }

  @Override
  public String getHeaderProperties()
  {
    return headerProperties;
  }

  @Override
  public void setUserProperties(String properties)
  {
    this.userProperties = properties;
  }

  @Override
  public String getUserProperties()
  {
    return userProperties;
  }

  @Override
  public void setJMSMessageType(JMSMessageType type)
  {
    this.type = type;
  }

  @Override
  public JMSMessageType getJMSMessageType()
  {
    return type;
  }
}
