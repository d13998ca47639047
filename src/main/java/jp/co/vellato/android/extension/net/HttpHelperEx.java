/*
 * Static helpers that turn an image file into a Base64 string, either from the file's raw bytes or
 * after decoding the image and compressing it again.
 */
package jp.co.vellato.android.extension.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class HttpHelperEx {

	public static String getEncodedImageString(String filePath) throws FileNotFoundException, IOException{

		// File.length returns 0 for a missing file, so a missing or empty file is reported as
		// FileNotFoundException.
		int fileSize = (int)(new File(filePath).length());
		if(fileSize == 0)throw new FileNotFoundException("File size is zero, May be filePath is directory");

		FileInputStream in = null;
		byte[] inputBytes = new byte[fileSize];
		try{


			in = new FileInputStream(filePath);
			// The whole file is read into one array sized by the length taken above.
			in.read(inputBytes);


		}catch (IOException e) {	
			throw e;
		}finally {
			if(in != null)in.close();
		}




		// Base64.DEFAULT inserts line breaks into the output.
		return Base64.encodeToString(inputBytes, Base64.DEFAULT);
	}



	public static String getBase64ImageString(String filePath, int sampleSize, int quality, Bitmap.CompressFormat format) throws IOException{

		int fileSize = (int)(new File(filePath).length());
		if(fileSize == 0)throw new FileNotFoundException("File size is zero, May be filePath is directory");

		BitmapFactory.Options opt = new BitmapFactory.Options();

		// A sample size of 4 decodes at a quarter of the width and height; values below 1 act as
		// 1.
		opt.inSampleSize = sampleSize;

		//Bitmapオブジェクトの作成
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opt );
		if(bitmap == null)throw new IOException("File cannot be decoded as an image");

		ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
		// quality runs from 0 to 100 and is ignored by lossless formats such as PNG.
		bitmap.compress(format, quality, baos) ;
		byte[] bin = baos.toByteArray();
		baos.close();
		return Base64.encodeToString(bin, Base64.DEFAULT)  ;
	}


	public class MultipartFileData {



	}
}
