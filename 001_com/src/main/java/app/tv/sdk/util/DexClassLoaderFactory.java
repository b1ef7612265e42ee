package app.tv.sdk.util;

import android.content.Context;

import app.util.FileUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Class loader over a plug-in dex file, with the app's class loader as its parent.
 */
public class DexClassLoaderFactory {

    public static ClassLoader create(Context context, File dexFile) {
        try {
            File optimizedDir = FileUtils.getVaciDexDir(context);
            return new DexClassLoader(dexFile.getAbsolutePath(),
                    optimizedDir == null ? null : optimizedDir.getAbsolutePath(), null, context.getClassLoader());
        } catch (Throwable e) {
            return null;
        }
    }
}
