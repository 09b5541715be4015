// Stand-in for the database driver's ANYDATA: only the members this project calls.
package oracle.sql;

import java.sql.SQLException;

/** A self-describing value: a wrapper around any one datum (a struct, an opaque value, a number...). */
public class ANYDATA
{
  private final Datum datum;

  private ANYDATA(Datum datum)
  {
    this.datum = datum;
  }

  /** Wraps {@code d} (which may be null). */
  public static ANYDATA convertDatum(Datum d) throws SQLException
  {
    return new ANYDATA(d);
  }

  /** The wrapped datum. */
  public Datum accessDatum() throws SQLException
  {
    return datum;
  }
}
