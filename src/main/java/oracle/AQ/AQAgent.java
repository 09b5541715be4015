package oracle.AQ;

/**
 * An agent: a producer or consumer of messages, identified by name, address and protocol.
 * Used for subscribers, recipients, senders and listen.
 *
 * <p>This is a plain value; AQOracleQueue and AQOracleSession copy it into an AQOracleAgent
 * when it is sent to the database, and copy the values back into a new AQAgent on the way in.
 */
public class AQAgent
{
  private String name;
  private String address;
  /**
   * There are no setters, so an agent keeps the values it was constructed with.
   */
  private int protocol;

  /**
   * Creates an agent.
   * @param name     name of the agent, may be null
   * @param address  address of the agent, may be null
   * @param protocol protocol code; 0 when none applies, as in AQjmsAgent
   */
  public AQAgent(String name, String address, int protocol)
  {
    this.name = name;
    this.address = address;
    this.protocol = protocol;
  }

  public String getName()
  {
    return name;
  }

  public String getAddress()
  {
    return address;
  }

  public int getProtocol()
  {
    return protocol;
  }
}
