/*
 * Shows the current board's order slots as a grid of OrderSlotView items and turns item picks into
 * new, replaced or added slots through BoardManager. populateCurrentItemList builds
 * currentItemList from the board's slot map, stored contract items, empty slots up to the user's
 * maximum and one trailing favor-point slot; setupView binds each entry to a view with this
 * activity as its delegate. A view reports its slot through orderSlotSelected, then itemSelected
 * passes the picked id and that slot to orderSlotFilledWithItemId, which ends in refresh. onResume
 * registers for user info updates and adds two named game loop timers, and onPause removes all
 * three.
 */
package com.belratix.app.activity;

import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.controllers.helpers.FashionOrderSelectionHandler;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.model.OrderSlot;
import com.belratix.app.view.OrderSlotView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.MarketActivityBase;
import com.belratix.dolphin.controllers.InputHandling.ConfirmModel;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.AnimatedLabelView;
import com.belratix.dolphin.view.CashStoreView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Vector;

public class OrderSlotActivity extends MarketActivityBase implements OrderSlotView.Delegate, PostGameDataUpdateDelegate
{

	/**
	 * Component and key names handed to CallCenter.set; the two keys spell the names of the fields
	 * animatedLabels and storedSelectedSlot.
	 */
	private static final String COMPONENT_NAME = "OrderSlotActivity";
	private static final String COMPONENT_VARIABLE_ANIMATED_LABELS = "animatedLabels";
	private static final String COMPONENT_VARIABLE_STORED_SELECTED_SLOT = "storedSelectedSlot";

	protected Button coinsAddButton;
	protected ViewGroup dynamicInfoView;
	protected Button favorAddButton;
	/**
	 * Run once at the end of onResume and then cleared, so each assignment fires on a single
	 * resume.
	 */
	public Runnable tutorialCallbackOnResume;
	public ImageView tutorialArrowView;

	protected ViewGroup marketHeaderView;
	
	/**
	 * Labels waiting to play; created by the first queueAnimatedLabel call, emptied after
	 * showQueuedAnimatedLabels plays them and again in onPause.
	 */
	public List<AnimatedLabelView.AnimatedLabelViewInfo> animatedLabels;
	
	public OrderSlot storedSelectedSlot;
	
    /**
     * Slot last reported by orderSlotSelected; itemSelected passes it on, dismissed clears it, and
     * refresh keeps the page only while it is set.
     */
    private OrderSlot selectedOrderSlot;
	
    /**
     * Back returns to GameActivity with slide_up in and slide_down out; close goes to the same
     * page with no enter animation.
     */
    public OrderSlotActivity() {
        super();
        onBackPageName = "GameActivity";
        onBackEnterAnimation = R.anim.slide_up;
        onBackExitAnimation = R.anim.slide_down;

        onClosePageName = "GameActivity";
        onCloseEnterAnimation = 0;
        onCloseExitAnimation = R.anim.slide_down;
    }
    
	@Override
	protected void resetPageAndSubCategory() {

	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		initializeContentView();
		
		showStartOrderAnimationWhenCreated();
		
		// Full-screen layer over the layout that holds the animated label ring;
		// getAnimatedLabelLoop adds views to it, so that method needs this line to have run.
		dynamicInfoView = new RelativeLayout(this);
		addContentView(dynamicInfoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public int getLayout()
	{
		return R.layout.order_slot_activity;
	}

	protected void initializeContentView() {
        
		// Hidden here and shown by a 0.7 second one-shot timer in onResume.
		marketHeaderView = (ViewGroup)findViewById(R.id.market_header_view);
		marketHeaderView.setVisibility(View.INVISIBLE);

		coinsAddButton = (Button) findViewById(R.id.cash_button);
		coinsAddButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OrderSlotActivity.this.goToCashStore(v);
			}
		});

		favorAddButton = (Button) findViewById(R.id.favor_button);
        favorAddButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				MarketActivityBase.goToFPStore(v);
			}
        });

		infoMessageView = findViewById(R.id.info_message_view);
		infoMessageLabel = (TextView) findViewById(R.id.info_message_label);
		infoMessageView.setVisibility(View.GONE);

		tutorialView = findViewById(R.id.tutorial_view);
		tutorialLabel = (TextView) findViewById(R.id.tutorial_label);
        tutorialView.setVisibility(View.INVISIBLE);
        tutorialArrow = (ImageView) findViewById(R.id.tutorial_arrow);
        tutorialArrow.setVisibility(View.INVISIBLE);
		

		//
		// Set the scroll arrow tags used by changePage
		//
        scrollView.scrollingEnabled = false; // This activity doesn't use scrolling
		leftScrollArrow.setTag("1");
		leftScrollArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OrderSlotActivity.this.changePage(v);
			}
		});

		rightScrollArrow.setTag("2");
		rightScrollArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OrderSlotActivity.this.changePage(v);
			}
		});
		
    }
	
    /**
     * Whatever this activity receives goes to the game screen's GL view, and that view's result is
     * returned as whether the event was handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	//transmit touch events to GameActivity's glview
        return CallCenter.getGameActivity().getGLView().onTouchEvent(event);
    }
    
	/**
	 * Ring of four reused labels: each show polls the head and offers it back to the tail, so the
	 * fifth label shown uses the same view as the first.
	 */
	private Queue<AnimatedLabelView> animatedLabelLoop;	
    /**
     * Built lazily on first use; each label is attached to dynamicInfoView, which must already
     * exist.
     */
    private Queue<AnimatedLabelView> getAnimatedLabelLoop()
    {
    	if(animatedLabelLoop==null)
    	{
    		animatedLabelLoop = new LinkedList<AnimatedLabelView>();
    		animatedLabelLoop.add(new AnimatedLabelView(this));
    		animatedLabelLoop.add(new AnimatedLabelView(this));
    		animatedLabelLoop.add(new AnimatedLabelView(this));
    		animatedLabelLoop.add(new AnimatedLabelView(this));
    		for(AnimatedLabelView label : animatedLabelLoop)
    		{
    			dynamicInfoView.addView(label);
    		}
    	}
		return animatedLabelLoop;
	}	

	@Override
	public void setupCategories(int itemTypeId) {

	}

	/**
	 * Both arguments go unused by populateCurrentItemList.
	 */
	public void loadOrderSlots() {
		populateCurrentItemList(0, 0); //Ignore args
	}

	/**
	 * Only appends to currentItemList and never clears it; the list ends in id order with the
	 * favor-point slot last.
	 */
	@Override
	public void populateCurrentItemList(int itemTypeId, int categoryId) {
		Map<Integer, OrderSlot> orderSlotMap = null;
		if (Board.currentBoard() != null) {
			orderSlotMap = Board.currentBoard().orderSlotMap;
		}
		// Counts board slots whose item has zero favor cost; only these count toward maxFactories,
		// so slots paid with favor points do not use up free places.
		int numGrantedSlot = 0;
		if (orderSlotMap != null) {
			for (OrderSlot slot : orderSlotMap.values()) {
				currentItemList.add(slot);
				
				// Board slots need an attached cell here; only its item's favor cost is read.
				Item itemRepresentingSlot = slot.attachedCell.getItem();
				if( itemRepresentingSlot != null && itemRepresentingSlot.favorCost == 0){
					numGrantedSlot++;
				}
			}
		}
		// Each stored contract item becomes its own slot; ids Item.loadById does not know are
		// skipped.
		for (UserItem userItem : GameContext.instance().storedItems().values()) {
                Item item = Item.loadById(userItem.itemId);
                if (item==null) {
                    continue;   //Unknown item, skip it.
                }
                if (item.isContract()) {
                	currentItemList.add(new OrderSlot( userItem ));
                }
		}
		int nextFreeId = 0;

		// Populate all the locked slots here too
		BoardManager boardManager = BoardManager.instance();

		// Get remaining number of slots to create
		int maxNumOrderSlots = GameContext.instance().userInfo.maxFactories();
		// Example: maxFactories 4 and free board slots with ids 1 and 3 give two passes; the first
		// skips taken id 1 and picks 2, the second skips 3 and picks 4.
		for (int i = numGrantedSlot; i < maxNumOrderSlots; i++) {
			do {
				nextFreeId++;
			} while ((orderSlotMap != null) && (orderSlotMap.get(nextFreeId) != null)); // Make sure our free slot is actually free

			// false is the same flag orderSlotFilledWithItemId passes as needFp, so these filler
			// slots cost no favor points; a null result adds nothing.
			OrderSlot newSlot = boardManager.addEmptyOrderSlot(nextFreeId, false);
			if( newSlot != null )
				currentItemList.add(newSlot);
		}

		// Add the fp slot
		OrderSlot.sortById(currentItemList); // Sort the slots by id
		// The configured item must load, as its favorCost is read without a null check.
		Item item = Item.loadById(GameContext.instance().appConstants.orderSlotItemIdCostingFp);
	    currentItemList.add(new OrderSlot(item.favorCost));
	}

	@Override
	public Class<? extends View> getItemViewClass(Object obj) {
		return OrderSlotView.class;
	}

	@Override
	public void setupView(int position, View view) {
        // Set up the common properties first
        OrderSlotView itemView = (OrderSlotView) view;

		// Positions index currentItemList directly, so view order and list order match.
		itemView.setup(currentItemList.get(position));
		itemView.orderSlotDelegate = this;
		itemView.itemSelectedDelegate = this;
		itemView.refreshDelegate = this;
		
		// In the tutorial only the slot at the tutorial's enabled index is enabled
		TutorialParser tutorial = TutorialParser.instance();
		// Only the view whose position equals enabledOrderSlotIndex is enabled; outside the
		// tutorial the enabled state is left untouched.
		if(tutorial.isUserInTutorial()){
			int enabledIndex = tutorial.enabledOrderSlotIndex();
			itemView.setEnabled(enabledIndex == position);
		}
	}

	//OrderSlotDelegate
	@Override
	public void orderSlotFilledWithItemId(int itemId, OrderSlot selectedSlot) {
		
		// A positive id means an item was picked for the slot; zero or less asks for one more
		// empty slot instead.
		if(itemId>0)
		{
			// Empty slot takes a new order; an occupied slot has its order replaced unless the
			// same item was picked, which shows the identical-contract error dialog.
			if(selectedSlot.empty())
			{
				if(BoardManager.instance().addOrder(itemId, selectedSlot))
				{
					showStartOrderAnimation(selectedSlot);
				}
			}
			else
			{
				if( itemId != selectedSlot.itemId() )
				{
					if(BoardManager.instance().replaceOrder(itemId, selectedSlot))
					{
						showStartOrderAnimation(selectedSlot);
					}
				}
				else
				{
					StormHashMap dict = new StormHashMap();
					dict.put("headerImage", "header_failure.png");
					dict.put("description", getResources().getString(R.string.cancel_contract_identical_error));
					MessageDialogView view = MessageDialogView.getView(this, dict);
					ViewUtil.showOverlay(view);
				}
			}
		}
		else
		{
			// Counts entries whose attachedCell is set. Example: maxFactories 4 and four such
			// entries make needFp true; if the item's favorCost of 10 exceeds favorAmount 6, the
			// dialog shows and the method returns without refresh.
			int curOrderSlotCount = 0;
			for( Object object: currentItemList )
			{
				// Every entry is an OrderSlot, as populateCurrentItemList adds nothing else.
				OrderSlot os = (OrderSlot)object;
				if( os.attachedCell != null )
				{
					curOrderSlotCount++;
				}
			}
			
			GameContext gc = GameContext.instance();
			UserInfo userInfo = gc.userInfo;
			int maxNumOrderSlots = userInfo.maxFactories();
			boolean needFp = curOrderSlotCount >= maxNumOrderSlots;
			if( needFp ){
				// check if user has enough fp
				Item item = Item.loadById(gc.appConstants.orderSlotItemIdCostingFp);
				if (item.favorCost > userInfo.favorAmount) {
					DialogManager.instance().showDialog(this, "dialogInsufficientFP");
					return;
				}
			}
			
			int nextFreeId = 0;
			// Needs a current board; the loop picks the lowest id above zero missing from the map,
			// so ids 1, 2 and 4 in use give 3.
			Map<Integer, OrderSlot> orderSlotMap = Board.currentBoard().orderSlotMap;
			do {
				nextFreeId++;
			} while (orderSlotMap.get(nextFreeId) != null); // Make sure our free slot is actually free
			
			BoardManager boardManager = BoardManager.instance();
			boardManager.addEmptyOrderSlot(nextFreeId, needFp);
		}
		
		// Reached in every case except the insufficient favor-point return.
		this.refresh();
	}
	
	
	/**
	 * Called each second by the repeating timer added in onResume; every item view is cast to
	 * OrderSlotView.
	 */
	public void refreshRemainingTime() {
		// Loop through the available order slot views
		List<View> views = scrollView.getItemViews();
        for (View view : views) {
			OrderSlotView orderSlotView = (OrderSlotView) view;
			orderSlotView.setTimeToFinish();
		}
	}
	
	
	/**
	 * Returns silently below level 3, during the tutorial or when no cash store category is set;
	 * otherwise builds, refreshes and shows a CashStoreView.
	 */
	@Override
	public void goToCashStore(View v) {
		
		// Get the level requirement and make sure that we are greater than that amount
		GameContext context = GameContext.instance();
		UserInfo userInfo = context.userInfo;		
		if (userInfo.getLevel() < 3) {
			return;
		}
		// Don't allow the cash store to open when in the tutorial
		TutorialParser tutorial = TutorialParser.instance();
		if (tutorial.isUserInTutorial()) {
			return;
		}
		
		// Don't try to navigate to the cash store without a cash store category
		AppConstants appConstants = GameContext.instance().appConstants;
		if( appConstants.cashStoreCategory == 0) {
			return;
		}
		
		CashStoreView csView = new CashStoreView( this );
		csView.refresh();
		csView.show();
	}

	/**
	 * The same list object this activity fills, not a copy.
	 */
	public List<Object> currentOrderSlots() {
		return currentItemList;
	}

	/**
	 * Does nothing during the tutorial. Local state (header, selection, info message) is reset
	 * before super.dismissed, and the shared selection handler and game screen flags, counters and
	 * message after it.
	 */
	@Override
	public void dismissed(View btn) {
		// Dismissing is disabled while in the tutorial
		TutorialParser tutorial = TutorialParser.instance();
		if (tutorial.isUserInTutorial()) {
			return;
		}
		
		marketHeaderView.setVisibility(View.INVISIBLE);
		selectedOrderSlot = null;
		hideInfoMessageInstantly();
		
		super.dismissed(btn);
		
		FashionOrderSelectionHandler.instance().currentOrderSlotView = null;
		GameActivity ga = CallCenter.getGameActivity();
		ga.fadeAllButDisplays = false;
		ga.fadeAllButRacks = false;
		ga.refreshCounters();
		ga.hideInfoMessage();
        hideAnimatedLabels();
		
	}

	/**
	 * Routes through dismissed so the tutorial block and cleanup apply to back too.
	 */
	@Override
	public void goBack(View v) {
		dismissed(v);
	}

	/**
	 * Returns null for any index outside the item views, e.g. index 5 with five views.
	 */
	public OrderSlotView orderSlotViewAtIndex(int index) {
		List<View> views = scrollView.getItemViews();
		return index < views.size() && index >= 0 ? (OrderSlotView) views.get(index) : null;
	}

	@Override
	public void orderSlotSelected(OrderSlot selectedSlot) {
		selectedOrderSlot = selectedSlot;
	}

	/**
	 * The multiple-contract flag is ignored; the slot comes from orderSlotSelected, which must
	 * have been called first.
	 */
	@Override
	public void itemSelected(int itemId, boolean selectedMutipleContractItems) {
		// call the order slot filled here
		orderSlotFilledWithItemId(itemId,selectedOrderSlot);
	}
	
	/**
	 * Does not animate here; it only stores the slot in CallCenter under the storedSelectedSlot
	 * key.
	 */
	private void showStartOrderAnimation(OrderSlot selectedSlot)
	{
        CallCenter.set(COMPONENT_NAME, COMPONENT_VARIABLE_STORED_SELECTED_SLOT, selectedSlot);
	}
	
	/**
	 * Queues the start order animation for the stored slot if needed.
	 */
	private void showStartOrderAnimationWhenCreated()
	{
		// The CallCenter entry is cleared at once so the label is queued a single time.
		if(storedSelectedSlot!=null)
		{
			OrderSlot selectedSlot = storedSelectedSlot;
			CallCenter.set(COMPONENT_NAME, COMPONENT_VARIABLE_STORED_SELECTED_SLOT, null);
			
	        GameContext gc = GameContext.instance();
			final AppConstants appConstants = gc.appConstants;
			
			Long masteryImage = null;
			Long masteryPoint = null;
			// Mastery points and their image id are added only when the level, slot and item
			// mastery checks all pass.
			if(gc.userInfo.getLevel() >= appConstants.minimumLevelForItemMastery && selectedSlot!=null && selectedSlot.getItem().hasItemMastery())
			{
			   	masteryImage = 2130838363L;
			   	masteryPoint = (long)appConstants.masteryPointsForPlantingItem;

			}
			// Values go in amount-then-image pairs, experience first and mastery second, so the
			// vector holds two or four entries.
			Vector<Long> array = new Vector<Long>(4);
			array.add(Long.valueOf(selectedSlot.getItem().experience));
			array.add(Long.valueOf(2130837815L));
			if(masteryPoint!=null)
			{
				array.add(masteryPoint);
				array.add(masteryImage);
			}
			
			// Example: 5 items per page, index 7 gives column 2; a 400 pixel wide scroll view
			// gives slotw 80 and x = 160 + 40 = 200, plus the view's screen left. Nothing is
			// queued if the slot is not in the list; queued labels play in onResume.
			int index= currentItemList.indexOf(selectedSlot);
			if(index>=0)
			{
				final int ITEMS_PER_PAGE = itemsPerPage();
				index = index%ITEMS_PER_PAGE;
				final int[] screenXY = new int[] {0, 0};
				scrollView.getLocationOnScreen(screenXY);
				final int slotw = scrollView.getWidth()/ITEMS_PER_PAGE;
				
				// Center of the slot on screen
				CGPoint centerPoint = new CGPoint();
				centerPoint.x = slotw*index+slotw/2;
				centerPoint.y = scrollView.getHeight()/2;
				centerPoint.x+=screenXY[0];
				centerPoint.y+=screenXY[1];
				queueAnimatedLabel(array, centerPoint);
			}
		}
	}
	
	public void updateViews()
	{
		TutorialParser tutorial = TutorialParser.instance();
		if(tutorial.isUserInTutorial()){
			int enabledIndex = tutorial.enabledOrderSlotIndex();
			int i = 0;
			// The counter also advances past null entries so i stays equal to the view's position.
			for (View baseView : scrollView.getItemViews()) {
				if( baseView != null )
				{
					OrderSlotView view = (OrderSlotView)baseView;
					view.refresh();
					view.setEnabled(enabledIndex == i);
				}
				i++;
			}
		}
		else{
			for (View baseView : scrollView.getItemViews()) {
				OrderSlotView view = (OrderSlotView)baseView;
				view.refresh();
			}
		}
	}
	
    /**
     * The View argument is unused; gameDataDidUpdate passes null.
     */
    @Override
    public void refreshCashAndFpLabel(View v)
    {
        UserInfo userInfo = GameContext.instance().userInfo;
        if(userInfo != null)
        {
        	if (coinsAddButton != null) {
            	coinsAddButton.setText(StringUtil.stringWithAmount(userInfo.cash));
        	}
        	if (favorAddButton != null) {
            	favorAddButton.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
        	}
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();

		// Set the current page back to zero
		if (scrollView.getCurrentPage() >= 0) {
			currentPage = 0;
		}
		
		if( dynamicInfoView != null )dynamicInfoView.setEnabled(true);
		
		// Plays labels queued during onCreate; the ring needs dynamicInfoView, created in
		// onCreate.
		showQueuedAnimatedLabels();
		
		if (TutorialParser.instance().isUserInTutorial()) {
			tutorialLabel.setText(TutorialParser.instance().getMostRecentMessage());
		}

		showTutorial();
		Cursor.instance().setAttachedCell(null);
		ConfirmModel.instance().removeSuggestion();
		GameController.instance().setSelectedCell(null);
		
		// Register for the post game data updates
		GameController.instance().registerPostGameDataUpdateDelegate("userInfo", this);
		
		// Add timer to update the remaining time
		GameLoopTimerSelector timerSelector = GameLoopTimerSelector.timerSelector(
				"OrderSlotActivity.refreshRemainingTime",
				 new Runnable() {
					public void run() {
						refreshRemainingTime();
					}
				},
				 1.0, // Time interval
				 1.0, // Delay time,
				 true // Repeats
		);
		GameController.instance().addGameLoopTimerSelector(timerSelector);
		GameController.instance().setUpdateRate(30);
		
		//Delay showing the header
		GameController.instance().addGameLoopTimerSelector(GameLoopTimerSelector.timerSelector("OrderSlotActivity.unhideButton", new Runnable() {
			public void run() {
				marketHeaderView.setVisibility(View.VISIBLE);
			}
		}, 0.7, 0, false));
		
		if( tutorialCallbackOnResume != null )
		{
			tutorialCallbackOnResume.run();
			tutorialCallbackOnResume = null;
		}
	}
	/**
	 * Undoes onResume: the registration and both timers go, and animatedLabels is cleared so
	 * queued labels not yet played are dropped; super.onPause runs last.
	 */
	@Override
	protected void onPause() {
		
		GameController.instance().unregisterPostGameDataUpdateDelegate("userInfo", this);
		GameController.instance().removeGameLoopTimerSelector("OrderSlotActivity.refreshRemainingTime");
		GameController.instance().removeGameLoopTimerSelector("OrderSlotActivity.unhideButton");
		
		if( dynamicInfoView != null )dynamicInfoView.setEnabled(false);
		
		marketHeaderView.setVisibility(View.INVISIBLE);
		hideTutorial();
		Cursor.instance().setAttachedCell(null);
		ConfirmModel.instance().removeSuggestion();
		GameController.instance().setSelectedCell(null);
		if(animatedLabels!=null)animatedLabels.clear();
		
		super.onPause();
	}	
	
	/**
	 * The page is read before super.refresh; if a slot is selected and the page changed, the view
	 * jumps back to it without animation.
	 */
	@Override
	public void refresh() {
		int currentPageNum = currentPage;
		super.refresh();
		
		if (selectedOrderSlot != null && currentPageNum != currentPage) {
			scrollView.scrollToPage(currentPageNum, false);
		}
	}
	
	public void showTutorial() {
		TutorialParser parser = TutorialParser.instance();

		if (!parser.isUserInTutorial()) {
			hideTutorial();
		}
		else {
			// Only an INVISIBLE view is made visible; a GONE one stays hidden.
			if(tutorialView.getVisibility()==View.INVISIBLE)
				tutorialView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideTutorial() {
		tutorialView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Example: density 2 gives a 92 by 132 arrow and an 816 wide scroll view; with nativeWidth
	 * 1280 its left edge is 640 - 408 = 232, slots are 816 / 5 = 163 wide, and index 1 gives 232 +
	 * 163 + 35 = 430. With nativeHeight 720 the top is 720 - 182 - 132 = 406.
	 */
	public void showTutorialArrow(int orderSlotViewIndex, int flashTimes) {
		float density = getResources().getDisplayMetrics().density;
		int arrowWidth = (int) (46*density); // dp values scaled to pixels
		int arrowHeight = (int) (66*density);
		int orderSlotScrollViewWidth = (int) (408*density);
		int orderScrollViewLeftMargin = (ScreenMetrics.nativeWidth/2) - (int) (orderSlotScrollViewWidth/2.0f); 
		int orderSlotWidth = orderSlotScrollViewWidth/itemsPerRow();
		int leftMargin = orderScrollViewLeftMargin + orderSlotViewIndex*orderSlotWidth + (orderSlotWidth - arrowWidth)/2;
		int topMargin = ScreenMetrics.nativeHeight - (int) (91*density) - arrowHeight;
		
        // The arrow must sit in a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tutorialArrow.getLayoutParams();
        lp.setMargins(leftMargin, topMargin, 0, 0);
        tutorialArrow.setLayoutParams(lp);
        
        TutorialParser.flashArrow(tutorialArrow,flashTimes);

	}
	
    /**
     * Null data or center is ignored; the list is created lazily and stored in CallCenter again
     * after each add.
     */
    private void queueAnimatedLabel(List<Long> data, CGPoint center)
    {
		if( data != null && center != null )
		{
			if(animatedLabels==null)animatedLabels = new ArrayList<AnimatedLabelView.AnimatedLabelViewInfo>();
			animatedLabels.add(new AnimatedLabelView.AnimatedLabelViewInfo(data, center));
	        CallCenter.set(COMPONENT_NAME, COMPONENT_VARIABLE_ANIMATED_LABELS, animatedLabels);
    	}
    }

	/**
	 * Takes the next ring label, moves it to the back, sets it up and plays it; the CGPoint
	 * overload does the same with a screen point.
	 */
	public void showAnimatedLabel(List<Long> data, Vertex grid) {

        AnimatedLabelView animatedView = getAnimatedLabelLoop().poll();
        getAnimatedLabelLoop().offer(animatedView);
        animatedView.setupAnimatedLabel(data, grid);
        animatedView.riseAndFadeOut();

	}        

	public void showAnimatedLabel(List<Long> data, CGPoint center) {

        AnimatedLabelView animatedView = getAnimatedLabelLoop().poll();
        getAnimatedLabelLoop().offer(animatedView);
        animatedView.setupAnimatedLabel(data, center);
        animatedView.riseAndFadeOut();

	}
	
	/**
	 * Same as the next overload with no water amount.
	 */
	public void showAnimatedLabel(long coins, long jewels, long xp, long karma, Vertex grid) {
	    
		showAnimatedLabel(coins, jewels, xp, karma, 0, grid);
	}

	public void showAnimatedLabel(long coins, long jewels, long xp, long karma, long water, Vertex grid) {
		
        AnimatedLabelView animatedView = getAnimatedLabelLoop().poll();
        getAnimatedLabelLoop().offer(animatedView);
        animatedView.initialize();
        
        if (coins != 0) {
            // "%+,d" gives a signed, grouped number: 1500 becomes "+1,500" and -20 stays "-20";
            // zero amounts get no text.
            animatedView.setCoins( String.format(Locale.ENGLISH, "%+,d", coins) );
        }
        if (jewels != 0) {
            animatedView.setGems( String.format(Locale.ENGLISH, "%+,d", jewels) );
        }            
        if (xp != 0) {
            animatedView.setExperience( String.format(Locale.ENGLISH, "%+,d", xp) );
        }            
        if (karma != 0) {
            animatedView.setKarma( String.format(Locale.ENGLISH, "%+,d", karma) );
        }
        if (water != 0) {
            animatedView.setWater( String.format(Locale.ENGLISH, "%+,d", water) );
        }
        
        // Make sure that the vertex is snapped to the x,z grid
        grid.snapToGrid();
        grid.x -= 0.25f;
        grid.z -= 0.25f;
    
		CGPoint center = DriveEngine.currentScene.screenCoordinatesForVertex(grid);
		animatedView.setCenter((int)center.x, (int)center.y);
		animatedView.riseAndFadeOut();
	}
	
	@Override
	public float getItemWidth() {
		return OrderSlotView.ITEM_WIDTH;
	}

	@Override
	public float getItemHeight() {
		return OrderSlotView.ITEM_HEIGHT;
	}

	/**
	 * The pad space to the left of the grid
	 */
	@Override
	public float getContentPaddingLeft() {
		return 0f;
	}

	/** 
	 * The pad space to the top of the grid
	 */
	@Override
	public float getContentPaddingTop() {
		return 0f;
	}

	/**
	 * Number of items per row
	 * @return the number of order slots in a row
	 */
    @Override
    public int itemsPerRow() {
        // Also divides the scroll view width into slot widths in showTutorialArrow.
        return 5;
    }
    
    @Override
    public float getHorizontalSpacing() {
		return 2.0f;
	}

    @Override
    public void gameDataDidUpdate(String updatedDataName) {
        refreshCashAndFpLabel(null);
    }
    
    private void hideAnimatedLabels()
    {
        // Builds the ring if it does not exist yet.
        for (AnimatedLabelView animatedView : getAnimatedLabelLoop()) {
            animatedView.setVisibility(View.INVISIBLE);
        }
    }
    
    @SuppressWarnings("unused")
	private void showAnimatedLabels()
    {
        for (AnimatedLabelView animatedView : getAnimatedLabelLoop())
        {
        	animatedView.setVisibility(View.VISIBLE);
        }
    }
    
    private void showQueuedAnimatedLabels()
    {
    	// More than four queued labels wrap the ring, so the fifth reuses the first label's view.
    	if(animatedLabels!=null&&animatedLabels.size()>0)
    	{
    		for( AnimatedLabelView.AnimatedLabelViewInfo sc : animatedLabels )
    		{
		        AnimatedLabelView animatedView = getAnimatedLabelLoop().poll();
		        getAnimatedLabelLoop().offer(animatedView);
		        animatedView.setupAnimatedLabel(sc.data, sc.center);
		        animatedView.riseAndFadeOut();
    		}
    		animatedLabels.clear();
    	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Go to the main menu only if we are not in the tutorial.
        if (AppBase.isNetworkAlive && TutorialParser.instance().isUserInTutorial() == false) {
            dismissed(null);
            AppBase.jumpToPage("MainMenuViewController", R.anim.slide_right, R.anim.slide_down, AppBase.menuSlideInSound);
        }

        return false;
    }

    /**
     * Access the tutorialLabel
     * @return the tutorialLabel value.
     */
	public final TextView tutorialLabel() {
		return tutorialLabel;
	}

    /**
     * Access the tutorialView
     * @return the tutorialView value.
     */
	public final View tutorialView() {
		return tutorialView;
	}
}
