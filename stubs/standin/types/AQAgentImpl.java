// Stand-in value class behind the database driver's AQAgent interface.
package standin.types;

import oracle.jdbc.aq.AQAgent;

/** A plain agent value: name, address and protocol. */
public class AQAgentImpl implements AQAgent
{
  private String name;
  private String address;
  private int protocol;

  public AQAgentImpl()
  {
  }

  public AQAgentImpl(String name, String address, int protocol)
  {
    this.name = name;
    this.address = address;
    this.protocol = protocol;
  }

  @Override
  public void setName(String name)
  {
    this.name = name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public void setAddress(String address)
  {
    this.address = address;
  }

  @Override
  public String getAddress()
  {
    return address;
  }

  @Override
  public void setProtocol(int protocol)
  {
    this.protocol = protocol;
  }

  @Override
  public int getProtocol()
  {
    return protocol;
  }

  @Override
  public String toString()
  {
    return "AQAgent(" + name + ", " + address + ", " + protocol + ")";
  }
}
