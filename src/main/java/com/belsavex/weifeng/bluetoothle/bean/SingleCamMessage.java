/*
 * Converts between a message object's fields and a little-endian byte payload by reflection. A
 * subclass lists in fieldsList the fields that form its payload, in wire order. packSelf
 * serializes them with autoPack and passes the command and payload to CameraCmdPack.packMsg for
 * framing. unPack takes a parsed bean's payload and decodes it back into those fields with
 * autoFill. The command byte is derived from the subclass's simple name in the constructor. The
 * static helpers convert single values and arrays between numbers and bytes, using little-endian
 * for the wire.
 */
package com.belsavex.weifeng.bluetoothle.bean;

import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public abstract class SingleCamMessage {

    private static final String TAG = "SingleCamMessage";
    public static final byte disable = (byte) 0x00;
    public static final byte enable = (byte) 0x01;

    public static final byte ROL = 0x00;
    public static final byte PIT = 0x01;
    public static final byte YAW = 0x02;

    protected byte head1;
    protected byte head2;

    protected byte func;
    protected byte axis;

    protected short len;
    public byte[] payload;
    protected byte crc;

    /**
     * Names of fields declared by the subclass itself, in wire order. autoPack and autoFill both
     * walk this list, so its order fixes the payload layout in both directions.
     */
    protected List<String> fieldsList = new Vector<String>();
    public byte cmd;

    /**
     * getCmd uses getClass(), so even when called from this base constructor it reads the runtime
     * subclass name.
     */
    public SingleCamMessage() {
        fieldsList.clear();
        //根据类名初始化cmd
        cmd = getCmd();
    }

    /**
     * 反射读取fieldsList中的字段值，自动填充payload，
     * 再通过CameraCmdPack的静态方法packMsg补充head和crc
     */
    public byte[] packSelf() {
        // autoPack runs first so the payload reflects the current field values before framing.
        autoPack();
        return CameraCmdPack.packMsg(cmd, payload);
    }

    /**
     * 用payload反射填充对象属性
     */
    public void unPack(CmdParseBean cmdParseBean) {
        // payload shares the bean's array. For a zero-length frame it is empty, and no field is
        // set.
        payload = cmdParseBean.payload;
        autoFill();
    }

    /**
     * 子类类名以下划线分隔的第二段(十六进制)即命令号
     */
    public byte getCmd() {
        // For a class named Cmd_13_timelapse_plus_msg, split gives "13", which parses as hex 0x13
        // = 19. A name with no underscore throws ArrayIndexOutOfBoundsException, a non-hex second
        // part throws NumberFormatException, and values above 7F wrap to negative bytes.
        String[] msgName = this.getClass().getSimpleName().split("_");
        return (byte) Integer.parseInt(msgName[1], 16);
    }


    /**
     * Concatenates the arrays in order and skips null and empty ones. It returns null, not an
     * empty array, when nothing remains. Example: ([1, 2], null, [3]) gives [1, 2, 3]. autoPack
     * relies on this to start from a null result.
     */
    public static byte[] combinationByte(byte[]... data) {
        byte[] bs = null;
        if (data == null || data.length == 0)
            return bs;
        int bsLen = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                if (data[i].length > 0) {
                    for (int j = 0; j < data[i].length; j++) {
                        bsLen += 1;
                    }
                }
            }
        }
        if (bsLen == 0)
            return bs;
        bs = new byte[bsLen];
        int bsIndex = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null) {
                if (data[i].length > 0) {
                    System.arraycopy(data[i], 0, bs, bsIndex, data[i].length);
                    bsIndex = bsIndex + data[i].length;
                }
            }
        }
        return bs;
    }

    /**
     * Appends each value little-endian to a running result that starts as null. Null elements are
     * skipped, and unlisted types such as Long, Double or Boolean add nothing. Example: (byte) 1,
     * (short) 0x0203 gives [01, 03, 02]. Returns null when nothing was added.
     */
    public static byte[] autoPack(Object... data) {
        byte[] result = null;

        for (int i = 0; i < data.length; i++) {
            if (data[i] == null)
                continue;


            if (data[i] instanceof Byte) {
                result = combinationByte(result, new byte[]{(byte) data[i]});
            } else if (data[i] instanceof Short) {
                result = combinationByte(result, short2Bytes((short) data[i], false));
            } else if (data[i] instanceof Integer) {
                result = combinationByte(result, int2byte((int) data[i], false));
            } else if (data[i] instanceof Float) {
                result = combinationByte(result, float2byte((float) data[i], false));
            } else if (data[i] instanceof byte[]) {
                result = combinationByte(result, (byte[]) data[i]);
            } else if (data[i] instanceof short[]) {
                result = combinationByte(result, shorts2Bytes((short[]) data[i]));
            } else if (data[i] instanceof int[]) {
                result = combinationByte(result, ints2byte((int[]) data[i]));
            } else if (data[i] instanceof float[]) {
                // A single float[] argument binds to the non-varargs floats2byte overload.
                result = combinationByte(result, floats2byte((float[]) data[i]));
            } else if (data[i] instanceof CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint[]) {
                CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint[] temp = (CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint[]) data[i];
                for (int k = 0; k < temp.length; k++) {
                    for (int j = 0; j < temp[k].euler.length; j++) {
                        result = combinationByte(result, short2Bytes(temp[k].euler[j], false));
                    }
                    result = combinationByte(result, int2byte(temp[k].t_ms, false));
                }
            }
        }
        return result;
    }

    /**
     * Both branches extract the same bytes from most to least significant; little-endian stores
     * them reversed. Example: 1.0f has bits 0x3F800000, which gives [00, 00, 80, 3F].
     */
    public static byte[] float2byte(float f, boolean bigEndian) {
        int intBits = Float.floatToIntBits(f);
        byte[] b = new byte[4];

        int i = 0;
        if (bigEndian) {
            for (; i < 4; ++i)
                b[i] = (byte) (intBits >>> (24 - i * 8));
        } else {
            for (; i < 4; ++i)
                b[3 - i] = (byte) (intBits >>> (24 - i * 8));
        }

        return b;
    }

    public static byte[] floats2byte(float[] f) {
        byte[] result = new byte[0];
        for (int i = 0; i < f.length; i++) {
            result = combinationByte(result, float2byte(f[i], false));
        }
        return result;
    }

    /**
     * combinationByte turns two empty arrays into null, so an empty inner array can make this
     * return null. The single-array overload returns an empty array for empty input.
     */
    public static byte[] floats2byte(float[]... f) {
        byte[] result = new byte[0];
        for (int i = 0; i < f.length; i++) {
            result = combinationByte(result, floats2byte(f[i]));
        }
        return result;
    }

    /**
     * Always reads the first four bytes as little-endian, the inverse of float2byte(f, false).
     * Fewer than four bytes throws.
     */
    public static float byte2float(byte[] b) {
        int intBits = b[0] & 0xFF | (b[1] & 0xFF) << 8
                | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        return Float.intBitsToFloat(intBits);
    }

    public static float[] bytes2float(byte[] input) {
        // Decodes one float per four bytes. A trailing part of fewer than four bytes is ignored.
        float[] floats = new float[input.length / 4];
        for (int i = 0; i < floats.length; i++) {
            int start = i * 4;
            byte b1 = input[start];
            byte b2 = input[start + 1];
            byte b3 = input[start + 2];
            byte b4 = input[start + 3];
            floats[i] = byte2float(new byte[]{b1, b2, b3, b4});
        }
        return floats;
    }

    /**
     * Example: 0x01020304 little-endian gives [04, 03, 02, 01].
     */
    public static byte[] int2byte(int res, boolean bigEndian) {
        byte[] targets = new byte[4];
        int i = 0;
        if (bigEndian) {
            for (; i < 4; ++i)
                targets[i] = (byte) (res >>> (24 - i * 8));
        } else {
            for (; i < 4; ++i)
                targets[3 - i] = (byte) (res >>> (24 - i * 8));
        }


        return targets;
    }

    public static byte[] ints2byte(int[] curve) {
        byte[] result = new byte[0];
        for (int i = 0; i < curve.length; i++) {
            result = combinationByte(result, int2byte(curve[i], false));
        }
        return result;
    }

    /**
     * The top byte is not masked because shifting it by 24 drops its sign-extension bits. Example:
     * little-endian 04 03 02 01 gives 0x01020304. At least four bytes are needed, and any extra
     * are ignored.
     */
    public static int byte2Int(boolean bigEndian, byte... res) {
        int targets = 0;
        if (bigEndian) {
            targets = (res[3] & 0xff) | ((res[2] & 0xff) << 8) | ((res[1] & 0xff) << 16) | (res[0] << 24);
        } else {
            targets = (res[0] & 0xff) | ((res[1] & 0xff) << 8) | ((res[2] & 0xff) << 16) | (res[3] << 24);
        }
        return targets;

    }

    /**
     * Leftover bytes after the last full group of four are ignored.
     */
    public static int[] byte2Ints(byte[] bytes) {
        int length = bytes.length / 4;
        int[] done = new int[length];
        for (int i = 0, j = 0; i < length; i++, j = j + 4) {
            int val = byte2Int(false, bytes[j], bytes[j + 1], bytes[j + 2], bytes[j + 3]);
            System.arraycopy(new int[]{val}, 0, done, i, 1);

        }
        return done;
    }

    /**
     * An odd trailing byte is ignored.
     */
    public static short[] byte2shorts(byte[] bytes) {
        short[] shorts = new short[bytes.length / 2];
        for (int i = 0, j = 0; i < bytes.length / 2; i++, j = j + 2) {
            short val = byte2Short(bytes[j], bytes[j + 1], false);
            System.arraycopy(new short[]{val}, 0, shorts, i, 1);
        }
        return shorts;
    }

    /**
     * The high byte stays unmasked because the cast to short discards its sign-extension bits.
     * Example: little-endian (34, 12) gives 0x1234.
     */
    public static short byte2Short(byte b1, byte b2, boolean bigEndian) {
        short buffer = 0;
        if (bigEndian) {
            buffer = (short) (b1 << 8 | (b2 & 0xff));
        } else {
            buffer = (short) ((b1 & 0xff) | (b2 << 8));
        }
        return buffer;
    }

    /**
     * x is sign-extended to int before >>>, but the byte cast keeps only the low eight bits, so
     * 0x8001 still yields [01, 80] little-endian.
     */
    public static byte[] short2Bytes(short x, boolean bigEndian) {
        byte[] temp = new byte[2];
        if (bigEndian) {
            temp[0] = (byte) (x >>> 8);
            temp[1] = (byte) (x & 0xff);
        } else {
            temp[0] = (byte) (x & 0xff);
            temp[1] = (byte) (x >>> 8);
        }
        return temp;
    }

    /**
     * Sizes the output at two bytes per short across all arrays, then writes each short
     * little-endian in order. Empty input gives an empty array, and a null inner array throws.
     */
    public static byte[] shorts2Bytes(short[]... curve) {

        int length = 0;
        for (int i = 0; i < curve.length; i++) {
            for (int j = 0; j < curve[i].length; j++) {
                length += 2;
            }
        }

        byte[] result = new byte[length];
        int k = 0;
        for (int i = 0; i < curve.length; i++) {
            for (int j = 0; j < curve[i].length; j++) {
                System.arraycopy(short2Bytes(curve[i][j], false), 0, result, k, 2);
                k += 2;
            }
        }
        return result;

    }

    /**
     * Works like floats2byte over several arrays, but skips null arrays and returns null when the
     * total is zero.
     */
    public static byte[] getBytesFromFloatsMin(float[]... input) {
        byte[] packArray = null;
        if (input == null || input.length == 0)
            return packArray;
        int lenTotal = 0;
        for (int i = 0; i < input.length; i++) {
            int len = input[i] == null ? 0 : input[i].length;
            for (int j = 0; j < len; j++) {
                lenTotal += 4;
            }
        }
        if (lenTotal == 0)
            return packArray;
        packArray = new byte[lenTotal];
        int count = 0;
        for (int i = 0; i < input.length; i++) {
            if (input[i] != null) {
                if (input[i].length > 0) {
                    for (int j = 0; j < input[i].length; j++) {
                        //小端模式存储数据
                        System.arraycopy(SingleCamMessage.float2byte(input[i][j], false), 0, packArray, count, 4);
                        count = count + 4;
                    }
                }
            }
        }
        return packArray;
    }

    /**
     * Any object array counts, including arrays of primitive arrays. Of the primitive array types
     * only these six are recognized, so a char[] returns false.
     */
    public static boolean isArray(Object o) {
        if (o instanceof Object[]) {
            return true;
        } else if (o instanceof boolean[]) {
            return true;
        } else if (o instanceof byte[]) {
            return true;
        } else if (o instanceof double[]) {
            return true;
        } else if (o instanceof float[]) {
            return true;
        } else if (o instanceof int[]) {
            return true;
        } else if (o instanceof long[]) {
            return true;
        } else if (o instanceof short[]) {
            return true;
        }
        return false;
    }

    /**
     * Builds the getter name from the field name (speed gives getSpeed) and calls it by
     * reflection. Any failure, such as a missing public getter, is swallowed and null is returned.
     */
    private static Object getFieldValueByName(String name, Object target) {
        Object targets = null;
        try {
            String firstLetter = name.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + name.substring(1);
            // 调用getter
            Method method = target.getClass().getMethod(getter);
            targets = method.invoke(target);
        } catch (Exception e) {
        }
        return targets;
    }

    /**
     * 按fieldsList的顺序从payload反序列化，设置各字段的值
     */
    private void autoFill() {
        // startIndex is the read position in payload, and each matched field advances it by its
        // size.
        int startIndex = 0;

        byte[] curve_bytes;
        byte[] short_bytes;
        byte[] float_bytes;
        byte[] int_bytes;
        int curve_l;
        int short_l;
        int int_l;
        int float_l;

        byte[] payload = this.payload;
        for (int i = 0; i < fieldsList.size(); i++) {
            Field field;
            String name;
            Object value;

            try {
                // getDeclaredField sees only fields declared in the runtime class itself. A name
                // declared in a superclass throws NoSuchFieldException, which is printed, and the
                // field is skipped without advancing startIndex.
                field = this.getClass().getDeclaredField(fieldsList.get(i));
                field.setAccessible(true);
                // Class.toString gives "byte" or "int" for primitives and "class [B" or "class [I"
                // for arrays, which the endsWith tests match. Boxed types such as java.lang.Byte
                // end in a capital letter and match nothing, as do long, double and boolean, so
                // those fields are skipped.
                name = field.getType().toString();
                value = field.get(this);
                if (name.endsWith("byte")) {
                    // The first field that does not fit stops decoding. With a byte, a short and
                    // an int listed and a 5-byte payload, the int needs bytes 3 to 6, so it and
                    // any later fields are left unchanged.
                    if (!hasBytes(payload, startIndex, 1))
                        break;
                    field.set(this, payload[startIndex]);
                    startIndex += 1;
                } else if (name.endsWith("short")) {
                    if (!hasBytes(payload, startIndex, 2))
                        break;
                    field.set(this, byte2Short(payload[startIndex], payload[startIndex + 1], false));
                    startIndex += 2;
                } else if (name.endsWith("int")) {
                    if (!hasBytes(payload, startIndex, 4))
                        break;
                    field.set(this, byte2Int(false, payload[startIndex], payload[startIndex + 1],
                            payload[startIndex + 2], payload[startIndex + 3]));
                    startIndex += 4;
                } else if (name.endsWith("float")) {
                    if (!hasBytes(payload, startIndex, 4))
                        break;
                    float_bytes = new byte[4];
                    System.arraycopy(payload, startIndex, float_bytes, 0, 4);
                    field.set(this, byte2float(float_bytes));
                    startIndex += 4;
                } else if (name.endsWith("[B")) {
                    // Array fields take their element count from the array already in the field,
                    // so it must be allocated to the wire size beforehand. A null array throws
                    // NullPointerException, which this catch does not handle.
                    curve_l = ((byte[]) value).length;
                    if (!hasBytes(payload, startIndex, curve_l))
                        break;
                    curve_bytes = new byte[curve_l];
                    System.arraycopy(payload, startIndex, curve_bytes, 0, curve_l);
                    field.set(this, curve_bytes);
                    startIndex = startIndex + curve_l;
                } else if (name.endsWith("[I")) {
                    int_l = ((int[]) value).length;
                    if (!hasBytes(payload, startIndex, int_l * 4))
                        break;
                    int_bytes = new byte[int_l * 4];
                    System.arraycopy(payload, startIndex, int_bytes, 0, int_l * 4);
                    field.set(this, byte2Ints(int_bytes));
                    startIndex = startIndex + int_l * 4;
                } else if (name.endsWith("[S")) {
                    short_l = ((short[]) value).length;
                    if (!hasBytes(payload, startIndex, short_l * 2))
                        break;
                    short_bytes = new byte[short_l * 2];
                    System.arraycopy(payload, startIndex, short_bytes, 0, short_l * 2);
                    field.set(this, SingleCamMessage.byte2shorts(short_bytes));
                    startIndex = startIndex + short_l * 2;
                } else if (name.endsWith("[F")) {
                    float_l = ((float[]) value).length;
                    if (!hasBytes(payload, startIndex, float_l * 4))
                        break;
                    float_bytes = new byte[float_l * 4];
                    System.arraycopy(payload, startIndex, float_bytes, 0, float_l * 4);
                    field.set(this, bytes2float(float_bytes));
                    startIndex = startIndex + float_l * 4;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A null payload never fits, so autoFill sets no field from it.
     */
    private static boolean hasBytes(byte[] payload, int start, int count) {
        return payload != null && start >= 0 && count >= 0 && start + count <= payload.length;
    }

    /**
     * 获取所有字段值 然后顺序组合payload
     */
    private void autoPack() {
        // Listed fields rebuild the payload on every pack; a message that lists none keeps the
        // payload its constructor set.
        if (!fieldsList.isEmpty())
            payload = null;
        // A field that cannot be found leaves value null, which static autoPack skips, so that
        // field adds no bytes.
        for (int i = 0; i < fieldsList.size(); i++) {
            Field field = null;
            Object value = null;
            try {
                field = this.getClass().getDeclaredField(fieldsList.get(i));
                field.setAccessible(true);
                value = field.get(this);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                e.printStackTrace();
            }
            // This call resolves to the static autoPack(Object...) with the payload so far as its
            // first element, so each field's bytes are appended after the previous ones.
            payload = autoPack(payload, value);
        }
    }

    public enum TYPE {
        SEND,
        RECEIVE
    }
}
