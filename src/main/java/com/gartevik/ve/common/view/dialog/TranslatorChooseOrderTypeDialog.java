/*
 * A full-width dialog pinned to the bottom of the screen that cannot be dismissed with the back
 * key. It lets the user tick any of three order grades (noviciate, general, senior) and then press
 * confirm. The layout and views are set up in the constructor, so every setter can be called right
 * after construction and before show. setCheckBoxShowType controls which grades are offered.
 * setType presets ticks from a bit code, and getTypt reads the ticks back in the same code. The
 * caller supplies the checked-change and confirm listeners, and must close the dialog itself.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.gartevik.ve.R;

public class TranslatorChooseOrderTypeDialog extends Dialog {
    private Context context;
    private View view_noviciate;
    private CheckBox checkbox_noviciate;
    private View view_general;
    private CheckBox checkbox_general;
    private CheckBox checkbox_senior;
    private View view_senior;
    private Button btn_confirm;

    public TranslatorChooseOrderTypeDialog(Context context) {
        super(context, R.style.common_dialog);
        this.context = context;
        init();
    }

    public TranslatorChooseOrderTypeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        init();
    }

    private void init() {
        setContentView(R.layout.translatorside_dialog_choose_order_type);
        // With setCancelable(false) the back key and outside taps do not close the dialog, so a
        // caller's listener has to dismiss it.
        setCancelable(false);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Multiplying by 1 gives the full screen width in pixels; for example, 1080 px wide gives
        // a 1080 px dialog.
        lp.width = context.getResources().getDisplayMetrics().widthPixels * 1;
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
        initView();
    }

    /**
     * Nothing else happens here, because all setup already ran in the constructor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        checkbox_noviciate = (CheckBox) this.findViewById(R.id.checkbox_noviciate);
        checkbox_general = (CheckBox) this.findViewById(R.id.checkbox_general);
        checkbox_senior = (CheckBox) this.findViewById(R.id.checkbox_senior);
        btn_confirm = (Button) this.findViewById(R.id.btn_confirm);

        view_senior = this.findViewById(R.id.view_senior);
        view_general = this.findViewById(R.id.view_general);
        view_noviciate = this.findViewById(R.id.view_noviciate);
    }

    /**
     * 参数设置checkbox的显示种类
     */
    public void setCheckBoxShowType(int grade) {
        //清除其他的状态，全部隐藏
        view_noviciate.setVisibility(View.GONE);
        view_general.setVisibility(View.GONE);
        view_senior.setVisibility(View.GONE);
        checkbox_noviciate.setVisibility(View.GONE);
        checkbox_general.setVisibility(View.GONE);
        checkbox_senior.setVisibility(View.GONE);

        // A grade shows a growing prefix of the grades: 1 shows noviciate, 2 adds general, and 3
        // adds senior. Any other value leaves all six views hidden by the reset above.
        switch (grade) {
            case 1:
                //显示新手
                view_noviciate.setVisibility(View.VISIBLE);
                checkbox_noviciate.setVisibility(View.VISIBLE);
                break;
            case 2:
                //显示新手、普通
                view_noviciate.setVisibility(View.VISIBLE);
                view_general.setVisibility(View.VISIBLE);
                checkbox_noviciate.setVisibility(View.VISIBLE);
                checkbox_general.setVisibility(View.VISIBLE);
                break;
            case 3:
                //显示新手、普通、老手
                view_noviciate.setVisibility(View.VISIBLE);
                view_general.setVisibility(View.VISIBLE);
                view_senior.setVisibility(View.VISIBLE);
                checkbox_noviciate.setVisibility(View.VISIBLE);
                checkbox_general.setVisibility(View.VISIBLE);
                checkbox_senior.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * checkbox改变监听
     */
    public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
        // All three boxes share one listener, so it has to tell them apart through its
        // CompoundButton argument.
        checkbox_noviciate.setOnCheckedChangeListener(listener);
        checkbox_general.setOnCheckedChangeListener(listener);
        checkbox_senior.setOnCheckedChangeListener(listener);
    }

    public void setBtnListener(View.OnClickListener listener) {
        btn_confirm.setOnClickListener(listener);
    }

    /**
     * The type argument is not read; this behaves like the plain show().
     */
    public void show(int type) {
        super.show();
    }

    /**
     * choose_type is a sum of bits: 1 is noviciate, 2 is general and 4 is senior. For example, 6 =
     * 2 + 4 checks general and senior. Boxes are only ever checked here, never unchecked, and
     * values outside 1 to 7 change nothing. If a change listener is already set, it fires for each
     * box that changes.
     */
    public void setType(int choose_type) {
        switch (choose_type) {
            case 1:
                checkbox_noviciate.setChecked(true);
                break;
            case 2:
                checkbox_general.setChecked(true);
                break;
            case 3:
                checkbox_noviciate.setChecked(true);
                checkbox_general.setChecked(true);
                break;
            case 4:
                checkbox_senior.setChecked(true);
                break;
            case 5:
                checkbox_noviciate.setChecked(true);
                checkbox_senior.setChecked(true);
                break;
            case 6:
                checkbox_general.setChecked(true);
                checkbox_senior.setChecked(true);
                break;
            case 7:
                checkbox_noviciate.setChecked(true);
                checkbox_general.setChecked(true);
                checkbox_senior.setChecked(true);
                break;
        }
    }

    /**
     * This is the inverse of setType. For example, noviciate and senior checked gives 1 + 4 = 5,
     * and nothing checked gives 0. A hidden box still counts if it is checked.
     */
    public int getTypt() {
        int type = 0x00;
        if (checkbox_noviciate.isChecked()) {
            type += 1;
        }
        if (checkbox_general.isChecked()) {
            type += 2;
        }
        if (checkbox_senior.isChecked()) {
            type += 4;
        }
        return type;
    }
}
