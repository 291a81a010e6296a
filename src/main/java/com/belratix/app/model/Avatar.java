/*
 * Models one customer on a shop board as a state machine that the game loop drives through act().
 * The customer enters through a random usable door and picks a stocked counter whose item it has
 * not browsed. It shops, then goes to a changing room or a mirror depending on the counter's item.
 * It walks to a host table to pay and walks back out through its door. Helpers set the path,
 * destination and reserved board point for each leg, and timed states compute nextStateTime lazily
 * from timeStateChanged. getTextures maps the state and orientation onto frame names that
 * randomizeType builds, and setCounter keeps the counter's item reservation in step with the
 * counter held.
 */
package com.belratix.app.model;

import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.helpers.GameLoopTimerSelector;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.PathFinder;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.model.BoardFeature;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.model.Wall;
import com.belratix.dolphin.model.WallFeature;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class Avatar extends AvatarBase
{
    /**
     * These accessors read GameContext's constants on every call instead of caching them; the
     * rating values are added to the player's happiness by rateRestaurant.
     */
    public static final int GOOD_RATING()
    {
        return GameContext.instance().appConstants.goodRating;
    }

    public static final int NO_ITEM_RATING()
    {
        return GameContext.instance().appConstants.noItemRating;
    }

    public static final int NO_CHANGING_ROOM_RATING()
    {
        return GameContext.instance().appConstants.noChangingRoomRating;
    }

    public static final float STEP_SIZE()
    {
        return GameContext.instance().appConstants.avatarStepSize;
    }

    /**
     * One generator is shared by all avatars and drives the type, counter, timing and success
     * choices, so seeding it makes those choices repeatable for the same sequence of calls.
     */
    private static final Random randomizer = new Random();

    public static void seedRandomizer(long seed) {
        randomizer.setSeed(seed);
    }

    public enum AvatarState {
        Out,
        Fresh,
        WaitingForCounter,
        WalkingToCounter,
        Shopping,
        DoneShopping,
        WaitingForChangingRoom,
        WalkingToChangingRoom,
        Changing,
        DoneChanging,
        WaitingForMirror,
        WalkingToMirror,
        ViewingMirror,
        DoneViewing,
        WaitingForCashRegister,
        WalkingToCashRegister,
        CashingOut,
        DoneCashingOut,
        WalkingOut,
        Leaving,
        IsHost,
        OnDoorToLeave
    }

    /**
     * act() switches on this value, and getTextures() and walking() read it to choose frames and
     * movement.
     */
    public AvatarState state;
    /**
     * Base time for the wait timeouts and for the end times of the timed states; act() stamps it
     * whenever the state changes.
     */
    protected double timeStateChanged;
    /**
     * Static, so all avatars share one no-clothing warning throttle; it stores now truncated to
     * whole seconds.
     */
    private static int timeShownNoClothesWarning;

    /**
     * act() stamps this whenever the emotion differs from its value before the call.
     */
    protected double timeEmotionStateEstablished;

    /**
     * Seconds between entering or leaving and the door closing again.
     */
    private static final float CLOSE_DOOR_DELAY = 0.8f;

    /**
     * Board point that the current path ends at; act() marks it as taken when a walking state
     * begins.
     */
    public Vertex destination = Vertex.make();
    /**
     * Index of the entry door on its wall, reused by walkOut as the exit coordinate and by the
     * door open and close calls.
     */
    protected int doorPosition;
    /**
     * A value of 1 selects wallx and the x axis; any other value selects wallz and the z axis.
     */
    protected int doorType;
    protected boolean isDoorOpen;
    /**
     * Orientation to face after reaching the mirror viewing point.
     */
    protected int mirrorRotation;
    /**
     * The changing room or host table being walked to; leaveRestaurant frees it if it is a
     * changing room.
     */
    protected Cell destinationCell;

    /**
     * Zero means the current timed state has not picked its end time yet; each timed state sets it
     * back to zero when it finishes.
     */
    protected double nextStateTime;

    // x and z define the avatar's current position
    public Vertex currentLocation()
    {
        // Each call builds a new vertex with y fixed at 0.
        return Vertex.make(x, 0, z);
    }

    /**
     * Maps an action name to the rotation strings, and each rotation string to its ordered frame
     * texture names.
     */
    protected Map<String, Map<String, List<String>>> texturesDictionary;
    /**
     * Read once per instance when it is constructed; randomizeType picks one entry with equal
     * chance.
     */
    protected List<String> avatarTypes = (List<String>)GameContext.instance().driveStarData.getArray("avatarTextures");

    @Override
    public void randomizeType()
    {
        // Random.nextInt throws if the list is empty.
        String avatarType = avatarTypes.get(randomizer.nextInt(avatarTypes.size()));

        // Only a later re-randomization forces the view to update; on the first call there is no
        // earlier dictionary that the view could have used.
        boolean firstCall = (texturesDictionary == null);
        // The dictionary is replaced rather than merged, so actions missing from the new data do
        // not linger.
        texturesDictionary = new HashMap<String, Map<String, List<String>>>();

        List<StormHashMap> avatarActions = (List<StormHashMap>)GameContext.instance().
                driveStarData.getArray("avatarActions");

        // Without action data the dictionary stays empty, and getTextures then returns null for
        // every state.
        if (avatarActions != null) {
            for (StormHashMap actionAndFrames : avatarActions) {
                String action = actionAndFrames.getString("action");
                String alias = actionAndFrames.getString("alias");

                int baseFrame = actionAndFrames.getInt("baseFrame");
                int numFrames = actionAndFrames.getInt("numFrames");

                createTexturesDictionary(avatarType, action, alias, baseFrame, numFrames);
            }

            // The cast relies on the view being the AvatarDriveStar that
            // driveStarInstanceForThisModel creates.
            if (!firstCall) {
                ((AvatarDriveStar)associatedView()).forceAvatarUpdate();
            }
        }
    }

    // builds, for every orientation, the texture names of the action's frames
    // ("<type>_<action or alias>_<orientation>_<frame>.s8i", frame as 4 digits)
    private void createTexturesDictionary(String avatarType, String action, String alias, int baseFrame, int numFrames) {
        // static frames
        List<String> frames = new ArrayList<String>(numFrames);
        // Example: baseFrame 12 and numFrames 3 give the frames "0012", "0013" and "0014".
        for (int i = 0; i < numFrames; i++) {
            frames.add(String.format(Locale.ENGLISH, "%04d", baseFrame + i));
        }

        // now create dictionary for every orientation with static frames
        HashMap<String, List<String>> orientationsDictionary = new HashMap<String, List<String>>();

        // Every rotation string gets its own list holding the same frames in the same order.
        for (String orientation : Item.ROTATION_STRINGS) {
            List<String> texs = new ArrayList<String>();
            for (String frame : frames) {
                // A non-empty alias replaces the action only in the file name; the dictionary key
                // remains the action.
                if (alias != null && alias.length() > 0) {
                    texs.add(String.format(Locale.ENGLISH, "%s_%s_%s_%s.s8i", avatarType, alias, orientation, frame));
                } else {
                    texs.add(String.format(Locale.ENGLISH, "%s_%s_%s_%s.s8i", avatarType, action, orientation, frame));
                }
            }

            orientationsDictionary.put(orientation, texs);
        }

        // store it into information dictionary
        texturesDictionary.put(action, orientationsDictionary);
    }


    @Override
    public boolean act() {
        GameContext gameContext = GameContext.instance();
        // Read once, so every timeout check and time stamp in this call uses the same instant.
        double now = gameContext.nowAsDouble();

        boolean needForceRefresh = false;

        // The old values are kept to detect changes after the switch.
        AvatarEmotionState oldEmotionState = emotionState;
        AvatarState oldState = state;

        // One branch runs per call, so a Done state is resolved only on the next call.
        switch(state) {
            case Fresh:
                // A fresh avatar that finds no usable door goes straight to Out.
                if (enter()) {
                    state = AvatarState.WaitingForCounter;
                }
                else {
                    state = AvatarState.Out;
                }
                break;

            case WaitingForCounter:
                // go to random counter
                if (goToRandomCounter()) {
                    state = AvatarState.WalkingToCounter;
                    emotionState = AvatarEmotionState.None;
                }
                else {
                    // expired waiting time?
                    if (now > timeStateChanged + gameContext.appConstants.maxAvatarWaitTime) {
                        // Example: state changed at 100.0 with a maximum wait of 30 means the
                        // avatar gives up once now passes 130.0.
                        state = AvatarState.Leaving;
                        emotionState = AvatarEmotionState.None;
                        // The visit is rated and marked unhappy only when no counter has stock at
                        // all; a timeout while stock exists elsewhere leaves without a rating.
                        if (BoardManager.instance().nonEmptyCounters().size() == 0) {
                            emotionState = AvatarEmotionState.Unhappy;
                            rateRestaurant(NO_ITEM_RATING());
                            // The warning appears only on the player's own board and at most once
                            // per 60 seconds, across all avatars.
                            if ((gameContext.isCurrentBoardHome()) && (now - timeShownNoClothesWarning > 60.0)) {
                                CallCenter.getGameActivity().showInfoMessage(R.string.warn_no_clothing, 1,4);
                                timeShownNoClothesWarning = (int) now;
                            }
                        }
                    }
                    else {
                        // An avatar that has already browsed an item leaves at once when it finds
                        // no further counter instead of waiting.
                        if (browsedItems.size() > 0) {
                            state = AvatarState.Leaving;
                            emotionState = AvatarEmotionState.None;
                        }
                        else {
                            // The state itself does not change here, so timeStateChanged stays
                            // fixed and the timeout keeps counting.
                            emotionState = AvatarEmotionState.Waiting;
                        }
                    }
                }
                break;
            case WalkingToCounter:
                // goToRandomCounter sets this to true directly when the avatar already stands next
                // to the counter, so arrival can be immediate.
                if (reachedDestination) {
                    turnToCell(getCounter());
                    state = AvatarState.Shopping;
                    emotionState = AvatarEmotionState.None;
                }
                break;

            case Shopping:
                // shop() moves the state on by itself once its time is up.
                shop();
                break;

            case DoneShopping:
                // A target rack sends the avatar to a changing room; any other item sends it to a
                // mirror.
                if (getCounter().getSecondaryItem().isTargetRack()) {
                    state = AvatarState.WaitingForChangingRoom;
                }
                else {
                    state = AvatarState.WaitingForMirror;
                }
                break;

            case WaitingForChangingRoom:
                if (goToClosestEmptyChangingRoom()) {
                    state = AvatarState.WalkingToChangingRoom;
                    emotionState = AvatarEmotionState.None;
                }
                else {
                    // This uses the same timeout rule as waiting for a counter, but the rating is
                    // always NO_CHANGING_ROOM_RATING.
                    if (now > timeStateChanged + gameContext.appConstants.maxAvatarWaitTime) {
                        emotionState = AvatarEmotionState.Unhappy;
                        state = AvatarState.Leaving;
                        rateRestaurant(NO_CHANGING_ROOM_RATING());
                    }
                    else {
                        emotionState = AvatarEmotionState.NoChangingRoom;
                    }
                }
                break;

            case WalkingToChangingRoom:
                if (reachedDestination) {
                    state = AvatarState.Changing;
                    // Faces the changing room cell after arriving in front of it.
                    turnToCell(destinationCell);
                }
                break;

            case Changing:
                changeInRoom();
                break;

            // Both routes converge here. With no host table or no path the avatar leaves unhappy,
            // without a rating.
            case DoneViewing:
            case DoneChanging:
                if (walkToCashRegister()) {
                    state = AvatarState.WalkingToCashRegister;
                    emotionState = AvatarEmotionState.Happy;
                }
                else {
                    state = AvatarState.Leaving;
                    emotionState = AvatarEmotionState.Unhappy;
                }
                break;

            case WaitingForMirror:
                if (goToClosestAvailableMirror()) {
                    state = AvatarState.WalkingToMirror;
                    emotionState = AvatarEmotionState.None;
                }
                else {
                    if (now > timeStateChanged + gameContext.appConstants.maxAvatarWaitTime) {
                        emotionState = AvatarEmotionState.Unhappy;
                        state = AvatarState.Leaving;
                        // A mirror timeout carries the same penalty as a missing changing room.
                        rateRestaurant(NO_CHANGING_ROOM_RATING());
                    }
                    else {
                        emotionState = AvatarEmotionState.NoMirror;
                    }
                }
                break;

            case WalkingToMirror:
                if (reachedDestination) {
                    state = AvatarState.ViewingMirror;
                    // Uses the rotation that goToClosestAvailableMirror stored.
                    avatarOrientation = mirrorRotation;
                }
                break;

            case ViewingMirror:
                viewMirror();
                break;

            case WalkingToCashRegister:
                if (reachedDestination) {
                    state = AvatarState.CashingOut;
                    turnToCell(destinationCell);
                }
                break;

            case CashingOut:
                cashOut();
                break;

            case DoneCashingOut:
                state = AvatarState.Leaving;
                break;

            case Leaving:
                // Cleared before walkOut so an arrival flag left from the previous walk cannot end
                // the exit walk at once.
                reachedDestination = false;
                if (walkOut()) {
                    state = AvatarState.WalkingOut;
                }
                else {
                    leaveRestaurant();
                }
                break;

            case WalkingOut:
                if (reachedDestination) {
                    // Opens the door facing outward; the avatar then leaves on the next call.
                    openDoorToEnter(false);
                    state = AvatarState.OnDoorToLeave;
                }
                break;

            case OnDoorToLeave:
                leaveRestaurant();
                break;

            case IsHost:
                // The flag stops a host from claiming its point again on every call.
                if (!avatarTookUpSpaceOnBoard){
                    occupyCurrentLocation();
                }
                break;
        }

        if (oldEmotionState != emotionState) {
            timeEmotionStateEstablished = now;
        }

        // A state change restarts the wait clock and tells the caller to refresh.
        if (oldState != state) {
            timeStateChanged = now;
            needForceRefresh = true;

            if (walking()) {
                // Changing-room cells hold world coordinates, which are divided by 120 to get
                // board points, e.g. x 360 gives 3; the other destinations are already board
                // points.
                if (state == AvatarState.WalkingToChangingRoom) {
                    // set avatar occupies new board point
                    occupyLocation(destinationCell.x / 120, destinationCell.z / 120);
                }
                else {
                    // The casts truncate fractional coordinates toward zero.
                    occupyLocation((int) destination.x, (int) destination.z);
                }
            }
        }

        return needForceRefresh;
    }

    /**
     * Requires the Fresh state; from any other state it logs and returns false.
     */
    private boolean enter() {
        boolean entered = true;
        if (state == AvatarState.Fresh) {
            double now = GameContext.instance().nowAsDouble();
            Board board = associatedBoard();
            WallFeature wallFeature = (WallFeature)board.boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);

            // Without a usable door the avatar cannot enter.
            Wall.RestaurantDoor door = wallFeature.findARandomUsableDoor();
            if (door != null) {
                Vertex doorLocation = wallFeature.locationForDoor(door);
                // The door index and wall type are kept for walkOut and for the door open and
                // close calls.
                doorPosition = door.indexOnWall;
                doorType = door.wallType;
                emotionState = AvatarEmotionState.None;
                timeEmotionStateEstablished = now;

                // The avatar starts on the door vertex itself.
                x = doorLocation.x;
                z = doorLocation.z;
                // Also turns the avatar to face inward for the door's wall.
                openDoorToEnter(true);

                setHide(false);

                // Clears any end time left from a previous visit.
                nextStateTime = 0;

                // The door closes CLOSE_DOOR_DELAY seconds later through a game loop timer.
                setCloseDoorTimer(CLOSE_DOOR_DELAY);
            }
            else {
                entered = false;
            }
        }
        else {
            entered = false;
            Log.e("Storm8", "Tried to enter restaurant from invalid state");
        }
        return entered;
    }

    private boolean walkOut() {
        boolean started = true;
        if (state == AvatarState.Leaving) {
            setHide(false);
            // The exit point lies on one axis: for wall type 1 with doorPosition 5 it is (5, 0,
            // 0), for other types it is (0, 0, 5).
            Vertex doorLocation = Vertex.make(0,0,0);
            if (doorType == 1) {
                doorLocation.x = doorPosition;
            }
            else {
                doorLocation.z = doorPosition;
            }

            reachedDestination = false;
            Vertex p1 = currentLocation();
            Vertex p2 = doorLocation;
            // Movement progress restarts for the new path.
            stepProgress = 0;
            destination = p2;
            // setPath runs before the arrival check, so a path is set even when the avatar is
            // already on the door.
            boolean foundPath = setPath(p1, p2, associatedBoard().getPathFinder());
            // Already on the door: the door opens now, and WalkingOut passes to OnDoorToLeave on
            // the next call.
            if ((doorLocation.x == x) && (doorLocation.z == z)) {
                reachedDestination = true;
                openDoorToEnter(false);
            }
            else if (!foundPath) {
                // With no path the walk counts as finished, so the avatar still leaves from where
                // it stands.
                reachedDestination = true;
            }
        }
        else {
            started = false;
            Log.e("Storm8", "Tried walking out from invalid state");
        }
        return started;
    }

    private boolean shop() {
        if (state == AvatarState.Shopping) {
            // Example: shopping time 10 and nextDouble 0.3 give an end 10 × 0.8 = 8 seconds after
            // the state change.
            if (nextStateTime == 0) {
                // finish after 50% to 150% of predefined time
                nextStateTime = timeStateChanged + (double)GameContext.instance().appConstants.avatarShoppingTime * (randomizer.nextDouble() + 0.5);
            }
            // A counter state of 0 ends shopping at once and also forces the failure branch.
            int counterState = getCounter().getState();
            if ((counterState == 0) || (GameContext.instance().nowAsDouble() >= nextStateTime)) {
                nextStateTime = 0;
                // Success needs a non-zero counter state and a roll below
                // avatarShoppingSuccessRate out of 100; a rate of 70 succeeds for rolls 0 to 69.
                if ((counterState != 0) && (randomizer.nextInt(100) < GameContext.instance().appConstants.avatarShoppingSuccessRate)) {
                    state = AvatarState.DoneShopping;
                }
                else {
                    // Failure releases the counter's reservation, but the item stays in
                    // browsedItems, so the next search skips it.
                    setCounter(null);
                    state = AvatarState.WaitingForCounter;
                    emotionState = AvatarEmotionState.None;
                }
            }
        }
        else {
            Log.e("Storm8", "Tried shopping from invalid state");
        }
        // The return value is always false, and act() does not use it.
        return false;
    }

    private boolean changeInRoom() {
        boolean started = true;
        if (state == AvatarState.Changing) {
            // The first call hides the avatar and marks the room occupied; the end time follows
            // the shop() formula, using avatarChangingTime.
            if (nextStateTime == 0) {
                setHide(true);
                destinationCell.setChangingRoomOccupied(true);
                nextStateTime = timeStateChanged + (double)GameContext.instance().appConstants.avatarChangingTime * (randomizer.nextDouble() + 0.5);
            }
            if (GameContext.instance().nowAsDouble() >= nextStateTime) {
                state = AvatarState.DoneChanging;
                setHide(false);
                // Adding 2 modulo 4 turns the avatar around, e.g. orientation 1 becomes 3 and 3
                // becomes 1.
                avatarOrientation = (avatarOrientation + 2) % 4;
                destinationCell.setChangingRoomOccupied(false);
                nextStateTime = 0;
            }
        }
        else {
            started = false;
            Log.e("Storm8", "Tried changing in room from invalid state");
        }
        return started;
    }

    private boolean viewMirror() {
        boolean started = true;
        if (state == AvatarState.ViewingMirror) {
            if (nextStateTime == 0) {
                // The mirror uses avatarChangingTime as well, with the same random factor of 0.5
                // to 1.5.
                nextStateTime = timeStateChanged + (double)GameContext.instance().appConstants.avatarChangingTime * (randomizer.nextDouble() + 0.5);
            }
            if (GameContext.instance().nowAsDouble() >= nextStateTime) {
                state = AvatarState.DoneViewing;
                nextStateTime = 0;
            }
        }
        else {
            started = false;
            Log.e("Storm8", "Tried viewing mirror from invalid state");
        }
        return started;
    }

    private void rateRestaurant(float rating) {
        // Only the player's own board is rated; on a foreign board happiness is left unchanged.
        if (!GameContext.instance().isCurrentBoardForeign()) {
            UserInfo userInfo = GameContext.instance().userInfo;
            // The sum is truncated to an int and clamped to the range from baseRating to
            // maxRating. Example: happiness 48 and rating -5 with base 0 and max 100 give 43.
            int newRating = (int)(userInfo.happiness + rating);
            AppConstants constants = GameContext.instance().appConstants;
            if (newRating < constants.baseRating) {
                userInfo.happiness = constants.baseRating;
            }
            else if (newRating > constants.maxRating) {
                userInfo.happiness = constants.maxRating;
            }
            else {
                userInfo.happiness = newRating;
            }

            CallCenter.getGameActivity().refreshRating();
        }
    }

    private void collectMoney() {
        if (!GameContext.instance().isCurrentBoardForeign()) {
            UserInfo userInfo = GameContext.instance().userInfo;
            // Requires a counter to be set; cashOut calls this before it clears the counter.
            userInfo.cash += getCounter().getSecondaryItem().getIncomePerUnit();
        }
    }

    /**
     * Runs from a delayed timer, so the board and wall feature are checked for null before use.
     */
    private void closeDoor() {
        WallFeature wallFeature = null;
        if (associatedBoard() != null) {
            wallFeature = (WallFeature)associatedBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        }
        if (wallFeature != null) {
            Wall wall;
            if (doorType == 1) {
                wall = wallFeature.wallx();
            }
            else {
                wall = wallFeature.wallz();
            }
            ((Wall.RestaurantWallTile)wall.getTiles().get(doorPosition)).setOpenDoor(false);
            wall.refreshView();
        }
        // The flag is cleared even when no wall feature was found.
        isDoorOpen = false;
    }


    @Override
    protected void openDoorToEnter(boolean entering) {
        WallFeature wallFeature = (WallFeature)associatedBoard().boardFeatureForType(BoardFeature.FeatureType.WALL_FEATURE_TYPE);
        Wall wall;
        if (doorType == 1) {
            // Entering faces 0 on wall type 1 and 1 otherwise; leaving faces the opposite way, 2
            // or 3.
            avatarOrientation = (entering ? 0 : 2);
            wall = wallFeature.wallx();
        }
        else {
            avatarOrientation = (entering ? 1 : 3);
            wall = wallFeature.wallz();
        }
        ((Wall.RestaurantWallTile)wall.getTiles().get(doorPosition)).setOpenDoor(true);
        wall.refreshView();
        isDoorOpen = true;
    }

    private void leaveRestaurant() {
        // Frees the reserved board point first.
        unoccupy();
        // An open door is closed after the delay, and the flag is cleared now so a second call
        // does not schedule another timer.
        if (isDoorOpen) {
            setCloseDoorTimer(CLOSE_DOOR_DELAY);
            isDoorOpen = false;
        }

        // Releasing the counter unreserves its item.
        setCounter(null);
        // destinationCell may also be a host table, so only a changing room is marked free again.
        if (destinationCell != null && destinationCell.getItem().isChangingRoom()) {
            destinationCell.setChangingRoomOccupied(false);
        }
        destinationCell = null;
        setHide(true);
        refreshView();
        clearAssociatedView();

        // Tells the tutorial that this avatar has finished its visit.
        if (TutorialParser.instance().isUserInTutorial()) {
            TutorialParser.instance().avatarDoneConsumming();
        }

        state = AvatarState.Out;
        emotionState = AvatarEmotionState.None;

        // Clearing the browsed items lets the same object shop every item again on a later visit.
        browsedItems.clear();
    }

    @Override
    public void reset()
    {
        // Cleared first so leaveRestaurant does not schedule a door-close timer during a reset.
        isDoorOpen = false;
        leaveRestaurant();
        super.reset();
    }

    protected List<Item> browsedItems = new ArrayList<Item>();

    private boolean goToRandomCounter() {
        boolean pathMade = false;
        Board board = associatedBoard();
        List<Cell> counters = board.findCountersForLocation(currentLocation());
        List<Cell> candidateCounters = new ArrayList<Cell>();
        for (Cell counter : counters) {
            // A counter qualifies only if it holds a secondary item with stock, that item has not
            // been browsed on this visit, and the avatar has a free spot next to it or already
            // stands there.
            if (counter.secondaryItemId > 0) {
                if ((counter.getNumSecondaryItemAvailable() > 0) &&
                    (!browsedItems.contains(counter.getSecondaryItem())) &&
                    (counter.hasEmptyAdjacentVertices() || counter.isAdjacentVertex(currentLocation()))) {
                    candidateCounters.add(counter);
                }
            }
        }
        // Candidates are tried in random order; a counter with no reachable free vertex is dropped
        // and another is drawn.
        while (candidateCounters.size() > 0) {
            Cell candidateCounter = candidateCounters.get(randomizer.nextInt(candidateCounters.size()));
            Vertex closestEmptyLocation = currentLocation();
            // Already adjacent: no path is needed, so the avatar just turns and is marked as
            // arrived.
            if (candidateCounter.isAdjacentVertex(currentLocation())) {
                turnToCell(candidateCounter);
                ((AvatarDriveStar)associatedView).forceAvatarUpdate();
                reachedDestination = true;
            }
            else {
                int shortestPathLength = Integer.MAX_VALUE;
                List<Vertex> vertices = candidateCounter.getEmptyAdjacentVertices();
                // Picks the free adjacent vertex with the fewest path points; ties keep the first
                // one found.
                for (Vertex vertex : vertices) {
                    PathFinder.Path path = new PathFinder.Path();
                    if (board.getPathFinder().findPath((int) x, (int) z, (int) vertex.x, (int) vertex.z, path)) {
                        if (path.points.size() < shortestPathLength) {
                            shortestPathLength = path.points.size();
                            closestEmptyLocation = vertex;
                        }
                    }
                }
                reachedDestination = false;
                // A value still at Integer.MAX_VALUE means no free vertex was reachable.
                if (shortestPathLength == Integer.MAX_VALUE) {
                    candidateCounters.remove(candidateCounter);
                    continue;
                }
                else {
                    // If setPath fails after findPath has succeeded, the whole search stops and
                    // returns false.
                    pathMade = setPath(currentLocation(), closestEmptyLocation, board.getPathFinder());
                    if (!pathMade) {
                        Log.e("Storm8", "Pathfinding Error");
                        return false;
                    }
                }
            }

            // When the avatar is already adjacent, the destination is its current location.
            destination = closestEmptyLocation;
            setCounter(candidateCounter);
            // Recording the item keeps this visit from picking it again even if shopping fails.
            browsedItems.add(getCounter().getSecondaryItem());
            pathMade = true;
            break;
        }
        return pathMade;
    }

    private boolean goToClosestEmptyChangingRoom() {
        boolean newPathMade = false;
        Board board = associatedBoard();
        Cell changingRoom = board.findClosestEmptyChangingRoomForLocation(currentLocation());
        if (changingRoom != null) {
            Vertex frontOfChangingRoom = locationToFaceCell(changingRoom);
            PathFinder pathFinder = board.getPathFinder();
            boolean pathMade = setPath(currentLocation(), frontOfChangingRoom, pathFinder);
            // A failed path counts only when the avatar already stands at the front spot;
            // reachedDestination then becomes true and no walk is needed.
            if (!pathMade && (frontOfChangingRoom.x != x || frontOfChangingRoom.z != z)) {
                Log.e("Storm8", "Pathfinding Error");
            }
            else {
                destination = frontOfChangingRoom;
                destinationCell = changingRoom;
                reachedDestination = !pathMade;
                newPathMade = true;
            }
        }
        return newPathMade;
    }

    private boolean goToClosestAvailableMirror() {
        boolean newMirrorFound = false;
        Board board = associatedBoard();
        Board.MirrorViewingPosition mirrorViewingPosition = board.findMirrorViewingPositionForLocation(currentLocation());
        if (mirrorViewingPosition != null) {
            PathFinder pathFinder = board.getPathFinder();
            boolean pathMade = setPath(currentLocation(), mirrorViewingPosition.vertex, pathFinder);
            // Same rule as for the changing room: a failed path is accepted only when the avatar
            // is already on the viewing vertex.
            if (!pathMade && (mirrorViewingPosition.vertex.x != x || mirrorViewingPosition.vertex.z != z)) {
                Log.e("Storm8", "Pathfinding Error");
            }
            else {
                destination = mirrorViewingPosition.vertex;
                mirrorRotation = mirrorViewingPosition.rotation;
                reachedDestination = !pathMade;
                newMirrorFound = true;
            }
        }
        return newMirrorFound;
    }

    private boolean walkToCashRegister() {
        boolean pathMade = false;
        Board board = associatedBoard();
        // Falls back to a random active host table when there is no closest available one.
        Cell hostTable = board.findClosestAvailableActiveHostTableForLocation(currentLocation());
        if (hostTable == null) {
            hostTable = board.findRandomActiveHostTableForLocation(currentLocation());
        }
        if (hostTable != null) {
            Vertex destPoint = locationToFaceRegister(hostTable);
            // Unlike the changing room and the mirror, a failed path always counts as failure
            // here, even when the avatar already stands on the spot.
            pathMade = setPath(currentLocation(), destPoint, board.getPathFinder());
            if (!pathMade) {
                Log.e("Storm8", "Pathfinding Error");
            }
            else {
                destination = destPoint;
                reachedDestination = false;
                destinationCell = hostTable;
            }
        }
        return pathMade;
    }

    private boolean cashOut() {
        boolean doneCashingOut;

        // Example: a maximum wait of 30 with the state changed at 200.0 means payment happens on
        // the first call after 215.0.
        double now = GameContext.instance().nowAsDouble();

        // wait half of the maximum wait time before cashing out
        if (now > timeStateChanged + (GameContext.instance().appConstants.maxAvatarWaitTime / 2.0)) {
            // A counter state of 0 at that moment means no sale: the avatar leaves unhappy, with
            // no payment and no rating.
            if (getCounter().getState() == 0) {
                setCounter(null);
                state = AvatarState.Leaving;
                emotionState = AvatarEmotionState.Unhappy;
                doneCashingOut = true;
            }
            else {
                collectMoney();
                long incomePerUnit = getCounter().getSecondaryItem().getIncomePerUnit();

                // The UI methods are looked up by name on whatever activity is current. A missing
                // method is skipped silently, and any other failure is logged.
                S8Activity currentActivity = (S8Activity)AppBase.instance().currentActivity();

                try {
                    Method refreshCashAndFpLabel =
                            currentActivity.getClass().getMethod("refreshCashAndFpLabel", android.view.View.class);
                    // Invoked with a null View argument.
                    refreshCashAndFpLabel.invoke(currentActivity, (Object) null);
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                  Log.e("Storm8", "refreshCashAndFpLabel", e);
                }

                try {
                    Method showAnimatedLabel =
                            currentActivity.getClass().getMethod("showAnimatedLabel", new Class[]{long.class, long.class, long.class, long.class, Vertex.class});
                    // Shows the income at the counter's point, with the other three values set to
                    // 0. Method.invoke widens the boxed int zeros to long.
                    showAnimatedLabel.invoke(currentActivity, incomePerUnit, 0, 0, 0, getCounter().getPoint());
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                    Log.e("Storm8", "showAnimatedLabel", e);
                }

                // The counter must still be set here because the order and getPoint above need it;
                // it is released right after.
                Waiter.instance().orderFoodFromCounter(getCounter());
                setCounter(null);

                // ok to leave now
                state = AvatarState.Leaving;
                rateRestaurant(GOOD_RATING());

                doneCashingOut = true;
            }
        }
        else {
            doneCashingOut = false;
        }
        return doneCashingOut;
    }


    private void setCloseDoorTimer(float delaySec) {
        // The task reads doorType and doorPosition only when it fires, so it closes whatever door
        // the avatar has recorded at that time.
        String timerName = "AvatarCloseDoorTimer";

        Runnable task = new Runnable() {
            @Override
            public void run() {
                closeDoor();
            }
        };

        GameLoopTimerSelector timer = new GameLoopTimerSelector(timerName, task, delaySec, 0, false);
        GameController.instance().addGameLoopTimerSelector(timer, true);
    }

    @Override
    public List<String> getTextures() {
        Map<String, List<String>> actionDictionary = null;

        // The dictionary is built lazily on the first request.
        if (texturesDictionary == null) {
            randomizeType();
        }

        if (state == AvatarState.IsHost) {
            actionDictionary = texturesDictionary.get("standing");
        }
        else if ((state == AvatarState.Shopping) || (state == AvatarState.DoneShopping) ||
                 (state == AvatarState.ViewingMirror) || (state == AvatarState.DoneViewing)) {
            actionDictionary = texturesDictionary.get("shopping");
        }
        else if ((state == AvatarState.Changing) || (state == AvatarState.DoneChanging)) {
            // A changing room uses the walk frames both while changing and just after.
            actionDictionary = texturesDictionary.get("walk");
        }
        else if   (((state == AvatarState.WalkingOut) || (state == AvatarState.OnDoorToLeave)) &&
                   (emotionState == AvatarEmotionState.Happy) ||
                   (state == AvatarState.DoneCashingOut)) {
            actionDictionary = texturesDictionary.get("bag");
        }
        else if (walking()) {
            actionDictionary = texturesDictionary.get("walk");
        }
        else if (state != AvatarState.Out) {
            actionDictionary = texturesDictionary.get("standing");
        }

        List<String> textures = null;
        // choose textures for the avatar's orientation
        if (actionDictionary != null) {
            // Orientation 0 uses rotation string 1 and orientation 3 uses string 2, so
            // orientations 0 to 3 only ever use entries 1 and 2.
            switch (avatarOrientation) {
                case 0:
                    textures = actionDictionary.get(Item.ROTATION_STRINGS[1]);
                    break;
                case 3:
                    textures = actionDictionary.get(Item.ROTATION_STRINGS[2]);
                    break;
                default:
                    textures = actionDictionary.get(Item.ROTATION_STRINGS[avatarOrientation]);
                    break;
            }
        }

        return textures;
    }

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new AvatarDriveStar(this);
    }

    @Override
    public boolean walking() {
        boolean isWalking;
        // The five Walking states are the ones that move along a path; act() reserves their
        // destination when one begins.
        switch (state) {
            case WalkingToCounter:
            case WalkingToChangingRoom:
            case WalkingToMirror:
            case WalkingToCashRegister:
            case WalkingOut:
                isWalking = true;
                break;
            default:
                isWalking = false;
        }
        return isWalking;
    }

    @Override
    public boolean isActive() {
        // Every state except Out counts as active, including IsHost.
        return state != AvatarState.Out;
    }


    protected Vertex pointTakenOnBoard;
    protected boolean avatarTookUpSpaceOnBoard;

    public void occupyLocation(int locX, int locZ)
    {
        // Releases the previous point first, so an avatar holds at most one board point at a time.
        unoccupy();
        avatarTookUpSpaceOnBoard=true;
        pointTakenOnBoard = Vertex.make(locX,0.f, locZ);
        BoardManager.instance().
                setBoardTakenByAvatar(true, (int)pointTakenOnBoard.x, (int)pointTakenOnBoard.z);
    }

    private void unoccupy()
    {
        // Does nothing unless a point is held, so repeated calls are harmless.
        if(avatarTookUpSpaceOnBoard)
        {
            avatarTookUpSpaceOnBoard=false;
            BoardManager.instance().
                    setBoardTakenByAvatar(false, (int)pointTakenOnBoard.x, (int)pointTakenOnBoard.z);
        }
    }

    private void occupyCurrentLocation()
    {
        occupyLocation((int)x,(int)z);
    }

    /**
     * Turns the table's world coordinates into board points by dividing by 120, then steps one
     * point along the rotation: 0 means z−1, 1 means x−1, 2 means z+1, 3 means x+1. Example:
     * rotation 1 at (480, 240) gives (3, 2). Any other rotation gives (0, 0).
     */
    public static Vertex locationToFaceRegister(Cell hostTable) {
        int x = 0, z = 0;
        switch (hostTable.getItem().getRotation()) {
            case 0:
                x = hostTable.x / 120;
                z = hostTable.z / 120 - 1;
                break;
            case 1:
                x = hostTable.x / 120 - 1;
                z = hostTable.z / 120;
                break;
            case 2:
                x = hostTable.x / 120;
                z = hostTable.z / 120 + 1;
                break;
            case 3:
                x = hostTable.x / 120 + 1;
                z = hostTable.z / 120;
                break;
        }
        return Vertex.make(x, 0.f, z);
    }

    /**
     * The counter whose secondary item this avatar has reserved; change it only through setCounter
     * so the reservation stays in step.
     */
    private Cell counter;

    public void setCounter(Cell newCounter) {
        // Setting the same counter again does nothing, so a reservation is never taken twice;
        // otherwise the old counter's item is unreserved and the new one's reserved.
        if (newCounter != counter)
        {
            if(counter != null)
                counter.unreserveSecondaryItem();

            if(newCounter != null)
                newCounter.reserveSecondaryItem();

            counter = newCounter;
        }
    }

    public Cell getCounter()
    {
        return counter;
    }
}
