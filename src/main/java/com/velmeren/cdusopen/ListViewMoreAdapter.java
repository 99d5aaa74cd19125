/*
 * Binds MoreApp items to list rows. getView reuses or inflates the layout given at construction,
 * fills its image and two texts from the item at that position, and sets a click listener that
 * starts a view intent for a market URI built from that item's package name.
 */
package com.velmeren.cdusopen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the more-apps dialog: each shows an app's image, title and description, and a tap on
 * it opens that app's store page.
 */
public class ListViewMoreAdapter extends ArrayAdapter<MoreApp> {
    /**
     * Kept so getView can inflate the same row layout that was passed to the super constructor.
     */
    private final int layout;

    public ListViewMoreAdapter(Context context, int layout, ArrayList<MoreApp> moreApps) {
        super(context, layout, moreApps);
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only new rows are inflated; attachToRoot false
        // leaves adding the row to the ListView.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        final MoreApp moreApp = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_more_app)).setImageResource(moreApp.getImageResource());
        ((TextView) convertView.findViewById(R.id.tv_more_app_title)).setText(moreApp.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_more_app_description)).setText(moreApp.getDescription());
        // The listener is replaced on every bind, so a recycled row opens the app it shows now,
        // not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + moreApp.getLinkPlayStore())));
            }
        });
        return convertView;
    }
}
