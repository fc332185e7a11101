/*
 * Shows a non-cancelable AlertDialog with an OK button and passes button clicks to a
 * ConfirmListener. show saves the activity, listener, title and message in fields, then showDialog
 * builds the dialog and hands the title and message to configure. The instance is itself the click
 * listener, so onClick uses the listener saved by the most recent show call.
 */
package jp.dalvelio.passprnt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConfirmDialog implements DialogInterface.OnClickListener {

    private Activity activity;
    private ConfirmListener listener = null;
    private String title;
    private String message;

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.button_ok, this);
        builder.setCancelable(false);
        // configure runs after the OK button and the cancelable flag are set, so a subclass can
        // add buttons or change those settings before create.
        configure(builder, title, message);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Subclasses override this and configure; the base versions throw, so show works only on a
     * subclass.
     */
    protected ConfirmListener createListener() {
        throw null;
    }

    protected void configure(AlertDialog.Builder builder, String title, String message) {
        throw null;
    }

    public void show(Activity activity, ConfirmListener listener, String title, String message) {
        this.activity = activity;
        // A null listener falls back to createListener.
        if (listener == null) {
            this.listener = createListener();
        } else {
            this.listener = listener;
        }
        this.title = title;
        this.message = message;

        this.showDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only an OK button is added here, so the negative case runs only if configure adds a
        // negative button with this instance as its listener.
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                this.listener.onCancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                this.listener.onOk();
                break;
        }
    }

    public static class ConfirmListener {
        public void onCancel() {
        }

        public void onOk() {
        }
    }

}
