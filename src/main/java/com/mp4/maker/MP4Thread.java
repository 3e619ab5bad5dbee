/*
 * Builds an MP4 file from a stream of H.264 frames in two passes. initMP4Writer clears and opens a
 * temporary file. Each writeQueue call turns a frame's 4-byte start codes into length prefixes
 * using OWSPUtil.LittleEdition, appends the result to that file and records its byte count in
 * FrameSizelist; key frames that carry SPS or PPS units also store them. WriteMP4 then closes the
 * temporary stream and builds an MP4Chunk from the recorded sizes and the stored SPS/PPS or
 * DesInfo. It writes the chunk's leading bytes, then the temporary file's contents, then the
 * chunk's remaining bytes. Calls must run in the order initMP4Writer, writeQueue, WriteMP4.
 */
package com.mp4.maker;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP4Thread {
	
	/**
	 * A new chunk is built by each WriteMP4 call, so getMP4File and getMP4FileSize need WriteMP4
	 * to have run first.
	 */
	public MP4Chunk _mp4Chunk;  
	/**
	 * Holds one entry per writeQueue call, in call order; WriteMP4 replays the entries as chunk
	 * entries, so they must match the temporary file byte for byte.
	 */
	public List<Integer> FrameSizelist = new ArrayList<Integer>();
	public int width = 352;
	public int height = 288;
	public int FPS = 5;
	/**
	 * Static, so every instance shares it; WriteMP4 uses it to choose between SPS/PPS and DesInfo.
	 */
	public static boolean isH264 = true;
	byte[] DesInfo;
	/**
	 * Set by getOneFrame from the latest key frame, without the 4-byte prefix; null until such a
	 * frame arrives.
	 */
	byte[] SPS;
	byte[] PPS;
	String tempFilePath;
	FileOutputStream tempFileOutputStream;
	
	// 初始化需要的参数
	public boolean initMP4Writer( int w ,int h, int f ,String tempFile){
		boolean bRet = true;
		width = w;
		height = h;
		FPS = f;
		this.tempFilePath = tempFile;
		File videoTempFile = new File( tempFilePath );
		if( videoTempFile.exists() ){   
			videoTempFile.delete();
		}    
		try {
			tempFileOutputStream = new FileOutputStream(tempFilePath,true); 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bRet = false;
		}  
		return bRet;
	}

	// 设置大小信息
	public boolean SetMP4WHF( int w ,int h, int f ){
		boolean bRet = true;
		width = w;
		height = h;
		FPS = f;
		return bRet;
	}
	
	// 写到临时文件
	public void writeQueue( byte[] byteKeyOrFrame ) throws IOException{ 
		SourceFrame streamData = new SourceFrame();
		
		int iView = OWSPUtil.getFirstNalu( byteKeyOrFrame );
		// The NAL type is the low 5 bits of the byte that follows the 4-byte start code at iView.
		int nalType = byteKeyOrFrame[iView+4] & 0x1f; 
		// IDR, SEI, SPS or PPS mark a key frame
		boolean isKeyFrame = false;
		isKeyFrame |= nalType == 5;
		isKeyFrame |= nalType == 6;
		isKeyFrame |= nalType == 7;
		isKeyFrame |= nalType == 8;

		if ( isKeyFrame ) { 
			streamData.type = 0;
			// getOneFrame rewrites byteKeyOrFrame in place and may return that same array.
			byte[] buf = getOneFrame( byteKeyOrFrame, iView , byteKeyOrFrame.length );
			streamData.iData = buf;  
		}else{
			streamData.type = 1; 
			byte[] buf = getPFrame( byteKeyOrFrame, byteKeyOrFrame.length );
			streamData.iData = buf;  
		}

		tempFileOutputStream.write(streamData.iData); 
		tempFileOutputStream.flush();
		
		// The recorded count is the post-rewrite length actually written, which WriteMP4 passes to
		// writeChunk.
		FrameSizelist.add( streamData.iData.length ); 
	}

	// 写文件形成mp4
	public boolean WriteMP4( String MP4FilePath ) {    
		boolean bRet = true;
		int i;
		try {
			// Closing first makes all frame bytes land on disk before the file is read back below.
			tempFileOutputStream.close();
			
			File videoTempFile = new File( tempFilePath );   
			// SPS and PPS (or DesInfo) come only with a key frame: stopped before one, there is
			// no picture and no file
			if ( isH264 ? SPS == null : DesInfo == null ) {
				videoTempFile.delete();
				return false;
			}
			if( videoTempFile.exists() ){  
				DataOutputStream fs = new DataOutputStream(new FileOutputStream(MP4FilePath)); 
				FileInputStream fis = new FileInputStream( videoTempFile );
				
				// The second argument grows by 8 per frame on top of 10*1024; for example, 100
				// frames give 800 + 10240 = 11040.
				_mp4Chunk = new MP4Chunk( ((MP4Thread)this).FrameSizelist.size(), ((MP4Thread)this).FrameSizelist.size()*8 + 10*1024 ); 

				_mp4Chunk.initWriter( ((MP4Thread)this).FPS, 
	 					 ((MP4Thread)this).width, 
	 					 ((MP4Thread)this).height ); 
				
				if ( isH264 ) {
					_mp4Chunk.setSPSandPPS( ((MP4Thread)this).SPS, ((MP4Thread)this).PPS ); 
				}else{
					_mp4Chunk.setDesInfo( ((MP4Thread)this).DesInfo );  
				}

				// The size is taken before writeChunk and endWrite run. The buffer's first `size`
				// bytes go before the frame data, and the rest, added by those calls, goes after
				// it.
				int size = this.getMP4FileSize();

				for (i = 0; i <  ((MP4Thread)this).FrameSizelist.size(); i++) { 
					_mp4Chunk.writeChunk(0, ((MP4Thread)this).FrameSizelist.get(i) );   
				} 
				_mp4Chunk.endWrite( size ); 
				fs.write(this.getMP4File(), 0, size ); 
				fs.flush(); 
				
				byte[] buf = new byte[1024 * 1024]; 
				int byteread = 0;
				while ((byteread = fis.read(buf)) != -1) { 
					fs.write(buf,0,byteread); 
					fs.flush();
				}

				fis.close(); 
				videoTempFile.delete(); 
				
				// Writes whatever the chunk buffer gained after `size`, so the trailing part
				// follows the copied frame data.
				fs.write( this.getMP4File() , size , this.getMP4FileSize() - size  );
				fs.flush();
				fs.close();
			}
			else  
				return false;     
		} catch (Exception e) { 
			bRet = false; 
			e.printStackTrace();
		}
		return bRet; 
	}
	
	public  byte[] getMP4File()
	{
		return _mp4Chunk.getChunkBuf();
	}
	
	public int getMP4FileSize()
	{
		return _mp4Chunk.getChunkSize();
	}
	
	public int getMP4FrameSize()
	{
		return FrameSizelist.size();
	}
	
	// I帧  
	public byte[] getOneFrame( byte[] m_Frame ,int iInc ,int length)
	{
		int i ; 

		int index = iInc; 
		byte[] byteRet; 
		while ( iInc + 4 < length ) { 
			int nalu = m_Frame[iInc + 4] & 0x1f; 
			if ( nalu == 6) { 
				int iSEILen = OWSPUtil.getNalLen( m_Frame, iInc + 4 );//get nalu_length 
				
				byte[] tmp = OWSPUtil.LittleEdition(iSEILen);
				for (i = 0; i < 4; ++i) {
					m_Frame[iInc + i] = tmp[i];
				}
				iInc += iSEILen + 4;
				continue;
			}else if ( nalu == 7) {//SPS
				int iSPSLen = OWSPUtil.getNalLen( m_Frame, iInc + 4 );
				byte[] tmp = new byte[iSPSLen];
				System.arraycopy( m_Frame, iInc + 4, tmp, 0, iSPSLen);
				this.SPS = tmp;
				tmp = OWSPUtil.LittleEdition(iSPSLen);
				for (i = 0; i < 4; i++) {
					m_Frame[iInc + i] = tmp[i];
				}

				iInc += iSPSLen + 4;
				continue;
			}else if ( nalu == 8) {//PPS
				int iPPSLen = OWSPUtil.getNalLen( m_Frame, iInc + 4 );
				byte[] tmp = new byte[iPPSLen];
				System.arraycopy( m_Frame, iInc + 4, tmp, 0, iPPSLen);
				this.PPS = tmp;
				tmp = OWSPUtil.LittleEdition(iPPSLen);
				for (i = 0; i < 4; i++) {
					m_Frame[iInc + i] = tmp[i];
				}
				iInc += iPPSLen + 4;
				continue;
			}else if ( nalu == 5) {//I	
				int iILen = OWSPUtil.getNalLen( m_Frame, iInc + 4 );
				byte[] tmp = OWSPUtil.LittleEdition(iILen);
				for (i = 0; i < 4; i++) {
					m_Frame[iInc + i] = tmp[i];
				}
				iInc += iILen + 4;
				continue;
			}else if ( nalu == 1 ) {//P	
				int iPLen = OWSPUtil.getNalLen( m_Frame, iInc + 4 );
				byte[] tmp = OWSPUtil.LittleEdition(iPLen);
				for (i = 0; i < 4; i++) {
					m_Frame[iInc + i] = tmp[i];
				}   
				iInc += iPLen + 4;
			}else { 
				break;
			}
		} 
		// Drops the bytes before the first unit; when the first unit starts at 0, the rewritten
		// input array itself is returned.
		if( index > 0 ){
			byteRet = new byte[length - index]; 
			System.arraycopy( m_Frame, index, byteRet, 0, byteRet.length);
		}else{
			byteRet = m_Frame;
		}
		return byteRet;
	}

	// P帧
	public byte[] getPFrame( byte[] m_Frame ,int length)
	{
		int index = OWSPUtil.getFirstNalu( m_Frame );
		int nIndex = index;
		byte[] byteRet; 
		int nPreIndex = 0;
		while ( nIndex + 4 <= length ) {
			if (   m_Frame[nIndex] == 0 
				&& m_Frame[nIndex+1] == 0 
				&& m_Frame[nIndex+2] == 0 
				&& m_Frame[nIndex+3] == 1 ) {
				if ( nIndex > 0 ) { 
					// For example, with start codes at 0 and 20 in a 50-byte frame, the first unit
					// gets 20-0-4 = 16 here and the last gets 50-20-4 = 26 below.
					int naluLength = nIndex - nPreIndex - 4;
					byte[] nalu_lenth = OWSPUtil.LittleEdition(naluLength);  
					for (int i = 0; i < 4; ++i) {
						m_Frame[i + nPreIndex] = nalu_lenth[i];
					}  
					nPreIndex = nIndex;   
				} 
				nIndex+=4;
			}else
				nIndex++;
		}
		// The final unit runs to the end of the frame, since no later start code closes it.
		int naluLength = length - nPreIndex - 4;
		byte[] nalu_lenth = OWSPUtil.LittleEdition(naluLength); 
		for (int i = 0; i < 4; ++i) {
			m_Frame[i + nPreIndex] = nalu_lenth[i];
		}  
		
		if( index > 0 ){
			byteRet = new byte[length - index]; 
			System.arraycopy( m_Frame, index, byteRet, 0, byteRet.length);
		}else{
			byteRet = m_Frame;
		}
		return byteRet;
	}

}
