/*
 * Reads audio entries from the shared MediaStore and checks access to them. searchMusics walks
 * every row of the external audio table in title-key order and keeps rows whose duration lies in
 * the requested range and that count as music, turning each into a LocalMedia. On Android 10 and
 * later, the path it reports is a content URI built from the row id. createAudioPermissions picks
 * the runtime permissions to request, and isUriFileExists tests whether such a path or URI still
 * resolves.
 */
package lib.badambiz.shengwang;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaLoader {


    private static final String[] PROJECTION = new String[]{
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.AUTHOR,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED,
            MediaStore.Audio.Media.TITLE
    };

    /**
     * Returns null for a null context, a failed or empty query, or a missing required column;
     * otherwise it returns a list that may be empty. The bounds are inclusive milliseconds, since
     * DURATION is stored in milliseconds. With startTime 30000 and endTime 600000, a 45000 ms
     * track is kept and a 20000 ms one is not.
     */
    public static List<LocalMedia> searchMusics(Context context, int startTime, int endTime) {
        if (context == null) {
            return null;
        }
        //音频的Uri
        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;
        try {
            // A null projection returns all columns, so IS_MUSIC and the optional columns can be
            // looked up below. Rows come back ordered by TITLE_KEY.
            cursor = context.getContentResolver().query(audioUri,
                    null,
                    null,
                    null, MediaStore.Audio.Media.TITLE_KEY);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            // getColumnIndexOrThrow makes these five columns mandatory: if one is absent, the
            // exception reaches the outer catch and the call returns null. The others use
            // getColumnIndex, which yields -1 when a column is absent, and each -1 is handled
            // below.
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
            int titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
            int isMusicIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE);
            int authorIndex = cursor.getColumnIndex(MediaStore.Audio.Media.AUTHOR);
            int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int displayNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
            int dateAddedIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED);
            int dateModifiedIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
            // The positive count checked above guarantees a first row, so the do-while visits each
            // row once.
            cursor.moveToFirst();
            List<LocalMedia> audioList = new ArrayList<>();
            do {
                // An exception on one row is printed, only that row is skipped, and the scan
                // continues.
                try {
                    long duration = cursor.getLong(durationIndex);
                    // If the table has no IS_MUSIC column (index -1), every row in the duration
                    // range is accepted. Otherwise only rows whose IS_MUSIC is 1 are kept.
                    if (duration >= startTime &&
                            duration <= endTime &&
                            (isMusicIndex == -1 || cursor.getInt(isMusicIndex) == 1)) {//时长在范围内且是音乐
                        //求出路径
                        long dataID = cursor.getLong(idIndex);
                        String realPath = cursor.getString(dataIndex);
                        String fixedPath;
                        // From Android 10 (Q), the DATA path is replaced by a content URI, so row
                        // id 42 becomes the external audio URI with /42 appended. Older versions
                        // use the DATA path directly, and either way the DATA value is also kept
                        // as realPath.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            fixedPath = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, dataID).toString();
                        } else {
                            fixedPath = realPath;
                        }
                        String title = cursor.getString(titleIndex);//标题

                        // Absent optional text columns default to "" and absent date columns to 0.
                        long size = cursor.getLong(sizeIndex);
                        // It stays "" if the DISPLAY_NAME column is missing.
                        String displayName = "";
                        //get mime  type
                        String mimeType = mimeTypeIndex != -1 ? cursor.getString(mimeTypeIndex) : "";
                        //get author
                        String author = authorIndex != -1 ? cursor.getString(authorIndex) : "";
                        //get artist
                        String artist = artistIndex != -1 ? cursor.getString(artistIndex) : "";
                        //get filename
                        if (displayNameIndex != -1) {
                            displayName = cursor.getString(displayNameIndex);
                        }
                        //获取日期
                        long dateAddedTimeStamp = dateAddedIndex != -1 ? cursor.getLong(dateAddedIndex) : 0;
                        long dateModifiedTimeStamp = dateModifiedIndex != -1 ? cursor.getLong(dateModifiedIndex) : 0;
                        LocalMedia localAudio = LocalMedia.parseLocalMedia(dataID, fixedPath, realPath, displayName, author, artist, duration, mimeType, size, dateAddedTimeStamp, dateModifiedTimeStamp, title);
                        audioList.add(localAudio);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
            return audioList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every exit, including the early null returns, so the cursor is closed on all
            // paths.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public static String[] createAudioPermissions(int targetSDK) {
        // READ_MEDIA_AUDIO is returned only when both the device and the app's target SDK are
        // Android 13 (TIRAMISU) or newer. A device on 14 running an app that targets 12 still gets
        // the two legacy storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && targetSDK >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{android.Manifest.permission.READ_MEDIA_AUDIO,};
        } else {
            return new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
    }

    public static boolean isUriFileExists(Context context, String input) {
        if (context == null || TextUtils.isEmpty(input)) {
            return false;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 检查文件是否存在
                Cursor cursor = null;
                try {
                    // On Android 10 and later, the input is first treated as a content URI, and
                    // any matching row means it exists. If the query returns no rows, the input is
                    // checked as a plain file path instead. If the query throws, the exception is
                    // printed, the file check is skipped and the method returns false.
                    cursor = context.getContentResolver().query(Uri.parse(input), null, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        return true;
                    }
                    //去查看是不是在file系统存在
                    File file = new File(input);
                    return file.exists();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {//file 系统
                // Before Android 10 only the file system is consulted, which fits the plain DATA
                // paths that searchMusics returns on those versions.
                File file = new File(input);
                return file.exists();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
