package com.mp4.maker;

/**
 * One queued frame: type 0 key frame, 1 other frame; iData holds its NAL units, each behind a
 * 4-byte length.
 */
public class SourceFrame {
	public int type;
	public byte[] iData;
}
