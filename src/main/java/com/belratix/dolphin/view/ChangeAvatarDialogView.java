package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.ImageUtil;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.ProfileAvatar;

/**
 * Lets the player pick one of a few looks. The pick becomes userInfo.avatar, is sent to the
 * server and announced as a "userInfo" update. Closing brings back the game's normal rendering.
 */
public class ChangeAvatarDialogView extends DialogView
{
	private static final int LOOKS = 4;

	public ChangeAvatarDialogView(Context context)
	{
		super(context);
		messageLabel.setText(R.string.choose_avatar);
	}

	/** Look n has gender n % 2 and outfit n; the player's current look is highlighted. */
	public void refresh()
	{
		buttonBar.removeAllViews();
		ProfileAvatar current = ProfileAvatar.profileAvatarFromJson(GameContext.instance().userInfo.avatar);
		for (int look = 0; look < LOOKS; look++) {
			final StormHashMap avatar = new StormHashMap();
			avatar.put("gender", look % 2);
			avatar.put("outfit", look);
			Button button = addButton(getResources().getString(R.string.avatar_look, look + 1), new Runnable() {
				public void run() {
					choose(avatar.toJson());
				}
			});
			button.setCompoundDrawablesWithIntrinsicBounds(ImageUtil.getResourceIdByName("avatar_profile_" + (look % 2)), 0, 0, 0);
			if (current.gender == look % 2 && current.outfit == look) {
				button.setBackgroundResource(R.drawable.selected_subcategory_tab_shape);
				button.setTextColor(Color.BLACK);
			}
		}
	}

	private void choose(String avatarJson)
	{
		GameContext.instance().userInfo.avatar = avatarJson;
		GameContext.instance().addChangeEvent(new ChangeEvent("userInfo.avatar", avatarJson));
		close();
		GameControllerBase.current().notifyGameDataUpdated("userInfo");
	}

	@Override
	public void close()
	{
		super.close();
		GameControllerBase.current().setUpdateRate(30);
		if (CallCenter.getGameActivity() != null)
			CallCenter.getGameActivity().getGLView().startRendering();
	}
}
