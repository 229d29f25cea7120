/*
 * Provides a Button that takes its typeface from a font file named by a custom XML attribute; each
 * constructor applies it after the superclass is set up. The static helper works for any TextView.
 * It reads the font name and style, loads the typeface through FontCache, and applies both.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.dalsafen.duplicatecontactfixer.R;

public class CustomFontButton extends Button {

	/**
	 * Namespace used to read the platform's own textStyle attribute from the raw AttributeSet.
	 */
	public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

	public CustomFontButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyCustomFont(this, context, attrs);
	}

	public CustomFontButton(Context context) {
		super(context);

		applyCustomFont(this, context, null);
	}


	public CustomFontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		applyCustomFont(this, context, attrs);
	}

	/**
	 * With null attrs, the styled attributes fall back to their defaults, so the style stays
	 * NORMAL.
	 */
	public static void applyCustomFont(TextView customFontTextView,
			Context context, AttributeSet attrs) {


		TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.CustomFontButton);
		String fontName = ta.getString(R.styleable.CustomFontButton_fontBtn);
		int textStyle = ta.getInt(R.styleable.CustomFontButton_textStyleBtn, Typeface.NORMAL);

		// The platform textStyle is read only when the custom style is NORMAL, so a custom style
		// other than NORMAL takes priority.
		if (textStyle == Typeface.NORMAL && attrs != null) {
			textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle",Typeface.NORMAL);
		}

		Typeface customFont = selectTypeface(context, fontName, textStyle);
		// The style is passed along with the typeface so the platform can apply bold or italic to
		// the loaded font.
		customFontTextView.setTypeface(customFont,textStyle);

		ta.recycle();
	}

	/**
	 * The style is not used when picking the font. The name gets a ".ttf" suffix, so "Title" loads
	 * "Title.ttf" through the cache.
	 */
	private static Typeface selectTypeface(Context context, String fontName,int textStyle) {

		return FontCache.getTypeface(fontName+".ttf", context);
	}
}
