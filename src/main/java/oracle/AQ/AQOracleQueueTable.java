package oracle.AQ;

/**
 * Handle to a queue table, as returned by AQOracleSession.createQueueTable and getQueueTable.
 * It keeps the session that made it, the owner as given (may be null), the name, and the
 * properties the table was created with or read back with.
 *
 * @see oracle.AQ.AQOracleSession
 */
public class AQOracleQueueTable implements AQQueueTable
{
  private AQOracleSession aq_sess;
  private String owner;
  private String name;

  /**
   * Read directly by AQOracleSession.createQueue for the payload type.
   */
  AQQueueTableProperty property;

  AQOracleQueueTable(AQOracleSession sess, String owner, String name,
                     AQQueueTableProperty prop)
  {
    this.aq_sess = sess;
    // Kept as given, possibly null; no default owner is filled in.
    this.owner = owner;
    this.name = name;
    this.property = prop;
  }

  public String getOwner()
  {
    return owner;
  }

  public String getName()
  {
    return name;
  }

  public boolean isSecure()
  {
    // prop is not checked by the constructor, and both getters need it to be non-null.
    return property.isSecure();
  }

  /**
   * Whether the table holds multi-consumer queues (JMS topics) rather than single-consumer
   * queues.
   */
  public boolean isMulticonsumerEnabled()
  {
    return property.isMulticonsumerEnabled();
  }

  /**
   * The session that made this handle. Callers that opened that session only for the lookup
   * close it through this.
   */
  public AQSession getAQSession()
  {
    return aq_sess;
  }
}
