/*
 * Lists the available skill types in a grid and opens the sub-item screen for the tapped one.
 * initView stores this activity in a static field, wires the grid and back button, then calls
 * setData, which posts the session id to Consts.getSkillTypes. On status "1", each element of the
 * data array becomes a SkillType with id, icon URL and name, and the list feeds a
 * SkillTypesAdapter. Status "99" sends the user to log in again; other outcomes show a toast.
 * SkillDetailItemsActivity finishes this screen through the static field after the user confirms.
 */
package com.example.ec_service.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.example.ec_service.R;
import com.example.ec_service.adapter.SkillTypesAdapter;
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
 * 描述：技能类型界面
 */
public class SkillTypesActivity extends Activity implements View.OnClickListener{

    private String TAG = SkillTypesActivity.class.getSimpleName();
    /**
     * Static handle, visible within the package and set in initView; SkillDetailItemsActivity
     * calls finish on it after confirm, so it must be set before a detail screen opens.
     */
    static SkillTypesActivity myActivity;
    private LoadingDialog dialog;
    private GridView gvSkillTypes;
    private LinearLayout btBack;
    /**
     * Built on a successful load; grid positions index into it, so it must stay in step with the
     * adapter built from it.
     */
    private ArrayList<SkillType> stList;
    private SkillTypesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skill_types);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        myActivity = this;
        dialog = new LoadingDialog(myActivity);
        dialog.setText("正在获取信息，请稍后...");
        gvSkillTypes = (GridView) findViewById(R.id.gv_skillTypes);
        btBack = (LinearLayout) findViewById(R.id.rl_skillTypes_back);
        btBack.setOnClickListener(this);
        gvSkillTypes.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvSkillTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps can only happen once the adapter is set, and by then stList holds the same
                // entries, so the position indexes it directly. The extra keys must match those
                // read in SkillDetailItemsActivity, spelling included.
                Intent intentSkillDetail = new Intent(SkillTypesActivity.this, SkillDetailItemsActivity.class);
                intentSkillDetail.putExtra("skillTpyeID",stList.get(position).getStID());
                intentSkillDetail.putExtra("skillTypeName",stList.get(position).getStTypeName());
                startActivity(intentSkillDetail);
            }
        });
        setData();
    }

    /**
     * 获取需要绑定的数据信息
     */
    private void setData() {

        AjaxParams params = new AjaxParams();
        // Only the session id is sent here, while the detail screen adds an id when it calls the
        // same endpoint.
        params.put(ApplicationData.sessionIDStr, FuncUtil.getSessionID(myActivity));
        FinalHttp fh = new FinalHttp();
        fh.post(Consts.getSkillTypes, params, new AjaxCallBack<Object>() {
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
                LogU.i(TAG, "获取技能类型的结果为:" + t.toString());
                JSONTokener jsonTokener = new JSONTokener(t.toString());
                try {
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    String statusRes = jsonObject.getString("status");
                    LogU.i(TAG,"myResult的结果为:" + statusRes);
                    if (statusRes.equals("1")) {
                        String dataStr = jsonObject.getString("data");
                        JSONTokener jsonTokener1 = new JSONTokener(dataStr);
                        // The data field is a string parsed again as an array; an element missing
                        // id, icon or name throws, and the catch shows the server-error toast.
                        JSONArray stArr = (JSONArray) jsonTokener1.nextValue();
                        stList = new ArrayList<>();
                        for (int i = 0; i < stArr.length(); i++) {
                            JSONObject stObj = stArr.getJSONObject(i);
                            SkillType st = new SkillType();
                            st.setStID(stObj.getInt("id"));
                            st.setStTypeIconUrl(stObj.getString("icon"));
                            st.setStTypeName(stObj.getString("name"));
                            stList.add(st);
                        }
                        adapter = new SkillTypesAdapter(stList,myActivity);
                        gvSkillTypes.setAdapter(adapter);
                    } else if (!FuncUtil.isNullOrEmpty(statusRes) && statusRes.equals("99")) {
                        // The "99" branch shows the server's info text, opens LoginActivity,
                        // finishes the stored main screens if set, resets both order flags and
                        // closes this list.
                        String infoStr = jsonObject.getString("info").toString();
                        FuncUtil.showToast(SkillTypesActivity.this, infoStr);
                        startActivity(new Intent(SkillTypesActivity.this, LoginActivity.class));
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
                        // Any status other than "1" or "99" shows this toast and leaves the grid
                        // empty.
                        FuncUtil.showToast(myActivity,"修改失败，请稍后再试！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FuncUtil.showToast(myActivity,"服务器异常，请稍后再试！");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                FuncUtil.showToast(myActivity,"服务器异常，请稍后再试！");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back view is the only view using this listener; the grid has its own item
            // listener.
            case R.id.rl_skillTypes_back:
                finish();
                break;
        }
    }
}
