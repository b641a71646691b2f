/*
 * Draws the loan category tabs from item_loan_type and tracks the selected one in currentCheck. A
 * tap on a row records the chosen index and category id in the static Constant fields and repaints
 * every tab so only the chosen one is highlighted. It then sends the "com.transaction.list"
 * broadcast. The static fields are set before the broadcast, so anything handling it already sees
 * the new selection there.
 */
package icl.com.yrqz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import icl.com.yrqz.R;
import icl.com.yrqz.base.Constant;
import icl.com.yrqz.entity.CategoryInfo;
import icl.com.yrqz.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LoanTypeAdapter
    extends RecyclerView.Adapter<LoanTypeAdapter.ViewHolder> {
  private List<CategoryInfo> datas = new ArrayList<>();
  //定义OnItemClickListener接口变量
  private OnItemClickListener mOnItenClickListener = null;
  /**
   * Index of the highlighted tab. It starts at 0, so the first category is highlighted before any
   * tap.
   */
  private int currentCheck = 0;
  private Activity context;

  public LoanTypeAdapter(Activity context) {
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
   * Sets the highlighted index and rebinds all rows, which moves the highlight. The position is
   * not range-checked.
   */
  public void setcheck(int position) {
    currentCheck = position;
    notifyDataSetChanged();
  }

  public void clear() {
    datas.clear();
  }

  public void addAll(List<CategoryInfo> list) {
    datas.addAll(list);
    notifyDataSetChanged();
  }

  public void loadData(List<CategoryInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void add(CategoryInfo categoryInfo) {
    datas.add(categoryInfo);
    notifyDataSetChanged();
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View contentView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_loan_type, parent, false);
    ViewHolder viewHolder = new ViewHolder(contentView);
    return viewHolder;
  }

  @Override public void onBindViewHolder(final ViewHolder holder, final int position) {
    final CategoryInfo info = datas.get(position);
    // The selected tab gets a visible indicator, orange text and an orange bottom line. Other tabs
    // hide the indicator with INVISIBLE, so it keeps its space and the row does not shift.
    if (currentCheck == position) {
      holder.tv_line.setVisibility(View.VISIBLE);
      holder.tv_name.setTextColor(Color.parseColor("#FF6600"));
      holder.tv_line_bottem.setBackgroundColor(Color.parseColor("#FF6600"));
    } else {
      holder.tv_line.setVisibility(View.INVISIBLE);
      holder.tv_name.setTextColor(Color.parseColor("#333333"));
      holder.tv_line_bottem.setBackgroundColor(Color.parseColor("#F0F4F8"));
    }
    if (!TextUtils.isEmpty(info.getName())) {
      holder.tv_name.setText(info.getName());
    } else {
      holder.tv_name.setText("");
    }
    // The row's position is stored as its tag at bind time and read back on click. Rebinding after
    // each notify keeps the tag current.
    holder.ll_checked.setTag(position);
    holder.ll_checked.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Constant.isClick=true;
        int index=Integer.parseInt(v.getTag().toString());
        Constant.categoryPosition=index;
        Constant.id=datas.get(index).getId();
        // For example, tapping the third tab sets categoryPosition to 2 and id to that category's
        // id, and resets categoryReloads to 0 before the broadcast.
        Constant.categoryReloads=0;
        setcheck(index);
        notifyDataSetChanged();
        context.sendBroadcast(new Intent("com.transaction.list"));
      }
    });
  }

  @Override public int getItemCount() {
    return datas.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView tv_name;
    TextView tv_line;
    TextView tv_line_bottem;
    LinearLayout ll_checked;

    public ViewHolder(View itemView) {
      super(itemView);
      tv_name = (TextView) itemView.findViewById(R.id.tv_name);
      tv_line = (TextView) itemView.findViewById(R.id.tv_line);
      tv_line_bottem = (TextView) itemView.findViewById(R.id.tv_line_bottem);
      ll_checked = (LinearLayout) itemView.findViewById(R.id.ll_checked);
    }
  }
}
