/*
 * Builds and runs one puzzle level as a scene2d Group. loadLevel parses a level JSON into blank,
 * node and wormhole cells and their solutions, lays the cells out in a coordinate table and
 * animates them in, then decides whether to show an interstitial ad, the remove-ads window or a
 * review prompt. While the player drags from a node, updateHighlight walks the cells from that
 * node, following wormhole pairs, and notifyTouchUp records the walked path as a Move. draw checks
 * every frame for a solved board with finished animations and then runs the completion sequence
 * once. loadLevel must run before any method that reads the cell arrays.
 */
package com.miriro.orixoWormhole.models;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.miriro.orixoWormhole.components.Move;
import com.miriro.orixoWormhole.components.MovesHistory;
import com.miriro.orixoWormhole.components.Solution;
import com.miriro.orixoWormhole.enums.Direction;
import com.miriro.orixoWormhole.enums.LevelState;
import com.miriro.orixoWormhole.enums.RateMeStatus;
import com.miriro.orixoWormhole.library.RemoveAdsWindow;
import com.miriro.orixoWormhole.screens.GameCompleteScreen;
import com.miriro.orixoWormhole.screens.GameScreen;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;

public class Grid extends Group {
    /**
     * World units per grid cell before scaling; every size and tutorial offset in this class is a
     * multiple of it.
     */
    public static float CELL_SIZE = 100f;
    private String levelId;
    /**
     * One reader is kept and reused by every loadLevel call.
     */
    private JsonReader jsonReader;
    private BitmapFont font;

    /**
     * The tinted variants are built once in the constructor and handed to every cell of every
     * level, so cells share these drawables rather than owning them.
     */
    private TextureRegionDrawable blankCellDrawable;
    private Drawable blankCellDrawableHighlightValid;
    private Drawable blankCellDrawableHighlightInvalid;

    private TextureRegionDrawable nodeCellDrawable;
    private Drawable nodeCellDrawableHighlightValid;
    private Drawable nodeCellDrawableHighlightInvalid;

    private TextureRegionDrawable wormholeCellDrawable;
    private TextureRegionDrawable wormholeVortexDrawable;
    private TextureRegionDrawable wormholeVortexGlowDrawable;
    private TextureRegionDrawable wormholeParticleDrawable;

    /**
     * Union of the three typed arrays below, rebuilt on each loadLevel; size, highlight clearing
     * and pop-out all iterate it.
     */
    private Array<AbstractCell> cells;
    private Array<BlankCell> blankCells;
    private Array<NodeCell> nodeCells;
    private Array<WormholeCell> wormholeCells;
    private Array<Solution> solutions;
    /**
     * Indexed [y][x] by raw grid position; a null slot is a hole in the board, which
     * updateHighlight treats as a blocked path.
     */
    private AbstractCell[][] cellsCoords;

    private MovesHistory movesHistory;
    /**
     * Guards draw so the completion sequence starts only once per level; loadLevel resets it.
     */
    private boolean levelCompleteSequenceOnGoing;
    /**
     * Set by a delayed stage action after the final fade-out; draw reads it to switch to the
     * game-complete screen.
     */
    private boolean readyToTransitionToGameCompleteScreen;

    private GameScreen gameScreen;

    /**
     * Result of the most recent updateHighlight; notifyTouchUp records a move only while it is
     * true.
     */
    private boolean validHighLight;
    private Array<AbstractCell> highlightedCells;

    /**
     * Shared action that re-enables input after a hint animation; returning true ends it after a
     * single act call.
     */
    private Action postHintSequence = new Action() {
        @Override
        public boolean act(float v) {
            gameScreen.enableInputs();
            return true;
        }
    };

    /**
     * Only prepares drawables and helpers; no cells exist until loadLevel is called.
     */
    public Grid(GameScreen gameScreen, TextureAtlas atlas, BitmapFont font) {
        levelCompleteSequenceOnGoing = false;
        readyToTransitionToGameCompleteScreen = false;
        highlightedCells = new Array<>();
        jsonReader = new JsonReader();
        this.font = font;
        this.gameScreen = gameScreen;

        this.blankCellDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.EMPTY_CELL.value));
        // tint returns a new drawable, so the base drawable keeps its own look while valid and
        // invalid variants coexist.
        this.blankCellDrawableHighlightValid = this.blankCellDrawable.tint(Utils.VALID_HIGHLIGHT);
        this.blankCellDrawableHighlightInvalid = this.blankCellDrawable.tint(Utils.INVALID_HIGHLIGHT);

        this.nodeCellDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.CELL_FILLING.value));
        this.nodeCellDrawableHighlightValid = this.nodeCellDrawable.tint(Utils.VALID_HIGHLIGHT);
        this.nodeCellDrawableHighlightInvalid = this.nodeCellDrawable.tint(Utils.INVALID_HIGHLIGHT);

        this.wormholeCellDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.WORMHOLE_BACKGROUND.value));
        this.wormholeVortexDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.WORMHOLE_VORTEX.value));
        this.wormholeVortexGlowDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.WORMHOLE_VORTEX_GLOW.value));
        this.wormholeParticleDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.WORMHOLE_PARTICLE.value));
    }

    /**
     * Replaces all level state with the contents of levels/<levelId>.json, builds the cells and
     * solutions, then runs layout, tutorial, entry animation and the ad and rating prompts in that
     * order.
     */
    public void loadLevel(String levelId, boolean autoSolve) {
        this.levelId = levelId;
        cells = new Array<>();
        nodeCells = new Array<>();
        blankCells = new Array<>();
        wormholeCells = new Array<>();
        solutions = new Array<>();

        movesHistory = new MovesHistory();
        // Reset so draw can detect completion of the newly loaded level.
        levelCompleteSequenceOnGoing = false;

        JsonValue levelJson = jsonReader.parse(Gdx.files.internal("levels/" + levelId + ".json"));

        // blankCells, nodeCells and solutions are read without a null check and must exist; only
        // wormholePairs is optional.
        JsonValue blankCellsJson = levelJson.get("blankCells");
        JsonValue nodeCellsJson = levelJson.get("nodeCells");
        JsonValue wormholePairsJson = levelJson.get("wormholePairs");
        JsonValue solutionsJson = levelJson.get("solutions");

        // JsonValue children form a linked list, walked through child and next.
        for (JsonValue blankCellJson = blankCellsJson.child; blankCellJson != null; blankCellJson = blankCellJson.next) {
            blankCells.add(
                    new BlankCell(gameScreen,
                            blankCellJson.getInt("id"),
                            blankCellJson.getInt("gridX"),
                            blankCellJson.getInt("gridY"),
                            blankCellDrawable,
                            blankCellDrawableHighlightValid,
                            blankCellDrawableHighlightInvalid,
                            nodeCellDrawable)
            );
        }

        for (JsonValue nodeCellJson = nodeCellsJson.child; nodeCellJson != null; nodeCellJson = nodeCellJson.next) {
            nodeCells.add(
                    new NodeCell(this,
                            nodeCellJson.getInt("id"),
                            nodeCellJson.getInt("count"),
                            nodeCellJson.getInt("gridX"),
                            nodeCellJson.getInt("gridY"),
                            blankCellDrawable,
                            nodeCellDrawable,
                            nodeCellDrawableHighlightValid,
                            nodeCellDrawableHighlightInvalid,
                            font)
            );
        }

        // Levels without a wormholePairs entry simply get no wormhole cells.
        if (wormholePairsJson != null) {
            for (JsonValue wormholePairJson = wormholePairsJson.child; wormholePairJson != null; wormholePairJson = wormholePairJson.next) {
                // Each pair entry must hold two child objects; the first and second become
                // partners and any further children are ignored.
                WormholeCell wormholeCell1 =
                        new WormholeCell(gameScreen,
                                this,
                                wormholePairJson.child.getInt("id"),
                                wormholePairJson.child.getInt("channelId"),
                                wormholePairJson.child.getInt("gridX"),
                                wormholePairJson.child.getInt("gridY"),
                                wormholeCellDrawable,
                                wormholeVortexDrawable,
                                wormholeVortexGlowDrawable,
                                wormholeParticleDrawable,
                                nodeCellDrawable);
                WormholeCell wormholeCell2 =
                        new WormholeCell(gameScreen,
                                this,
                                wormholePairJson.child.next.getInt("id"),
                                wormholePairJson.child.next.getInt("channelId"),
                                wormholePairJson.child.next.getInt("gridX"),
                                wormholePairJson.child.next.getInt("gridY"),
                                wormholeCellDrawable,
                                wormholeVortexDrawable,
                                wormholeVortexGlowDrawable,
                                wormholeParticleDrawable,
                                nodeCellDrawable);

                // Linking both ways lets updateHighlight jump through the pair from either end.
                wormholeCell1.setWormholeCellPartner(wormholeCell2);
                wormholeCell2.setWormholeCellPartner(wormholeCell1);

                wormholeCells.addAll(wormholeCell1, wormholeCell2);
            }
        }

        // Typed arrays are merged only after all parsing, so cells holds every cell exactly once.
        cells.addAll(blankCells);
        cells.addAll(nodeCells);
        cells.addAll(wormholeCells);

        // Each solution pairs a node with the ordered cells it should fill and a direction; an
        // unknown direction string becomes NONE, and a nodeId with no match leaves the node null.
        for (JsonValue solutionJson = solutionsJson.child; solutionJson != null; solutionJson = solutionJson.next) {
            NodeCell node = null;
            Array<AbstractCell> cellsToActivate = new Array<>();

            Direction direction = Direction.NONE;
            switch(solutionJson.getString("direction")) {
                case "up" : direction = Direction.UP; break;
                case "right" : direction = Direction.RIGHT; break;
                case "down" : direction = Direction.DOWN; break;
                case "left" : direction = Direction.LEFT; break;
                default: direction = Direction.NONE; break;
            }

            for (NodeCell tmpNode : nodeCells) {
                if (tmpNode.getId() == solutionJson.getInt("nodeId")) {
                    node = tmpNode;
                    break;
                }
            }

            // Entries typed "blank" or "wormhole" are resolved by id against the parsed cells;
            // other types and unmatched ids are skipped, and the listed order is kept.
            for (JsonValue cellJson = solutionJson.get("cellsIds").child; cellJson != null; cellJson = cellJson.next) {
                if (cellJson.getString("type").equals("blank")) {
                    for (BlankCell blankCell : blankCells) {
                        if (blankCell.getId() == cellJson.getInt("id")) {
                            cellsToActivate.add(blankCell);
                            break;
                        }
                    }
                } else if (cellJson.getString("type").equals("wormhole")) {
                    for (WormholeCell wormholeCell : wormholeCells) {
                        if (wormholeCell.getId() == cellJson.getInt("id")) {
                            cellsToActivate.add(wormholeCell);
                            break;
                        }
                    }
                }
            }

            solutions.add(new Solution(node, cellsToActivate, direction));
        }

        // Layout needs the populated cells to measure the grid, and the tutorial reads the
        // resulting position, so these calls must follow parsing and stay in this order.
        updateScaleAndPosition();
        updateTutorial();

        float delay = 0f;
        // Spreads pop-ins over about one second overall: with 20 cells the step is 0.05 s and the
        // last cell starts at 0.95 s.
        float step = 1f / cells.size;

        // Shuffling randomises the entry order within each type while blanks still enter first,
        // then nodes, then wormholes; solutions were already resolved by id, so the shuffle does
        // not disturb them.
        blankCells.shuffle();
        for (BlankCell blankCell : blankCells) {
            addActor(blankCell);
            blankCell.popIn(delay);
            delay += step;
        }
        nodeCells.shuffle();
        for (NodeCell nodeCell : nodeCells) {
            addActor(nodeCell);
            nodeCell.popIn(delay);
            delay += step;
        }
        wormholeCells.shuffle();
        for (WormholeCell wormholeCell : wormholeCells) {
            addActor(wormholeCell);
            wormholeCell.popIn(delay);
            delay += step;
        }

        // The table is sized from the span of grid positions and filled once all cells are known.
        cellsCoords = new AbstractCell[getHeightInCells()][getWidthInCells()];
        for (AbstractCell cell : cells) {
            cellsCoords[cell.getGridPos().y][cell.getGridPos().x] = cell;
        }

        // An interstitial is tried only when ads are not removed, interstitials are enabled and
        // the ad timer allows it; on success the timer restarts and the remove-ads window may
        // follow once the completed-level count reaches its threshold.
        boolean isInterstitialAdDisplayed = false;
        if (!gameScreen.GAME.preferences.isNoAdsActivated() && gameScreen.GAME.isInterstitialEnabled() && gameScreen.GAME.adTimer.isTimeToShowInterstitialAd()) {
            if (gameScreen.GAME.googleAdsServices.tryToShowInterstitialAd()) {
                gameScreen.GAME.adTimer.reset();
                isInterstitialAdDisplayed = true;

                if (!gameScreen.GAME.preferences.isRemoveAdsPopUpShownOnce()
                        && Utils.getTotalLevelCompleteCount(gameScreen.GAME.preferences.getLevelStates()) >= RemoveAdsWindow.TOTAL_LEVEL_COMPLETE_COUNT_THRESHOLD_TO_SHOW) {
                    gameScreen.getRemoveAdsWindow().display(false);
                    gameScreen.GAME.preferences.setRemoveAdsPopUpShownOnce(true);
                }
            }
        }

        // Off desktop, when only banner ads are enabled, the remove-ads window is offered once
        // after the same completed-level threshold, independent of the interstitial path.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop
                && !gameScreen.GAME.isInterstitialEnabled() && gameScreen.GAME.isBannerAdsEnabled()
                && !gameScreen.GAME.preferences.isNoAdsActivated() && !gameScreen.GAME.preferences.isRemoveAdsPopUpShownOnce()
                && Utils.getTotalLevelCompleteCount(gameScreen.GAME.preferences.getLevelStates()) >= RemoveAdsWindow.TOTAL_LEVEL_COMPLETE_COUNT_THRESHOLD_TO_SHOW) {
            gameScreen.getRemoveAdsWindow().display(false);
            gameScreen.GAME.preferences.setRemoveAdsPopUpShownOnce(true);
        }

        // The rating prompt is skipped right after an interstitial, and otherwise needs a NONE or
        // LATER status, no prompt yet this session, a level completed this session and enough
        // total completions.
        if (!isInterstitialAdDisplayed &&
                (RateMeStatus.NONE.value.equals(gameScreen.GAME.preferences.getRateMeStatus()) || RateMeStatus.LATER.value.equals(gameScreen.GAME.preferences.getRateMeStatus()))
                && !gameScreen.GAME.rateMeShownOnceDuringSession && gameScreen.GAME.atLeastOneLevelCompletedDuringSession
                && gameScreen.GAME.preferences.getRateMeRequiredLevelCompleteCountToDisplay() <= Utils.getTotalLevelCompleteCount(gameScreen.GAME.preferences.getLevelStates())) {
            if (!gameScreen.getRateMe().hasExceededPopUpCount()) {
                // The platform review request is tried first; the in-game rate window is the
                // fallback when that request fails.
                if (!gameScreen.GAME.platformServices.tryToRequestReview()) {
                    gameScreen.getRateMe().display(false);
                }
                // Pushes the next prompt 20 completions further: with a requirement of 10 and 12
                // completions the prompt appears and the requirement becomes 30.
                gameScreen.GAME.preferences.setRateMeRequiredLevelCompleteCountToDisplay(gameScreen.GAME.preferences.getRateMeRequiredLevelCompleteCountToDisplay() + 20);
            }
        }

        // The start event is logged as a delayed action on this grid, three seconds after loading.
        this.addAction(
                Actions.sequence(Actions.delay(3), Actions.run(() -> gameScreen.GAME.firebaseServices.logLevelStart(levelId)))
        );
    }

    /**
     * Fits the unscaled grid into the parent with 40 units of margin on each side and never
     * enlarges it: a 5x7 grid (500x700) in a 720x1280 parent gives 640/500 = 1.28 and 1200/700 ≈
     * 1.71, so the minimum 1.28 is capped to 1.
     */
    public void updateScaleAndPosition() {
        float scaleFactorX = (getParent().getWidth() - 80f) / getWidthIgnoreScaling();
        float scaleFactorY = (getParent().getHeight() - 80f) / getHeightIgnoreScaling();
        float finalScaleFactor = Math.min(scaleFactorX, scaleFactorY);
        finalScaleFactor = Math.min(finalScaleFactor, 1f);

        setScale(finalScaleFactor);
        // Centering uses getWidth and getHeight, which already include the new scale.
        setPosition((getParent().getWidth() - getWidth()) / 2f, (getParent().getHeight() - getHeight()) / 2f);
    }

    /**
     * On the first level the hand animation starts one cell below the first node's center and
     * slides right by that node's count in cells; called from loadLevel, this runs before
     * nodeCells is shuffled, so first() is the first node in the JSON.
     */
    public void updateTutorial() {
        gameScreen.getTutorial().setLevel(levelId);

        if (Utils.isFirstLevel(levelId)) {
            gameScreen.getTutorial().setHandMovementAction(
                    getX() + nodeCells.first().getCenterWorldPos().x,
                    getY() + nodeCells.first().getCenterWorldPos().y - CELL_SIZE,
                    getX() + nodeCells.first().getCenterWorldPos().x + (nodeCells.first().getCount() * CELL_SIZE),
                    getY() + nodeCells.first().getCenterWorldPos().y - CELL_SIZE
            );
        }
    }

    /**
     * Walks from the source in the given direction until it has collected as many empty blank
     * cells as the node's count. Filled blanks and node cells are passed over without counting,
     * and a wormhole adds both ends and moves the walk to its partner, so the next step continues
     * in the same direction from there. Leaving the board, hitting a hole or returning to the
     * source makes the path invalid. Example: count 2 going right from (1,1) over an empty (2,1),
     * a filled (3,1) and an empty (4,1) collects (2,1) and (4,1).
     */
    public void updateHighlight(NodeCell source, Direction direction) {
        int x = source.getGridPos().x;
        int y = source.getGridPos().y;

        validHighLight = true;
        // A new array is allocated before clearHighlight runs, so clearHighlight empties this new
        // array and not the previous one.
        highlightedCells = new Array<>();

        clearHighlight();

        // With no direction only the source is lit; validHighLight stays true but the path is
        // empty, so notifyTouchUp records nothing.
        if (direction.equals(Direction.NONE)) {
            source.highLight(true);
            return;
        }

        try {
            source.highLight(true);
            int outputCount = 0;

            while (outputCount < source.getCount()) {
                switch (direction) {
                    case UP:
                        y++;
                        break;
                    case RIGHT:
                        x++;
                        break;
                    case DOWN:
                        y--;
                        break;
                    case LEFT:
                        x--;
                        break;
                }

                // Out-of-range indices throw ArrayIndexOutOfBoundsException, which the catch below
                // treats as leaving the board.
                AbstractCell gridAvailable = cellsCoords[y][x];

                // A null slot is a hole; it is turned into an exception so all failure cases share
                // the catch block.
                if (gridAvailable == null) throw new NullPointerException();
                // Without this check a wormhole route leading back to the source would repeat
                // forever.
                if (source.equals(gridAvailable)) throw new IllegalStateException("We have looped through wormholes, this is an infinite loop.");

                if (gridAvailable instanceof BlankCell) {
                    if (!gridAvailable.isFilled()) {
                        highlightedCells.add(gridAvailable);
                        outputCount++;
                    }
                } else if (gridAvailable instanceof WormholeCell) {
                    highlightedCells.add(gridAvailable);
                    highlightedCells.add(((WormholeCell) gridAvailable).getWormholeCellPartner());

                    // The walk jumps to the partner's position; the next pass of the loop steps
                    // from there in the same direction.
                    x = ((WormholeCell) gridAvailable).getWormholeCellPartner().getGridPos().x;
                    y = ((WormholeCell) gridAvailable).getWormholeCellPartner().getGridPos().y;
                }
            }

            // Cells are lit only after the whole walk succeeds, so a failed walk never leaves a
            // partial valid highlight.
            for (AbstractCell highlightedCell : highlightedCells) highlightedCell.highLight(true);
        } catch (ArrayIndexOutOfBoundsException | NullPointerException | IllegalStateException e) {
            // The source and any cells collected before the failure are lit with false instead.
            validHighLight = false;
            source.highLight(false);
            for (AbstractCell highlightedCell : highlightedCells) highlightedCell.highLight(false);
        }
    }

    /**
     * Resets the highlight on every cell, not just the ones in the current path, then empties the
     * path.
     */
    public void clearHighlight() {
        for (AbstractCell cell : cells) cell.clearHighlight();
        highlightedCells.clear();
    }

    public void notifyTouchDown(NodeCell source) {
        source.highLight(true);
    }

    /**
     * Only a valid, non-empty path becomes a Move in the history; the highlight is cleared either
     * way.
     */
    public void notifyTouchUp(NodeCell source, Direction direction) {
        if (validHighLight && highlightedCells.size != 0) {
            Move move = new Move(source, highlightedCells, direction);
            movesHistory.add(move);
        }
        clearHighlight();
    }

    /**
     * Runs once when draw sees a finished board: input is disabled, progress is saved and
     * analytics and achievements are updated before the timed animations start.
     */
    private void levelCompleteSequence() {
        levelCompleteSequenceOnGoing = true;
        gameScreen.GAME.atLeastOneLevelCompletedDuringSession = true;
        gameScreen.disableInputs();

        ArrayMap<String, LevelState> levelStates = Utils.levelStatesFromString(gameScreen.GAME.preferences.getLevelStates());
        // A level already COMPLETELY_SOLVED is never downgraded; otherwise it becomes
        // PARTIALLY_SOLVED when the history records a removal, else COMPLETELY_SOLVED.
        if (levelStates.get(levelId) != LevelState.COMPLETELY_SOLVED) {
            levelStates.put(levelId, movesHistory.didARemovalOccur() ? LevelState.PARTIALLY_SOLVED : LevelState.COMPLETELY_SOLVED);
            gameScreen.GAME.preferences.setLevelStates(Utils.levelStatesToString(levelStates));
        }

        gameScreen.GAME.firebaseServices.logLevelComplete(levelId);

        gameScreen.updateAchievements();

        // Timeline: completion effects play at once, after 1 s all cells pop out staggered over
        // about a second, and after another 1.3 s the game either advances or begins the final
        // fade.
        this.addAction(
                Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                gameScreen.playLevelComplete();
                                gameScreen.getTutorial().hide();
                                gameScreen.refreshLevelStateImage();
                                gameScreen.actHalo();
                            }
                        }),
                        Actions.delay(1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The same stagger as loading, with the cell order shuffled again
                                // so cells pop out in random order.
                                float step = 1f / cells.size;
                                cells.shuffle();

                                float delay = 0f;
                                for (AbstractCell cell : cells) {
                                    cell.popOut(delay);
                                    delay += step;
                                }
                            }
                        }),
                        Actions.delay(1.3f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // On the last level the three menu groups fade for 3 s and a stage
                                // action raises readyToTransitionToGameCompleteScreen afterwards;
                                // draw performs the actual screen switch.
                                if (Utils.isLastLevel(levelId)) {
                                    Action transitionAction = new Action() {
                                        @Override
                                        public boolean act(float v) {
                                            readyToTransitionToGameCompleteScreen = true;
                                            return true;
                                        }
                                    };

                                    gameScreen.centerGroup.addAction(Actions.fadeOut(3));
                                    gameScreen.topMenuGroup.addAction(Actions.fadeOut(3));
                                    gameScreen.bottomMenuGroup.addAction(Actions.fadeOut(3));
                                    gameScreen.stage.addAction(Actions.delay(3, transitionAction));
                                } else {
                                    // Input disabled at the start of the sequence is re-enabled
                                    // here once the next level has loaded.
                                    nextLevel();
                                    gameScreen.enableInputs();
                                }
                            }
                        })
                )
        );
    }

    public void undoMove() {
        movesHistory.undo();
    }

    /**
     * clear removes the old cell actors before loadLevel adds new ones; loadLevel updates levelId,
     * so setLevel receives the new level's id.
     */
    public void nextLevel() {
        clear();
        loadLevel(Utils.getNextLevel(levelId), false);
        gameScreen.setLevel(levelId);
        gameScreen.refreshTopMenu();
        gameScreen.refreshBackground();
        gameScreen.GAME.tryToLoadBannerAds();
        gameScreen.GAME.tryToShowBannerAds();
        gameScreen.refreshLayout(true);
    }
    /**
     * Same steps as nextLevel, loading the previous level instead.
     */
    public void previousLevel() {
        clear();
        loadLevel(Utils.getPreviousLevel(levelId), false);
        gameScreen.setLevel(levelId);
        gameScreen.refreshTopMenu();
        gameScreen.refreshBackground();
        gameScreen.GAME.tryToLoadBannerAds();
        gameScreen.GAME.tryToShowBannerAds();
        gameScreen.refreshLayout(true);
    }
    /**
     * Reloads the current level and refreshes layout and banners; the top menu and background are
     * not refreshed because the level id is unchanged.
     */
    public void restartLevel() {
        clear();
        loadLevel(levelId, false);
        gameScreen.GAME.tryToLoadBannerAds();
        gameScreen.GAME.tryToShowBannerAds();
        gameScreen.refreshLayout(true);
    }

    /**
     * Hints the first solution whose node has no recorded move or whose move differs from it; when
     * every solution already matches, nothing is animated and no hint is spent.
     */
    public void displayHint() {
        Solution hintedSolution = null;
        Move moveRelatedToHintedSolution = null;
        for (Solution solution : solutions) {
            moveRelatedToHintedSolution = movesHistory.findMoveByNodeId(solution.getNode().getId());
            if (!solution.equalsMove(moveRelatedToHintedSolution)) {
                hintedSolution = solution;
                break;
            }
        }

        if (hintedSolution == null) return;

        gameScreen.disableInputs();
        // Input stays disabled until the hint animation ends and 0.05 s more have passed, after
        // which postHintSequence re-enables it.
        this.addAction(Actions.sequence(movesHistory.updateAndGetAnimationAction(hintedSolution), Actions.delay(0.05f, postHintSequence)));

        // With unlimited hints the stored count and label are left untouched; otherwise one hint
        // is deducted per use.
        if (!gameScreen.GAME.preferences.isUnlimitedHintsActivated()) {
            int hintCount = gameScreen.GAME.preferences.getNumberOfHints() - 1;
            gameScreen.GAME.preferences.setNumberOfHints(hintCount);
            gameScreen.updateHintLabel(hintCount);
        }
    }

    /**
     * Only blank cells decide the result; a level with no blank cells counts as solved.
     */
    public boolean isSolved() {
        for (BlankCell cell : blankCells) if (!cell.isFilled()) return false;
        return true;
    }

    /**
     * Waits for every recorded move to finish animating so completion never starts mid-animation.
     */
    public boolean isSolvedAndAllAnimationsDone() {
        for (Move move : movesHistory) if (!move.isDoneAnimating()) return false;
        return isSolved();
    }

    /**
     * Size comes from the span of cell positions times the scale, not from the Group's stored
     * size: 5 cells wide at scale 0.8 gives 400.
     */
    @Override
    public float getWidth() {
        return getWidthInCells() * CELL_SIZE * getScaleX();
    }
    @Override
    public float getHeight() {
        return getHeightInCells() * CELL_SIZE * getScaleY();
    }

    public float getWidthIgnoreScaling() {
        return getWidthInCells() * CELL_SIZE;
    }
    public float getHeightIgnoreScaling() {
        return getHeightInCells() * CELL_SIZE;
    }

    /**
     * Span of x positions, using -1 as an unset marker, so it relies on non-negative grid
     * coordinates; x values {2, 3, 6} give 5, and an empty cell array gives 1.
     */
    public int getWidthInCells() {
        int minX = -1;
        int maxX = -1;
        for (AbstractCell cell : cells) {
            if (minX < 0 || cell.getGridPos().x < minX) minX = cell.getGridPos().x;
            if (maxX < 0 || cell.getGridPos().x > maxX) maxX = cell.getGridPos().x;
        }
        return (maxX - minX) + 1;
    }
    /**
     * Same span calculation along y.
     */
    public int getHeightInCells() {
        int minY = -1;
        int maxY = -1;
        for (AbstractCell cell : cells) {
            if (minY < 0 || cell.getGridPos().y < minY) minY = cell.getGridPos().y;
            if (maxY < 0 || cell.getGridPos().y > maxY) maxY = cell.getGridPos().y;
        }
        return (maxY - minY) + 1;
    }

    /**
     * Completion is polled after drawing the children; once the sequence has started, the else
     * branch waits for the final fade flag, then replaces the screen and disposes the game screen.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (!levelCompleteSequenceOnGoing && isSolvedAndAllAnimationsDone()) {
            levelCompleteSequence();
        } else if (readyToTransitionToGameCompleteScreen) {
            gameScreen.GAME.setScreen(new GameCompleteScreen(gameScreen.GAME));
            gameScreen.dispose();
        }
    }
}
