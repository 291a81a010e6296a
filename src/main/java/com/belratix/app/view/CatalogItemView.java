/*
 * Shows one catalog as a fixed-size tile: its image, name and maturity, plus a locked panel with
 * an optional early-unlock button when the user's level is too low. setup stores the catalog and
 * calls refresh, which must run before any tap. This is because selection and locked() both read
 * the visibility that refresh sets on the normal panel. A tap on an unlocked tile hands the
 * catalog and delegate to the subcatalog page through CallCenter. A mastery bar shows the lowest
 * mastery level across the catalog's items and a weighted progress toward the next one.
 */
package com.belratix.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Catalog;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.Deallocable;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.Refreshable;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.view.ItemSelectedProtocol;
import com.belratix.dolphin.view.ItemUnlockedProtocol;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CatalogItemView extends RelativeLayout implements Setupable, Refreshable, Deallocable {

  protected Catalog catalog;
  protected S8ImageButton button;
  protected S8AutoResizeTextView nameLabel;
  protected ViewGroup normalView;
  protected TextView maturityLabel;
  protected TextView maturityUnitLabel;
  protected ViewGroup lockedView;
  protected TextView unlockedLevelLabel;
  protected Button earlyUnlockButton;
  
  /**
   * Both sizes are in density-independent units and are turned into pixels by the screen density
   * in the constructor.
   */
  public static final float ITEM_WIDTH = 130;
  public static final float ITEM_HEIGHT = 175;
  
  public View masteryBarView;
  public View masteryBarBackgr;
  public View masteryBarForegr;
  public TextView masteryBarLabel;
  
  public ItemSelectedProtocol itemViewDelegate;
  public ItemUnlockedProtocol itemUnlockedDelegate;  
  
  /**
   * Builds the catalog image path by adding the file name and a "?v=" query holding the content
   * CDN version, so a new version gives a new URL.
   */
  public static String catalogImageUrlWithFileName(String fileName) {
    GameContext gc = GameContext.instance();
    AppConstants appConstants = gc.appConstants;
    return String.format(Locale.ENGLISH, "%s%s?v=%s", appConstants.catalogImagePath, fileName, gc.contentCdnVersion);
  }

  /**
   * Releases the button's image and drops both delegates, so the tile no longer holds the objects
   * that handle its events.
   */
  public void dealloc() {
    ImageUtil.deallocImageView(button);
    button = null;
    itemViewDelegate = null;
    itemUnlockedDelegate = null;
  }
  
  @SuppressWarnings("deprecation")
  public CatalogItemView(Context context) {
    super(context);
    
    ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.catalog_item_view, this, true);

    float scale = getResources().getDisplayMetrics().density;
    // On a density-2.0 screen this gives a tile of 260 by 350 pixels.
    this.setLayoutParams(new RelativeLayout.LayoutParams((int)(ITEM_WIDTH * scale), (int)(ITEM_HEIGHT * scale)));
    
    masteryBarView = findViewById(R.id.mastery_bar_view);
    masteryBarBackgr = findViewById(R.id.mastery_bar_backgr);        
    masteryBarForegr = findViewById(R.id.mastery_bar_foregr);        
    masteryBarLabel = (TextView)findViewById(R.id.mastery_bar_label);

    
    this.button = (S8ImageButton)this.findViewById(R.id.catalog_button);
    this.button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        catalogSelected(view);
      }
    });
    this.nameLabel = (S8AutoResizeTextView)this.findViewById(R.id.name_label);
    this.normalView = (ViewGroup)this.findViewById(R.id.normal_view);
    this.maturityLabel = (TextView)this.findViewById(R.id.maturity_label);
    this.maturityUnitLabel = (TextView)this.findViewById(R.id.maturity_unit_label);
    this.lockedView = (ViewGroup)this.findViewById(R.id.locked_view);
    this.unlockedLevelLabel = (TextView)this.findViewById(R.id.unlocked_level_label);
    this.earlyUnlockButton = (Button)this.findViewById(R.id.early_unlock_button);
    this.earlyUnlockButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        earlyUnlockButtonPressed(view);
      }
    });    
  }

  /**
   * The argument must be a Catalog, since the cast fails on any other type, and the refresh fills
   * every label from it.
   */
  public void setup(Object setup) {
    this.catalog = (Catalog)setup;
    this.refresh();
  }

  public void refresh() {
    this.button.setImageUrl(CatalogItemView.catalogImageUrlWithFileName(this.catalog.imageName));
    this.nameLabel.setText(this.catalog.name);
    
    // Index 0 is shown as the maturity value and index 1 as its unit, so the list must hold at
    // least two entries.
    List<String> maturityStrings = Item.maturityStrings(this.catalog.maturity());
    this.maturityLabel.setText(maturityStrings.get(0));
    this.maturityUnitLabel.setText(maturityStrings.get(1));
    
    int userLevel = GameContext.instance().userInfo.getLevel();
    // A catalog counts as open either when the user has reached its minimum level or when all its
    // items are already unlocked at the current level.
    if (userLevel >= this.catalog.minLevel() || this.catalog.isAllItemUnlockedAtLevel(userLevel)) {
      this.normalView.setVisibility(View.VISIBLE);
      this.lockedView.setVisibility(View.INVISIBLE);
      this.button.setEnabled(true);
      this.earlyUnlockButton.setEnabled(false);
    }
    else {
      this.unlockedLevelLabel.setText(String.format(Locale.ENGLISH, "Level %d", this.catalog.minLevel()));
      this.normalView.setVisibility(View.INVISIBLE);
      this.lockedView.setVisibility(View.VISIBLE);
      this.button.setEnabled(false);
      if (this.catalog.isAnyItemUnlockable()) {
        // show "unlock now" button
        this.earlyUnlockButton.setVisibility(View.VISIBLE);
        this.earlyUnlockButton.setEnabled(true);
      }
      else {
        // show lock icon only
        this.earlyUnlockButton.setVisibility(View.INVISIBLE);
        this.earlyUnlockButton.setEnabled(false);
      }
    }

    // The mastery bar is refreshed in both branches, because its visibility depends on the user's
    // level and mastery data, not on the lock.
    setupMasteryProgress();
    
    // Runs last, so it sets the button's final enabled state: in the tutorial only the enabled
    // catalog's, otherwise every unlocked one.
    if (TutorialParser.instance().isUserInTutorial()) {
      this.button.setEnabled(TutorialParser.instance().enabledCatalogId() == this.catalog.id);
    } else {
      this.button.setEnabled(!locked());
    }
  }

  public void catalogSelected(View view) {
    // Checks visibility rather than the button, since in the tutorial refresh can leave the
    // button enabled on a locked tile.
    if (this.normalView.getVisibility() == View.VISIBLE) {
      // The values are keyed under "SubcatalogActivity" so that page can read the catalog, the
      // order delegate, and where the back and close actions go.
      CallCenter.set("SubcatalogActivity", "catalog", this.catalog);
      CallCenter.set("SubcatalogActivity", "orderItemDelegate", itemViewDelegate);
      CallCenter.set("SubcatalogActivity", "onBackPageName", "CatalogActivity");
      CallCenter.set("SubcatalogActivity", "onClosePageName", "GameActivity");
      AppBase.jumpToPage("SubcatalogViewController", R.anim.flip_show, R.anim.flip_hide, AppBase.menuSlideInSound);
      // The tutorial is told about the tap only after the page jump has been requested, and only
      // for an unlocked tile.
      TutorialParser.instance().tappedOnCollection();
    }
  }

  public void earlyUnlockButtonPressed(View sender) {
    UnlockCatalogDialogView view = new UnlockCatalogDialogView(getContext(), catalog, itemUnlockedDelegate);
    view.show();
  }

  /**
   * This reads the visibility that refresh sets, so the result is only meaningful after setup or
   * refresh has run.
   */
  public final boolean locked() {
    return this.normalView.getVisibility() == View.INVISIBLE;
  }
  
  private void setupMasteryProgress() {
    boolean hideProgressBarView = true;

    GameContext gc = GameContext.instance();    
    // Below the mastery minimum level the bar is never filled, and it stays hidden because
    // hideProgressBarView keeps its initial true value.
    if (gc.userInfo.getLevel() >= gc.appConstants.minimumLevelForItemMastery) {
      int minLevel = Integer.MAX_VALUE;
      ArrayList<UserItemMastery.MasteryLevelResult> levelAndProgresses = new ArrayList<UserItemMastery.MasteryLevelResult>();
      for (Iterator iterator = catalog.items().iterator(); iterator.hasNext();) {
        Item item = (Item)iterator.next();
        UserItemMastery.MasteryLevelResult levelResult = UserItemMastery.readUserMasteryLevel(item.id);
        // Items with no mastery result add nothing: they neither show the bar nor affect the
        // minimum level.
        if (levelResult != null) {
          hideProgressBarView = false;
          levelAndProgresses.add(levelResult);
          if (minLevel > levelResult.level) {
            minLevel = levelResult.level;
          }
        }
      }
      
      // The bar starts from a tenth of its width, and the average progress fills the other nine
      // tenths. Items above the lowest level count as fully done. For example, with levels 2, 2
      // and 3 and progress 0.5 and 0.3 on the level-2 items, the sum is 0.5 + 0.3 + 1 = 1.8. The
      // average is 0.6, so the fill is 0.1 + 0.6 × 0.9 = 0.64.
      float categoryMasteryProgress = 0.1f;
      float categoryMasteryProgressSum = 0;
      for (Iterator iterator = levelAndProgresses.iterator(); iterator.hasNext();) {
        UserItemMastery.MasteryLevelResult levelResult = (UserItemMastery.MasteryLevelResult)iterator.next();
        if (levelResult.level > minLevel) {
          categoryMasteryProgressSum += 1;
        } else {
          categoryMasteryProgressSum += levelResult.progress;
        }
      }
      if (!levelAndProgresses.isEmpty()) {
        categoryMasteryProgress += categoryMasteryProgressSum/(float)levelAndProgresses.size() * 0.9f;
      }
            
      // The width comes from the background bar's current pixel width, so a background that has
      // not yet been laid out reports 0 and gives a 0-wide fill.
      int barFGFrameWidth = (int)(categoryMasteryProgress*(float)masteryBarBackgr.getWidth()); 
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)masteryBarForegr.getLayoutParams();
      layoutParams.width = barFGFrameWidth;
      masteryBarForegr.setLayoutParams(layoutParams);

      // When no item has a result, minLevel keeps Integer.MAX_VALUE and the label gets that text,
      // but the bar is set invisible just below.
      masteryBarLabel.setText(String.valueOf(minLevel));
    }

    masteryBarView.setVisibility(hideProgressBarView ? View.INVISIBLE : View.VISIBLE);
  }
  
}
