/*
 * Binds a list of activity entries, each a string map, to rows showing time, title, description
 * and a current/total head count. Rows whose Join value is not "true" get a join button that asks
 * for confirmation and then posts an activityreservation request. A success updates that row's own
 * map in place, raising Current by one and setting Join to "true", then refreshes, so the rebuilt
 * row shows the joined state without a new fetch. The adapter reads the caller's list directly,
 * and setList swaps it.
 */
package com.renvoto.icare.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.icare.MyApp;
import com.renvoto.icare.R;
import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@SuppressLint({ "InflateParams", "ShowToast" })
public class ActivityAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> list;

	public ActivityAdapter(Context context, ArrayList<Map<String, String>> list) {
		this.context = context;
		// Keeps the caller's list by reference, so changes the caller makes show after
		// notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old text and listener; both branches below rewrite the join
		// button's text, background and listener so nothing carries over from the row it showed
		// before.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_activity_layout, null);
		}

		TextView activity_time = (TextView) convertView.findViewById(R.id.activity_time);
		TextView activity_title = (TextView) convertView.findViewById(R.id.activity_title);
		TextView activity_desc = (TextView) convertView.findViewById(R.id.actity_desc);		
		TextView join = (TextView) convertView.findViewById(R.id.join);
                TextView people = (TextView) convertView.findViewById(R.id.people);
		convertView.setTag(position);

		activity_time.setText(list.get(position).get("Time"));
		activity_title.setText(list.get(position).get("Title"));
		activity_desc.setText(list.get(position).get("Content"));
		// Example: Current "3" and Total "20" render as the label followed by "3/20".
		people.setText("人数"+list.get(position).get("Current")+"/"+list.get(position).get("Total"));
                // Join must be present; only the exact string "true" counts as joined, and any
                // other value shows the join button.
                if(list.get(position).get("Join").equals("true")) {
                    join.setText("已参与");
                    join.setBackgroundResource(R.drawable.background_textview_b);
                    // Clearing the listener matters for a recycled view that was last bound to an
                    // unjoined row.
                    join.setOnClickListener(null);			
                } else {
                    join.setText("参  与");
                    join.setBackgroundResource(R.drawable.background_textview_blue);
		
                    // The click handler reads this tag back to find the row's map at click time.
                    join.setTag(position);
                    join.setOnClickListener(new View.OnClickListener() {
				
                        @Override
                        public void onClick(View v) {
                            // Key must be present in the row's map, or toString throws.
                            final int p = Integer.parseInt(v.getTag().toString());
                            final String key = list.get(p).get("Key").toString();	
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage("确定要参加此活动?");
                            builder.setTitle("提示");

                            // Confirm is wired as the dialog's negative button and cancel as its
                            // positive one, so each takes the platform's position for that slot.
                            builder.setNegativeButton("确认",
                                new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                                Map<String, String> data = new HashMap<String, String>();
                                                data.put("activity_Id", key);
                                                data.put("member_account",  MyApp.getInstance().getMember_account());
                                                HttpPostAsyncTask postTask = new HttpPostAsyncTask(context,	"activityreservation", data,
                                                                new HttpCallBack() {
                                                                        @Override
                                                                        public void execute(JsonModel result) throws JSONException {
                                                                                // Status 0 is success, 1 means the activity is full,
                                                                                // and -1 or any unlisted code reports a generic
                                                                                // failure.
                                                                                switch (result.status){
                                                                                case -1:
                                                                                {
                                                                                        Toast.makeText(context,
                                                                                                "参与失败!", Toast.LENGTH_SHORT).show();
                                                                                        break;				
                                                                                }
                                                                                case 0:
                                                                                {
                                                                                        Toast.makeText(context,
                                                                                                "参与成功!", Toast.LENGTH_SHORT).show();
                                                                                        // Updates the local copy instead of reloading:
                                                                                        // Current "7" becomes "8" (7 + 1 + "" yields a
                                                                                        // string) and Join becomes "true", so the next
                                                                                        // getView shows the joined label with no listener.
                                                                                        // Current must parse as an integer.
                                                                                        Integer current = Integer.parseInt(list.get(p).get("Current").toString());
                                                                                        list.get(p).put("Current", current+1+"");
                                                                                        list.get(p).put("Join", "true");
                                                                                        notifyDataSetChanged();
                                                                                        break;
                                                                                }
                                                                                case 1:
                                                                                {
                                                                                    Toast.makeText(context, 
                                                                                            "参与失败，人数已满!", Toast.LENGTH_SHORT).show();
                                                                                    break;				
                                                                                }
                                                                                default:
                                                                                {
                                                                                    Toast.makeText(context,"参与失败!", Toast.LENGTH_SHORT).show();	
                                                                                    break;				
                                                                                }
                                                                                }
                                                                        }
                                                                });
                                                postTask.execute();
                                        }

                                });

                                builder.setPositiveButton("取消",
                                                new android.content.DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                                dialog.dismiss();
                                                        }
                                                });

                                // Nothing is sent until the user taps confirm.
                                builder.create().show();					

                                } });

                        }		

                        return convertView;
	}

	// Returns the live list, the same one the join handler writes into.
	public ArrayList<Map<String, String>> getList() {
		return list;
	}

	// Swaps the backing list without a refresh; call notifyDataSetChanged afterwards for the rows
	// to change.
	public void setList(ArrayList<Map<String, String>> list) {
		this.list = list;
	}

}
