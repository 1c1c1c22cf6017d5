package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    public static final DismissListener instance;

    private DismissListener() {
    }

    public final void onClick(DialogInterface dialog, int which) {

    }

    static {
        DismissListener listener = new DismissListener();
        instance = listener;
    }
}
