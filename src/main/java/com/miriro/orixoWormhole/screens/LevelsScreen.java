/*
 * Drives a level-selection screen that drills down from difficulty categories to packs to a paged
 * grid of levels, all drawn in one screen. Three inner views each own a table that is added once
 * to the shared center group, and the outer state field decides which single view is visible.
 * Clicks move forward through the transition methods, while the back button and backAction step
 * back one level, or leave for the main menu from the category list. The outer fields for
 * category, pack and page are shared with the inner views, which read them while they rebuild.
 * Level completion data is parsed once from preferences in the constructor and read by every view
 * to show solved counts and button styles.
 */
package com.miriro.orixoWormhole.screens;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.LevelCategory;
import com.miriro.orixoWormhole.enums.LevelState;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.utils.Assets;
import com.miriro.orixoWormhole.utils.Utils;

public class LevelsScreen extends BaseScreen {

    /**
     * Localized screen title, read once from the bundle at construction.
     */
    private final String TITLE;

    private ImageButton backButton;
    private Label title;

    private enum DisplayState {
        CATEGORY, PACK, LEVELS
    }

    /**
     * Which of the three views is shown; the transition methods are the only code that changes it
     * after construction, each followed by a visibility refresh.
     */
    private DisplayState currentState;
    /**
     * Zero-based page of the level grid, or -1 when no pack is open; the -1 reset makes the next
     * goToPage(0) count as a page change and refill the buttons.
     */
    private int currentPage;
    /**
     * One-based pack number chosen in PacksView, or -1 outside the levels view.
     */
    private int currentPack;
    /**
     * Null while the category list is shown; PacksView and LevelsView dereference it, so they are
     * only rebuilt after a category has been chosen.
     */
    private LevelCategory currentCategory;

    /**
     * Level completion map keyed by the names from Utils.toLevelFilename; a key being present
     * selects the solved button style.
     */
    private ArrayMap<String, LevelState> levelStates;
    private CategoriesView categoriesView;
    private PacksView packsView;
    private LevelsView levelsView;


    /**
     * The order matters: levelStates must exist before the views are built, because PacksView and
     * CategoriesView compute solved counts in their constructors, and the views must exist before
     * the initialize methods add their tables to the groups.
     */
    public LevelsScreen(OrixoWormhole game) {
        super(game);
        TITLE = OrixoWormhole.myBundle.get(MyBundle.LEVELS_LABEL.value);
        currentState = DisplayState.CATEGORY;
        currentPage = -1;
        currentPack = -1;
        currentCategory = null;
        levelStates = Utils.levelStatesFromString(GAME.preferences.getLevelStates());
        categoriesView = new CategoriesView();
        packsView = new PacksView();
        levelsView = new LevelsView();

        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();
        initializeGestureListener();
        updateViewsVisibility();
    }

    public void initializeTopGroup() {
        // Configure the label style
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = GAME.mediumFont;
        labelStyle.fontColor = Utils.WHITE;

        // Create title label and position it
        title = new Label(TITLE, labelStyle);
        // Centers the title inside the top group using its preferred size.
        title.setPosition((topMenuGroup.getWidth() - title.getWidth()) / 2.0f, (topMenuGroup.getHeight() - title.getHeight()) / 2.0f);

        // Configure the back button
        TextureRegionDrawable drawableExit =
            new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_LEFT_ARROW.value));
        // The second drawable is the pressed state, the same arrow at 60% opacity.
        backButton = new ImageButton(drawableExit, drawableExit.tint(Utils.OPACITY_60));
        backButton.setSize(100.0f, 100.0f);
        // The y offset centers the 100-unit button vertically on the title: title.y plus half the
        // height difference between title and button.
        backButton.setPosition(72.0f,
            title.getY() + (title.getHeight() - backButton.getHeight()) / 2.0f);
        backButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playSoundClick();
                backAction();
            }
        });

        topMenuGroup.addActor(title);
        topMenuGroup.addActor(backButton);
    }

    /**
     * All three tables sit in the same center group and overlap; only updateViewsVisibility keeps
     * just one of them visible.
     */
    private void initializeMiddleGroup() {
        centerGroup.addActor(categoriesView.getCategoriesTable());
        centerGroup.addActor(packsView.getPacksTable());
        centerGroup.addActor(levelsView.getLevelsTable());
    }

    /**
     * The page dots live in the bottom group, so LevelsView.setVisible toggles them along with the
     * grid.
     */
    public void initializeBottomGroup() {
        bottomMenuGroup.addActor(levelsView.getPageIndicatorsTable());
    }

    /**
     * The pack table is rebuilt before it is made visible so it shows the new category's packs.
     */
    private void transitionFromCategoryToPacks(LevelCategory category) {
        currentState = DisplayState.PACK;
        currentCategory = category;
        packsView.updateView();
        updateViewsVisibility();
    }

    private void transitionFromPacksToCategories() {
        currentState = DisplayState.CATEGORY;
        currentCategory = null;
        updateViewsVisibility();
    }

    /**
     * currentPack must be set before levelsView.updateView, which reads it for the header, the
     * solved count and the level file names.
     */
    private void transitionFromPackToLevels(int pack) {
        currentState = DisplayState.LEVELS;
        currentPack = pack;
        levelsView.updateView();
        updateViewsVisibility();
    }

    /**
     * Resetting the page to -1 guarantees that reopening any pack starts at page 0 with freshly
     * labeled buttons, even if it was last left on page 0.
     */
    private void transitionFromLevelsToPacks() {
        currentState = DisplayState.PACK;
        currentPack = -1;
        currentPage = -1;
        updateViewsVisibility();
    }

    /**
     * Exactly one view is visible for each state; the category and pack tables keep their contents
     * while hidden, so switching back needs no rebuild.
     */
    private void updateViewsVisibility() {
        if (currentState.equals(DisplayState.CATEGORY)) {
            categoriesView.setVisible(true);
            packsView.setVisible(false);
            levelsView.setVisible(false);
        }
        else if (currentState.equals(DisplayState.PACK)) {
            categoriesView.setVisible(false);
            packsView.setVisible(true);
            levelsView.setVisible(false);
        }
        else  if (currentState.equals(DisplayState.LEVELS)) {
            categoriesView.setVisible(false);
            packsView.setVisible(false);
            levelsView.setVisible(true);
        }
    }

    /**
     * The listener is attached to the whole stage, so a fling anywhere counts. Horizontal speed
     * above 700 to the right goes to the previous page and below -700 goes to the next page;
     * slower flings and flings in other views are ignored.
     */
    private void initializeGestureListener() {
        stage.addListener(new ActorGestureListener() {
            @Override
            public void fling(InputEvent event, float velocityX, float velocityY, int button) {
                System.out.println("VELOCITY: " + velocityX);
                if (currentState.equals(DisplayState.LEVELS)) {
                    if (velocityX > 700) {
                        swipeRight();

                    } else if (velocityX < -700) {
                        swipeLeft();
                    }
                }
            }
        });
    }

    /**
     * A rightward swipe shows the previous page; the state check repeats the fling guard so the
     * method is safe to call from elsewhere.
     */
    private void swipeRight() {
        if(currentState.equals(DisplayState.LEVELS)) {
            levelsView.swipeRight();
        }
    }

    private void swipeLeft() {
        if(currentState.equals(DisplayState.LEVELS)) {
            levelsView.swipeLeft();
        }
    }


    /**
     * Steps back one level: levels to packs, packs to categories. From the category list it
     * disables input, opens the main menu and disposes this screen, which must not be used
     * afterwards.
     */
    @Override
    public void backAction() {
        if (currentState.equals(DisplayState.LEVELS)) {
            transitionFromLevelsToPacks();
        }
        else if (currentState.equals(DisplayState.PACK)) {
            transitionFromPacksToCategories();
        }
        else {
            disableInputs();
            GAME.setScreen(new MainMenuScreen(GAME));
            dispose();
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    /**
     * Empty, so positions computed from group sizes at construction and in the updateView methods
     * are not recomputed when the window size changes.
     */
    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        super.show();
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


    /**
     * Shows one pack as a grid of up to 4x4 reused level buttons, plus a header, a solved counter
     * and a row of page dots. Pages of 16 levels are produced by relabeling the same 16 buttons
     * instead of creating new ones.
     */
    class LevelsView {
        TextureRegionDrawable levelDrawable;
        Label.LabelStyle labelStyle;
        private TextButton.TextButtonStyle textButtonStylePartiallySolved;
        private TextButton.TextButtonStyle textButtonStyleUnsolved;
        private Label levelPackLabel;
        private Label levelPackSolvedCountLabel;
        private Table levelsTable;
        private Table pageIndicatorsTable;
        /**
         * Number of dot buttons created; the category and page lookups index pageIndicators up to
         * getNumberOfPages minus one, so every category's page count has to fit within this size.
         */
        private final int MAX_NUM_PAGES = LevelCategory.EASY.getLevelsPerPackCount() / 16;
        TextureRegionDrawable selected;
        Drawable deselected;
        private TextButton[][] levelButtons;
        private ImageButton []pageIndicators;


        LevelsView() {
            levelsTable = new Table();
            pageIndicatorsTable = new Table();
            // Fixed 4x4 grid; row i, column j starts out labeled 4*i+j+1, that is 1 to 16.
            levelButtons = new TextButton[4][4];
            pageIndicators = new ImageButton[MAX_NUM_PAGES];
            initLevels();
            initPageIndicators();
        }

        void initLevels() {
            levelDrawable = new TextureRegionDrawable(new TextureRegion(GAME.assets.levelButtonTexture));
            textButtonStylePartiallySolved = new TextButton.TextButtonStyle();
            textButtonStylePartiallySolved.font = GAME.smallFont;
            textButtonStylePartiallySolved.fontColor = Utils.WHITE;
            textButtonStylePartiallySolved.up = levelDrawable;
            // Solved style: full-opacity tile and white text, dimmed to 60% while pressed.
            textButtonStylePartiallySolved.down = levelDrawable.tint(Utils.OPACITY_60);
            textButtonStylePartiallySolved.downFontColor = Utils.OPACITY_60;

            textButtonStyleUnsolved = new TextButton.TextButtonStyle();
            textButtonStyleUnsolved.font = GAME.smallFont;
            textButtonStyleUnsolved.fontColor = Utils.OPACITY_60;
            // Unsolved style: already dimmed to 60% and dimmed further to 30% while pressed, so
            // unsolved levels read as faded.
            textButtonStyleUnsolved.up = levelDrawable.tint(Utils.OPACITY_60);
            textButtonStyleUnsolved.down = levelDrawable.tint(Utils.OPACITY_30);
            textButtonStyleUnsolved.downFontColor = Utils.OPACITY_30;

            labelStyle = new Label.LabelStyle();
            labelStyle.font = GAME.smallFont;
            labelStyle.fontColor = Utils.WHITE;

            levelPackLabel = new Label("", labelStyle);
            levelPackSolvedCountLabel = new Label("", labelStyle);

            for(int i = 0; i < 4; i++) {
                for(int j = 0; j < 4; j++) {
                    final String levelNumber = String.valueOf(4 * i + j + 1);
                    levelButtons[i][j] = new TextButton(levelNumber, textButtonStyleUnsolved);
                    levelButtons[i][j].addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            String fileName = Utils.toLevelFilename(currentCategory, currentPack,
                                Integer.parseInt(((TextButton) event.getListenerActor()).getText().toString()));
                            playSoundClick();
                            GAME.setScreen(new GameScreen(GAME, fileName));
                            dispose();
                        }
                    });
                }
            }
        }

        void initPageIndicators() {
            selected = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.PAGE_DOT.value));
            deselected = selected.tint(Utils.OPACITY_50);

            for(int i = 0; i < MAX_NUM_PAGES; i++) {
                // The arguments are the up, down and checked drawables, so the checked dot is
                // drawn at full opacity and the rest at 50%.
                pageIndicators[i] = new ImageButton(deselected, null, selected);
                if (i == 0) pageIndicators[i].setChecked(true);
                // Disabled so a tap does not flip a dot's checked state itself; the code sets it
                // through goToPage and toggle.
                pageIndicators[i].setDisabled(true);
                final int finalI = i;
                pageIndicators[i].addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                       goToPage(finalI);
                    }
                });
            }
        }

        /**
         * Must run only after currentCategory and currentPack are set, since both update methods
         * read them.
         */
        void updateView() {
            updateLevelsView();
            updatePageIndicatorsView();
        }

        /**
         * Rebuilds the table from scratch each time. For a pack of 10 levels NUM_ITEMS is 10, rows
         * end after indices 3, 7 and 9, giving rows of 4, 4 and 2, while the header and counter
         * span min(10, 4) = 4 columns.
         */
        private void updateLevelsView() {
            levelsTable.clear();
            levelPackLabel.setText(currentCategory.getLabelText() + " - " +
                OrixoWormhole.myBundle.get(MyBundle.LEVEL_PACK_LABEL.value) + currentPack);
            Cell cell = levelsTable.add(levelPackLabel);
            cell.colspan(getNumberOfColumns(currentCategory));
            cell.pad(20.0f, 20.0f, 20.0f, 20.0f);
            levelsTable.row();

            final int NUM_ITEMS = Math.min(currentCategory.getLevelsPerPackCount(), 16);
            for(int i = 0; i < NUM_ITEMS; i++) {
                int row = i / 4;
                int col = i % 4;
                cell = levelsTable.add(levelButtons[row][col]);
                cell.pad(20.0f, 20.0f, 20.0f, 20.0f);
                if (col == 3 || i == (NUM_ITEMS - 1)) levelsTable.row();
            }

            levelPackSolvedCountLabel.setText(
                Utils.getPackLevelCompleteCount(levelStates, currentCategory, currentPack)
                    + " / " + currentCategory.getLevelsPerPackCount());
            cell = levelsTable.add(levelPackSolvedCountLabel);
            cell.colspan(getNumberOfColumns(currentCategory));
            cell.pad(20.0f, 20.0f, 20.0f, 20.0f);

            // Called after the cells are added so the buttons get labels and styles for page 0;
            // the -1 page left by the previous transition makes this always refresh.
            goToPage(0);
            levelsTable.setPosition(centerGroup.getWidth() / 2.0f, centerGroup.getHeight() / 2.0f);
        }

        /**
         * Adds only as many dots as the category has pages; dots beyond that stay created but
         * detached.
         */
        private void updatePageIndicatorsView() {
            pageIndicatorsTable.clear();
            for(int i = 0; i < getNumberOfPages(currentCategory); i++) {
                Cell cell = pageIndicatorsTable.add(pageIndicators[i]);
                cell.pad(16.0f);
                cell.width(100.0f);
                cell.height(100.0f);
            }
            pageIndicatorsTable.setPosition(bottomMenuGroup.getWidth() / 2.0f, bottomMenuGroup.getHeight() / 2.0f);
        }

        private int getNumberOfColumns(LevelCategory category) {
            return Math.min(category.getLevelsPerPackCount(), 4);
        }

        /**
         * Ceiling of levels / 16: 16 levels give 0 + 1 = 1 page, 20 give 1 + 1 = 2, 32 give 0 + 2
         * = 2.
         */
        private int getNumberOfPages(LevelCategory category) {
            return (category.getLevelsPerPackCount() % 16 != 0 ? 1 : 0) +
                (category.getLevelsPerPackCount() / 16);
        }

        Table getLevelsTable() {
            return levelsTable;
        }

        Table getPageIndicatorsTable() {
            return pageIndicatorsTable;
        }

        void setVisible(boolean visible) {
            levelsTable.setVisible(visible);
            pageIndicatorsTable.setVisible(visible);
        }

        /**
         * Goes to the previous page. Toggling the current and the earlier dot moves the single
         * checked mark that goToPage left, so exactly one dot stays checked.
         */
        void swipeRight() {
            if (currentPage > 0) {
                pageIndicators[currentPage].toggle();
                pageIndicators[currentPage - 1].toggle();
                currentPage -= 1;
                updateLevelButtons();
            }
        }

        /**
         * Goes to the next page, stopping at the last one from getNumberOfPages; toggling two dots
         * keeps exactly one checked.
         */
        void swipeLeft() {
            if (currentPage < getNumberOfPages(currentCategory) - 1) {
                pageIndicators[currentPage].toggle();
                pageIndicators[currentPage + 1].toggle();
                currentPage += 1;
                updateLevelButtons();
            }
        }

        /**
         * Checks only the dot for the target page. The buttons are relabeled only when the page
         * actually changes.
         */
        private void goToPage(int page) {
            for(int i = 0; i < pageIndicators.length; i++) {
                pageIndicators[i].setChecked(i == page);
            }
            if (currentPage != page) {
                currentPage = page;
                updateLevelButtons();
            }
        }

        /**
         * Level number = 4*row + col + 1 + 16*page; on page 1, row 0, column 2 gives 3 + 16 = 19.
         * A pack of 20 levels on page 1 shows 17 to 20 and hides the other twelve buttons.
         */
        private void updateLevelButtons() {
            final int NUM_ITEMS = Math.min(currentCategory.getLevelsPerPackCount(), 16);
            for(int i = 0; i < NUM_ITEMS; i++) {
                int row = i / 4;
                int col = i % 4;
                int levelNumber = 4 * row + col + 1
                    + currentPage * 4 * 4;
                String levelFileName = Utils.toLevelFilename(currentCategory, currentPack, levelNumber);
                levelButtons[row][col].setText(String.valueOf(levelNumber));
                // A last page that is not full hides the buttons past the pack's level count.
                levelButtons[row][col].setVisible(levelNumber <= currentCategory.getLevelsPerPackCount());
                // Any stored state for the level file counts as solved; a level with no entry uses
                // the faded style.
                levelButtons[row][col].setStyle(levelStates.get(levelFileName) == null ?
                    textButtonStyleUnsolved : textButtonStylePartiallySolved);
            }
        }
    }

    /**
     * Lists the packs of the current category as buttons showing each pack's solved count, plus a
     * disabled placeholder below them. Buttons for every category are built once and re-added on
     * each category change.
     */
    class PacksView {
        private TextureRegionDrawable levelPackDrawable;
        private TextButton.TextButtonStyle textButtonStyle;
        private Label.LabelStyle categoryLabelStyle;
        private Label categoryLabel;
        private TextButton comingSoonPack;
        private Table packsTable;
        /**
         * One button array per category, sized by its pack count; OrderedMap keeps the insertion
         * order from TUTORIAL to INSANE.
         */
        private OrderedMap<LevelCategory, TextButton[]> levelPackButtonsMap = new OrderedMap<LevelCategory, TextButton[]>() {{
            put(LevelCategory.TUTORIAL, new TextButton[LevelCategory.TUTORIAL.getPacksCount()]);
            put(LevelCategory.EASY, new TextButton[LevelCategory.EASY.getPacksCount()]);
            put(LevelCategory.MEDIUM, new TextButton[LevelCategory.MEDIUM.getPacksCount()]);
            put(LevelCategory.HARD, new TextButton[LevelCategory.HARD.getPacksCount()]);
            put(LevelCategory.INSANE, new TextButton[LevelCategory.INSANE.getPacksCount()]);
        }};

        PacksView() {
            packsTable = new Table();
            init();
        }

        public void init() {
            levelPackDrawable = new TextureRegionDrawable(new TextureRegion(GAME.assets.levelPackButtonTexture));
            textButtonStyle = new TextButton.TextButtonStyle();
            textButtonStyle.font = GAME.smallFont;
            textButtonStyle.fontColor = Utils.WHITE;
            textButtonStyle.up = levelPackDrawable;
            textButtonStyle.down = levelPackDrawable.tint(Utils.OPACITY_60);
            textButtonStyle.downFontColor = Utils.OPACITY_60;

            categoryLabelStyle = new Label.LabelStyle();
            categoryLabelStyle.font = GAME.smallFont;
            categoryLabelStyle.fontColor = Utils.WHITE;
            categoryLabel = new Label("", categoryLabelStyle);

            for(ObjectMap.Entry<LevelCategory, TextButton[]> entry : levelPackButtonsMap.entries()) {
                for(int i = 0; i < entry.value.length; i++) {
                    // Packs are numbered from 1; the same number goes into the label, the solved
                    // count and the currentPack value set on click.
                    final int packId = i + 1;
                    String title = OrixoWormhole.myBundle.get(MyBundle.LEVEL_PACK_LABEL.value) + packId;
                    // Solved counts are computed here once, from the levelStates loaded when the
                    // screen was constructed.
                    String subtitle = Utils.getPackLevelCompleteCount(levelStates, entry.key, packId)
                        + " / " + entry.key.getLevelsPerPackCount();
                    entry.value[i] = new TextButton(generateTextWithSpacing(title, subtitle, 800.0f, GAME.smallFont),
                            textButtonStyle);
                    entry.value[i].addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            playSoundClick();
                            transitionFromPackToLevels(packId);
                        }
                    });
                }
            }

            comingSoonPack = new TextButton(OrixoWormhole.myBundle.get(MyBundle.COMING_SOON.value), textButtonStyle);
            // Not touchable, so it shows as a button but never receives clicks.
            comingSoonPack.setTouchable(Touchable.disabled);
        }

        /**
         * Clears and refills the table for currentCategory: header, one row per pack and, for
         * categories other than TUTORIAL, the placeholder button.
         */
        void updateView() {
            packsTable.clear();
            categoryLabel.setText(currentCategory.getLabelText());
            Cell cell = packsTable.add(categoryLabel);
            cell.pad(20.0f, 20.0f, 20.0f, 20.0f);
            packsTable.row();
            for(TextButton button : levelPackButtonsMap.get(currentCategory)) {
                cell = packsTable.add(button);
                cell.padBottom(20.0f).padTop(20.0f);
                packsTable.row();
            }

            if (!currentCategory.equals(LevelCategory.TUTORIAL)) {
                cell = packsTable.add(comingSoonPack);
                cell.padBottom(20.0f).padTop(20.0f);
            }

            // Aligning to the top and placing at 90% of the group's height lets a list of any
            // length grow downward from a fixed top.
            packsTable.align(Align.top);
            packsTable.setPosition(centerGroup.getWidth() / 2.0f,
                centerGroup.getHeight() * 0.9f);
        }

        Table getPacksTable() {
            return packsTable;
        }

        void setVisible(boolean visible) {
            packsTable.setVisible(visible);
        }
    }


    /**
     * Builds the category list once: an empty header label and one button per category showing
     * solved over total levels. Clicking a button opens that category's packs.
     */
    class CategoriesView {
        private TextureRegionDrawable levelPackDrawable;
        private TextButton.TextButtonStyle textButtonStyle;
        private Label.LabelStyle labelStyle;
        private Label label;
        private Table categoriesTable;
        private TextButton []categoryButtons;

        CategoriesView() {
            categoriesTable = new Table();
            // One button per LevelCategory constant; the loop below stores them by ordinal.
            categoryButtons = new TextButton[LevelCategory.values().length];
            init();
        }

        private void init(){
            levelPackDrawable = new TextureRegionDrawable(new TextureRegion(GAME.assets.levelPackButtonTexture));
            textButtonStyle = new TextButton.TextButtonStyle();
            textButtonStyle.font = GAME.smallFont;
            textButtonStyle.fontColor = Utils.WHITE;
            textButtonStyle.up = levelPackDrawable;
            textButtonStyle.down = levelPackDrawable.tint(Utils.OPACITY_60);
            textButtonStyle.downFontColor = Utils.OPACITY_60;

            labelStyle = new Label.LabelStyle();
            labelStyle.font = GAME.smallFont;
            labelStyle.fontColor = Utils.WHITE;
            label = new Label("", labelStyle);

            Cell cell = categoriesTable.add(label);
            cell.pad(20.0f, 20.0f, 20.0f, 20.0f);
            categoriesTable.row();
            // Buttons are built in enum order and stored by ordinal, so the later listener loop
            // can map index i back through values()[i].
            for(LevelCategory category : LevelCategory.values()) {
                String title = category.getLabelText();
                String subtitle = Utils.getCategoryLevelCompleteCount(levelStates, category) + " / "
                    + Utils.getCategoryTotalLevelCount(category);
                // The button text is generated from the title and subtitle for an 800-unit width
                // in the small font, the same way as the pack buttons.
                categoryButtons[category.ordinal()] = new TextButton(generateTextWithSpacing(title, subtitle,
                    800.0f, GAME.smallFont), textButtonStyle);
                cell = categoriesTable.add(categoryButtons[category.ordinal()]);
                cell.padBottom(20.0f).padTop(20.0f);
                categoriesTable.row();
            }
            categoriesTable.align(Align.top);
            categoriesTable.setPosition(centerGroup.getWidth() / 2.0f,
                centerGroup.getHeight() * 0.9f);

            // Listeners are attached in a second pass over the array; finalI is the category's
            // ordinal, because the array was filled by ordinal.
            for(int i = 0; i < categoryButtons.length; i++) {
                final int finalI = i;
                categoryButtons[finalI].addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        playSoundClick();
                        transitionFromCategoryToPacks(LevelCategory.values()[finalI]);
                    }
                });
            }
        }

        Table getCategoriesTable() {
            return categoriesTable;
        }

        void setVisible(boolean visible) {
            categoriesTable.setVisible(visible);
        }

    }

}
