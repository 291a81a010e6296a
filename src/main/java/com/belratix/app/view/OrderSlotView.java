/*
 * Shows one order slot as a fixed-size tile and routes taps on it. setup stores an OrderSlot, and
 * refresh redraws the tile from it. An empty slot shows either an order prompt or a buy prompt
 * with its favor cost. A filled slot shows the item's name and thumbnail plus a status line: time
 * left, Expired, Ready or a gift name. A tap tells the delegate and the tutorial, then opens the
 * catalog, an expiration or action overlay, or enters placement mode by setting the game
 * activity's fade flags and registering this view with the shared selection handler.
 */
package com.belratix.app.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.helpers.FashionOrderSelectionHandler;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.model.OrderSlot;
import com.belratix.base.Deallocable;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.FactoryActionsView;
import com.belratix.dolphin.view.FactoryExpirationView;
import com.belratix.dolphin.view.ItemSelectedProtocol;

import java.util.Locale;

public class OrderSlotView extends RelativeLayout implements Setupable, Refreshable, Deallocable
{
	/**
	 * Tile size in density-independent units, which the constructor multiplies by screen density.
	 * At density 2.0 the tile is 160 by 176 pixels.
	 */
	public static final float ITEM_WIDTH = 80.0f;
	public static final float ITEM_HEIGHT = 88.0f;
	
	/**
	 * Implemented by the owning screen. This view calls orderSlotSelected on every tap and
	 * showInfoMessage or hideInfoMessage when it enters or leaves placement mode. It also hands
	 * the delegate to the catalog screen and the action overlay.
	 */
	public interface Delegate 
	{
		public void orderSlotSelected(OrderSlot orderSlot);
		public void showInfoMessage(String message, int placementStyle, int belowObjectId);
		public void hideInfoMessage();
		public void orderSlotFilledWithItemId(int itemId, OrderSlot orderSlot);
	}
	
	/**
	 * Call only once the view is done with: it releases both image views and drops the slot and
	 * every delegate reference.
	 */
	public void dealloc()
	{
		ImageUtil.deallocImageView(this.itemImage);
		this.itemImage = null;
		
		ImageUtil.deallocImageView(this.itemButton);
		this.itemButton = null;
		
		this.orderSlot = null;
		this.orderSlotDelegate = null;
		this.refreshDelegate = null;
		this.itemSelectedDelegate = null;
	}
	
	public OrderSlotView(Context context) 
	{
		super(context);
		
		((LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_slot_view, this, true);
		
		float density = this.getResources().getDisplayMetrics().density;
		
		RelativeLayout.LayoutParams params = new LayoutParams((int)(ITEM_WIDTH * density), (int)(ITEM_HEIGHT * density));
		this.setLayoutParams(params);
			
		this.itemButton = (ImageButton)this.findViewById(R.id.item_button);
		this.itemButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sender) {
				slotSelected(sender);
			}
		});
		this.itemImage = (S8ImageView)this.findViewById(R.id.item_image);
		this.itemNameLabel = (S8AutoResizeTextView)this.findViewById(R.id.item_name_label);
		this.giftTagImageView = (ImageView)this.findViewById(R.id.gift_tag_image);
		
		this.timeToFinishLabel = (TextView)this.findViewById(R.id.time_to_finish_label);
		this.buySlotView = (ViewGroup)this.findViewById(R.id.buy_slot_view);
		this.tapOrderView = (ViewGroup)this.findViewById(R.id.tap_order_view);
		this.buyAmountLabel = (TextView)this.findViewById(R.id.buy_amount_label);
		this.overlay = this.findViewById(R.id.overlay);

	}
	
	///////////////////////////////////////////////////////////////////
	// Setupable protocol
	///////////////////////////////////////////////////////////////////

	@Override
	public void setup(Object param) 
	{
		// Anything other than an OrderSlot, null included, clears the slot and skips refresh, so
		// the tile keeps whatever it last showed.
		if (param instanceof OrderSlot)
		{
		    this.orderSlot = (OrderSlot)param;
		    this.refresh();
		    
		}
		else
		{
		    Log.d("Storm8", this.getClass().getName() + " INVALID order slot");
		    this.orderSlot = null;
		}
	}
	
	///////////////////////////////////////////////////////////////////
	// Refreshable protocol
	///////////////////////////////////////////////////////////////////

	@Override
	public void refresh() 
	{
		// With no slot nothing changes. Otherwise every prompt and the gift tag are hidden and the
		// tile is enabled first, so each branch only reveals what applies to it.
		if (null != this.orderSlot)
		{
		    OrderSlot curSlot = this.orderSlot;
			this.tapOrderView.setVisibility(View.INVISIBLE);
			this.buySlotView.setVisibility(View.INVISIBLE);
			this.giftTagImageView.setVisibility(View.INVISIBLE);
			this.setEnabled(true);
			
			UserItem userItem = curSlot.userItem;
			// A slot counts as empty only when it holds no gift and its item id is zero or
			// negative.
			if (userItem == null && curSlot.itemId() <= 0)
			{
				// Empty slot: offer to order or to buy the slot
				this.showSlotDetails(false);

				// An empty slot with an attached cell offers ordering. Without a cell it is a slot
				// still to be bought, so its favor cost is shown.
				if(!isBuyNewSlot())
				{
					this.tapOrderView.setVisibility(View.VISIBLE);
				}
				else
				{
					this.buySlotView.setVisibility(View.VISIBLE);
					this.buyAmountLabel.setText(Integer.toString(curSlot.favorCostToBuy));
				}
				this.setTimeToFinish();
			}
			else
			{
				// Slot holds an order or a gift
				
				this.showSlotDetails(true);
				
				Item item = null;
				// A gift's item is loaded from the gift's own item id and gets the gift tag;
				// otherwise the slot's ordered item is used.
				if (null != userItem)
				{
					item = Item.loadById(userItem.itemId);
					this.giftTagImageView.setVisibility(View.VISIBLE);
				}
				else
				{
					item = curSlot.getItem();
				}
				this.itemNameLabel.setText(item.namePlural);
				this.itemImage.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath)); 
				this.setTimeToFinish();
			}
		}

	}
    
	private void showSlotDetails(boolean showFlag)
	{
		int visibility = showFlag ? View.VISIBLE : View.INVISIBLE;
		
		this.itemImage.setVisibility(visibility);
		this.itemNameLabel.setVisibility(visibility);
		this.timeToFinishLabel.setVisibility(visibility);
	}
	
	public boolean isBuyNewSlot()
	{
		return this.orderSlot == null || this.orderSlot.attachedCell == null;
	}

	/**
	 * Sets the status line and the tile background, and expects orderSlot to be set. The expiry
	 * and readiness checks apply only to slots with no gift and a valid item, which is why the
	 * branches come in this order.
	 */
	public void setTimeToFinish()
	{
		UserItem userItem = this.orderSlot.userItem;
		Item item = this.orderSlot.getItem();
		
		if (null == userItem && (item == null || item.id <= 0))
		{
			this.itemButton.setBackgroundResource(R.drawable.thumbnail_backgr);
		}
		else if (null == userItem && this.orderSlot.expired())
		{
			this.timeToFinishLabel.setVisibility(View.VISIBLE);
			this.timeToFinishLabel.setText("Expired");
			this.itemButton.setBackgroundResource(R.drawable.thumbnail_backgr_expired);
		}
		else if (null == userItem && !this.orderSlot.readyToCollect())
		{
			this.timeToFinishLabel.setVisibility(View.VISIBLE);
			
			int now = GameContext.instance().now();
			// Time left is the item's maturity minus the seconds since the order, split into days,
			// hours, minutes and seconds. For example, maturity 90000, ordered at 1000, now 2000
			// gives 89000 seconds. That is 1 day, 0 hr, 43 min and 20 sec, shown as "1 day 0 hr".
			int timeLeft = item.maturity - (now - this.orderSlot.timeOrdered());
			int days = timeLeft/86400;
			timeLeft = timeLeft % 86400;
			int hrs = timeLeft/3600;
			timeLeft = timeLeft % 3600;
			int mins = timeLeft/60;
			int secs = timeLeft % 60;
			
			if(days > 0)
				this.timeToFinishLabel.setText(String.format(Locale.ENGLISH, "%d day %d hr", days, hrs));
			else if(hrs > 0)
				this.timeToFinishLabel.setText(String.format(Locale.ENGLISH, "%d hr %d min", hrs, mins));
			else if(mins > 0)
				this.timeToFinishLabel.setText(String.format(Locale.ENGLISH, "%d min %d sec", mins, secs));
			else
				this.timeToFinishLabel.setText(String.format(Locale.ENGLISH, "%d sec", secs));
			
			this.itemButton.setBackgroundResource(R.drawable.thumbnail_backgr);
		}
		else
		{
			// Gifts always land here and show their gift name. A slot without a gift reaches here
			// only when it is ready to collect.
			if (null != userItem)
			{
				this.timeToFinishLabel.setText(userItem.giftName);
			}
			else
			{
				this.timeToFinishLabel.setText("Ready");
			}
			this.itemButton.setBackgroundResource(R.drawable.thumbnail_backgr_ready);
		}
	}
	
	public void slotSelected(View sender)
	{
		OrderSlot curSlot = this.orderSlot;
		
		this.orderSlotDelegate.orderSlotSelected(curSlot);
		UserItem userItem = curSlot.userItem;
		
		TutorialParser.instance().tappedOnOrderSlot();
	
		// A slot with no gift and no attached cell is a buy slot. It reports item -1 with false to
		// the item-selection delegate and leaves placement mode.
		if (userItem == null && curSlot.attachedCell == null) 
		{
			this.itemSelectedDelegate.itemSelected(-1, false);
			
			//un-fade items
			this.clearPlaceState();
		}
		else
		{
			if (curSlot.empty())
			{
				// Placement mode is cleared first. The catalog screen then gets its delegate and
				// its back and close page names through CallCenter before the jump, so it can
				// report the chosen item and return to the order slot page.
				this.clearPlaceState();
				
				// Buy a new item
				CallCenter.set("CatalogActivity", "itemSelectedDelegate", this.orderSlotDelegate);
				CallCenter.set("CatalogActivity", "onBackPageName", "OrderSlotActivity");
				CallCenter.set("CatalogActivity", "onClosePageName", "OrderSlotActivity");
	
				AppBase.jumpToPage("CatalogViewController", R.anim.slide_up, R.anim.slide_down, AppBase.menuSlideInSound);
			}
			else if (curSlot.expired())
			{
				this.clearPlaceState();
				
				// This overlay gets refreshDelegate as its caller; the action overlay below gets
				// orderSlotDelegate instead.
				FactoryExpirationView factoryExpirationView = new FactoryExpirationView(this.getContext(), curSlot.attachedCell);
				factoryExpirationView.caller = this.refreshDelegate;
				ViewUtil.showOverlay(factoryExpirationView);
			}
			else if (curSlot.readyToCollect())
			{
		        ConfirmModel.instance().setAttachedCell(null);
				
				Item orderSlotItem = curSlot.getItem();
				
				/* check if we have free space for target display/rack items! */
				GameActivity ga = CallCenter.getGameActivity();
				// Placement is refused when the item targets displays or racks and the game
				// activity reports no free one for that item id. The player then sees the matching
				// hint and placement state is cleared.
				if(orderSlotItem != null && orderSlotItem.isTargetDisplay() && ga.getNumberOfFreeDisplaysForItem(orderSlotItem.id) <= 0)
				{
					this.clearPlaceState();
					this.orderSlotDelegate.showInfoMessage(this.getResources().getString(R.string.orderslot_insu_display), 0, 3);
				}
				else if(orderSlotItem != null && orderSlotItem.isTargetRack() && ga.getNumberOfFreeRacksForItem(orderSlotItem.id) <= 0)
				{
					this.clearPlaceState();
					this.orderSlotDelegate.showInfoMessage(this.getResources().getString(R.string.orderslot_insu_rack), 0, 3);
				}
				else
				{
					// Registering this view with the shared handler and setting exactly one fade
					// flag starts placement mode. Items for displays fade everything except
					// displays; any other item, null included, fades everything except racks.
					FashionOrderSelectionHandler.instance().currentOrderSlotView = this;
					
					if(orderSlotItem != null && orderSlotItem.isTargetDisplay())
					{
						ga.fadeAllButDisplays = true;
						ga.fadeAllButRacks = false;
						this.orderSlotDelegate.showInfoMessage(this.getResources().getString(R.string.orderslot_place_display), 0, 3);
					}
					else
					{
						ga.fadeAllButDisplays= false;
						ga.fadeAllButRacks = true;
						this.orderSlotDelegate.showInfoMessage(this.getResources().getString(R.string.orderslot_place_rack), 0, 3);
					}
				}
				ga.refreshCounters();
			}
			else
			{
				this.clearPlaceState();
				
				FactoryActionsView factoryActionView = new FactoryActionsView(this.getContext(), curSlot.attachedCell);
				factoryActionView.caller = this.orderSlotDelegate;
				ViewUtil.showOverlay(factoryActionView);
			}
		}
	}
	
	public void playTapSound()
	{	
	}
	
	/**
	 * Undoes placement mode: it unregisters from the handler, clears both fade flags, refreshes
	 * the game activity's counters and hides the hint. Every action other than placement calls it,
	 * so an earlier placement does not linger.
	 */
	private void clearPlaceState()
	{
		FashionOrderSelectionHandler.instance().currentOrderSlotView = null;
		
		/* un-fade items */
		GameActivity ga = CallCenter.getGameActivity();
		ga.fadeAllButDisplays = false;
		ga.fadeAllButRacks = false;
		ga.refreshCounters();
		
		this.orderSlotDelegate.hideInfoMessage();
	}
	
	/**
	 * Disabling also shows the overlay view over the tile; refresh enables the tile again on every
	 * pass.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		this.itemButton.setEnabled(enabled);
		this.overlay.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
	}
	
	protected TextView timeToFinishLabel;
	protected ViewGroup buySlotView;
	protected ViewGroup tapOrderView;
	protected TextView buyAmountLabel;
	protected View overlay;
	protected ImageButton itemButton;
	protected S8ImageView itemImage;
	protected S8AutoResizeTextView itemNameLabel;
	protected ImageView giftTagImageView;
	
	/**
	 * The owner assigns these. slotSelected and clearPlaceState call orderSlotDelegate, and the
	 * buy-slot tap calls itemSelectedDelegate, without null checks, so both must be set before any
	 * tap.
	 */
	public Delegate orderSlotDelegate;
	public Refreshable refreshDelegate;
	public OrderSlot orderSlot;
	public ItemSelectedProtocol itemSelectedDelegate;
}
