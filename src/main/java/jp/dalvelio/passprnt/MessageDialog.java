package jp.dalvelio.passprnt;

import android.app.AlertDialog;

public class MessageDialog extends ConfirmDialog {

    /**
     * The default listener does nothing on either button, so passing null to show just dismisses
     * the dialog.
     */
    @Override
    protected ConfirmListener createListener() {
        return new ConfirmListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
            }
        };
    }

    @Override
    protected void configure(AlertDialog.Builder builder, String title, String message) {
        builder.setTitle(title);
        builder.setMessage(message);
    }
}
