package com.mp4.maker;

/**
 * The boxes of an MP4 file with one video track, built in memory around frame data kept
 * elsewhere. initWriter writes ftyp and the mdat header: the frame data goes right after them.
 * writeChunk records one frame (one frame a chunk), and endWrite fills in the mdat size and
 * appends moov, which goes after the frame data.
 */
public class MP4Chunk {
	private byte[] buf;
	private int pos;
	private int[] sizes;
	private int count;
	private int fps, width, height;
	private byte[] sps, pps, desInfo;

	public MP4Chunk(int frameCount, int bufSize) {
		sizes = new int[Math.max(frameCount, 1)];
		buf = new byte[Math.max(bufSize, 1024)];
	}

	public void initWriter(int fps, int width, int height) {
		this.fps = fps;
		this.width = width;
		this.height = height;
		int ftyp = begin("ftyp");
		type("isom");
		int32(0x200);
		type("isom");
		type("iso2");
		type("avc1");
		type("mp41");
		end(ftyp);
		begin("mdat");
	}

	public void setSPSandPPS(byte[] sps, byte[] pps) {
		this.sps = sps;
		this.pps = pps;
	}

	// MPEG-4 Part 2: the decoder specific info of the esds box
	public void setDesInfo(byte[] desInfo) {
		this.desInfo = desInfo;
	}

	public void writeChunk(int track, int size) {
		if (count == sizes.length) {
			int[] more = new int[count * 2];
			System.arraycopy(sizes, 0, more, 0, count);
			sizes = more;
		}
		sizes[count++] = size;
	}

	// mdatOffset: where the frame data starts in the file
	public void endWrite(int mdatOffset) {
		long total = 0;
		for (int i = 0; i < count; i++) {
			total += sizes[i];
		}
		int end = pos;
		pos = mdatOffset - 8;
		int32((int) (total + 8));
		pos = end;

		int moov = begin("moov");
		int mvhd = fullBox("mvhd", 0);
		int32(0);
		int32(0);
		int32(fps);
		int32(count);
		int32(0x00010000);
		int16(0x0100);
		zeros(10);
		matrix();
		zeros(24);
		int32(2);
		end(mvhd);

		int trak = begin("trak");
		int tkhd = fullBox("tkhd", 7);
		int32(0);
		int32(0);
		int32(1);
		int32(0);
		int32(count);
		zeros(16);
		matrix();
		int32(width << 16);
		int32(height << 16);
		end(tkhd);

		int mdia = begin("mdia");
		int mdhd = fullBox("mdhd", 0);
		int32(0);
		int32(0);
		int32(fps);
		int32(count);
		int16(0x55c4); // und
		int16(0);
		end(mdhd);
		int hdlr = fullBox("hdlr", 0);
		int32(0);
		type("vide");
		zeros(12);
		bytes("VideoHandler\0".getBytes());
		end(hdlr);

		int minf = begin("minf");
		int vmhd = fullBox("vmhd", 1);
		zeros(8);
		end(vmhd);
		int dinf = begin("dinf");
		int dref = fullBox("dref", 0);
		int32(1);
		end(fullBox("url ", 1));
		end(dref);
		end(dinf);

		int stbl = begin("stbl");
		int stsd = fullBox("stsd", 0);
		int32(1);
		sampleEntry();
		end(stsd);
		int stts = fullBox("stts", 0);
		int32(1);
		int32(count);
		int32(1);
		end(stts);
		int stsc = fullBox("stsc", 0);
		int32(1);
		int32(1);
		int32(1);
		int32(1);
		end(stsc);
		int stsz = fullBox("stsz", 0);
		int32(0);
		int32(count);
		for (int i = 0; i < count; i++) {
			int32(sizes[i]);
		}
		end(stsz);
		int stco = fullBox("stco", 0);
		int32(count);
		long offset = mdatOffset;
		for (int i = 0; i < count; i++) {
			int32((int) offset);
			offset += sizes[i];
		}
		end(stco);
		end(stbl);
		end(minf);
		end(mdia);
		end(trak);
		end(moov);
	}

	public byte[] getChunkBuf() {
		return buf;
	}

	public int getChunkSize() {
		return pos;
	}

	// avc1 with avcC for H.264, else mp4v with esds
	private void sampleEntry() {
		int entry = begin(sps != null ? "avc1" : "mp4v");
		zeros(6);
		int16(1);
		zeros(16);
		int16(width);
		int16(height);
		int32(0x00480000);
		int32(0x00480000);
		int32(0);
		int16(1);
		zeros(32);
		int16(0x18);
		int16(0xffff);
		if (sps != null) {
			int avcC = begin("avcC");
			bytes(new byte[] { 1, sps[1], sps[2], sps[3], (byte) 0xff, (byte) 0xe1 });
			int16(sps.length);
			bytes(sps);
			bytes(new byte[] { 1 });
			int16(pps.length);
			bytes(pps);
			end(avcC);
		} else {
			int esds = fullBox("esds", 0);
			int dsi = desInfo.length;
			bytes(new byte[] { 3, (byte) (dsi + 23), 0, 1, 0, 4, (byte) (dsi + 15), 0x20, 0x11 });
			zeros(11);
			bytes(new byte[] { 5, (byte) dsi });
			bytes(desInfo);
			bytes(new byte[] { 6, 1, 2 });
			end(esds);
		}
		end(entry);
	}

	private void matrix() {
		int32(0x00010000);
		zeros(12);
		int32(0x00010000);
		zeros(12);
		int32(0x40000000);
	}

	private int begin(String type) {
		int start = pos;
		int32(0);
		type(type);
		return start;
	}

	private int fullBox(String type, int flags) {
		int start = begin(type);
		int32(flags);
		return start;
	}

	private void end(int start) {
		int end = pos;
		pos = start;
		int32(end - start);
		pos = end;
	}

	private void type(String type) {
		bytes(type.getBytes());
	}

	private void int32(int v) {
		bytes(OWSPUtil.LittleEdition(v));
	}

	private void int16(int v) {
		bytes(new byte[] { (byte) (v >> 8), (byte) v });
	}

	private void zeros(int n) {
		bytes(new byte[n]);
	}

	private void bytes(byte[] b) {
		if (pos + b.length > buf.length) {
			byte[] more = new byte[Math.max(buf.length * 2, pos + b.length)];
			System.arraycopy(buf, 0, more, 0, pos);
			buf = more;
		}
		System.arraycopy(b, 0, buf, pos, b.length);
		pos += b.length;
	}
}
