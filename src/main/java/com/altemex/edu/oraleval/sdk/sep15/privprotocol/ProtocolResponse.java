/*
 * Parses private-protocol replies in two calls. parseHeader reads the status and body length from
 * the header bytes, then parseBody uses that length to split the body into attributes and a
 * trailing text. Attribute values are XOR-decoded with 0x40 and the text with 0x01. getAudioUrl
 * and getResultUrl turn the value of the first attribute keyed 0x1c into a playback or result
 * address.
 */
package com.altemex.edu.oraleval.sdk.sep15.privprotocol;

import com.altemex.edu.oraleval.sdk.sep15.utils.ByteUtils;
import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProtocolResponse {
	List attributes;
	public int bodyLength;
	public boolean parsed = false;
	public int status;
	public String text;

	public static String buildAudioUrl(String ori) {
		try {
			// Splits on ':' and puts the first three fields into the path in reverse order, so
			// "a:b:c" ends in /c/b/a. Fewer than three fields, or a null input, is caught and
			// yields null.
			String[] vals = ori.split(":");
			return "http://oraleval.example:9088/WebAudio-1.0-SNAPSHOT/audio/play/" + vals[2] + "/"
					+ vals[1] + "/" + vals[0];
		} catch (Exception e) {
			return null;
		}
	}

	public static String buildResultUrl(String ori) {
		try {
			String[] vals = ori.split(":");
			return "http://oraleval.example:9088/WebAudio-1.0-SNAPSHOT/result/" + vals[2] + "/"
					+ vals[1] + "/" + vals[0];
		} catch (Exception e) {
			return null;
		}
	}

	public String getAudioUrl() {
		if (attributes != null) {
			// Stops at the first attribute keyed 0x1c; if its value is null the method returns
			// null without searching further, and before parseBody it also returns null.
			Iterator iterator = attributes.iterator();
			ProtocolAttribute attr;
			do {
				if (!iterator.hasNext())
					return null;
				attr = (ProtocolAttribute) iterator.next();
			} while (attr.key != 0x1c);
			if (attr.value != null) {
				return buildAudioUrl(attr.value);
			}
		}
		return null;
	}

	public void parseHeader(byte[] b) throws UnexpectedLengthException {
		this.status = ByteUtils.readIntAt(b, 0);
		this.bodyLength = ByteUtils.readIntAt(b, 4);
		// A length of zero or of at least 10485760 bytes (10 MiB) is refused; the exception
		// carries the header bytes packed into a long, with byte 0 lowest.
		if (bodyLength == 0 || bodyLength >= 10485760) {
			long l = 0L;
			for (int i = 0; i < b.length; i++) {
				long tmp = ((long) (b[i] & 0xFF)) << (8 * i);
				l += tmp;
			}
			throw new UnexpectedLengthException(l);
		}
	}

	public String getResultUrl() {
		if (attributes != null) {
			Iterator iterator = attributes.iterator();
			ProtocolAttribute attr;
			do {
				if (!iterator.hasNext())
					return null;
				attr = (ProtocolAttribute) iterator.next();
			} while (attr.key != 0x1c);
			if (attr.value != null) {
				return buildResultUrl(attr.value);
			}
		}
		return null;
	}

	public void parseBody(byte[] body) {
		int length = bodyLength;
		ByteBuffer bb = ByteBuffer.wrap(body);
		LogBuffer.ONE.i("Server Response", "to read " + length
				+ " bytes for result");
		int count = ByteUtils.readInt(bb);
		// Each descriptor takes 8 bytes, so a count above remaining/8 cannot fit; for example, 20
		// remaining bytes allow at most 2.
		if (count < 0 || count > bb.remaining() / 8) {
			throw new BufferUnderflowException();
		}
		attributes = new ArrayList(count);
		length -= 4;
		for (int i = 0; i < count; i++) {
			byte key = bb.get();
			bb.get();
			bb.get();
			bb.get();
			int valLength = ByteUtils.readInt(bb);
			if (valLength < 0 || valLength > bb.remaining()) {
				throw new BufferUnderflowException();
			}
			length -= 8;
			ProtocolAttribute a = new ProtocolAttribute(valLength);
			a.key = key;
			attributes.add(a);
		}
		for (Iterator iterator = attributes.iterator(); iterator.hasNext();) {
			ProtocolAttribute a = (ProtocolAttribute) iterator.next();
			if (a.getLength() > bb.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] valb = new byte[a.getLength()];
			bb.get(valb, 0, a.getLength());
			length -= a.getLength();
			for (int i = 0; i < a.getLength(); i++) {
				valb[i] = (byte) ((valb[i]) ^ 0x40);
			}
			a.value = new String(valb);
		}
		// Whatever bodyLength leaves after the count, descriptors and values is text. Example:
		// bodyLength 30 with one 5-byte value leaves 30 - 4 - 8 - 5 = 13 bytes, decoded with XOR
		// 0x01 up to the first raw 0 or 1 byte.
		if (length > 0) {
			if (length > bb.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] tb = new byte[length];
			bb.get(tb, 0, length);
			int len = 0;
			for (int i = 0; i < tb.length && tb[i] != 0 && tb[i] != 1; i++) {
				tb[i] = (byte) ((tb[i]) ^ 0x01);
				len++;
			}
			text = new String(tb, 0, len);
		}
		// Set only after full success; any underflow leaves parsed false.
		this.parsed = true;
	}

	public static class UnexpectedLengthException extends IOException {
		private long length;

		public UnexpectedLengthException(long l) {
			this.length = l;
		}

		@Override
		public String toString() {
			return super.toString() + "-unexpected length" + this.length;
		}
	}
}
