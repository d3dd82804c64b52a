/*
 * Shows the sub-items of one skill type as a multi-select grid and reports the user's choice. The
 * type id and name arrive as intent extras from SkillTypesActivity. setData sends the id and
 * session id to Consts.getSkillTypes; on status "1" it builds two parallel lists of item names and
 * ids, which feed a SkillItemsAdapter. Grid taps toggle items in the adapter. The confirm button
 * broadcasts the type id, a count label and the selected ids, then closes both this screen and the
 * type list. Status "99" sends the user to LoginActivity instead.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.ec_service.R;
import com.example.ec_service.adapter.SkillItemsAdapter;
import com.example.ec_service.entity.SkillType;
import com.example.ec_service.utils.ApplicationData;
import com.example.ec_service.utils.Consts;
import com.example.ec_service.utils.FuncUtil;
import com.example.ec_service.utils.LoadingDialog;
import com.example.ec_service.utils.LogU;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 描述：技能类型细项
 */
public class SkillDetailItemsActivity extends Activity implements View.OnClickListener{

    private String TAG = SkillDetailItemsActivity.class.getSimpleName();
    private SkillDetailItemsActivity instance;
    private LoadingDialog dialog;
    private GridView gvSkillJiaDian;
    private Button btSure;
    private LinearLayout btBack;
    /**
     * Type id read from the "skillTpyeID" extra; it is -1 when the extra is absent.
     */
    private Integer skTypeID;
    private String skillTypeName;
    /**
     * The name and id at the same index describe the same item; both lists are rebuilt on each
     * successful load.
     */
    private ArrayList<String> selItemsList;
    private ArrayList<Integer> selItemsIDs;
    private SkillItemsAdapter adapter;
    /**
     * Filled from the adapter only when confirm is pressed.
     */
    private ArrayList<String> selectedItemsIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_detail_items);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // The adapter is created only after the request succeeds. Until then it is null, the grid
        // has no items to tap and the confirm button does nothing.
        instance = this;
        dialog = new LoadingDialog(instance);
        dialog.setText("正在获取信息，请稍候...");
        //获取传递的值
        Intent intent = getIntent();
        // The key keeps the spelling "skillTpyeID" used by SkillTypesActivity when it puts the
        // extra; changing one without the other makes this read fall back to -1.
        skTypeID = intent.getIntExtra("skillTpyeID",-1);
        skillTypeName = intent.getStringExtra("skillTypeName");
        //初始化数据
        btBack = (LinearLayout) findViewById(R.id.ll_skillDetail_items_back);
        btSure = (Button) findViewById(R.id.bt_skillDetail_items_sure);
        gvSkillJiaDian = (GridView) findViewById(R.id.gv_skillDetail_items_back);
        gvSkillJiaDian.setSelector(new ColorDrawable(Color.TRANSPARENT));
        btBack.setOnClickListener(this);
        btSure.setOnClickListener(this);
        gvSkillJiaDian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Each tap hands the position to the adapter, which later reports the chosen ids
            // through getSelectedItems; the transparent selector keeps the grid from drawing its
            // own highlight.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击gridview实现多选的效果
                adapter.changeState(position);
            }
        });
        setData();
    }

    /**
     * 获取技能详情的小项数据
     */
    private void setData() {
        //参数：id，sessionid
        AjaxParams params = new AjaxParams();
        // The id is sent as text, so a missing extra reaches the server as "-1".
        params.put("id",String.valueOf(skTypeID));
        params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(instance));
        FinalHttp fh = new FinalHttp();
        // This is the same endpoint as the type list, but called as a GET with an id parameter;
        // its data array is read here as id/name pairs.
        fh.get(Consts.getSkillTypes, params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LogU.i(TAG, "2获取技能详情的结果为:" + t.toString());
                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String statusRes = jsonObject.getString("status");
                    LogU.i(TAG,"myResult的结果为:" + statusRes);
                    if (statusRes.equals("1")) {
                        String dataStr = jsonObject.getString("data");
                        JSONTokener jsonTokener1 = new JSONTokener(dataStr);
                        // The data field is fetched as a string and parsed again, so it must hold
                        // a JSON array; an element without an id or a name throws, and the whole
                        // load ends in the catch below.
                        JSONArray stArr = (JSONArray) jsonTokener1.nextValue();
                        selItemsList = new ArrayList<>();
                        selItemsIDs = new ArrayList<>();
                        for (int i = 0; i < stArr.length(); i++) {
                            JSONObject stObj = stArr.getJSONObject(i);
                            // SkillType is only a temporary holder here; its id and name go into
                            // the two lists and the object is dropped.
                            SkillType st = new SkillType();
                            st.setStID(stObj.getInt("id"));
                            st.setStTypeName(stObj.getString("name"));
                            selItemsIDs.add(st.getStID());
                            selItemsList.add(st.getStTypeName());
                        }
                        // Setting the adapter is what gives the grid items to tap and lets confirm
                        // act.
                        adapter = new SkillItemsAdapter(selItemsList,selItemsIDs,instance);
                        gvSkillJiaDian.setAdapter(adapter);
                    } else if (!FuncUtil.isNullOrEmpty(statusRes) && statusRes.equals("99")) {
                        // The "99" branch repeats the fee screen's handling: show the server's
                        // info text, open LoginActivity, finish the stored main screens, reset
                        // both order flags and close.
                        String infoStr = jsonObject.getString("info").toString();
                        FuncUtil.showToast(instance, infoStr);
                        startActivity(new Intent(instance, LoginActivity.class));
                        if (MineActivity.instance != null) {
                            MineActivity.instance.finish();
                        }
                        if (HomeActivity.instance != null) {
                            HomeActivity.instance.finish();
                        }
                        ApplicationData.getDataNewOrdersFlag = "service";
                        ApplicationData.getDataFinishedOrdersFlag = "service";
                        finish();
                    }else {
                        FuncUtil.showToast(instance,"信息获取失败，请稍后再试！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FuncUtil.showToast(instance,"服务器异常，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                FuncUtil.showToast(instance,"服务器异常，请稍后再试！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_skillDetail_items_back:
                finish();
                break;
            case R.id.bt_skillDetail_items_sure:
                // Confirm does nothing until the items have loaded, because the adapter is still null.
                if (adapter == null) {
                    break;
                }
                selectedItemsIDs = adapter.getSelectedItems();
                // Builds the label sent to the receiver. For example, type name "Air" with 3
                // selected items becomes "Air    3个小项"; an empty selection still gives "Air
                // 0个小项".
                skillTypeName = skillTypeName + "    " + selectedItemsIDs.size() + "个小项";
                Intent intent = new Intent(ApplicationData.instance.PASS_SELECTED_ITEMS);
                intent.putExtra("selectedTypeAndItemsCount",skillTypeName);
                //获取的技能id
                intent.putExtra("parentSkillTypeID",skTypeID);
                //获取的技能小项id集合
                intent.putExtra("selectedItemsContent",selectedItemsIDs.toString());
                // The ids travel as ArrayList.toString text, for example "[12, 15]", so receivers
                // of PASS_SELECTED_ITEMS must parse that form.
                sendBroadcast(intent);

                // Finishes the type list through its static field, so confirming closes both
                // screens; this relies on SkillTypesActivity having set myActivity before it
                // started this screen.
                SkillTypesActivity.myActivity.finish();
                finish();
                break;
        }
    }
}
