// Stand-in for the database driver's AQAgent: only the members this project calls.
package oracle.jdbc.aq;

import java.sql.SQLException;

/** A queue agent: a name, an address (queue or URL) and a protocol number. */
public interface AQAgent
{
  void setName(String name) throws SQLException;

  String getName() throws SQLException;

  void setAddress(String address) throws SQLException;

  String getAddress() throws SQLException;

  void setProtocol(int protocol) throws SQLException;

  int getProtocol() throws SQLException;
}
