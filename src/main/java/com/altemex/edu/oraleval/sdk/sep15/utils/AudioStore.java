/*
 * Keeps recorded audio in memory as two frame lists, raw PCM frames in a PcmStore and
 * length-prefixed encoded frames in an OpusStore. Each constructor call replaces the static
 * instance with itself. clear() releases the encoder and drops both stores, so the object cannot
 * be used afterwards. OpusStore.encodeAndStore cuts PCM into 640-byte chunks and encodes each one.
 * It stores each result with a 2-byte length prefix, passes the same array to the context
 * callback, and adds its size to a running byte total. OpusInputStream then reads the stored
 * frames back in order, copying only whole frames.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import cn.yunzhisheng.oraleval.sdk.OpusEncoder;

import com.altemex.edu.oraleval.sdk.sep15.handlers.FrameConstants;
import com.altemex.edu.oraleval.sdk.sep15.intf.OralEvalSdkContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public class AudioStore
{
	/**
	 * The field named opusStore holds a PcmStore and pcmStore holds an OpusStore, so the encoder
	 * and the encoded frames are reached through pcmStore.
	 */
	public PcmStore opusStore;
	public OpusStore pcmStore;

	/**
	 * Points at the AudioStore constructed most recently.
	 */
	public static AudioStore instance;

	public AudioStore()
	{
		instance = this;
		opusStore = new PcmStore();
		pcmStore = new OpusStore();
	}

	/**
	 * After this call both store fields are null, so any later use of them, including a second
	 * clear(), throws NullPointerException.
	 */
	public void clear()
	{
		pcmStore.encoder.destory();
		pcmStore.encoder = null;
		opusStore.frames = null;
		pcmStore.frames = null;
		opusStore = null;
		pcmStore = null;
	}

	public static class PcmStore
	{
		LinkedList<byte[]> frames;

		public PcmStore()
		{
			frames = new LinkedList<>();
		}

		public int getFrameCount()
		{
			return frames.size();
		}

        /**
         * 添加PCM 数据
         */
		public void addPcm(byte[] bytes)
		{
			// Only checked when Java assertions are enabled; otherwise a frame of any length is
			// stored.
			assert bytes.length == FrameConstants.PCM_FRAME_LENGTH;

			LogBuffer.ONE.i("Store", "store " + bytes.length + "pcm");
			frames.add(bytes);
		}

		/**
		 * With the offline source the slot is set to null after it is read, so each frame can be
		 * taken offline only once and a later read of that index returns null. The other sources
		 * leave the frame in place.
		 */
		public byte[] getPcm(int index, StoreSource storeSource)
		{
			byte[] data = frames.get(index);
			if (storeSource.equals(StoreSource.offline))
			{
				frames.set(index, null);
			}

			return data;
		}
	}

	public enum StoreSource
	{
		onlinePriv, onlineHttp, offline
	}

	public static class OpusStore
	{
		public int getTotalBytes()
		{
			return totalBytes;
		}

		/**
		 * Counts the stored bytes, including each 2-byte prefix, across every encodeAndStore call.
		 */
		int totalBytes;

		public LinkedList<byte[]> frames = new LinkedList<>();
		OpusEncoder encoder = new OpusEncoder();

		public OpusStore()
		{
			totalBytes = 0;
		}

		public void encodeAndStore(byte[] pcm, OralEvalSdkContext context)
		{
			// With assertions disabled and a length that is not a multiple of 640, the last
			// partial chunk makes arraycopy throw IndexOutOfBoundsException.
			assert pcm.length % 640 == 0;

			// Reused for every chunk; each encoded chunk must fit in 1024 bytes.
			byte[] encodedFrame = new byte[1024];
			byte[] pcmFrame = new byte[640];
			int totalEncoded = 0;
			for (int i = 0; i < pcm.length; i += 640)
			{
				System.arraycopy(pcm, i, pcmFrame, 0, 640);
				int enc = encoder.encode(pcmFrame, encodedFrame);
				// 2-byte little-endian length prefix followed by the encoded frame
				byte[] andStore = new byte[enc + 2];
				if (andStore.length > 0)
				{
					// Example: enc = 300 (0x012C) gives the prefix bytes 0x2C, 0x01 and a 302-byte
					// array.
					andStore[0] = (byte) (enc & 0xFF);
				}
				if (andStore.length > 1)
				{
					andStore[1] = (byte) ((enc & 0xFF00) >> 8);
				}
				System.arraycopy(encodedFrame, 0, andStore, 2, enc);
				totalEncoded += andStore.length;

				frames.add(andStore);
				// The callback receives the same array that was just stored, so any change it
				// makes also alters the stored frame.
				context.getCallback().onOpusData(context, andStore, 0, andStore.length);
				totalBytes += andStore.length;
			}

			LogBuffer.ONE.i("Store", "store " + totalEncoded + " opus");
		}

		/**
		 * storeSource is ignored, so reading here never clears a frame.
		 */
		public byte[] getFrame(int index, StoreSource storeSource)
		{
			return frames.get(index);
		}

		public int getFrameCount()
		{
			return frames.size();
		}

		class OpusInputStream extends InputStream
		{
			int position;
			OpusStore store;
			private StoreSource source;

			@Override
			public int available() throws IOException
			{
				// Sums the lengths of the frames not yet read, without moving position.
				int pos = position;
				int total = 0;
				while (pos < store.getFrameCount())
				{
					byte[] frame = store.getFrame(pos, source);
					total += frame.length;
					pos++;
				}
				return total;
			}

			@Override
			public void close() throws IOException
			{
			}

			@Override
			public int read() throws IOException
			{
				byte[] b = new byte[1];
				int size = read(b);
				// The byte is returned unsigned, in the range 0 to 255.
				if (size > 0)
					return b[0] & 0xFF;
				else
					return size;
			}

			/**
			 * Copies whole frames only and stops when the next frame is larger than the space
			 * left. Example: with byteCount 500 and frames of 302 and 250 bytes, it copies the
			 * first frame, sees only 198 bytes left, and returns 302 with position advanced by
			 * one. It returns 0 rather than -1 when nothing is left.
			 */
			@Override
			public int read(byte[] buffer, int byteOffset, int byteCount)
			{
				int total = 0;
				int rest = byteCount;
				while (position < store.getFrameCount())
				{
					byte[] frame = store.getFrame(position, source);
					if (rest < frame.length)
					{
						return total;
					}
					System.arraycopy(frame, 0, buffer, byteOffset, frame.length);
					byteOffset += frame.length;
					rest -= frame.length;
					total += frame.length;
					position++;

				}
				return total;
			}
		}
	}
}
