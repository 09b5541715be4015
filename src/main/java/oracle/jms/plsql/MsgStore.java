package oracle.jms.plsql;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Message entities of one kind kept under integer handles for the PL/SQL handlers. The kind is
 * fixed at construction: 1 bytes (BytesMsgEntity), 2 stream (StreamMsgEntity), 3 map
 * (MapMsgEntity). Handles are slot numbers starting at 0; a cleaned slot is reused by the next
 * new entity.
 */
class MsgStore
{
  private int msgType;
  /**
   * A null element marks a free slot. Handles are indexes into this list, so elements are only set
   * to null, never removed, except by cleanAllMsgEntity.
   */
  private ArrayList<Object> entities = new ArrayList<Object>();

  MsgStore(int msgType)
  {
    if (msgType < 1 || msgType > 3)
      throw new IllegalArgumentException("Invalid message store type " + msgType);
    this.msgType = msgType;
  }

  /**
   * A new empty entity in a free slot; returns its handle.
   */
  synchronized int createMsgEntity() throws IOException, ClassNotFoundException
  {
    return createMsgEntity(null);
  }

  /**
   * A new entity over the given body (null for an empty one) in a free slot; returns its handle.
   */
  synchronized int createMsgEntity(byte[] body) throws IOException, ClassNotFoundException
  {
    // The entity is built first, so a body that fails to parse takes no slot. The lock covers both
    // finding the slot and filling it.
    Object entity = newEntity(body);
    // The lowest free slot is reused first, so a freed handle can come back for a different
    // message.
    int index = entities.indexOf(null);
    if (index < 0)
    {
      entities.add(entity);
      return entities.size() - 1;
    }
    entities.set(index, entity);
    return index;
  }

  /**
   * Replaces the entity under msgIndex with an empty one; returns msgIndex, or a new handle when
   * msgIndex holds no entity.
   */
  synchronized int createMsgEntity(int msgIndex) throws IOException, ClassNotFoundException
  {
    return createMsgEntity(msgIndex, null);
  }

  /**
   * Replaces the entity under msgIndex with one over the given body (null for an empty one);
   * returns msgIndex, or a new handle when msgIndex holds no entity.
   */
  synchronized int createMsgEntity(int msgIndex, byte[] body)
    throws IOException, ClassNotFoundException
  {
    // A freed or out-of-range handle is not an error here: a fresh handle is returned, and callers
    // must use the returned value.
    if (msgIndex < 0 || msgIndex >= entities.size() || entities.get(msgIndex) == null)
      return createMsgEntity(body);
    entities.set(msgIndex, newEntity(body));
    return msgIndex;
  }

  synchronized Object getMsgEntity(int msgIndex) throws JmsPlsException
  {
    Object entity = null;
    if (msgIndex >= 0 && msgIndex < entities.size())
      entity = entities.get(msgIndex);
    if (entity == null)
      throw new JmsPlsException(JmsPlsException.INVALID_HANDLE,
                                "Invalid message handle " + msgIndex);
    return entity;
  }

  /**
   * Frees the slot; a handle that holds no entity is ignored.
   */
  synchronized void cleanMsgEntity(int msgIndex)
  {
    // Out-of-range handles are ignored without an error, and freeing a slot twice has no effect.
    if (msgIndex >= 0 && msgIndex < entities.size())
      entities.set(msgIndex, null);
  }

  synchronized void cleanAllMsgEntity()
  {
    // Numbering restarts at 0, so handles held by callers are invalid until reused for new
    // entities.
    entities.clear();
  }

  private Object newEntity(byte[] body) throws IOException, ClassNotFoundException
  {
    switch (msgType)
    {
      case 1:
        return new BytesMsgEntity(body);
      case 2:
        return new StreamMsgEntity(body);
      default:
        // The constructor accepts only types 1 to 3, so default is always the map type 3.
        return new MapMsgEntity(body);
    }
  }
}
