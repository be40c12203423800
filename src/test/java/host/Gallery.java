/*
 * ContentProvider registered under the media store's authority so that a gallery pick in tests
 * resolves to one real PNG file. hold writes a blank 7x5 image to a temp file and registers the
 * provider; query then reports that file's path in the DATA column and openFile opens it
 * read-only, whatever URI is asked for.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Host configuration: the device's media store, answering a gallery pick with one picture's path and bytes. */
public class Gallery extends ContentProvider {
    /**
     * Shared by every instance; query and openFile need hold to have run first.
     */
    private static File picture;

    /** Puts a 7x5 PNG picture in the media store and returns its file. */
    public static File hold() throws IOException {
        picture = File.createTempFile("pick", ".png");
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", picture);
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return picture;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Projection, selection and order are ignored: the cursor always has one DATA column and
        // one row.
        MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        row.addRow(new Object[]{picture.getPath()});
        return row;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert gives null, and delete and update change 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
