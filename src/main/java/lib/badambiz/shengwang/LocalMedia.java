/*
 * Plain data holder for one audio entry, with public mutable fields and no behaviour beyond a
 * static factory that fills every field at once.
 */
package lib.badambiz.shengwang;

/**
 * One audio entry of the device's media store, as MediaLoader reads it.
 */
public class LocalMedia {
    public long id;
    public String path;
    public String realPath;
    public String displayName;
    public String author;
    public String artist;
    public long duration;
    public String mimeType;
    public long size;
    public long dateAdded;
    public long dateModified;
    public String title;

    /**
     * Copies each argument into the field of the same name without checks, so nulls and zeros pass
     * through unchanged. Many neighbouring parameters share a type, so swapping two String or long
     * arguments compiles silently; callers must keep the order.
     */
    public static LocalMedia parseLocalMedia(long id, String path, String realPath, String displayName,
                                             String author, String artist, long duration, String mimeType,
                                             long size, long dateAdded, long dateModified, String title) {
        LocalMedia media = new LocalMedia();
        media.id = id;
        media.path = path;
        media.realPath = realPath;
        media.displayName = displayName;
        media.author = author;
        media.artist = artist;
        media.duration = duration;
        media.mimeType = mimeType;
        media.size = size;
        media.dateAdded = dateAdded;
        media.dateModified = dateModified;
        media.title = title;
        return media;
    }
}
