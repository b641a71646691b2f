/*
 * Lists invitation records in a RecyclerView, one row per IntvitationInfo inflated from
 * item_invitation_record, showing mobile, date and status. The datas list feeds both getItemCount
 * and onBindViewHolder. add and addAll append to it, loadData and setList swap it for the caller's
 * list, and each is followed by a full redraw. Every empty or null field is shown as "--", so a
 * recycled row keeps nothing from its previous item.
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
import icl.com.yrqz.entity.IntvitationInfo;
import icl.com.yrqz.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class InvitationRecordAdapter
    extends RecyclerView.Adapter<InvitationRecordAdapter.ViewHolder> {
  private List<IntvitationInfo> datas = new ArrayList<>();
  //定义OnItemClickListener接口变量
  private OnItemClickListener mOnItenClickListener = null;
  private int currentCheck = 0;
  private Activity context;

  public InvitationRecordAdapter(Activity context) {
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
   * Clears the rows without notifying, so the screen still shows the old rows until the next call
   * that notifies.
   */
  public void clear() {
    datas.clear();
  }

  public void addAll(List<IntvitationInfo> list) {
    datas.addAll(list);
    notifyDataSetChanged();
  }

  /**
   * Keeps a reference to the given list rather than copying it. A null argument makes getItemCount
   * throw on the next layout.
   */
  public void loadData(List<IntvitationInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void setList(List<IntvitationInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void add(IntvitationInfo intvitationInfo) {
    datas.add(intvitationInfo);
    notifyDataSetChanged();
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View contentView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_invitation_record, parent, false);
    ViewHolder viewHolder = new ViewHolder(contentView);
    return viewHolder;
  }

  @Override public void onBindViewHolder(final ViewHolder holder, int position) {
    // Each branch below sets its view in both cases, because holders are reused across positions.
    final IntvitationInfo info = datas.get(position);
    if (!TextUtils.isEmpty(info.getMobile())) {
      holder.tv_mobile.setText(info.getMobile());
    } else {
      holder.tv_mobile.setText("--");
    }
    if (!TextUtils.isEmpty(info.getDate())) {
      holder.tv_date.setText(info.getDate());
    } else {
      holder.tv_date.setText("--");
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
    TextView tv_mobile;
    TextView tv_date;
    TextView tv_status;

    public ViewHolder(View itemView) {
      super(itemView);
      tv_mobile = (TextView) itemView.findViewById(R.id.tv_mobile);
      tv_date = (TextView) itemView.findViewById(R.id.tv_date);
      tv_status = (TextView) itemView.findViewById(R.id.tv_status);
    }
  }
}
