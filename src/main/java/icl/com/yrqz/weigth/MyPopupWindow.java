package icl.com.yrqz.weigth;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import icl.com.yrqz.R;

/** 底部弹出的两个选项（如 相册 / 拍照）加取消 */
public class MyPopupWindow {
    // 不继承 PopupWindow：它的 showAtLocation(IBinder,...) 会让 showAtLocation(findViewById(..),...) 有歧义
    private final PopupWindow pop;

    public MyPopupWindow(Activity context, View.OnClickListener itemsOnClick, String one, String two) {
        View v = View.inflate(context, R.layout.pop_select, null);
        pop = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop.setBackgroundDrawable(new ColorDrawable(0x80000000));
        Button btnOne = (Button) v.findViewById(R.id.btn_one);
        Button btnTwo = (Button) v.findViewById(R.id.btn_two);
        btnOne.setText(one);
        btnTwo.setText(two);
        btnOne.setOnClickListener(itemsOnClick);
        btnTwo.setOnClickListener(itemsOnClick);
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        pop.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        pop.dismiss();
    }
}
