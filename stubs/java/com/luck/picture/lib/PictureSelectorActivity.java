// Stand-in for PictureSelector's (com.luck.picture.lib, not served) picker screen: it answers at
// once with the files the run supplies (see PictureSelector), or cancels when there are none.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public class PictureSelectorActivity extends Activity {

    static final String EXTRA_KIND = "picker_kind";
    static final String EXTRA_MAX = "picker_max";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<LocalMedia> media = PictureSelector.suppliedMedia(getIntent().getIntExtra(EXTRA_KIND, 0),
                getIntent().getIntExtra(EXTRA_MAX, 9));
        if (media.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(PictureSelector.EXTRA_RESULT, media);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
