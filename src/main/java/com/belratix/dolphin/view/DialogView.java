/*
 * Builds a modal overlay from the dialog_view layout. Subclasses put text in messageLabel and add
 * actions to buttonBar. show() attaches the overlay through ViewUtil.showOverlay, and close()
 * detaches it from whatever parent holds it.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.ViewUtil;

/**
 * An overlay over the current page: a message, the dialog's buttons and a close button. It dims
 * the page and takes every touch while it is shown.
 */
public class DialogView extends RelativeLayout
{
	protected TextView messageLabel;
	protected LinearLayout buttonBar;

	public DialogView(Context context)
	{
		super(context);
		// Inflating into this makes the layout's views children of the dialog, so the findViewById
		// calls below find them.
		inflate(context, R.layout.dialog_view, this);
		setBackgroundColor(0x80000000);
		setClickable(true);
		messageLabel = (TextView) findViewById(R.id.dialog_message_label);
		buttonBar = (LinearLayout) findViewById(R.id.dialog_button_bar);
		findViewById(R.id.dialog_close_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	}

	/**
	 * Each call appends after the earlier buttons. The button is returned so that callers can
	 * restyle it, as ChangeAvatarDialogView does for the current look.
	 */
	public Button addButton(String text, final Runnable action)
	{
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action.run();
			}
		});
		buttonBar.addView(button);
		return button;
	}

	public void show()
	{
		ViewUtil.showOverlay(this);
	}

	public void close()
	{
		// Checking the parent first makes a second close, or a close before show, do nothing.
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
	}
}
