/*
 * Builds the screen on which a single level is played, around a Grid that loads and runs the
 * level, with a top bar, a slide-up bottom menu and overlay windows. The constructor sets the
 * background from the level number, adds the halo and the two windows to the stage, then builds
 * the top, middle and bottom groups; onRefreshLayout rebuilds the top and bottom groups from the
 * current group sizes. A one-element float array serves as an inactivity timer in seconds, shared
 * by the anonymous listeners. Touches and buttons set the timer, render counts it down, and once
 * it is negative the menu slides closed unless the lock preference is set.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.library.RateMeWindow;
import com.miriro.orixoWormhole.library.RemoveAdsWindow;
import com.miriro.orixoWormhole.models.Grid;
import com.miriro.orixoWormhole.models.LevelStateImage;
import com.miriro.orixoWormhole.models.Tutorial;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.listeners.ConsentEventListener;

/**
 * GameScreen allows user to play through a level and displays associated
 * menu options for the user.
 *
 */
public class GameScreen extends BaseScreen {
	// Data
	private String level;

	// Game elements
	private Grid grid;
	private Tutorial tutorial;

	// UI
	private Image haloImage;
	private RateMeWindow rateMe;
	public RemoveAdsWindow removeAdsWindow;
	private Label levelLabel;
	private LevelStateImage levelStateImage;
	private ImageButton leftArrow;
	private ImageButton rightArrow;
	private ImageButton bottomMenuArrow;
	private ImageButton menuButton;
	private ImageButton hintButton;
	private Label hintLabel;
	private ImageButton undoButton;
	private ImageButton restartButton;
	private ImageButton bottomMenuLockButton;

	// Timers
	private final float[] INACTIVITY_TIMER_CURRENT_VALUE = new float[]{100000000};

	// Actions
	private RunnableAction bottomMenuCloseAction = new RunnableAction();

	/**
	 * Creates a new GameScreen instance. This will load the requested level
	 * and give the user full control over the level.
	 *
	 * @param GAME The game that the screen is associated with
	 * @param level The level to load
	 */
	public GameScreen(OrixoWormhole GAME, String level) {
		// The second argument is true unless the no-ads preference is active.
		super(GAME, !GAME.preferences.isNoAdsActivated());

		// The level must be stored before refreshBackground and the group builders run, since each
		// of them reads it.
		this.level = level;

		// Set background color scheme
		refreshBackground();

		// Halo Image
		initHaloImage();

		// Rate Me
		initRateMe();

		// Remove Ads Window
		initRemoveAdsWindow();

		// Level Group
		initializeTopGroup();

		// Center group
		initializeMiddleGroup();

		// Bottom Menu
		initializeBottomGroup();
	}

	/**
	 * Initializes and lays out the top group of the GameScreen
	 */
	public void initializeTopGroup() {
		// Level Label
		Label.LabelStyle levelLabelStyle = new Label.LabelStyle();
		levelLabelStyle.font = GAME.mediumFont;
		levelLabelStyle.fontColor = Utils.WHITE;

		// The label starts empty; refreshLevelLabel sets its text and centres it by preferred
		// size.
		levelLabel = new Label("", levelLabelStyle);
		topMenuGroup.addActor(levelLabel);

		refreshLevelLabel();

		// Level State Image
		TextureRegionDrawable levelCompleteImage = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.CHECKMARK.value));
		TextureRegionDrawable levelWithStarImage = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.STAR.value));

		levelStateImage = new LevelStateImage(levelCompleteImage, levelWithStarImage);
		// The image starts hidden. refreshLevelStateImage then applies this level's stored state
		// and places it beside the label, so it has to run after refreshLevelLabel.
		levelStateImage.hide();

		refreshLevelStateImage();
		topMenuGroup.addActor(levelStateImage);

		// Left Arrow
		TextureRegionDrawable leftArrowUp = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTON_LEFT_ARROW.value));
		// The pressed look is the same region tinted with OPACITY_60.
		Drawable leftArrowDown = leftArrowUp.tint(Utils.OPACITY_60);

		leftArrow = new ImageButton(leftArrowUp, leftArrowDown);
		leftArrow.setSize(100, 100);
		// The arrow is centred in the group and then shifted 300 left; the right arrow is shifted
		// 300 right. With a 1080-wide group, the left arrow sits at x = (1080-100)/2-300 = 190.
		// Both arrows are 100 wide, so reusing leftArrow's size for the right one keeps them
		// symmetric.
		leftArrow.setPosition((topMenuGroup.getWidth() - leftArrow.getWidth()) / 2 - 300,
				(topMenuGroup.getHeight() - leftArrow.getHeight()) / 2);
		leftArrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				playSoundClick();
				// grid is created in initializeMiddleGroup, after this listener is attached, but
				// it exists by the time any click arrives.
				grid.previousLevel();
			}
		});

		// Right Arrow
		TextureRegionDrawable rightArrowUp = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTON_RIGHT_ARROW.value));
		Drawable rightArrowDown = rightArrowUp.tint(Utils.OPACITY_60);

		rightArrow = new ImageButton(rightArrowUp, rightArrowDown);
		rightArrow.setSize(100, 100);
		rightArrow.setPosition((topMenuGroup.getWidth() - leftArrow.getWidth()) / 2 + 300,
				(topMenuGroup.getHeight() - leftArrow.getHeight()) / 2);
		rightArrow.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				playSoundClick();
				grid.nextLevel();
			}
		});

		topMenuGroup.addActor(leftArrow);
		topMenuGroup.addActor(rightArrow);

		// Hides and disables whichever arrow would move past the first or last level.
		refreshLevelArrows();
	}

	/**
	 * Initializes and lays out the middle group of the GameScreen
	 */
	private void initializeMiddleGroup() {
		// Tutorial
		Label.LabelStyle tutorialTextStyle = new Label.LabelStyle();
		tutorialTextStyle.font = GAME.smallFont;
		tutorialTextStyle.fontColor = Utils.WHITE;

		tutorial = new Tutorial(tutorialTextStyle,
				new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.TUTORIAL_HAND.value)));
		centerGroup.addActor(tutorial);

		// Grid
		grid = new Grid(this, atlas, GAME.nodeCellNumbersFont);
		centerGroup.addActor(grid);
		// The grid holds a reference to this screen, and the level is loaded as soon as the grid
		// is added.
		grid.loadLevel(level, true);

		// Inactivity Listener
		centerGroup.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A touch anywhere in the centre sets the timer to 0, so the next render frame
				// takes it negative and closes the bottom menu unless it is locked. Returning true
				// makes this listener receive the rest of that touch.
				INACTIVITY_TIMER_CURRENT_VALUE[0] = 0;
				return true;
			}
		});
	}

	@Override
	public void onRefreshLayout() {
		// Top and bottom positions are computed from the group sizes at build time, so after the
		// grid is rescaled both groups are cleared and rebuilt. Rebuilding replaces the button
		// fields and rebinds bottomMenuCloseAction to the new tables.
		grid.updateScaleAndPosition();

		grid.updateTutorial();

		bottomMenuGroup.clear();
		topMenuGroup.clear();

		initializeBottomGroup();
		initializeTopGroup();
	}

	/**
	 * Builds two tables: menuButtonsTable, which starts below y = 0, and arrowButtonsTable, whose
	 * arrow slides the menu up. bottomMenuCloseAction reverses that slide.
	 */
	public void initializeBottomGroup() {
		Label.LabelStyle buttonLabelsStyle = new Label.LabelStyle();
		buttonLabelsStyle.font = GAME.smallFont;
		buttonLabelsStyle.fontColor = Utils.WHITE_OPACITY_70;

		// Get Buttons
		TextureRegionDrawable bottomMenuArrowUpDrawable = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTON_UP_ARROW.value));
		TextureRegionDrawable menuButtonUpDrawable = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTON_MENU.value));
		TextureRegionDrawable hintButtonUpDrawable = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTON_HINT.value));
		TextureRegionDrawable undoButtonUpDrawable = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTOM_UNDO.value));
		TextureRegionDrawable restartButtonUpDrawable = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTON_RESTART.value));
		TextureRegionDrawable bottomMenuLockUpDrawable = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTOM_LOCK_LOCKED.value));
		TextureRegionDrawable bottomMenuUnlockUpDrawable = new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.BUTTOM_LOCK_UNLOCKED.value));

		// Prepare Buttons
		bottomMenuArrow = new ImageButton(bottomMenuArrowUpDrawable.tint(Utils.OPACITY_70),
				bottomMenuArrowUpDrawable);
		menuButton = new ImageButton(menuButtonUpDrawable.tint(Utils.OPACITY_70), menuButtonUpDrawable);
		hintButton = new ImageButton(hintButtonUpDrawable.tint(Utils.OPACITY_70), hintButtonUpDrawable);
		undoButton = new ImageButton(undoButtonUpDrawable.tint(Utils.OPACITY_70), undoButtonUpDrawable);
		restartButton = new ImageButton(restartButtonUpDrawable.tint(Utils.OPACITY_70),
				restartButtonUpDrawable);
		// The lock button has no down state, so it shows at 30% opacity when unchecked and at full
		// opacity when checked. Its checked state mirrors the stored lock preference.
		bottomMenuLockButton = new ImageButton(bottomMenuLockUpDrawable.tint(Utils.OPACITY_30), null,
				bottomMenuLockUpDrawable);
		bottomMenuLockButton.setChecked(GAME.preferences.isGameScreenBottomMenuLocked());

		// Hint label
		hintLabel = new Label("", buttonLabelsStyle);
		hintLabel.setAlignment(Align.center);
		updateHintLabel(GAME.preferences.getNumberOfHints());

		// Menu Buttons Layout
		final Table menuButtonsTable = new Table();

		// Every action button gets the same cell size, and the vertical pad centres it in the
		// bottom group. For example, a group height of 200 and a button height of 120 give 40
		// above and below.
		final float buttonWidth  = menuButton.getWidth() + 60;
		final float buttonHeight = hintButton.getHeight();
		final float buttonPadY   = (bottomMenuGroup.getHeight() - buttonHeight) / 2;

		// Lock button is separated from the rest on the UI
		Cell bottomMenuLockCell = menuButtonsTable.add(bottomMenuLockButton);
		bottomMenuLockCell.align(Align.topLeft);
		bottomMenuLockCell.size(100);

		Cell menuButtonCell = menuButtonsTable.add(menuButton);
		menuButtonCell.pad(buttonPadY, 0, buttonPadY, 35);
		menuButtonCell.size(buttonWidth, buttonHeight);

		Cell undoButtonCell = menuButtonsTable.add(undoButton);
		undoButtonCell.pad(buttonPadY, 35, buttonPadY, 35);
		undoButtonCell.size(buttonWidth, buttonHeight);

		Cell restartButtonCell = menuButtonsTable.add(restartButton);
		restartButtonCell.pad(buttonPadY, 35, buttonPadY, 35);
		restartButtonCell.size(buttonWidth, buttonHeight);

		Cell hintButtonCell = menuButtonsTable.add(hintButton);
		hintButtonCell.pad(buttonPadY, 35, buttonPadY, 0);
		hintButtonCell.size(buttonWidth, buttonHeight);

		menuButtonsTable.add(hintLabel).pad(buttonPadY, 0, buttonPadY, 0);
		// The table starts untouchable because it is off-screen; switchMenus enables it.
		menuButtonsTable.setTouchable(Touchable.disabled);

		// Format the spacing using relative padding instead of absolute padding
		menuButtonsTable.pack();

		// tablePadX is half of the width left over after the first pack. The padding on the menu
		// button and the hint label then shifts the row 50 to the left. For example, with a group
		// width of 1080 and a packed width of 880, tablePadX is 100, giving a left pad of 50 and a
		// right pad of 150, so the row fills 1080 after the repack.
		float tablePadX = (bottomMenuGroup.getWidth() - menuButtonsTable.getWidth()) / 2;
		menuButtonsTable.getCell(menuButton).padLeft(tablePadX - 50);
		menuButtonsTable.getCell(hintLabel).padRight(tablePadX + 50);

		menuButtonsTable.invalidateHierarchy();
		menuButtonsTable.pack();
		menuButtonsTable.setHeight(menuButtonsTable.getPrefHeight());

		// Formatting
		// Background
		menuButtonsTable.setBackground(
				new TextureRegionDrawable(new TextureRegion(GAME.assets.unitPixelTextureWhite)).tint(
						new Color(0, 0, 0, 0.25f)));
		// Places the table a full height below the group origin, which is its closed position.
		menuButtonsTable.setPosition(0, 0 - menuButtonsTable.getPrefHeight());

		// Arrow Layout
		final Table arrowButtonsTable = new Table();

		Cell bottomMenuArrowCell = arrowButtonsTable.add(bottomMenuArrow);
		bottomMenuArrowCell.pad(buttonPadY, 35, buttonPadY, 35);
		bottomMenuArrowCell.size(buttonWidth, buttonHeight);

		// The table spans the full group width, so the single arrow cell ends up centred.
		arrowButtonsTable.setWidth(bottomMenuGroup.getWidth());
		arrowButtonsTable.setHeight(arrowButtonsTable.getPrefHeight());
		arrowButtonsTable.setPosition(0, 0);

		// Add Actions
		bottomMenuGroup.addActor(menuButtonsTable);
		bottomMenuGroup.addActor(arrowButtonsTable);

		// The runnable is replaced on every rebuild so that it refers to the current tables. It
		// cancels any running slide, disables the table and moves it down over 0.2s. The arrow
		// becomes touchable again after the same 0.2s and then fades in.
		bottomMenuCloseAction.setRunnable(new Runnable() {
			public void run() {
				menuButtonsTable.clearActions();
				bottomMenuArrow.clearActions();

				menuButtonsTable.addAction(Actions.sequence(Actions.touchable(Touchable.disabled),
						Actions.moveTo(0, 0 - menuButtonsTable.getPrefHeight(), .20f,
								Interpolation.exp10In)));
				bottomMenuArrow.addAction(Actions.sequence(Actions.delay(.2f),
						Actions.touchable(Touchable.enabled),
						Actions.fadeIn(.4f, Interpolation.exp10Out)));
			}
		});

		// Listeners
		ClickListener bottomMenuArrowListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A null event marks the programmatic open at the end of this method: the menu
				// opens instantly and no sound plays.
				if (event == null) {
					switchMenus(0);
				} else {
					playSoundClick();
					switchMenus(.4f);
				}
			}

			void switchMenus(float speed) {
				// Set inactivity timer
				INACTIVITY_TIMER_CURRENT_VALUE[0] = 4;

				// A RunnableAction runs only once until restarted, so it is reset here to let the
				// next timeout close the menu again.
				bottomMenuCloseAction.restart();

				menuButtonsTable.clearActions();
				bottomMenuArrow.clearActions();

				menuButtonsTable.addAction(
						Actions.moveTo(0, 0, speed, Interpolation.exp10Out));
				bottomMenuArrow.addAction(
						Actions.fadeOut(speed, Interpolation.exp10Out));

				// The arrow is made untouchable at once rather than after its fade, so it can't be
				// tapped again while it fades out.
				bottomMenuArrow.setTouchable(Touchable.disabled);
				menuButtonsTable.setTouchable(Touchable.enabled);
			}
		};
		ClickListener menuButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				playSoundClick();
				backAction();
			}
		};
		ClickListener hintButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A hint is shown only if hints are unlimited or the count is positive; otherwise
				// the store opens, and transitionToStore plays the click sound itself.
				if (GAME.preferences.isUnlimitedHintsActivated()
						|| GAME.preferences.getNumberOfHints() > 0) {
					grid.displayHint();
				} else {
					transitionToStore();
				}

				// Set inactivity timer
				INACTIVITY_TIMER_CURRENT_VALUE[0] = 4;
			}
		};
		ClickListener undoButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				playSoundClick();
				grid.undoMove();

				// Set inactivity timer
				INACTIVITY_TIMER_CURRENT_VALUE[0] = 4;
			}
		};
		ClickListener restartButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				playSoundClick();
				grid.restartLevel();

				// Set inactivity timer
				INACTIVITY_TIMER_CURRENT_VALUE[0] = 0;
			}
		};
		ClickListener bottomMenuLockButtonListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				playSoundClick();
				// ImageButton's own click handling toggles the checked state before this listener
				// runs, so isChecked already holds the new value to persist.
				GAME.preferences.setGameScreenBottomMenuLocked(
						bottomMenuLockButton.isChecked());

				// Set inactivity timer
				INACTIVITY_TIMER_CURRENT_VALUE[0] = 4;
			}
		};

		// Attach Listeners
		bottomMenuArrow.addListener(bottomMenuArrowListener);
		menuButton.addListener(menuButtonListener);
		hintButton.addListener(hintButtonListener);
		undoButton.addListener(undoButtonListener);
		restartButton.addListener(restartButtonListener);
		bottomMenuLockButton.addListener(bottomMenuLockButtonListener);

		// Execute
		if (GAME.preferences.isGameScreenBottomMenuLocked()) {
			// With the lock on, the menu opens as soon as it is built; render also skips the close
			// action while the lock is on.
			bottomMenuArrowListener.clicked(null, 0, 0);
		}
	}

	/**
	 * Initializes the halo image used for the level completion effect.
	 */
	private void initHaloImage() {
		haloImage = new Image(new TextureRegionDrawable(atlas.findRegion(
				Assets.RegionName.HALO.value)));
		haloImage.setTouchable(Touchable.disabled);
		haloImage.setColor(Utils.WHITE_OPACITY_80);
		// A zero scale keeps the halo invisible until actHalo; the centre origin makes it grow
		// outward from the middle.
		haloImage.setScale(0);
		haloImage.setOrigin(Align.center);

		haloImage.setPosition((stage.getWidth() - haloImage.getWidth()) / 2,
				(stage.getHeight() - haloImage.getHeight()) / 2);
		stage.addActor(haloImage);
	}

	/**
	 * Expand and fades the halo effect.
	 */
	public void actHalo() {
		// Scale and colour are reset on every call, so each completion replays the effect from
		// nothing. toFront draws the halo above actors added later, such as the windows.
		haloImage.setScale(0);
		haloImage.setColor(Utils.WHITE_OPACITY_80);
		haloImage.toFront();
		playLevelComplete();

		// The fade and the scale are added separately and run at the same time. The final scale is
		// stage height / halo height + 2, so a 1920 stage with a 480 halo grows to 6.
		haloImage.addAction(Actions.fadeOut(.75f));
		haloImage.addAction(
				Actions.scaleTo((stage.getHeight() / haloImage.getHeight()) + 2,
						(stage.getHeight() / haloImage.getHeight()) + 2, 1,
						Interpolation.pow4Out)
		);
	}

	public RateMeWindow getRateMe() {
		return rateMe;
	}

	public RemoveAdsWindow getRemoveAdsWindow() {
		return removeAdsWindow;
	}

	/**
	 * Returns the Tutorial the GameScreen instance is managing.
	 *
	 * @return the tutorial associated with the GameScreen instance
	 */
	public Tutorial getTutorial() {
		return tutorial;
	}

	public void updateHintLabel(int currentHints) {
		// With unlimited hints the count is ignored and the label shows an infinity sign.
		if (GAME.preferences.isUnlimitedHintsActivated()) {
			hintLabel.setText("(\u221E)");
		} else {
			hintLabel.setText("(" + currentHints + ")");
		}
	}

	/**
	 * Sets the internal level value string without refreshing the page. A full refresh
	 * may be used to use the new value instead.
	 *
	 * @param level new level to store
	 */
	public void setLevel(String level) {
		// Nothing is redrawn here; refreshTopMenu and refreshBackground must be called to show the
		// new level.
		this.level = level;
	}

	/**
	 * Refreshes the top menu based on the current level string.
	 */
	public void refreshTopMenu() {
		refreshLevelLabel();
		refreshLevelArrows();
		refreshLevelStateImage();
	}

	/**
	 * Refreshes if the arrow components of the GameScreen are disabled. Used to run level
	 * transitions.
	 */
	public void refreshLevelArrows() {
		// Handle when leftArrow and rightArrow should be disabled
		if (Utils.isFirstLevel(level)) {
			// At the first level the arrow is fully transparent and untouchable; CLEAR_EFFECT
			// restores it otherwise.
			leftArrow.setColor(Utils.OPACITY_0);
			leftArrow.setTouchable(Touchable.disabled);
		} else {
			leftArrow.setColor(Utils.CLEAR_EFFECT);
			leftArrow.setTouchable(Touchable.enabled);
		}

		if (Utils.isLastLevel(level)) {
			rightArrow.setColor(Utils.OPACITY_0);
			rightArrow.setTouchable(Touchable.disabled);
		} else {
			rightArrow.setColor(Utils.CLEAR_EFFECT);
			rightArrow.setTouchable(Touchable.enabled);
		}
	}

	/**
	 * Refreshes the level label of the GameScreen. Used to display the new level from a transition.
	 */
	public void refreshLevelLabel() {
		// Level label
		levelLabel.setText(Utils.getFormattedLevelNameDisplay(level));
		// Centres the label in the top group using its preferred size for the new text.
		levelLabel.setBounds((topMenuGroup.getWidth() - levelLabel.getPrefWidth()) / 2,
				(topMenuGroup.getHeight() - levelLabel.getPrefHeight()) / 2,
				levelLabel.getPrefWidth(), levelLabel.getPrefHeight());
	}

	/**
	 * Refreshes the status image associated with the current level. Used when moving
	 * between levels.
	 */
	public void refreshLevelStateImage() {
		levelStateImage.updateState(Utils.getLevelState(level, GAME.preferences.getLevelStates()));

		// The image is placed 40 to the right of the label's text and centred on the label's
		// height, so it relies on the label's current bounds.
		levelStateImage.setPosition(levelLabel.getX() + levelLabel.getPrefWidth() + 40,
				levelLabel.getY() + (levelLabel.getHeight() - levelStateImage.getPrefHeight()) / 2);
	}

	/**
	 * Refreshes the color scheme of the background. Will be used to iterate the color schemes
	 * between level groups.
	 */
	public void refreshBackground() {
		int currentBackgroundColor = GAME.background.getCurrentColorSchemeIndex();

		// Level Groups are numbered 0-n, while Levels are numbered 1-(n+1)
		int newBackgroundColor = (Utils.getLevelFromLevelFileName(level) - 1) / 8;
		newBackgroundColor %= GAME.background.backgroundColorSchemes.length;

		// The scheme is applied and saved only when it changes.
		if (currentBackgroundColor != newBackgroundColor) {
			GAME.background.setColorScheme(newBackgroundColor);
			GAME.preferences.setBackgroundColor(newBackgroundColor);
		}
	}

	private void initRemoveAdsWindow() {
		// Both windows are centred on the stage and stay on it; backAction closes them before
		// leaving the screen.
		removeAdsWindow = new RemoveAdsWindow(GAME, stage);
		removeAdsWindow.setPosition((stage.getWidth() - removeAdsWindow.getWidth()) / 2,
				(stage.getHeight() - removeAdsWindow.getHeight()) / 2);
		stage.addActor(removeAdsWindow);
	}

	private void initRateMe() {
		rateMe = new RateMeWindow(GAME, stage);
		rateMe.setPosition((stage.getWidth() - rateMe.getWidth()) / 2,
				(stage.getHeight() - rateMe.getHeight()) / 2);
		stage.addActor(rateMe);
	}

	// Basic Screen Methods
	@Override
	public void show() {
		super.show();

		// Each time the screen is shown, the hint count is read again from preferences.
		updateHintLabel(GAME.preferences.getNumberOfHints());

		// Consent is requested only when ads are enabled and the game reports that an answer is
		// required. Depending on a flag, the request uses the in-game GDPR dialog or the platform
		// dialog with an empty listener.
		if (!GAME.preferences.isNoAdsActivated() && GAME.isConsentAnswerRequired()) {
			if (GAME.isGDPRDialogEnabled()) {
				showGDPRConsentDialog();
			} else {
				GAME.googleAdsServices.showPlatformConsentDialog(new ConsentEventListener() {
				});
			}
		}
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void dispose() {
		super.dispose();
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		// Hide menu means that the inactivity timer is running
		INACTIVITY_TIMER_CURRENT_VALUE[0] -= delta;
		if (INACTIVITY_TIMER_CURRENT_VALUE[0] < 0 && !GAME.preferences.isGameScreenBottomMenuLocked()) {
			bottomMenuCloseAction.act(delta);
		}
	}

	@Override
	public void backAction() {
		// Back closes the rate-me window first, then the remove-ads window. Only when neither is
		// open does it leave for the main menu and dispose this screen.
		if (rateMe.isShown()) {
			rateMe.hide(false);
		} else if (removeAdsWindow.isShown()) {
			removeAdsWindow.hide(false);
		} else {
			disableInputs();
			GAME.setScreen(new MainMenuScreen(GAME));
			dispose();
		}
	}

	public void transitionToStore() {
		playSoundClick();
		disableInputs();
		// Hands the game's current screen, cast to GameScreen, to the store screen. Unlike
		// backAction, this screen is not disposed here.
		GAME.setScreen(new StoreScreen(GAME, (GameScreen)GAME.getScreen()));
	}
}
