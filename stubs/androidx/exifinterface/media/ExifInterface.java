/* Stand-in for androidx.exifinterface 1.2.0, which Glide 4.12.0 asks for and no registry here serves: Glide reads a picture's orientation through it, and this hands that on to the platform's android.media.ExifInterface. */
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream in) throws IOException {
        exif = new android.media.ExifInterface(in);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
