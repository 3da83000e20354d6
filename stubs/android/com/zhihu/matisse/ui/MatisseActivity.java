// Stand-in for Matisse (a gallery picker library not served on Maven Central): only the members this app calls;
// the picking itself is handed to the system's content picker.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import java.util.ArrayList;

public class MatisseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> types = new ArrayList<>();
        for (MimeType m : Matisse.mimeTypes) types.add(m.type);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]))
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, Matisse.maxSelectable > 1);
        if (savedInstanceState == null) startActivityForResult(pick, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            // Picks beyond maxSelectable are silently dropped after the system picker returns,
            // unlike Matisse, whose own gallery stops the user at that count.
            if (data.getClipData() != null)
                for (int i = 0; i < data.getClipData().getItemCount() && i < Matisse.maxSelectable; i++) uris.add(data.getClipData().getItemAt(i).getUri());
            else if (data.getData() != null) uris.add(data.getData());
        }
        setResult(uris.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris));
        finish();
    }
}
