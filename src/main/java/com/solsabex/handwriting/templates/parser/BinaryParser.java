/*
 * Reads gesture templates from a binary file through DataInputStream into a map from each name to
 * its alternative gestures. A missing file gives an empty map. An I/O failure partway through the
 * read discards everything parsed so far.
 */
package com.solsabex.handwriting.templates.parser;

import com.solsabex.handwriting.Gesture;
import com.solsabex.handwriting.TPoint;
import com.solsabex.handwriting.templates.TemplateParser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BinaryParser implements TemplateParser {
	/*
	 * File structure:
	 * short recordCount
	 * per record: short nameLength, name bytes, byte gestureCount
	 * per gesture: short pointCount, then a (float x, float y) pair
	 * for every second count
	 */

	private File file;

	public BinaryParser(File templateFile) {
		this.file = templateFile;
	}

	@Override
	public HashMap<String, List<Gesture>> parse() {
		HashMap<String, List<Gesture>> cache = new HashMap<String, List<Gesture>>();
		DataInputStream input = null;

		if (file.exists()) {
			try {
				input = new DataInputStream(new FileInputStream(file));
				short records = input.readShort();

				for (int i = 0; i < records; i++) {
					short letterNameLength = input.readShort();
					String letterName = readString(input, letterNameLength);
					// The count is a signed byte, so values above 127 read as negative and the
					// loop then reads no gestures.
					byte letterCount = input.readByte();
					List<Gesture> letters = new ArrayList<Gesture>();

					for (int j = 0; j < letterCount; j++) {
						Gesture letter = new Gesture();

						// get pointCount
						short pointCount = input.readShort();

						// pointCount counts floats, not points: 6 gives 3 points, and an odd 5
						// still reads 3 pairs.
						for (int k = 0; k < pointCount; k += 2) {
							float x = input.readFloat();
							float y = input.readFloat();
							letter.addPoint(new TPoint(x, y));
						}

						letters.add(letter);
					}

					// A repeated name replaces the earlier record's gestures.
					cache.put(letterName, letters);
				}
			} catch (FileNotFoundException e) {
				// Only the stream constructor throws this, before anything is stored, so the map
				// is still empty.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				cache.clear();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return cache;
	}

	private String readString(DataInputStream input, int length)
			throws IOException {
		byte[] name = new byte[length];
		input.read(name);
		// Decodes the bytes with the platform's default charset.
		return new String(name);
	}
}
