/*
 * Shows a points history in a RecyclerView, one row per IntegralInfo inflated from item_integral,
 * with a title, a signed score, a labelled date and a status. The rows come from datas: add and
 * addAll append to it, loadData and setList swap it for another list, and each of these then
 * redraws. getItemCount reads the size of the same list. onBindViewHolder resets the score and
 * date views first and then fills them by the entry's type, so a recycled row never shows a stale
 * value.
 */
package icl.com.yrqz.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import icl.com.yrqz.R;
import icl.com.yrqz.entity.IntegralInfo;
import icl.com.yrqz.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class IntegralAdapter
    extends RecyclerView.Adapter<IntegralAdapter.ViewHolder> {
  /**
   * Backing list for the rows. loadData and setList store the caller's own list here, so later add
   * or clear calls change that list too. A null list makes getItemCount throw.
   */
  private List<IntegralInfo> datas = new ArrayList<>();
  //定义OnItemClickListener接口变量
  private OnItemClickListener mOnItenClickListener = null;
  private int currentCheck = 0;
  private Activity context;

  public IntegralAdapter(Activity context) {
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

  /**
   * Empties the list without sending a change notification, so the rows on screen change only at
   * the next add, addAll, loadData or setList.
   */
  public void clear() {
    datas.clear();
  }

  public void addAll(List<IntegralInfo> list) {
    datas.addAll(list);
    notifyDataSetChanged();
  }

  public void loadData(List<IntegralInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void setList(List<IntegralInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void add(IntegralInfo integralInfo) {
    datas.add(integralInfo);
    notifyDataSetChanged();
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View contentView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_integral, parent, false);
    ViewHolder viewHolder = new ViewHolder(contentView);
    return viewHolder;
  }

  @Override public void onBindViewHolder(final ViewHolder holder, int position) {
    final IntegralInfo info = datas.get(position);
    if (!TextUtils.isEmpty(info.getTitle())) {
      holder.tv_title.setText(info.getTitle());
    } else {
      holder.tv_title.setText("--");
    }
    // 类型缺失或未知时不留上一条的数值
    holder.tv_integralchange.setTextColor(context.getResources().getColor(R.color.text_san));
    holder.tv_integralchange.setText("--");
    holder.tv_create_date.setText("--");
    if (!TextUtils.isEmpty(info.getType())) {
      // The type match is exact and case-sensitive. For example, "income" with score 20 shows
      // "+20分" in the main colour, with the date under the reward label. Any other non-empty type
      // keeps the reset "--" values.
      if (info.getType().equals("income")) {
        holder.tv_integralchange.setTextColor(context.getResources().getColor(R.color.main_color));
        holder.tv_integralchange.setText("+"+ info.getScore()+ "分");
        if (!TextUtils.isEmpty(info.getDate())) {
          holder.tv_create_date.setText("奖励时间  "+info.getDate());
        } else {
          holder.tv_create_date.setText("奖励时间  --");
        }
      } else if (info.getType().equals("disburse")) {
        holder.tv_integralchange.setTextColor(context.getResources().getColor(R.color.text_san));
        holder.tv_integralchange.setText("-"+info.getScore()+"分");
        if (!TextUtils.isEmpty(info.getDate())) {
          holder.tv_create_date.setText("使用时间  "+info.getDate());
        } else {
          holder.tv_create_date.setText("使用时间  --");
        }
      }
    } else {
      holder.tv_integralchange.setText("--");
    }
    if (!TextUtils.isEmpty(info.getStatus())) {
      holder.tv_status.setText(info.getStatus());
    } else {
      holder.tv_status.setText("--");
    }
  }

  @Override public int getItemCount() {
    return datas.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView tv_title;
    TextView tv_status;
    TextView tv_create_date;
    TextView tv_integralchange;

    public ViewHolder(View itemView) {
      super(itemView);
      tv_title = (TextView) itemView.findViewById(R.id.tv_title);
      tv_status = (TextView) itemView.findViewById(R.id.tv_status);
      tv_create_date = (TextView) itemView.findViewById(R.id.tv_create_date);
      tv_integralchange = (TextView)itemView.findViewById(R.id.tv_integralchange);
    }
  }
}
