/*
 * Lists the newest packages under the first photo studio tab and opens a web page for the tapped
 * one. onCreate issues a request through the base class requst method, and the reply comes back to
 * handMessage. handMessage stores the JSON text from the message bundle and calls init. init
 * parses it with ParserTool, binds the list to the ListView through NewpackageAdapter and installs
 * the item click handler.
 */
package com.galvenia.android.TabActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galvenia.android.Bean.NewpackageBean;
import com.galvenia.android.R;
import com.galvenia.android.activity.BaseFragementActivity;
import com.galvenia.android.activity.WebViewActivity;
import com.galvenia.android.adapter.NewpackageAdapter;
import com.galvenia.android.tools.ParserTool;

import java.util.ArrayList;

/**
 * 最新套餐Activity 图片页面底部的四大页面第一个
 */
public class TabCameraOne extends BaseFragementActivity implements
		View.OnClickListener {

	private ListView newpackageInfo;// listview带图片的
	private ArrayList<NewpackageBean> newpackageBeans = new ArrayList<NewpackageBean>();// 列表实体类

	private ArrayList<NewpackageBean> newpackagelist;
	private String newpackageJson;

	/**
	 * Data arrives asynchronously. Request code TAG_NEWPACKAGE must match the case in handMessage, or the
	 * reply falls to the default branch and is ignored.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabcameraone);
		// 请求网络数据
		requst(TAG_NEWPACKAGE, "post",
				"http://www.studio.example/androidapi.php?action=newpackage", null);

	}

	@Override
	protected void handMessage(Message msg) {
		super.handMessage(msg);
		switch (msg.what) {
		case TAG_NEWPACKAGE:
			// The bundle key is the literal string TAG_NEWPACKAGE; if nothing is stored under that
			// exact key, Bundle.getString returns null.
			newpackageJson = msg.getData()
					.getString("TAG_NEWPACKAGE");
			init();
			break;
		default:
			break;
		}
	}

	private void init() {
		// On a null reply the previous newpackagelist is kept; that is null on the first call, so
		// nothing gets bound.
		if (newpackageJson != null) {
			newpackagelist = ParserTool.parserNewPackageList(newpackageJson);
			System.out.println("dfdfdfdfdfdfdfd" + newpackagelist);
		}

		newpackageInfo = (ListView) findViewById(R.id.newpackageInfo);
		// With a null or empty list, no adapter is set, so the ListView stays empty and no click
		// handler is installed.
		if (newpackagelist != null && newpackagelist.size() != 0) {
			NewpackageAdapter newpackageadp = new NewpackageAdapter(
					TabCameraOne.this, newpackagelist);
			newpackageInfo.setAdapter(newpackageadp);

			newpackageInfo
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(TabCameraOne.this,
									WebViewActivity.class);
							intent.putExtra("titleName", "\ufffd?\u65b0\u5957\ufffd?");
							// position indexes the same newpackagelist given to the adapter, and
							// getNurl of that entry becomes the url extra for WebViewActivity.
							intent.putExtra("url",
									newpackagelist.get(position).getNurl());
							startActivity(intent);
						}
					});

		}

	}

}
