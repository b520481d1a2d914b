// Stand-in for PictureSelector's (com.luck.picture.lib, not served) shared selection settings:
// the fields the app sets before opening the picker, camera or preview.
package com.luck.picture.lib.config;

public final class PictureSelectionConfig {

    private static final PictureSelectionConfig INSTANCE = new PictureSelectionConfig();

    public int maxSelectNum = 9;
    public int minSelectNum;
    public boolean enableCrop;
    public boolean cropFrameShapeCircle;
    public boolean circleDimmedLayer;
    public int aspect_ratio_x;
    public int aspect_ratio_y;
    public boolean isCompress = true;
    public int compressWidth;
    public int compressHeight;
    public int cropWidth;
    public int cropHeight;
    public int preview_action_non;

    private PictureSelectionConfig() {
    }

    /** the settings the next picker or camera uses, to be changed in place */
    public static PictureSelectionConfig b() {
        return INSTANCE;
    }

    /** the settings in force (for compressing what was picked) */
    public static PictureSelectionConfig a() {
        return INSTANCE;
    }
}
