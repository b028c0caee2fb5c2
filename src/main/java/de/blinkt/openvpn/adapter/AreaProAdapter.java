/*
 * Binds each AreaProItem into the item_area_pro row, showing its name and colouring the row from
 * its selection flag: selected rows get white text on the accent colour, others textColor1 text on
 * white.
 */
package de.blinkt.openvpn.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.entity.AreaProItem;

import java.util.List;

public class AreaProAdapter extends BaseQuickAdapter<AreaProItem, BaseViewHolder> {

    public AreaProAdapter(List<AreaProItem> areaProItemList) {
        super(R.layout.item_area_pro, areaProItemList);
    }

    @Override
    protected void convert(BaseViewHolder holder, AreaProItem areaProItem) {
        Context context = holder.itemView.getContext();
        holder.setText(R.id.txtName, areaProItem.getName());
        // Both branches set text and background because rows are recycled; colouring only the
        // selected case would leave stale accent colours on rows reused for unselected items.
        if (areaProItem.isSelect()) {
            holder.setTextColor(R.id.txtName, context.getResources().getColor(R.color.white));
            holder.setBackgroundColor(R.id.layoutArea, context.getResources().getColor(R.color.accent));
        } else {
            holder.setTextColor(R.id.txtName, context.getResources().getColor(R.color.textColor1));
            holder.setBackgroundColor(R.id.layoutArea, context.getResources().getColor(R.color.white));
        }
    }
}
