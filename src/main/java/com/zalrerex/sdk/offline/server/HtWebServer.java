/*
 * Extends the local server with a cache-filling path. downloadFile appends the query string and,
 * when the device has Wi-Fi or mobile networking, starts a DownloadAsyncTask whose background step
 * calls download. download fetches the URL through an HTTP proxy on OfflineConfig.httpPort, writes
 * the body under OfflineConfig.cacheRoot in a directory mirroring the URL path, names the file by
 * the response Content-Type and records savePath to url in hostMap. returnLocalFile serves a file
 * that is already cached, with CORS headers. The constructor starts listening immediately.
 */
package com.zalrerex.sdk.offline.server;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.offline.OfflineConfig;
import com.zalrerex.sdk.offline.OfflineFileUtils;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HtWebServer extends LocalWebServer {

    private Context mContext;

    private final String TAG = "HtWebServer";

    /**
     * Maps each saved local path to the URL it came from; every successful download writes an
     * entry, and a later download to the same path replaces it.
     */
    private Map<String, String> hostMap = new HashMap<>();

    private boolean isPause = false;

    /**
     * start() runs inside the constructor, so a constructed instance is already listening on
     * ip:port; a bind failure surfaces as the IOException.
     */
    public HtWebServer(String ip, int port, Context context) throws IOException {
        super(ip, port, context);
        mContext = context;
        start();
    }

    private List<String> eventList = new ArrayList<>();

    /**
     * Returns null on any failure, including a missing file or an unknown MIME type; on success
     * the open FileInputStream becomes the chunked body.
     */
    NanoHTTPD.Response returnLocalFile(File requestFile) {
        try {
            FileInputStream fis = new FileInputStream(requestFile);
            String fileName = requestFile.getName();

            String mimeType = OfflineFileUtils.getMimeTypeFromUrl(fileName);
            // Files whose names contain playback, questions or heartbeat are served as JSON,
            // whatever their extension says.
            if (fileName.contains("playback") || fileName.contains("questions") || fileName.contains("heartbeat")) {
                mimeType = OfflineConfig.jsonMimeType;
            }
            if (mimeType == null) {
                throw new NullPointerException("mime is null.file name is :" + requestFile.getName());
            }
            Log.d("LocalWebServer", String.format("server  file name :%s , mime :%s", requestFile.getName(), mimeType));
            NanoHTTPD.Response response = NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, mimeType, fis);
            // These CORS headers let pages from another origin read the response.
            response.addHeader("Access-Control-Allow-Origin", "*");
            response.addHeader("Access-Control-Allow-Credentials", "true");
            response.addHeader("Access-Control-Allow-Methods", "*");
            return response;
        } catch (Exception e) {
            Log.d(TAG, "return local file exception : " + e.getMessage());
            ZalreRexLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * Passes the URL string to download on a background thread; the saved path then reaches
     * onPostExecute, which only calls super.
     */
    class DownloadAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return download(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Returns the saved local path, or null for an empty url, unmounted external storage, a path
     * outside the cache root, a png without a positive Content-Length, or any exception.
     */
    private String download(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String key = "";

        if (url.contains("http://")) {
            key = url.substring(url.indexOf("http://") + "http://".length(), url.indexOf(OfflineConfig.domain) + OfflineConfig.domain.length());

        } else if (url.contains("https://")) {
            key = url.substring(url.indexOf("https://") + "https://".length(), url.indexOf(OfflineConfig.domain) + OfflineConfig.domain.length());
        }

        HttpURLConnection connection = null;
        try {
            Log.d("LocalWebServer", "webview should intercept url  :" + url);
            String urlFileName = url.substring(url.lastIndexOf('/') + 1, url.length());

            String contentType;

            String dirPath = url.substring(url.indexOf(".com") + ".com".length(), url.lastIndexOf('/'));

            dirPath = OfflineConfig.cacheRoot + dirPath;

            //获取手机SD卡的当前状态
            String sdState = Environment.getExternalStorageState();
            if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
                return null;
            }

            // The proxy points to the wildcard address on OfflineConfig.httpPort, so the download
            // goes through the local server.
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(OfflineConfig.httpPort));
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection(proxy);
            connection.setRequestProperty("User-Agent", MtConfig.userAgent);
            connection.connect();

            int fileLength = connection.getContentLength();
            List<String> fileType = connection.getHeaderFields().get(OfflineConfig.contentTypeHeader);
            // A response without the content-type header leaves fileType null, so this throws and
            // the catch returns null.
            contentType = fileType.get(0);

            File saveDir = new File(dirPath);
            // Checked on canonical paths before mkdirs, and again for the final file, so ..
            // segments in the URL path cannot make the download write outside cacheRoot.
            if (!isInsideCacheRoot(saveDir)) {
                return null;
            }
            InputStream is = connection.getInputStream();
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            //按Content-Type替换文件扩展名
            StringBuilder builder = new StringBuilder(urlFileName);
            // The name keeps everything before its last dot and takes its extension from
            // getExtensionByMimeType; a name with no dot gives index -1, replace throws, and null
            // is returned.
            int index = builder.lastIndexOf(".");
            urlFileName = builder.replace(index, urlFileName.length(), "").toString();
            String extension = OfflineFileUtils.getExtensionByMimeType(contentType);
            urlFileName = urlFileName + extension;
            File localFile = new File(saveDir, urlFileName);
            if (!isInsideCacheRoot(localFile)) {
                is.close();
                return null;
            }
            // The old file is deleted before the png check below, so a png answered without a
            // positive Content-Length leaves no file in place.
            if (localFile.exists()) {
                localFile.delete();
            }

            if (urlFileName.contains(".png") && fileLength <= 0) {
                return null;
            }

            FileOutputStream downFileOutputStream = new FileOutputStream(localFile);
            // The whole body is buffered in memory before it is written; readInputStream closes
            // the stream itself.
            byte[] bytes = readInputStream(is);
            downFileOutputStream.write(bytes);
            is.close();
            downFileOutputStream.flush();
            downFileOutputStream.close();
            String savePath = dirPath + "/" + urlFileName;
            hostMap.put(savePath, url);
            return savePath;
        } catch (Exception e) {
            Log.i("UpdateManger", "performPlayError:" + e.getMessage());
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Compares canonical paths, with .. and symlinks resolved; an empty cacheRoot falls back to
     * the filesystem root. The separator-terminated prefix stops a sibling such as cacheRoot2 from
     * matching cacheRoot.
     */
    private static boolean isInsideCacheRoot(File file) throws IOException {
        String root = TextUtils.isEmpty(OfflineConfig.cacheRoot) ? File.separator : OfflineConfig.cacheRoot;
        String base = new File(root).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private byte[] readInputStream(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        inputStream.close();
        return bos.toByteArray();
    }

    void downloadFile(String url, String queryString, NanoHTTPD.Method method) {

        // The query string is appended only when present, so the background fetch carries the
        // request's parameters.
        if (!TextUtils.isEmpty(queryString)) {
            url = url + "?" + queryString;
            Log.d(TAG, "no local file ,connect url : " + url);
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo returns null only for network types the device lacks, so this tests that
        // Wi-Fi or mobile exists, not that either is connected.
        if (wifiInfo != null || netInfo != null) {
            new DownloadAsyncTask().execute(url);
        }
    }

    public void pause() {
        isPause = true;
    }

    /**
     * Stops the NanoHTTPD listener as well as setting isPause; resume only clears the flag and
     * does not restart the server.
     */
    public void release() {
        isPause = true;
        stop();
    }

    public void resume() {
        isPause = false;
    }
}
