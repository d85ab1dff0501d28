import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One operation for the server: its parameters go out in an HTTP POST and the answer comes back in
 * the same object. Request body: kind byte, operation byte, sequence short, the 14 session bytes,
 * the auth token and the parameter table as values. Answer body: operation byte, status int, the
 * answer table as a value. A value is a type byte followed by its data (see writeValue).
 */
public final class CommandMessage {
  /**
   * Shared by every message and written without a length, so it must hold exactly the 14 bytes the
   * request format has.
   */
  public static byte[] sessionBytes = new byte[14];
  public String url;
  public byte kind;
  public byte code;
  public int status;
  public short sequence;
  public Hashtable parameters;
  public Hashtable answer;
  private byte[] authToken;

  /**
   * kind and sequence stay 0 until the caller sets them.
   */
  public CommandMessage(String url, byte[] authToken, byte operation) {
    this.url = url;
    this.authToken = authToken;
    this.code = operation;
    this.parameters = new Hashtable();
  }

  /**
   * Keys are Bytes, so they go out as type 3.
   */
  public final void put(Byte key, Object value) {
    parameters.put(key, value);
  }

  public final Object get(Byte key) {
    return answer.get(key);
  }

  /**
   * Sends the request and reads the answer into code, status and answer. Returns 0 when an answer
   * was read, 42 when none came.
   */
  public final int execute() {
    HttpConnection connection = null;
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      DataOutputStream request = new DataOutputStream(body);
      request.writeByte(kind);
      request.writeByte(code);
      request.writeShort(sequence);
      request.write(sessionBytes);
      writeValue(request, authToken);
      writeValue(request, parameters);
      request.close();
      // Built in memory first so that Content-Length is known before the connection opens.
      byte[] bytes = body.toByteArray();

      connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
      connection.setRequestMethod(HttpConnection.POST);
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
      DataOutputStream out = connection.openDataOutputStream();
      out.write(bytes);
      out.close();
      // Any status but 200 leaves code, status and answer as they were.
      if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
        connection.close();
        return 42;
      }
      DataInputStream in = connection.openDataInputStream();
      // code is replaced by the operation byte the server sends back.
      this.code = in.readByte();
      this.status = in.readInt();
      // The answer value must be a table (type 10).
      this.answer = (Hashtable) readValue(in);
      in.close();
      connection.close();
      return 0;
    } catch (IOException e) {
      if (connection != null) {
        try {
          connection.close();
        } catch (IOException ignored) {
        }
      }
      // Any I/O failure, before or after connecting, also gives 42.
      return 42;
    }
  }

  /**
   * Type bytes: 0 null, 1 String (UTF), 2 Integer, 3 Byte, 4 Short, 5 Long, 6 Boolean, 7 byte[]
   * (int length, bytes), 8 String[] (int count, UTFs), 9 Vector (int count, values), 10 Hashtable
   * (int count, then key value and value value per entry).
   */
  public static void writeValue(DataOutputStream out, Object value) throws IOException {
    if (value == null) {
      out.writeByte(0);
    } else if (value instanceof String) {
      out.writeByte(1);
      // writeUTF throws for a string over 65535 encoded bytes, which ends the request.
      out.writeUTF((String) value);
    } else if (value instanceof Integer) {
      out.writeByte(2);
      out.writeInt(((Integer) value).intValue());
    } else if (value instanceof Byte) {
      out.writeByte(3);
      out.writeByte(((Byte) value).byteValue());
    } else if (value instanceof Short) {
      out.writeByte(4);
      out.writeShort(((Short) value).shortValue());
    } else if (value instanceof Long) {
      out.writeByte(5);
      out.writeLong(((Long) value).longValue());
    } else if (value instanceof Boolean) {
      out.writeByte(6);
      out.writeBoolean(((Boolean) value).booleanValue());
    } else if (value instanceof byte[]) {
      byte[] bytes = (byte[]) value;
      out.writeByte(7);
      out.writeInt(bytes.length);
      out.write(bytes);
    } else if (value instanceof String[]) {
      String[] strings = (String[]) value;
      out.writeByte(8);
      out.writeInt(strings.length);
      for (int i = 0; i < strings.length; i++) {
        out.writeUTF(strings[i]);
      }
    } else if (value instanceof Vector) {
      Vector vector = (Vector) value;
      out.writeByte(9);
      out.writeInt(vector.size());
      for (int i = 0; i < vector.size(); i++) {
        writeValue(out, vector.elementAt(i));
      }
    } else if (value instanceof Hashtable) {
      Hashtable table = (Hashtable) value;
      out.writeByte(10);
      out.writeInt(table.size());
      // Hashtable gives no entry order. The reader rebuilds the table, so the order does not
      // matter.
      Enumeration keys = table.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        writeValue(out, key);
        writeValue(out, table.get(key));
      }
    } else {
      // Any other type, such as int[] or Character, aborts the whole request.
      throw new IOException("type " + value.getClass().getName());
    }
  }

  public static Object readValue(DataInputStream in) throws IOException {
    // The type is a signed byte, and anything outside 0..10 ends in the default case.
    int type = in.readByte();
    int count;
    switch (type) {
      case 0:
        return null;
      case 1:
        return in.readUTF();
      case 2:
        return new Integer(in.readInt());
      case 3:
        return new Byte(in.readByte());
      case 4:
        return new Short(in.readShort());
      case 5:
        return new Long(in.readLong());
      case 6:
        return new Boolean(in.readBoolean());
      case 7:
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return bytes;
      case 8:
        String[] strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; i++) {
          strings[i] = in.readUTF();
        }
        return strings;
      case 9:
        count = in.readInt();
        Vector vector = new Vector(count);
        for (int i = 0; i < count; i++) {
          vector.addElement(readValue(in));
        }
        return vector;
      case 10:
        count = in.readInt();
        Hashtable table = new Hashtable();
        for (int i = 0; i < count; i++) {
          // Key then value, as writeValue writes them. Neither may be type 0, since Hashtable
          // refuses null.
          Object key = readValue(in);
          table.put(key, readValue(in));
        }
        return table;
      default:
        throw new IOException("type " + type);
    }
  }
}
