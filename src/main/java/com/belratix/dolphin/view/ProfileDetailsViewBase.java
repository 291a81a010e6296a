/*
 * Profile panel built from profile_details_view. refresh fills the name and level from
 * GameContext's shared UserInfo, the avatar button opens ChangeAvatarDialogView, and dealloc drops
 * the panel's views.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.dolphin.model.UserInfo;

import java.util.Locale;

/**
 * A player's profile: name, level, rating, neighbor count and avatar, with a button to choose the
 * avatar. profileId "me" is the player.
 */
public class ProfileDetailsViewBase extends RelativeLayout
{
	protected String profileId;
	protected TextView neighborLabel;

	public ProfileDetailsViewBase(Context context, String profileId)
	{
		super(context);
		this.profileId = profileId;
		inflate(context, R.layout.profile_details_view, this);
		neighborLabel = (TextView) findViewById(R.id.neighbor_label);
		findViewById(R.id.choose_avatar_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseAvatarButtonPressed();
			}
		});
	}

	public void refresh()
	{
		// This reads the shared UserInfo on each call, so calling refresh again picks up a changed
		// name or level.
		UserInfo userInfo = GameContext.instance().userInfo;
		((TextView) findViewById(R.id.name_label)).setText(userInfo.name);
		((TextView) findViewById(R.id.level_label)).setText(String.format(Locale.ENGLISH, getResources().getString(R.string.level), userInfo.getLevel()));
	}

	public void chooseAvatarButtonPressed()
	{
		// show attaches the overlay before refresh builds its look buttons. refresh clears the
		// button bar first, so running it again does not duplicate them.
		ChangeAvatarDialogView view = new ChangeAvatarDialogView(getContext());
		view.show();
		view.refresh();
	}

	public void dealloc()
	{
		// Drops the held label and every inflated child, leaving the panel empty.
		neighborLabel = null;
		removeAllViews();
	}
}
