// Stand-in for ImagePicker (com.lzy.imagepicker.ui.ImageGridActivity), not served here: lets the user pick images
// with the system picker (several in multi mode) and finishes with result code 1004 and "extra_result_items".
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Only multi mode is read here, and showCamera and crop are ignored, whereas the
            // library shows its own grid with a camera tile and crops a single pick.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, ImagePicker.getInstance().isMultiMode());
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) items.add(new ImageItem(clip.getItemAt(i).getUri()));
            } else if (data.getData() != null) {
                items.add(new ImageItem(data.getData()));
            }
        }
        if (!items.isEmpty()) {
            setResult(1004, new Intent().putExtra("extra_result_items", items));
        }
        finish();
    }
}
