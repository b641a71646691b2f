/*
 * Lists the user's loan products from item_product_my, showing image, name, apply date and amount
 * range for each ProductInfo. It reads different ProductInfo getters from the home list
 * (getProductImg, getProductName, getMinAmount and so on) on the same entity type. Rows come from
 * datas: add and addAll extend it, and loadData and setList replace it, each followed by a full
 * redraw.
 */
package icl.com.yrqz.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import icl.com.yrqz.R;
import icl.com.yrqz.entity.ProductInfo;
import icl.com.yrqz.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LoanMyAdapter
    extends RecyclerView.Adapter<LoanMyAdapter.ViewHolder> {
  private List<ProductInfo> datas = new ArrayList<>();
  //定义OnItemClickListener接口变量
  private OnItemClickListener mOnItenClickListener = null;
  private Activity context;

  public LoanMyAdapter(Activity context) {
    this.context = context;
  }

  /**
   * 设置OnItemClickListener接口
   */
  public void setOnItemClickListener(
      OnItemClickListener mOnItemClickListener) {
    mOnItenClickListener = mOnItemClickListener;
  }

  /**
   * Clears the rows without notifying; a following addAll or add triggers the redraw.
   */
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
        .inflate(R.layout.item_product_my, parent, false);
    ViewHolder viewHolder = new ViewHolder(contentView);
    return viewHolder;
  }

  @Override public void onBindViewHolder(final ViewHolder holder, int position) {
    final ProductInfo info = datas.get(position);
    if (!TextUtils.isEmpty(info.getProductImg())) {
      // A relative path starting with "/upload" gets the server host prepended and is stored back
      // on the item, so a rebind does not add the prefix twice.
      if (info.getProductImg().indexOf("/upload") == 0) {
        info.setProductImg("https://www.loanhost.example" + info.getProductImg());
      }
      holder.iv_photo.setBackground(null);
      // Loads the image through Glide, tied to the hosting activity's lifecycle, without the
      // rounded-corner helper used on the home list.
      Glide.with(context).load(info.getProductImg()).into(holder.iv_photo);
    } else {
      // With no image, this clears the view's pending request and old picture so the recycled row
      // shows none.
      Glide.clear(holder.iv_photo);
    }
    if (!TextUtils.isEmpty(info.getProductName())) {
      holder.tv_title.setText(info.getProductName());
    } else {
      holder.tv_title.setText("--");
    }
    if (!TextUtils.isEmpty(info.getApplyDate())) {
      holder.tv_date.setText(info.getApplyDate());
    } else {
      holder.tv_date.setText("--");
    }
    // Each present end gets a yuan sign. 1000 and 5000 give "￥1000-￥5000"; a missing min gives
    // "-￥5000"; a missing max gives "￥1000-".
    String amount = "";
    if (info.getMinAmount() != null) {
      amount = amount + "￥" + info.getMinAmount().intValue() + "-";
    } else {
      amount = amount + "-";
    }
    if (info.getMaxAmount() != null) {
      amount = amount + "￥" + info.getMaxAmount().intValue();
    }
    holder.tv_amount.setText(amount);
  }

  @Override public int getItemCount() {
    return datas.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView iv_photo;
    TextView tv_title;
    TextView tv_date;
    TextView tv_amount;
    LinearLayout ll_lookdetail;

    public ViewHolder(View itemView) {
      super(itemView);
      iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
      tv_title = (TextView) itemView.findViewById(R.id.tv_title);
      tv_date = (TextView) itemView.findViewById(R.id.tv_date);
      tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
      ll_lookdetail = (LinearLayout) itemView.findViewById(R.id.ll_lookdetail);
    }
  }
}
