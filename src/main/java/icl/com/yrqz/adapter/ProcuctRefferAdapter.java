/*
 * Lists loan categories in a ListView, one name per row in the item_name layout. Tapping a row
 * stores that category's id in the shared Constant.id and then opens the LoanList screen, so the
 * id is in place before the new screen starts.
 */
package icl.com.yrqz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.RefferInfo;
import icl.com.yrqz.ui.LoanList;

import java.util.ArrayList;
import java.util.List;

/** 推荐页的贷款分类列表，点一项进入该分类的产品列表 */
public class ProcuctRefferAdapter extends BaseAdapter {
    private List<RefferInfo> datas = new ArrayList<>();
    private final Activity context;

    public ProcuctRefferAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<RefferInfo> list) {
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
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_name, null);
        }
        // Final so the click listener captures this row's item; each bind installs a new listener,
        // so a recycled view always opens the item it last showed.
        final RefferInfo item = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before startActivity so the chosen id is already in Constant when
                // LoanList is launched.
                Constant.id = item.getId();
                context.startActivity(new Intent(context, LoanList.class));
            }
        });
        return convertView;
    }
}
