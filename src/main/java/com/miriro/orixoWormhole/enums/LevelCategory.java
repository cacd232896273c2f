/*
 * Five level categories, each built from two localized strings fetched through
 * OrixoWormhole.myBundle with MyBundle keys, a one-letter id and two counts. The strings are
 * looked up once, when this enum class is first initialized, so myBundle must already be assigned
 * by then, and a later change of bundle is not seen by these constants.
 */
package com.miriro.orixoWormhole.enums;

import com.miriro.orixoWormhole.OrixoWormhole;

public enum LevelCategory
{
    TUTORIAL(OrixoWormhole.myBundle.get(MyBundle.TUTORIAL.value),
             OrixoWormhole.myBundle.get(MyBundle.TUTORIAL_CATEGORY.value),
            "T", 10, 1),
    EASY(OrixoWormhole.myBundle.get(MyBundle.EASY.value),
            OrixoWormhole.myBundle.get(MyBundle.EASY_CATEGORY.value),
            "E", 64, 2),
    MEDIUM(OrixoWormhole.myBundle.get(MyBundle.MEDIUM.value),
            OrixoWormhole.myBundle.get(MyBundle.MEDIUM_CATEGORY.value),
            "M", 64, 2),
    HARD(OrixoWormhole.myBundle.get(MyBundle.HARD.value),
            OrixoWormhole.myBundle.get(MyBundle.HARD_CATEGORY.value),
            "H", 64, 1),
    INSANE(OrixoWormhole.myBundle.get(MyBundle.INSANE.value),
            OrixoWormhole.myBundle.get(MyBundle.INSANE_CATEGORY.value),
            "I", 32, 1);

    /**
     * These fields have package access, so other classes in the enums package can assign them;
     * code outside that package only reads them through the getters.
     */
    String labelText;
    String categoryText;
    String categoryId;
    int levelsPerPackCount;
    int packsCount;

    LevelCategory(String labelText, String categoryText, String categoryId, int levelsPerPackCount, int packsCount)
    {
        this.labelText = labelText;
        this.categoryText = categoryText;
        this.categoryId = categoryId;
        this.levelsPerPackCount = levelsPerPackCount;
        this.packsCount = packsCount;
    }

    public String getLabelText()
    {
        return labelText;
    }

    public String getCategoryText()
    {
        return categoryText;
    }

    public String getCategoryId() {
        return categoryId;
    }


    public int getLevelsPerPackCount() {
        return levelsPerPackCount;
    }

    public int getPacksCount() {
        return packsCount;
    }
}
