// Stand-in for the database driver's XMLType: only what this project uses.
package oracle.xdb;

import java.sql.Connection;

import oracle.sql.Datum;
import oracle.sql.ORAData;

/**
 * An XML document, the value of a SYS.XMLTYPE payload. The library tells it from other object
 * payloads by its class name (so the class is concrete and final) and otherwise treats it as
 * {@link ORAData}. It is its own database form: the stand-in database keeps it as it is and hands
 * it back as the OPAQUE value a payload factory reads.
 */
public final class XMLType extends Datum implements ORAData
{
  private final String document;

  public XMLType(String document)
  {
    this.document = document;
  }

  /** The document text. */
  public String getDocument()
  {
    return document;
  }

  @Override
  public Datum toDatum(Connection connection)
  {
    return this;
  }

  @Override
  public Object toJdbc()
  {
    return this;
  }
}
