// Stand-in for Matisse (a gallery picker library not served on Maven Central): only the members this app calls;
// the picking itself is handed to the system's content picker.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.zhihu.matisse.engine.ImageEngine;
import java.util.List;
import java.util.Set;

public class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    /** The choice made by the last from(...).choose(...) call, read by MatisseActivity. */
    public static Set<MimeType> mimeTypes = MimeType.ofImage();
    public static int maxSelectable = 1;

    public static Matisse from(Activity activity) {
        return new Matisse();
    }

    public Matisse choose(Set<MimeType> types) {
        mimeTypes = types;
        return this;
    }

    public Matisse countable(boolean countable) {
        return this;
    }

    public Matisse maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public Matisse imageEngine(ImageEngine engine) {
        return this;
    }

    public static List<Uri> obtainResult(Intent data) {
        return data == null ? null : data.<Uri>getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
    }
}
