/*
 * A FIFO queue of byte chunks exposed as an InputStream: a producer appends chunks and a reader
 * drains them in order, splitting a chunk when the reader's buffer is smaller than it. finish()
 * only sets a flag that isFinished reports. read returns -1 whenever the queue is empty, whether
 * or not finish was called.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

/**
 * 队列输入流
 */

public class ByteQueueInputStream extends InputStream {
	private LinkedList<byte[]> chunks = new LinkedList<>();
	/**
	 * Set only by finish() and read only by isFinished; close() leaves it unchanged.
	 */
	boolean closed = false;

	public void finish() {
		closed = true;
	}

	/**
	 * Copies only when a sub-range is asked for. With off 0 and len equal to the array length, the
	 * caller's own array is queued, so later changes the caller makes show up in reads.
	 */
	public void append(byte[] bytes, int off, int len) {
		if (off != 0 || len < bytes.length) {
			byte[] copy = new byte[len];
			System.arraycopy(bytes, off, copy, 0, len);
			bytes = copy;
		}
		chunks.add(bytes);
	}

	@Override
	public int available() {
		// Counts every queued byte, not only the head chunk.
		int total = 0;
		for (byte[] chunk : chunks)
			total += chunk.length;
		return total;
	}

	@Override
	public synchronized void mark(int readlimit) {
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	public boolean isFinished() {
		return closed;
	}

	@Override
	public void close() throws IOException {
		// Discards all queued data without marking the stream finished.
		chunks.clear();
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int size = read(b, 0, 1);
		if (size == 1)
			return b[0] & 0xFF;
		else
			return size;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {

		int total = 0;

		// An empty queue reads as end of stream even before finish(), so a reader cannot tell a
		// pause from the end.
		if (chunks.size() <= 0) {
			return -1;
		}

		while (byteCount > 0 && chunks.size() > 0) {
			byte[] chunk = chunks.get(0);
			if (chunk.length <= byteCount) {
				System.arraycopy(chunk, 0, buffer, byteOffset, chunk.length);
				chunks.remove(0);
				byteCount -= chunk.length;
				byteOffset += chunk.length;
				total += chunk.length;
			}
			else {
				// Partial take: for a 10-byte head chunk and byteCount 4, four bytes are copied,
				// the head is replaced by a new 6-byte array, and 4 is added to total.
				System.arraycopy(chunk, 0, buffer, byteOffset, byteCount);
				byte[] rest = new byte[chunk.length - byteCount];
				System.arraycopy(chunk, byteCount, rest, 0, chunk.length - byteCount);
				chunks.set(0, rest);
				total += byteCount;
				byteCount = 0;
			}
		}

		return total;
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("not supported reset");
	}

	@Override
	public long skip(long byteCount) throws IOException {
		throw new IOException("not supported skip");
	}
}
