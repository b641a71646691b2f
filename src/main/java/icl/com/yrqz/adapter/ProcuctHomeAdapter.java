/*
 * ListView adapter for home page products that hands row creation and binding to a LoanAdapter, so
 * rows share that adapter's layout and click handling. setList gives both adapters the same list,
 * which keeps positions aligned between them.
 */
package icl.com.yrqz.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import icl.com.yrqz.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

/** 首页产品列表：ListView 里用 LoanAdapter 的行（同一布局、显示与点击） */
public class ProcuctHomeAdapter extends BaseAdapter {
    private List<ProductInfo> datas = new ArrayList<>();
    private final LoanAdapter rows;

    public ProcuctHomeAdapter(Activity context) {
        rows = new LoanAdapter(context);
    }

    public void setList(List<ProductInfo> list) {
        datas = list;
        rows.setList(list);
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
        // A recycled row carries its LoanAdapter.ViewHolder as its view tag, set just below, so a
        // non-null convertView is rebound without inflating again.
        LoanAdapter.ViewHolder holder = convertView == null
                ? rows.onCreateViewHolder(parent, 0) : (LoanAdapter.ViewHolder) convertView.getTag();
        holder.itemView.setTag(holder);
        rows.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
