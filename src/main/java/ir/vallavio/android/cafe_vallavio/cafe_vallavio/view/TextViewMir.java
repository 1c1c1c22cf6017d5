/*
 * Text view that takes its font from the typefaces AppController loads at startup, chosen by a
 * custom typeFace attribute. The two-argument and three-argument constructors apply it, while the
 * code-only constructor leaves the platform default font.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ir.vallavio.android.cafe_vallavio.cafe_vallavio.R;
import ir.vallavio.android.cafe_vallavio.cafe_vallavio.config.AppController;

public class TextViewMir extends AppCompatTextView {
   public TextViewMir(Context context) {
      super(context);
   }

   public TextViewMir(Context context, AttributeSet attrs) {
      super(context, attrs);
      applyTypeface(context, attrs);
   }

   public TextViewMir(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      applyTypeface(context, attrs);
   }

   public void applyTypeface(Context context, AttributeSet attrs) {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewMir);

      try {
         Typeface typeface;

         // An absent attribute reads as 0, so the regular font is the default; a value of 1 picks
         // bold.
         switch (a.getInt(R.styleable.TextViewMir_typeFace, 0)) {
            case 0:
               typeface = AppController.getInstance().regularTypeface;
               break;

            case 1:
               typeface = AppController.getInstance().boldTypeface;
               break;

            default:
               // Any other value keeps the current font, and the finally block still recycles the
               // array.
               return;
         }

         setTypeface(typeface);
      } finally {
         a.recycle();
      }
   }
}
