/*
 * Binds each AreaItem into the item_area row of a BaseQuickAdapter list, filling two text fields
 * from the item's names and choosing a status icon and label from its numeric status string.
 */
package de.blinkt.openvpn.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.entity.AreaItem;

import java.util.List;

public class AreaAdapter extends BaseQuickAdapter<AreaItem, BaseViewHolder> {

    public AreaAdapter(List<AreaItem> areaItemList) {
        super(R.layout.item_area, areaItemList);
    }

    @Override
    protected void convert(BaseViewHolder holder, AreaItem areaItem) {
        holder.setText(R.id.txtName, areaItem.getName());
        holder.setText(R.id.txtDesc, areaItem.getName2());
        try {
            // Status arrives as a string, so a null or non-numeric value throws here and is only
            // logged; the row's icon and label are then left as the recycled view last showed
            // them.
            int status = Integer.parseInt(areaItem.getStatus());
            if (status == 0) {
                holder.setImageResource(R.id.imgStatus, R.mipmap.guzhang);
                holder.setText(R.id.txtStatus, "故障");
            } else if (status == 2 || status == 3) {
                holder.setImageResource(R.id.imgStatus, R.mipmap.yongji);
                holder.setText(R.id.txtStatus, "拥挤");
            } else {
                holder.setImageResource(R.id.imgStatus, R.mipmap.normal);
                holder.setText(R.id.txtStatus, "正常");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
