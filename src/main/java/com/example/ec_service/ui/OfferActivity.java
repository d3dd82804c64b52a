/*
 * Shows an order's details to a service worker and submits the worker's quote for it. initView
 * reads the Order passed as "newOrderInfo", binds the views and calls setData. setData posts the
 * order id and session id; on status "1" it fills the text views, the customer avatar and an image
 * grid from the returned map. Tapping a grid image opens ImagePagerActivity at that image. The
 * submit button calls submitOfferMoney, which sends the amount typed in etRepairMoney. On success
 * it broadcasts the refresh-got-orders action and finishes. In both requests, status "99" opens
 * LoginActivity, finishes MineActivity and HomeActivity if present, resets two flags and closes
 * this screen.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.imageUtil.MyGridAdapter;
import com.example.ec_service.imageUtil.NoScrollGridView;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.JsonUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/** 
 * 报价和订单详情界面
 */
public class OfferActivity extends Activity implements View.OnClickListener {

	private String TAG="OfferActivity";
	private OfferActivity instance;
	private LinearLayout btBack;
	private Button btSubmit;
	private TextView tvCusName;
	private TextView tvOrderNum;
	private TextView tvOrderTime;
	private TextView tvProName;
	private TextView tvRepairType;
	private TextView tvReachTime;
	private TextView tvRemark;
	private TextView tvReachMoney;
	private RoundImageView ivCusHeader;
	private EditText etRepairMoney;
	/**
	 * Created in showBigImage and dismissed when its image is tapped.
	 */
	private Dialog bigPicDialog;//查看大图的dialog
	/**
	 * Comes from the launching intent. initView calls toString on it at once, so a missing extra
	 * throws a NullPointerException during onCreate.
	 */
	private Order serOrder;
	private NoScrollGridView picsGridView;
	private ImageView ivBigPic;
	/**
	 * Shared by both requests. submitOfferMoney changes its text, and that text stays for any
	 * later show.
	 */
	private LoadingDialog dialog;//加载条   拼命加载中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer);
		initView();
	}
	
	private void initView() {
		// Keeps the soft keyboard hidden on entry, even though the screen has the quote EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		instance=this;
		serOrder= (Order) getIntent().getSerializableExtra("newOrderInfo");
		LogU.i(TAG, "_____报价界面传过来的对象为:" + serOrder.toString());
		
		dialog = new LoadingDialog(instance);
		dialog.setText("拼命加载中...");
		
		picsGridView = (NoScrollGridView) findViewById(R.id.gv_offer_images);
		picsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		ivCusHeader = (RoundImageView) findViewById(R.id.iv_offer_cusHeader);
		etRepairMoney = (EditText) findViewById(R.id.et_offer_repairMoney);
		tvCusName = (TextView) findViewById(R.id.tv_offer_cusName);
		tvOrderNum = (TextView) findViewById(R.id.tv_offer_orderNum);
		tvOrderTime = (TextView) findViewById(R.id.tv_offer_orderTime);
		tvRepairType = (TextView) findViewById(R.id.tv_offer_repairType);
		tvReachTime = (TextView) findViewById(R.id.tv_offer_reachTime);
		tvRemark = (TextView) findViewById(R.id.tv_offer_remark);
		tvReachMoney = (TextView) findViewById(R.id.tv_offer_myReachMoney);
		tvProName = (TextView) findViewById(R.id.tv_offer_proName);
		btBack = (LinearLayout) findViewById(R.id.ll_offer_back);
		btSubmit = (Button) findViewById(R.id.bt_offer_submit);
		
		btBack.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		
		setData();
	}

	private void setData() {
		AjaxParams params=new AjaxParams();
		// The server looks the order up by this id; setData and submitOfferMoney both send it.
		params.put("id", String.valueOf(serOrder.getOrderID()));
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		FinalHttp fh=new FinalHttp();
		fh.post("http://service.example/Home/Orders/RushOrder", params, new AjaxCallBack<Object>() {
			public void onStart() {
				super.onStart();
				// There is no null check here; this relies on initView creating dialog before it
				// calls setData.
				dialog.show();
			};
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "报价返回的数据t:" + t.toString());
				JSONTokener jsonTokener=new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						//返回json对象正确
						String dataStr=jsonObject.getString("data");
						Map<String, Object> resMap = JsonUtil.getMap(dataStr);
						LogU.i(TAG, "Map的长度为:" + resMap.size());
						// Each get(...).toString() throws a NullPointerException if its key is
						// absent. The catch below then shows a toast, and views filled before that
						// point keep their new text.
						tvCusName.setText(resMap.get("realname").toString());
						tvOrderNum.setText(resMap.get("orderid").toString());
						tvOrderTime.setText(FuncUtil.cutFinishedOrderTimeStr(resMap.get("createtime").toString()));
						tvProName.setText(resMap.get("brand").toString());
						tvReachTime.setText(resMap.get("bookTime").toString());
						tvRemark.setText(resMap.get("content").toString());
						tvRepairType.setText(resMap.get("model").toString());
						// The reach price is taken from FuncUtil.getSmPrice, not from the
						// response.
						tvReachMoney.setText(FuncUtil.getSmPrice(instance) + "元");
						//头像
						Picasso.with(instance).load("http://service.example/" + resMap.get("avatar").toString()).into(ivCusHeader);
						
						//现在获取图片的地址
						String picArrStr1=resMap.get("image").toString();//拿出来图片地址的字符串
						LogU.i(TAG, "-----取出来的图片字符串为:" + picArrStr1);
						//如果有图片替换|为逗号
						if (FuncUtil.isNotNullNoTrim(picArrStr1)) {
							LogU.i(TAG, "-----图片数组地址为:" + picArrStr1);
							// Turns the "|" separators into commas so that one split handles both.
							// For example, "a.jpg|b.jpg" becomes "a.jpg,b.jpg" and then the array
							// {"a.jpg","b.jpg"}.
							final String picArrStr=picArrStr1.replace("|",",");
							
							// If this check fails, the grid is hidden. If the outer check fails,
							// the grid's visibility is left as it is.
							if (FuncUtil.isNotNull(picArrStr)) {
								picsGridView.setVisibility(View.VISIBLE);
								// Declared final so the click listener below can capture it.
								final String[] picArr=picArrStr.split(",");
								picsGridView.setAdapter(new MyGridAdapter(picArr,instance));
								
								picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										// Passes the whole address array with the tapped position,
										// so the pager can start at that image and still page
										// through the others.
										imageBrowser(position, picArr);
									}
								});
								
							}else {
								picsGridView.setVisibility(View.GONE);
							}
						}
					}else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						// Status "99" sends the user to LoginActivity, closes the Mine and Home
						// screens if open, resets both flags and finishes this screen.
						String infoStr=jsonObject.getString("info").toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						if (MineActivity.instance != null) {
							MineActivity.instance.finish();
						}
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
						ApplicationData.getDataNewOrdersFlag="service";
						ApplicationData.getDataFinishedOrdersFlag="service";
						finish();
					}
				} catch (Exception e) {
					// Covers malformed JSON, a non-object response and missing keys alike.
					e.printStackTrace();
					FuncUtil.showToast(instance, "获取信息失败，请稍后重试！");
				}
				
			};
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				FuncUtil.showToast(instance, "获取信息失败，请稍后重试！");
			};
		});
	}
	
	/**
	 * 查看大图
	 * @param position 点击的图片的位置
	 * @param urls 存放图片地址的数组
	 */
	private void imageBrowser(int position, String[] urls) {
		// The pager reads the extras "image_urls" and "image_index" as the images and the starting
		// position.
		Intent intent = new Intent(instance, ImagePagerActivity.class);
		intent.putExtra("image_urls",urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// The back and submit buttons both use this activity as their listener, so each case
		// matches one view id.
		switch (v.getId()) {
		case R.id.ll_offer_back:
			//返回
			finish();
			break;
		case R.id.bt_offer_submit:
			//接受并提交报价
			submitOfferMoney();
			break;
		default:
			break;
		}
	}

	/**
	 * 查看大图
	 */
	private void showBigImage(String picUrl) {
		// Builds a new full-screen dialog with no title on each call, replacing the earlier
		// reference.
		bigPicDialog=new Dialog(instance);
		bigPicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bigPicDialog.setContentView(R.layout.pop_show_big_image_dialog);
		// Must run after setContentView, because the dialog's findViewById searches only the
		// content it has been given.
		initDialogView(bigPicDialog,picUrl);
		Window dialogWindow = bigPicDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width=WindowManager.LayoutParams.FILL_PARENT;//宽度   
		lp.height=WindowManager.LayoutParams.FILL_PARENT;//高度   
		dialogWindow.setAttributes(lp);//将属性设置给窗体  
		bigPicDialog.show();
	}


	private void initDialogView(Dialog dialog,String picUrl) {
		// Rebound to the newest dialog's image each time.
		ivBigPic = (ImageView) dialog.findViewById(R.id.iv_pop_showBigPic);
		ivBigPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bigPicDialog != null && bigPicDialog.isShowing()) {
					bigPicDialog.dismiss();
				}
			}
		});
		Picasso.with(instance).load(picUrl).into(ivBigPic);
	}
	
	/**
	 * 提交报价
	 */
	private void submitOfferMoney() {
		AjaxParams params=new AjaxParams();
		params.put("predict", FuncUtil.getSmPrice(instance));
		params.put("id", String.valueOf(serOrder.getOrderID()));
		params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
		LogU.i(TAG, "------------提交的订单id:" + serOrder.getOrderID());
		FinalHttp fh=new FinalHttp();
		// The request carries the typed amount, the order id and the session id in the query
		// string. Only the amount is encoded with Uri.encode, so characters such as spaces or "&"
		// in it cannot break the query.
		fh.get("http://service.example/Home/Orders/price"
				+ "?predict=" + Uri.encode(FuncUtil.getTextET(etRepairMoney)) 
				+ "&id=" + serOrder.getOrderID() 
				+ "&sessionid=" + FuncUtil.getSessionID(instance), new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Replaces the dialog's loading text. This text stays for any later show of the
				// same dialog.
				dialog.setText("正在提交数据，请稍后...");
				dialog.show();
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				LogU.i(TAG, "-----提交报价返回的数据t:" + t.toString());
				JSONTokener jsonTokener=new JSONTokener(t.toString());
				try {
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					String res = jsonObject.getString("status");
					if (!FuncUtil.isNullOrEmpty(res) && res.equals("1")) {
						//返回json对象正确
						FuncUtil.showToast(instance, "报价已提交，等待用户确认！");
						// Tells receivers of the refresh-got-orders action to refetch their list
						// before this screen closes.
						Intent intent=new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
						sendBroadcast(intent);
						finish();
					}else if (!FuncUtil.isNullOrEmpty(res) && res.equals("99")) {
						String infoStr=jsonObject.getString("info").toString();
						FuncUtil.showToast(instance, infoStr);
						startActivity(new Intent(instance, LoginActivity.class));
						if (MineActivity.instance != null) {
							MineActivity.instance.finish();
						}
						if (HomeActivity.instance != null) {
							HomeActivity.instance.finish();
						}
						ApplicationData.getDataNewOrdersFlag="service";
						ApplicationData.getDataFinishedOrdersFlag="service";
						finish();
					} else {
						// Shows the server's "info" after a prefix. If "info" is missing, the
						// catch below shows the generic toast instead.
						String errorStr=jsonObject.getString("info");
						FuncUtil.showToast(instance, "提交失败，" + errorStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
					FuncUtil.showToast(instance, "报价提交失败，请稍后重试！");
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				FuncUtil.showToast(instance, "报价提交失败，请稍后重试！");
			}
		});
	}
}
