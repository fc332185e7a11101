/*
 * A selectable list row that shows a title in text1 and a subtitle in text2 of the platform's
 * simple_list_item_2 layout.
 */
package jp.dalvelio.passprnt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

public class TwoLineItem implements ListItem {
    private String title;
    private String subtitle;
    private long id;

    public TwoLineItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
        Random random = new Random();
        // Every item gets a fresh random id, so items with the same title and subtitle still get
        // different ids, but collisions are not ruled out.
        this.id = random.nextLong();
    }

    public long getId() { return id; };
    public boolean isSelectable() { return true; }

    public View createView(Context context) {
        // The context must be an Activity for this cast. A new view is inflated on every call and
        // nothing is reused.
        View v = ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
        ((TextView)v.findViewById(android.R.id.text1)).setText(title);
        ((TextView)v.findViewById(android.R.id.text2)).setText(subtitle);
        return v;
    }
}
