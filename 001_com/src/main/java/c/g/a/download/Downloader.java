/*
 * Downloads a file over HTTP to a local path and reports through an optional DownloadListener,
 * reusing a file already there when its MD5 matches. download makes a blocking OkHttp call on the
 * calling thread. onComplete also runs after an HTTP error, an exception or a checksum mismatch,
 * with the file deleted, so callers must check that the file exists. getDownloadPath builds an
 * .apk path in a "pull" directory under the app's files directory.
 */
package c.g.a.download;

import android.content.Context;
import android.text.TextUtils;

import app.splayer.upgrade.util.SceNetUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

public class Downloader {
  public static void download(String url, String md5, String localPath, DownloadListener listener) {
    File file = new File(localPath);

    if (file.exists()) {
      String oldMd5 = SceNetUtils.getFileMd5(file);
      // A null or different md5 never matches, so the old file is deleted and fetched again.
      if (oldMd5.equalsIgnoreCase(md5)) {
        if (listener != null) {
          listener.onComplete(localPath);
        }
        return;
      } else {
        file.delete();
      }
    }

    if (listener != null) {
      listener.start();
    }
    // Always asks for the range starting at byte 0, that is, the whole file.
    String range = String.format(Locale.CHINESE, "bytes=%d-", 0);
    try {
      Request request = new Request.Builder().url(url).header("range", range).build();
      try (Response response = HttpClientFactory.createClient().newCall(request).execute();
          RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
      if (!response.isSuccessful()) {
        throw new IOException("HTTP " + response.code());
      }
      ResponseBody body = response.body();
      long range_length = body.contentLength();
      long fileSize = file.length();
      // contentLength is -1 when unknown; the file was just emptied, so fileSize is normally 0 and
      // writing starts at the beginning. Example: a 2,000,000-byte body gives progress 25.0 once
      // 500,000 bytes are on disk, while an unknown length reports no progress.
      if (range_length < 0 || fileSize < range_length) {
        if (fileSize > 0) {
          range_length = fileSize + range_length;
        }
        raf.seek(fileSize);
        InputStream is = body.byteStream();
        byte[] buffer = new byte[4096];
        int length = is.read(buffer);
        while (length != -1) {
          raf.write(buffer, 0, length);
          length = is.read(buffer);
          if (listener != null && range_length > 0) {
            listener.onProgress(100f * file.length() / range_length);
          }
        }
        is.close();
      }
      raf.close();
      }
      // The checksum is checked only when md5 is given; a mismatch deletes the file but still
      // calls onComplete.
      if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(SceNetUtils.getFileMd5(file))) {
        file.delete();
      }
      if (listener != null) {
        listener.onComplete(localPath);
      }
    } catch (Exception e) {
      file.delete();
      if (listener != null) {
        listener.onComplete(localPath);
      }
    }
  }

  public static String getDownloadPath(Context context, String name) {
    if (TextUtils.isEmpty(name)) {
      // Example: "update" gives <files>/pull/update.apk, and an empty name gives temp.apk.
      name = "temp.apk";
    }
    if (!name.endsWith(".apk")) {
      name = name + ".apk";
    }
    File dir = new File(context.getFilesDir(), "pull");
    if (!dir.exists()) {
      dir.mkdirs();
      // Read and execute permission for all users is set only when the directory is first created.
      dir.setReadable(true, false);
      dir.setExecutable(true, false);
    }
    return dir.getAbsolutePath() + File.separator + name;
  }
}
