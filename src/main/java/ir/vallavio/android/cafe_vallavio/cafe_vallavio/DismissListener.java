/*
 * Shared click listener whose empty onClick lets a dialog button just close the dialog.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

    public static final DismissListener instance = new DismissListener();

    private DismissListener() {
    }

    public final void onClick(DialogInterface dialog, int which) {

    }
}
