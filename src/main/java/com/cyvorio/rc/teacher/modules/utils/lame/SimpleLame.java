package com.cyvorio.rc.teacher.modules.utils.lame;

/**
 * SimpleLame, just a simple implemention of the lame API
 * 
 * No configuration access currently.
 * 
 */
public class SimpleLame {

	/**
	 * encode pcm data to mp3 stream
	 * 
	 * @param bufferLeft
	 *            channel left data of one PCM sample
	 * @param bufferRight
	 *            channel right data of one PCM sample
	 * @param samples
	 *            count of samples of one channel
	 * @param mp3buf
	 *            buffer to get mp3 encoded stream of the PCM sample
	 * @return mp3 encoded size that is get
	 */
	public static native int encode(short[] bufferLeft, short[] bufferRight,
			int samples, byte[] mp3buf);

	/**
	 * flush current lame context to get more mp3 encoded stream
	 * 
	 * @param mp3buf
	 *            buffer to get last mp3 encoded stream of the PCM sample
	 * @return mp3 encoded size that is get
	 */
	public static native int flush(byte[] mp3buf);

}
