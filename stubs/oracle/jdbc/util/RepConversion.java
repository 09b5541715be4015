// Stand-in for the database driver's RepConversion: only the members this project calls.
package oracle.jdbc.util;

/** Printable forms of binary values. */
public final class RepConversion
{
  private RepConversion()
  {
  }

  private static final char[] HEX = "0123456789ABCDEF".toCharArray();

  /** Upper-case hexadecimal, two digits per byte ("" for an empty array, "null" for null). */
  public static String bArray2String(byte[] bytes)
  {
    if (bytes == null)
      return "null";
    char[] out = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
      out[2 * i + 1] = HEX[bytes[i] & 0xf];
    }
    return new String(out);
  }
}
