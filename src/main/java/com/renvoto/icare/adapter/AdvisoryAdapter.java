/*
 * Binds consultation slots, each a string map, to rows with the expert's photo, name, department,
 * description and time window. The trimmed tags value picks the row's action button: "yes" gives a
 * consult button that checks the slot with getdoctoradvicestate and, when allowed, opens
 * TalkActivity; any other non-blank value gives a reservation button showing Current/Total that
 * confirms and posts doctoradvicereservation; blank leaves the button inert. A details button
 * opens DialogActivity with the expert's profile. Both navigation paths finish the host activity,
 * and a successful reservation raises Current in the shared map before refreshing.
 */
package com.renvoto.icare.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvoto.icare.DialogActivity;
import com.renvoto.icare.MyApp;
import com.renvoto.icare.R;
import com.renvoto.icare.TalkActivity;
import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;
import com.renvoto.icare.ui.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

@SuppressLint({ "InflateParams", "ShowToast" })
public class AdvisoryAdapter extends BaseAdapter {

    // An Activity rather than a plain Context, because the click handlers call finish on it after
    // starting the next screen.
    private Activity context;
    private ArrayList<Map<String, String>> list;
    // Created once per adapter and used for every row's photo.
    public ImageLoader imageLoader;

    public AdvisoryAdapter(Activity context, ArrayList<Map<String, String>> list) {
        this.context = context;
        this.list = list;
        imageLoader = new ImageLoader(context);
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
        // All rows report id 0.
        return 0;
    }
    int count=0;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and listeners, so zx and xq are both rebound below on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_advisory_layout, null);
        }

        ImageView photourl= (ImageView) convertView.findViewById(R.id.Photourl);
        TextView name = (TextView) convertView.findViewById(R.id.Name);
        TextView date = (TextView) convertView.findViewById(R.id.Date);
        TextView department = (TextView)convertView.findViewById(R.id.Department);
	TextView desc = (TextView) convertView.findViewById(R.id.Desc);
        final TextView xq = (TextView) convertView.findViewById(R.id.xq);
        final TextView zx = (TextView) convertView.findViewById(R.id.zx);

	// The photo URL is the serverurl string resource with the row's Photourl appended, so Photourl
	// holds a path relative to that base.
	imageLoader.DisplayImage(context.getString(R.string.serverurl)+list.get(position).get("Photourl"), photourl);
        name.setText(list.get(position).get("Name"));
        department.setText(list.get(position).get("Department"));
        desc.setText(list.get(position).get("Desc"));
        // Joins Date, a space, StartTime, " - " and EndTime; a missing key shows up as the text
        // null through string concatenation.
        String dateStr=list.get(position).get("Date")+" "+list.get(position).get("StartTime")+" - "+list.get(position).get("EndTime");
        date.setText("咨询时间："+dateStr);
				
        // "tags" must be present. When it is empty or blank, zx is left without text or action, so a
        // reused row keeps none of another row's.
        if (!list.get(position).get("tags").isEmpty()&&
                list.get(position).get("tags").toString().trim().length()>0) {
            // Only "yes" after trimming gives the consult button; any other non-blank value falls
            // to the reservation branch.
            if (list.get(position).get("tags").toString().trim().equals("yes")) {
                zx.setText(" 咨  询 ");
                // Holds the row index for the click handler, which reads it back to find the map.
                zx.setTag(position);
                zx.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int s = Integer.parseInt(v.getTag().toString());
                        final Map<String, String> map = list.get(s);
                        // Key, and later Photourl, must be present; toString on a missing value
                        // throws.
                        final String key = map.get("Key").toString();
                        Map<String, String> param = new HashMap<String, String>();
			param.put("advisory_id", key);
			HttpPostAsyncTask postTask = new HttpPostAsyncTask(context,
					"getdoctoradvicestate", param, new HttpCallBack() {
                                            @Override
                                            public void execute(JsonModel result) throws JSONException {
                                                // Status 0 and -1 both open the chat; -1 adds an
                                                // Exceed extra, and since TalkActivity checks only
                                                // that this extra exists, its value is ignored there
                                                // and the input row is hidden.
                                                if (result.status==0 ||result.status==-1) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, TalkActivity.class);
                                                    // Photourl is passed on as Photo, which TalkActivity
                                                    // attaches to every message row.
                                                    intent.putExtra("Photo", map.get("Photourl").toString());
                                                    intent.putExtra("Key", key);
                                                    if (result.status==-1) {
                                                        intent.putExtra("Exceed", key);
                                                    }
                                                    context.startActivity(intent);
                                                    // The host is closed, so leaving the chat goes
                                                    // through TalkActivity's back button, which starts
                                                    // AdvisoryActivity.
                                                    context.finish();                                    
                                                } else {
                                                    // Only -2 and 1 get text; every other code leaves
                                                    // msg empty, so the toast shows no text.
                                                    String msg="";
                                                    switch (result.status) {
                                                        case -2:
                                                        {
                                                            msg="无相关信息";
                                                            break;
                                                        }
                                                        case 1:
                                                        {
                                                            msg="未到咨询时间!";
                                                            break;
                                                        }
                                                        default:
                                                        {
                                                            break;
                                                        }
                                                    }
                                                    Toast.makeText(context, msg, 2).show();
                                                }
                                            }
                                        });
                                         
                                        postTask.execute();
                                    }
				});
            } else {
                // Example: Current "2" and Total "5" give a label ending in "(2/5)"; Current must
                // be present.
                zx.setText(" 预约("+list.get(position).get("Current").toString()+"/"+list.get(position).get("Total")+") ");
                zx.setTag(position);
                zx.setOnClickListener(new View.OnClickListener() {
				
                    @Override
                    public void onClick(View v) {
                        // Reads the index from the tag and the Key from that row; Key must be
                        // present.
                        final int p = Integer.parseInt(v.getTag().toString());
                        final String key = list.get(p).get("Key").toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("确定要预约此专家？");
                        builder.setTitle("提示");

                        // Confirm sits in the negative slot and cancel in the positive slot, as in
                        // ActivityAdapter.
                        builder.setNegativeButton("确认",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                        DialogInterface dialog, int which) {
                                             Map<String, String> data = new HashMap<String, String>();
                                             data.put("advisory_id", key);
                                             data.put("member_account",  MyApp.getInstance().getMember_account());
                                             HttpPostAsyncTask postTask = new HttpPostAsyncTask(context,	"doctoradvicereservation", data,
                                                                        new HttpCallBack() {
                                                                                @Override
                                                                                public void execute(JsonModel result) throws JSONException {
                                                                                    // 0 is success, 1 means the slot is full, 2 means
                                                                                    // this member has already reserved it, -1 is a
                                                                                    // failure, and other codes show nothing.
                                                                                    switch (result.status) {
                                                                                        case -1:
                                                                                        {
                                                                                                Toast.makeText(context,
                                                                                                        "预约失败!", 2).show();
                                                                                                break;				
                                                                                        }
                                                                                        case 0:
                                                                                        {
                                                                                                Toast.makeText(context,
                                                                                                        "预约成功!", 2).show();
                                                                                                // Only Current changes here, e.g. "2" becomes "3";
                                                                                                // no flag marks the row as reserved, so the button
                                                                                                // stays active after success.
                                                                                                Integer current = Integer.parseInt(list.get(p).get("Current").toString());
                                                                                                list.get(p).put("Current", current+1+"");
                                                                                                notifyDataSetChanged();
                                                                                                break;
                                                                                            }
                                                                                        case 1:
                                                                                        {
                                                                                            Toast.makeText(context, 
                                                                                                "预约人数已满!", 2).show();
                                                                                            break;				
                                                                                        }
                                                                                        case 2:
                                                                                        {
                                                                                            Toast.makeText(context, 
                                                                                                "已经预约过!", 2).show();
                                                                                            break;				
                                                                                        }
                                                                                        default:
                                                                                        {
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

				// The request is sent only from the confirm button.
				builder.create().show();					

                                } });
                                }		
                        } else {
                            zx.setText("");
                            zx.setOnClickListener(null);
                        }
		

                // xq gets a fresh listener on every bind, so a recycled row opens the profile of
                // the row it now shows.
                xq.setTag(position);
                xq.setOnClickListener(new View.OnClickListener() {
			
                @Override
                public void onClick(View v) {
                    int p = Integer.parseInt(v.getTag().toString());
                    Map<String, String> map = list.get(p);
                    
                    Intent intent = new Intent();
                    intent.setClass(context, DialogActivity.class);                   
                    // Name, Age, Desc, Department, Sex and Photourl must all be present; a missing
                    // one throws on toString before the screen opens.
                    intent.putExtra("Name", map.get("Name").toString());
                    intent.putExtra("Age", map.get("Age").toString());
                    intent.putExtra("Desc", map.get("Desc").toString());			
                    intent.putExtra("Department", map.get("Department").toString());
                    intent.putExtra("Sex", map.get("Sex").toString());
                    intent.putExtra("Photo", map.get("Photourl").toString());
                    context.startActivity(intent);
                    // The host is closed after the profile screen starts, as in the chat path.
                    context.finish();
                }

        });
        
        return convertView;
    }

    // Returns the live list, whose maps the reservation handler writes into.
    public ArrayList<Map<String, String>> getList() {
        return list;
    }

    // No refresh here; call notifyDataSetChanged after swapping the list.
    public void setList(ArrayList<Map<String, String>> list) {
        this.list = list;
    }

}
