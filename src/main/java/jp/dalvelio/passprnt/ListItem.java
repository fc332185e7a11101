/*
 * A list row: its id, whether it is selectable, and its view.
 */
package jp.dalvelio.passprnt;

import android.content.Context;
import android.view.View;

public interface ListItem {
    public long getId();
    public boolean isSelectable();
    public View createView(Context context);
}
