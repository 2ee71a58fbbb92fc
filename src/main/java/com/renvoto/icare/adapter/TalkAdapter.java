/*
 * Renders a chat-style list in which each map becomes a row with two mirrored halves, an r_ set
 * and an s_ set, each made of a photo, a time and a message view. getView makes all six views
 * visible, then reads the map's Type: 0 fills the s_ half and hides the r_ half, and 1 does the
 * reverse. Photos load through one ImageLoader created with the adapter, from the serverurl string
 * resource with the map's Photo value appended. The list is held by reference, and setList swaps
 * it without notifying the view.
 */
package com.renvoto.icare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvoto.icare.R;
import com.renvoto.icare.ui.ImageLoader;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint({"InflateParams", "ShowToast"})
public class TalkAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Map<String, String>> list;
    public ImageLoader imageLoader;
    int count = 0;

    public TalkAdapter(Context context, ArrayList<Map<String, String>> list) {
        super();
        this.context = context;
        this.list = list;
        // Created once here so every row reuses the same loader instead of building one per
        // getView call.
        imageLoader = new ImageLoader(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_talk_layout, null);
        }
        ImageView r_photo = (ImageView) convertView.findViewById(R.id.r_photo);
        TextView r_time = (TextView) convertView.findViewById(R.id.r_time);
        TextView r_message = (TextView) convertView.findViewById(R.id.r_message);

        ImageView s_photo = (ImageView) convertView.findViewById(R.id.s_photo);
        TextView s_time = (TextView) convertView.findViewById(R.id.s_time);
        TextView s_message = (TextView) convertView.findViewById(R.id.s_message);

        // A recycled row may still have one half hidden from its earlier use, so both halves are
        // made visible before Type decides which one to hide.
        r_photo.setVisibility(View.VISIBLE);
        r_time.setVisibility(View.VISIBLE);
        r_message.setVisibility(View.VISIBLE);

        s_photo.setVisibility(View.VISIBLE);
        s_time.setVisibility(View.VISIBLE);
        s_message.setVisibility(View.VISIBLE);
        // Type must parse as an integer after trimming, or parseInt throws; a missing Type, or a
        // number other than 0 or 1, leaves both halves visible and sets no text.
        if (list.get(position).get("Type") != null) {
            switch (Integer.parseInt(list.get(position)
                    .get("Type").toString().trim())) {
                case 0:
                    // The URL is plain concatenation, so a serverurl of "S" and a Photo of "a.jpg"
                    // give "Sa.jpg", and a missing Photo key appends the text "null"; DateTime and
                    // Msg must be present because toString is called on them.
                    imageLoader.DisplayImage(context.getString(R.string.serverurl)
                            + list.get(position).get("Photo"), s_photo);
                    s_time.setText(list.get(position)
                            .get("DateTime").toString());
                    s_message.setText(list.get(position)
                            .get("Msg").toString());
                    r_photo.setVisibility(View.GONE);
                    r_time.setVisibility(View.GONE);
                    r_message.setVisibility(View.GONE);
                    break;
                case 1:
                    imageLoader.DisplayImage(context.getString(R.string.serverurl)
                            + list.get(position).get("Photo"), r_photo);
                    r_time.setText(list.get(position)
                            .get("DateTime").toString());
                    r_message.setText(list.get(position)
                            .get("Msg").toString());
                    s_photo.setVisibility(View.GONE);
                    s_time.setVisibility(View.GONE);
                    s_message.setVisibility(View.GONE);
                    break;
            }

        }

        return convertView;
    }

    public ArrayList<Map<String, String>> getList() {
        return list;
    }

    public void setList(ArrayList<Map<String, String>> list) {
        this.list = list;
    }

}
