// Stand-in for PictureSelector's (com.luck.picture.lib, not served) picker options, under the
// member names the app calls. Only what the stand-in picker acts on is kept: the media kind (a(int)
// with 0..3; a larger a(int) is the theme), the most items (c(int)) and the request code (k(int),
// which opens the picker). The other options (crop, compress, grid, preview ...) have no effect here.
package com.luck.picture.lib;

import android.content.Intent;

public final class PictureSelectionModel {

    private final PictureSelector selector;
    private int kind;
    private int maxSelectNum = 9;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    public PictureSelectionModel a(int value) {
        if (value >= 0 && value <= 3) {
            kind = value;
        }
        return this;
    }

    public PictureSelectionModel c(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** opens the picker; its answer comes to onActivityResult under requestCode */
    public void k(int requestCode) {
        Intent intent = new Intent(selector.getActivity(), PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_KIND, kind);
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX, maxSelectNum);
        selector.getActivity().startActivityForResult(intent, requestCode);
    }

    public PictureSelectionModel a(boolean value) { return this; }
    public PictureSelectionModel a(String value) { return this; }
    public PictureSelectionModel a(int width, int height) { return this; }
    public PictureSelectionModel b(int value) { return this; }
    public PictureSelectionModel b(boolean value) { return this; }
    public PictureSelectionModel b(int width, int height) { return this; }
    public PictureSelectionModel c(boolean value) { return this; }
    public PictureSelectionModel c(int x, int y) { return this; }
    public PictureSelectionModel d(int value) { return this; }
    public PictureSelectionModel d(boolean value) { return this; }
    public PictureSelectionModel d(int width, int height) { return this; }
    public PictureSelectionModel e(int value) { return this; }
    public PictureSelectionModel e(boolean value) { return this; }
    public PictureSelectionModel f(int value) { return this; }
    public PictureSelectionModel f(boolean value) { return this; }
    public PictureSelectionModel g(int value) { return this; }
    public PictureSelectionModel g(boolean value) { return this; }
    public PictureSelectionModel h(int value) { return this; }
    public PictureSelectionModel h(boolean value) { return this; }
    public PictureSelectionModel i(int value) { return this; }
    public PictureSelectionModel i(boolean value) { return this; }
    public PictureSelectionModel j(int value) { return this; }
    public PictureSelectionModel j(boolean value) { return this; }
    public PictureSelectionModel k(boolean value) { return this; }
}
