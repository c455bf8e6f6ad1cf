/*
 * Downloads one image from an FTP server and decodes it into a Bitmap, returning null when login
 * is refused.
 */
package cn.mirero.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpImageUtil {
	/**
	 * 从FTP上下载图片
	 * 
	 * @param ftpIP
	 * @param port
	 * @param userName
	 * @param password
	 * @param remoteDir
	 * @param remoteFile
	 * @return 下载的图片，登录失败时为null
	 */
	public Bitmap ftpDown(String ftpIP, String port, String userName,
			String password, String remoteDir, String remoteFile) {
		FTPClient ftp = new FTPClient();
		try {
			// FTP的IP地址
			ftp.connect(ftpIP, Integer.parseInt(port));
			// 用户名/密码
			boolean loginResult = ftp.login(userName, password);
			// Both the login result and the server's last reply code must signal success before
			// any transfer is tried.
			int rc = ftp.getReplyCode();
			if (loginResult && FTPReply.isPositiveCompletion(rc)) {
				// 进入远程工作目录
				ftp.changeWorkingDirectory(remoteDir);
				// 设置FTP文件下载的相关参数
				ftp.setBufferSize(10024);
				ftp.setControlEncoding("UTF-8");
				ftp.enterLocalPassiveMode();
				ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
				// Binary mode keeps the image bytes unaltered; decodeStream reads the whole stream
				// before returning, so the finally block disconnects only after decoding.
				return BitmapFactory.decodeStream(new FlushedInputStream(ftp.retrieveFileStream(remoteFile)));
			} else {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("FTP\ufffd\u037b\ufffd\ufffd\u02f3\ufffd\ufffd?", e);
		} finally {
			try {
				// This runs on every path, including after a successful return; an IOException
				// here replaces any bitmap or earlier exception with a RuntimeException.
				ftp.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException("", e);
			}
		}
	}
	
}
