package com.xiaomi.miglobaladsdk.bannerad;

/**
 * Stand-in for the Xiaomi mediation SDK's BannerAdSize (miglobaladsdk is not served), in dp.
 */
public class BannerAdSize {

    public static final BannerAdSize BANNER_320_50 = new BannerAdSize(320, 50);

    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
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
