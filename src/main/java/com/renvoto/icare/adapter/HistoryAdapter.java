/*
 * Feeds a list view with one history row per map in the list, inflating a row layout when no
 * recycled view is given and filling a date label plus four labels, each a time and a value joined
 * by two spaces. The list is held by reference, so setList or changes to that list alter what
 * getCount and getView read; setList does not call notifyDataSetChanged, so callers that swap the
 * data must do that themselves.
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
import java.util.HashMap;

public class HistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<HashMap<String, String>> list;

    public HistoryAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public ArrayList<HashMap<String, String>> getList() {
        return list;
    }

    public void setList(ArrayList<HashMap<String, String>> list) {
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id stays tied to its row only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list view recycles rows, and every label is overwritten below, so no text from a
        // previous row survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_history_layout, null);
        }

        TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);
        TextView txtFirst = (TextView) convertView.findViewById(R.id.txtFirst);
        TextView txtSecond = (TextView) convertView.findViewById(R.id.txtSecond);
        TextView txtThird = (TextView) convertView.findViewById(R.id.txtThird);
        TextView txtFourth = (TextView) convertView.findViewById(R.id.txtFourth);

        String first, second, third, fourth;
        // Each map must hold all nine record keys with non-null values, because toString is called
        // on every lookup; for example a firsttime of "08:00" and a first of "120" give the label
        // "08:00  120".
        txtDate.setText(list.get(position).get("record_date").toString());
        first = list.get(position).get("record_firsttime").toString()+ "  " + list.get(position).get("record_first").toString();
        second = list.get(position).get("record_secondtime").toString()+ "  " + list.get(position).get("record_second").toString();
        third = list.get(position).get("record_thirdtime").toString()+ "  " + list.get(position).get("record_third").toString();
        fourth = list.get(position).get("record_fourthtime").toString()+ "  " + list.get(position).get("record_fourth").toString();

        txtFirst.setText(first);
        txtSecond.setText(second);
        txtThird.setText(third);
        txtFourth.setText(fourth);
        return convertView;
    }

}
