package app.core.loader;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads a native library bundled with the app: first from the app's native library directory
 * (System.loadLibrary); when that fails, the copy packed as lib/&lt;arch&gt;/lib&lt;name&gt;.so is extracted
 * into the app's "lib" directory and loaded from there.
 */
public class BundledLibraryLoader {

    public static void load(Context context, String name) {
        try {
            System.loadLibrary(name);
            return;
        } catch (UnsatisfiedLinkError ex) {
            String fileName = System.mapLibraryName(name);
            String entry = "lib/" + System.getProperty("os.arch") + "/" + fileName;
            File target = new File(context.getDir("lib", Context.MODE_PRIVATE), fileName);
            try (InputStream in = BundledLibraryLoader.class.getClassLoader().getResourceAsStream(entry)) {
                if (in == null) throw ex;
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            } catch (java.io.IOException io) {
                throw ex;
            }
            System.load(target.getAbsolutePath());
        }
    }
}
