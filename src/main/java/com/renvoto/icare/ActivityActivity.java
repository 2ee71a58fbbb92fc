/*
 * Shows the activities fetched from the server in a list and adds one more page each time the user
 * scrolls to the bottom. onCreate sets up the back button and row clicks. initWidget then binds
 * the adapter to the shared list lm, and loadData posts the first request. The adapter must exist
 * before the callback calls notifyDataSetChanged. onScroll records the last visible position, and
 * when scrolling stops at the end of lm with no request pending, loadData asks for the next page.
 * Tapping a row passes five of its fields to the detail screen and closes this one.
 */
package com.renvoto.icare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvoto.icare.adapter.ActivityAdapter;
import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动管理：主界面
 * 
 */
@SuppressLint("ShowToast")
public class ActivityActivity extends BaseActivity implements AbsListView.OnScrollListener{
	
	private ActivityAdapter adapter;
	/**
	 * Count of rows up to and including the last visible one, set by onScroll; for example, first
	 * visible 10 plus 5 visible gives 15.
	 */
	private int lastItem;
	/**
	 * True while a page request is out, so a second scroll to the end does not ask for it again.
	 */
	private boolean loading;
	/**
	 * Next page to request; starts at 1 and advances only when a page comes back non-empty.
	 */
	private int page = 1;
	/**
	 * Row last tapped, overwritten on each click.
	 */
	Map<String, String> map;
	private ListView lv;
	// 储存活动列表
	private ArrayList<Map<String, String>> lm = new ArrayList<Map<String, String>>();
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        setCaption("活动管理");
        setChecked(40);
        
        // 返回首页
        setLefttBtn(View.VISIBLE, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityActivity.this, ActivityHomePage.class);
				startActivity(intent);
				ActivityActivity.this.finish();
			}
		});
        
        lv = (ListView) findViewById(R.id.list_activity);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes lm directly because the adapter is built over this same list.
				map = lm.get(position);
				Intent intent = new Intent();
				
				// Rows added by loadData hold all eight keys, so each get here finds its value.
				intent.putExtra("Content", map.get("Content").toString());
				intent.putExtra("Time", map.get("Time").toString());
				intent.putExtra("Current", map.get("Current").toString());
				intent.putExtra("Total", map.get("Total").toString());
				intent.putExtra("Title", map.get("Title").toString());
				
		        intent.setClass(ActivityActivity.this, Activity_DetailActivity.class);
		        startActivity(intent);
				ActivityActivity.this.finish();
			}
		});
        // initWidget must come before loadData so that adapter is set by the time the callback
        // notifies it.
        initWidget();
        loadData();
    }
    /**
     * 初始化
     */
    public void initWidget() {
		adapter = new ActivityAdapter(ActivityActivity.this, lm);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
	}
    /**
     * 访问服务器获得活动列表
     */
    public void loadData() {
    	Map<String, String> map = new HashMap<String, String>();
		map.put("member_account", MyApp.getInstance().getMember_account());
		map.put("pageindex", String.valueOf(page));
		// Set before posting so onScrollStateChanged starts no second load until the callback
		// clears it.
		loading = true;
		// 调用活动列表接口
		new HttpPostAsyncTask(ActivityActivity.this, "activitylist", map, new HttpCallBack() {
			@Override
			public void execute(JsonModel result) throws JSONException {
				loading = false;
				// An empty page marks the end: page is not advanced and a toast is shown, so a
				// later scroll to the end asks for the same page again.
				if(result.list.length() != 0) {
					page +=1;
					for(int i = 0; i < result.list.length(); i++) {
						// getString throws JSONException if a key is missing, which stops the
						// loop; rows already added stay in lm without a notify.
						JSONObject jobj = (JSONObject) result.list.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("Content", jobj.getString("Content"));
						map.put("Title", jobj.getString("Title"));
						map.put("Current", jobj.getString("Current"));
						map.put("Join", jobj.getString("Join"));
						map.put("Key", jobj.getString("Key"));
						map.put("Position", jobj.getString("Position"));
						map.put("Time", jobj.getString("Time"));
						map.put("Total", jobj.getString("Total"));
						lm.add(map);
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ActivityActivity.this, "已经显示所有活动信息!", 2).show();
				}
			}
		}).execute();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.lastItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底
		if(!loading && this.lastItem == this.lm.size() && scrollState == SCROLL_STATE_IDLE) {
			// 再次调用接口，加载数据
			loadData();
		}
	}
}
