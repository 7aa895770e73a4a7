/*
 * Copies bundled data files into app storage: a raw resource into a private directory, or the heb
 * traineddata asset into the external files directory. The static helpers take a Context.
 * WriteFile instead reads the public ctxt field, which must be set first, and leaves its target in
 * the file field.
 */
package com.torrero.loadup.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

	public static final String lang="heb";
	public static String TAG ="loadup";
	public Context ctxt;
	public File file;

/**
 * Points at the file named suffix inside the private directory prefix, which getDir creates if
 * needed.
 */
public static File getFilePath(Context context, String prefix,String suffix)
{
	File dir = context.getDir(prefix,Context.MODE_PRIVATE);
	return new File(dir,suffix);
}

/**
 * Streams the resource in 4 KB chunks; any open, read, write or close failure returns false.
 */
public static boolean copy(Context context,int res,File file)
{
	InputStream in = context.getResources().openRawResource(res);
	FileOutputStream out = null;
	try{
		out=new FileOutputStream(file);
		byte[] buff= new byte[4*1024];
		int read=0;
		while((read=in.read(buff))!=-1)
		{
			out.write(buff,0,read);
		}

	} catch (FileNotFoundException fnfe1) {
        Log.e(TAG, "file copy error", fnfe1);
		return false;

	} catch (IOException e) {
      Log.e(TAG, "file copy error", e);
		return false;
	}
	finally {
		try {
			in.close();
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			// a failed close counts as a failed copy
			return false;
		}
	}
    return true;
}

	/**
	 * lang only names the output file; the asset read is always tessdata/heb.traineddata.
	 */
	public void WriteFile(String lang) {
		if (isExternalStorageWritable()) {
			file = new File(ctxt.getExternalFilesDir(null), lang);
			// Both streams close automatically; failures are only logged, not reported to the
			// caller.
			try (InputStream in = ctxt.getAssets().open("tessdata/" + "heb"  + ".traineddata");
				 FileOutputStream out = new FileOutputStream(file)) {
				byte[] buff = new byte[1024];
				int read = 0;
				while ((read = in.read(buff)) > 0) {
					out.write(buff, 0, read);
				}
				Log.d(TAG, "Copied heb traineddata");
			} catch (IOException e) {
				Log.d(TAG,"Was unable to copy " + "heb" + " traineddata " + e.toString());
			}

		}

		else {
			Log.d(TAG, "no externalStorage for :  heb traineddata");
		}
	}

	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Read-only or missing media fail this check.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
}
