/*
 * Converts YUV frames to RGBA bytes with the RenderScript YUV-to-RGB intrinsic, reusing one input
 * and one output allocation. configure or reset must run before convert, and again after any size
 * change, because the allocations stay null until then.
 */
package com.lemon.faceu.common.upgrade;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicYuvToRGB;
import android.support.v8.renderscript.Type;

public class YuvConverter {
	Allocation inAllocation;
	Allocation outAllocation;
	ScriptIntrinsicYuvToRGB yuvToRgbScript;
	
	RenderScript mRS;
	
	int mHeight = 0;
	int mWidth = 0;
	
	public YuvConverter(RenderScript rs){
		mRS = rs;
		yuvToRgbScript = ScriptIntrinsicYuvToRGB.create(mRS,Element.RGBA_8888(mRS));
	}
	
	public void reset(int width,int height){
		configure(width, height, -1);
	}
	
	/**
	 * Destroys any earlier allocations before building new ones. A yuvFormat of -1, as reset
	 * passes, leaves the output type without a YUV format.
	 */
	public void configure(int width,int height,int yuvFormat){
		if(outAllocation != null)
			outAllocation.destroy();
		
		if(inAllocation != null)
			inAllocation.destroy();
		
		mHeight = height;
		mWidth = width;

		Type.Builder b = new Type.Builder(mRS, Element.RGBA_8888(mRS));
		b.setX(mWidth);
		b.setY(mHeight);

		if(yuvFormat != -1)
			b.setYuvFormat(yuvFormat);

		Type tRgba = b.create();
		outAllocation = Allocation.createTyped(mRS, tRgba,Allocation.USAGE_SHARED);

		// NV21-sized input: 12 bits per pixel
		int iInYuvSize = width*height*12/8;
		// For 640x480 this gives 640*480*12/8 = 460800 bytes.
		Type.Builder iType12 = new Type.Builder(mRS, Element.U8(mRS)).setX(iInYuvSize);
		inAllocation = Allocation.createTyped(mRS,iType12.create() ,Allocation.USAGE_SCRIPT);
	}
	
	public int getWidth(){
		return mWidth;
	}
	
	public int getHeight(){
		return mHeight;
	}
	
	/**
	 * outRgbBuffer must hold width*height*4 bytes, for example 1228800 at 640x480. Input is copied
	 * in and bound, the script fills the output, and the result is copied out.
	 */
	public void convert(byte[] inYuvBuffer,byte[] outRgbBuffer){
		inAllocation.copyFrom(inYuvBuffer);
		yuvToRgbScript.setInput(inAllocation);
		yuvToRgbScript.forEach(outAllocation);
		outAllocation.copyTo(outRgbBuffer);
	}
	
}
