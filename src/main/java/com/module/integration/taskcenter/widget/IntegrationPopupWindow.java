/*
 * Shows a full-screen popup that reports a completed task's rewards. The constructor inflates the
 * layout into a PopupWindow from WindowUtil and wires the close button, the confirm button and the
 * whole content view to onClick. show then fills the money and experience rows and the title
 * before displaying the window centered. Every click dismisses the popup, and the confirm button
 * also opens the integration web page. A nested span class draws text vertically centered within
 * its line.
 */
package com.module.integration.taskcenter.widget;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.module.base.application.BaseMainApplication;
import com.module.base.circle.util.CircleUserUtil;
import com.module.base.controller.CommonWebViewController;
import com.module.integration.R;
import com.module.integration.taskcenter.task.IntegrationBaseTask;
import com.module.integration.util.WindowUtil;

/**
 * 描述：赚积分完成任务弹窗
 */
public class IntegrationPopupWindow implements View.OnClickListener {
    private PopupWindow popupWindow;
    private TextView titleView;
    private TextView expNumView;
    private View expNumParent;
    private TextView moneyNumView;
    private View moneyParent;
    private ImageView closeView;
    private TextView sureView;
    private View bgView;

    public IntegrationPopupWindow(Activity activity) {
        initView(activity);
    }

    /**
     * With a null activity nothing is built and every view field stays null, so show may only be
     * called on an instance created with a real activity.
     */
    private void initView(Activity activity) {
        if (activity == null) {
            return;
        }
        popupWindow = WindowUtil.createPopupWindow();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.integration_task_completed_window, null);
        titleView = contentView.findViewById(R.id.integration_task_completed_title);
        expNumView = contentView.findViewById(R.id.integration_task_completed_exp_num);
        expNumParent = contentView.findViewById(R.id.integration_task_completed_exp_num_parent);
        moneyNumView = contentView.findViewById(R.id.integration_task_completed_money_num);
        moneyParent = contentView.findViewById(R.id.integration_task_completed_money_parent);
        closeView = contentView.findViewById(R.id.integration_task_completed_close);
        sureView = contentView.findViewById(R.id.integration_task_completed_sure);
        bgView = contentView.findViewById(R.id.integration_task_completed_bg);

        closeView.setOnClickListener(this);
        sureView.setOnClickListener(this);
        // Clicks on the content view itself reach onClick's final branch, which dismisses the
        // popup.
        contentView.setOnClickListener(this);
        popupWindow.setContentView(contentView);
    }

    /**
     * show前匹配总收益和经验值
     */
    public void show(View view, String expNum, String moneyNum, String title) {
        // Each reward row is hidden when IntegrationBaseTask.isEmptyOrZero accepts its value;
        // otherwise it is shown with a plus sign, so a moneyNum of "5" displays as "+5".
        if (IntegrationBaseTask.isEmptyOrZero(moneyNum)) {
            moneyParent.setVisibility(View.GONE);
        } else {
            moneyParent.setVisibility(View.VISIBLE);
            moneyNumView.setText("+" + moneyNum);
        }

        if (IntegrationBaseTask.isEmptyOrZero(expNum)) {
            expNumParent.setVisibility(View.GONE);
        } else {
            expNumParent.setVisibility(View.VISIBLE);
            expNumView.setText("+" + expNum);
        }

        titleView.setText(title);
        // With zero offsets and CENTER gravity the window is centered; view only supplies the
        // window to attach to.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.integration_task_completed_close) {
            popupWindow.dismiss();
        } else if (id == R.id.integration_task_completed_sure) {
            popupWindow.dismiss();
            // The popup is dismissed first, then the page opens in whichever activity the
            // application reports as current, which need not be the one given to the constructor.
            CommonWebViewController.openWebView(BaseMainApplication.getInstance().getCurrentActivity(), CircleUserUtil.getIntegrationUrl(), "", true, 8);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Draws its text at textSize, or at the host paint's size when no textSize is given, shifted
     * so the text box sits in the middle of the line. With y
     * 40, ascent -30, descent 10, top 0 and bottom 80, the text middle is 30 and the line middle
     * 40, so the baseline moves to 50.
     */
    public static class VerticalCenterSpan extends ReplacementSpan {
        private float textSize;

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // fm is left untouched, so the line height still comes from the surrounding text; the
            // width is the replaced text measured with the same paint that draw uses.
            text = text.subSequence(start, end);
            return (int) createPaint(paint).measureText(text.toString());
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            text = text.subSequence(start, end);
            Paint paint1 = createPaint(paint);
            Paint.FontMetricsInt fm = paint1.getFontMetricsInt();
            // All terms are ints, so each half-sum truncates: a sum of 61 halves to 30.
            canvas.drawText(text.toString(), x, y - ((y + fm.descent + y + fm.ascent) / 2 - (bottom + top) / 2), paint1);
        }

        private TextPaint createPaint(Paint src) {
            TextPaint paint = new TextPaint(src);
            // The source paint is copied rather than changed, so the size override never reaches
            // the host text; a textSize of zero or below keeps the copied size.
            if (textSize > 0) {
                paint.setTextSize(textSize);
            }
            return paint;
        }
    }
}
