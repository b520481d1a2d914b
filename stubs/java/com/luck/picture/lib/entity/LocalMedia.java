// Stand-in for PictureSelector's (com.luck.picture.lib, not served) picked-media record, under the
// member names the app calls. It carries the file as picked (path, size, mime), the cropped copy,
// the compressed copy and, for a video, its first-frame thumbnail.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LocalMedia implements Serializable, Parcelable {

    private String path;
    private String pictureType = "image/jpeg";
    private int mimeType = 1;
    private int width;
    private int height;
    private long size;
    private long duration;

    /**
     * No method of this stub sets the crop fields, so k() stays false, j() null and l(), m(), o()
     * and s() zero, unlike the real PictureSelector record, which its crop step fills.
     */
    private boolean cut;
    private String cutPath;
    private int cutWidth;
    private int cutHeight;
    private int cutMimeType;
    private long cutSize;

    private boolean compressed;
    private String compressPath;
    private int compressWidth;
    private int compressHeight;
    private int compressMimeType;
    private long compressSize;

    private boolean thumbReady;
    private String thumbPath;
    private int thumbWidth;
    private int thumbHeight;
    private long thumbSize;

    public LocalMedia() {
    }

    public LocalMedia(String path, String pictureType, int mimeType, int width, int height, long size) {
        this.path = path;
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    /** the MIME type of the file, e.g. "image/jpeg" or "video/mp4" */
    public String a() { return pictureType; }
    /** the picked file */
    public String b() { return path; }
    public void b(String path) { this.path = path; }
    /** the compressed copy */
    public String c() { return compressPath; }
    public void c(String path) { this.compressPath = path; }
    public void c(long size) { this.compressSize = size; }
    /** the video's thumbnail is made */
    public void c(boolean ready) { this.thumbReady = ready; }
    /** PictureMimeType of the file: 1 image, 2 video, 3 audio */
    public int d() { return mimeType; }
    public void d(long duration) { this.duration = duration; }
    public void e(String thumbPath) { this.thumbPath = thumbPath; }
    /** the compressed copy is made */
    public boolean g() { return compressed; }
    public void a(boolean compressed) { this.compressed = compressed; }
    public int h() { return width; }
    public int i() { return height; }
    public void i(int width) { this.compressWidth = width; }
    /** the cropped copy */
    public String j() { return cutPath; }
    public void j(int height) { this.compressHeight = height; }
    public boolean k() { return cut; }
    public int l() { return cutWidth; }
    public void l(int mimeType) { this.compressMimeType = mimeType; }
    public int m() { return cutHeight; }
    public void m(int width) { this.thumbWidth = width; }
    public long n() { return size; }
    public void n(int height) { this.thumbHeight = height; }
    public long o() { return cutSize; }
    public int p() { return compressWidth; }
    public int q() { return compressHeight; }
    public long r() { return compressSize; }
    public int s() { return cutMimeType; }
    public int t() { return compressMimeType; }
    public boolean u() { return thumbReady; }
    public String v() { return thumbPath; }
    public int w() { return thumbWidth; }
    public int x() { return thumbHeight; }
    public long y() { return thumbSize; }

    // Parcelable, as the real record is: screens keep picked media in their saved state and
    // intents (putParcelableArrayList).
    protected LocalMedia(Parcel in) {
        path = in.readString();
        pictureType = in.readString();
        mimeType = in.readInt();
        width = in.readInt();
        height = in.readInt();
        size = in.readLong();
        duration = in.readLong();
        cut = in.readInt() != 0;
        cutPath = in.readString();
        cutWidth = in.readInt();
        cutHeight = in.readInt();
        cutMimeType = in.readInt();
        cutSize = in.readLong();
        compressed = in.readInt() != 0;
        compressPath = in.readString();
        compressWidth = in.readInt();
        compressHeight = in.readInt();
        compressMimeType = in.readInt();
        compressSize = in.readLong();
        thumbReady = in.readInt() != 0;
        thumbPath = in.readString();
        thumbWidth = in.readInt();
        thumbHeight = in.readInt();
        thumbSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(pictureType);
        dest.writeInt(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(cut ? 1 : 0);
        dest.writeString(cutPath);
        dest.writeInt(cutWidth);
        dest.writeInt(cutHeight);
        dest.writeInt(cutMimeType);
        dest.writeLong(cutSize);
        dest.writeInt(compressed ? 1 : 0);
        dest.writeString(compressPath);
        dest.writeInt(compressWidth);
        dest.writeInt(compressHeight);
        dest.writeInt(compressMimeType);
        dest.writeLong(compressSize);
        dest.writeInt(thumbReady ? 1 : 0);
        dest.writeString(thumbPath);
        dest.writeInt(thumbWidth);
        dest.writeInt(thumbHeight);
        dest.writeLong(thumbSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };
}
