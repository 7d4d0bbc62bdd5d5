/*
 * Shows a source and a target language, each as a main line and a second line of text, plus an
 * arrow and a divider, all inflated into this LinearLayout. Every constructor goes through
 * initView, which inflates the layout, caches the child views and then applies the XML styling.
 * The setters and update work only on the views cached there. update looks up short language names
 * through LanguageDAO and fills the four text views with the stored full and native names.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;

public class TranslateLangView extends LinearLayout {

    /**
     * Target of setLangViewBg and the view returned by getLangRoot; setLangRoot only swaps this
     * reference and does not move any view.
     */
    private View    langRoot;
    private ImageView ivLangArrow;
    private TextView tvSrcLangDes;
    private TextView tvSrcLangDes2;
    
    private TextView tvTarLangDes;
    private TextView tvTarLangDes2;
    private View langDivider;
    
    /**
     * Kept so that update can build a LanguageDAO later.
     */
    private Context mContext;
    
    public TranslateLangView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    
    public TranslateLangView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * With no AttributeSet, initStyle skips all styling and the inflated layout keeps its own
     * look.
     */
    public TranslateLangView(Context context) {
        super(context);
        initView(context, null);
    }


    /**
     * 加载布局，然后读取Attribute并设置View的样式
     * @param context
     * @param attrs
     */
    private void initView(Context context, AttributeSet attrs) {
        this.mContext = context;

        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.common_view_translate_lang, this);
        langRoot = findViewById(R.id.langRoot);
        ivLangArrow = (ImageView) findViewById(R.id.ivLangArrow);
        tvSrcLangDes = (TextView) findViewById(R.id.tvSrcLangDes);
        tvSrcLangDes2 = (TextView) findViewById(R.id.tvSrcLangDes2);
        tvTarLangDes = (TextView) findViewById(R.id.tvTarLangDes);
        tvTarLangDes2 = (TextView) findViewById(R.id.tvTarLangDes2);
        langDivider = findViewById(R.id.langDivider);
        
        // Must run after the lookups above, because it writes to langRoot, ivLangArrow and
        // langDivider.
        initStyle(context, attrs);

    }

    /**
     * 读取Attribute并设置View的样式
     * @param context
     * @param attrs
     */
    private void initStyle(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TranslateLangView);
            // Index 0 of the styleable is read as the background color, with opaque white as the
            // fallback.
            int bgColor = ta.getColor(0, 0xffffffff);
            langRoot.setBackgroundColor(bgColor);
            // The arrow is replaced only when the attribute is set; otherwise the layout's own
            // arrow stays.
            Drawable arrowDrawable = ta.getDrawable(2);
            if (arrowDrawable != null) {
                ivLangArrow.setImageDrawable(arrowDrawable);
            }
            // Unlike the arrow, the divider color is always applied, using a fixed fallback color
            // when the attribute is missing.
            int dividerColor = ta.getColor(1, 0xfff1f2f6);
            langDivider.setBackgroundColor(dividerColor);
            ta.recycle();
        }
    }
    
    public View getLangRoot() {
        return langRoot;
    }

    public void setLangRoot(View langRoot) {
        this.langRoot = langRoot;
    }

    public void setLangViewBg(int resid) {
        langRoot.setBackgroundResource(resid);
    }

    public void setSrcLangDes(String desc) {
        tvSrcLangDes.setText(desc);
    }
    
    public void setTarLangDes(String desc) {
        tvTarLangDes.setText(desc);
    }
    
    public void setSrcLangDes2(String desc) {
        tvSrcLangDes2.setText(desc);
    }
    
    public void setTarLangDes2(String desc) {
        tvTarLangDes2.setText(desc);
    }
    
    public void setArrow(int resid) {
        ivLangArrow.setImageResource(resid);
    }

    public void setDivider(int resid) {
        langDivider.setBackgroundResource(resid);
    }

    /**
     * Both arguments are short language names used as lookup keys; if either is null or empty,
     * nothing changes, e.g. update("en", "") leaves all four labels as they were.
     */
    public void update(String language_1, String langugae_2) {
        if (language_1 == null || langugae_2 == null || language_1.length() <= 0 || langugae_2.length() <= 0) {
            return;
        }
        LanguageDAO languageDAO = new LanguageDAO(mContext);
        Language model_1 = languageDAO.findByShortName(language_1);
        Language model_2 = languageDAO.findByShortName(langugae_2);
        
        // Each label is overwritten only when the name found is non-empty, so an unknown code
        // keeps the earlier text; if only the first code is not found, only the two target labels
        // change.
        if (model_1 != null && model_1.getFullName() != null && model_1.getFullName().length() > 0) {
            tvSrcLangDes.setText(model_1.getFullName());
        }
        if (model_1 != null && model_1.getNativeName() != null && model_1.getNativeName().length() > 0) {
            tvSrcLangDes2.setText(model_1.getNativeName());
        }
        
        if (model_2 != null && model_2.getFullName() != null && model_2.getFullName().length() > 0) {
            tvTarLangDes.setText(model_2.getFullName());
        }
        if (model_2 != null && model_2.getNativeName() != null && model_2.getNativeName().length() > 0) {
            tvTarLangDes2.setText(model_2.getNativeName());
        }
    }
    
    
    
}
