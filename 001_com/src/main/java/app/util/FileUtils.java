/*
 * Static file helpers: recursive delete, downloading a URL into a file, and locating app
 * directories. The directory lookups return null when the context is null or the directory is
 * missing. getDownloadPath instead creates its directory.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class FileUtils {
    /**
     * Child deletion results are ignored. The returned value is whether root itself was deleted,
     * which is false if any child could not be removed and for a null or missing root.
     */
    public static boolean deleteRecursively(File root) {
        if (root == null || !root.exists()) {
            return false;
        }
        if (root.isFile()) {
            return root.delete();
        }
        if (root.isDirectory()) {
            File[] children = root.listFiles();
            if (children == null || children.length == 0) {
                return root.delete();
            }
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(children[i]);
            }
        }
        return root.delete();
    }

    /**
     * 下载文件
     *
     * @return 返回下载文件
     */
    public static File downloadFile(String urlStr, String path) {
        // The old file is removed before the request, so a failed download leaves nothing at path.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            // A new client is built per call, with 10-second connect and read timeouts and TLS
            // settings from SslUtils.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .sslSocketFactory(SslUtils.sslSocketFactory(), SslUtils.defaultTrustManager())
                    .hostnameVerifier(SslUtils.hostnameVerifier())
                    .build();
            Request request = new Request.Builder().url(urlStr).build();
            Response response = httpClient.newCall(request).execute();
            // isSuccessful covers codes 200 to 299; anything else closes the response and returns
            // null.
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            ResponseBody body = response.body();
            // The whole body is held in memory before one write.
            byte[] fileData = body.bytes();
            FileOutputStream out = new FileOutputStream(file);
            out.write(fileData);
            out.close();
        } catch (Exception e) {
            // Any network, TLS or file error ends with null.
            return null;
        }
        return file;
    }

    public static String getDownloadPath(Context mContext, String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl) || !downloadUrl.contains("/")) {
            return "";
        }
        try {
            String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            File filePath = new File(mContext.getFilesDir(), "downloadMusic");
            if (!filePath.exists()) {
                filePath.mkdirs();
                filePath.setReadable(true, false);
                filePath.setWritable(true, false);
                filePath.setExecutable(true, false);
            }
            return filePath.getAbsolutePath() + File.separator + name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the epg cache directory only if it already exists; it never creates it.
     */
    public static File getCacheEpgDir(Context context) {
        if (context == null) {
            return null;
        }
        File cacheDir = context.getCacheDir();
        if(cacheDir != null){
            File epgDir = new File(cacheDir, "epg");
            if(epgDir.exists()){
                return epgDir;
            }
        }
        return null;
    }

    public static File getDexDir(Context context) {
        if (context == null) {
            return null;
        }
        // Context.getDir creates the directory when missing, and mode 0 is MODE_PRIVATE, so the
        // exists check normally passes.
        File dexDir = context.getDir("dex", 0);
        if (dexDir.exists()) {
            return dexDir;
        }
        return null;
    }

    public static File getVaciDexDir(Context context){
        if(context == null){
            return null;
        }
        File dexDir = context.getDir("vaci_dex", 0);
        if (dexDir.exists()) {
            return dexDir;
        }
        return null;
    }

    public static File getDatasDir(Context context) {
        if (context == null) {
            return null;
        }
        File datasDir = context.getDir("datas", 0);
        if (datasDir.exists()) {
            return datasDir;
        }
        return null;
    }

    public static File getExternalDir(Context context, String datas) {
        if (context == null || TextUtils.isEmpty(datas)) {
            return null;
        }
        File datasDir = null;
        try {
            // getExternalFilesDir can return null when external storage is not available, and
            // exceptions are swallowed, so both cases yield null.
            datasDir = context.getExternalFilesDir(datas);
        } catch (Exception e) {
        }
        if (datasDir == null || !datasDir.exists()) {
            return null;
        }
        return datasDir;
    }

}
