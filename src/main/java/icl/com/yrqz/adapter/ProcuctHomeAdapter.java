package icl.com.yrqz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.ProductInfo;
import icl.com.yrqz.ui.LoanDetail;
import icl.com.yrqz.ui.LoginActivity;
import icl.com.yrqz.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/** 首页产品列表（行布局与 LoanAdapter 相同） */
public class ProcuctHomeAdapter extends BaseAdapter {
    private List<ProductInfo> datas = new ArrayList<>();
    private final Activity context;

    public ProcuctHomeAdapter(Activity context) {
        this.context = context;
    }

    public void setList(List<ProductInfo> list) {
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
            convertView = View.inflate(context, R.layout.item_product_home, null);
        }
        final ProductInfo item = datas.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(item.getProduct_name()) ? "--" : item.getProduct_name());
        ((TextView) convertView.findViewById(R.id.tv_rate)).setText(item.getMinDayRate() != null ? item.getMinDayRate() + "%" : "--");
        String period = TextUtils.isEmpty(item.getMin()) ? "" : item.getMin();
        if (!TextUtils.isEmpty(item.getMax())) period = period + "-" + item.getMax();
        ((TextView) convertView.findViewById(R.id.tv_period)).setText(period);
        String amount = (item.getMin_amount() != null ? item.getMin_amount().intValue() : "") + "-"
                + (item.getMax_amount() != null ? item.getMax_amount().intValue() + "元" : "");
        ((TextView) convertView.findViewById(R.id.tv_amount)).setText(amount);
        ((TextView) convertView.findViewById(R.id.tv_speed)).setText(TextUtils.isEmpty(item.getPend()) ? "--" : item.getPend());
        ((TextView) convertView.findViewById(R.id.tv_person_num)).setText((item.getApplyNumber() == null ? 0 : item.getApplyNumber()) + "人");
        ImageView iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
        if (!TextUtils.isEmpty(item.getProduct_logo())) {
            if (item.getProduct_logo().indexOf("/upload") == 0) {
                item.setProduct_logo("http://www.loanhost.example" + item.getProduct_logo());
            }
            GlideUtils.LoadCornerImage(context, item.getProduct_logo(), iv_photo);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constant.isLogin) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    Intent intent = new Intent(context, LoanDetail.class);
                    intent.putExtra("productname", item.getProduct_name());
                    intent.putExtra("productId", item.getId());
                    intent.putExtra("productInfo", new Gson().toJson(item));
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }
}
