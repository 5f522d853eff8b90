/*
 * Holds packet bytes as shorts and narrows them back to a byte array for sending.
 */
package com.torretix.main.net;

import com.torretix.main.util.XEncryptByteUtil;

public class Packet {

	private short[] data;
	private int id = AtomicIntegerUtil.getIncrementID();

	public int getId() {
		return id;
	}

	public void setdata(byte[] data) {
		short[] da = new short[data.length];
		for (int i = 0; i < data.length; i++) {
			da[i] = data[i];
		}
		this.data = da;
	}

	public void setdata(short[] data) {
		this.data = data;
	}

	public void setdata(Short[] data) {
		this.data = XEncryptByteUtil.getInstance().toPrimitives(data);
	}

	public byte[] getPacket() {
		byte[] da;
		if (data != null && data.length > 0) {
			da = new byte[data.length];
			for (int i = 0; i < data.length; i++) {
				// The cast keeps only the low 8 bits, so 0x01FF becomes 0xFF. Values set through
				// setdata(byte[]) come back unchanged because they were sign-extended.
				da[i] = (byte) data[i];
			}
		} else {
			// Null or empty data produces a four-byte zero payload rather than an empty array.
			da = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		}
		return da;
	}

}
