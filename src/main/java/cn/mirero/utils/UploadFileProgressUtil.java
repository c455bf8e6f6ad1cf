/*
 * Uploads a file off the main thread as an AsyncTask. execute is given a local file path and an
 * upload URL. doInBackground splits the path into a directory and a file name, then sends the file
 * over FTP using the server settings held in ApiInterface. It passes the outcome text and a
 * flagged URL to the callback, and returns the same text for onPostExecute to show. The TextView
 * is updated on the UI thread before, during and after the work. A hand-built multipart HTTP POST
 * path streams the file in 8192-byte chunks and hands the server's first response line to the same
 * callback.
 */
package cn.mirero.utils;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 上传文件
 */
public class UploadFileProgressUtil extends AsyncTask<String, Integer, String> {
    /**
     * onPreExecute, onProgressUpdate and onPostExecute all call setText on this label, so it must
     * be non-null before execute.
     */
    public TextView showProgressTv;
    /**
     * Invoked from doInBackground, so the implementation runs on the worker thread, not the UI
     * thread.
     */
    public UploadPicProgressCallBack callBack;
    public UploadFileProgressUtil(TextView showProgressTv , UploadPicProgressCallBack callBack) {
        this.showProgressTv = showProgressTv;
        this.callBack = callBack;
    }

    @Override
    protected void onPostExecute(String s) {
        showProgressTv.setText(s);
    }

    @Override
    protected void onPreExecute() {
        showProgressTv.setText("等待上传");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The published values are ignored; any progress call just swaps in the in-progress text.
        showProgressTv.setText("上传中");
    }


    @Override
    protected String doInBackground(String... params) {
        try{
            // Expects at least two params: params[0] is the local file path and params[1] is the
            // upload URL.
            String filePath = params[0];
            String uploadUrl = params[1];
            // Worked example: for "/sdcard/a/b.jpg" index is 9, so fileName is "b.jpg" and
            // fileNamePath is "/sdcard/a/". With no slash, index is -1, so the whole path is the
            // name and the directory is "".
            int index = filePath.lastIndexOf("/");
            String fileName = filePath.substring(index + 1 , filePath.length());
            String fileNamePath = filePath.substring(0 , index + 1);
            publishProgress(1);
            // ftpUpload rethrows I/O errors as RuntimeException, which lands in the catch below
            // and is reported as a failure.
            boolean isSuccess = ftpUpload(ApiInterface.FTPURL, ApiInterface.FTPPORT, ApiInterface.FTPUSER, ApiInterface.FTPPWD,
                    ApiInterface.FTPIMAGEPATH, fileNamePath, fileName);
            String httpResult = isSuccess ? "上传成功" : "上传失败";
            // The callback gets the outcome text and the upload URL with the full local path
            // appended as the flag parameter, e.g. "url?flag=/sdcard/a/b.jpg".
            callBack.getHttpPostResult(httpResult , uploadUrl + "?flag=" + filePath);
            return httpResult;
        }catch (Exception e){
            e.printStackTrace();
            // The failure path notifies the callback with the same URL format as the success path.
            callBack.getHttpPostResult("上传失败" , params[1] + "?flag=" + params[0]);
            return "上传失败";
        }
    }

    /**
     * @param url : 服务器地址
     * @param port : ftp服务器端口
     * @param username : ftp服务器账号
     * @param password : ftp服务器密码
     * @param remotePath : 上传到图片服务器路径
     * @param fileNamePath : 上传文件本地路径
     * @param fileName : 上传文件名称
     */
    public boolean ftpUpload(String url, String port, String username, String password,
                              String remotePath, String fileNamePath, String fileName) {
        // Returns true only when login succeeds with a positive reply code and storeFile succeeds.
        // A refused login or store returns false, while I/O errors are rethrown instead of
        // returned.
        FTPClient ftpClient = new FTPClient();
        FileInputStream fis = null;
        boolean isUploaded = true;
        try {
            // A non-numeric port throws NumberFormatException, which this catch does not handle,
            // so it propagates to the caller after the finally block runs.
            ftpClient.connect(url, Integer.parseInt(port));
            boolean loginResult = ftpClient.login(username, password);
            int returnCode = ftpClient.getReplyCode();
            // Both the login result and the reply code of the login command must indicate success.
            if (loginResult && FTPReply.isPositiveCompletion(returnCode)) {
                // The results of makeDirectory and changeWorkingDirectory are not checked, so an
                // already existing directory does not stop the upload.
                ftpClient.makeDirectory(remotePath);
                ftpClient.changeWorkingDirectory(remotePath);
                // 设置上传文件的缓冲
                ftpClient.setBufferSize(10024);
                // The control encoding applies to commands sent from here on, including the file
                // name sent by storeFile.
                ftpClient.setControlEncoding("UTF-8");
                // 设置上传的模式
                ftpClient.enterLocalPassiveMode();
                // 设置上传的文件类型为二进制类型
                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
                // 设置上传文件的路径和文件名
                fis = new FileInputStream(fileNamePath + fileName);
                // 传输上传文件
                /**
                 * 参数一：上传到服务器的路径和名称。（也可以是相对路径，即为文件的名称。）
                 */
                boolean storeFileResult = ftpClient.storeFile(fileName, fis);
                if (storeFileResult) {
                    System_Out.systemOut("上传成功");
                } else {
                    System_Out.systemOut("上传失败");
                    isUploaded = false;
                }
            } else {
                System_Out.systemOut("登录失败");
                isUploaded = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("FTP客户端出错！", e);
        } finally {
            // The stream is closed and the client disconnected whether or not the upload worked.
            // An exception thrown here replaces any exception already leaving the try block.
            try {
                if (fis != null) {
                    fis.close();
                }
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("关闭FTP连接发生异常！", e);
            }
        }
        return isUploaded;
    }

    public interface UploadPicProgressCallBack {
        void getHttpPostResult(String result , String url);
    }

    /**
     * 一种监控传输进度的接口
     */
    public interface ProgressListener {
        void transferred(long num);
    }

    /**
     * Builds a multipart/form-data POST by hand. It writes an opening boundary, a part header for
     * field "file" carrying the file's base name, a blank line, the raw bytes, and the closing
     * boundary. Returns the success text only after the first response line has been read and
     * passed to the callback; otherwise it returns the failure text.
     */
    private String uploadHttpConnection(String... params){
        String httpResult = "上传失败";
        String filePath = params[0];
        String uploadUrl = params[1];
        try {
            String end = "\r\n";
            // 分隔线
            String twoHyphens = "--";
            // 数据分隔线
            String boundary = "******";
            URL url = new URL(uploadUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url
                    .openConnection();
            // 使用URL连接进行输入
            httpURLConnection.setDoInput(true);
            // 使用URL连接进行输出
            httpURLConnection.setDoOutput(true);
            // 忽略缓存
            httpURLConnection.setUseCaches(false);
            // 设置请求方式为post
            httpURLConnection.setRequestMethod("POST");
            //设置超时 单位：ms
            httpURLConnection.setConnectTimeout(6 * 1000);
            // 设置请求头
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(httpURLConnection
                    .getOutputStream());
            // With this boundary the body starts "--******\r\n" and ends "\r\n--******--\r\n".
            dos.writeBytes(twoHyphens + boundary + end);
            dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
                    + filePath.substring(filePath.lastIndexOf("/") + 1)
                    + "\""
                    + end);
            dos.writeBytes(end);
            FileInputStream fis = new FileInputStream(filePath);
            // available() serves as the total for progress. For a 20000-byte file the reported
            // lengths are 8192, 16384 and 20000.
            int total = fis.available();
            Log.d("文件大小", String.valueOf(total));
            byte[] buffer = new byte[8192];
            int count = 0;
            int length = 0;
            while ((count = fis.read(buffer)) != -1) {
                dos.write(buffer, 0, count);
                length += count;
                publishProgress(length,total);
            }
            fis.close();
            dos.writeBytes(end);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
            dos.flush();
            // getInputStream completes the request and waits for the response; only its first line
            // is read.
            InputStream is = httpURLConnection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String result = br.readLine();
            dos.close();
            is.close();
            callBack.getHttpPostResult(result , url + "?flag=" + filePath);
            httpResult = "上传成功";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpResult;
    }
}
