/*
 * Shows one picture full screen. It decodes the file named by the "AbsolutePath" extra,
 * downsampled by the factor Utils.inSampleSize works out from that file and the display metrics.
 * When the intent has no extras, the image view stays empty, but the button still closes the
 * screen.
 */
package com.map.guide;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.map.guide.utils.Utils;

public class FullscreenImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_image);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            ImageView imageView = (ImageView) findViewById(R.id.image_view);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // BitmapFactory decodes at 1/inSampleSize of each side, so a factor of 4 turns a
            // 4000x3000 picture into a 1000x750 bitmap and uses a sixteenth of the memory.
            options.inSampleSize = Utils.inSampleSize(extras.getString("AbsolutePath"), getResources().getDisplayMetrics());
            imageView.setImageBitmap(BitmapFactory.decodeFile(extras.getString("AbsolutePath"), options));
        }

        ImageButton imageButton = (ImageButton) findViewById(R.id.fullscreen);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
}
