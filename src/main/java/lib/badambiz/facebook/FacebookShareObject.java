/*
 * Parses a JSON string of share settings once and offers typed accessors that a Facebook share
 * flow can read to build its content. Plain fields come back as strings or null, and people ids
 * come back as a string list. Entries under MEDIA_LIST_KEY become Facebook SDK photo and video
 * objects: photos are decoded from local file paths into bitmaps, and videos get a local URI from
 * TinyCommonTools.getFileUri using a Context the caller supplies. No accessor changes the parsed
 * object, so the accessors can be called in any order and repeatedly.
 */
package lib.badambiz.facebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.classes.TinyCommonTools;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookShareObject {
    private JSONObject shareObject;

    private static String CONTENT_URL = "CONTENT_URL";
    private static String QUOTE_STRING = "QUOTE_STRING";
    private static String REF_STRING = "REF_STRING";
    private static String PAGE_ID = "PAGE_ID";
    private static String PLACE_ID = "PLACE_ID";
    private static String PEOPLE_IDS = "PEOPLE_IDS";
    /**
     * Input JSON must use the key text CONTENT_TILE for getContentTitle to find a value.
     */
    private static String CONTENT_TITLE = "CONTENT_TILE";
    private static String CONTENT_DESCRIPTION = "CONTENT_DESCRIPTION";

    private static String MEDIA_TYPE_KEY = "MEDIA_TYPE_KEY";
    private static String MEDIA_PATH_KEY = "MEDIA_PATH_KEY";
    private static String MEDIA_LIST_KEY = "MEDIA_LIST_KEY";
    /**
     * These are the values of MEDIA_TYPE_KEY; a missing or non-numeric type is read as -1, matches
     * neither value, and that entry is skipped.
     */
    private static int MEDIA_TYPE_PHOTO = 1;
    private static int MEDIA_TYPE_VIDEO = 2;

    private static String PHOTO_CAPTION_STRING = "PHOTO_CAPTION_STRING";
    private static String PHOTO_USER_GENERATED_BOOLEAN = "PHOTO_USER_GENERATED_BOOLEAN";

    /**
     * Malformed JSON falls back to an empty object, so every string getter then returns null and
     * every media list is empty.
     */
    FacebookShareObject(String jsonStr) {
        try {
            shareObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            shareObject = new JSONObject();
        }
    }

    /**
     * optString with a null fallback returns null when the key is absent, so callers can tell an
     * unset field from a set one.
     */
    String getContentUrl() {
        return shareObject.optString(CONTENT_URL, null);
    }

    String getQuote() {
        return shareObject.optString(QUOTE_STRING, null);
    }

    String getRef() {
        return shareObject.optString(REF_STRING, null);
    }

    String getPageId() {
        return shareObject.optString(PAGE_ID, null);
    }

    String getPlaceId() {
        return shareObject.optString(PLACE_ID, null);
    }

    /**
     * When PEOPLE_IDS is absent, optJSONArray returns null and the length call throws. That case,
     * and any element that fails to read, is caught and returns null rather than an empty or
     * partial list.
     */
    List<String> getPeopleIds() {
        try {
            List<String> peopleList = new ArrayList<>();
            JSONArray peopleIds = shareObject.optJSONArray(PEOPLE_IDS);
            for (int i = 0; i < peopleIds.length(); i++) {
                peopleList.add(peopleIds.getString(i));
            }
            return peopleList;
        } catch (Exception e) {
            return null;
        }
    }


    String getContentTitle() {
        return shareObject.optString(CONTENT_TITLE, null);
    }


    String getContentDescription() {
        return shareObject.optString(CONTENT_DESCRIPTION, null);
    }

    /**
     * getJSONArray throws when MEDIA_LIST_KEY is missing, so that case yields an empty list.
     * Entries that are not type 1, or whose path is empty, are skipped. A failure part way through
     * keeps the photos already added.
     */
    List<SharePhoto> getSharePhotos() {

        List<SharePhoto> photos = new ArrayList<>();
        try {
            JSONArray mediaList = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int i = 0; i < mediaList.length(); i++) {
                JSONObject mediaObject = mediaList.getJSONObject(i);
                int mediaType = mediaObject.optInt(MEDIA_TYPE_KEY, -1);
                String mediaPath = mediaObject.optString(MEDIA_PATH_KEY, null);
                if (mediaType == MEDIA_TYPE_PHOTO && !TextUtils.isEmpty(mediaPath)) {
                    // decodeFile returns null for an unreadable or non-image path, and that null
                    // is passed to the builder as it is.
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                    SharePhoto.Builder builder = new SharePhoto.Builder().setBitmap(bitmap);
                    // Caption and user-generated flag are set only when their keys exist;
                    // otherwise the builder defaults stay.
                    if (mediaObject.has(PHOTO_CAPTION_STRING)) {
                        builder.setCaption(mediaObject.optString(PHOTO_CAPTION_STRING, null));
                    }
                    if (mediaObject.has(PHOTO_USER_GENERATED_BOOLEAN)) {
                        builder.setUserGenerated(mediaObject.optBoolean(PHOTO_USER_GENERATED_BOOLEAN, false));
                    }
                    photos.add(builder.build());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photos;
    }


    /**
     * Walks the list the same way as getSharePhotos but keeps type 2 entries, turning each path
     * into a File and then into a URI through TinyCommonTools with the given context.
     */
    List<ShareVideo> getShareVideos(Context context) {

        List<ShareVideo> videos = new ArrayList<>();
        try {
            JSONArray mediaList = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int i = 0; i < mediaList.length(); i++) {
                JSONObject mediaObject = mediaList.getJSONObject(i);
                int mediaType = mediaObject.optInt(MEDIA_TYPE_KEY, -1);
                String mediaPath = mediaObject.optString(MEDIA_PATH_KEY, null);
                if (mediaType == MEDIA_TYPE_VIDEO && !TextUtils.isEmpty(mediaPath)) {
                    ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(TinyCommonTools.getFileUri(context, new File(mediaPath))).build();
                    videos.add(shareVideo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * Builds both kinds in one pass and keeps the input order of photos and videos, filtering on
     * path before type. For example, a list holding a type 1 entry at /a.jpg and a type 2 entry
     * with an empty path returns one SharePhoto.
     */
    List<ShareMedia> getShareMedia(Context context) {

        List<ShareMedia> mediaList = new ArrayList<>();

        try {
            JSONArray mediaJsonList = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int i = 0; i < mediaJsonList.length(); i++) {
                JSONObject mediaObject = mediaJsonList.getJSONObject(i);
                int mediaType = mediaObject.optInt(MEDIA_TYPE_KEY, -1);
                String mediaPath = mediaObject.optString(MEDIA_PATH_KEY, null);
                if (TextUtils.isEmpty(mediaPath)) {
                    continue;
                }
                if (mediaType == MEDIA_TYPE_PHOTO) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mediaPath);
                    SharePhoto.Builder builder = new SharePhoto.Builder().setBitmap(bitmap);
                    if (mediaObject.has(PHOTO_CAPTION_STRING)) {
                        builder.setCaption(mediaObject.optString(PHOTO_CAPTION_STRING, null));
                    }
                    if (mediaObject.has(PHOTO_USER_GENERATED_BOOLEAN)) {
                        builder.setUserGenerated(mediaObject.optBoolean(PHOTO_USER_GENERATED_BOOLEAN, false));
                    }
                    mediaList.add(builder.build());
                } else if (mediaType == MEDIA_TYPE_VIDEO) {
                    ShareVideo video = new ShareVideo.Builder().setLocalUrl(TinyCommonTools.getFileUri(context, new File(mediaPath))).build();
                    mediaList.add(video);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaList;
    }
}
