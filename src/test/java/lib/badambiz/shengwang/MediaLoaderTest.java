/*
 * Exercises MediaLoader against AudioStore, a content provider under the "media" authority that
 * serves the rows a test put in the shared static list. Each test registers the provider, clears
 * the list and then adds rows whose values follow COLUMNS by position. Content URIs are resolved
 * through the provider, while plain paths are checked on disk.
 */
package lib.badambiz.shengwang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.classes.StartedAppTest;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MediaLoaderTest extends StartedAppTest {
    /**
     * Each row array is positional against this order: id, file path, duration in milliseconds,
     * title, size, music flag, display name. Reordering it misaligns every row below.
     */
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.DISPLAY_NAME};
    /**
     * The provider never clears this list itself. Each test therefore clears it after registering
     * AudioStore, or rows from an earlier test would still be served.
     */
    static final List<Object[]> rows = new ArrayList<>();

    /** The device's audio store: the "media" authority, answering rows by id or all of them. */
    public static class AudioStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            String last = uri.getLastPathSegment();
            for (Object[] row : rows) {
                // A last segment made of digits is read as an id and keeps only the matching row,
                // so ".../media/7" yields row 7. Any other last segment yields every row.
                if (!last.matches("\\d+") || row[0].toString().equals(last)) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void searchKeepsMusicWithinInclusiveDurationBounds() {
        Robolectric.setupContentProvider(AudioStore.class, "media");
        rows.clear();
        // With no rows, the search gives null rather than an empty list.
        assertNull(MediaLoader.searchMusics(activity, 30000, 600000));
        // Durations 30000 and 600000 sit on the bounds and are kept, 29999 is one below and is
        // dropped, and the ring tone has music flag 0. That leaves ids 1 and 3, in that order.
        rows.add(new Object[]{1L, "/music/a.mp3", 30000L, "A", 100L, 1, "a.mp3"});
        rows.add(new Object[]{2L, "/music/b.mp3", 29999L, "B", 100L, 1, "b.mp3"});
        rows.add(new Object[]{3L, "/music/c.mp3", 600000L, "C", 100L, 1, "c.mp3"});
        rows.add(new Object[]{4L, "/music/ring.ogg", 60000L, "Ring", 100L, 0, "ring.ogg"});
        List<LocalMedia> musics = MediaLoader.searchMusics(activity, 30000, 600000);
        assertEquals(2, musics.size());
        LocalMedia first = musics.get(0);
        // path is the content URI built from the id, while realPath carries the DATA column.
        assertEquals("content://media/external/audio/media/1", first.path);
        assertEquals("/music/a.mp3", first.realPath);
        assertEquals("a.mp3", first.displayName);
        assertEquals("A", first.title);
        assertEquals(3L, musics.get(1).id);
        assertNull(MediaLoader.searchMusics(null, 0, 1));
    }

    @Test
    public void audioPermissionsFollowTheTargetSdk() {
        // Target SDK 33 asks only for READ_MEDIA_AUDIO, while 30 asks for read and write access to
        // external storage.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, MediaLoader.createAudioPermissions(33));
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MediaLoader.createAudioPermissions(30));
    }

    @Test
    public void uriOrFileExists() throws Exception {
        Robolectric.setupContentProvider(AudioStore.class, "media");
        rows.clear();
        rows.add(new Object[]{7L, "/music/a.mp3", 30000L, "A", 100L, 1, "a.mp3"});
        File file = File.createTempFile("song", ".mp3");
        // Id 7 is among the rows and 8 is not, so the provider decides here. The deleted file and
        // the empty string both give false.
        assertTrue(MediaLoader.isUriFileExists(activity, "content://media/external/audio/media/7"));
        assertFalse(MediaLoader.isUriFileExists(activity, "content://media/external/audio/media/8"));
        assertTrue(MediaLoader.isUriFileExists(activity, file.getPath()));
        assertTrue(file.delete());
        assertFalse(MediaLoader.isUriFileExists(activity, file.getPath()));
        assertFalse(MediaLoader.isUriFileExists(activity, ""));
    }
}
