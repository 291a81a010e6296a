package com.belratix.dolphin.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.app.view.SubcatalogItemView;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.CashStoreView;
import com.belratix.dolphin.view.ItemSelectedProtocol;
import com.belratix.dolphin.view.ItemUnlockedProtocol;
import com.belratix.dolphin.view.PagedGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The shared market page: a paged grid of item views (scrollView) for the current category and
 * subcategory tab, the cash and FP labels, an info message, tutorial views, and back and close,
 * which jump to onBackPageName and onClosePageName.
 */
public abstract class MarketActivityBase extends S8Activity implements ItemSelectedProtocol, ItemUnlockedProtocol, Refreshable
{
	protected S8ImageButton subcategoryAllButton;
	protected S8ImageButton subcategory1Button;
	protected S8ImageButton subcategory2Button;
	protected S8ImageButton subcategory3Button;
	protected S8ImageButton subcategory4Button;

	protected int currentCategory;
	protected int currentSubcategory;
	protected int currentPage;
	public List<Object> currentItemList = new ArrayList<Object>();

	protected PagedGridView scrollView;
	protected View leftScrollArrow;
	protected View rightScrollArrow;
	protected ImageView titleImageView;
	protected View limitExceededOverlay;
	protected TextView limitExceededLabel;
	protected boolean viewIsReady;

	protected View tutorialSlot1Unlocked;
	protected View tutorialSlot3Unlocked;
	protected View tutorialSlotContractUnlocked;
	protected View tutorialOverlay;
	protected View tutorialTopLevelView;
	public ImageView tutorialArrow;
	protected View tutorialView;
	protected TextView tutorialLabel;

	protected TextView cashLabel;
	protected TextView favorCashLabel;
	protected View infoMessageView;
	protected TextView infoMessageLabel;

	protected boolean fromActionMenu = true;

	protected String onBackPageName = "GameActivity";
	protected int onBackEnterAnimation = 0;
	protected int onBackExitAnimation = R.anim.slide_down;
	protected String onClosePageName = "GameActivity";
	protected int onCloseEnterAnimation = 0;
	protected int onCloseExitAnimation = R.anim.slide_down;

	/**
	 * The page and tab are reset before CallCenter hands on the stored values, so handed-on values
	 * win. A page opened with no category starts on the crop category.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		resetPageAndSubCategory();
		super.onCreate(savedInstanceState);
		if (currentCategory == 0)
			setToCropCategory();
		setContentView(getLayout());
		onCreate();
	}

	/**
	 * Finds the shared views of the layout (a layout without one leaves its field null) and fills
	 * the grid, so a subclass's onCreate finds its items listed after calling this.
	 */
	public void onCreate()
	{
		scrollView = (PagedGridView) findViewById(R.id.scroll_view);
		leftScrollArrow = findViewById(R.id.left_scroll_arrow);
		rightScrollArrow = findViewById(R.id.right_scroll_arrow);
		subcategoryAllButton = (S8ImageButton) findViewById(R.id.subcategory_all_button);
		subcategory1Button = (S8ImageButton) findViewById(R.id.subcategory_1_button);
		subcategory2Button = (S8ImageButton) findViewById(R.id.subcategory_2_button);
		subcategory3Button = (S8ImageButton) findViewById(R.id.subcategory_3_button);
		subcategory4Button = (S8ImageButton) findViewById(R.id.subcategory_4_button);
		View.OnClickListener tabListener = new View.OnClickListener() {
			public void onClick(View tab) {
				refreshForCategory(currentCategory, Integer.parseInt(tab.getTag().toString()));
			}
		};
		for (View tab : subcategoryButtons()) {
			if (tab != null)
				tab.setOnClickListener(tabListener);
		}
		cashLabel = (TextView) findViewById(R.id.cash_label);
		favorCashLabel = (TextView) findViewById(R.id.favor_cash_label);
		titleImageView = (ImageView) findViewById(R.id.title_image);
		limitExceededOverlay = findViewById(R.id.limit_exceeded_overlay);
		limitExceededLabel = (TextView) findViewById(R.id.limit_exceeded_label);
		viewIsReady = true;
		refresh();
	}

	private S8ImageButton[] subcategoryButtons()
	{
		return new S8ImageButton[] { subcategoryAllButton, subcategory1Button, subcategory2Button, subcategory3Button, subcategory4Button };
	}

	public int getLayout()
	{
		return R.layout.catalog_activity;
	}

	protected void resetPageAndSubCategory()
	{
		currentPage = 0;
		currentSubcategory = 0;
	}

	public void setToCropCategory()
	{
		resetPageAndSubCategory();
	}

	public void refresh()
	{
		refreshForCategory(currentCategory, currentSubcategory);
		refreshCashAndFpLabel(null);
	}

	/** Another category or tab starts on its first page. */
	public void refreshForCategory(int category, int subcategory)
	{
		if (category != currentCategory || subcategory != currentSubcategory)
			currentPage = 0;
		refreshForCategoryHelper(category, subcategory);
	}

	public void refreshForCategoryHelper(int category, int subcategory)
	{
		currentCategory = category;
		currentSubcategory = subcategory;
		currentItemList.clear();
		populateCurrentItemList(category, subcategory);
		setupCategories(category);
		scrollView.setAdapter(this, currentPage, 0);
	}

	/** The items of the category, in id order; subcategory 0 means all. */
	public void populateCurrentItemList(int category, int subcategory)
	{
		for (Item item : new TreeMap<Integer, Item>(GameContext.instance().items).values()) {
			if (item.category == category && (subcategory == 0 || item.subcategory == subcategory))
				currentItemList.add(item);
		}
	}

	/** Highlights the tab whose tag is the current subcategory; tabs 1-4 show "category{c}-{n}_button.png". */
	public void setupCategories(int category)
	{
		S8ImageButton[] tabs = subcategoryButtons();
		for (int x = 0; x < tabs.length; x++) {
			boolean selected = String.valueOf(currentSubcategory).equals(String.valueOf(tabs[x].getTag()));
			tabs[x].setBackgroundResource(selected ? R.drawable.selected_subcategory_tab_shape : 0);
			tabs[x].setAlpha(selected ? 255 : 127);
			if (x > 0)
				ImageUtilExtensions.setImageButtonToFileName(tabs[x], String.format(Locale.ENGLISH, "category%d-%d_button.png", category, x));
		}
	}

	public void setTitleImage(ImageView imageView, CategorySlot slot)
	{
		if (imageView instanceof S8ImageView && slot != null)
			((S8ImageView) imageView).setImageUrl(ImageUtilExtensions.itemCategoryImageUrlWithFileName(slot.titleImage));
	}

	public Class<? extends View> getItemViewClass(Object item)
	{
		return SubcatalogItemView.class;
	}

	public void setupView(int position, View view)
	{
		if (view instanceof Setupable)
			((Setupable) view).setup(currentItemList.get(position));
		if (view instanceof SubcatalogItemView)
			((SubcatalogItemView) view).orderItemDelegate = this;
	}

	/**
	 * True when the player has the level (or the item was unlocked early) and the cash, or the FP
	 * for an item with a favor cost, for that many. Otherwise a message says why, when asked to.
	 */
	public boolean checkIfUserCanBuyItem(Item item, int quantity, boolean showMessage)
	{
		if (item == null)
			return false;
		UserInfo userInfo = GameContext.instance().userInfo;
		String message = null;
		if (userInfo.getLevel() < item.minLevel && !item.unlocked)
			message = String.format(Locale.ENGLISH, getString(R.string.level_required), item.minLevel);
		else if (item.favorCost > 0 ? userInfo.favorAmount < (long) item.favorCost * quantity : userInfo.cash < (long) item.cost * quantity)
			message = getString(item.favorCost > 0 ? R.string.dialogInsufficientFP : R.string.insufficient_cash);
		if (message != null && showMessage) {
			StormHashMap dict = new StormHashMap();
			dict.put("headerImage", "header_failure.png");
			dict.put("description", message);
			ViewUtil.showOverlay(MessageDialogView.getView(this, dict));
		}
		return message == null;
	}

	public void itemWasUnlocked(Item item)
	{
		refresh();
	}

	public float getItemWidth()
	{
		return SubcatalogItemView.ITEM_WIDTH;
	}

	public float getItemHeight()
	{
		return SubcatalogItemView.ITEM_HEIGHT;
	}

	public float getHorizontalSpacing()
	{
		return 4;
	}

	public float getContentPaddingLeft()
	{
		return 0;
	}

	public float getContentPaddingTop()
	{
		return 0;
	}

	public int itemsPerRow()
	{
		return 2;
	}

	/** A page is one row. */
	public int itemsPerPage()
	{
		return itemsPerRow();
	}

	/** The arrows show only where there is a page to go to. */
	public void onCurrentPageChanged(int newCurrentPage)
	{
		currentPage = newCurrentPage;
		int pages = (currentItemList.size() + itemsPerPage() - 1) / itemsPerPage();
		if (leftScrollArrow != null)
			leftScrollArrow.setVisibility(currentPage > 0 ? View.VISIBLE : View.INVISIBLE);
		if (rightScrollArrow != null)
			rightScrollArrow.setVisibility(currentPage < pages - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	public void onCurrentPageChanged(int newCurrentPage, boolean human)
	{
		onCurrentPageChanged(newCurrentPage);
	}

	/** The left arrow (tag "1") goes one page back, the right arrow (tag "2") one page on. */
	public void changePage(View arrow)
	{
		scrollView.scrollToPage(currentPage + ("1".equals(arrow.getTag()) ? -1 : 1), true);
	}

	public void dismissed(View view)
	{
		forceClose();
	}

	public void goBack(View view)
	{
		AppBase.jumpToPage(onBackPageName, onBackEnterAnimation, onBackExitAnimation, AppBase.menuSlideInSound);
	}

	/** Closes the page whatever the tutorial says. */
	public void forceClose()
	{
		AppBase.jumpToPage(onClosePageName, onCloseEnterAnimation, onCloseExitAnimation, AppBase.menuSlideInSound);
	}

	public void goToCashStore(View view)
	{
		goToFPStore(view);
	}

	public static void goToFPStore(View view)
	{
		CashStoreView store = new CashStoreView(view.getContext());
		store.refresh();
		store.show();
	}

	/** The labels a subclass binds after onCreate show the amounts too. */
	@Override
	protected void onResume()
	{
		super.onResume();
		refreshCashAndFpLabel(null);
	}

	public void refreshCashAndFpLabel(View view)
	{
		UserInfo userInfo = GameContext.instance().userInfo;
		if (cashLabel != null)
			cashLabel.setText(StringUtil.stringWithAmount(userInfo.cash));
		if (favorCashLabel != null)
			favorCashLabel.setText(StringUtil.stringWithAmount(userInfo.favorAmount));
	}

	public void showInfoMessage(String message, int placementStyle, int belowObjectId)
	{
		infoMessageLabel.setText(message);
		infoMessageView.setVisibility(View.VISIBLE);
	}

	public void hideInfoMessage()
	{
		if (infoMessageView.getVisibility() == View.VISIBLE)
			infoMessageView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		hideInfoMessageInstantly();
	}

	public void hideInfoMessageInstantly()
	{
		infoMessageView.setVisibility(View.GONE);
	}
}
