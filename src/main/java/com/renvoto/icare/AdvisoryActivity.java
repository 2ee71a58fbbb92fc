/*
 * Lists consulting doctors page by page from one of two server lists, chosen by two tab buttons,
 * and appends each page to lm, which the adapter shows. loadData posts member_account and the
 * current page. Its callback turns each reply item into a row map. A reply with items advances
 * page; an empty reply shows a toast and leaves page as it is. When scrolling stops at the last
 * row, loadData runs again with the current url, and the pending field makes sure only the latest
 * request's reply is applied.
 */
package com.renvoto.icare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.renvoto.icare.adapter.AdvisoryAdapter;
import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class AdvisoryActivity extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Page index to send next. It starts at 1, goes back to 1 on a tab switch and rises by one
	 * after each reply that has items.
	 */
	private int page = 1;
	private ArrayList<Map<String, String>> lm = new ArrayList<Map<String, String>>();
	private AdvisoryAdapter adapter;
	private ListView lv;
	/**
	 * One past the index of the last visible row. onScroll keeps it current, and
	 * onScrollStateChanged compares it with lm.size().
	 */
	private int lastItem;
	/**
	 * The callback of the latest request. A reply to an earlier one, such as the other tab's or a
	 * repeated page's, is dropped.
	 */
	private HttpCallBack pending;
	/**
	 * 0 for the doctoradvicelist tab, 1 for mydoctoradvicelist. It is read when a reply arrives,
	 * which is taken only from the latest request, and sets each row's "tags" to "yes" or "no".
	 */
	Integer flag = 0;
	/**
	 * Endpoint name that scroll paging asks for more rows from. The tab buttons change it together
	 * with flag.
	 */
	String url = "doctoradvicelist";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advisory);
		setCaption("专家咨询");
		setChecked(20);

		// 返回到首页
		setLefttBtn(View.VISIBLE, null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AdvisoryActivity.this,
						ActivityHomePage.class);
				startActivity(it);
				AdvisoryActivity.this.finish();
			}
		});
		initWidget();
		
		final Button n_advisory = (Button) findViewById(R.id.n_advisory);
		final Button y_advisory = (Button) findViewById(R.id.y_advisory);

		n_advisory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows are cleared and page is reset before loading, so the new tab starts from
				// page 1 with an empty list. Replacing pending inside loadData makes any reply
				// still due from the other tab be dropped.
				lm.clear();
				adapter.notifyDataSetChanged();
				 page = 1;
				url = "doctoradvicelist";
				flag = 0;
				loadData(url);
				Log.i("未预约", url);
				n_advisory.setBackgroundResource(R.drawable.ileft);
				y_advisory.setBackgroundResource(R.drawable.iright);
			}

		});
		y_advisory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lm.clear();
				adapter.notifyDataSetChanged();
	     		page = 1;
		    	url = "mydoctoradvicelist";
       			flag = 1;
				loadData(url);
				Log.i("已预约", url);
				y_advisory.setBackgroundResource(R.drawable.hright);
				n_advisory.setBackgroundResource(R.drawable.hleft);

			}

		});
		// initWidget runs a second time here, building a new adapter over the same lm and
		// attaching it to the list.
		initWidget();
		// The first load uses doctoradvicelist, which matches the initial url and flag 0.
		loadData("doctoradvicelist");
	}

	/**
	 * The url argument names the endpoint. Callers pass the url field or its default. Replies are
	 * appended to lm, never replace it.
	 */
	public void loadData(String url) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("member_account", MyApp.getInstance().getMember_account());
		map.put("pageindex", String.valueOf(page));
		HttpPostAsyncTask postTask = new HttpPostAsyncTask(AdvisoryActivity.this, url,
				map, pending = new HttpCallBack() {

					@Override
					public void execute(JsonModel result) throws JSONException {
						if (pending != this)
							return;
						if (result.list.length() != 0) {
							// page advances once per reply with items, before parsing, so the next
							// scroll asks for the following page.
							page++;
							for (int i = 0; i < result.list.length(); i++) {
								JSONObject jobj = (JSONObject) result.list
										.get(i);
								JSONObject jdoc = jobj.getJSONObject("Doctor");
								Map<String, String> jmap = new HashMap<String, String>();
								jmap.put("Name", jdoc.getString("Name"));
								jmap.put("Department",
										jdoc.getString("Department"));
								jmap.put("Photourl", jdoc.getString("Photourl"));
								jmap.put("Desc", jdoc.getString("Desc"));
								jmap.put("Key", jobj.getString("Key"));
								jmap.put("Age", jdoc.getString("Age"));
								// A Sex of "0" becomes 男, and any other value becomes 女.
								if (jdoc.getString("Sex").toString().equals("0")) {
									jmap.put("Sex", "男");
								} else {
									jmap.put("Sex", "女");
								}
								if (flag == 1) {
									jmap.put("tags", "yes");
								}else{
									jmap.put("tags", "no");
								}
								jmap.put("Current",
										jobj.getString("Current"));
								jmap.put("Total", jobj.getString("Total"));
								jmap.put("Date", jobj.getString("Date"));
								jmap.put("StartTime",
										jobj.getString("StartTime"));
								jmap.put("EndTime", jobj.getString("EndTime"));
								lm.add(jmap);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(AdvisoryActivity.this, "已经显示所有专家!", 2)
									.show();
						}
					}
				});
		postTask.execute();
	}

	public void initWidget() {
		lv = (ListView) findViewById(R.id.advisory_list);
		adapter = new AdvisoryAdapter(this, lm);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows, first visible 14 and 6 visible, lastItem is 20, which equals
		// lm.size(), so an idle stop requests the next page. Stopping at the end again before the
		// reply arrives sends the same page again, and pending keeps only the later reply.
		if (lastItem == lm.size() && scrollState == SCROLL_STATE_IDLE) {
			loadData(url);
			Log.i("url", url + "~~~~~~~~~~~");
		}
	}
}
