/*
 * A RelativeLayout input field that inflates one of two layouts, chosen by the input type from XML
 * or from setInputType. One is a text or password field with clear and eye icons; the other is a
 * phone field with a region code and a flag. The inner EditText reports each edit to this view,
 * which toggles the clear icon and passes the edit on to an optional TextWatcher and ClearWatcher.
 * Taps on the clear, eye and region areas all go to onClick. setInputType removes the children and
 * runs init again, so every view field is replaced, and region picks come back only through
 * onActivityResult, which the host must forward.
 */
package com.module.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.alnedex.core.imagedownload.GlideImageLoader;
import com.alnedex.core.utils.DensityUtils;
import com.module.base.R;
import com.module.base.router.controller.CircleContract;

import java.security.MessageDigest;

/**
 * 1.可以改变输入框类型
 * 2.可以改变edittext样式
 * 3.有清除文本按钮
 * 4.有区号选择样式
 */
public class FullCreamEditText extends RelativeLayout implements TextWatcher, View.OnClickListener {
    private EditText mFullEditText;
    private TextView mRegionCode;
    private LinearLayout mRegionLayout;
    private ImageView mRegionFlag;
    private ImageView mClear, mPasswordVisible;
    /**
     * Value 0 reaches the region layout through the default branch of init, and it is the only
     * value for which isRegionMode returns true.
     */
    public static final int T_INPUT_PHONE = 0;
    public static final int T_INPUT_NORMAL = 1;
    /**
     * 129 is TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD (1 | 128); init builds the plain
     * layout for it, with the eye icon hidden.
     */
    public static final int T_INPUT_PWD = 129;
    /**
     * -1 means not chosen yet: init reads the XML inputType only while the field is -1, so a value
     * stored by setInputType survives the re-init.
     */
    private int inputType = -1;
    private TextWatcher mTextWatcher;
    private OnClearClickListener mClearListener;
    private OnRegionClickListener onRegionClickListener;
    private ClearWatcher mClearWatcher;
    private Context mContext;
    /**
     * Uses the same -1 sentinel as inputType: the hint resource is read from XML once and kept on
     * later re-inits.
     */
    private int hintTextRsid = -1;
    /**
     * Hint size in pixels; -1 from the attribute lookup means the EditText's own text size is used
     * instead.
     */
    private float hintTextSize;
    /**
     * Kept together with mAttrs so that setInputType can call init again with the same attributes
     * and default style.
     */
    private int defStyleAttr;
    private AttributeSet mAttrs;

    public FullCreamEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public FullCreamEditText(Context context) {
        this(context, null);
    }

    public FullCreamEditText(Context context, AttributeSet attrs) {
        // Passes the theme attribute as the default style, so obtainStyledAttributes in init can
        // fall back to it when the XML leaves a value unset.
        this(context, attrs, R.attr.account_fullCream_style);
    }

    //对控件定义的属性进行初始化
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        this.defStyleAttr = defStyleAttr;
        this.mAttrs = attrs;
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Values come from the XML set first, then from the style referenced by defStyleAttr; the
        // array is recycled at the end of init.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FullCreamEditText, defStyleAttr, 0);
        if (inputType == -1) {
            inputType = typedArray.getInt(R.styleable.FullCreamEditText_android_inputType, 0);
        }
        if (hintTextRsid == -1) {
            hintTextRsid = typedArray.getResourceId(R.styleable.FullCreamEditText_android_hint, -1);
        }
        // Read again on every init, because commonViewInitialize replaces the -1 with the resolved
        // pixel size whenever a hint is set.
        hintTextSize = typedArray.getDimension(R.styleable.FullCreamEditText_hintTextSize, -1);
        // Value 1 and 129 give the plain field, 145 (text with visible-password variation) gives
        // the masked field with a working eye toggle, and every other value, including the 0 read
        // when the attribute is absent, gives the region phone field.
        switch (inputType) {
            case T_INPUT_NORMAL:
            case T_INPUT_PWD:
                initializeNormalText();
                break;
            // 可见密码类型按密码框初始化
            case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
                initializePassword();
                break;
            default:
                initializeNormalTextRegionCode();

        }
        typedArray.recycle();
    }

    /**
     * The flag starts as a bundled drawable and changes only when onActivityResult receives a
     * region.
     */
    private void initializeNormalTextRegionCode() {
        inflate(mContext, R.layout.cirlce_account_fullcream_region_edittext, this);
        commonViewInitialize();
        // Overrides the type that commonViewInitialize just applied from inputType, so the phone
        // field always takes digits only.
        mFullEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mRegionCode = findViewById(R.id.fullcream_region_code);
        mRegionLayout = findViewById(R.id.fullcream_icon_region_ll);
        mRegionLayout.setOnClickListener(FullCreamEditText.this);
        mRegionFlag = findViewById(R.id.fullcream_icon_flag);
        loadImage(R.drawable.circle_icon_flag_mexcio);
    }

    /**
     * The eye icon from the shared layout is hidden and its frame gets no click listener, so only
     * the clear button reacts here.
     */
    private void initializeNormalText() {
        inflate(mContext, R.layout.cirlce_account_fullcream_edittext, this);
        commonViewInitialize();
        mPasswordVisible = findViewById(R.id.fullcream_icon_eye);
        mPasswordVisible.setVisibility(View.GONE);
    }

    private void initializePassword() {
        inflate(mContext, R.layout.cirlce_account_fullcream_edittext, this);
        // Rewritten to 129 before commonViewInitialize, so the EditText receives the masked text
        // type and isRegionMode stays false.
        inputType = T_INPUT_PWD;
        commonViewInitialize();
        // Password input types make TextView switch to a monospace face; this puts the default
        // typeface back.
        mFullEditText.setTypeface(Typeface.DEFAULT);
        mFullEditText.setTransformationMethod(new PasswordTransformationMethod());
        findViewById(R.id.fullcream_icon_eye_fl).setOnClickListener(FullCreamEditText.this);
        mPasswordVisible = findViewById(R.id.fullcream_icon_eye);
    }

    //切换为密码隐藏方式
    public void switchPasswordWay() {
        if (mFullEditText != null) {
            mFullEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    //通用控件处理
    private void commonViewInitialize() {
        // Every caller inflates first, because each id looked up here belongs to the inflated
        // layout.
        setBackgroundResource(R.drawable.shape_fullcream_edittext);
        mFullEditText = findViewById(R.id.fullcream_conent_et);
        // Registering this view as the watcher means afterTextChanged here sees every edit before
        // the external watchers do.
        mFullEditText.addTextChangedListener(FullCreamEditText.this);
        mFullEditText.setInputType(inputType);
        if (hintTextRsid != -1) {
            // Example: with no hintTextSize attribute and a 14sp text size at scaled density 3,
            // the hint span gets 42 px.
            hintTextSize = hintTextSize == -1 ? mFullEditText.getTextSize() : hintTextSize;
            setEditTextHintWithSize(mFullEditText, mContext.getString(hintTextRsid), hintTextSize);
        }
        mFullEditText.setOnFocusChangeListener(listener);
        mClear = findViewById(R.id.fullcream_icon_clear);
        mClear.setVisibility(View.GONE);
        // The click target is the frame around the icon, which is why onClick compares against the
        // _fl id.
        findViewById(R.id.fullcream_icon_clear_fl).setOnClickListener(this);
    }

    //设置hint text的大小
    private void setEditTextHintWithSize(EditText editText, String hint, @Dimension float size){
        if(!TextUtils.isEmpty(hint)){
            SpannableString ss = new SpannableString(hint);
            // dip=false makes the span size raw pixels, which matches the pixel values from
            // getDimension and getTextSize.
            AbsoluteSizeSpan spannableString = new AbsoluteSizeSpan((int)size,false);//设置TextView的大小
            ss.setSpan(spannableString,0,ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置hint的大小
            editText.setHint(new SpannedString(ss));
        }
    }

    /**
     * The view's selected state mirrors focus. The clear icon appears only when focus arrives on a
     * non-empty field, and it always hides when focus leaves.
     */
    private OnFocusChangeListener listener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            setBackgroundResource(R.drawable.shape_fullcream_edittext);
            setSelected(hasFocus);
            if (hasFocus) {
                if (!TextUtils.isEmpty(mFullEditText.getText().toString())) {
                    mClear.setVisibility(View.VISIBLE);
                }
            } else {
                mClear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (mTextWatcher != null) {
            mTextWatcher.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mTextWatcher != null) {
            mTextWatcher.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Unlike the focus listener, this shows the clear icon whenever text is present, even
        // without focus. The icon is updated before the external watchers run.
        String str = s.toString();
        boolean isNotEmpty = !TextUtils.isEmpty(str);
        if (mClear != null) {
            mClear.setVisibility(isNotEmpty ? View.VISIBLE : View.GONE);
        }
        if (mTextWatcher != null) {
            mTextWatcher.afterTextChanged(s);
        }
        if (mClearWatcher != null) {
            mClearWatcher.onTextPresenceChanged(isNotEmpty);
        }
        setBackgroundResource(R.drawable.shape_fullcream_edittext);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fullcream_icon_clear_fl) {
            // Setting empty text runs afterTextChanged, which hides the clear icon and notifies
            // the ClearWatcher before the clear listener is called.
            mFullEditText.setText("");
            if (mClearListener != null) {
                mClearListener.onClearClick();
            }
        } else if (id == R.id.fullcream_icon_eye_fl) {
            // A tap while the icon is not selected shows the text. Otherwise it masks it. The selected
            // state flips after each tap.
            boolean selected = mPasswordVisible.isSelected();
            if (!selected) {
                mFullEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPasswordVisible.setImageResource(R.drawable.circle_account_bind_icon_eye_open);
            } else {
                mFullEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPasswordVisible.setImageResource(R.drawable.circle_account_bind_icon_eye);
            }
            // Puts the cursor back at the end of the text after the transformation is swapped.
            Selection.setSelection(mFullEditText.getText(), mFullEditText.getText().length());
            mPasswordVisible.setSelected(!selected);
        } else if (id == R.id.fullcream_icon_region_ll) {
            if (onRegionClickListener != null) {
                onRegionClickListener.onRegionClick(v);
            } else {
                CircleContract.getCircleController().openCountryAddress((Activity) mContext);
            }
        }
    }

    /**
     * In region mode the digits get the region code, minus its plus sign, as a prefix: "+86" and
     * "13800000000" give "8613800000000". Other modes return the field text alone.
     */
    public String getText() {
        if (isRegionMode()) {
            return (mRegionCode != null ? mRegionCode.getText().toString().replace("+", "") : "") + mFullEditText.getText().toString();
        } else {
            return mFullEditText.getText().toString();
        }
    }

    /**
     * Returns the field text without any region prefix, in every mode.
     */
    public String getEditText() {
        return mFullEditText.getText().toString();
    }


    public void openErrorState() {
        setBackgroundResource(R.drawable.shape_fullcream_edittext);
    }

    //设置input type
    public void setInputType(int inputType) {
        // Stored before init so that the -1 check there keeps this value instead of the XML one.
        // removeAllViews drops the old children, and init inflates new ones and reassigns every
        // view field; earlier text is not copied into the new EditText.
        this.inputType = inputType;
        removeAllViews();
        init(mContext, mAttrs, defStyleAttr);
        mFullEditText.requestFocus();
    }

    //判断当前input type是否是手机输入
    public boolean isRegionMode() {
        return inputType == T_INPUT_PHONE;
    }

    public void setOnRegionClickListener(OnRegionClickListener onRegionClickListener) {
        this.onRegionClickListener = onRegionClickListener;
    }

    /**
     * The host Activity has to forward its result here. Only request code 20000 with RESULT_OK and
     * non-null data is handled: the NAME extra is shown after a plus sign as the code, and the
     * LINK extra is loaded as the flag image. Outside region mode the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 20000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String countryCode = data.getStringExtra("KEY_ADDRESS_DATA_LINK");
                String code = data.getStringExtra("KEY_ADDRESS_DATA_NAME");
                if (isRegionMode()) {
                    mRegionCode.setText("+" + code);
                    loadImage(countryCode);
                }
            }
        }
    }

    /**
     * Holds a single watcher that the three TextWatcher callbacks above forward to; a second call
     * replaces the first.
     */
    private void addTextChangedListener(TextWatcher textWatcher) {
        this.mTextWatcher = textWatcher;
    }

    //手动通知清除是否有文本，会显示相应的按钮
    public void addClearChangedListener(ClearWatcher clearWatcher) {
        // Single slot, called with true or false after every edit, even when presence has not
        // changed since the last edit.
        this.mClearWatcher = clearWatcher;
    }

    /*
     设置文素内容
     @param text 文本内容
     */
    public void setText(String text) {
        // The field is null only before a layout has been inflated, and then the call is skipped.
        // Otherwise the change passes through afterTextChanged like typed input.
        if (mFullEditText != null) {
            mFullEditText.setText(text);
        }
    }

    /*
    设置文本hint对应资源
    @param hintRes 资源id
    */
    public void setHintTextRsid(int hintRes) {
        // Unlike the XML hint, this sets a plain resource hint without the size span, so the hint
        // shows at the field's text size.
        mFullEditText.setHint(hintRes);
    }

    //load region icon by link
    private void loadImage(String link) {
        // Both loaders round the flag's corners with a 2 dp radius, converted to pixels for the
        // transformation.
        GlideImageLoader.getInstance().loadImage(mContext,
                mRegionFlag, link,
                GlideImageLoader.getNormalPlaceholder(link),
                0, true, true, true, true,
                new RoundBitmapTransformation(DensityUtils.dp2px(mContext, 2)), null);
    }

    //load region icon by res Id
    private void loadImage(int dRes) {
        GlideImageLoader.getInstance().loadImage(mContext, mRegionFlag, dRes, GlideImageLoader.getNormalPlaceholder(dRes), 0, true, true, true, true, new RoundBitmapTransformation(DensityUtils.dp2px(mContext, 2)), null);
    }

    public void setOnClearClickListener(OnClearClickListener onClearClickListener) {
        this.mClearListener = onClearClickListener;
    }

    public interface OnClearClickListener {
        void onClearClick();
    }

    public void setErrBackground() {

    }

    public interface OnRegionClickListener {
        void onRegionClick(View v);
    }

    public interface ClearWatcher {
        void onTextPresenceChanged(boolean hasText);
    }

    /**
     * Center-crops the source to the requested size, then paints it through a clamped shader as a
     * rounded rectangle, so only the rounded area of the result is drawn.
     */
    public static class RoundBitmapTransformation extends BitmapTransformation {
        private boolean centerCrop = true;
        private int radius = 0;

        public RoundBitmapTransformation(int initradius) {
            radius = initradius;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            if (centerCrop) {
                toTransform = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
            }
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // Reuses a pooled ARGB_8888 bitmap of the cropped size when one is available;
            // otherwise a new one is allocated.
            Bitmap re = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (re == null) {
                re = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(re);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            RectF re2 = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
            // The radius is in pixels; 2 dp at density 3 gives corners with a 6 px radius.
            canvas.drawRoundRect(re2, radius, radius, paint);
            return re;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

        }
    }
}
