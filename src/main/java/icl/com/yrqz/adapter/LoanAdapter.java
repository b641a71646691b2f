/*
 * Renders loan products as cards from item_product_home and opens the login screen or the product
 * detail screen when a card's detail area is tapped. onBindViewHolder turns each ProductInfo field
 * into text with "--" fallbacks and builds the term and amount ranges from their optional ends. It
 * then loads the logo through GlideUtils. The tap handler reads the shared Constant.isLogin flag
 * at click time, not at bind time, so a login made after the list is shown takes effect without a
 * rebind.
 */
package icl.com.yrqz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.ProductInfo;
import icl.com.yrqz.interfaces.OnItemClickListener;
import icl.com.yrqz.ui.LoanDetail;
import icl.com.yrqz.ui.LoginActivity;
import icl.com.yrqz.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class LoanAdapter
    extends RecyclerView.Adapter<LoanAdapter.ViewHolder> {
  private List<ProductInfo> datas = new ArrayList<>();
  //定义OnItemClickListener接口变量
  private OnItemClickListener mOnItenClickListener = null;
  private int currentCheck = 0;
  private Activity context;

  public LoanAdapter(Activity context) {
    this.context = context;
  }

  /**
   * 设置OnItemClickListener接口
   */
  public void setOnItemClickListener(
      OnItemClickListener mOnItemClickListener) {
    mOnItenClickListener = mOnItemClickListener;
  }

  public void setcheck(int position) {
    currentCheck = position;
    notifyDataSetChanged();
  }

  public void clear() {
    datas.clear();
  }

  public void addAll(List<ProductInfo> list) {
    datas.addAll(list);
    notifyDataSetChanged();
  }

  public void loadData(List<ProductInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void setList(List<ProductInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void add(ProductInfo productInfo) {
    datas.add(productInfo);
    notifyDataSetChanged();
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View contentView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_product_home, parent, false);
    ViewHolder viewHolder = new ViewHolder(contentView);
    return viewHolder;
  }

  @Override public void onBindViewHolder(final ViewHolder holder, int position) {
    final ProductInfo item = datas.get(position);
    if (!TextUtils.isEmpty(item.getProduct_name())) {
      holder.tv_title.setText(item.getProduct_name());
    } else {
      holder.tv_title.setText("--");
    }
    // The rate is appended as is, so a value printing as 0.05 shows as "0.05%".
    if (item.getMinDayRate() != null) {
      holder.tv_rate.setText(item.getMinDayRate() + "%");
    } else {
      holder.tv_rate.setText("--");
    }
    // The term range is built from optional ends. Min "7" and max "30" give "7-30"; only a max
    // gives "-30"; only a min gives "7"; neither gives an empty label.
    String period = "";
    if (!TextUtils.isEmpty(item.getMin())) {
      period = item.getMin();
    }
    if (!TextUtils.isEmpty(item.getMax())) {
      period = period + "-" + item.getMax();
    }
    holder.tv_period.setText(period);
    // Min 1000 and max 5000 give "1000-5000元". A missing min gives "-5000元" and a missing max
    // gives "1000-". intValue drops any fraction, so 1500.9 shows as 1500.
    String amount = "";
    if (item.getMin_amount() != null) {
      amount = amount + item.getMin_amount().intValue() + "-";
    } else {
      amount = amount + "-";
    }
    if (item.getMax_amount() != null) {
      amount = amount + item.getMax_amount().intValue() + "元";
    }
    holder.tv_amount.setText(amount);
    if (!TextUtils.isEmpty(item.getPend())) {
      holder.tv_speed.setText(item.getPend());
    } else {
      holder.tv_speed.setText("--");
    }
    if (item.getApplyNumber() != null) {
      holder.tv_person_num.setText(Html.fromHtml(item.getApplyNumber() + "人"));
    } else {
      holder.tv_person_num.setText(Html.fromHtml("0人"));
    }
    if (!TextUtils.isEmpty(item.getProduct_logo())) {
      // A logo path starting with "/upload" is made absolute by prefixing the server host and is
      // written back into the item. Later binds therefore see the full URL and skip the prefix,
      // and the JSON sent to the detail screen carries it too.
      if (item.getProduct_logo().indexOf("/upload") == 0) {
        item.setProduct_logo("https://www.loanhost.example" + item.getProduct_logo());
      }
      // Removes the row background before the rounded image loads into the view.
      holder.iv_photo.setBackground(null);
      GlideUtils.LoadCornerImage(context,item.getProduct_logo(),holder.iv_photo);
    } else {
      // Clears any request or image left on this recycled view, so a product without a logo does
      // not show another product's logo.
      Glide.clear(holder.iv_photo);
    }
    holder.ll_lookdetail.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // When not logged in, this goes to the login screen and passes nothing about the product.
        if (!Constant.isLogin) {
          context.startActivity(new Intent(context, LoginActivity.class));
        } else {
          Intent intent = new Intent(context, LoanDetail.class);
          intent.putExtra("productname", item.getProduct_name());
          intent.putExtra("productId", item.getId());
          // The whole item is serialized with Gson into a string extra, alongside its name and id
          // as separate extras.
          String productInfo=new Gson().toJson(item);
          intent.putExtra("productInfo",productInfo);
          context.startActivity(intent);
        }
      }
    });
  }

  @Override public int getItemCount() {
    return datas.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView iv_photo;
    TextView tv_title;
    TextView tv_description;
    TextView tv_rate;
    TextView tv_period;
    TextView tv_amount;
    TextView tv_speed;
    TextView tv_person_num;
    TextView tv_apply;
    LinearLayout ll_lookdetail;

    public ViewHolder(View itemView) {
      super(itemView);
      iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
      tv_title = (TextView) itemView.findViewById(R.id.tv_title);
      tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
      tv_rate = (TextView) itemView.findViewById(R.id.tv_rate);
      tv_period = (TextView) itemView.findViewById(R.id.tv_period);
      tv_speed = (TextView) itemView.findViewById(R.id.tv_speed);
      tv_person_num = (TextView) itemView.findViewById(R.id.tv_person_num);
      tv_apply = (TextView) itemView.findViewById(R.id.tv_apply);
      ll_lookdetail = (LinearLayout)itemView.findViewById(R.id.ll_lookdetail);
    }
  }
}
