/*
 * A selectable list row that shows one line of text in the platform's simple_list_item_1 layout.
 * Its id is a random long chosen when the item is built.
 */
package jp.dalvelio.passprnt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

public class SingleLineItem implements ListItem {
    private String text;
    private long id;

    public SingleLineItem(String text) {
        this.text = text;
        Random random = new Random();
        // Ids are random, so two items are not guaranteed distinct ids.
        this.id = random.nextLong();
    }
    public long getId() { return id;}
    public boolean isSelectable() { return true; }

    public View createView(Context context) {
        // The context must be an Activity, or this cast throws.
        View v = ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
        ((TextView)v.findViewById(android.R.id.text1)).setText(text);
        return v;
    }
}
