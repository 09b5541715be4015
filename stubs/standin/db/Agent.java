// Stand-in database: an agent value (subscriber, sender, recipient): name, address, protocol.
package standin.db;

import java.util.Locale;

/** An agent as the database keeps it; names and addresses compare case-insensitively. */
public record Agent(String name, String address, int protocol)
{
  /** True when {@code o} names the same agent (upper-cased name and address, same protocol). */
  public boolean sameAs(Agent o)
  {
    return upper(name).equals(upper(o.name)) && upper(address).equals(upper(o.address))
        && protocol == o.protocol;
  }

  static String upper(String s)
  {
    return (s == null) ? "" : s.trim().toUpperCase(Locale.ROOT);
  }
}
