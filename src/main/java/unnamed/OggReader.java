package unnamed;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Reads an Ogg Vorbis or Ogg Opus file by walking its pages. A frame is one audio packet of the
 * first logical stream (the header packets are not frames); its offset is that of the page where
 * the packet starts and its gain is the packet size. Export copies the header pages and
 * writes the chosen packets into fresh pages with granule positions counted from the cut.
 */
public class OggReader extends AudioReader {

	private static final int[] CRC_TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int r = i << 24;
			for (int j = 0; j < 8; j++)
				r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04C11DB7 : r << 1;
			CRC_TABLE[i] = r;
		}
	}

	private interface PacketSink {
		/** Returns whether the walk goes on. */
		boolean onPacket(byte[] data, int length, int pageOffset, int pageSeq) throws IOException;
	}

	private int[] frameOffsets;
	private int[] frameSizes;
	private int[] frameGains;

	private int frameCount;
	private int sampleRate;
	private long totalSamples;
	private long totalBytes;

	private boolean opus;
	private int headerPackets;
	private int headerEnd;
	private int firstAudioSeq;
	private int serial;

	private int[] blockSizes = new int[2];
	private int[] modeFlags;
	private int modeBits;
	private int prevBlock;

	// Walk state shared by load and export.
	private int packetIndex;
	private int pageCount;
	private long granule;
	private OutputStream out;
	private byte[] pageBody = new byte[255 * 255];
	private byte[] lacing = new byte[255];
	private int bodyLength;
	private int segments;
	private boolean pageEndsPacket;
	private boolean continued;

	public static Factory createFactory() {
		return new Factory() {
			@Override
			public AudioReader create() {
				return new OggReader();
			}

			@Override
			public String[] getExtensions() {
				return new String[] {
					"ogg", "opus"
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
		return totalSamples > 0 ? (int) (totalBytes * 8 * sampleRate / totalSamples / 1000) : 0;
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	/**
	 * Packets vary in length, so this is the mean.
	 */
	@Override
	public int getSamplesPerFrame() {
		return frameCount > 0 ? (int) (totalSamples / frameCount) : 0;
	}

	@Override
	public String getFormatName() {
		return opus ? "Opus" : "Vorbis";
	}

	@Override
	public void load(File file) throws IOException {
		super.load(file);

		frameCount = 0;
		frameOffsets = new int[64];
		frameSizes = new int[64];
		frameGains = new int[64];
		headerPackets = 0;
		prevBlock = 0;
		final long fileSize = file.length();

		walk(new PacketSink() {
			@Override
			public boolean onPacket(byte[] data, int length, int pageOffset, int pageSeq) throws IOException {
				if (headerPackets < (opus ? 2 : 3)) {
					readHeader(data, length);
					return true;
				}
				if (frameCount == 0) {
					// Audio starts on a fresh page, which ends the header pages.
					headerEnd = pageOffset;
					firstAudioSeq = pageSeq;
				}
				if (frameCount == frameOffsets.length) {
					frameOffsets = Arrays.copyOf(frameOffsets, frameCount * 2);
					frameSizes = Arrays.copyOf(frameSizes, frameCount * 2);
					frameGains = Arrays.copyOf(frameGains, frameCount * 2);
				}
				frameOffsets[frameCount] = pageOffset;
				frameSizes[frameCount] = length;
				frameGains[frameCount] = length;
				frameCount++;
				totalSamples += packetSamples(data, length);
				totalBytes += length;
				return progressListener == null || progressListener.reportProgress(pageOffset * 1d / fileSize);
			}
		});
		if (headerPackets < (opus ? 2 : 3))
			throw new IOException("No Vorbis or Opus headers");
	}

	private void readHeader(byte[] data, int length) throws IOException {
		String magic = new String(data, 0, Math.min(length, 8), "US-ASCII");
		if (headerPackets == 0 && magic.equals("OpusHead")) {
			opus = true;
			// Opus always decodes at 48 kHz whatever rate the source had.
			sampleRate = 48000;
		} else if (headerPackets == 0 && magic.startsWith("\u0001vorbis")) {
			sampleRate = readInt(data, 12);
			blockSizes[0] = 1 << (data[28] & 0x0F);
			blockSizes[1] = 1 << ((data[28] >> 4) & 0x0F);
		} else if (headerPackets == 2 && magic.startsWith("\u0005vorbis")) {
			readModes(data, length);
		} else if (headerPackets == 0) {
			throw new IOException("Not a Vorbis or Opus stream");
		}
		headerPackets++;
	}

	/**
	 * The modes close the Vorbis setup header: a 6-bit count less one, then 41 bits per mode
	 * (block flag, two 16-bit zero fields, 8-bit mapping), then the framing bit. They are found
	 * from the end, taking the longest run of valid modes whose count field matches.
	 */
	private void readModes(byte[] data, int length) {
		int end = length * 8 - 1;
		while (end > 0 && bit(data, end) == 0) end--;

		int count = 1;
		for (int m = 1; m <= 64 && end - 41 * m - 6 >= 0; m++) {
			int start = end - 41 * m;
			if (bits(data, start + 1, 16) != 0 || bits(data, start + 17, 16) != 0 || bits(data, start + 33, 8) > 63)
				break;
			if (bits(data, start - 6, 6) + 1 == m) count = m;
		}

		modeFlags = new int[count];
		for (int i = 0; i < count; i++)
			modeFlags[i] = bit(data, end - 41 * count + 41 * i);
		modeBits = 32 - Integer.numberOfLeadingZeros(count - 1);
	}

	/**
	 * The number of samples a packet adds. A Vorbis packet gives a quarter of its block and of the
	 * block before it; an Opus packet gives the frame length its TOC byte names, times the frames.
	 */
	private int packetSamples(byte[] data, int length) {
		if (length == 0) return 0;
		int toc = data[0] & 0xFF;
		if (opus) {
			int config = toc >> 3;
			int size = config < 12 ? 480 << (config & 3) : config < 16 ? 480 << (config & 1) : 120 << (config & 3);
			if (config < 12 && (config & 3) == 3) size = 2880;
			int frames = (toc & 3) == 0 ? 1 : (toc & 3) < 3 ? 2 : length > 1 ? data[1] & 0x3F : 0;
			return size * frames;
		}
		if ((toc & 1) != 0 || modeFlags == null) return 0;
		int block = blockSizes[modeFlags[Math.min((toc >> 1) & ((1 << modeBits) - 1), modeFlags.length - 1)]];
		int samples = prevBlock == 0 ? 0 : (prevBlock + block) / 4;
		prevBlock = block;
		return samples;
	}

	/**
	 * Reads the pages of the first logical stream and hands each complete packet to the sink with
	 * the offset and sequence number of the page where it starts.
	 */
	private void walk(PacketSink sink) throws IOException {
		DataInputStream is = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		byte[] header = new byte[27];
		byte[] table = new byte[255];
		byte[] packet = new byte[65536];
		int length = 0, offset = 0, startOffset = 0, startSeq = 0;
		boolean first = true;
		try {
			while (true) {
				try {
					is.readFully(header);
				} catch (EOFException e) {
					return;
				}
				if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S')
					throw new IOException("Not an Ogg page at " + offset);
				int count = header[26] & 0xFF;
				is.readFully(table, 0, count);
				int pageOffset = offset;
				offset += 27 + count;
				int pageSerial = readInt(header, 14);
				if (first) {
					serial = pageSerial;
					first = false;
				}
				if (pageSerial != serial) {
					int size = 0;
					for (int i = 0; i < count; i++) size += table[i] & 0xFF;
					is.skipBytes(size);
					offset += size;
					continue;
				}
				for (int i = 0; i < count; i++) {
					int n = table[i] & 0xFF;
					if (length == 0) {
						startOffset = pageOffset;
						startSeq = readInt(header, 18);
					}
					if (length + n > packet.length) packet = Arrays.copyOf(packet, packet.length * 2);
					is.readFully(packet, length, n);
					length += n;
					offset += n;
					if (n < 255) {
						if (!sink.onPacket(packet, length, startOffset, startSeq)) return;
						length = 0;
					}
				}
			}
		} finally {
			is.close();
		}
	}

	@Override
	public void exportFrames(File destFile, final int startFrame, final int count) throws IOException {
		out = new FileOutputStream(destFile);
		try {
			// The header pages are copied as they are.
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] headers = new byte[headerEnd];
			in.readFully(headers);
			in.close();
			out.write(headers);

			packetIndex = -(opus ? 2 : 3);
			pageCount = 0;
			granule = 0;
			prevBlock = 0;
			bodyLength = 0;
			segments = 0;
			pageEndsPacket = false;
			continued = false;
			walk(new PacketSink() {
				@Override
				public boolean onPacket(byte[] data, int length, int pageOffset, int pageSeq) throws IOException {
					int index = packetIndex++;
					if (index < startFrame) return true;
					if (index >= startFrame + count) return false;
					int samples = packetSamples(data, length);
					for (int pos = 0; ; pos += 255) {
						if (segments == 255) writePage(false);
						int n = Math.min(255, length - pos);
						lacing[segments++] = (byte) n;
						System.arraycopy(data, pos, pageBody, bodyLength, n);
						bodyLength += n;
						if (n < 255) break;
					}
					granule += samples;
					pageEndsPacket = true;
					// Pages of about 4 KB, as encoders write them.
					if (bodyLength >= 4096) writePage(false);
					return true;
				}
			});
			if (segments > 0) writePage(true);
		} finally {
			out.close();
			out = null;
		}
	}

	private void writePage(boolean last) throws IOException {
		byte[] page = new byte[27 + segments + bodyLength];
		System.arraycopy("OggS".getBytes("US-ASCII"), 0, page, 0, 4);
		page[5] = (byte) ((continued ? 1 : 0) | (last ? 4 : 0));
		long pos = pageEndsPacket ? granule : -1;
		for (int i = 0; i < 8; i++)
			page[6 + i] = (byte) (pos >> (8 * i));
		writeInt(page, 14, serial);
		writeInt(page, 18, firstAudioSeq + pageCount++);
		page[26] = (byte) segments;
		System.arraycopy(lacing, 0, page, 27, segments);
		System.arraycopy(pageBody, 0, page, 27 + segments, bodyLength);

		int crc = 0;
		for (byte b : page)
			crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ b) & 0xFF];
		writeInt(page, 22, crc);
		out.write(page);

		// A page that fills up mid-packet hands the rest of it to the next one.
		continued = segments > 0 && (lacing[segments - 1] & 0xFF) == 255;
		segments = 0;
		bodyLength = 0;
		pageEndsPacket = false;
	}

	private static int bit(byte[] data, int pos) {
		return (data[pos >> 3] >> (pos & 7)) & 1;
	}

	/** Reads n bits least significant first, as Vorbis packs them. */
	private static int bits(byte[] data, int pos, int n) {
		int value = 0;
		for (int i = 0; i < n; i++)
			value |= bit(data, pos + i) << i;
		return value;
	}

	private static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void writeInt(byte[] b, int off, int value) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (value >> (8 * i));
	}
}
