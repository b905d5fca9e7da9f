/*
 * Reads an ad's html as a VAST document in one pull-parser pass and keeps the result as a model.
 * parse() carries only one piece of state across elements: the latest Companion opened. The
 * getters then choose what to play and show. The file played is the first video/mp4 media file,
 * else the first listed. End-card text prefers the AdItem's own title, description, rating and
 * download count, and falls back to the VAST's text or to values set later.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.cmcm.orion.picks.internal.loader.AdItem;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The creative of a video ad: the VAST (InLine) document the ad server sends in the ad's html,
 * parsed, beside the ad itself. It holds the media files, the tracking addresses by event
 * ("impression", "error", "clickTracking" and the Linear's events), the click-through, the
 * companion images, the duration and the skip offset, and what the end card shows of the ad.
 */
public class VastModel {
    /**
     * Width and height as the VAST attributes give them; 0 when an attribute is missing or not a
     * whole number, through parseInt.
     */
    public static class Size {
        final int width;
        final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** A companion image; its addresses are its StaticResources. */
    public static class Image extends Size {
        private final List<String> urls = new ArrayList<>();

        Image(int width, int height) {
            super(width, height);
        }

        public List<String> getUrls() {
            return urls;
        }
    }

    private static class MediaFile extends Size {
        final String url;
        final String type;

        MediaFile(int width, int height, String url, String type) {
            super(width, height);
            this.url = url;
            this.type = type;
        }
    }

    /**
     * The ad the VAST came from; where both exist, its own title, description, pictures and counts
     * win over the VAST's.
     */
    private final AdItem mAd;
    private final List<MediaFile> mMediaFiles = new ArrayList<>();
    private final List<Image> mImages = new ArrayList<>();
    /**
     * Maps an event name to its addresses in document order; repeated addresses are kept, and
     * blank or event-less entries never get in.
     */
    private final Map<String, List<String>> mTracking = new HashMap<>();
    private String mTitle;
    private String mDescription;
    private String mClickThrough;
    /**
     * Stays 0 when the VAST has no Duration element, but becomes -1 when one is there and cannot
     * be read.
     */
    private int mDurationMs;
    /**
     * -1 means no skip offset: the attribute is absent or not in HH:MM:SS form, so a percentage
     * such as "10%" also gives -1.
     */
    private int mSkipOffsetMs = -1;
    private String mRating;
    private String mDownloadNum;
    private boolean mShown;

    private VastModel(AdItem ad) {
        mAd = ad;
    }

    /** Parses the VAST in the ad's html; a document without a media file is refused. */
    public static VastModel parse(AdItem ad) throws Exception {
        VastModel model = new VastModel(ad);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(ad.getHtml()));
        // The latest Companion opened. Every later StaticResource is added to it, even one outside
        // that Companion, and StaticResources before the first Companion are dropped.
        Image image = null;
        // Only start tags matter here; nextText() in the cases below reads an element's text and
        // leaves the parser on its end tag, so next() moves on past it.
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "Linear":
                    model.mSkipOffsetMs = parseTime(parser.getAttributeValue(null, "skipoffset"));
                    break;
                case "MediaFile":
                    int width = parseInt(parser.getAttributeValue(null, "width"));
                    int height = parseInt(parser.getAttributeValue(null, "height"));
                    String mime = parser.getAttributeValue(null, "type");
                    // The attributes are read before nextText(), because afterwards the parser
                    // sits on the end tag, where attributes are no longer available.
                    model.mMediaFiles.add(new MediaFile(width, height, parser.nextText().trim(), mime));
                    break;
                case "Companion":
                    image = new Image(parseInt(parser.getAttributeValue(null, "width")),
                            parseInt(parser.getAttributeValue(null, "height")));
                    model.mImages.add(image);
                    break;
                case "StaticResource":
                    if (image != null) {
                        image.urls.add(parser.nextText().trim());
                    }
                    break;
                case "Tracking":
                    // A Tracking without an event attribute passes null and is skipped by
                    // addTracking, which also trims the text.
                    model.addTracking(parser.getAttributeValue(null, "event"), parser.nextText());
                    break;
                case "Impression":
                    model.addTracking("impression", parser.nextText());
                    break;
                case "Error":
                    model.addTracking("error", parser.nextText());
                    break;
                case "ClickTracking":
                    model.addTracking("clickTracking", parser.nextText());
                    break;
                case "ClickThrough":
                    model.mClickThrough = parser.nextText().trim();
                    break;
                case "Duration":
                    model.mDurationMs = parseTime(parser.nextText());
                    break;
                case "AdTitle":
                    model.mTitle = parser.nextText().trim();
                    break;
                case "Description":
                    model.mDescription = parser.nextText().trim();
                    break;
                default:
                    break;
            }
        }
        // getMediaFile relies on this check when it falls back to index 0, so no model without a
        // media file is ever returned.
        if (model.mMediaFiles.isEmpty()) {
            throw new IllegalArgumentException("no media file in the VAST of " + ad.getTitle());
        }
        return model;
    }

    private void addTracking(String event, String url) {
        // Whitespace-only text counts as blank, so an empty Impression or ClickTracking element
        // adds nothing.
        if (event == null || TextUtils.isEmpty(url.trim())) {
            return;
        }
        List<String> urls = mTracking.get(event);
        if (urls == null) {
            urls = new ArrayList<>();
            mTracking.put(event, urls);
        }
        urls.add(url.trim());
    }

    /**
     * Lenient on purpose: null or unparsable text, such as "640px", gives 0 instead of failing the
     * whole parse.
     */
    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "HH:MM:SS(.mmm)" in milliseconds; -1 when absent or not a time. */
    static int parseTime(String value) {
        if (value == null || value.trim().isEmpty()) {
            return -1;
        }
        // Example: "00:01:05.250" splits into 0, 1 and 5.250, giving (0*3600 + 1*60)*1000 +
        // round(5250) = 65250 ms; only the seconds part may carry a fraction.
        String[] parts = value.trim().split(":");
        if (parts.length != 3) {
            return -1;
        }
        try {
            return (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60) * 1000
                    + Math.round(Double.parseDouble(parts[2]) * 1000));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The MP4 file to play: the first one of type video/mp4, else the first. */
    private MediaFile getMediaFile() {
        // The match ignores case, so "VIDEO/MP4" matches; a file with no type attribute never
        // does.
        for (MediaFile file : mMediaFiles) {
            if ("video/mp4".equalsIgnoreCase(file.type)) {
                return file;
            }
        }
        return mMediaFiles.get(0);
    }

    public String getVideoUrl() {
        return getMediaFile().url;
    }

    /** The played file's size as the VAST gives it; null when it gives none. */
    public Size getVideoSize(Context context) {
        MediaFile file = getMediaFile();
        // Returns the MediaFile itself as its Size. A missing or zero width or height gives null.
        return file.width > 0 && file.height > 0 ? file : null;
    }

    public int getDuration() {
        return mDurationMs;
    }

    public int getSkipOffset() {
        return mSkipOffsetMs;
    }

    public String getClickThrough() {
        return mClickThrough;
    }

    public List<String> getTrackingUrls(String event) {
        return mTracking.get(event);
    }

    Map<String, List<String>> getTracking() {
        return mTracking;
    }

    public List<Image> getImages() {
        return mImages;
    }

    /** The first companion image's address, else the ad's background picture. */
    public String getImageUrl(Context context) {
        // Companions without any StaticResource are skipped; with none at all, the AdItem's
        // background is used.
        for (Image image : mImages) {
            if (!image.urls.isEmpty()) {
                return image.urls.get(0);
            }
        }
        return mAd.getBackground();
    }

    public String getIconUrl() {
        return mAd.getPicUrl();
    }

    public String getButtonText() {
        return mAd.getButtonTxt();
    }

    public String getTitle() {
        // The ad's own title wins; the VAST AdTitle is used only when it is null or empty, and
        // getDescription follows the same rule.
        return TextUtils.isEmpty(mAd.getTitle()) ? mTitle : mAd.getTitle();
    }

    public String getDescription() {
        return TextUtils.isEmpty(mAd.getDesc()) ? mDescription : mAd.getDesc();
    }

    public AdItem getAdInfo() {
        return mAd;
    }

    public double getRating() {
        // A rating set through setRating overrides the ad's and is parsed from its text on each
        // call.
        return mRating != null ? Double.parseDouble(mRating) : mAd.getRating();
    }

    public void setRating(String rating) {
        mRating = rating;
    }

    public String getDownloadNum() {
        return mDownloadNum != null ? mDownloadNum : mAd.getDownloadNum();
    }

    public void setDownloadNum(String downloadNum) {
        mDownloadNum = downloadNum;
    }

    public boolean isShown() {
        return mShown;
    }

    public void setShown(boolean shown) {
        mShown = shown;
    }
}
