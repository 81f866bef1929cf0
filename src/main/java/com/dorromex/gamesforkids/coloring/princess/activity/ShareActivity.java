/*
 * Share screen. It loads image_full<n>.png from the files/images folder, where n is the
 * INTENT_IMAGE_RESOURCE extra, and shows it. The share button sends that file as an image/png
 * stream through a system chooser. When INTENT_COLORING_FINISHED is true on first creation, it
 * also shows the second rating dialog.
 */
package com.dorromex.gamesforkids.coloring.princess.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.dialog.RateDialogTwoFragment;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;

import java.io.File;

/**
 * Shows the finished picture that ColoringFragment.saveShareImage wrote and shares it as a PNG.
 */
public class ShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Without the extra, n is 0, which names image_full0.png.
        int imageTag = getIntent().getIntExtra("INTENT_IMAGE_RESOURCE", 0);
        final File image = new File(new File(getFilesDir(), "images"), "image_full" + imageTag + ".png");
        ImageView imageView = findViewById(R.id.share_image);
        // decodeFile returns null when the file is missing or cannot be decoded, and the view then
        // shows nothing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));

        findViewById(R.id.share_button).setOnClickListener(view -> {
            MySoundManager.getInstance(this).playTap();
            // The authority must match the package name plus .fileprovider to give a content URI
            // for the file.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", image);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app the user picks read the content URI without holding any storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, null));
        });

        // Only on the first creation: a re-created screen gets the dialog back by itself.
        if (savedInstanceState == null && getIntent().getBooleanExtra("INTENT_COLORING_FINISHED", false)) {
            RateDialogTwoFragment.newInstance().show(getSupportFragmentManager(), "rate_dialog_two");
        }
    }
}
