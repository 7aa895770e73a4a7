/*
 * Loads the native library IWAT and wraps its calls. The path constructor creates a native object;
 * doOcr passes its handle along with each bitmap, and release destroys the object and zeroes the
 * handle. The handle is static, so all instances share one handle.
 */
package com.torrero.loadup;

import android.content.Context;
import android.graphics.Bitmap;

public class NativePro{
	
	public Context cxt;
	public Object obj;
    private static long nativeHandle;

    static{
        System.loadLibrary("IWAT");
    }

    public static native long nativeCreateObject(String trainDataPath);
    public static native String ImageProcessing( long nativeHandle,Bitmap bmp);
    public NativePro(){

    }
    public NativePro(String TRAIN_DATA_PATH){
        super();
        nativeHandle = nativeCreateObject(TRAIN_DATA_PATH);
    }

    public String doOcr(Bitmap bmp){
        return ImageProcessing( nativeHandle, bmp);

    }
    public static native boolean isBlurred(byte[] in, int width, int height);
    public static native void nativeDestroyObject(long nativeHandle) ;

    public void release(){
        nativeDestroyObject(nativeHandle);
        nativeHandle = 0;
    }
}
