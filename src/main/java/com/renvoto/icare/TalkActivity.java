/*
 * Shows the message thread of one consultation and lets the member send messages to it. onCreate
 * reads the consultation Key, the Photo attached to every message row and the Exceed flag from the
 * launching intent, binds the shared list lm to a TalkAdapter, then loads history with loadData. A
 * successful send calls loadNewData, which posts lastMsgId as message_id; the same call repeats
 * every three seconds from a timer started in onResume and stopped in onPause and onStop. Both
 * loaders append any returned messages to lm, move lastMsgId to the last Key received and refresh
 * the adapter.
 */
package com.renvoto.icare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.renvoto.icare.adapter.TalkAdapter;
import com.renvoto.icare.common.HttpCallBack;
import com.renvoto.icare.common.HttpPostAsyncTask;
import com.renvoto.icare.common.JsonModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class TalkActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private ListView lv;
	private TalkAdapter adapter;
	private int page = 1;
	private Timer timer;
	/**
	 * Backing list shared with the adapter: loaders append to it in place and then call
	 * notifyDataSetChanged, so the adapter only sees rows added to this same list object.
	 */
	private ArrayList<Map<String, String>> lm = new ArrayList<Map<String, String>>();
	Bundle extras;
	private String key;
	private String photo;
	/**
	 * Key of the last message appended, sent by loadNewData as message_id; it stays null until a
	 * load returns at least one message.
	 */
	private String lastMsgId = null;
	/**
	 * Count of rows up to the bottom of the visible window, set by onScroll; starts at 0 because
	 * lm is still empty when this initializer runs.
	 */
	private int lastItem = lm.size();
	private View rel;
	/**
	 * True when the launching intent carries an Exceed extra; only its presence counts, never its
	 * value.
	 */
	Boolean exceed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
		setCaption("专家咨询");
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		// The left button starts AdvisoryActivity and closes this screen.
		setLefttBtn(View.VISIBLE, "", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TalkActivity.this,
						AdvisoryActivity.class);
				startActivity(intent);
				finish();
			}
		});
		extras = this.getIntent().getExtras();
		if (extras != null) {
			// Key and Photo must both be in the extras; calling toString on a missing one throws
			// NullPointerException.
			key = extras.getString("Key").toString();
			photo = extras.getString("Photo").toString();
			exceed = extras.containsKey("Exceed");
		}		
		rel = findViewById(R.id.rel);
		// An expired consultation hides the input row so nothing can be sent.
		if (exceed){
			rel.setVisibility(View.GONE);
		}
		final EditText msg = (EditText) findViewById(R.id.edit_message);
		msg.setBackgroundResource(R.drawable.background_textview_gray);
		// shows the soft keyboard for the message box
		ImageButton btn_input = (ImageButton) findViewById(R.id.imageButton1);
		btn_input.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				msg.setFocusable(true);
				msg.setFocusableInTouchMode(true);
				msg.requestFocus();
				msg.requestFocusFromTouch();
				// Shows the keyboard once focus is on the message box; because this toggles, a
				// keyboard already showing is hidden instead.
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		ImageButton btn_send = (ImageButton) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> map = new HashMap<String, String>();	
				map.put("member_account",  MyApp.getInstance().getMember_account());
				map.put("advisory_id", key);
				// The trimmed text is both the emptiness test and what is sent, so a message of
				// spaces only is refused and outer spaces never reach the server.
				if (!TextUtils.isEmpty(msg.getText().toString().trim())) {
					map.put("content", msg.getText().toString().trim());
					HttpPostAsyncTask postTask = new HttpPostAsyncTask(TalkActivity.this, "messagesend",
							map, new HttpCallBack() {

								@Override
								public void execute(JsonModel result) throws JSONException {
									// Status 0 means sent; 2 means the consultation period is over
									// and also hides the input row; any code without its own case
									// shows the server's msg.
									switch (result.status){
										case -1:
										{
											Toast.makeText(TalkActivity.this,
													"发送失败!", Toast.LENGTH_SHORT).show();
											break;
										}
										case 0:
										{											
											msg.setText(null);
                                                                                        // Uses the same incremental fetch as the
                                                                                        // three-second timer instead of reloading the
                                                                                        // history page.
                                                                                        loadNewData();
											break;
										}
										case 1:
										{
											Toast.makeText(TalkActivity.this,
													"参数无效!", Toast.LENGTH_SHORT).show();
											break;
										}
										case 2:
										{
											Toast.makeText(TalkActivity.this,
													"咨询时间已经结束!", Toast.LENGTH_SHORT).show();											
											rel.setVisibility(View.GONE);
                                                                                        break;
										}	
										default:
										{
											Toast.makeText(TalkActivity.this,
													result.msg, Toast.LENGTH_SHORT).show();
											break;				
										}
									}
								}
							});
					postTask.execute();
				} else {
					Toast.makeText(TalkActivity.this, "不能发送空消息！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
                		
		// initWidget must run first, because the loadData callback writes to adapter and lv, which
		// initWidget assigns.
		initWidget();
		loadData();
	}

	public void initWidget() {
		lv = (ListView) findViewById(R.id.list_talk);
		// The adapter gets lm itself, and is refreshed after each append to it.
		adapter = new TalkAdapter(this, lm);
		lv.setAdapter(adapter);
	}
        
	/**
	 * Fetches page `page` of the history and appends it to lm. A null or empty list leaves lm and
	 * lastMsgId unchanged.
	 */
	public void loadData() {
			Map<String, String> map = new HashMap<String, String>();			
                        map.put("member_account",  MyApp.getInstance().getMember_account());
			map.put("advisory_id", key);
			// The page number is sent as a string; page starts at 1.
			map.put("pageindex", String.valueOf(page));
			HttpPostAsyncTask postTask = new HttpPostAsyncTask(TalkActivity.this, "messagelist",map,
					new HttpCallBack() {

						@Override
						public void execute(JsonModel result) throws JSONException {
                                                    if (result.list!=null && result.list.length() != 0) {
                                                        for (int i = 0; i < result.list.length(); i++) {
                                                                JSONObject jobj = (JSONObject) result.list.get(i);
                                                                Map<String, String> jmap = new HashMap<String, String>();
                                                                jmap.put("DateTime",jobj.getString("DateTime"));
                                                                jmap.put("Msg", jobj.getString("Msg"));
                                                                jmap.put("Type", jobj.getString("Type"));
                                                                jmap.put("Photo", photo);
                                                                lm.add(jmap);
                                                        }
							// The Key of this batch's last element becomes the cursor that
							// loadNewData sends next.
							lastMsgId = result.list.getJSONObject(result.list.length() -1).getString("Key");
                                                        adapter.notifyDataSetChanged();
                                                        // Deferring the scroll through a Handler lets the
                                                        // list process notifyDataSetChanged before jumping
                                                        // to the end of the new row count.
                                                        Handler handler = new Handler();
                                                        handler.post(new Runnable() {
								@Override
								public void run() {
									lv.setSelection(lm.size());	
								}
                                                        });
                                                    }
						}
					});
			postTask.execute();

	}

	public void loadNewData() {
		Map<String, String> map = new HashMap<String, String>();			
                map.put("member_account",  MyApp.getInstance().getMember_account());
		map.put("advisory_id", key);
		// message_id is null here if no earlier load returned messages.
		map.put("message_id", lastMsgId);
		HttpPostAsyncTask postTask = new HttpPostAsyncTask(TalkActivity.this, "messagelistbyid",map,
				new HttpCallBack() {

					@Override
					public void execute(JsonModel result) throws JSONException {
						// An empty reply changes nothing, so lastMsgId and the list stay as they
						// were until new messages arrive.
						if (result.list.length() != 0) {
							for (int i = 0; i < result.list.length(); i++) {
								JSONObject jobj = (JSONObject) result.list.get(i);
								Map<String, String> jmap = new HashMap<String, String>();
								jmap.put("DateTime",jobj.getString("DateTime"));
								jmap.put("Msg", jobj.getString("Msg"));
								jmap.put("Type", jobj.getString("Type"));
								jmap.put("Photo", photo);
								lm.add(jmap);
							}
							lastMsgId = result.list.getJSONObject(result.list.length() -1).getString("Key");
							adapter.notifyDataSetChanged();
							Handler handler = new Handler();
							handler.post(new Runnable() {
								@Override
								public void run() {
									lv.setSelection(lm.size());
								}
							});
						}
					}
		});
		postTask.setMsg(null);
		postTask.execute();
	}
	
	/**
	 * Non-null while polling is scheduled; beginTask checks it, so repeated onResume calls never
	 * start a second timer.
	 */
	private TimerTask task = null;
	
	private void beginTask() {
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// A TimerTask runs on the timer's own thread, and the fetch touches the
					// adapter and list view, so the work is moved onto the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadNewData();
						}
					});
				}
			};
			// A daemon timer does not keep the process alive; the first poll comes 3000 ms after
			// resume, then one every 3000 ms.
			timer = new Timer(true);
			timer.schedule(task, 3*1000, 3*1000);
		}
	}
	
	/**
	 * Called from both onPause and onStop; the null checks make the second call do nothing. The
	 * task is nulled because a cancelled TimerTask cannot be scheduled again, so beginTask must
	 * build a fresh one.
	 */
	private void endTask() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (task != null) {
				task.cancel();
				task = null;
			}
	}
	
    protected void onResume() {
            super.onResume();
            this.beginTask();

    }

    protected void onPause() {
            this.endTask();
            super.onPause();
    }

    protected void onStop() {
            this.endTask();
            super.onStop();
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: five rows visible from index 10 gives 10 + 5 = 15.
		lastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Asks for more history only when scrolling stops with the last row of lm in view, e.g.
		// lastItem 15 with 15 entries in lm.
		if (lastItem == lm.size() && scrollState == SCROLL_STATE_IDLE) {		
				loadData();
		}
	}

}
