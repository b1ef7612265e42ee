/*
 * Callbacks for Downloader: start, percent progress, and completion with the local path.
 */
package c.g.a.download;

public interface DownloadListener {

  void start();

  void onProgress(float progress);

  void onComplete(String path);
}
