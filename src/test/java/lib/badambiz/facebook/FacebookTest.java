/*
 * Checks the Facebook bridge in a started app. It covers the SDK info text and the callback
 * manager, and how FacebookShareObject turns one JSON share description into fields, photos,
 * videos and a mixed media list, including text that isn't JSON.
 */
package lib.badambiz.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;

import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.classes.StartedAppTest;
import org.json.JSONObject;
import org.junit.Test;

public class FacebookTest extends StartedAppTest {
    /**
     * Five media entries: a captioned user-generated photo of type 1, a video of type 2, an entry
     * of type 3, a photo with an empty path, and a plain photo. Only the first, second and last
     * should survive.
     */
    private static final String SHARE = "{\"CONTENT_URL\":\"https://game.example/share\",\"QUOTE_STRING\":\"q\","
            + "\"REF_STRING\":\"r\",\"PAGE_ID\":\"p\",\"PLACE_ID\":\"pl\",\"CONTENT_TILE\":\"t\","
            + "\"CONTENT_DESCRIPTION\":\"d\",\"PEOPLE_IDS\":[\"u1\",\"u2\"],\"MEDIA_LIST_KEY\":["
            + "{\"MEDIA_TYPE_KEY\":1,\"MEDIA_PATH_KEY\":\"/sdcard/a.png\",\"PHOTO_CAPTION_STRING\":\"first\","
            + "\"PHOTO_USER_GENERATED_BOOLEAN\":true},"
            + "{\"MEDIA_TYPE_KEY\":2,\"MEDIA_PATH_KEY\":\"/sdcard/v.mp4\"},"
            + "{\"MEDIA_TYPE_KEY\":3,\"MEDIA_PATH_KEY\":\"/sdcard/x.bin\"},"
            + "{\"MEDIA_TYPE_KEY\":1,\"MEDIA_PATH_KEY\":\"\"},"
            + "{\"MEDIA_TYPE_KEY\":1,\"MEDIA_PATH_KEY\":\"/sdcard/b.png\"}]}";

    @Test
    public void sdkInfoAndOneSharedCallbackManager() throws Exception {
        // Two calls return the same object, so the manager is created once and shared.
        assertSame(FacebookTools.getCallbackManager(), FacebookTools.getCallbackManager());
        JSONObject info = new JSONObject(FacebookTools.getInfo());
        assertEquals("fb-placeholder-app-id", info.getString("applicationId"));
        assertFalse(info.getString("sdkVersion").isEmpty());
        assertFalse(info.getString("graphVersion").isEmpty());
    }

    @Test
    public void shareDescriptionGivesContentAndMediaInOrder() {
        FacebookShareObject share = new FacebookShareObject(SHARE);
        assertEquals("https://game.example/share", share.getContentUrl());
        assertEquals(Arrays.asList("q", "r", "p", "pl", "t", "d"), Arrays.asList(share.getQuote(), share.getRef(),
                share.getPageId(), share.getPlaceId(), share.getContentTitle(), share.getContentDescription()));
        assertEquals(Arrays.asList("u1", "u2"), share.getPeopleIds());

        List<SharePhoto> photos = share.getSharePhotos();
        // The type 3 entry and the empty path are both dropped, leaving a.png and b.png.
        assertEquals(2, photos.size());
        assertEquals("first", photos.get(0).getCaption());
        assertTrue(photos.get(0).getUserGenerated());
        // A photo without a caption key gets a null caption rather than an empty one.
        assertNull(photos.get(1).getCaption());

        List<ShareVideo> videos = share.getShareVideos(activity);
        // A bare file path becomes a file: Uri of that same path.
        assertEquals(Uri.parse("file:///sdcard/v.mp4"), videos.get(0).getLocalUrl());

        List<ShareMedia> media = share.getShareMedia(activity);
        // Photos and videos keep their order from the description: photo, video, photo.
        assertEquals(3, media.size());
        assertSame(SharePhoto.class, media.get(0).getClass());
        assertSame(ShareVideo.class, media.get(1).getClass());
        assertSame(SharePhoto.class, media.get(2).getClass());
    }

    @Test
    public void malformedShareGivesNullsAndEmptyLists() {
        // Unparsable text leaves the strings and the people list null but the media lists empty,
        // so callers can iterate them without checks.
        FacebookShareObject share = new FacebookShareObject("{not json");
        assertNull(share.getContentUrl());
        assertNull(share.getPeopleIds());
        assertTrue(share.getSharePhotos().isEmpty());
        assertTrue(share.getShareMedia(activity).isEmpty());
    }
}
