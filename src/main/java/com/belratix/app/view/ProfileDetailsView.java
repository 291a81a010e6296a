/*
 * Shows profile details with an avatar, a neighbor count and a happiness rating, plus buttons for
 * a happiness explanation and for changing the avatar. refresh fills these fields only for the
 * user's own profile, whose id is "me". It reads the shared user info, parses its avatar JSON and
 * refreshes the avatar dialog if it is open. Choosing an avatar opens that dialog and keeps a
 * reference to it. It also lowers the game controller's update rate and stops the game view's
 * rendering.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.model.GameContext;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.model.ProfileAvatar;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.view.AvatarDisplayView;
import com.belratix.dolphin.view.ChangeAvatarDialogView;
import com.belratix.dolphin.view.ProfileDetailsViewBase;

public class ProfileDetailsView extends ProfileDetailsViewBase
{
	protected ChangeAvatarDialogView changeAvatarDialogView;
	protected AvatarDisplayView avatarDisplayView;
	protected TextView ratingLabel;
	
	public ProfileDetailsView(Context context, String profileIdString) 
	{
		super(context, profileIdString);
		this.changeAvatarDialogView = null;
		this.avatarDisplayView = (AvatarDisplayView)this.findViewById(R.id.avatar_display_view);
		this.ratingLabel = (TextView)this.findViewById(R.id.rating_label);
		
		this.findViewById(R.id.happiness_info_button).setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				happinessInfoButtonPressed();
			}
		});
	}

	@Override
	public void refresh() 
	{
		// Only look up information for the user's own profile
		if (this.profileId.equals("me"))
		{
			super.refresh();

			UserInfo userInfo = GameContext.instance().userInfo;
			// The neighbor count is group size minus one, so a group size of 5 shows 4.
			this.neighborLabel.setText(String.valueOf(userInfo.groupSize-1));
			this.ratingLabel.setText(String.valueOf(userInfo.happiness));
			
			ProfileAvatar profileAvatar = ProfileAvatar.profileAvatarFromJson(userInfo.avatar);
			this.avatarDisplayView.setupWithAvatar(profileAvatar);
						
			this.refreshChangeAvatarDialogView();
		}
	}

	public void refreshChangeAvatarDialogView()
	{
		// Only a dialog that exists and is still visible is refreshed. A hidden dialog keeps its
		// reference until dealloc or the next avatar choice replaces it.
		if ((this.changeAvatarDialogView != null) && (this.changeAvatarDialogView.getVisibility() == View.VISIBLE))
		{
			this.changeAvatarDialogView.refresh();
		}
	}

	public void happinessInfoButtonPressed()
	{
		MessageDialogView happinessInfoDialogView = MessageDialogView.getView
		(
				this.getContext(),
				"header_success.png",
				this.getResources().getString(R.string.happiness_instruction),
				null,
				null,
				null
		);
		happinessInfoDialogView.show();
	}
	
	@Override
	public void chooseAvatarButtonPressed()
	{
		ChangeAvatarDialogView view = new ChangeAvatarDialogView(this.getContext());
		view.show();
		view.refresh();
		this.changeAvatarDialogView = view;
		
		GameController.instance().setUpdateRate(6.0f);
		
		CallCenter.getGameActivity().getGLView().stopRendering();
	}
	
	
	@Override
	public void dealloc() 
	{
		this.avatarDisplayView = null;
		this.ratingLabel = null;
		this.changeAvatarDialogView = null;
		// This class's own fields are cleared before the base class releases its part.
		super.dealloc();
	}
}
