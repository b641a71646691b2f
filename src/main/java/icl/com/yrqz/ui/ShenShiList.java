/*
 * Shows the first step of a province, city and district picker. onCreate builds the list, then
 * requests the unfiltered area map from area/maps.json. handleResponse turns each map entry into
 * an AreaBean and hands the list to the adapter. Tapping a row stores the chosen id and name in
 * the "yrqz" preferences under shenId and sheng, then opens ShiList, which reads shenId back as
 * its parentId. This screen then finishes itself.
 */
package icl.com.yrqz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;

import icl.com.yrqz.R;
import icl.com.yrqz.adapter.ShenShiAdpater;
import icl.com.yrqz.base.BaseActivity;
import icl.com.yrqz.entity.AreaBean;
import icl.com.yrqz.entity.ReturnInfo;
import icl.com.yrqz.net.DialogCallback;
import icl.com.yrqz.net.HttpErrorCallback;
import icl.com.yrqz.net.SysConfig;
import icl.com.yrqz.utils.ShowToast;
import icl.com.yrqz.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

public class ShenShiList extends BaseActivity{

    private ListView             lv_grid;
    private ShenShiAdpater       adpater;
    /**
     * Holds rows in the order they were parsed. The click handler indexes it by list position, so
     * it must stay in step with what was passed to adpater.loadData.
     */
    private List<AreaBean> provinceList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shengshi_list);
        setTitle("省列表");
        setBack();
        initView();
        // This runs after initView because handleResponse writes into provinceList and adpater,
        // and initView creates both.
        getAreaList();
    }



    private void initView() {
        lv_grid = (ListView) findViewById(R.id.lv_grid);
        adpater = new ShenShiAdpater(this);
        provinceList = new ArrayList<AreaBean>();

        lv_grid.setAdapter(adpater);
        lv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Blanks the saved city and district names, so that names picked under a previous
                // province are not left next to the new one.
                Utils.saveStringSP(ShenShiList.this, "yrqz", "shi","");
                Utils.saveStringSP(ShenShiList.this,"yrqz","qu","");
                // Taps made before the response has filled the list do nothing.
                if (provinceList != null && provinceList.size() > 0) {
                    Utils.saveStringSP(ShenShiList.this, "yrqz", "shenId",provinceList.get(position).getAreaId());
                    Utils.saveStringSP(ShenShiList.this, "yrqz", "sheng", provinceList.get(position).getAreaName());
                    // The next screen is started before this one finishes, so pressing back from
                    // the city list does not land here again.
                    startActivity(new Intent(ShenShiList.this, ShiList.class));
                    finish();
                }
            }
        });
    }




    public void getAreaList() {
        // No parentId is sent here, while the city and district screens filter the same endpoint
        // by the id saved one step earlier.
        OkGo.<String>get(SysConfig.getURL("area/maps.json"))
                .tag(this)
                .execute(new DialogCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call,response);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The base callback's onError runs first, then the shared handler. Nothing
                        // is added to the list, so it stays empty.
                        HttpErrorCallback.handleError(call, response, e);
                    }

                });
    }



    /**
     * 解析服务器响应数据
     * @param result 响应数据体
     * @param <T> 传入的T data的类型
     */
    @SuppressWarnings("unchecked")
    protected <T> void handleResponse(T result, Call call, Response response) {
        if (result == null) {
            // Shows a tip and leaves the list untouched.
            ShowToast.showTips("null",this);
        } else {
            Gson gson = new Gson();
            ReturnInfo info = gson.fromJson((String) result, ReturnInfo.class);
            if (info.getType().equals("success")) {
                //服务器成功返回数据
                Map<String,String> map=gson.fromJson(gson.toJson(info.getContent()),Map.class);
                if (map!=null) {
                    Set<Map.Entry<String, String>>  entrys=map.entrySet();
                    if (entrys!=null) {
                        // For example, content {"11":"A","12":"B"} adds two rows: id "11" named
                        // "A", and id "12" named "B".
                        for (final Map.Entry<String, String> item : entrys) {
                            String  key = item.getKey();
                            String value = item.getValue().toString();
                            AreaBean bean = new AreaBean();
                            bean.setAreaId(key);
                            bean.setAreaName(value);
                            provinceList.add(bean);
                        }
                    }
                    adpater.loadData(provinceList);
                }
            } else {
                // On a non-success reply the content is shown as a tip only when it is non-empty
                // text.
                if(!TextUtils.isEmpty((CharSequence) info.getContent())){
                    ShowToast.showTips((String) info.getContent(),this);
                }
            }
        }
    }

}
