/*
 * Queries traffic violations for one car by posting the typed plate and engine numbers, with fixed
 * region fields, and showing the reply as a dialog or a list. A search tap runs onClick, then
 * requst, then AnsyncRequst; the reply comes back through onComplete and processMessage, which
 * hands the JSON to the handler, so parsing and all UI work run on the handler's thread. mTag
 * carries the request kind from requst to onComplete. showResult turns the reply's HTML into rows
 * by stripping tags and splitting the text.
 */
package com.galvenia.android.fragement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.galvenia.android.Bean.CarIlligalBean;
import com.galvenia.android.Bean.EveryIllgalBean;
import com.galvenia.android.R;
import com.galvenia.android.adapter.ResultLvAdapter;
import com.galvenia.android.constant.Constant;
import com.galvenia.android.network.AnsyncRequst;
import com.galvenia.android.network.RequestListener;
import com.galvenia.android.tools.ParserTool;
import com.galvenia.android.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CarIligelQueryFragement extends Fragment implements
		View.OnClickListener, RequestListener {

	/**
	 * 车辆违章查询界面
	 */
	private View view;
	private Button search;
	// 车牌号输入框
	private EditText car_number;
	private String inputNumber;
	// 发动机号输入框
	private EditText fadong_number;
	private String fadongNumber;
	private String carillegalJson;
	/**
	 * Set by requst and read by onComplete; it stays 0 until the first request, and 0 matches no
	 * case.
	 */
	private int mTag = 0;
	public static final int TAG_CARILLAGEQUERY = 821;
	private ListView resultListView;
	private List<EveryIllgalBean> everyIllgalBeans;
	private EveryIllgalBean lbean;

	/**
	 * 用于接收网络请求内容来更新UI显示
	 */
	protected Handler handler = new Handler() {
		private CarIlligalBean bean;

		// The no-argument Handler constructor binds to the looper of the thread that creates the
		// fragment, so this method and the dialogs and list it builds run on that thread.
		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives after the fragment has left its activity has no screen to show on.
			if (getActivity() == null)
				return;
			switch (msg.what) {
			case TAG_CARILLAGEQUERY:
				carillegalJson = msg.getData().getString(
						"TAG_CARILLAGEQUERY");
				bean = ParserTool.parserCarIlligalBean(carillegalJson);
				// A reply that is no JSON object (a Wi-Fi login page, say) gives no bean: nothing shows.
				if (bean == null)
					break;
				// Only "ok" and "c-error" get a response; any other status shows nothing.
				// getStatus() and getNumber() are dereferenced, so a bean with a null status or
				// number throws here.
				if(bean.getStatus().equals("ok")){
					// A count of "0" shows a dialog; any other count goes to showResult, even if
					// the HTML holds no rows.
					if(bean.getNumber().equals("0")){
						AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
						builder.setMessage("您没有违章记录！");
						builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
						builder.create().show();
					}else{
						showResult(bean.getHtml());
					}
					
				}else if(bean.getStatus().equals("c-error")){
					AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
					builder.setMessage("查询错误，请重新输入！");
					builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					builder.create().show();
				}//c-error
				
				System.out.println("Car----》"+carillegalJson);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent and kept in a field, because showResult looks up the result
		// list in it later.
		view = View.inflate(getActivity(), R.layout.tab_three_illgelquery, null);
		car_number = (EditText) view.findViewById(R.id.tab_three_car_number);
		search = (Button) view.findViewById(R.id.tab_three_search);
		search.setOnClickListener(this);

		// 判断车牌号管是否为空
		car_number.setText("BZ4524");
		// The fields are filled just above, so these creation-time checks see those sample values;
		// onClick reads the fields again before each query.
		inputNumber = car_number.getText().toString().trim();

		if (inputNumber.equals("")) {
			Toast.makeText(getActivity(), "请输入车牌号码！", Toast.LENGTH_SHORT).show();
		}

		// 判断发动机号是否为空
		fadong_number = (EditText) view.findViewById(R.id.tab_three_fadong_number);
		fadong_number.setText("032057");
		fadongNumber = fadong_number.getText().toString().trim();

		if (fadongNumber.equals("")) {
			Toast.makeText(getActivity(), "请输入发动机号码！", Toast.LENGTH_SHORT)
					.show();
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_three_search:
			// 点击时读取输入框当前内容
			inputNumber = car_number.getText().toString().trim();
			fadongNumber = fadong_number.getText().toString().trim();
			// Six form fields: the fixed province, pinyin and car_province values, the typed plate
			// and engine numbers, and a fixed c value.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			NameValuePair province = new BasicNameValuePair("province", "山西");
			NameValuePair pinyin = new BasicNameValuePair("pinyin", "datong");
			NameValuePair car_province = new BasicNameValuePair("car_province",
					"晋");
			NameValuePair license_plate_num = new BasicNameValuePair(
					"license_plate_num", inputNumber);
			NameValuePair body_num = new BasicNameValuePair("body_num",
					fadongNumber);
			NameValuePair c = new BasicNameValuePair("c", "baidu_light");
			params.add(province);
			params.add(pinyin);
			params.add(car_province);
			params.add(license_plate_num);
			params.add(body_num);
			params.add(c);

			requst(TAG_CARILLAGEQUERY, "post", Constant.URL_CARILLAGEQUERY,
					params);

			break;

		default:
			break;
		}

	}

	public synchronized void requst(int tag, String HttpMethord, String url,
			List<NameValuePair> parameters) {
		System.out.println("222222222");
		mTag = tag;
		// 如果网络连接成功就进行网络请求
		if (NetworkUtil.isNetworkConnected(getActivity())) {

			// The fragment itself is the listener, so the reply arrives in onComplete or onError;
			// onError does nothing, so a failed request shows nothing.
			AnsyncRequst.requst(url, HttpMethord, parameters, this);
		} else {
			Toast.makeText(getActivity(), "无网络服务，请检查您的网络!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onError(String json) {

	}

	@Override
	public void onComplete(String json) {
		System.out.println("BaseActivity-->" + json);
		// Routes by mTag rather than by anything in the reply, so each reply is treated as
		// belonging to the last request started.
		switch (mTag) {
		case TAG_CARILLAGEQUERY:
			System.out.println("11111111111");
			processMessage(TAG_CARILLAGEQUERY, "TAG_CARILLAGEQUERY", json);
			break;
		default:
			break;
		}

	}

	public synchronized void processMessage(int tag, String key, String json) {
		// Packs the JSON into the message bundle under key and the tag into what; handleMessage
		// reads it back under "TAG_CARILLAGEQUERY".
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putString(key, json);
		msg.setData(data);
		msg.what = tag;
		handler.sendMessage(msg);
	}

	private void showResult(String resultString) {
		// The lazy pattern removes each tag, including tags spanning lines, and keeps the text:
		// "<td>50</td>" becomes "50".
		String htmlData=resultString.replaceAll("<(.|\n)*?>","");
		System.out.println("htmlData----->"+htmlData);
		
		// Each call builds a new list and adapter, so a second query replaces the first result
		// instead of adding to it.
		everyIllgalBeans=new ArrayList<EveryIllgalBean>();
		resultListView=(ListView) view.findViewById(R.id.tab_three_query_lv);
		resultListView.setVisibility(View.VISIBLE);
		
		
		
		// Each record splits on single spaces into at least seven fields: date, week, street,
		// description, fine, state and state info. A piece with fewer fields, such as text after
		// the last record, is no record and is skipped.
		String info[]=htmlData.split("处理");
		// Records are cut at each "处理", which is dropped; fields are taken by position, and
		// String.split keeps a leading empty string, so a piece starting with a space has an empty
		// first field.
		for(int i=0;i<info.length;i++){
			System.out.println("info--->"+info[i]);
			String infoString[]=info[i].split(" ");
			if (infoString.length < 7)
				continue;
			lbean=new EveryIllgalBean();
			lbean.setDate(infoString[0]);
			lbean.setWeek(infoString[1]);
			lbean.setJiedao(infoString[2]);
			
			// Only the text before the first "罚款" is kept: "x罚款y" gives "x"; without that word the
			// whole field is kept.
			String desc[]=infoString[3].split("罚款");
			lbean.setDescription(desc[0]);
			lbean.setMoney(infoString[4]);
			lbean.setState(infoString[5]);
			lbean.setStateInfo(infoString[6]);
			
			everyIllgalBeans.add(lbean);
		}
		
		ResultLvAdapter adapter=new ResultLvAdapter(getActivity(), everyIllgalBeans);
		resultListView.setAdapter(adapter);
	}

}
