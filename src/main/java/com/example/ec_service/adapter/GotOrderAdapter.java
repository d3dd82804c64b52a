/*
 * Shows the user's accepted orders as list rows and lets the user abandon an order, or complain
 * about it, from a popup menu on each row. getView fills a reused row from an Order and gives its
 * button a listener that holds the row position. That listener builds the popup through initPop,
 * whose two entries open the abandon-reason dialog or the complaint dialog for that position. Each
 * dialog posts the order id and session id to the server and reads the JSON status: "1" broadcasts
 * a list refresh, "99" returns the user to login, anything else shows a failure toast. Both
 * dialogs keep their widgets and choices in adapter fields, which are rebound each time a dialog
 * opens.
 */
package com.example.ec_service.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ec_service.R;
import com.example.ec_service.entity.Order;
import com.example.ec_service.ui.HomeActivity;
import com.example.ec_service.ui.LoginActivity;
import com.example.ec_service.ui.MineActivity;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LogU;
import com.example.ec_service.view.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 自定义工单适配器
 */
public class GotOrderAdapter extends BaseAdapter {
	
	/**文本标签*/
	private String TAG = "GotOrderAdapter";
	/**数据适配器上下文对象*/
	private Context context;
	/**数据适配器内容*/
	private ArrayList<Order> list;
	/**PopupWindow对象*/
	private PopupWindow popAbandon;
	/**显示的layout文件*/
	private View layout;
	/**设置显示的view*/
	private LayoutInflater inflater;
	/**屏幕宽度*/
	private int screenWidth;
	/**放弃订单TextView*/
	private TextView tvAbandon;
	/**投诉TextView*/
	private TextView tvComplain;
	/**放弃订单对话框*/
	private Dialog dialogAban;
	/**投诉对话框*/
	private Dialog dialogCom;
	/**布尔型值:是否是客户放弃*/
	private boolean blCusAbandon;
	/**布尔型值:是否是路遇事故*/
	private boolean blAccident;
	/**布尔型值:是否是面价有差*/
	private boolean blMoneyPro;
	/**客户放弃单选按钮*/
	private ImageView ivCusAbandon;
	/**路遇事故单选按钮*/
	private ImageView ivAccident;
	/**面价有差单选按钮*/
	private ImageView ivMoneyPro;
	
	/**客户放弃layout*/
	private RelativeLayout rlCusAbandon;
	/**路遇事故layout*/
	private RelativeLayout rlAccident;
	/**面价有差layout*/
	private RelativeLayout rlMoneyPro;
	
	/**备注编辑框*/
	private EditText etAbandonRemark;
	/**提交按钮*/
	private Button btAbandonSubmit;
	
	/**投诉输入编辑框*/
	private EditText etComplainRemark;
	/**投诉放弃按钮*/
	private Button btComplainGiveUp;
	/**投诉提交按钮*/
	private Button btComplainSubmit;
	
	/**放弃订单类型标记*/
	private String selFlag = "000";
	
	/**
	 * Reassigned on every getView call, so it holds the views of the row bound most recently, not
	 * the row that was clicked; the row button listener reads its button id at click time.
	 */
	private ViewHolder holder;
	
	/**
	 * 构造方法
	 * @param list 列表对象
	 */
	public GotOrderAdapter(ArrayList<Order> list, Context context) {
		this.context = context;
		// A null list becomes an empty list, so getCount, getItem and getView can call size and
		// get without null checks.
		if(list == null){
			this.list = new ArrayList<Order>();
		}else{
			this.list = list;
		}
	}
	
	/**
	 * 初始化Pop方法
	 */
	private void initPop(final int position){
		//取屏幕宽度
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        
        //获得layout文件中控件实例
        inflater = ((Activity) context).getLayoutInflater();
        layout = inflater.inflate(R.layout.pop_got_order_item_pop_layout, null);
        // The pop is a third of the screen wide (a 1080 px screen gives 360 px) and wraps its
        // height. screenWidth, saved here, is also used to size both dialogs, so initPop must run
        // before either dialog opens.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        //获得pop对象,参数分别对应着布局、宽、高
        popAbandon = new PopupWindow(layout, 
        			screenWidth * 1 / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景
        popAbandon.setBackgroundDrawable(new BitmapDrawable());
        //实现点击外部消失pop功能
        popAbandon.setOutsideTouchable(true);
        popAbandon.setFocusable(true);
        
        //获得实例
        tvAbandon = (TextView) layout.findViewById(R.id.tv_pop_gotOrder_abandonOrder);
        // Both entries capture the same position, so whichever dialog opens acts on the row whose
        // button opened this pop.
        tvComplain = (TextView) layout.findViewById(R.id.tv_pop_gotOrder_complain);
        
        //放弃订单文本框点击监听事件
        tvAbandon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the pop first, so only the abandon dialog is left on screen.
				if(popAbandon != null || popAbandon.isShowing()){
					popAbandon.dismiss();
					//弹出放弃订单自定义对话框
					showAbandonDialog(position);
				}
			}
		});
        
        //投诉文本框点击监听事件
        tvComplain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the pop first, so only the complaint dialog is left on screen.
				if(popAbandon != null || popAbandon.isShowing()){
					popAbandon.dismiss();
					//弹出投诉自定义对话框
					showComplainDialog(position);
				}
			}
		});
	}
	
	/**
	 * 弹出自定义对话框方法
	 */
	public void showPopDialog(){
		// Wraps the abandon layout in a builder-made AlertDialog at the default size; none of the
		// widgets inside get listeners here.
		View view = LayoutInflater.from(context).inflate(R.layout.pop_abandon_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		//对话框显示更新
		AlertDialog myDialog = builder.create();
		myDialog.show();
	}
	
	/**
	 * 弹出放弃订单自定义对话框方法
	 * @param position
	 */
	private void showAbandonDialog(final int position){
		// A new Dialog is made on every open and replaces dialogAban, so the later dismiss in
		// submitAbanReason acts on this instance.
		dialogAban = new Dialog(context);
		//消除对话框标题栏，必须在setContentView()上面
		dialogAban.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//指定对话框加载的布局文件
		dialogAban.setContentView(R.layout.pop_abandon_dialog);
		//对自定义对话框进行实例获得
		initAbandonView(dialogAban, position);
		//获取对话框所在的窗体
		Window dialogWindow = dialogAban.getWindow();
		//获取窗体的属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置窗体显示位置
		dialogWindow.setGravity(Gravity.CENTER);
		//设置宽高
		lp.width = screenWidth * 9 / 10;
		// The width is 90% of the screen width saved by initPop: a 1080 px screen gives 972 px.
		// The height wraps the content. These edits only take effect through the setAttributes
		// call below.
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		//将更改好的属性设置进窗体
		dialogWindow.setAttributes(lp);
		//最后显示对话框
		dialogAban.show();
	}
	
	/**
	 * 弹出投诉自定义对话框方法
	 */
	private void showComplainDialog(final int position){
		// A new Dialog is made on every open and replaces dialogCom; the give-up button's dismiss
		// depends on this being done before initComplainView runs.
		dialogCom = new Dialog(context);
		dialogCom.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// As in the abandon dialog, the no-title feature must be requested before the content view
		// is set.
		dialogCom.setContentView(R.layout.pop_complain_dialog);
		//对自定义对话框进行实例获得
		initComplainView(dialogCom, position);
		//获取对话框所在的窗体
		Window dialogWindow = dialogCom.getWindow();
		//获取窗体的属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		//设置窗体显示位置
		dialogWindow.setGravity(Gravity.CENTER);
		//设置宽高
		lp.width = screenWidth * 9 / 10;
		// Same sizing as the abandon dialog: 90% of the saved screen width, with the height
		// wrapping the content.
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		//将更改好的属性设置进窗体
		dialogWindow.setAttributes(lp);
		//最后显示对话框
		dialogCom.show();
	}
	
	/**
	 * 初始化投诉对话框实例
	 * @param dialog
	 */
	private void initComplainView(final Dialog dialog, final int position){
		//获取相应的实例
		etComplainRemark = (EditText) 
				dialog.findViewById(R.id.et_popComplain_dialog_remark);
		// The lookups run against this dialog's content, so each field refers to the dialog that
		// is open now.
		btComplainGiveUp = (Button) 
				dialog.findViewById(R.id.bt_popComplain_dialog_giveUp);
		btComplainSubmit = (Button) 
				dialog.findViewById(R.id.bt_popComplain_dialog_submit);
		
		//设置监听事件
		btComplainSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 提交投诉到服务器，投诉内容必填
				 */
				if (FuncUtil.isNullOrEmpty(etComplainRemark)) {
					// An empty complaint stops here with a toast; no request is sent and the
					// dialog stays open.
					FuncUtil.showToast(context, "请输入投诉内容！");
				} else {
					// The form carries the order id, the complaint text and the session id; the
					// session parameter's key comes from ApplicationData.sessionIDStr.
					AjaxParams paramsComplain = new AjaxParams();
					paramsComplain.put("id", 
							String.valueOf(list.get(position).getOrderID()));
					paramsComplain.put("content", 
							FuncUtil.getTextET(etComplainRemark));
					paramsComplain.put(ApplicationData.sessionIDStr, 
							FuncUtil.getSessionID(context));
					LogU.i(TAG, "__投诉发送的id值为:" + 
							list.get(position).getOrderID());
					LogU.i(TAG, "__投诉发送的备注内容为:" + 
							FuncUtil.getTextET(etComplainRemark));
					
					// A new FinalHttp client is made for each submit, and each request has its own
					// callback.
					FinalHttp fhAcc = new FinalHttp();
					fhAcc.post("http://backend.example/Home/Orders/lodge", paramsComplain,
							new AjaxCallBack<Object>() {
								@Override
								public void onSuccess(Object t) {
									super.onSuccess(t);
									LogU.i(TAG, "投诉返回的数据t:" + t.toString());
									// The reply text is parsed and its first value is cast to
									// JSONObject. A non-object reply, or a missing status or info
									// key, throws, and the catch below handles it.
									JSONTokener jsonTokener = new JSONTokener(t.toString());
						            try {
										JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
										
										//获取返回的status状态码
										String loginStatus = jsonObject.getString("status");
										
										// The dialog closes only on success, so after a failure
										// the typed complaint is still there to send again.
										if(!FuncUtil.isNullOrEmpty(loginStatus) 
												&& loginStatus.equals("1")){
											//显示toast信息
											FuncUtil.showToast(context, "提交成功！");
											
											if(dialog != null && dialog.isShowing()){
												dialog.dismiss();
											}
											
											//通知界面更新
											Intent intent = new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
											// Broadcasting REFRESH_GOT_ORDERS_LIST lets whatever
											// screen listens for it reload the orders.
											context.sendBroadcast(intent);
										}else if(!FuncUtil.isNullOrEmpty(loginStatus) 
												&& loginStatus.equals("99")){
											// Status 99 shows the server's info text, opens the
											// login screen and finishes the Mine and Home screens
											// if their static instances are set.
											String infoStr = jsonObject.getString("info").toString();
											FuncUtil.showToast(context, infoStr);
											context.startActivity(
													new Intent(context, LoginActivity.class));
											//关闭首页和我的页面
											if(MineActivity.instance != null){
												MineActivity.instance.finish();
											}
											if(HomeActivity.instance != null){
												HomeActivity.instance.finish();
											}

											// Both order-fetch flags are set back to "service"
											// when the user is sent back to login.
											ApplicationData.getDataNewOrdersFlag = "service";
											ApplicationData.getDataFinishedOrdersFlag = "service";
										}else{
											// Any other status, or an empty one, keeps the dialog
											// open and asks the user to retry.
											FuncUtil.showToast(context, 
													"提交失败，请稍后重试！");
										}
									} catch (Exception e) {
										// A parse error is only printed; the user sees no toast
										// and the dialog stays open.
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:"
											+ errorNo + ",strMsg:" + strMsg);
									// On a network or server failure the dialog stays open, so the
									// user can submit again.
									FuncUtil.showToast(context, "服务器异常，请稍后再试！");
								}
				});}
			}
		});
		
		//监听取消监听事件
		btComplainGiveUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes dialogCom, which showComplainDialog points at this dialog before wiring
				// these buttons.
				if(dialogCom != null || dialogCom.isShowing()){
					dialogCom.dismiss();
				}
			}
		});
	}
	
	/**
	 * 初始化放弃订单对话框实例
	 */
	private void initAbandonView(Dialog dialog, final int position){
		// "000" means no reason chosen. It is reset on every build so a choice from an earlier
		// dialog does not carry over into this one.
		selFlag = "000";
		//获取相应的实例
		rlCusAbandon = (RelativeLayout) 
				dialog.findViewById(R.id.rl_pop_dialog_customer_adandon);
		rlAccident = (RelativeLayout) 
				dialog.findViewById(R.id.rl_pop_dialog_accident);
		rlMoneyPro = (RelativeLayout) 
				dialog.findViewById(R.id.rl_pop_dialog_money_problem);
		ivCusAbandon = (ImageView) 
				dialog.findViewById(R.id.iv_pop_dialog_customer_adandon);
		ivAccident = (ImageView) 
				dialog.findViewById(R.id.iv_pop_dialog_accident);
		ivMoneyPro = (ImageView) 
				dialog.findViewById(R.id.iv_pop_dialog_money_problem);
		etAbandonRemark = (EditText) 
				dialog.findViewById(R.id.et_pop_dialog_remark);
		btAbandonSubmit = (Button) 
				dialog.findViewById(R.id.bt_pop_dialog_submit);
		
		//设置监听事件
		btAbandonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submitting uses the position captured when the popup was opened.
				submitAbanReason(position);
			}
		});
		
		//客户放弃监听事件
		rlCusAbandon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three rows act as a radio group: each click sets its own flag, clears the
				// other two and copies all three to the icons' selected state. selFlag becomes the
				// type code sent to the server: 1, 2 or 3.
				blCusAbandon = true;
				blAccident = false;
				blMoneyPro = false;
				ivCusAbandon.setSelected(blCusAbandon);
				ivAccident.setSelected(blAccident);
				ivMoneyPro.setSelected(blMoneyPro);
				//标记类型为1
				selFlag = "1";
			}
		});
		
		//路遇事故监听事件
		rlAccident.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same radio-group pattern; this choice gives type "2".
				blCusAbandon = false;
				blAccident = true;
				blMoneyPro = false;
				ivCusAbandon.setSelected(blCusAbandon);
				ivAccident.setSelected(blAccident);
				ivMoneyPro.setSelected(blMoneyPro);
				//标记类型为2
				selFlag = "2";
			}
		});
		
		//面价有差监听事件
		rlMoneyPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same radio-group pattern; this choice gives type "3".
				blCusAbandon = false;
				blAccident = false;
				blMoneyPro = true;
				ivCusAbandon.setSelected(blCusAbandon);
				ivAccident.setSelected(blAccident);
				ivMoneyPro.setSelected(blMoneyPro);
				//标记类型为3
				selFlag = "3";
			}
		});
	}
	
	/**
	 * 提交放弃订单原因方法
	 */
	private void submitAbanReason(final int position){
		/**
		 * 提交放弃订单原因到服务器，需先选定一种放弃订单的类型
		 */
		if(selFlag.equals("000")){
			// The "000" value set by initAbandonView stops the submit until a reason row is
			// tapped.
			FuncUtil.showToast(context, "请选择放弃订单的原因！");
		}else{
			// Unlike the complaint dialog, this dialog closes before the request is sent, so after
			// a failure the user has to reopen it from the row's popup.
			if(dialogAban != null || dialogAban.isShowing()){
				dialogAban.dismiss();
			}

			// The form carries the order id, the remark, the type code and the session id. The
			// remark may be empty, since only the type is checked.
			AjaxParams paramsAband = new AjaxParams();
			paramsAband.put("id", 
					String.valueOf(list.get(position).getOrderID()));
			paramsAband.put("content", 
					FuncUtil.getTextET(etAbandonRemark));
			paramsAband.put("type", selFlag);
			paramsAband.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(context));
			LogU.i(TAG, "__放弃订单发送的id值为:" + 
					list.get(position).getOrderID());
			LogU.i(TAG, "__放弃订单发送的备注内容为:" + 
					FuncUtil.getTextET(etAbandonRemark));
			LogU.i(TAG, "__放弃订单发送的selFlag为:" + selFlag);
			
			FinalHttp fhAcc = new FinalHttp();
			fhAcc.post("http://backend.example/Home/Orders/giveOrder", paramsAband,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							LogU.i(TAG, "放弃订单返回的数据t:" + t.toString());
							// Parsed the same way as the complaint reply; a non-object reply or a
							// missing key ends in the catch below.
							JSONTokener jsonTokener = new JSONTokener(t.toString());
				            try {
								JSONObject jsonObject = (JSONObject)jsonTokener.nextValue();
								
								//获取返回的status状态码
								String loginStatus = jsonObject.getString("status");
								
								// On success a toast is shown and the refresh broadcast is sent;
								// the dialog was already closed above.
								if(!FuncUtil.isNullOrEmpty(loginStatus) 
										&& loginStatus.equals("1")){
									//显示toast信息
									FuncUtil.showToast(context, "提交成功！");
									
									//通知界面更新
									Intent intent = new Intent(ApplicationData.instance.REFRESH_GOT_ORDERS_LIST);
									context.sendBroadcast(intent);
								}else if(!FuncUtil.isNullOrEmpty(loginStatus) 
										&& loginStatus.equals("99")){
									// Status 99 shows the server's info text, opens login and
									// finishes the Mine and Home screens if their instances are
									// set.
									String infoStr = jsonObject.getString("info").toString();
									FuncUtil.showToast(context, infoStr);
									context.startActivity(
											new Intent(context, LoginActivity.class));
									//关闭首页和我的页面
									if(MineActivity.instance != null){
										MineActivity.instance.finish();
									}
									if(HomeActivity.instance != null){
										HomeActivity.instance.finish();
									}

									// Both order-fetch flags are set back to "service" when the
									// user is sent back to login.
									ApplicationData.getDataNewOrdersFlag = "service";
									ApplicationData.getDataFinishedOrdersFlag = "service";
								}else{
									FuncUtil.showToast(context, 
											"提交失败，请稍后重试！");
								}
							} catch (Exception e) {
								// A parse error is only printed; the user sees no message.
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							LogU.i(TAG, "错误信息:Throwable:" + t + ",errorNo:"
									+ errorNo + ",strMsg:" + strMsg);
							// Shows a toast on a network or server failure; the dialog was already
							// closed before the request.
							FuncUtil.showToast(context, "服务器异常，请稍后再试！");
						}
			});
		}
	}
	
	/**
	 * 删除list中的某个item值
	 * @param position 要删除的item的所在位置
	 */
	public void removeItem(int position){
		// Removes by index, which shifts every later order down by one; an index outside 0..size-1
		// throws. notifyDataSetChanged then redraws the rows.
		list.remove(position);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an order's id changes when an earlier item is removed.
		return position;
	}
	
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs once per inflated row and
	 * not on every bind.
	 */
	private class ViewHolder{
		private RoundImageView ivHeader;
		private TextView tvTime, tvCusName, 
		tvRepairType, tvAddress, tvReachTime,
			tvRemark;
		private Button btPop;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row to inflate and cache; otherwise the cached holder is
		// read back from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.got_order_fragment_item, null);
			holder.ivHeader = (RoundImageView) convertView.findViewById(R.id.iv_gotOrder_item_header);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_gotOrder_item_time);
			holder.tvCusName = (TextView) convertView.findViewById(R.id.tv_gotOrder_item_cusName);
			holder.tvRepairType = (TextView) convertView.findViewById(R.id.tv_gotOrder_item_repairType);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_got_order_item_address);
			holder.tvReachTime = (TextView) convertView.findViewById(R.id.tv_got_order_item_reachTime);
			holder.tvRemark = (TextView) convertView.findViewById(R.id.tv_got_order_item_remark);
			holder.btPop = (Button) convertView.findViewById(R.id.bt_got_order_item_pop);
			//标记position
			holder.btPop.setTag(position);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//填充数据
		holder.tvCusName.setText(list.get(position).getOrderCustomerName());
		
		// The order date goes through FuncUtil.cutTimeStr before it is shown.
		holder.tvTime.setText(FuncUtil.cutTimeStr(list.get(position).getOrderDate()));
		holder.tvRepairType.setText(list.get(position).getOrderRepairType());
		holder.tvAddress.setText(list.get(position).getOrderAddress());
		holder.tvReachTime.setText(list.get(position).getOrderReachTime());
		holder.tvRemark.setText(list.get(position).getOrderRemark());
		
		//获取头像地址，并下载头像
		String headerUrl = list.get(position).getOrderCusHeaderUrl();
		LogU.i("GotOrderFragment", "getView方法中, 头像地址为:" + headerUrl);
		// A null or empty URL, or the literal text "null", loads the local default avatar; any
		// other value is a relative path added to the server base address.
		if(headerUrl == null || headerUrl.equals("") || headerUrl.equals("null")){
			//加载本地默认图片
			Picasso.with(context).load(R.drawable.icon_header_bg).into(holder.ivHeader);
		}else{
			Picasso.with(context).load("http://backend.example/" + headerUrl)
				.into(holder.ivHeader);
		}
		
		// A new listener is attached on every bind, so a reused row always carries the position it
		// now shows.
		holder.btPop.setOnClickListener(new GotOrderItemButtonListener(position));
		
		return convertView;
	}
	
	/**
	 * Holds the position of the row whose button it is attached to; getView creates a new one on
	 * every bind.
	 */
	private class GotOrderItemButtonListener implements View.OnClickListener{
		private int position;
		public GotOrderItemButtonListener(int pos){
			position = pos;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			switch (v.getId()) {
			//列表项Item点击监听
			case R.id.bt_got_order_item_pop:
				// Every row's button has the same id, so this check passes for any row once holder
				// has been set.
				if(vid == holder.btPop.getId()){
					// The pop is rebuilt on every click, so its entries always carry this row's
					// position.
					initPop(position);
					// A newly built pop is not showing yet, so it opens as a dropdown under the
					// clicked button.
					if(popAbandon != null && !popAbandon.isShowing()){
						popAbandon.showAsDropDown(v);
						popAbandon.setFocusable(true);
					}else{
						LogU.i("ei", "pop为空");
					}
				}
				break;
			
			default:
				break;
			}
			
		}
	}
}
