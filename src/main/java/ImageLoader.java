/*
 * Loads the suite's numbered resources: resource n is the file /res/n in the JAR. With one file
 * per resource there is nothing to hold open between loads, so open and close do nothing.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    public static void open() {
    }

    public static void close() {
    }

    public static Image loadImage(int resource) throws IOException {
        return Image.createImage("/res/" + resource);
    }

    public static InputStream loadResource(int resource) {
        return ImageLoader.class.getResourceAsStream("/res/" + resource);
    }

    /**
     * Reads the whole resource; a missing or unreadable one throws an unchecked exception, as the
     * caller cannot go on without it.
     */
    public static byte[] loadBytes(int resource) {
        InputStream in = loadResource(resource);
        if (in == null) {
            throw new RuntimeException("Missing resource /res/" + resource);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("Could not read resource /res/" + resource + ": " + e);
        }
    }
}
