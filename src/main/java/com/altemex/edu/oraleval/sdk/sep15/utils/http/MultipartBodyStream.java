/*
 * Streams a multipart/form-data request body without buffering the audio. It serves three sources
 * in order: a prebuilt header with the text and mode fields and the voice part's headers, then the
 * voice input unchanged, then a closing boundary trailer. The position counter chooses which
 * source each read draws from, and the voice source is closed and dropped once it stops returning
 * data. Mark, reset and skip are unsupported, so the body can be read only once from the start.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils.http;

import com.altemex.edu.oraleval.sdk.sep15.utils.LogBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MultipartBodyStream extends InputStream {

	static final String CRLF = new String(new byte[] { 13, 10 });
	private final long headerLength;
	private final ByteArrayInputStream headerStream;
	private final ByteArrayInputStream trailerStream;
	private final String boundary;
	private final String boundaryDelimiter;
	private InputStream voiceStream;
	private long voiceBytesRead = 0;
	private final long trailerLength;
	private long position;

	public MultipartBodyStream(String boundary, String text, String mode,
			InputStream voiceInput) {
		this.voiceStream = voiceInput;
		this.boundary = boundary;
		// Each delimiter opens with CRLF, so it also ends the value written before it.
		this.boundaryDelimiter = CRLF + "--" + this.boundary + CRLF;
		StringBuilder strBuilder = new StringBuilder();
		appendPart(strBuilder, "text", text);
		appendPart(strBuilder, "mode", mode);
		strBuilder.append(boundaryDelimiter);
		strBuilder
				.append("Content-Disposition: form-data; name=\"voice\"; filename=\"opus.bin\"");
		strBuilder.append(CRLF);
		strBuilder.append("Content-Type: application/octet-stream");
		strBuilder.append(CRLF);
		strBuilder.append(CRLF);
		// Encoded with the platform default charset, so headerLength counts bytes rather than
		// characters, and non-ASCII text or mode values still match the position checks.
		byte[] tmp_bytes = strBuilder.toString().getBytes();
		headerLength = tmp_bytes.length;
		headerStream = new ByteArrayInputStream(tmp_bytes);
		strBuilder = new StringBuilder();
		strBuilder.append(CRLF);
		// The leading CRLF ends the voice bytes, and the boundary followed by two hyphens closes
		// the whole body.
		strBuilder.append("--" + this.boundary + "--" + CRLF);
		tmp_bytes = strBuilder.toString().getBytes();
		trailerStream = new ByteArrayInputStream(tmp_bytes);
		trailerLength = tmp_bytes.length;
		position = 0;
	}

	private void appendPart(StringBuilder builder, String textName,
			String textValue) {
		builder.append(boundaryDelimiter);
		builder.append("Content-Disposition: form-data; name=\"");
		builder.append(textName);
		builder.append("\"");
		builder.append(CRLF);
		builder.append(CRLF);
		builder.append(textValue);
	}

	@Override
	public int available() throws IOException {
		// Reports only what the current source can give. The voice source is checked before the
		// trailer because it is nulled only once it is exhausted or closed.
		if (position < headerLength) {
			return headerStream.available();
		}
		if (null != voiceStream) {
			return voiceStream.available();
		}
		if (position <= (headerLength + voiceBytesRead + trailerLength)) {
			return trailerStream.available();
		}
		return 0;
	}

	@Override
	public void close() throws IOException {
		if (null != voiceStream) {
			voiceStream.close();
			voiceStream = null;
		}
	}

	@Override
	public synchronized void mark(int readLimit) {
	}

	@Override
	public boolean markSupported() {
		return false;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int ret = read(b, 0, 1);
		if (ret == 1) {
			return b[0] & 0xFF;
		} else {
			return ret;
		}
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int readCount)
			throws IOException {
		int ret = 0;
		// Header bytes are served until position reaches headerLength, and one call never mixes
		// sources. For example, with a 300-byte header a 1024-byte request returns 300, and the
		// next call moves on to the voice.
		if (position < headerLength) {
			ret = headerStream.read(buffer, offset, readCount);
			LogBuffer.ONE.i(
					"HttpBody",
					"read " + ret + "@" + readCount + " before voice");
		} else if (null != voiceStream) {
			ret = voiceStream.read(buffer, offset, readCount);
			if (ret > 0) {
				LogBuffer.ONE.i(
						"HttpBody",
						"read " + ret + "@" + readCount + " in voice");
				voiceBytesRead += ret;
			} else {
				// A non-positive voice read ends the voice part, and the same call starts the
				// trailer, so the caller sees no gap. -1 comes only after the trailer is used up.
				voiceStream.close();
				voiceStream = null;
				ret = trailerStream.read(buffer, offset, readCount);
				LogBuffer.ONE.i(
						"HttpBody",
						"read " + ret + "@" + readCount + " after voice");
			}
		} else {
			ret = trailerStream.read(buffer, offset, readCount);
			LogBuffer.ONE.i(
					"HttpBody",
					"read " + ret + "@" + readCount + " after voice");
		}
		// The end-of-stream -1 is not added, so position counts only bytes actually delivered.
		if (ret > 0) {
			position += ret;
		}
		return ret;
	}

	@Override
	public synchronized void reset() throws IOException {
		throw new IOException("not supported reset");
	}

	@Override
	public long skip(long count) throws IOException {
		throw new IOException("not supported skip");
	}

}
