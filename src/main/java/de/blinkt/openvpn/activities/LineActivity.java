/*
 * Lets the user pick a line in two steps: first a province built from GlobalData.areaItemList,
 * then one of the lines that belong to that province. getProList groups the global list by
 * province, with an empty province shown as "全国". It restores the last chosen province from
 * GlobalData.curSelectProvinceIndex and calls updateLine, which rebuilds the right-hand list
 * whenever a province is tapped. Tapping a working line closes the screen with a result code for
 * the caller, while a line with status "0" only shows a toast.
 */
package de.blinkt.openvpn.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import de.blinkt.openvpn.GlobalData;
import de.blinkt.openvpn.R;
import de.blinkt.openvpn.adapter.AreaAdapter;
import de.blinkt.openvpn.adapter.AreaProAdapter;
import de.blinkt.openvpn.entity.AreaItem;
import de.blinkt.openvpn.entity.AreaProItem;

import java.util.ArrayList;
import java.util.List;

public class LineActivity extends BaseActivity {

    RecyclerView rvPro,rvArea;
    AreaProAdapter areaProAdapter;
    AreaAdapter areaAdapter;
    /**
     * Backing list of the province adapter; it is cleared and refilled in place and the adapter is
     * notified, so this list object must stay the one given to the adapter.
     */
    List<AreaProItem> areaProItemList = new ArrayList<>();
    /**
     * Holds only the lines of the selected province; each item's lineIndex is its position in
     * GlobalData.areaItemList, which differs from its position here.
     */
    List<AreaItem> areaItemList = new ArrayList<>();
    /**
     * Position in areaProItemList of the highlighted province; updateLine indexes with it, so it
     * must lie within that list's bounds.
     */
    int selectProIndex=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("线路");

        rvPro = findViewById(R.id.rvPro);
        areaProAdapter=new AreaProAdapter(areaProItemList);
        rvPro.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rvPro.setAdapter(areaProAdapter);
        areaProAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                selectProIndex=position;
                updateLine();
            }
        });

        rvArea = findViewById(R.id.rvArea);
        rvArea.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        areaAdapter=new AreaAdapter(areaItemList);
        rvArea.setAdapter(areaAdapter);
        areaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Result 1 means the stored selection was not changed; it stays 1 when the tapped
                // line has the same host as the current selection.
                int resCode=1;
                boolean faulty=TextUtils.equals(areaItemList.get(position).getStatus(),"0");
                // A tap on the already selected host stores nothing, but if that line is not
                // faulty the screen still closes with result 1.
                if(GlobalData.curSelectLAreaItem!=null&&TextUtils.equals(GlobalData.curSelectLAreaItem.getHost(),areaItemList.get(position).getHost())){

                }else if(!faulty){
                    //选择的线路
                    GlobalData.curSelectLineIndex = areaItemList.get(position).getLineIndex();
                    GlobalData.curSelectLAreaItem = GlobalData.areaItemList.get(areaItemList.get(position).getLineIndex());
                    GlobalData.curSelectProvinceIndex = selectProIndex;
                    // The city index is the position inside the province list; updateLine compares
                    // it with its own per-province counter to restore the highlight.
                    GlobalData.curSelectCityIndex = position;
                    // Only the province index is persisted here; the line itself lives in
                    // GlobalData fields.
                    GlobalData.saveData(LineActivity.this,"selectProvinceIndex", selectProIndex);
                    resCode=16;
                }

                if(faulty){
                    Toast.makeText(getApplicationContext(),"当前线路故障，请选择其他线路",Toast.LENGTH_SHORT).show();
                }else{
                    setResult(resCode);
                    finish();
                }

            }
        });
        // Must run after both adapters exist, because getProList and updateLine notify them and
        // scroll rvPro.
        getProList();
    }
    //获取省份列表
    private void getProList(){
        areaProItemList.clear();
        for (int i=0;i< GlobalData.areaItemList.size();i++){
            //遍历线路列表
            String proName=GlobalData.areaItemList.get(i).getProvince();
            // The same empty-to-"全国" mapping is repeated in updateLine, so the two name
            // comparisons must stay in step.
            if(proName.isEmpty()){
                proName="全国";
            }
            boolean isAdd=true;
            //遍历省份列表
            for (AreaProItem proItem:areaProItemList){
                if(TextUtils.equals(proItem.getName(),proName)){
                    isAdd=false;
                    break;
                }
            }
            if(isAdd){
                AreaProItem item=new AreaProItem();
                // Only the entry built from global index 0 starts selected; updateLine resets
                // every flag straight afterwards anyway.
                item.setSelect(i==0);
                item.setName(proName);
                areaProItemList.add(item);
            }
        }
        areaProAdapter.notifyDataSetChanged();
        // The saved province index is used as is, so updateLine needs the global list to yield
        // more provinces than this index.
        selectProIndex=GlobalData.curSelectProvinceIndex;
        updateLine();
    }
    //更新选择省份的线路
    private void updateLine(){
        //更新省份选择
        for (AreaProItem item:areaProItemList){
            item.setSelect(false);
        }
        areaProItemList.get(selectProIndex).setSelect(true);
        areaProAdapter.notifyDataSetChanged();
        rvPro.scrollToPosition(selectProIndex);
        areaItemList.clear();
        // Counts the matches inside the province, so it equals the position each new item gets in
        // areaItemList.
        int lineIndex=0;
        //遍历线路列表
        for (int i=0;i< GlobalData.areaItemList.size();i++){
            String proName=GlobalData.areaItemList.get(i).getProvince();
            if(proName.isEmpty()){
                proName="全国";
            }
            if(TextUtils.equals(areaProItemList.get(selectProIndex).getName(),proName)){
                AreaItem item=new AreaItem();
                item.setLineIndex(i);
                item.setName(GlobalData.areaItemList.get(i).getName());
                item.setName2(GlobalData.areaItemList.get(i).getName2());
                item.setStatus(GlobalData.areaItemList.get(i).getStatus());
                item.setHost(GlobalData.areaItemList.get(i).getHost());
                // Highlights a line only in the province saved in GlobalData. For example, with
                // saved province 2 and city 1, the second matching line of province 2 is
                // highlighted, and no line is highlighted in any other province.
                item.setSelect(selectProIndex==GlobalData.curSelectProvinceIndex&&GlobalData.curSelectCityIndex==lineIndex);
                areaItemList.add(item);
                lineIndex++;
            }
        }
        areaAdapter.notifyDataSetChanged();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow closes the screen without setting a result.
        if(item.getItemId() == android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
