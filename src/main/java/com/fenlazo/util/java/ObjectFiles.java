package com.fenlazo.util.java;

import android.content.Context;

import com.fenlazo.util.debug.AssertionReporter;
import com.fenlazo.util.debug.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class ObjectFiles {

	/**
	 * Throws FileNotFoundException if the file is absent. Returns null if the stored object is not
	 * an expectedClass.
	 */
	public static <T> T loadObject(Context context, String fileName, Class<T> expectedClass) 
		throws IOException, ClassNotFoundException {

		File root = context.getFilesDir();
		File f = new File(root.getAbsolutePath() + File.separator + fileName);

		if (!f.exists())
			throw new FileNotFoundException(f.getAbsolutePath());			
		
		FileInputStream fis = context.openFileInput(fileName);
		T ret;
		try {
			ret = readObject(fis, expectedClass);
		} finally {
			fis.close();
		}
		return ret;
	}
	
	
	public static <T> T readObject(InputStream fis, Class<T> expectedClass) 
		throws IOException, ClassNotFoundException {

		// Closing the object stream also closes the stream passed in.
		ObjectInputStream ois = new ObjectInputStream(fis);
		T ret = null;
		Object o = ois.readObject();
		ois.close();
		
		if (expectedClass.isAssignableFrom(o.getClass())) {
			ret = (T) o;
		}
		
		return ret;
	}

	
	
	public static boolean saveObject(Context context, Serializable obj, String fileName) {
		if (obj == null) {
			return false;
		}

		boolean ret = false;
		
		// The object is written to fileName.tmp and renamed over fileName only after the write and
		// close succeed. On a failed write or rename the tmp file is deleted and false is returned.
		String tmpFileName = fileName + ".tmp";
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(tmpFileName, Context.MODE_PRIVATE);  // PRIVATE is default
		} catch (FileNotFoundException e) {
			AssertionReporter.reportException("Cannot open file \"" + fileName + "\", should never happen", e);
			return ret;
		}

		boolean written = writeObject(obj, fos);

		try {
			fos.close();
		} catch (IOException e1) {
			return ret;
		}
		
		File src = context.getFileStreamPath(tmpFileName);
		File dst = context.getFileStreamPath(fileName);
		boolean renameSuccess = written && src.renameTo(dst);
		if (renameSuccess) {
			ret = true;
		}
		else {
			Log.e("Rename to " + dst + " failed");
			src.delete();  // remove stale tmp partial file
		}
		
		return ret;
	}


	/**
	 * Failures are logged, not thrown; false tells the caller the stream is incomplete. os is
	 * always closed. A null obj writes only the stream header.
	 */
	public static boolean writeObject(Serializable obj, OutputStream os) {

		boolean written = false;
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(os);
			if (obj != null) 
				oos.writeObject(obj);
			written = true;
		}
		catch (IOException e) {
			Log.w("failed to write object " + obj, e);
		}
		finally {
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					written = false;
				}
		}
		return written;
	}
	
	
}
