/*
 * ListView adapter for province, city or district names. loadData replaces the whole list and
 * refreshes, and each row shows one AreaBean's area name.
 */
package icl.com.yrqz.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import icl.com.yrqz.R;
import icl.com.yrqz.entity.AreaBean;

import java.util.ArrayList;
import java.util.List;

/** 省 / 市 / 区列表 */
public class ShenShiAdpater extends BaseAdapter {
    private List<AreaBean> datas = new ArrayList<>();
    private final Activity context;

    public ShenShiAdpater(Activity context) {
        this.context = context;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it appear after the next
     * refresh.
     */
    public void loadData(List<AreaBean> list) {
        datas = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is offered; a recycled view just gets its text
        // replaced.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_name, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(datas.get(position).getAreaName());
        return convertView;
    }
}
