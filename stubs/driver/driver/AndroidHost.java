// The host's part that the JVM does differently from Android: on Android, URL.getContent() hands back
// the response stream for any content type, while the JDK turns images into AWT image sources. The
// app casts that result to InputStream, so the start driver and the tests install Android's behaviour.
package driver;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

public final class AndroidHost {
    private static boolean installed;

    public static synchronized void install() {
        if (!installed) {
            try {
                URLConnection.setContentHandlerFactory(mimetype -> new ContentHandler() {
                    @Override
                    public Object getContent(URLConnection connection) throws IOException {
                        return connection.getInputStream();
                    }
                });
            } catch (Error alreadyInstalledByAnotherClassLoader) {
                // the JVM keeps one factory
            }
            installed = true;
        }
    }
}
