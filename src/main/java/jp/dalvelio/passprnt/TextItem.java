/*
 * A non-selectable list row that puts its text into the title view of the app's list_items layout.
 */
package jp.dalvelio.passprnt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

public class TextItem implements ListItem {
    private String text;
    private long id = 0;

    public TextItem(String text) {
        this.text = text;
        Random random = new Random();
        // Replaces the initial 0 with a random long, so ids are not guaranteed unique.
        this.id = random.nextLong();
    }
    public long getId() { return this.id; }
    public boolean isSelectable() { return false; }

    public View createView(Context context) {
        // The context must be an Activity for this cast. Each call inflates a new view.
        View v = ((Activity)context).getLayoutInflater().inflate(R.layout.list_items, null);
        ((TextView)v.findViewById(R.id.title)).setText(this.text);
        return v;
    }
}
