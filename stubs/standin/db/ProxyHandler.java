// Stand-in database: the dispatch behind the JDBC objects it hands out (connection, statement,
// result set, metadata). A java.sql interface declares dozens of members the library never calls,
// so each object is a java.lang.reflect.Proxy whose handler answers only the members it defines.
package standin.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes a call on the proxy to the public method of the handler with the same name and
 * parameter types; then to {@link #fallback} (generic setters and getters); anything else throws
 * SQLFeatureNotSupportedException naming the member. A later helper answers a new member by
 * adding a public method with the interface's signature to the handler class.
 */
abstract class ProxyHandler implements InvocationHandler
{
  /** Returned by {@link #fallback} when it does not handle the call. */
  static final Object UNHANDLED = new Object();

  private static final Map<Class<?>, Map<Method, Method>> TARGETS = new ConcurrentHashMap<>();
  private static final Method NONE;

  static {
    try {
      NONE = Object.class.getMethod("toString");
    } catch (NoSuchMethodException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /** The proxy this handler stands behind (set by {@link #proxy}). */
  Object self;

  /** Creates the proxy for {@code iface} backed by this handler. */
  @SuppressWarnings("unchecked")
  <T> T proxy(Class<T> iface)
  {
    self = Proxy.newProxyInstance(ProxyHandler.class.getClassLoader(), new Class<?>[] { iface }, this);
    return (T) self;
  }

  @Override
  public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
  {
    Object[] a = (args == null) ? new Object[0] : args;
    if (m.getDeclaringClass() == Object.class) {
      switch (m.getName()) {
        case "equals": return proxy == a[0];
        case "hashCode": return System.identityHashCode(proxy);
        default: return describe();
      }
    }
    Method target = TARGETS.computeIfAbsent(getClass(), c -> new ConcurrentHashMap<>())
        .computeIfAbsent(m, k -> find(getClass(), k));
    if (target != NONE) {
      try {
        return target.invoke(this, a);
      } catch (InvocationTargetException e) {
        throw e.getCause();
      }
    }
    Object r = fallback(m, a);
    if (r != UNHANDLED)
      return r;
    throw new SQLFeatureNotSupportedException(m.getDeclaringClass().getSimpleName() + "." + m.getName()
        + " is not supported by the stand-in database");
  }

  private static Method find(Class<?> handler, Method m)
  {
    for (Class<?> c = handler; c != ProxyHandler.class && c != null; c = c.getSuperclass()) {
      try {
        Method t = c.getDeclaredMethod(m.getName(), m.getParameterTypes());
        if (java.lang.reflect.Modifier.isPublic(t.getModifiers())
            && m.getReturnType().isAssignableFrom(t.getReturnType())) {
          t.setAccessible(true);
          return t;
        }
      } catch (NoSuchMethodException e) {
        // look in the superclass
      }
    }
    return NONE;
  }

  /** Handles families of members generically (setters, getters); UNHANDLED otherwise. */
  Object fallback(Method m, Object[] a) throws Exception
  {
    return UNHANDLED;
  }

  /** Text for toString() of the proxy. */
  abstract String describe();
}
