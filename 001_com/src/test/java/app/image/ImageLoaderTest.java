/*
 * Checks that ImageLoader.load shows the placeholder at once and later replaces it with the
 * picture fetched over HTTP. The test serves the bytes of a drawable resource from the JDK's
 * HttpServer on a loopback port. It then polls, idling the main looper, until the view's drawable
 * changes, and reads one pixel to tell the two images apart.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.common.core.image.ImageOptions;

import com.audiovisual.live.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void urlPictureReplacesThePlaceholder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] png;
        try (InputStream in = activity.getResources().openRawResource(R.drawable.ic_to_play)) {
            png = in.readAllBytes();
        }
        // Port 0 lets the system choose a free port, which is read back through getAddress; a
        // backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", exchange -> {
            // Announcing the exact length makes the server send a Content-Length header instead of
            // a chunked body.
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        try {
            ImageView view = new ImageView(activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(48, 48));
            ImageLoader.load(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png", view,
                    new ImageOptions().placeholder(R.drawable.ic_to_pause));
            Drawable shown = view.getDrawable();
            // The placeholder is already set when load returns, before any network reply.
            assertEquals(R.drawable.ic_to_pause, shadowOf(shown).getCreatedFromResId());
            // Polls up to 200 times at 10 ms (about 2 s), until the view holds a different
            // drawable object from the placeholder.
            for (int i = 0; i < 200 && view.getDrawable() == shown; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // the picture from the URL, not the placeholder (ic_to_play is solid #2ECC71)
            assertEquals(0xFF2ECC71, ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1));
        } finally {
            // stop(0) closes the server without waiting, and the finally block runs it even when
            // an assertion fails.
            server.stop(0);
        }
    }
}
