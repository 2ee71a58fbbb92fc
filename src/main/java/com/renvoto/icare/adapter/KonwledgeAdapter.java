/*
 * Feeds a list view from a list of string maps, one row per map, and uses the row position as the
 * item id.
 */
package com.renvoto.icare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvoto.icare.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Shows one knowledge title per row, read from each map's "knowledge_title".
 */
public class KonwledgeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Map<String, String>> list;

    public KonwledgeAdapter(Context context, ArrayList<Map<String, String>> list) {
        super();
        // The list is kept by reference, so changes the caller makes to it show after the adapter
        // is told the data changed.
        this.context = context;
        this.list = list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle; a recycled row keeps its views and
        // only gets its title replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_knowledge_layout, null);
        }

        // 知识标题
        TextView know_title = (TextView) convertView.findViewById(R.id.know_title);
        // A map without the "knowledge_title" key yields null, which leaves the title empty.
        know_title.setText(list.get(position).get("knowledge_title"));
        return convertView;
    }

}
