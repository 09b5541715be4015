// Stand-in database: the identity of an XA transaction branch (a copy of the caller's Xid).
package standin.xa;

import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/** Format id, global transaction id and branch qualifier, compared by value. */
final class BranchId implements Xid
{
  private final int format;
  private final byte[] gtrid;
  private final byte[] bqual;

  private BranchId(int format, byte[] gtrid, byte[] bqual)
  {
    this.format = format;
    this.gtrid = gtrid;
    this.bqual = bqual;
  }

  /** A copy of {@code xid}; XAER_INVAL for a missing or malformed one. */
  static BranchId of(Xid xid) throws XAException
  {
    if (xid instanceof BranchId)
      return (BranchId) xid;
    if (xid == null)
      throw ResourceManager.error(XAException.XAER_INVAL, "no Xid");
    byte[] g = xid.getGlobalTransactionId();
    byte[] b = xid.getBranchQualifier();
    if (xid.getFormatId() == -1 || g == null || g.length == 0 || g.length > Xid.MAXGTRIDSIZE
        || (b != null && b.length > Xid.MAXBQUALSIZE))
      throw ResourceManager.error(XAException.XAER_INVAL, "malformed Xid " + xid);
    return new BranchId(xid.getFormatId(), g.clone(), (b == null) ? new byte[0] : b.clone());
  }

  @Override
  public int getFormatId()
  {
    return format;
  }

  @Override
  public byte[] getGlobalTransactionId()
  {
    return gtrid.clone();
  }

  @Override
  public byte[] getBranchQualifier()
  {
    return bqual.clone();
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof BranchId && ((BranchId) o).format == format && Arrays.equals(((BranchId) o).gtrid, gtrid)
        && Arrays.equals(((BranchId) o).bqual, bqual);
  }

  @Override
  public int hashCode()
  {
    return 31 * (31 * format + Arrays.hashCode(gtrid)) + Arrays.hashCode(bqual);
  }

  @Override
  public String toString()
  {
    return format + ":" + hex(gtrid) + ":" + hex(bqual);
  }

  private static String hex(byte[] b)
  {
    StringBuilder s = new StringBuilder();
    for (byte x : b)
      s.append(String.format("%02x", x));
    return s.toString();
  }
}
