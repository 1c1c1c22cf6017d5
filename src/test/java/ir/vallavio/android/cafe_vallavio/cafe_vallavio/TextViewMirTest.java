/*
 * Checks that TextViewMir's typeFace attribute picks AppController's shared typeface objects:
 * "bold" gives boldTypeface and "regular" gives regularTypeface. assertNotSame first makes sure
 * the two checks can tell the cases apart.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import ir.vallavio.android.cafe_vallavio.cafe_vallavio.config.AppController;
import ir.vallavio.android.cafe_vallavio.cafe_vallavio.view.TextViewMir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextViewMirTest {

    private static TextViewMir inflate(String typeFace) {
        // Builds the attribute set directly, so no layout file is inflated.
        return new TextViewMir(Host.app(), Robolectric.buildAttributeSet().addAttribute(R.attr.typeFace, typeFace).build());
    }

    @Test
    public void typeFaceAttributePicksAppTypeface() {
        AppController app = AppController.getInstance();
        assertNotSame(app.regularTypeface, app.boldTypeface);
        assertSame(app.boldTypeface, inflate("bold").getTypeface());
        assertSame(app.regularTypeface, inflate("regular").getTypeface());
    }
}
