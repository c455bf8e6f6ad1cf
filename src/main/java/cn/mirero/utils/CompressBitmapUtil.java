/*
 * Decodes an image at a power-of-two reduced size. For upload, it writes that smaller bitmap to a
 * file with the same name in the temp directory.
 */
package cn.mirero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：按尺寸采样解码，上传前重新编码成较小的文件
 */
public class CompressBitmapUtil {

	private static final int UPLOAD_SIZE = 800;

	public static Bitmap getCompressBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions into outWidth/outHeight, without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static File imageCompression(String path) throws IOException {
		Bitmap bitmap = getCompressBitmap(path, UPLOAD_SIZE, UPLOAD_SIZE);
		File file = new File(System.getProperty("java.io.tmpdir"), new File(path).getName());
		FileOutputStream out = new FileOutputStream(file);
		try {
			// A name ending in .png stays PNG, where quality 80 has no effect; every other name is
			// written as JPEG.
			bitmap.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return file;
	}

	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		// Doubles while the halved image would still cover the box on both sides. Example:
		// 4000x3000 into 800x800 gives 2, because 4000/4=1000 but 3000/4=750 < 800, so it decodes
		// at 2000x1500.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		return sampleSize;
	}
}
