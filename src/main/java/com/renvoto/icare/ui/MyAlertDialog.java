/*
 * Wraps an Android Dialog around one inflated layout. builder() must run first, because every
 * setter uses the views it looks up and show() uses the dialog it creates. Both buttons and the
 * divider start hidden. Each button appears when it is set, and the divider appears once both are
 * set.
 */
package com.renvoto.icare.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvoto.icare.R;

/**
 * Dialog over the toast_view_alertdialog layout, set up in chained calls:
 * new MyAlertDialog(context).builder().setTitle(...).setView(...).setNegativeButton(...), then
 * show(). A button runs its listener and then closes the dialog.
 */
public class MyAlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout dialog_Group;
    private Button btn_neg;
    private Button btn_pos;
    private ImageView img_line;

    /**
     * Only stores the context; nothing is inflated until builder() runs.
     */
    public MyAlertDialog(Context context) {
        this.context = context;
    }

    public MyAlertDialog builder() {
        // The view is inflated with no parent because the Dialog becomes its container in
        // setContentView.
        View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        dialog_Group = (LinearLayout) view.findViewById(R.id.dialog_Group);
        btn_neg = (Button) view.findViewById(R.id.btn_neg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        // 按钮设置后才显示
        btn_neg.setVisibility(View.GONE);
        btn_pos.setVisibility(View.GONE);
        img_line.setVisibility(View.GONE);

        dialog = new Dialog(context);
        // The layout has its own title, so the window's title bar is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    // 把自定义的view放进对话框中间
    public MyAlertDialog setView(View view) {
        // addView appends, so calling setView twice stacks both views in the middle area.
        dialog_Group.addView(view);
        dialog_Group.setVisibility(View.VISIBLE);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btn_pos, text, listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btn_neg, text, listener);
        return this;
    }

    /**
     * listener must not be null, because the wrapper calls it unconditionally on every click.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs while the dialog is still showing, so it can still
                // read views placed with setView.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        // Checked after each button is set, so the divider appears whichever of the two buttons is
        // set second.
        showLine();
    }

    // 两个按钮都显示时才显示中间的分隔线
    private void showLine() {
        if (btn_neg.getVisibility() == View.VISIBLE && btn_pos.getVisibility() == View.VISIBLE) {
            img_line.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        dialog.show();
    }
}
