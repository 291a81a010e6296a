/*
 * A catalog cell that inflates a fixed layout, sizes itself from density-independent constants and
 * binds an Item passed to setup to its name, income, XP, quantity and cost labels. It also draws a
 * mastery progress bar whose foreground width depends on the background's measured width. That bar
 * is computed in setup and again from onLayout when the layout changes, because the width can
 * still be zero at setup time. Order taps go to the delegate, which must approve the purchase
 * before the tutorial is notified and the item is selected. dealloc releases the image and the
 * delegate.
 */
package com.belratix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.base.util.StringUtil;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8AutoResizeTextView;
import com.belratix.base.view.S8ImageView;
import com.belratix.base.view.Setupable;
import com.belratix.dolphin.model.UserItemMastery;
import com.belratix.dolphin.utilities.ImageUtilExtensions;
import com.belratix.dolphin.view.ItemSelectedProtocol;

import java.util.Locale;

/**
 * View that uses the subcatalog_item_view.xml layout for its content.
 * This particular class is used to display items in the subcatalog.
 */
public class SubcatalogItemView extends RelativeLayout implements Setupable {

    /**
     * Sizes are in dp and are multiplied by the display density in initialize, so a density of 2.0
     * gives a 360 by 200 pixel cell.
     */
    public static final float ITEM_WIDTH = 180.0f;
    public static final float ITEM_HEIGHT = 100.0f;

    protected S8ImageView itemImageView;
    protected S8AutoResizeTextView nameLabel;
    protected TextView quantityLabel;
    protected TextView costLabel;
    protected TextView experienceLabel;
    protected TextView incomeLabel;
    protected ImageButton orderButton;
    protected ImageView costImage;
    protected View costView;
    /**
     * Null until setup runs, which is why setupMasteryProgress checks it: onLayout can fire before
     * any item is bound.
     */
    private Item item;

    public View masteryBarView;
    public View masteryBarBackgr;
    public View masteryBarForegr; // resizable part
    public TextView masteryBarLabel;

    /**
     * When this is null, tapping the order button does nothing.
     */
    public ItemSelectedProtocol orderItemDelegate;
    
    // ************************************************************************************************************
    // Constructors
    // ************************************************************************************************************

    public SubcatalogItemView(Context context) {
        super(context);
        initialize();
    }

    public SubcatalogItemView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initialize();
    }

    private void initialize() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext ().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own children, so the findViewById
        // lookups below can find them.
        layoutInflater.inflate(R.layout.subcatalog_item_view, this, true);

        final float scale = getResources().getDisplayMetrics().density;
        // The cast truncates, so a density of 1.5 gives exactly 270 by 150 pixels, while
        // fractional results lose their remainder.
        setLayoutParams(new RelativeLayout.LayoutParams((int)(ITEM_WIDTH * scale),(int)(ITEM_HEIGHT * scale)));
        
        masteryBarView = findViewById(R.id.submastery_bar_view);
        masteryBarBackgr = findViewById(R.id.submastery_bar_backgr);
        masteryBarForegr = findViewById(R.id.submastery_bar_foregr);
        masteryBarLabel = (TextView) findViewById(R.id.submastery_bar_label); 
        
        itemImageView = (S8ImageView) findViewById(R.id.item_image_view);
        itemImageView.setUsePrivateDrawable(true);

        nameLabel = (S8AutoResizeTextView) findViewById(R.id.name_label);
        costLabel = (TextView) findViewById(R.id.cost_label);
        quantityLabel = (TextView) findViewById(R.id.quantity_label);
        costImage = (ImageView) findViewById(R.id.cost_image);
        costView = findViewById(R.id.cost_view); 
        
        incomeLabel = (TextView) findViewById(R.id.income_label);
        experienceLabel = (TextView) findViewById(R.id.experience_label);

        orderButton = (ImageButton) findViewById(R.id.order_button);
        orderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                orderButtonPressed(view);
            }
        });
    }


    // ************************************************************************************************************
    // Setupable
    // ************************************************************************************************************

    public void setup(Object setup) {
        // Any argument other than an Item throws ClassCastException here.
        item = (Item) setup;

        itemImageView.setImageUrl(ImageUtilExtensions.itemThumbnailImageUrlWithFileName(item.imagePath));

        nameLabel.setText(item.name);
        // Locale.ENGLISH keeps the format fixed whatever the device locale is.
        incomeLabel.setText(String.format(Locale.ENGLISH, "+%s", StringUtil.stringWithAmount(item.income)));
        // XP is the sum of both experience fields, so 20 and 5 show "+25XP". That is 5 characters
        // and gets size 11, while "+100XP" has 6 characters and drops to size 10.
        experienceLabel.setText(String.format(Locale.ENGLISH, "+%dXP", (item.experience + item.harvestExperience)));
        if (experienceLabel.getText().length() >= 6) {
            experienceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        } else {
            experienceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        }
        quantityLabel.setText(String.format(Locale.ENGLISH, "x%s", StringUtil.stringWithAmount(item.quantity)));

        // A positive gem cost always wins. Otherwise the coin cost is shown, even when it is zero.
        if (item.favorCost > 0 ) {
            costImage.setImageResource(R.drawable.gem_xsmall);
            costLabel.setText(StringUtil.stringWithAmount(item.favorCost));
        } else {
            costImage.setImageResource(R.drawable.coins_xsmall);
            costLabel.setText(StringUtil.stringWithAmount(item.cost));
        }
        
        // On first setup the bar background may not be measured yet, so this can produce a
        // zero-width foreground until onLayout runs.
        setupMasteryProgress();
        
        // During the tutorial, only the item whose id matches the tutorial's enabled catalog id
        // can be ordered.
        if (TutorialParser.instance().isUserInTutorial()) {
            boolean valid = (TutorialParser.instance().enabledCatalogItemId() == item.id);
            orderButton.setEnabled(valid);
        } else {
            orderButton.setEnabled(true);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The recalculation runs only when the size or position changed, which is when the
        // background width may be new.
        if (changed) {
            setupMasteryProgress();
        }
    }

    
    // ************************************************************************************************************
    // Private
    // ************************************************************************************************************

    public void orderButtonPressed(View view) {
        // The delegate is asked about a quantity of 1. The tutorial hears of the tap before
        // itemSelected, and only if the purchase check passes.
        if (orderItemDelegate != null && orderItemDelegate.checkIfUserCanBuyItem(item, 1, true)) {
            TutorialParser.instance().tappedOnCollectionItem();
            orderItemDelegate.itemSelected(item.id, false);
        }
    }

    private void setupMasteryProgress() {
        final GameContext gc = GameContext.instance();
        // Returning here leaves the bar's visibility as it was rather than hiding it.
        if (gc.userInfo == null || gc.appConstants == null) {
            return;
        }
        boolean hideProgressBarView = true;
        // Below the minimum level, without an item, or without a mastery record, the bar stays
        // hidden.
        if (gc.userInfo.getLevel() >= gc.appConstants.minimumLevelForItemMastery) {
            if (item != null) {
                UserItemMastery.MasteryLevelResult levelResult = UserItemMastery.readUserMasteryLevel(item.id);
                if (levelResult != null) {
                    hideProgressBarView = false;
                    // the first 10% of the bar is always filled, the rest follows the real progress
                    final float itemMasteryProgress = 0.1f + levelResult.progress * 0.9f;
                    // todo make a proper resize of the whole view
                    final int barFGFrameWidth = (int) (masteryBarBackgr.getWidth() * itemMasteryProgress);
                    // The foreground's existing layout params are edited in place. For example, a
                    // progress of 0.5 gives 0.1 + 0.45 = 0.55, so a 200 pixel background yields a
                    // 110 pixel foreground.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            masteryBarForegr.getLayoutParams();
                    params.width = barFGFrameWidth;
                    masteryBarLabel.setText(String.valueOf(levelResult.level));
                }
            }
        }
        // INVISIBLE keeps the bar's space in the layout, so the cell does not shift when the bar
        // appears or disappears.
        masteryBarView.setVisibility(hideProgressBarView ? View.INVISIBLE : View.VISIBLE);
    }
    
    // ************************************************************************************************************
    // Public
    // ************************************************************************************************************

    public void dealloc() {
        // Releases the thumbnail through ImageUtil, then drops the view and delegate references,
        // so later order taps do nothing.
        ImageUtil.deallocImageView(itemImageView);
        itemImageView = null;
        orderItemDelegate = null;
    }

}
