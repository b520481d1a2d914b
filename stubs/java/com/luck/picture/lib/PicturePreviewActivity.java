// Stand-in for PictureSelector's (com.luck.picture.lib, not served) preview screen: shows the
// handed-over media (ImagesObservable) at the extra "position", one picture, tap to close.
package com.luck.picture.lib;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.observable.ImagesObservable;

import java.io.File;
import java.util.List;

public class PicturePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        List<LocalMedia> medias = ImagesObservable.a().getMedias();
        // Unlike PictureSelector's preview, which lets the user swipe through all the handed-over
        // media, this stub shows only the item at this position.
        int position = getIntent().getIntExtra("position", 0);
        if (position >= 0 && position < medias.size() && medias.get(position).b() != null) {
            image.setImageURI(Uri.fromFile(new File(medias.get(position).b())));
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
    }
}
