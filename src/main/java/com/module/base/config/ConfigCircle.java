/*
 * Holds the circle configuration: a list of covers and a list of tags. Each cover has an optional
 * image and an optional video, and the video has its own optional image. Parser builds an instance
 * from the configData object of a JSON response. The Parcelable implementations let the whole tree
 * pass through Android Parcels, and every writeToParcel writes fields in exactly the order its
 * Parcel constructor reads them. The static default methods build fixed lists in code, with ids
 * running upward from 1.
 */
package com.module.base.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作用：圈子的配置数据
 */

public class ConfigCircle implements Parcelable {
    /**
     * Stays null unless Parser finds a non-empty coverList array, so readers must handle null as
     * well as empty.
     */
    public ArrayList<Cover> coverList;
    //10个默认的content list
    public ArrayList<Tag> tagsList;

    public static ArrayList<Tag> getDefaultTagList() {
        // Ten tags with ids 1 through 10 in ascending order; a new list is built on each call, so
        // callers may modify it freely.
        final ArrayList<Tag> retList = new ArrayList<>(10);
        retList.add(new Tag(1, "Bellezas"));
        retList.add(new Tag(2, "Mascotas"));
        retList.add(new Tag(3, "Religión"));
        retList.add(new Tag(4, "Turismo"));
        retList.add(new Tag(5, "Cerveza"));
        retList.add(new Tag(6, "Relaciones"));
        retList.add(new Tag(7, "Humor"));
        retList.add(new Tag(8, "Naturaleza"));
        retList.add(new Tag(9, "Educación"));
        retList.add(new Tag(10, "Anime"));
        return retList;
    }

    /**
     * 默认的圈子封面图
     *
     * @return
     */
    public static ArrayList<Cover> getDefaultCoverList() {
        // Twelve covers with ids 1 through 12 and coverType 1. Each has a 996 by 498 image with
        // its own fileSize and a null video, and a new list is built on each call.
        ArrayList<Cover> covers = new ArrayList<>(17);
        covers.add(new Cover(1, 1, new Image(996, 498, 375451, "https://cdn.example/circle-data/20181023/12/1.jpg"), null));
        covers.add(new Cover(2, 1, new Image(996, 498, 112267, "https://cdn.example/circle-data/20181023/12/2.jpg"), null));
        covers.add(new Cover(3, 1, new Image(996, 498, 140694, "https://cdn.example/circle-data/20181023/12/3.jpg"), null));
        covers.add(new Cover(4, 1, new Image(996, 498, 144563, "https://cdn.example/circle-data/20181023/12/4.jpg"), null));
        covers.add(new Cover(5, 1, new Image(996, 498, 149540, "https://cdn.example/circle-data/20181023/12/5.jpg"), null));
        covers.add(new Cover(6, 1, new Image(996, 498, 308364, "https://cdn.example/circle-data/20181023/12/6.jpg"), null));
        covers.add(new Cover(7, 1, new Image(996, 498, 68459, "https://cdn.example/circle-data/20181023/12/7.jpg"), null));
        covers.add(new Cover(8, 1, new Image(996, 498, 132836, "https://cdn.example/circle-data/20181023/12/8.jpg"), null));
        covers.add(new Cover(9, 1, new Image(996, 498, 269204, "https://cdn.example/circle-data/20181023/12/9.jpg"), null));
        covers.add(new Cover(10, 1, new Image(996, 498, 174161, "https://cdn.example/circle-data/20181023/12/10.jpg"), null));
        covers.add(new Cover(11, 1, new Image(996, 498, 60537, "https://cdn.example/circle-data/20181023/12/11.jpg"), null));
        covers.add(new Cover(12, 1, new Image(996, 498, 171244, "https://cdn.example/circle-data/20181023/12/12.jpg"), null));

        return covers;
    }

    /**
     * Used by Parser; both lists stay null until it fills them.
     */
    protected ConfigCircle() {
    }

    /**
     * Reads the two lists in the same order writeToParcel writes them; a list written as null by
     * writeTypedList comes back as null.
     */
    protected ConfigCircle(android.os.Parcel in) {
        coverList = in.createTypedArrayList(ConfigCircle.Cover.CREATOR);
        tagsList = in.createTypedArrayList(Tag.CREATOR);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeTypedList(coverList);
        dest.writeTypedList(tagsList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creator required by Parcelable; it rebuilds an instance through the Parcel constructor.
     */
    public static final Creator<ConfigCircle> CREATOR =
            new Creator<ConfigCircle>() {
                @Override
                public ConfigCircle createFromParcel(android.os.Parcel in) {
                    return new ConfigCircle(in);
                }

                @Override
                public ConfigCircle[] newArray(int size) {
                    return new ConfigCircle[size];
                }
            };

    public static class Cover implements Parcelable {
        public int coverId;
        public int coverType;
        public Image image;
        public Video video;

        public Cover() {
        }

        public Cover(int coverId, int coverType, Image image, Video video) {
            this.coverId = coverId;
            this.coverType = coverType;
            this.image = image;
            this.video = video;
        }

        protected Cover(android.os.Parcel in) {
            coverId = in.readInt();
            coverType = in.readInt();
            // readParcelable pairs with writeParcelable, so an image or video written as null
            // reads back as null.
            image = in.readParcelable(Image.class.getClassLoader());
            video = in.readParcelable(Video.class.getClassLoader());
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeInt(coverId);
            dest.writeInt(coverType);
            dest.writeParcelable(image, flags);
            dest.writeParcelable(video, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Cover> CREATOR =
                new Creator<Cover>() {
                    @Override
                    public Cover createFromParcel(android.os.Parcel in) {
                        return new Cover(in);
                    }

                    @Override
                    public Cover[] newArray(int size) {
                        return new Cover[size];
                    }
                };
    }

    public static class Tag implements Parcelable {
        public int tagId;
        public String tag;

        public Tag() {
        }

        public Tag(int tagId, String tag) {
            this.tagId = tagId;
            this.tag = tag;
        }

        /**
         * Reads tagId and then tag, matching the write order below.
         */
        protected Tag(android.os.Parcel in) {
            tagId = in.readInt();
            tag = in.readString();
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeInt(tagId);
            dest.writeString(tag);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Tag> CREATOR =
                new Creator<Tag>() {
                    @Override
                    public Tag createFromParcel(android.os.Parcel in) {
                        return new Tag(in);
                    }

                    @Override
                    public Tag[] newArray(int size) {
                        return new Tag[size];
                    }
                };
    }

    public static class Image implements Parcelable {
        public int width;
        public int height;
        public long fileSize;
        public String url;

        public Image(int width, int height, long fileSize, String url) {
            this.width = width;
            this.height = height;
            this.fileSize = fileSize;
            this.url = url;
        }

        public Image() {
        }

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeLong(fileSize);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Image> CREATOR =
                new Creator<Image>() {
                    @Override
                    public Image createFromParcel(android.os.Parcel in) {
                        return new Image(in);
                    }

                    @Override
                    public Image[] newArray(int size) {
                        return new Image[size];
                    }
                };

        /**
         * Field order is int width, int height, long fileSize, then url; it must stay in step with
         * writeToParcel above.
         */
        protected Image(android.os.Parcel in) {
            width = in.readInt();
            height = in.readInt();
            fileSize = in.readLong();
            url = in.readString();
        }
    }

    public static class Video implements Parcelable {
        public int duration;
        public long fileSize;
        public String url;
        public Image image;

        public Video() {

        }

        public Video(int duration, long fileSize, String url, Image image) {
            this.duration = duration;
            this.fileSize = fileSize;
            this.url = url;
            this.image = image;
        }

        public static final Creator<Video> CREATOR =
                new Creator<Video>() {
                    @Override
                    public Video createFromParcel(android.os.Parcel in) {
                        return new Video(in);
                    }

                    @Override
                    public Video[] newArray(int size) {
                        return new Video[size];
                    }
                };

        @Override
        public void writeToParcel(android.os.Parcel dest, int flags) {
            dest.writeInt(duration);
            dest.writeLong(fileSize);
            dest.writeString(url);
            dest.writeParcelable(image, flags);
        }

        /**
         * Field order is int duration, long fileSize, url, then the nested image; it must stay in
         * step with writeToParcel above.
         */
        protected Video(android.os.Parcel in) {
            duration = in.readInt();
            fileSize = in.readLong();
            url = in.readString();
            image = in.readParcelable(Image.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public final static class Parser {
        public final static String KEY_CONFIGDATA = "configData";

        /**
         * Returns null only for a null input. A missing configData gives an instance with both
         * lists null. If an array element is not an object, getJSONObject throws, and the catch
         * returns what was built so far. Example: a coverList of one object followed by the number
         * 5 yields one cover and a null tagsList, because tags are parsed after covers.
         */
        public static ConfigCircle parse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            ConfigCircle configCircle = new ConfigCircle();
            try {
                final JSONObject configDataJO = jsonObject.optJSONObject(KEY_CONFIGDATA);
                if (configDataJO != null) {
                    final JSONArray coverListJA = configDataJO.optJSONArray("coverList");
                    // A missing or empty array leaves the list null rather than empty.
                    final int coverListCount = (coverListJA != null ? coverListJA.length() : 0);
                    if (coverListCount > 0) {
                        configCircle.coverList = new ArrayList<>(coverListCount);
                        for (int i = 0; i < coverListCount; i++) {
                            final JSONObject coverJO = coverListJA.getJSONObject(i);
                            final Cover cover = new Cover();
                            // optInt and optLong give 0 and optString gives "" when a key is
                            // missing, so a partial cover still parses.
                            cover.coverId = coverJO.optInt("coverId");
                            cover.coverType = coverJO.optInt("coverType");
                            final JSONObject imageJo = coverJO.optJSONObject("image");
                            // A cover without an image object keeps a null image, which Parcel
                            // round-trips as null.
                            if (imageJo != null) {
                                cover.image = new Image();
                                cover.image.width = imageJo.optInt("width");
                                cover.image.height = imageJo.optInt("height");
                                cover.image.fileSize = imageJo.optLong("fileSize");
                                cover.image.url = imageJo.optString("url");
                            }
                            final JSONObject videoJo = coverJO.optJSONObject("video");
                            if (videoJo != null) {
                                cover.video = new Video();
                                cover.video.duration = videoJo.optInt("duration");
                                cover.video.fileSize = videoJo.optLong("fileSize");
                                cover.video.url = videoJo.optString("url");

                                // The video's nested image is parsed the same way as the cover's
                                // own image.
                                final JSONObject videoImageJo = videoJo.optJSONObject("image");
                                if (videoImageJo != null) {
                                    cover.video.image = new Image();
                                    cover.video.image.width = videoImageJo.optInt("width");
                                    cover.video.image.height = videoImageJo.optInt("height");
                                    cover.video.image.fileSize = videoImageJo.optLong("fileSize");
                                    cover.video.image.url = videoImageJo.optString("url");
                                }

                            }
                            configCircle.coverList.add(cover);
                        }
                    }

                    // Reached only if every cover parsed without throwing.
                    final JSONArray tagsListJA = configDataJO.optJSONArray("tagsList");
                    final int tagListCount = (tagsListJA != null ? tagsListJA.length() : 0);
                    if (tagListCount > 0) {
                        configCircle.tagsList = new ArrayList<>(tagListCount);
                        for (int i = 0; i < tagListCount; i++) {
                            final JSONObject tagJO = tagsListJA.getJSONObject(i);
                            final Tag tag = new Tag();
                            tag.tagId = tagJO.optInt("tagId");
                            tag.tag = tagJO.optString("tag");
                            configCircle.tagsList.add(tag);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return configCircle;
        }
    }
}
