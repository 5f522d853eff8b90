// Part of the gateway stand-in: one frame of the gateway's local protocol (cmd, sub, length, TLVs, check byte, between 0x7E flags).
package standin.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDU = cmd(1) sub(1) len(2, big-endian, TLV bytes) TLV..., each TLV type(2) length(2) value.
 * On the wire: 7E | escape(SDU | XOR of the SDU bytes) | 7E, escaping 7D as 7D 01 and 7E as 7D 02.
 */
public final class Frame {

    public final int cmd;
    public final int sub;
    /** TLVs by type, in order; a repeated type keeps its last value. */
    public final Map<Integer, byte[]> tlvs = new LinkedHashMap<Integer, byte[]>();

    public Frame(int cmd, int sub) {
        this.cmd = cmd;
        this.sub = sub;
    }

    /** cmd and sub as one number, e.g. 0x1E07. */
    public int kind() {
        return cmd << 8 | sub;
    }

    public Frame add(int type, byte[] value) {
        tlvs.put(type, value);
        return this;
    }

    /** Adds a 4-byte big-endian integer. */
    public Frame addInt(int type, int value) {
        return add(type, new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
    }

    public Frame addText(int type, String text) {
        return add(type, text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] tlv(int type) {
        return tlvs.get(type);
    }

    public String text(int type) {
        byte[] value = tlvs.get(type);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The value as a big-endian unsigned number (0 when absent). */
    public int number(int type) {
        int n = 0;
        byte[] value = tlvs.get(type);
        for (int i = 0; value != null && i < value.length; i++) {
            n = n << 8 | (value[i] & 0xFF);
        }
        return n;
    }

    /** Reads an unescaped SDU (with or without its check byte); null when it is too short for its header. */
    public static Frame parse(byte[] sdu) {
        if (sdu.length < 4) {
            return null;
        }
        Frame frame = new Frame(sdu[0] & 0xFF, sdu[1] & 0xFF);
        int end = Math.min(sdu.length, 4 + ((sdu[2] & 0xFF) << 8 | (sdu[3] & 0xFF)));
        for (int p = 4; p + 4 <= end; ) {
            int type = (sdu[p] & 0xFF) << 8 | (sdu[p + 1] & 0xFF);
            int len = (sdu[p + 2] & 0xFF) << 8 | (sdu[p + 3] & 0xFF);
            p += 4;
            if (p + len > end) {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(sdu, p, value, 0, len);
            frame.tlvs.put(type, value);
            p += len;
        }
        return frame;
    }

    /** cmd, sub, length and TLVs, without the check byte. */
    public byte[] sdu() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> e : tlvs.entrySet()) {
            int type = e.getKey();
            byte[] value = e.getValue();
            body.write(type >> 8);
            body.write(type);
            body.write(value.length >> 8);
            body.write(value.length);
            body.write(value, 0, value.length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(cmd);
        out.write(sub);
        out.write(body.size() >> 8);
        out.write(body.size());
        byte[] b = body.toByteArray();
        out.write(b, 0, b.length);
        return out.toByteArray();
    }

    /** The frame as sent: flags, escaped SDU and check byte. */
    public byte[] wire() {
        byte[] sdu = sdu();
        byte check = 0;
        for (byte b : sdu) {
            check ^= b;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7E);
        for (int i = 0; i <= sdu.length; i++) {
            byte b = i < sdu.length ? sdu[i] : check;
            if (b == 0x7D || b == 0x7E) {
                out.write(0x7D);
                out.write(b == 0x7D ? 0x01 : 0x02);
            } else {
                out.write(b);
            }
        }
        out.write(0x7E);
        return out.toByteArray();
    }

    /** The unescaped bytes of the next frame between 0x7E flags on the stream, or null at its end. */
    public static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream frame = null;
        for (int b; (b = in.read()) != -1; ) {
            if (b != 0x7E) {
                if (frame != null) {
                    frame.write(b);
                }
            } else if (frame != null && frame.size() > 0) {
                return unescape(frame.toByteArray(), frame.size());
            } else {
                frame = new ByteArrayOutputStream();
            }
        }
        return null;
    }

    /** Undoes the escaping of the bytes between two flags. */
    public static byte[] unescape(byte[] escaped, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            if (escaped[i] == 0x7D && i + 1 < length && (escaped[i + 1] == 0x01 || escaped[i + 1] == 0x02)) {
                out.write(escaped[++i] == 0x01 ? 0x7D : 0x7E);
            } else {
                out.write(escaped[i]);
            }
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(String.format("%02X %02X", cmd, sub));
        for (Map.Entry<Integer, byte[]> e : tlvs.entrySet()) {
            s.append(String.format(" [%X:", e.getKey()));
            for (byte b : e.getValue()) {
                s.append(String.format(" %02X", b & 0xFF));
            }
            s.append(']');
        }
        return s.toString();
    }
}
