/*
 * Holds the game state for the running session in one lazily created instance: load fills every
 * collection from the server's login answer and starts the clock, after which now() reads server
 * time without asking the server again. Game actions queue ChangeEvents with addChangeEvent, and
 * takeChangeEvents drains them as path/value maps. spendCash and spendFavor check the balance,
 * deduct it, queue the new value and notify the current controller. The shown board switches
 * between homeBoard and a neighbor's through visitBoard and returnHome, and only identity tells
 * them apart.
 */
package com.belratix.app.model;

import android.os.SystemClock;

import com.belratix.base.ConfigManager;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.AppConfigBase;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.controllers.ServerClient;
import com.belratix.dolphin.model.CategorySlot;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.GiftItem;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.UserItem;
import com.belratix.dolphin.model.UserItemMastery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's state as the server's login answer gives it (see the world's keys), the board shown
 * (own or a neighbor's), the server clock, and the queue of change events for the server.
 */
public class GameContext
{
    /**
     * Created on the first call to instance() and shared by every caller afterwards.
     */
    private static GameContext instance;

    public UserInfo userInfo;
    public AppConstants appConstants;
    public int lastSimulationTime;
    public ProfileInfo foreignProfileInfo;
    public StormHashMap driveStarData = new StormHashMap();
    public HashMap<String, Object> catalogs = new HashMap<String, Object>();
    public Map<Integer, Item> items = new HashMap<Integer, Item>();
    public ArrayList<Object> giftCategories = new ArrayList<Object>();
    public StormHashMap factorySchedule = new StormHashMap();
    /**
     * The board on screen; it equals homeBoard by reference only while the player is at home,
     * which BoardManager.saveCell relies on to skip saving neighbor cells.
     */
    public Board board;
    public Board homeBoard;
    public String contentCdnVersion;
    public List<StormHashMap> tutorialSteps = new ArrayList<StormHashMap>();
    public List<StormHashMap> neighbors = new ArrayList<StormHashMap>();
    public List<StormHashMap> neighborRequests = new ArrayList<StormHashMap>();
    public List<StormHashMap> friendRequests = new ArrayList<StormHashMap>();
    public List<StormHashMap> karma = new ArrayList<StormHashMap>();
    public Map<String, GiftItem> giftItems = new HashMap<String, GiftItem>();
    public Map<Integer, UserItemMastery> masteries = new HashMap<Integer, UserItemMastery>();
    public Map<Integer, CategorySlot> categorySlots = new HashMap<Integer, CategorySlot>();

    private Map<String, UserItem> storedItems = new HashMap<String, UserItem>();
    /**
     * Pending events in the order they were added; they stay until takeChangeEvents copies them
     * out.
     */
    private final List<ChangeEvent> changeEvents = new ArrayList<ChangeEvent>();
    /**
     * Server clock in seconds at login; elapsedAtLogin is the device's elapsed realtime in
     * milliseconds at that same moment.
     */
    private int serverTime;
    private long elapsedAtLogin;

    public static GameContext instance()
    {
        if (instance == null)
            instance = new GameContext();
        return instance;
    }

    @SuppressWarnings("unchecked")
    private static List<StormHashMap> list(StormHashMap h, String key)
    {
        // A missing key yields a fresh empty list, so these fields are never null after load; the
        // cast assumes the array holds maps.
        List<?> list = h.getArray(key);
        return list == null ? new ArrayList<StormHashMap>() : (List<StormHashMap>) list;
    }

    private static StormHashMap map(StormHashMap h, String key)
    {
        // A missing dictionary becomes an empty map, so fillFields and the loops below still run
        // and simply add nothing.
        StormHashMap map = h.getDictionary(key);
        return map == null ? new StormHashMap() : map;
    }

    // Fills everything from the login answer and sets the clock to its serverTime.
    public void load(StormHashMap h)
    {
        serverTime = h.getInt("serverTime");
        // Taken together with serverTime so now() can add the real time that passes afterwards,
        // even while the device sleeps.
        elapsedAtLogin = SystemClock.elapsedRealtime();
        contentCdnVersion = ConfigManager.instance().getValue("CLIENT_CONTENT_CDN_VERSION");
        appConstants = new AppConstants();
        map(h, "appConstants").fillFields(appConstants);
        // The path from the answer is turned into a full CDN address before anything uses it.
        appConstants.catalogImagePath = ServerClient.cdnUrl(appConstants.catalogImagePath);
        userInfo = new UserInfo(map(h, "userInfo"));

        // Each collection is replaced rather than merged, so a second load drops everything from
        // the first.
        items = new HashMap<Integer, Item>();
        for (Object o : map(h, "items").values()) {
            Item item = new Item((StormHashMap) o);
            items.put(item.id, item);
        }
        catalogs = new HashMap<String, Object>();
        for (Map.Entry<String, Object> e : map(h, "catalogs").entrySet())
            catalogs.put(e.getKey(), AppConfigBase.newInstance("Catalog", (StormHashMap) e.getValue()));
        categorySlots = new HashMap<Integer, CategorySlot>();
        for (Object o : map(h, "categorySlots").values()) {
            CategorySlot slot = new CategorySlot((StormHashMap) o);
            categorySlots.put(slot.id, slot);
        }
        storedItems = new HashMap<String, UserItem>();
        for (Map.Entry<String, Object> e : map(h, "storedItems").entrySet())
            storedItems.put(e.getKey(), new UserItem((StormHashMap) e.getValue()));
        giftItems = new HashMap<String, GiftItem>();
        for (Map.Entry<String, Object> e : map(h, "giftItems").entrySet())
            giftItems.put(e.getKey(), new GiftItem((StormHashMap) e.getValue()));
        masteries = new HashMap<Integer, UserItemMastery>();
        for (Object o : map(h, "masteries").values()) {
            UserItemMastery mastery = new UserItemMastery((StormHashMap) o);
            masteries.put(mastery.itemId, mastery);
        }
        List<?> categories = h.getArray("giftCategories");
        giftCategories = categories == null ? new ArrayList<Object>() : new ArrayList<Object>(categories);
        factorySchedule = map(h, "factorySchedule");
        driveStarData = map(h, "driveStarData");
        tutorialSteps = list(h, "tutorialSteps");
        neighbors = list(h, "neighbors");
        neighborRequests = list(h, "neighborRequests");
        friendRequests = list(h, "friendRequests");
        karma = list(h, "karma");

        // Both fields get the same new Board, so after login the player is at home and no neighbor
        // profile is held.
        homeBoard = board = new Board(map(h, "board"));
        foreignProfileInfo = null;
    }

    public int now()
    {
        // Elapsed milliseconds are truncated to whole seconds: with serverTime 1000 and 2500 ms
        // since login this gives 1002.
        return serverTime + (int) ((SystemClock.elapsedRealtime() - elapsedAtLogin) / 1000);
    }

    public double nowAsDouble()
    {
        // Same clock without truncation: 2500 ms after serverTime 1000 gives 1002.5.
        return serverTime + (SystemClock.elapsedRealtime() - elapsedAtLogin) / 1000.0;
    }

    public void addChangeEvent(ChangeEvent event)
    {
        changeEvents.add(event);
    }

    public int getNumberOfChangeEvents()
    {
        return changeEvents.size();
    }

    // the queued events as {"path", "value"} maps; the queue is emptied
    public List<StormHashMap> takeChangeEvents()
    {
        List<StormHashMap> maps = new ArrayList<StormHashMap>();
        for (ChangeEvent e : changeEvents)
            maps.add(e.toMap());
        // Cleared after copying, so each event is handed out by exactly one call.
        changeEvents.clear();
        return maps;
    }

    public boolean isCurrentBoardForeign()
    {
        return board != homeBoard;
    }

    public boolean isCurrentBoardHome()
    {
        return board == homeBoard;
    }

    public Map<String, UserItem> storedItems()
    {
        return storedItems;
    }

    public void visitBoard(Board neighborBoard, ProfileInfo profile)
    {
        // From now on isCurrentBoardForeign is true, so board changes are no longer queued for the
        // server.
        board = neighborBoard;
        foreignProfileInfo = profile;
    }

    public void returnHome()
    {
        board = homeBoard;
        foreignProfileInfo = null;
    }

    /**
     * Queues "userInfo.<setting>" with the new value and, when a controller is running, tells it
     * the "userInfo" data changed.
     */
    private void userInfoChanged(String setting, long value)
    {
        addChangeEvent(new ChangeEvent("userInfo." + setting, value));
        if (GameControllerBase.current() != null)
            GameControllerBase.current().notifyGameDataUpdated("userInfo");
    }

    // false, and nothing changes, when the player has too little cash
    public boolean spendCash(int amount)
    {
        // Nothing is deducted when short: cash 50 and amount 60 returns false with cash still 50;
        // cash 60 and amount 60 leaves 0.
        if (userInfo.cash < amount)
            return false;
        userInfo.cash -= amount;
        userInfoChanged("cash", userInfo.cash);
        return true;
    }

    public boolean spendFavor(int amount)
    {
        // Same check on favor points: favorAmount 5 and amount 5 leaves 0, and amount 6 is
        // refused.
        if (userInfo.favorAmount < amount)
            return false;
        userInfo.favorAmount -= amount;
        userInfoChanged("favorAmount", userInfo.favorAmount);
        return true;
    }
}
