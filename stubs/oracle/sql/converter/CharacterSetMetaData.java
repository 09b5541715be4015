// Stand-in for the database driver's CharacterSetMetaData: only the members this project calls.
package oracle.sql.converter;

/**
 * Character-set facts. The stand-in knows the character set ids the library itself names:
 * 1, 2 and 31 (single-byte sets, at most 1 byte per character) and 2002 (a fixed two-byte
 * Unicode set, 2 bytes per character). Any other id is unknown.
 */
public final class CharacterSetMetaData
{
  private CharacterSetMetaData()
  {
  }

  /** Maximum bytes per character of a known set, 0 for an unknown id. */
  private static int maxBytesPerChar(int csId)
  {
    switch (csId) {
      case 1:
      case 2:
      case 31:
        return 1;
      case 2002:
        return 2;
      default:
        return 0;
    }
  }

  /**
   * How many characters' worth of {@code toCsId} storage one character of {@code fromCsId}
   * needs at most: the ratio of their maximum character widths, rounded up (at least 1).
   * Multiplying it by the width of {@code toCsId} gives a byte bound for one {@code fromCsId}
   * character. Returns 0 when either id is unknown.
   */
  public static int getRatio(int fromCsId, int toCsId)
  {
    int from = maxBytesPerChar(fromCsId);
    int to = maxBytesPerChar(toCsId);
    if (from == 0 || to == 0)
      return 0;
    return Math.max(1, (from + to - 1) / to);
  }
}
