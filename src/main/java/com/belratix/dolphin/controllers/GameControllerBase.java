package com.belratix.dolphin.controllers;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ProfileInfo;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game loop and the board in the world. A tick runs on the main looper at the update rate: the
 * due timer selectors, avatar spawning and a refresh of the cells' views once a second, each active
 * avatar's walk and act, and every 30 seconds a flush of the pending state changes to the server.
 */
public class GameControllerBase {
    protected static GameControllerBase current;

    public static GameControllerBase current() {
        return current;
    }

    public List<Avatar> knownAvatars = new ArrayList<Avatar>();
    public boolean hostAvatarAdded;
    public Cell selectedCell;
    public boolean gameStopped;
    public boolean screenOff;
    protected float updateRate = 30;
    protected Board worldBoard;
    protected final List<GameLoopTimerSelector> timerSelectors = new ArrayList<GameLoopTimerSelector>();
    protected final Map<String, List<PostGameDataUpdateDelegate>> postGameDataUpdateDelegates =
            new HashMap<String, List<PostGameDataUpdateDelegate>>();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected double lastTickTime;
    protected double lastSpawnTime;
    protected double lastFlushTime;
    protected boolean flushPosted;

    protected GameControllerBase() {
        current = this;
    }

    // Seconds on the clock the game loop and its timer selectors run on.
    protected static double loopTime() {
        return SystemClock.uptimeMillis() / 1000.0;
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            gameLoopTick();
            handler.postDelayed(this, (long) (1000 / updateRate));
        }
    };

    public void setupGameLoopTimer() {
        handler.removeCallbacks(tick);
        lastTickTime = lastSpawnTime = lastFlushTime = loopTime();
        handler.postDelayed(tick, (long) (1000 / updateRate));
    }

    protected void gameLoopTick() {
        double now = loopTime();
        double dt = now - lastTickTime;
        lastTickTime = now;

        for (GameLoopTimerSelector selector : new ArrayList<GameLoopTimerSelector>(timerSelectors)) {
            if (timerSelectors.contains(selector) && !selector.fire(now))
                timerSelectors.remove(selector);
        }

        if (now - lastSpawnTime >= 1.0) {
            lastSpawnTime = now;
            if (avatarsCanSpawn())
                addAvatarToWorld();
            // Orders ripen and stock changes with time, so the cells' views follow once a second.
            if (worldBoard != null) {
                for (Cell cell : worldBoard.getCells())
                    cell.refreshView();
            }
        }

        for (Avatar avatar : new ArrayList<Avatar>(knownAvatars)) {
            if (!avatar.isActive())
                continue;
            avatar.walk(dt);
            avatar.act();
            // A refresh every tick moves the avatar's frames on; one that has left keeps no view.
            if (avatar.isActive())
                avatar.refreshView();
        }

        if (now - lastFlushTime >= 30.0) {
            lastFlushTime = now;
            flushPendingStateChanges();
        }
    }

    public void setUpdateRate(float rate) {
        updateRate = rate;
    }

    public boolean isGameStopped() {
        return gameStopped;
    }

    public boolean isScreenOff() {
        return screenOff;
    }

    // Replaces a selector of the same name.
    public void addGameLoopTimerSelector(GameLoopTimerSelector selector) {
        addGameLoopTimerSelector(selector, false);
    }

    // With allowSameName, selectors of the same name run side by side.
    public void addGameLoopTimerSelector(GameLoopTimerSelector selector, boolean allowSameName) {
        if (!allowSameName)
            removeGameLoopTimerSelector(selector.name);
        timerSelectors.add(selector);
    }

    public void removeGameLoopTimerSelector(String name) {
        for (GameLoopTimerSelector selector : new ArrayList<GameLoopTimerSelector>(timerSelectors)) {
            if (selector.name.equals(name))
                timerSelectors.remove(selector);
        }
    }

    public void registerPostGameDataUpdateDelegate(String key, PostGameDataUpdateDelegate delegate) {
        List<PostGameDataUpdateDelegate> delegates = postGameDataUpdateDelegates.get(key);
        if (delegates == null) {
            delegates = new ArrayList<PostGameDataUpdateDelegate>();
            postGameDataUpdateDelegates.put(key, delegates);
        }
        if (!delegates.contains(delegate))
            delegates.add(delegate);
    }

    public void unregisterPostGameDataUpdateDelegate(String key, PostGameDataUpdateDelegate delegate) {
        List<PostGameDataUpdateDelegate> delegates = postGameDataUpdateDelegates.get(key);
        if (delegates != null)
            delegates.remove(delegate);
    }

    public void notifyGameDataUpdated(String key) {
        List<PostGameDataUpdateDelegate> delegates = postGameDataUpdateDelegates.get(key);
        if (delegates == null)
            return;
        for (PostGameDataUpdateDelegate delegate : new ArrayList<PostGameDataUpdateDelegate>(delegates))
            delegate.gameDataDidUpdate(key);
    }

    public void setSelectedCell(Cell cell) {
        Cell old = selectedCell;
        selectedCell = cell;
        if (old != null && old != cell)
            old.refreshView();
        if (cell != null)
            cell.refreshView();
    }

    // The app's controller resets what new game data replaces; switching boards drops the selection.
    public void preUpdateGameData(StormHashMap newGameData) {
    }

    public void processLoginResponse(StormHashMap h) {
        preUpdateGameData(h);
        GameContext.instance().load(h);
        switchToNewBoard(GameContext.instance().board, false);
        AppBase.isNetworkAlive = true;
        notifyGameDataUpdated("userInfo");
    }

    public void switchToNewBoard(Board newBoard, boolean saveCamera) {
        if (worldBoard != null)
            removeBoardFromWorld(worldBoard);
        worldBoard = newBoard;
        addBoardToWorld(newBoard);
    }

    public void addBoardToWorld(Board board) {
        for (Cell cell : board.getCells())
            cell.refreshView();
        WallFeature walls = (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        if (walls != null) {
            walls.wallx().refreshView();
            walls.wallz().refreshView();
        }
    }

    public void removeBoardFromWorld(Board board) {
        selectedCell = null;
        for (Cell cell : board.getCells())
            cell.clearAssociatedView();
        WallFeature walls = (WallFeature) board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        if (walls != null) {
            walls.wallx().clearAssociatedView();
            walls.wallz().clearAssociatedView();
        }
    }

    // Opens a neighbor's shop with the board the server sends.
    public void visitNeighbor(String id) {
        StormHashMap answer = ServerClient.visit(id);
        if (answer == null || answer.getDictionary("board") == null) {
            Log.e("Storm8", "No board for neighbor " + id);
            return;
        }
        preUpdateGameData(answer);
        Board board = new Board(answer.getDictionary("board"));
        GameContext.instance().visitBoard(board, new ProfileInfo(answer.getDictionary("profile")));
        switchToNewBoard(board, false);
        notifyGameDataUpdated("board");
    }

    // Brings the player's own shop back.
    public void goHome() {
        GameContext.instance().returnHome();
        switchToNewBoard(GameContext.instance().homeBoard, false);
        notifyGameDataUpdated("board");
    }

    // The app's controller decides who comes in.
    public void addAvatarToWorld() {
    }

    public boolean avatarsCanSpawn() {
        return !isGameStopped();
    }

    // Active avatars leave at once; every view is dropped.
    public void resetAvatars() {
        for (Avatar avatar : knownAvatars) {
            if (avatar.isActive())
                avatar.reset();
            avatar.clearAssociatedView();
        }
        hostAvatarAdded = false;
    }

    // Sends the queued change events at the end of this tick, so events a subclass queues in the
    // same call go too.
    public void flushPendingStateChanges() {
        if (flushPosted)
            return;
        flushPosted = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                flushPosted = false;
                List<StormHashMap> events = GameContext.instance().takeChangeEvents();
                if (!events.isEmpty() && !ServerClient.sendChangeEvents(events))
                    Log.e("Storm8", "Could not send " + events.size() + " change events");
            }
        });
    }

    /** The app went to the background: the game loop stops until the app comes back. */
    public void onGameStopped() {
        gameStopped = true;
        handler.removeCallbacks(tick);
    }

    /** The app came back to the front. */
    public void onGameResumed() {
        gameStopped = false;
        gameDidResume();
    }

    protected void gameDidResume() {
        if (AppBase.hasLoaded)
            setupGameLoopTimer();
    }
}
