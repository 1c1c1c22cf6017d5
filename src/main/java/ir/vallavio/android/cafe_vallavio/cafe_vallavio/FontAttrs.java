package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

/** Attribute arrays of the app's own views, as declared in res/values/attrs.xml. */
public final class FontAttrs {

    public static final class Styleable {
        /** TextViewMir's typeFace attribute: regular (0) or bold (1). */
        public static final int[] typeFace = R.styleable.TextViewMir;
    }
}
