/*
 * Moves chat media files to and from servers on background threads. uploadFile either asks the app
 * API for upload credentials and then sends the file with the Qiniu UploadManager, or writes a
 * multipart/form-data POST by hand. downLoad streams a URL into a local file and posts progress as
 * it goes. Each worker posts a Message whose what code picks the branch in handler, and mCallBack
 * and dlCallBack are reassigned on every uploadFile or downLoad call.
 */
package com.nordabex.meituan.http;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.nordabex.meituan.comm.comm;
import com.nordabex.meituan.model.ChatMsg;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;

/**
 * Uploads and downloads run off the main thread. Results come back through the static handler,
 * which calls an upload's own callback or the ones stored in the static fields.
 */
public class FileHelper {

    /**
     * These are static, so only the most recent caller's callback receives errors and downloads.
     * An upload's result goes to its own callback, which travels in the message.
     */
    public static CallBack mCallBack;
    public static DLCallBack dlCallBack;
    /*上传成功、上传失败*/
    public static final int UL_GET_OK = 1;
    public static final int UL_GET_ERROR = 2;

    /*下载成功、下载失败*/
    public static final int DL_GET_OK = 3;
    public static final int DL_GET_ERROR = 4;
    /**
     * Progress messages put a 0–100 percentage in arg1.
     */
    public static final int DL_GET_PROCESS = 5;

    /*
     * 上传超时上限
     * */
    private static final int TIME_OUT = 90 * 1000;
    /**
     * Together with BOUNDARY, PREFIX opens each part as "--" + boundary and closes the body as
     * "--" + boundary + "--".
     */
    private static final String PREFIX = "--";   //必须以--作为开头
    private static final String LINE_END = "\r\n";
    private static final String CONTENT_TYPE = "multipart/form-data"; // 内容类型
    private static final String CHARSET = "utf-8";


    static String TAG = "FileHelper";


    /*上传文件回调*/
    public interface CallBack {
        void success(String url, ChatMsg chatMsg);

        void error(ChatMsg chatMsg);
    }

    /*下载文件回调*/
    public interface DLCallBack {
        void success(ChatMsg chatMsg, String res, int position);

        void error();

        void progress(int progress);
    }

    /**
     * Fetches upload credentials with a JSON POST and a null parameter map, then passes them to
     * QiqiuUploadFile. A failed fetch posts UL_GET_ERROR, which reaches mCallBack; that is set
     * here to this callback unless a later upload has replaced it.
     */
    public static void uploadFile(String path, final ChatMsg chatMsg, final CallBack callBack) {
        mCallBack = callBack;
        /*http获取七牛token*/
        ZWAsyncHttpClient.post(ActivityUtils.getTopActivity(), comm.API_GET_QINIUYUN_UPLOAD_TOKEN, null, new HttpCallback() {
            @Override
            public void OnSuccess(int code, String response) {
                JSONObject jsonRootObj = JSONObject.parseObject(response);
                // getString returns null for a missing field, and such nulls are passed on as they
                // are; imgUrl serves as the object key of the upload.
                String upToken = jsonRootObj.getString("upToken");
                String imgUrl = jsonRootObj.getString("imgUrl");

                String domain = jsonRootObj.getString("domain");

                /*开始七牛上传*/
                QiqiuUploadFile(path, imgUrl, domain, upToken, chatMsg, callBack);
            }

            @Override
            public void OnFailure(int code, String msg) {
                LogUtils.e("获取图片token失败");

                Message message = new Message();
                message.what = UL_GET_ERROR;
                if (chatMsg != null)
                    message.obj = chatMsg;

                handler.sendMessage(message);
            }
        });


    }

    private static void QiqiuUploadFile(String path, String imgUrl, String domain, String upToken, final ChatMsg chatMsg, final CallBack callBack) {
        // Only the progress handler is set, and it only logs the fraction; no extra parameters or
        // cancellation signal are given.
        UploadOptions uploadOptions = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Log.i("", "a 七牛上传" + "progress:" + percent + "\n" + key);
                    }
                }, null);

        Configuration config = new Configuration.Builder().
                chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .build();

        // A new UploadManager with this config is built for every upload, so nothing is shared
        // between uploads.
        UploadManager uploadManager = new UploadManager(config);

        uploadManager.put(path, imgUrl, upToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo rinfo,
                                         org.json.JSONObject response) {
                        if (rinfo.isOK()) {
                            try {
                                // If the reply has no "key", the JSONException is only printed and
                                // no message is posted, so neither callback hears of this upload.
                                String final_url = "/" + response.getString("key");
                                Map<String, Object> map = new HashMap<String, Object>();
                                Message message = new Message();
                                message.what = UL_GET_OK;
                                if (chatMsg != null)
                                    map.put("msg", chatMsg);
                                map.put("res", "http://" + domain + final_url);
                                map.put("callBack", callBack);
                                message.obj = map;

                                handler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Any non-OK ResponseInfo becomes UL_GET_ERROR, with the ChatMsg
                            // attached when there is one.
                            LogUtils.e("qiniu", "Upload Fail");
                            Message message = new Message();
                            message.what = UL_GET_ERROR;
                            if (chatMsg != null)
                                message.obj = chatMsg;

                            handler.sendMessage(message);
                        }
                        Log.i("qiniu", key + ", " + rinfo + ", " + response);
                    }
                }, uploadOptions);
    }

    /**
     * Runs the multipart POST on a new thread, writing the normal fields first, then each file,
     * then the closing boundary. The body of an HTTP 200 reply becomes the result, and any other
     * status or an I/O failure posts UL_GET_ERROR.
     */
    public static void uploadFile(req_multi_form multi_form, final ChatMsg chatMsg, final CallBack callBack) {
        //multi_form  多部分表单
        mCallBack = callBack;
        new Thread() {
            @Override
            public void run() {
                super.run();
                String result = "";
                // Each request gets a fresh random boundary, and it must match the one named in
                // the Content-Type header.
                String BOUNDARY = UUID.randomUUID().toString();  //边界线
                Map<String, File> files = multi_form.getFileField();//文件
                String action = multi_form.getAction();
                Map<String, String> params = multi_form.getNormalField();//参数

                try {

                    URL url = new URL(action);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(TIME_OUT);
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setDoInput(true);  //允许输入
                    conn.setDoOutput(true); //允许输出
                    conn.setUseCaches(false);  //不允许使用缓存
                    conn.setRequestMethod("POST");
                    // On API level 14 and above the request asks for the connection to be closed
                    // after the reply; older levels ask for keep-alive.
                    if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
                        conn.setRequestProperty("Connection", "close");
                    } else {
                        conn.setRequestProperty("connection", "keep-alive");
                    }

                    conn.setRequestProperty("Charset", CHARSET);
                    conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);


                    // Everything written to dos becomes the request body, and all request
                    // properties must be set before this call.
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    StringBuffer sb = new StringBuffer();

                    //发送上传参数部分数据(key=value\r\n)
                    if (params != null && params.size() > 0) {
                        // Each field is written as its own part. For boundary B, name "uid" and
                        // value "5" give the lines "--B", "Content-Disposition: form-data;
                        // name="uid"", an empty line and "5", each ended by CRLF.
                        Set<String> keySet = params.keySet();
                        Iterator<String> it = keySet.iterator();
                        while (it.hasNext()) {
                            StringBuffer stringBuffer = new StringBuffer();
                            String name = it.next();
                            String value = params.get(name);
                            stringBuffer.append(PREFIX)
                                    .append(BOUNDARY)
                                    .append(LINE_END)
                                    .append("Content-Disposition: form-data; name=\"")
                                    .append(name)
                                    .append("\"")
                                    .append(LINE_END)
                                    .append(LINE_END)
                                    .append(value).append(LINE_END);
                            Log.i(TAG, name + "=" + stringBuffer.toString() + "##");
                            dos.write(stringBuffer.toString().getBytes());
                        }

                    }


                    //发送上传文件部分数据(key=value\r\n)
                    if (files != null && files.size() > 0) {
                        Set<String> keySet = files.keySet();
                        Iterator<String> it = keySet.iterator();
                        while (it.hasNext()) {
                            StringBuffer stringBuffer = new StringBuffer();
                            stringBuffer.append(PREFIX);
                            stringBuffer.append(BOUNDARY);
                            stringBuffer.append(LINE_END);
                            /**
                             * 这里重点注意：
                             * name里面的值为服务器端需要key   只有这个key 才可以得到对应的文件
                             * filename是文件的名字，包含后缀名的   比如:abc.png
                             */
                            String name = it.next();
                            File value = files.get(name);
                            stringBuffer.append("Content-Disposition: form-data; name=\"")
                                    .append(name)
                                    .append("\";")
                                    .append("filename=\"")
                                    .append(value.getName())
                                    .append("\"")
                                    .append(LINE_END);
                            // The type is picked by a substring of the whole file name, not by its
                            // extension, checked in the order "3gp", "mp4", "amr", else
                            // image/pjpeg. So "voice.amr" gets audio/mpeg, and so does
                            // "amr_1.png".
                            if (value.getName().contains("3gp")) {
                                stringBuffer.append("Content-Type: video/3gpp; charset=utf-8").append(LINE_END);
                            } else if (value.getName().contains("mp4")) {
                                stringBuffer.append("Content-Type: video/mpeg4; charset=utf-8").append(LINE_END);
                            } else if (value.getName().contains("amr")) {
                                stringBuffer.append("Content-Type: audio/mpeg; charset=utf-8").append(LINE_END);
                            } else {
                                stringBuffer.append("Content-Type: image/pjpeg; charset=utf-8").append(LINE_END);
                            }

                            // A blank line ends the part headers. The file bytes follow, copied in
                            // 1 KB blocks, and then a CRLF comes before the next boundary.
                            stringBuffer.append(LINE_END);
                            dos.write(stringBuffer.toString().getBytes());
                            Log.i(TAG, "files=" + stringBuffer.toString() + "##");
                            InputStream is = new FileInputStream(value);
                            byte[] bytes = new byte[1024];
                            int len = 0;
                            while ((len = is.read(bytes)) != -1) {
                                dos.write(bytes, 0, len);
                            }
                            is.close();
                            dos.write(LINE_END.getBytes());
                        }
                    }


                    //请求结束标志
                    byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                    // The closing delimiter "--" + BOUNDARY + "--" tells the server that no parts
                    // follow.
                    dos.write(end_data);
                    dos.flush();
                    //得到响应码

                    int res = conn.getResponseCode();
                    // getResponseCode waits for the server for up to TIME_OUT, and only 200 counts
                    // as success.
                    if (res == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        // Here res is the server's raw reply text, whereas the Qiniu route puts a
                        // URL in res; the handler passes either one on unchanged.
                        result = inputStream2String(in);

                        Map<String, Object> map = new HashMap<String, Object>();
                        Message message = new Message();
                        message.what = UL_GET_OK;
                        if (chatMsg != null)
                            map.put("msg", chatMsg);
                        map.put("res", result);
                        map.put("callBack", callBack);
                        message.obj = map;

                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = UL_GET_ERROR;
                        if (chatMsg != null)
                            message.obj = chatMsg;

                        handler.sendMessage(message);
                    }


                } catch (MalformedURLException e) {
                    // A malformed action URL and any I/O failure while connecting, writing or
                    // reading are both reported as UL_GET_ERROR.
                    e.printStackTrace();


                    Message message = new Message();
                    message.what = UL_GET_ERROR;
                    if (chatMsg != null)
                        message.obj = chatMsg;

                    handler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();

                    Message message = new Message();
                    message.what = UL_GET_ERROR;
                    if (chatMsg != null)
                        message.obj = chatMsg;

                    handler.sendMessage(message);
                }
            }
        }.start();
    }


    /**
     * Downloads path into savePath on a new thread. It posts DL_GET_PROCESS for each block read
     * and finally DL_GET_OK with chatMsg, savePath and position; a non-200 status or any exception
     * posts DL_GET_ERROR instead. All of these messages go to the static dlCallBack set here.
     */
    public static void downLoad(final String path, final String savePath, final ChatMsg chatMsg, final int position, final DLCallBack callBack) {
        dlCallBack = callBack;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(TIME_OUT);
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestMethod("GET");
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        // This is the Content-Length of the reply, the basis for the percentage
                        // below.
                        int total = conn.getContentLength();
                        long lengthTemp = 0;
                        InputStream is = conn.getInputStream();
                        FileOutputStream fos = null;
                        if (is != null) {
                            // createFile removes any existing file, so the download never appends
                            // to old content.
                            fos = new FileOutputStream(createFile(savePath));
                            byte[] bytes = new byte[1024];
                            int len = 0;
                            while ((len = is.read(bytes)) != -1) {
                                lengthTemp += len;
                                // This is the percentage of bytes received so far, so 51200 of
                                // 102400 gives 50; the long product keeps large files from
                                // overflowing an int.
                                int progress = (int) ((lengthTemp * 100) / total);
                                fos.write(bytes, 0, len);

                                Message message = new Message();
                                message.what = DL_GET_PROCESS;
                                message.arg1 = progress;
                                handler.sendMessage(message);
                            }
                        }
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }

                        Map<String, Object> map = new HashMap<String, Object>();
                        Message message = new Message();
                        message.what = DL_GET_OK;
                        // chatMsg and savePath travel in the map and position in arg1, and all
                        // three reach dlCallBack.success unchanged.
                        map.put("msg", chatMsg);
                        map.put("path", savePath);
                        message.arg1 = position;
                        message.obj = map;
                        handler.sendMessage(message);
                    } else {
//通知接口

                        Message message = new Message();
                        message.what = DL_GET_ERROR;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Any failure, whether network or file, becomes the same DL_GET_ERROR with no
                    // detail.
                    e.printStackTrace();
//通知接口

                    Message message = new Message();
                    message.what = DL_GET_ERROR;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }


    /*辅助*/
    /**
     * 将输入流转为String类型
     */
    public static String inputStream2String(InputStream in) throws IOException {
        // Reads until the end of the stream in 4 KB blocks, decoding each block with the platform
        // default charset.
        StringBuffer out = new StringBuffer();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            out.append(new String(b, 0, n));
        }
        return out.toString();
    }

    /**
     * 创建文件
     */
    public static File createFile(String filePath) {
        // An existing file is deleted first so the result starts empty. If creation fails, the
        // error is only printed and the File is returned anyway.
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * new Handler() binds to the Looper of the thread that first initializes FileHelper, which
     * must have one. Every callback runs on that thread, whichever thread posted the message.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UL_GET_OK: {
                    String res;
                    // obj holds "res", the upload's own "callBack" and, when a ChatMsg was given, "msg".
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    // Callbacks receive an empty ChatMsg rather than null when none was attached.
                    ChatMsg chatMsg = new ChatMsg();
                    if (map.get("msg") != null) {
                        chatMsg = (ChatMsg) map.get("msg");
                    }
                    res = (String) map.get("res");
                    ((CallBack) map.get("callBack")).success(res, chatMsg);
                }
                break;

                // Here obj is the bare ChatMsg rather than a map, or null when none was given.
                case UL_GET_ERROR:
                    ChatMsg chatMsg = new ChatMsg();
                    if (msg.obj != null) {
                        chatMsg = (ChatMsg) msg.obj;
                    }
                    mCallBack.error(chatMsg);


                    break;

                // The map holds the ChatMsg and the saved path, and arg1 holds the list position
                // given to downLoad.
                case DL_GET_OK:
                    String path;
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    chatMsg = new ChatMsg();
                    if (map.get("msg") != null) {
                        chatMsg = (ChatMsg) map.get("msg");
                    }
                    path = (String) map.get("path");
                    int position = msg.arg1;
                    dlCallBack.success(chatMsg, path, position);

                    break;

                case DL_GET_ERROR:
                    dlCallBack.error();
                    break;

                // arg1 carries the percentage computed in downLoad.
                case DL_GET_PROCESS:
                    int process = msg.arg1;
                    dlCallBack.progress(process);
                    break;
            }
        }
    };
}
