/*
 * Parses a RIFF/WAVE file into fixed-size blocks of its data chunk and can copy a run of those
 * blocks out as a new WAV file. load walks the chunks, keeps the fmt chunk whole and reads the
 * sample rate, block alignment and sample width from it. It then calls readBlocks, which reads the
 * data once to record each block's offset, size and gain. exportFrames uses the arrays and
 * fmtChunk that load fills, so it needs a successful load first.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a PCM WAV file as blocks of its data chunk. A frame is 4096 bytes rounded down to whole
 * sample frames (2048 samples of 16-bit mono, 1024 of 16-bit stereo), the last one shorter; its
 * gain is the block's mean amplitude.
 */
public class WavReader extends AudioReader {

	private static final int BLOCK_BYTES = 4096;

	private int[] frameOffsets;
	private int[] frameSizes;
	private int[] frameGains;

	private int frameCount;
	private int sampleRate;
	private int blockAlign;
	private int bytesPerSample;
	private int samplesPerFrame;
	private byte[] fmtChunk;

	public static Factory createFactory() {
		return new Factory() {
			@Override
			public AudioReader create() {
				return new WavReader();
			}

			@Override
			public String[] getExtensions() {
				return new String[] {
					"wav"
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
		// Bytes per second times 8 over 1000 gives kbit/s: 44100 Hz with a 4-byte block gives
		// 44100*4*8/1000 = 1411.
		return sampleRate * blockAlign * 8 / 1000;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	@Override
	public String getFormatName() {
		return "WAV";
	}

	@Override
	public void load(File file) throws IOException {
		super.load(file);

		// Reset, so loading the same reader again counts frames from zero.
		frameCount = 0;
		long fileSize = file.length();
		DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			byte[] header = new byte[12];
			is.readFully(header);
			// Bytes 0-3 must read RIFF and bytes 8-11 WAVE; the RIFF size in bytes 4-7 is not
			// checked.
			if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(header, 8, 4, "US-ASCII")))
				throw new IOException("Not a WAV file");

			// Tracks the file position of the stream, so the stored block offsets are absolute and
			// exportFrames can seek to them.
			long offset = 12;
			byte[] chunk = new byte[8];
			while (true) {
				try {
					is.readFully(chunk);
				} catch (EOFException e) {
					// Running out of chunks before a data chunk leaves nothing to read.
					throw new IOException("No data chunk");
				}
				offset += 8;
				String id = new String(chunk, 0, 4, "US-ASCII");
				// The size is an unsigned 32-bit little-endian value, widened to long so sizes of
				// 2 GB and above do not turn negative.
				long size = readInt(chunk, 4) & 0xFFFFFFFFL;

				if (id.equals("fmt ")) {
					// Kept together with its 8-byte header, so exportFrames can copy the chunk
					// into new headers unchanged.
					fmtChunk = new byte[8 + (int) size];
					System.arraycopy(chunk, 0, fmtChunk, 0, 8);
					is.readFully(fmtChunk, 8, (int) size);
					// Chunks are padded to even length, so an odd size is followed by one pad
					// byte.
					is.skipBytes((int) (size & 1));
					// Offsets include the 8-byte header: sample rate is at body byte 4, block
					// align at 12 and bits per sample at 14.
					sampleRate = readInt(fmtChunk, 12);
					blockAlign = readShort(fmtChunk, 20);
					// Rounds bits up to whole bytes: 16 gives 2, 12 gives 2 and 8 gives 1.
					bytesPerSample = (readShort(fmtChunk, 22) + 7) / 8;
				} else if (id.equals("data")) {
					// A zero block align would also divide by zero in readBlocks.
					if (fmtChunk == null || blockAlign == 0)
						throw new IOException("No fmt chunk");
					// Sizes left at 0 or 0xFFFFFFFF by streaming writers run to the end of the file.
					if (size == 0 || size > fileSize - offset) size = fileSize - offset;
					// offset now points at the first byte of the data body, just after its 8-byte
					// header.
					readBlocks(is, (int) offset, (int) size);
					return;
				} else {
					// Other chunks are skipped together with their pad byte.
					is.skipBytes((int) (size + (size & 1)));
				}
				// Reached only for fmt and skipped chunks, because the data branch returns.
				offset += size + (size & 1);
			}
		} finally {
			is.close();
		}
	}

	private void readBlocks(DataInputStream is, int dataOffset, int dataSize) throws IOException {
		// Takes the largest multiple of blockAlign not above 4096, and at least one block: a
		// 6-byte block gives 682*6 = 4092 bytes.
		int blockSize = Math.max(BLOCK_BYTES / blockAlign, 1) * blockAlign;
		samplesPerFrame = blockSize / blockAlign;
		// Rounded up, so a short last block gets a slot: 10000 bytes in 4096-byte blocks gives 3.
		int capacity = (dataSize + blockSize - 1) / blockSize;
		frameOffsets = new int[capacity];
		frameSizes = new int[capacity];
		frameGains = new int[capacity];

		byte[] buffer = new byte[blockSize];
		for (int pos = 0; pos < dataSize; pos += blockSize) {
			// A listener that returns false stops the read, and the frames read so far stay
			// counted.
			if (progressListener != null && !progressListener.reportProgress(pos * 1d / dataSize))
				return;

			// Trims the tail to whole sample frames; a tail shorter than one frame gives 0 and
			// ends the read.
			int length = Math.min(blockSize, dataSize - pos) / blockAlign * blockAlign;
			if (length == 0) return;
			is.readFully(buffer, 0, length);

			// Mean of the absolute top 16 bits of each sample; 8-bit samples are unsigned.
			long sum = 0;
			for (int i = 0; i < length; i += bytesPerSample) {
				int top = i + bytesPerSample - 1;
				// Takes the top two bytes of each little-endian sample, the highest one signed.
				// For 16-bit bytes 0x00 0xFF this gives -256, counted as 256.
				int value = bytesPerSample == 1 ? ((buffer[i] & 0xFF) - 128) << 8
						: (buffer[top] << 8) | (buffer[top - 1] & 0xFF);
				sum += Math.abs(value);
			}

			frameOffsets[frameCount] = dataOffset + pos;
			frameSizes[frameCount] = length;
			// sum covers length/bytesPerSample samples, so multiplying by bytesPerSample before
			// dividing by length gives the mean per sample.
			frameGains[frameCount] = (int) (sum * bytesPerSample / length);
			frameCount++;
		}
	}

	@Override
	public void exportFrames(File destFile, int startFrame, int count) throws IOException {
		int dataSize = 0;
		// startFrame+count must stay within frameCount.
		for (int i = 0; i < count; i++)
			dataSize += frameSizes[startFrame + i];

		byte[] header = new byte[12 + fmtChunk.length + 8];
		System.arraycopy("RIFF".getBytes("US-ASCII"), 0, header, 0, 4);
		// The RIFF size counts everything after its first 8 bytes.
		writeInt(header, 4, header.length - 8 + dataSize);
		System.arraycopy("WAVE".getBytes("US-ASCII"), 0, header, 8, 4);
		System.arraycopy(fmtChunk, 0, header, 12, fmtChunk.length);
		System.arraycopy("data".getBytes("US-ASCII"), 0, header, header.length - 8, 4);
		writeInt(header, header.length - 4, dataSize);

		RandomAccessFile in = new RandomAccessFile(file, "r");
		FileOutputStream fos = new FileOutputStream(destFile);
		try {
			fos.write(header);
			// The blocks are contiguous, so the range is copied in one pass.
			in.seek(frameOffsets[startFrame]);
			byte[] buffer = new byte[65536];
			for (int left = dataSize; left > 0; ) {
				// read may return fewer bytes than asked, so the loop counts down what is left and
				// stops at end of stream.
				int n = in.read(buffer, 0, Math.min(buffer.length, left));
				if (n < 0) break;
				fos.write(buffer, 0, n);
				left -= n;
			}
		} finally {
			in.close();
			fos.close();
		}
	}

	private static int readInt(byte[] b, int off) {
		// Little-endian, as RIFF stores its integers.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static int readShort(byte[] b, int off) {
		// Unsigned little-endian 16-bit value.
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
	}

	private static void writeInt(byte[] b, int off, int value) {
		// Writes the low byte first.
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (value >> (8 * i));
	}
}
