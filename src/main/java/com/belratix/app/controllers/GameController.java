package com.belratix.app.controllers;

import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.AppConstants;
import com.belratix.app.model.Avatar;
import com.belratix.app.model.Board;
import com.belratix.app.model.BoardManager;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.WelcomeBackView;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.controllers.GameControllerBase;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.ChangeEvent;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls the game logic: board changes, avatar spawning and the offline
 * fast simulation.
 */
public class GameController extends GameControllerBase {

    protected static GameController instance = null;

    // Singleton getter
    public static GameController instance() {
        // Created on first call.
        if (instance == null)
            instance = new GameController();
        return instance;
    }

    protected static final int AVATAR_STEP_FREQUENCY = 33;
    private static int lastAvatarEntrance = -1; // now()

    protected GameController() {
        DriveEngine.currentScene.setFovD(1.0f);
        DriveEngine.currentScene.drawBorder = false;
        DriveEngine.currentScene.setZoom(200.0f);
        DriveEngine.currentScene.setAnimateToZoom(200.0f);
        DriveEngine.currentScene.setMaxBoundsModifier(11.0f);
        DriveEngine.currentScene.setMinBoundsModifier(15.0f);
    }

    /**
     * Adds the board to the world.
     * 
     * @param newBoard is the board to add to the world
     */
    @Override
    public void addBoardToWorld(Board newBoard) {

        super.addBoardToWorld(newBoard);

        newBoard.getLand().refreshView();
    }

    /**
     * Removes the board from the world.
     * 
     * @param board is the board to remove from the world
     */
    @Override
    public void removeBoardFromWorld(Board board) {
        super.removeBoardFromWorld(board);

        board.getLand().clearAssociatedView();
    }

    // Reset the avatars when the new game data contains a board.
    @Override
    public void preUpdateGameData(StormHashMap newGameData) {
        if (newGameData.get("board") != null)
            resetAvatars();

        super.preUpdateGameData(newGameData);
    }

    // Switch between an old and new board.
    @Override
    public void switchToNewBoard(Board newBoard, boolean saveCamera) {
        // Avatars are reset before the base class switches boards, and path info for the new board
        // is built afterwards.
        resetAvatars();

        super.switchToNewBoard(newBoard, saveCamera);

        newBoard.refreshPathFindingInfoWithWarning(false);
    }

    private static Long randomSeedForHostAvatars;

    @Override
    public void processLoginResponse(StormHashMap h) {
        super.processLoginResponse(h);

        int loggedOffTime;

        StormHashMap savedState = GameContext.instance().userInfo.savedState;
        if (savedState == null)
            loggedOffTime = 0;
        else
            loggedOffTime = savedState.getInt("loggedOffTime");

        // A missing saved state reads as 0, which skips the catch-up. A non-positive gap is also
        // ignored.
        if (loggedOffTime != 0) {

            int timeElapsed = GameContext.instance().now() - loggedOffTime;
            if (timeElapsed > 0) {
                runFastSimulation(timeElapsed);
                // Resetting the mark keeps checkSimulationState from counting the same span again.
                GameContext.instance().lastSimulationTime = GameContext.instance().now();
            }
        }

        // The cached rating is kept within [baseRating, maxRating].
        cachedUserRating = GameContext.instance().userInfo.happiness;

        if (cachedUserRating < GameContext.instance().appConstants.baseRating)
            cachedUserRating = GameContext.instance().appConstants.baseRating;
        else if (cachedUserRating > GameContext.instance().appConstants.maxRating)
            cachedUserRating = GameContext.instance().appConstants.maxRating;

    }

    protected int cachedUserRating;
    protected int frameCounter;

    @Override
    public void flushPendingStateChanges() {

        super.flushPendingStateChanges();

        // Flush any quantity changes

        int oldCount = GameContext.instance().getNumberOfChangeEvents();
        BoardManager.instance().flushCachedQuantityChanges();
        // Comparing event counts before and after the flush tells whether quantity changes were
        // queued. In that case, or when happiness changed, both settings below are sent.
        int newCount = GameContext.instance().getNumberOfChangeEvents();

        // Flush any modified User Info settings
        if (oldCount != newCount || GameContext.instance().userInfo != null
                && GameContext.instance().userInfo.happiness != cachedUserRating) {

            cachedUserRating = GameContext.instance().userInfo.happiness;

            ChangeEvent.UserInfo eventHappiness = new ChangeEvent.UserInfo();
            eventHappiness.setting = "happiness";
            eventHappiness.value = String.valueOf(GameContext.instance().userInfo.happiness);

            GameContext.instance().addChangeEvent(eventHappiness);

            ChangeEvent.UserInfo eventLoggedOffTime = new ChangeEvent.UserInfo();
            eventLoggedOffTime.setting = "savedState.loggedOffTime";
            // Storing now as loggedOffTime lets the next login measure the offline gap from the
            // last flush.
            eventLoggedOffTime.value = String.valueOf(GameContext.instance().now());

            GameContext.instance().addChangeEvent(eventLoggedOffTime);

        }
    }

    @Override
    public void setupGameLoopTimer() {
        super.setupGameLoopTimer();
    }

    @Override
    public void addAvatarToWorld() {
        super.addAvatarToWorld();

        if (!TutorialParser.instance().avatarsAllowed())
            return;

        int nowSeconds = GameContext.instance().now();

        // The mark advances only while the own board is shown and the game runs. Time spent
        // elsewhere is caught up later by checkSimulationState.
        if (!GameContext.instance().isCurrentBoardForeign() && !isGameStopped() && !isScreenOff())
            GameContext.instance().lastSimulationTime = nowSeconds;

        if (!hostAvatarAdded && (CallCenter.getGameActivity().isMarketTabMode() == false)) {
            // The seed is fixed once, so every host setup on the home board draws the same
            // sequence, while other boards use the current time.
            if (randomSeedForHostAvatars == null)
                randomSeedForHostAvatars = (long) nowSeconds;

            if (GameContext.instance().isCurrentBoardHome())
                Avatar.seedRandomizer(randomSeedForHostAvatars);
            else
                Avatar.seedRandomizer(nowSeconds);

            // add a host avatar to every active host table
            Board board = Board.currentBoard();
            List<Cell> activeHostTables = board.getActiveHostTables();

            for (Cell hostTable : activeHostTables) {
                Avatar hostAvatar = null;
                // An inactive avatar is reused before a new one is made. Hosts are not checked
                // against maxAvatars.
                for (Avatar avatar : knownAvatars) {
                    if (!avatar.isActive()) {
                        hostAvatar = avatar;
                        break;
                    }
                }
                if (hostAvatar == null) {
                    hostAvatar = new Avatar();
                    knownAvatars.add(hostAvatar);
                }
                hostAvatar.setAssociatedBoard(board);
                hostAvatar.state = Avatar.AvatarState.IsHost;
                hostAvatar.randomizeType();
                hostAvatar.setLocationToFaceCell(hostTable);
                hostAvatar.hide = false;
                hostAvatar.refreshView();
            }
            // Hosts are placed once until this flag is cleared. Later calls take the customer
            // branch.
            hostAvatarAdded = true;

            // Reseeding afterwards means customer randomization does not continue the host
            // sequence.
            Avatar.seedRandomizer(nowSeconds * 17L);
        } else if (CallCenter.getGameActivity().mode == 0
                || CallCenter.getGameActivity().mode == 3
                || CallCenter.getGameActivity().mode == 12) {

            // A negative value marks the first call, so the first customer waits a full interval
            // from now.
            if (lastAvatarEntrance < 0)
                lastAvatarEntrance = GameContext.instance().now();

            AppConstants appConsts = GameContext.instance().appConstants;

            // determine the avatar frequency for this board
            float baseFrequency = appConsts.avatarFrequency;
            float maxFrequency = appConsts.maxAvatarFrequency;
            float baseRating = appConsts.baseRating;
            float maxRating = appConsts.maxRating;

            // while the user is in the tutorial, the base rating is used
            float ourRating = baseRating;
            if (!TutorialParser.instance().isUserInTutorial()) {
                if (GameContext.instance().isCurrentBoardForeign())
                    ourRating = GameContext.instance().foreignProfileInfo.rating;
                else
                    ourRating = GameContext.instance().userInfo.happiness;
            }

            // The gap between customer entrances goes from baseFrequency at baseRating down to
            // maxFrequency at maxRating. For example, with base 60, max 20, ratings 0 to 100 and a
            // rating of 50, the gap is 60 - 40 * 50 / 100 = 40 seconds.
            float avatarFrequencyForThisBoard = baseFrequency - (baseFrequency - maxFrequency)
                    * (ourRating - baseRating) / (maxRating - baseRating);

            // prevent avatarFrequecy exceeding the min/max bound
            if (avatarFrequencyForThisBoard < maxFrequency)
                avatarFrequencyForThisBoard = maxFrequency;
            else if (avatarFrequencyForThisBoard > baseFrequency)
                avatarFrequencyForThisBoard = baseFrequency;

            // lastAvatarEntrance is advanced before the pool is checked. When the pool is full and
            // the method returns below, the slot is still used up and the next try waits a full
            // interval.
            if (nowSeconds - lastAvatarEntrance < avatarFrequencyForThisBoard)
                // nothing to do yet...
                return;
            lastAvatarEntrance = nowSeconds;

            // now, find an old avatar that can be used again
            Avatar nextCustomer = null;
            for (Avatar avatar : knownAvatars) {
                if (!avatar.isActive()) {
                    nextCustomer = avatar;
                    break;
                }
            }

            // if we didn't find one, create a new one
            if (nextCustomer == null) {
                // When the pool is at its limit and no avatar is free, this interval gets no
                // customer.
                if (knownAvatars.size() >= appConsts.maxAvatars) {
                    // We have the max number of avatars,
                    // better luck next time.
                    return;
                }
                nextCustomer = new Avatar();
                knownAvatars.add(nextCustomer);
            }

            nextCustomer.setAssociatedBoard(Board.currentBoard());
            nextCustomer.randomizeType();
            nextCustomer.state = Avatar.AvatarState.Fresh;
            nextCustomer.hide = true;
            nextCustomer.refreshView();
        }
    }

    @Override
    public boolean avatarsCanSpawn() {
        return CallCenter.getGameActivity().mode == 0
                || CallCenter.getGameActivity().mode == 3;
    }

    /**
     * Each shopping avatar adds one unit of income from its counter's item.
     */
    public int pendingAvatarCash() {
        int cash = 0;

        for (Avatar avatar : knownAvatars) {
            if (avatar.state == Avatar.AvatarState.Shopping)
                cash += avatar.getCounter().getSecondaryItem().getIncomePerUnit();
        }

        return cash;
    }

    public void checkSimulationState() {
        // A mark of 0 means no simulation time is set yet. Otherwise the catch-up runs only after
        // at least 30 seconds away.
        if (GameContext.instance().lastSimulationTime != 0
                && GameContext.instance().now() - GameContext.instance().lastSimulationTime >= 30) {
            int timeElapsed = GameContext.instance().now() - GameContext.instance().lastSimulationTime;
            runFastSimulation(timeElapsed);
            GameContext.instance().lastSimulationTime = GameContext.instance().now();
        }

        CallCenter.getGameActivity().refreshHeader();
    }

    // Number of path points between the two locations, 0 if there is no path.
    // Both end points are temporarily marked as walkable.
    protected int lengthOfPath(Vertex p1, Vertex p2) {
        // Both end tiles are cleared because they usually sit on solid cells, which would make any
        // path fail. The original flags are put back before returning, so the map is the same
        // afterwards. Coordinates are truncated to whole tiles.
        PathFinder pathfinder = Board.currentBoard().getPathFinder();
        boolean p1Solid = pathfinder.getMap((int) p1.x, (int) p1.z);
        boolean p2Solid = pathfinder.getMap((int) p2.x, (int) p2.z);

        pathfinder.setMap((int) p1.x, (int) p1.z, false);
        pathfinder.setMap((int) p2.x, (int) p2.z, false);
        PathFinder.Path resultPath = new PathFinder.Path();
        int result = 0;
        if (pathfinder.findPath((int) p1.x, (int) p1.z, (int) p2.x, (int) p2.z, resultPath))
            result = resultPath.points.size();
        pathfinder.setMap((int) p1.x, (int) p1.z, p1Solid);
        pathfinder.setMap((int) p2.x, (int) p2.z, p2Solid);
        return result;
    }

    /**
     * @param timeElapsed time passed since the last simulation
     */
    public void runFastSimulation(int timeElapsed) {

        // Avatars are reset even when the simulation bails out below.
        resetAvatars();

        AppConstants appConsts = GameContext.instance().appConstants;

        if (appConsts.fastSimulationDisabled)
            return;

        if (TutorialParser.instance().isUserInTutorial())
            return;

        Board board = Board.currentBoard();
        WallFeature wallFeature = (WallFeature) board
                .boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        // With no doors counted, the path-finding info is rebuilt before any door-based distance
        // is measured.
        if (wallFeature.doorCount() == 0)
            board.refreshPathFindingInfoWithWarning(false);

        // step 1: find out how far avatar has to walk on average every time
        float avatarAvgTravelDistance = calculateAvatarAvgTravelDistance();
        if (avatarAvgTravelDistance <= 0) {
            // the avatar cannot find a pair of door to any cash counter, bail
            // out
            return;
        }

        // step 2: calculate avatar traffic at this board
        int serviceCapacity = board.changingRoomCount();
        int totalCashGained = 0;

        // 2.2 calculate avatar arrival frequency
        float baseFrequency = appConsts.avatarFrequency;
        float maxFrequency = appConsts.maxAvatarFrequency;
        float baseRating = appConsts.baseRating;
        float maxRating = appConsts.maxRating;
        float ourRating = GameContext.instance().userInfo.happiness;
        float maxCapacity = appConsts.maxAvatars;
        // prevent divide by zero exception
        if (maxRating == baseRating)
            maxRating += 1;
        // Same formula as in addAvatarToWorld, but it is not clamped here. A rating above
        // maxRating gives a gap shorter than maxFrequency, and a gap of zero or less is later
        // forced to 1.
        float localAvatarFrequency = baseFrequency - (baseFrequency - maxFrequency) * (ourRating - baseRating) / (maxRating - baseRating);

        int maxAvatarShoppingTime = appConsts.avatarShoppingTime;
        int maxAvatarChangingTime = appConsts.avatarChangingTime;
        int maxAvatarWaitingTime = appConsts.maxAvatarWaitTime;
        // Distance per second, so travelTime is in seconds.
        float avatarSpeed = appConsts.avatarStepSize * appConsts.avatarStepFrequency;

        // 2.3 time an avatar stays until done shopping, and in total
        float travelTime = avatarAvgTravelDistance / avatarSpeed;
        float timeUntilDoneShopping = maxAvatarWaitingTime + travelTime + maxAvatarShoppingTime
                + maxAvatarChangingTime;
        // A full cycle counts the walk twice, while timeUntilDoneShopping counts it once.
        float timeForOneServiceCycle = 2.0f * travelTime + maxAvatarWaitingTime + maxAvatarShoppingTime
                + maxAvatarChangingTime;
        if (timeUntilDoneShopping <= 0)
            timeUntilDoneShopping = 1;
        if (timeForOneServiceCycle <= 0)
            timeForOneServiceCycle = 1;
        if (localAvatarFrequency <= 0)
            localAvatarFrequency = 1;

        // 2.4 estimate the number of customers we can serve
        int serviceCapacityToBeUsed = (int) Math.min(timeElapsed / localAvatarFrequency,
                timeElapsed / timeUntilDoneShopping * serviceCapacity);
        // Served customers are the minimum of arrivals, changing-room throughput and the avatar
        // pool. For example, 3600 s at a 40 s gap gives 90 arrivals, 3600 / 60 * 2 rooms gives
        // 120, and 3600 / 80 * 10 avatars gives 450, so 90 are used.
        serviceCapacityToBeUsed = (int) Math.min(serviceCapacityToBeUsed,
                timeElapsed / timeForOneServiceCycle * maxCapacity);
        // 2.5 apply fast multiplier
        serviceCapacityToBeUsed *= appConsts.fastSimulationMultiplier;
        // 2.6 consume supply
        BoardManager boardManager = BoardManager.instance();
        // Integer share per changing room that each reachable counter gives up, so 90 / 2 = 45 and
        // any remainder is dropped. Without a changing room nothing is served.
        int rationEachCounter = serviceCapacity > 0 ? serviceCapacityToBeUsed / serviceCapacity : 0;
        int quota = 0;

        // pick counters
        List<Cell> counters = boardManager.nonEmptyCounters();
        List<Cell> averageCounters = new ArrayList<Cell>();
        for (Wall.RestaurantDoor door : wallFeature.doors()) {
            Vertex doorPoint = wallFeature.locationForDoor(door);
            for (Cell c : counters) {
                int len = lengthOfPath(doorPoint, c.getPoint());
                // A counter reachable from several doors is kept once, so it is not given its
                // ration twice.
                if (len > 0 && !averageCounters.contains(c))
                    averageCounters.add(c);
            }
        }

        for (Cell c : averageCounters) {
            int allocation = Math.min(rationEachCounter, c.getState());
            // calculate unused supply
            quota += rationEachCounter - allocation;
            totalCashGained += allocation * c.getSecondaryItem().getIncomePerUnit();
            boardManager.updateCounter(c, c.getState() - allocation);
        }
        // The second pass takes the shortfall from the first from counters in the same order,
        // until it is used up or stock runs out. With a ration of 45 and counters holding 30 and
        // 100, the first pass takes 30 and 45 and leaves a quota of 15. The second pass takes
        // those 15 from the second counter, so 90 are sold in all.
        for (Cell c : averageCounters) {
            if (quota <= 0)
                break;
            int allocation = Math.min(quota, c.getState());
            quota -= allocation;
            totalCashGained += allocation * c.getSecondaryItem().getIncomePerUnit();
            boardManager.updateCounter(c, c.getState() - allocation);
        }

        if (totalCashGained > 0) {
            GameContext.instance().userInfo.cash += totalCashGained;

            new WelcomeBackView(AppBase.instance().currentActivity(), totalCashGained, 0).show();
        }
    }

    private float calculateAvatarAvgTravelDistance() {
        // 2.1 calculate avatar average walking distance
        // [pick counters] find out all existing counters with item on
        // [then pick a door]
        // for each pair of door and counter, calculate [avgDistance] using
        // the path finder
        // 2.1.1 pick counters
        List<Cell> counters = BoardManager.instance().nonEmptyCounters();
        if (counters.isEmpty()) {
            // no saleable item on board
            return 0;
        }

        Board board = Board.currentBoard();
        WallFeature wallFeature = (WallFeature) board
                .boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

        // 2.1.2 pick a door
        float avgDistance = 0;
        int numberOfValues = 0;
        List<Cell> averageCounters = new ArrayList<Cell>();
        for (Wall.RestaurantDoor door : wallFeature.doors()) {
            Vertex doorPoint = wallFeature.locationForDoor(door);
            // Doors whose tile is taken by a cell are left out of the average.
            if (board.isBoardTakenByCell((int) doorPoint.x, (int) doorPoint.z)) {
                continue;
            }
            for (Cell c : counters) {
                Vertex p2 = c.getPoint();
                int len = lengthOfPath(doorPoint, p2);
                // number of value doesn't involve invalid path
                if (len > 0) {
                    avgDistance += len;
                    // A counter is added once for every door that reaches it, so the later legs
                    // weight it by that number of doors.
                    averageCounters.add(c); // collect
                                            // valid
                                            // counters which
                                            // can be covered
                                            // by our valid
                                            // path
                    ++numberOfValues;
                }
            }
        }
        // Any leg with no reachable pair returns 0, and runFastSimulation then gives no offline
        // earnings.
        if (numberOfValues == 0)
            return 0;
        avgDistance /= (float) numberOfValues;

        // 2.1.3 add counter to door distance
        float totalDistance = 0;

        totalDistance += avgDistance;

        // 2.1.4 calculate avg distance from counters to changing rooms
        // or mirror viewing positions
        avgDistance = 0;
        numberOfValues = 0;
        List<Vertex> averageFittingPoints = new ArrayList<Vertex>();
        for (Cell c : averageCounters) {
            Vertex p1 = c.getPoint();
            Vertex p2 = null;
            // pick changing room for racks, mirror otherwise
            if (c.getItem().isRack()) {
                Cell changingRoom = board.findClosestEmptyChangingRoomForLocation(p1);
                if (changingRoom != null)
                    p2 = changingRoom.getPoint();
            } else {
                Board.MirrorViewingPosition viewingPoint = board.findMirrorViewingPositionForLocation(p1);
                if (viewingPoint != null)
                    p2 = viewingPoint.vertex;
            }
            if (p2 == null)
                continue;
            int len = lengthOfPath(p1, p2);
            if (len > 0) {
                avgDistance += len;
                averageFittingPoints.add(p2); // collect valid fitting points that can be
                                      // covered by our valid path
                ++numberOfValues;
            }
        }
        if (numberOfValues == 0)
            return 0;
        avgDistance /= (float) numberOfValues;
        // 2.1.5 add distance
        totalDistance += avgDistance;

        // 2.1.6 calculate avg distance to the closest available host table
        avgDistance = 0;
        numberOfValues = 0;
        List<Vertex> averageHostTables = new ArrayList<Vertex>();
        for (Vertex fittingPoint : averageFittingPoints) {
            Cell table = board.findClosestAvailableActiveHostTableForLocation(fittingPoint);
            if (table == null) {
                // host tables not available
                continue;
            }
            // host table reachable, count its distance
            int len = lengthOfPath(fittingPoint, table.getPoint());
            if (len > 0) {
                avgDistance += len;
                averageHostTables.add(table.getPoint());
                ++numberOfValues;
            }
        }
        if (numberOfValues == 0)
            return 0;

        avgDistance /= (float) numberOfValues;
        // add distance
        totalDistance += avgDistance;

        // 2.1.7 calculate avg distance from host table to door
        avgDistance = 0;
        numberOfValues = 0;
        for (Vertex hostTable : averageHostTables) {
            for (Wall.RestaurantDoor door : wallFeature.doors()) {
                Vertex doorPoint = wallFeature.locationForDoor(door);
                int len = lengthOfPath(hostTable, doorPoint);
                if (len > 0) {
                    avgDistance += len;
                    ++numberOfValues;
                }
            }
        }
        if (numberOfValues == 0)
            return 0;
        avgDistance /= (float) numberOfValues;
        // add distance
        totalDistance += avgDistance;

        // 2.1.8 divide by the shopping success rate
        float shoppingSuccessRate = GameContext.instance().appConstants.avatarShoppingSuccessRate / 100.0f;

        // prevent divide by zero exception
        if (shoppingSuccessRate <= 0)
            shoppingSuccessRate = 0.3f;

        // A lower success rate lengthens the effective walk. For example, a rate of 50 becomes 0.5
        // and doubles the distance, and a rate of 0 or less falls back to 0.3.
        totalDistance /= shoppingSuccessRate;
        return totalDistance;
    }

    @Override
    protected void gameDidResume() {
        // The catch-up is checked only once the app has loaded.
        if (AppBase.hasLoaded)
            checkSimulationState();
        super.gameDidResume();
    }
}
