/*
 * Key/value unit of the private protocol. Its value travels XOR-ed byte by byte with 0x40. The
 * length-only form holds a declared size until parsing fills in the value.
 */
package com.altemex.edu.oraleval.sdk.sep15.privprotocol;

public class ProtocolAttribute {
	private int length = 0;
	public int key;
	public String value;

	public ProtocolAttribute(int len) {
		this.length = len;
	}

	public ProtocolAttribute(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getLength() {
		if (value != null) {
			return value.length();
		}
		return length;
	}

	// value bytes XOR-ed with 0x40
	public byte[] getEncodedBytes() {
		byte[] result = value.getBytes();
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) ((result[i]) ^ 0x40);
		}
		return result;
	}

	@Override
	public Object clone() {
		return new ProtocolAttribute(key, value);
	}
}
