/*
 * Scans an MP3 file once, header by header, filling parallel arrays with each frame's byte offset,
 * byte size and one gain value, and later copies any run of frames byte for byte into a new file.
 * load must run before any getter or exportFrames, and it resets the scan state, so a reader can
 * be loaded again. The scan keeps a 12-byte window, realigning it on a 0xFF byte and skipping
 * whatever does not parse as a header. The arrays may be longer than the frame count, so only the
 * first getFrameCount entries hold data.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads an MP3 file by walking its frame headers and recording each frame's offset, size and one
 * gain value, so whole frames can later be copied out.
 */
public class Mp3Reader extends AudioReader {

	/**
	 * Indexed by the four high bits of the header's third byte, in kbps; 0 marks an index that
	 * gives no usable frame.
	 */
	private static int mpeg1Bitrates[] = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
	private static int mpeg2Bitrates[] = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };
	private static int mpeg1SampleRates[] = { 44100, 48000, 32000, 0 };
	private static int mpeg2SampleRates[] = { 22050, 24000, 16000, 0 };
	
	private int[] frameOffsets;
	private int[] frameSizes;
	private int[] frameGains;
	
	private int frameCapacity;
	private int frameCount;
	
	private int fileSize;
	private int averageBitrate;
	private int sampleRate;
	private int channels;
	private int samplesPerFrame;
	
	public static Factory createFactory() {
		return new Factory() {
			@Override
			public AudioReader create() {
				return new Mp3Reader();
			}

			@Override
			public String[] getExtensions() {
				return new String[] {
					"mp3"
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
		// 1152 for MPEG-1, 576 for MPEG-2.
		return samplesPerFrame;
	}
	
	@Override
	public String getFormatName() {
		return "MP3";
	}
	
	private int bitrateSum;
	
	private int minGain;
	private int maxGain;
	
	@Override
	public void load(File file) throws IOException {
		super.load(file);
		
		frameCount = 0;
		frameCapacity = 64;
		frameOffsets = new int[frameCapacity];
		frameSizes = new int[frameCapacity];
		frameGains = new int[frameCapacity];
		bitrateSum = 0;
		
		minGain = 255;
		maxGain = 0;
		
		fileSize = (int) this.file.length();
		
		FileInputStream is = new FileInputStream(this.file);
		
		int bufSize = 12;
		int bytesRead = 0;
		byte[] buffer = new byte[bufSize];
		
		int offset = 0, frameSize, mpegVer;
		
		// Each pass either shifts the window toward the next candidate and continues, or records
		// or skips one whole frame and reads a fresh window.
		while (offset < fileSize - bufSize) { // read header
			while (bytesRead < bufSize) {
				int n = is.read(buffer, bytesRead, bufSize-bytesRead);
				if (n < 0) break;
				bytesRead += n;
			}
			
			if (bytesRead < bufSize) break; // end of stream reached

			int ffPos = 0;
			while (ffPos < bufSize && buffer[ffPos] != (byte) 0xFF) ffPos++; // check for 0xFF
			
			if (progressListener != null) {
				// A listener that answers false stops the scan early with the frames found so far
				// and their average bitrate.
				if (!progressListener.reportProgress(offset*1d/fileSize)) {
					averageBitrate = frameCount > 0 ? bitrateSum/frameCount : 0;
					is.close();
					return;
				}
			}
			
			// Bytes already read after the 0xFF are moved to the front and kept, so only the
			// missing ones are read on the next pass.
			if (ffPos > 0) { // bytes to skip
				for (int i = 0; i < bufSize - ffPos; i++)
					buffer[i] = buffer[ffPos + i];
				
				offset += ffPos;
				bytesRead = bufSize - ffPos;
				continue;
			}
			
			// These signed values of the second byte are taken as MPEG-1 or MPEG-2 headers;
			// anything else shifts the window by one byte.
			if (buffer[1] == -6 || buffer[1] == -5) { mpegVer = 1; }
			else if (buffer[1] == -14 || buffer[1] == -13) { mpegVer = 2; }
			else { // no frame syncword
				for (int i = 0; i < bufSize-1; i++)
					buffer[i] = buffer[i+1];
				
				offset++;
				bytesRead = bufSize - 1;
				
				continue;
			}
			
			int bitrate = 0;
			int sampleRate = 0;
			
			if (mpegVer == 1) {
				bitrate = mpeg1Bitrates[(buffer[2] & 0xF0) >> 4];
				sampleRate = mpeg1SampleRates[(buffer[2] & 0x0C) >> 2];
			}
			else {
				bitrate = mpeg2Bitrates[(buffer[2] & 0xF0) >> 4];
				sampleRate = mpeg2SampleRates[(buffer[2] & 0x0C) >> 2];
			}
			
			if (bitrate == 0 || sampleRate == 0) { // invalid bitrate or sample rate
				for (int i = 0; i < bufSize-2; i++)
					buffer[i] = buffer[i+2];
				
				offset += 2;
				bytesRead = bufSize - 2;
				
				continue;
			}
			
			this.sampleRate = sampleRate;
			samplesPerFrame = mpegVer == 1 ? 1152 : 576;
			
			// Padding, from bit 1 of the third byte, adds one byte to the frame.
			int paddingSize = (buffer[2] & 0x02) >> 1;
			
			// Frame size in bytes. Example: 128 kbps at 44100 Hz gives 144*128000/44100 = 417,
			// plus 1 with padding = 418. MPEG-2 frames hold half the samples, so 72 replaces 144.
			frameSize = samplesPerFrame / 8 * bitrate * 1000 / sampleRate + paddingSize;
			
			int gain = 0;
			
			// Both channel-mode bits set means mono, which moves where the 8-bit gain value
			// sits. MPEG-2 stereo leaves it at 0.
			if ((buffer[3] & 0xC0) == 0xC0) {
				channels = 1;
				
				if (mpegVer == 1) {
					gain = ((buffer[8] & 0x01) << 7) + ((buffer[9] & 0xFE) >> 1);
				} else {
					gain = ((buffer[7] & 0x03) << 6) + ((buffer[8] & 0xFC) >> 2);
				}
			} else {
				channels = 2;
				
				if (mpegVer == 1) {
					gain = ((buffer[9] & 0x7F) << 1) + ((buffer[10] & 0x80) >> 7);
				}
			}
			
			// A Xing or Info frame ahead of the sound holds the whole file's frame count, not
			// sound; it is left out, or a cut from the start would claim the whole length.
			if (frameCount == 0 && isInfoFrame(is, buffer, 4 + (mpegVer == 1 ? (channels == 1 ? 17 : 32) : (channels == 1 ? 9 : 17)))) {
				offset += frameSize;
				is.skip(frameSize-bufSize);
				bytesRead = 0;
				continue;
			}
			
			bitrateSum += bitrate;
			
			frameOffsets[frameCount] = offset;
			frameSizes[frameCount] = frameSize;
			frameGains[frameCount] = gain;
			
			if (gain < minGain) minGain = gain;
			if (gain > maxGain) maxGain = gain;
			
			frameCount++;
			
			// When the arrays fill, they grow to an estimate of the file's frame count plus 10%,
			// and at least double. Example: a 4,000,000-byte file at 128 kbps and 44100 Hz gives
			// 4,000,000/128*44100/144000 = 9570, times 11/10 = 10527.
			if (frameCount == frameCapacity) {
				averageBitrate = bitrateSum/frameCount;
				int newCapacity = fileSize/averageBitrate*sampleRate/(144*1000)*11/10;
				if (newCapacity < frameCapacity*2) newCapacity = frameCapacity*2;
				
				int[] newOffsets = new int[newCapacity];
				int[] newSizes = new int[newCapacity];
				int[] newGains = new int[newCapacity];
				
				for (int i = 0; i < frameCount; i++) {
					newOffsets[i] = frameOffsets[i];
					newSizes[i] = frameSizes[i];
					newGains[i] = frameGains[i];
				}
				
				frameOffsets = newOffsets;
				frameSizes = newSizes;
				frameGains = newGains;
				frameCapacity = newCapacity;
			}
			
			offset += frameSize;
			// The 12 window bytes were already read, so skipping frameSize - 12 lands on the next
			// frame's first byte.
			is.skip(frameSize-bufSize);
			bytesRead = 0;
		}
		
		is.close();
		
		averageBitrate = frameCount > 0 ? bitrateSum/frameCount : 0;
	}

	private static boolean isInfoFrame(FileInputStream is, byte[] header, int tagOffset) throws IOException {
		// Reads ahead past the window to the tag and then restores the channel position, which
		// also moves the stream, so load continues from the same byte. tagOffset counts the 4
		// header bytes plus the side information, whose size depends on version and channels. The
		// result is true only when every requested byte was read and the four bytes spell "Xing"
		// or "Info".
		long position = is.getChannel().position();
		byte[] frame = new byte[tagOffset + 4];
		System.arraycopy(header, 0, frame, 0, header.length);
		int n = is.read(frame, header.length, frame.length - header.length);
		is.getChannel().position(position);
		String tag = new String(frame, tagOffset, 4, "ISO-8859-1");
		return n == frame.length - header.length && (tag.equals("Xing") || tag.equals("Info"));
	}

	@Override
	public void exportFrames(File destFile, int startFrame, int count) throws IOException {
		// Needs load first, and startFrame + count must stay within the loaded frames. The buffer
		// is sized to the largest frame in the range so that each frame is read in one call. A
		// count of 0 leaves an empty file.
		destFile.createNewFile();
		
		FileInputStream fis = new FileInputStream(file);
		FileOutputStream fos = new FileOutputStream(destFile);
		
		int maxFrameSize = 0;
		
		for (int i = 0; i < count; i++) {
			if (frameSizes[startFrame+i] > maxFrameSize)
				maxFrameSize = frameSizes[startFrame+i];
		}
		
		byte[] buffer = new byte[maxFrameSize];
		
		// offset follows the source position, and the gap up to each frame's recorded offset is
		// skipped, so bytes between frames are left out.
		int offset = 0;
		int i, skipBytes, length;
		for (i = 0; i < count; i++) {
			skipBytes = frameOffsets[startFrame+i] - offset;
			length = frameSizes[startFrame+i];
			
			if (skipBytes > 0) {
				fis.skip(skipBytes);
				offset += skipBytes;
			}
			
			// A last frame cut short by the end of the file gives fewer bytes than its size.
			length = fis.read(buffer, 0, length);
			fos.write(buffer, 0, length);
			
			offset += length;
		}
		
		fis.close();
		fos.close();
	}

}
