/*
 * Builds outgoing private-protocol packets. serialize lays a packet out as an 8-byte prefix
 * carrying the type, a 4-byte length, the attribute count, an 8-byte descriptor per attribute, the
 * XOR-encoded values, the payload and a two-byte trailer. The static helpers frame the same layout
 * in a ByteBuffer. writeHeader must run first so that offset 8 holds the slot writeLength later
 * fills.
 */
package com.altemex.edu.oraleval.sdk.sep15.privprotocol;

import com.altemex.edu.oraleval.sdk.sep15.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ProtocolRequest {
	byte[] payload;
	public int type;
	Set attributes;

	public ProtocolRequest(int type, Set attrs) {
		this(type, attrs, new byte[0], 0, 0);
	}

	/**
	 * Copies len bytes from offset, and copies the attributes into a new HashSet, so later changes
	 * to the caller's array or set do not reach the packet.
	 */
	public ProtocolRequest(int type, Set attrs, byte[] payload, int offset,
			int len) {
		this.type = type;
		this.payload = new byte[len];
		System.arraycopy(payload, offset, this.payload, 0, len);
		this.attributes = new HashSet(attrs);
	}

	public static void writeHeader(ByteBuffer buff) {
		buff.put((byte) 0x4d);// 'M'
		buff.put((byte) 0x40);// '@'
		buff.put((byte) 0x02);
		buff.put((byte) 0x01);
		buff.put((byte) 0x11);
		buff.put((byte) 0x01);
		buff.put((byte) 0x00);
		buff.put((byte) 0x00);
		buff.putInt(0); // will be set later
		buff.putInt(0);
	}

	public static void writeTrailer(ByteBuffer buff) {
		buff.put((byte) 0x21);// '!'
		buff.put((byte) 0x40);// '@'
	}

	public static void writeLength(ByteBuffer buff) {
		/*
		 * 此处长度为包头后面内容的长度：包头的长度为18，内容长度可超过int的长度，故将大于0xffffffff的高位 舍弃，总共用4字节存储
		 */
		int position = buff.position();
		buff.position(8);// 定位到设置Total Length的位置
		// Example: at position 30 this stores 30 - 18 + 4 + 2 = 18 at offset 8, then restores the
		// position so writing continues at the end.
		ByteUtils.writeInt(position - 18 + 4 + 2, buff);
		buff.position(position);
	}

	public byte[] serialize() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(1500);
			out.write((byte) 0x4d);// 'M'
			out.write((byte) 0x40);// '@'
			out.write((byte) 0x02);
			out.write((byte) 0x01);
			out.write((byte) (type));
			out.write((byte) 0x01);
			out.write((byte) 0x00);
			out.write((byte) 0x00);
			int len = payload.length;
			List payloads = new ArrayList(attributes.size());
			byte[] lengths = new byte[attributes.size()];
			// The 4 covers the attribute count, and each attribute then adds 8 descriptor bytes
			// plus its encoded value. Example: one 3-byte value with an empty payload gives 0 + 4
			// + 8 + 3 = 15, written as 17 to include the trailer.
			len += 4;
			Iterator iterator = attributes.iterator();
			for (int i = 0; iterator.hasNext(); i++) {
				ProtocolAttribute attribute = (ProtocolAttribute) iterator
						.next();
				len += 8;
				byte[] p = attribute.getEncodedBytes();
				payloads.add(p);
				// Only the key's low byte is kept; descriptors and values are written in this same
				// iteration order, which keeps them aligned.
				lengths[i] = (byte) attribute.key;
				len += p.length;
			}
			/*
			 * 此处长度为包头后面内容的长度：包头的长度为18，内容长度可超过int的长度，故将大于0xffffffff的高位 舍弃，总共用4字节存储
			 */
			ByteUtils.writeInt(len + 2, out);
			ByteUtils.writeInt(attributes.size(), out);
			for (int i = 0; i < payloads.size(); i++) {
				byte[] p = (byte[]) payloads.get(i);
				out.write(lengths[i]);
				out.write((byte) 0);
				out.write((byte) 0);
				out.write((byte) 0);
				ByteUtils.writeInt(p.length, out);
			}
			for (Iterator payloadIterator = payloads.iterator(); payloadIterator.hasNext();) {
				byte[] p = (byte[]) payloadIterator.next();
				out.write(p, 0, p.length);
			}
			out.write(payload, 0, payload.length);
			out.write((byte) 0x21);// '!'
			out.write((byte) 0x40);// '@'
			out.flush();
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}
