/*
 * Lists the member's stored records page by page from the personalrecordhistory service, adding
 * each record's date, four readings and their times to lm as the user scrolls down. initWidget
 * binds HistoryAdapter to lm before the first loadData so the callback can notify it. onScroll
 * tracks the last visible position, and onScrollStateChanged requests the next page when scrolling
 * stops at the end with no request pending. The back button returns to the glucose menu.
 */
package com.renvoto.icare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvoto.icare.adapter.HistoryAdapter;
import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看历史数据页面
 * 
 */
public class ActivityHistory extends BaseActivity implements AbsListView.OnScrollListener {
	
	private ListView lv;// 列表组件
	private HistoryAdapter adapter;// 历史数据适配器
	private int lastItem;// 最后一个可见项的位置
	/**
	 * True while a page request is out, so a second scroll to the end does not ask for it again.
	 */
	private boolean loading;
	private int page=1;// 访问服务器页码
	private int records;
	/**
	 * One map is reused for every request; loadData overwrites both keys each time before posting.
	 */
	private Map<String, String> map = new HashMap<String, String>();// 访问服务器的参数
	// 历史记录
	private ArrayList<HashMap<String, String>> lm=new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_layout);
		setCaption("查看历史");
		setChecked(1);
		
		// 左上角返回按钮
		setLefttBtn(View.VISIBLE, null, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityHistory.this, ActivityGLU.class); 
				startActivity(intent);
				ActivityHistory.this.finish();
			}
		});
        initWidget();
        loadData();
	}
	/**
	 * 
	 * 初始化组件
	 */
	private void initWidget(){
		lv = (ListView) findViewById(R.id.listHistory);
		adapter = new HistoryAdapter(ActivityHistory.this, lm);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
	}
	/**
	 * 访问网络获取数据
	 * 
	 */
	private void loadData(){
		// 访问网络参数
		map.put("member_account", MyApp.getInstance().getMember_account());
		map.put("pageindex", String.valueOf(page));
		// Set before posting so scrolling starts no second load until the callback clears it.
		loading = true;
		HttpPostAsyncTask postTask = new HttpPostAsyncTask(ActivityHistory.this, "personalrecordhistory", map, new HttpCallBack() {
			
			@Override
			public void execute(JsonModel result) throws JSONException {
				loading = false;
				// An empty page means all records are shown: page stays as is, so a later scroll
				// to the end asks for it again.
				if(result.list.length() != 0){
					page += 1;
					for(int i = 0; i < result.list.length(); i++){
						JSONObject jobj = (JSONObject)result.list.get(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("record_date", jobj.getString("record_date"));
						map.put("record_first", jobj.getString("record_first"));
						map.put("record_second", jobj.getString("record_second"));
						map.put("record_third", jobj.getString("record_third"));
						map.put("record_fourth", jobj.getString("record_fourth"));
						map.put("record_firsttime", jobj.getString("record_firsttime"));
						map.put("record_secondtime", jobj.getString("record_secondtime"));
						map.put("record_thirdtime", jobj.getString("record_thirdtime"));
						map.put("record_fourthtime", jobj.getString("record_fourthtime"));
						// The cast holds because map was created as a HashMap a few lines above.
						lm.add((HashMap<String, String>) map);
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(ActivityHistory.this, "已经显示所有历史记录!", 2).show();
				}
			}
		});
		postTask.execute();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 12 with 6 on screen gives 18.
		this.lastItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底
		if(!loading && this.lastItem == this.lm.size() && scrollState == SCROLL_STATE_IDLE){
			// 再次访问服务器获得数据
			loadData();
		}
	}
}
