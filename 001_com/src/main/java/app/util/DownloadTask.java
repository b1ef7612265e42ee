/*
 * A Runnable that, when run, passes its stored context, file name and overwrite flag to
 * ToastUtil.show, so the call can be handed to any executor. The public setters let one instance
 * be refilled and run again with new values.
 */
package app.util;

import android.content.Context;

public class DownloadTask implements Runnable {

    public Context context;
    public String fileName;
    public boolean overwrite;
    public  DownloadTask (Context context, String fileName, boolean overwrite){
        this.context = context;
        this.fileName = fileName;
        this.overwrite = overwrite;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    @Override
    public void run() {
        ToastUtil.show(context, fileName, overwrite);
    }

}
