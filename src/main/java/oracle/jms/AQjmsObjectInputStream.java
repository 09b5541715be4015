package oracle.jms;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads the body of an ObjectMessage, resolving its classes through a given class loader (the
 * thread's context class loader, or the library's own loader when there is none), so that
 * classes of the application are found even when the library is loaded by another loader.
 */
class AQjmsObjectInputStream extends ObjectInputStream
{
  private final ClassLoader m_loader;

  AQjmsObjectInputStream(InputStream in, ClassLoader loader) throws IOException
  {
    // The superclass constructor reads the stream header, so input that is not serialized data
    // fails here with an IOException.
    super(in);
    m_loader = loader;
  }

  /**
   * Loads the class through the given loader; when that loader does not know it (or none was
   * given), the default resolution of ObjectInputStream applies, which also handles primitive
   * types.
   */
  @Override
  protected Class<?> resolveClass(ObjectStreamClass desc)
    throws IOException, ClassNotFoundException
  {
    if (m_loader != null)
    {
      try
      {
        // False: the class is loaded but not initialized, so its static initializers run at first
        // use rather than while the stream is read.
        return Class.forName(desc.getName(), false, m_loader);
      }
      catch (ClassNotFoundException ex)
      {
        // Not fatal; the default resolution below gets a second try, and its
        // ClassNotFoundException reaches the caller.
        AQjmsOracleDebug.trace(5, "AQjmsObjectInputStream.resolveClass",
                               "not found by the given loader: " + desc.getName());
      }
    }
    return super.resolveClass(desc);
  }
}
