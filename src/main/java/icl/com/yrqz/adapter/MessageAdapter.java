/*
 * Lists notification messages from item_msg with a title, a date and a text preview, and opens a
 * web detail screen when a row is tapped. The detail screen gets its data partly through static
 * fields on WebPathHelper, set just before startActivity, and partly through the "titlecontent"
 * extra. Message rows live in datas, which the add and set methods change, each followed by a full
 * redraw.
 */
package icl.com.yrqz.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import icl.com.yrqz.R;
import icl.com.yrqz.entity.MessageInfo;
import icl.com.yrqz.interfaces.OnItemClickListener;
import icl.com.yrqz.ui.WebPathHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter
    extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
  private List<MessageInfo> datas = new ArrayList<>();
  //定义OnItemClickListener接口变量
  private OnItemClickListener mOnItenClickListener = null;
  private Activity context;

  public MessageAdapter(Activity context) {
    this.context = context;
  }

  /**
   * 设置OnItemClickListener接口
   */
  public void setOnItemClickListener(
      OnItemClickListener mOnItemClickListener) {
    mOnItenClickListener = mOnItemClickListener;
  }

  public void clear() {
    datas.clear();
  }

  public void addAll(List<MessageInfo> list) {
    datas.addAll(list);
    notifyDataSetChanged();
  }

  /**
   * Adopts the caller's list object itself, so later add and clear calls change that list.
   */
  public void loadData(List<MessageInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void setList(List<MessageInfo> list) {
    datas = list;
    notifyDataSetChanged();
  }

  public void add(MessageInfo messageInfo) {
    datas.add(messageInfo);
    notifyDataSetChanged();
  }

  @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View contentView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_msg, parent, false);
    ViewHolder viewHolder = new ViewHolder(contentView);
    return viewHolder;
  }

  @Override public void onBindViewHolder(final ViewHolder holder, int position) {
    final MessageInfo item = datas.get(position);
    if (!TextUtils.isEmpty(item.getTitle())) {
      holder.tv_title.setText(item.getTitle());
    } else {
      holder.tv_title.setText("--");
    }
    if (!TextUtils.isEmpty(item.getDate())) {
      holder.tv_create_date.setText(item.getDate());
    } else {
      holder.tv_create_date.setText("--");
    }
    // The preview uses getText, while the detail screen receives getContent. An empty preview
    // shows the placeholder text.
    if (!TextUtils.isEmpty(item.getText())) {
      holder.tv_content.setText(item.getText());
    } else {
      holder.tv_content.setText("暂无描述");
    }
    // The listener is set again on each bind, so a recycled row opens its current message.
    holder.rl_lookdetail.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // These static fields are shared by every opener of WebPathHelper, so each tap overwrites
        // them, and they must be set before the activity starts. path is reset to empty so no
        // value from an earlier opener remains.
        WebPathHelper.title="通知详情";
        WebPathHelper.path="";
        WebPathHelper.content=item.getContent();
        Intent intent=new Intent(context,WebPathHelper.class);
        intent.putExtra("titlecontent",item.getTitle());
        context.startActivity(intent);
      }
    });
  }

  @Override public int getItemCount() {
    return datas.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView tv_title;
    TextView tv_create_date;
    TextView tv_content;
    RelativeLayout rl_lookdetail;

    public ViewHolder(View itemView) {
      super(itemView);
      tv_title = (TextView) itemView.findViewById(R.id.tv_title);
      tv_create_date = (TextView) itemView.findViewById(R.id.tv_create_date);
      tv_content = (TextView) itemView.findViewById(R.id.tv_content);
      rl_lookdetail = (RelativeLayout)itemView.findViewById(R.id.rl_lookdetail);
    }
  }
}
