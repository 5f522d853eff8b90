package com.torretix.main.net;

/**
 * Pairs a Packet with a send mode value and a timeout for sending.
 */
public class MyPacket {

	private Packet pack = null;
	private int sendmodlue;
	private long timeout;

	@SuppressWarnings("unused")
	private MyPacket() {

	}

	public MyPacket(Packet pack, int sendmodlue, long timeout) {
		this.pack = pack;
		this.sendmodlue = sendmodlue;
		this.timeout = timeout;
	}

	public Packet getPack() {
		// A null pack yields a fresh, unstored Packet on each call, and each one draws a new id,
		// so repeated calls return different objects.
		return pack == null ? new Packet() : pack;
	}

	public void setPack(Packet pack) {
		this.pack = pack;
	}

	public int getSendmodlue() {
		return sendmodlue;
	}

	public void setSendmodlue(int sendmodlue) {
		this.sendmodlue = sendmodlue;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public String toString() {
		return "MyPacket [pack=" + pack + ", sendmodlue=" + sendmodlue + ", timeout=" + timeout + "]";
	}

}
