/*
 * Wraps a platform dialog shown over an activity, with the given text in a custom font. The window
 * has no title bar and a transparent background, and the user cannot dismiss it, so only cancel()
 * closes it. Subclasses supply afterRequest.
 */
package com.briritia.gawgaw;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import by.renvivia.widgets.AssetFontTextView;

import com.qualelix.gawgaw.R;

/**
 * Базовый класс всплывающего диалога с текстом.
 */

public abstract class Dialog {
	/**
	 * Активити, в котором нужно отобразить диалог.
	 */
	private Activity activity;
	/**
	 * Текст, который отображается в диалоге.
	 */
	private String tittle;
	/**
	 * Всплывающий диалог.
	 */
	private android.app.Dialog dialog;

	public Dialog(Activity activity, String tittle) {
		this.activity = activity;
		this.tittle = tittle;
		init();
	}
	public Dialog() {
		init();
	}
	private void init() {
		dialog = new android.app.Dialog(activity);
		// The title feature must be requested before setContentView, or the platform throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog);
		((AssetFontTextView) dialog.findViewById(R.id.text)).setText(tittle);
		((AssetFontTextView) dialog.findViewById(R.id.text)).setFont("roboto.ttf");
	}
	protected abstract void afterRequest(String tittle);
	public void show() {
		dialog.show();
	}
	public void cancel() {
		dialog.cancel();
	}
}
