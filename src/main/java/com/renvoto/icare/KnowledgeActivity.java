/*
 * Shows knowledge entries page by page from the knowledgelist endpoint, appending each page's
 * title and content to lm, which the adapter displays. When scrolling stops at the last row, the
 * next page is requested unless a request is already out. Tapping a row opens Know_DetailActivity
 * with that row's title and content and finishes this list.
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

import com.renvoto.icare.adapter.KonwledgeAdapter;
import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 1型知识模块
 */
@SuppressLint("ShowToast")
public class KnowledgeActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private int page = 1;
	private ListView lv;
	private KonwledgeAdapter adapter;
	private int lastItem;
	/**
	 * True while a page request is out, so a second scroll to the end does not ask for it again.
	 */
	private boolean loading;
	private Map<String, String> mp;
	/**
	 * One map reused for every request. Each loadData call overwrites member_account and pageindex
	 * before the task is built.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private ArrayList<Map<String, String>> lm = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge);
		setCaption("1型知识");
		setChecked(50);
		
		//返回到首页
		setLefttBtn(View.VISIBLE, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(KnowledgeActivity.this,ActivityHomePage.class);
				startActivity(i);
				KnowledgeActivity.this.finish();
			}
		});

		// lv must be found before initWidget, which attaches the adapter and the scroll listener
		// to it.
		lv = (ListView) findViewById(R.id.knowledge_list);
		initWidget();
		
		//点击跳转到详细信息界面
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 被点击的listview中对象记录
				mp = lm.get(position);
				Intent intent = new Intent();
				intent.setClass(KnowledgeActivity.this,Know_DetailActivity.class);
				// 传递信息
				intent.putExtra("knowledge_title",mp.get("knowledge_title"));
				intent.putExtra("knowledge_content",mp.get("knowledge_content"));
				startActivity(intent);
				// Because this list finishes here, returning from the detail screen builds a new
				// list from page 1.
				KnowledgeActivity.this.finish();
			}
		});
		loadData();

	}

	private void initWidget() {
		// 组件初始化
		adapter = new KonwledgeAdapter(this, lm);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
	}

	private void loadData() {
		// 初始化属性
		map.put("member_account", MyApp.getInstance().getMember_account());
		map.put("pageindex", String.valueOf(page));
		// Set before the task starts and cleared first thing in the callback, whether or not the
		// reply has items.
		loading = true;
		HttpPostAsyncTask postTask = new HttpPostAsyncTask(
				KnowledgeActivity.this, "knowledgelist", map,
				new HttpCallBack() {
					@Override
					public void execute(JsonModel result) throws JSONException {
						loading = false;
						if (result.list.length() != 0) {
							// page advances only on a reply with items. An empty reply keeps it,
							// so scrolling to the end again asks for the same page and shows the
							// toast again.
							page++;
							for (int i = 0; i < result.list.length(); i++) {
								JSONObject jobj = (JSONObject) result.list.get(i);
								Map<String, String> jmap = new HashMap<String, String>();
								jmap.put("knowledge_title",jobj.getString("knowledge_title"));
								jmap.put("knowledge_content",jobj.getString("knowledge_content"));
								lm.add(jmap);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(KnowledgeActivity.this, "已经显示所有1型知识!", 2)
									.show();
						}
					}
				});
		postTask.execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 实现滚动刷新
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 10 rows, first visible 5 and 5 visible, lastItem is 10, which equals
		// lm.size(), so an idle stop loads the next page if no request is out.
		if (!loading && lastItem == lm.size() && scrollState == SCROLL_STATE_IDLE) {
			loadData();
		}
	}
}
