package com.ly.liyu.view.item1_home.h8_discern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.R;
import com.ly.liyu.view.pub.PubHost;
import org.junit.Test;

/** Card recognition from its Home button: a photo of a bank card, its number read, its holder looked up. */
public class DiscernTest extends PubHost {

    @Test
    public void aCardPhotoFindsItsHolder() throws Exception {
        DiscernActivity screen = pick("6222021234567890123");
        waitFor(() -> "王小明".equals(text(screen, R.id.buttonCustomer)));
        assertEquals("6222021234567890123", ((TextView) screen.findViewById(R.id.searchET)).getText().toString());
        assertEquals("330106199001011234", text(screen, R.id.buttonIdCard));
        assertEquals("示例汽车金融", text(screen, R.id.buttonInstitution));
    }

    @Test
    public void aPhotoWithoutACardNumberIsNotRecognised() throws Exception {
        DiscernActivity screen = pick("receipt");
        waitFor(() -> "识别失败".equals(lastToast()));
        assertEquals("", text(screen, R.id.buttonCustomer));
    }

    /** Opens the screen, taps the photo slot and picks the photo of the given name from the gallery. */
    private DiscernActivity pick(String name) throws Exception {
        DiscernActivity screen = fromHome(DiscernActivity.class);
        idle(1300); // the new screen settles before its first tap
        screen.findViewById(R.id.buttonAdd).performClick();
        idle(100);
        galleryPick(screen, name);
        return screen;
    }

    private static String text(Activity a, int id) {
        return ((FormView) a.findViewById(id)).getText();
    }
}
