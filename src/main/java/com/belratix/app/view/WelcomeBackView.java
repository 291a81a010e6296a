package com.belratix.app.view;

import android.content.Context;

import com.belratix.app.R;
import com.belratix.base.util.StringUtil;
import com.belratix.dolphin.view.DialogView;

/**
 * Tells the returning player what the shop earned while they were away.
 */
public class WelcomeBackView extends DialogView
{
	public WelcomeBackView(Context context, int cashGained, int favorGained)
	{
		super(context);
		messageLabel.setText(getResources().getString(R.string.welcome_back, StringUtil.stringWithAmount(cashGained)));
	}
}
