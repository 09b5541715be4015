package oracle.jms;

/**
 * A message transformation as the database describes it: the type it takes (source) and the
 * type it produces (destination). A producer sending through a transformation builds its payload
 * in the source type; a consumer receiving through one gets the destination type. Read by
 * AQjmsUtil.getTransType and cached per destination.
 */
class AQjmsTransformation
{
  /**
   * Final and set only by the constructor, so a cached instance never changes while it is shared
   * per destination.
   */
  private final String m_sourceType;
  private final String m_destType;

  AQjmsTransformation(String sourceType, String destType)
  {
    m_sourceType = sourceType;
    m_destType = destType;
  }

  /**
   * The type the transformation takes, for example SYS.AQ$_JMS_TEXT_MESSAGE.
   */
  String getSourceType()
  {
    return m_sourceType;
  }

  /**
   * The type the transformation produces, for example SYS.XMLTYPE.
   */
  String getDestType()
  {
    return m_destType;
  }
}
