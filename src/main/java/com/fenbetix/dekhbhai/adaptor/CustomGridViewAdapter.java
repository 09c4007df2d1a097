/*
 * Binds a list of image path strings to grid cells. Each cell is inflated once from the given
 * layout, and its picture view is sized as a square of column_width. A holder is stored in the
 * cell's tag so that recycled cells skip the view lookup. getView takes the string at the position
 * and hands it to Picasso, which shows a placeholder while loading and on error. Strings beginning
 * with "file:" are loaded as they are; any other string is appended to a fixed remote base URL.
 */
package com.fenbetix.dekhbhai.adaptor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.fenbetix.dekhbhai.R;

import java.util.ArrayList;

public class CustomGridViewAdapter extends ArrayAdapter {
    Context context;
    int layoutResourceId;
    private ArrayList<String> albumList;
    int column_width, column_height;

    /**
     * albumList is passed to ArrayAdapter, so the superclass count follows this list. The same
     * list reference is also kept for lookups in getView.
     */
    public CustomGridViewAdapter(Context context,
                                 int layoutResourceId, ArrayList<String> albumList, int column_width, int column_height) {
        super(context, layoutResourceId, albumList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.albumList = albumList;
        this.column_height = column_height;
        this.column_width = column_width;
    }

    /**
     * Only rows inflated after this call get the new width, because layout params are set only
     * when a row is created. Recycled rows keep their earlier size.
     */
    public void setWidth(int width) {
        this.column_width = width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;

        if (row == null) {
            // context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            // column_width is used for both dimensions, so each picture is square; for example, a
            // width of 240 gives a 240 by 240 image.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(column_width,
                    column_width);
            holder = new RecordHolder();
            holder.imageItem = row.findViewById(R.id.picture);
            holder.imageItem.setLayoutParams(params);

            // The holder is stored in the tag so the else branch can reuse it when convertView is
            // recycled.
            row.setTag(holder);
        } else {
            holder = (RecordHolder) row.getTag();
        }
        String thumbUrl = null;
        // A null list, or a position past its end, leaves thumbUrl null instead of throwing.
        if (albumList != null) {
            if (position < albumList.size()) {
                thumbUrl = albumList.get(position);
            }
        }
        // Local files are loaded directly, anything else is a path on the remote image host
        if (thumbUrl != null && thumbUrl.startsWith("file:")) {
            Picasso.get()
                    .load(thumbUrl)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .into(holder.imageItem);
        } else {
            Picasso.get()
                    .load("https://images.example/" + thumbUrl)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .into(holder.imageItem);
        }
        return row;
    }

    /**
     * Caches per-row view references; only imageItem is assigned in getView.
     */
    static class RecordHolder {
        TextView txtTitle;
        ImageView imageItem;
        TextView addressLabel;
        Button churchTypeButton;
    }

}
