/*
 * Builds a bordered text field from the edit_text_input_custom layout, made of a TextInputLayout
 * title, the CustomEdittext input, a clear icon and an optional right icon. The constructors that
 * take attributes call init, which inflates the layout, finds the child views and applies styled
 * attributes for text size, font, colour, hint, input type, length limit, background and right
 * icon. A TextWatcher keeps the clear icon's visibility in step with the text and passes each
 * change to an optional ICallbackEditText. The border stroke colour and the title padding change
 * on focus, in setText and in showWarningBackground: an empty field gets pading_s on top and
 * pading_l below, and a filled one gets pading_m on both.
 */
package vn.com.cyretro.tms.customview.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;

import vn.com.cyretro.tms.R;
import vn.com.cyretro.tms.application.TMSApplication;
import vn.com.cyretro.tms.common.MISACommon;
import vn.com.cyretro.tms.customview.CustomEdittext;

public class CustomEditextInput extends LinearLayout {
    private ImageView ivClear;
    private   ImageView ivRightEditText;

    private LinearLayout lledtiCustom;
    private TextInputLayout tilTilte;


    public CustomEdittext cedtInput;
    /**
     * Read from attribute index 8 with a default of true, and checked by the TextWatcher on every
     * change. When it is false the clear icon never appears.
     */
    private boolean isShowClearAll;

    /**
     * Stays null until setTextChangeListener is called, and text changes are only forwarded while
     * it is set.
     */
    private ICallbackEditText iCallbackEditText;

    public CustomEditextInput(Context context) {
        // This constructor does not call init, so every child view field stays null until a caller
        // runs init.
        super(context);
    }

    public String getText() {
        try {
            return cedtInput.getText().toString();
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "CustomEditextInput getText");
            return "";
        }
    }


    public void init(final Context context, @Nullable AttributeSet attrs) {
        TypedArray a = null;
        try {
            // The TypedArray is recycled in the finally block. Because defStyleAttr and
            // defStyleRes are passed as 0, a style given to the constructor does not feed these
            // attributes.
            a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomEditextInput, 0, 0);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is true, so the inflated children are added to this LinearLayout, and
            // the findViewById calls below search them.
            inflater.inflate(R.layout.edit_text_input_custom, this, true);

            tilTilte = findViewById(R.id.tilTilte);
            cedtInput = findViewById(R.id.cedtInput);
            lledtiCustom = findViewById(R.id.lledtiCustom);
            ivRightEditText = findViewById(R.id.ivRightEditText);
            ivClear = findViewById(R.id.ivClear);



            ivClear.setVisibility(View.GONE);
            // Clearing the text also triggers onTextChanged, which hides the icon and sends the
            // now empty text to the callback.
            ivClear.setOnClickListener((view) -> {
                try {
                    ivClear.setVisibility(View.GONE);
                    cedtInput.setText("");
                } catch (Exception e) {
                    MISACommon.INSTANCE.handleException(e, "CustomEdittextSearch  init");
                }
            });


            cedtInput.addTextChangedListener(onTextChange);

            // attribute indices below are positions in R.styleable.CustomEditextInput
            int textSize = (int) a.getDimension(11, context.getResources().getDimension(R.dimen.text_size_sm));
            // The dimension arrives in pixels. Dividing by scaledDensity turns it back into sp
            // before it is applied with COMPLEX_UNIT_SP.
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            // The dimension arrives in px and is converted back before being applied in SP. For
            // example, 14sp at scaledDensity 3.0 gives 42px, and 42 / 3.0 gives 14. The int cast
            // truncates fractional pixels first.
            cedtInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / scaledDensity);
            int version = Build.VERSION.SDK_INT;
            Typeface typefaceInput = null;
            // TypedArray.getFont is available only from API 26. Older devices resolve the resource
            // id through ResourcesCompat instead.
            if (version >= 26) {
                typefaceInput = a.getFont(4);
            } else {
                int font = a.getResourceId(4, -1);
                if (font != -1) {
                    typefaceInput = ResourcesCompat.getFont(context, font);
                }
            }
            // Falls back to google_sans_medium when the attribute is absent or cannot be resolved
            // to a font.
            if (typefaceInput == null) {
                if (version >= 26) {
                    typefaceInput = context.getResources().getFont(R.font.google_sans_medium);
                } else {
                    typefaceInput = ResourcesCompat.getFont(context, R.font.google_sans_medium);
                }
            }
            cedtInput.setTypeface(typefaceInput);


            // When this is false the initial check is skipped, so the icon keeps the GONE state
            // set earlier.
            isShowClearAll = a.getBoolean(8, true);
            if (isShowClearAll) {
                // Text made only of whitespace counts as empty here and in the watcher, so "   "
                // leaves the icon hidden.
                if (cedtInput.getText() != null && cedtInput.getText().toString().trim().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }

            int color = a.getColor(9, context.getResources().getColor(R.color.color_text_black));
            cedtInput.setTextColor(color);
            cedtInput.setEllipsize(TextUtils.TruncateAt.END);
            // Tints the input's own background white; the visible border is drawn by
            // lledtiCustom's background.
            cedtInput.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));

            // -1 is the default meaning the attribute is absent, so an existing hint is only
            // replaced when one is given.
            int hint = a.getResourceId(12, -1);
            if (hint != -1) {
                tilTilte.setHint(hint);
            }
            tilTilte.setBackgroundColor(0);

            // With the default of false, a focus listener recolours the border. With true, the
            // container is made transparent and no focus listener is installed.
            boolean isNonBackground = a.getBoolean(5, false);
            if (!isNonBackground) {
                // set sự kiên khi focues vào ô nhập
                cedtInput.setOnFocusChangeListener((View v, boolean hasFocus) -> {
                    Log.d("", "onFocusChange: " + hasFocus);
                    if (hasFocus == true) {
                        // getCurrent returns the drawable that is active when the background is
                        // state-based, and the cast requires that drawable to be a
                        // GradientDrawable. The stroke width is 2 px.
                        GradientDrawable bgShape = (GradientDrawable) lledtiCustom.getBackground().getCurrent();
                        bgShape.setStroke(2, context.getResources().getColor(R.color.blue));
                        tilTilte.setPadding(0, (int) context.getResources().getDimension(R.dimen.pading_m), 0, (int) context.getResources().getDimension(R.dimen.pading_m));
                    } else {
                        GradientDrawable bgShape = (GradientDrawable) lledtiCustom.getBackground().getCurrent();

                        bgShape.setStroke(2, context.getResources().getColor(R.color.color_line));
                        // When focus is lost, the padding follows the same empty or filled rule
                        // used by setText and showWarningBackground.
                        if (MISACommon.INSTANCE.isNullOrEmpty(cedtInput.getText().toString())) {
                            tilTilte.setPadding(0, (int) context.getResources().getDimension(R.dimen.pading_s), 0, (int) context.getResources().getDimension(R.dimen.pading_l));
                        } else {
                            tilTilte.setPadding(0, (int) context.getResources().getDimension(R.dimen.pading_m), 0, (int) context.getResources().getDimension(R.dimen.pading_m));
                        }

                    }
                });
            } else {
                lledtiCustom.setBackgroundColor(0);
            }


            // The integer is applied as a raw input type only when the attribute is present.
            int inputType = a.getInteger(10, -1);
            if (inputType != -1) cedtInput.setInputType(inputType);


            // Defaults to 2000, and a value of zero or less adds no filter. setFilters replaces
            // any existing filters. For example, with 10, pasting 15 characters keeps only the
            // first 10.
            int maxLength = a.getInt(1, 2000);
            if (maxLength > 0) {
                cedtInput.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(maxLength)});
            }


            // The right icon is shown only when the attribute names a drawable resource, and is
            // hidden otherwise.
            int imageRight = a.getResourceId(6, -1);
            if (imageRight != -1) {
                ivRightEditText.setVisibility(View.VISIBLE);
                ivRightEditText.setImageResource(imageRight);
            } else {
                ivRightEditText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Any failure skips the remaining steps and is reported, while the finally block still
            // recycles the array.
            MISACommon.INSTANCE.handleException(e, "CustomEditextInput + init");
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    private TextWatcher onTextChange = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The visibility is based on cedtInput's current text, which matches s, combined with
            // the isShowClearAll flag.
            if (cedtInput.getText() != null && cedtInput.getText().toString().trim().length() > 0 && isShowClearAll) {
                ivClear.setVisibility(View.VISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
            }
            if (iCallbackEditText != null) {
                // Receives every change, including those made by setText and by the clear icon.
                iCallbackEditText.onTextChange(s);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * true removes the transformation so the text shows as plain characters, and false masks it as
     * a password.
     */
    public  void isShowPass(boolean isShowPass){
        if (isShowPass) {
            cedtInput.setTransformationMethod(null);
        } else {
            cedtInput.setTransformationMethod(new PasswordTransformationMethod());

        }
        // Puts the cursor after the last character so that toggling keeps typing at the end. The
        // length check skips empty text.
        if (cedtInput.length() > 0) {
            cedtInput.setSelection(cedtInput.length());
        }

    }
    /**
     * set image icon
     *
     * @param image drawpable
     */
    public void setImageRight(Drawable image) {
        try {
            ivRightEditText.setImageDrawable(image);
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "CustomEditextInput setImageRight");
        }
    }

    /**
     * set onclick cho imiage
     *
     * @param event onclick
     */
    public void setImageRightClick(OnClickListener event) {
        try {
            ivRightEditText.setOnClickListener(event);
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "CustomEditextInput setImageRightClick");
        }
    }

    public void setSelectAllFocus(boolean isSelectAll) {

        try {
            cedtInput.setSelectAllOnFocus(isSelectAll);
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "CustomEditextInput setSelectAll");
        }
    }

    /**
     * set gia tri cho edittet
     *
     * @param text
     */
    public void setText(String text) {
        try {
            // setText fires the TextWatcher, so the clear icon and the callback are updated before
            // the padding is set.
            cedtInput.setText(text);
            // Resources come from the application instance rather than from this view's context.
            // The border stroke is left unchanged here.
            Context context = TMSApplication.mInstance.getApplicationContext();
            if (MISACommon.INSTANCE.isNullOrEmpty(cedtInput.getText().toString())) {
                tilTilte.setPadding(0, (int) context.getResources().getDimension(R.dimen.pading_s), 0, (int) context.getResources().getDimension(R.dimen.pading_l));
            } else {
                tilTilte.setPadding(0, (int) context.getResources().getDimension(R.dimen.pading_m), 0, (int) context.getResources().getDimension(R.dimen.pading_m));
            }

        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "CustomEditextInput setText");
        }
    }

    /**
     * set su kien cho phep xư lý chữ thay đổi
     *
     * @param iListener su kioen
     */
    public void setTextChangeListener(ICallbackEditText iListener) {
        try {
            // Keeps only one listener, so a later call replaces the earlier one and null stops the
            // forwarding.
            iCallbackEditText = iListener;
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "CustomEditextInput setImageRight");
        }
    }

    /**
     * set title cho edittext
     *
     * @param idTextHint
     */
    public void setTextHint(int idTextHint) {
        try {
            tilTilte.setHint(idTextHint);
        } catch (Exception e) {
            MISACommon.INSTANCE.handleException(e, "CustomEditextInput setTextHint");
        }
    }

    public void showWarningBackground() {
        // Focus is requested first because gaining focus runs the focus listener, when one is
        // installed, which paints the blue stroke. The red stroke set next then overrides it.
        cedtInput.requestFocus();
        GradientDrawable bgShape = (GradientDrawable) lledtiCustom.getBackground().getCurrent();
        bgShape.setStroke(2, getResources().getColor(R.color.red2));

        // Uses the empty or filled padding rule, not the pading_m that the focus listener applies.
        if (MISACommon.INSTANCE.isNullOrEmpty(cedtInput.getText().toString())) {
            tilTilte.setPadding(0, (int) getResources().getDimension(R.dimen.pading_s), 0, (int) getResources().getDimension(R.dimen.pading_l));
        } else {
            tilTilte.setPadding(0, (int) getResources().getDimension(R.dimen.pading_m), 0, (int) getResources().getDimension(R.dimen.pading_m));
        }
    }


    public CustomEditextInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Both this constructor and the next two run init with the given attributes.
        init(context, attrs);
    }

    public CustomEditextInput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CustomEditextInput(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public EditText getEditText()
    {
        // Returns the inner CustomEdittext, which is null if init never ran.
        return cedtInput;
    }
    /**
     * Receives the CharSequence passed to onTextChanged each time the text changes.
     */
    public interface ICallbackEditText {
        void onTextChange(CharSequence s);
    }


}
