package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads an AAC file in ADTS form. A frame is one ADTS frame (1024 samples); its gain is the
 * frame size in bytes, which grows with the loudness and detail of the sound.
 */
public class AacReader extends AudioReader {

	private static final int[] SAMPLE_RATES = { 96000, 88200, 64000, 48000, 44100, 32000, 24000,
			22050, 16000, 12000, 11025, 8000, 7350 };

	private int[] frameOffsets;
	private int[] frameSizes;
	private int[] frameGains;

	private int frameCount;
	private int sampleRate;
	private int averageBitrate;

	public static Factory createFactory() {
		return new Factory() {
			@Override
			public AudioReader create() {
				return new AacReader();
			}

			@Override
			public String[] getExtensions() {
				return new String[] {
					"aac"
				};
			}
		};
	}

	@Override
	public int getFrameCount() {
		return frameCount;
	}

	@Override
	public int[] getFrameGains() {
		return frameGains;
	}

	@Override
	public int getAverageBitrate() {
		return averageBitrate;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public int getSamplesPerFrame() {
		return 1024;
	}

	@Override
	public String getFormatName() {
		return "AAC";
	}

	@Override
	public void load(File file) throws IOException {
		super.load(file);

		frameCount = 0;
		int capacity = 64;
		frameOffsets = new int[capacity];
		frameSizes = new int[capacity];
		frameGains = new int[capacity];
		long byteSum = 0;

		RandomAccessFile in = new RandomAccessFile(file, "r");
		long fileSize = in.length();
		byte[] header = new byte[7];
		long offset = 0;
		try {
			while (offset + 7 <= fileSize) {
				if (progressListener != null && !progressListener.reportProgress(offset * 1d / fileSize))
					break;

				in.seek(offset);
				in.readFully(header);
				// Syncword 0xFFF, layer 0; anything else moves the search on by a byte.
				int rateIndex = (header[2] & 0x3C) >> 2;
				int frameSize = (header[3] & 0x03) << 11 | (header[4] & 0xFF) << 3 | (header[5] & 0xE0) >> 5;
				int headerSize = (header[1] & 0x01) == 0 ? 9 : 7;
				if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF6) != 0xF0 || rateIndex >= SAMPLE_RATES.length
						|| frameSize <= headerSize || offset + frameSize > fileSize) {
					offset++;
					continue;
				}
				sampleRate = SAMPLE_RATES[rateIndex];

				if (frameCount == capacity) {
					capacity *= 2;
					frameOffsets = Arrays.copyOf(frameOffsets, capacity);
					frameSizes = Arrays.copyOf(frameSizes, capacity);
					frameGains = Arrays.copyOf(frameGains, capacity);
				}
				frameOffsets[frameCount] = (int) offset;
				frameSizes[frameCount] = frameSize;
				frameGains[frameCount] = frameSize - headerSize;
				frameCount++;

				byteSum += frameSize;
				offset += frameSize;
			}
		} finally {
			in.close();
		}

		// kbps from the mean frame size: bytes * 8 * frames per second / 1000.
		averageBitrate = frameCount > 0 ? (int) (byteSum * 8 * sampleRate / 1024 / frameCount / 1000) : 0;
	}

	@Override
	public void exportFrames(File destFile, int startFrame, int count) throws IOException {
		// ADTS frames stand alone, so the chosen ones are copied as they are.
		RandomAccessFile in = new RandomAccessFile(file, "r");
		FileOutputStream fos = new FileOutputStream(destFile);
		try {
			byte[] buffer = new byte[8192];
			for (int i = startFrame; i < startFrame + count; i++) {
				in.seek(frameOffsets[i]);
				in.readFully(buffer, 0, frameSizes[i]);
				fos.write(buffer, 0, frameSizes[i]);
			}
		} finally {
			in.close();
			fos.close();
		}
	}
}
