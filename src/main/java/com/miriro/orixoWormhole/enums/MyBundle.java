/*
 * Keys for localized text: each constant holds in value the string passed to
 * OrixoWormhole.myBundle.get, as LevelCategory does. Callers read MyBundle.X.value rather than the
 * constant's name, and several keys differ from a camelCase form of the name, so name() cannot
 * stand in for value.
 */
package com.miriro.orixoWormhole.enums;

public enum MyBundle
{
    FONT                                ("font"),
    NUMBERS_FONT_CHARACTERS             ("numbersFontCharacters"),
    GAME_TITLE                          ("gameTitle"),
    GAME_SUBTITLE                       ("gameSubtitle"),
    LEVELS_LABEL                        ("levelsLabel"),
    STORE_LABEL                         ("storeLabel"),
    CREDITS_LABEL                       ("creditsLabel"),
    LEVEL_PACK_LABEL                    ("levelPackLabel"),
    COMING_SOON                         ("comingSoon"),
    DESIGNED_BY_LABEL                   ("designedByLabel"),
    COMPANY_NAME_LABEL                  ("companyNameLabel"),
    SOUND_TRACK_LABEL                   ("soundTrackLabel"),
    SOUND_TRACK_NAME                    ("soundTrackName"),
    SOUND_TRACK_AUTHOR_PREPOSITION      ("soundTrackAuthorPreposition"),
    SOUND_TRACK_AUTHOR                  ("soundTrackAuthor"),
    FOLLOW_US                           ("followUs"),
    MORE_GAMES                          ("moreGames"),
    /**
     * The key reverses the constant name: mailingListSubscribe, not subscribeMailingList.
     */
    SUBSCRIBE_MAILING_LIST              ("mailingListSubscribe"),
    /**
     * These five keys are read into LevelCategory labelText for the matching category when that
     * enum initializes.
     */
    TUTORIAL                            ("tutorialLabel"),
    EASY                                ("easyLabel"),
    MEDIUM                              ("mediumLabel"),
    HARD                                ("hardLabel"),
    INSANE                              ("insaneLabel"),
    /**
     * These five feed LevelCategory categoryText in the same way.
     */
    TUTORIAL_CATEGORY                   ("tutorialCategory"),
    EASY_CATEGORY                       ("easyCategory"),
    MEDIUM_CATEGORY                     ("mediumCategory"),
    HARD_CATEGORY                       ("hardCategory"),
    INSANE_CATEGORY                     ("insaneCategory"),
    /**
     * Only odd tutorial numbers up to 9, plus 10, have keys here; fetching any other tutorial text
     * needs a new constant and a matching bundle entry.
     */
    TUTORIAL_1                          ("tutorial1"),
    TUTORIAL_3                          ("tutorial3"),
    TUTORIAL_5                          ("tutorial5"),
    TUTORIAL_7                          ("tutorial7"),
    TUTORIAL_9                          ("tutorial9"),
    TUTORIAL_10                         ("tutorial10"),
    NOTHING_TO_RESTORE                  ("nothingToRestore"),
    RESTORE_SUCCESSFUL                  ("restoreSuccessful"),
    TRANSACTION_FAILED                  ("transactionFailed"),
    TRANSACTION_CANCELED                ("transactionCanceled"),
    TRANSACTION_SUCCESSFUL              ("transactionSuccessful"),
    HINTS_ADDED_TO_BALANCE              ("hintsAddedToBalance"),
    VIDEO_IS_LOADING                    ("videoIsLoading"),
    BALANCE                             ("balance"),
    YOU_HAVE                            ("youHave"),
    HINTS                               ("hints"),
    WATCH_AD                            ("watchAd"),
    /**
     * NO_AD (noAd) and NO_ADS_MESSAGE (noAdsMessage) are distinct keys; StoreIdentifier.NO_ADS
     * carries a store string, not a bundle key.
     */
    NO_AD                               ("noAd"),
    UNLIMITED_HINTS                     ("unlimitedHints"),
    UNLIMITED_HINTS_AND_NO_ADS          ("unlimitedHintsAndNoAds"),
    PAY_WHAT_YOU_WANT                   ("payWhatYouWant"),
    NOTHING_ELSE_TO_PURCHASE            ("nothingElseToPurchase"),
    /**
     * The key is plural, restorePurchases, while the constant is singular.
     */
    RESTORE_PURCHASE                    ("restorePurchases"),
    FAILED_TO_LOAD_ITEMS_INFORMATION    ("failedToLoadItemsInformation"),
    /**
     * The key adds Connection: noInternetConnection.
     */
    NO_INTERNET                         ("noInternetConnection"),
    NO_ADS_MESSAGE                      ("noAdsMessage"),
    UNLIMITED_HINTS_MESSAGE             ("unlimitedHintsMessage"),
    PROCESSING                          ("processing"),
    SETTINGS_WINDOW_TITLE               ("settingsWindowTitle"),
    CREDITS_BUTTON                      ("creditsButton"),
    MORE_GAMES_BUTTON                   ("moreGamesButton"),
    COMMUNITY_MESSAGE                   ("communityMessage"),
    /**
     * Title, message and three answer options of the rate prompt; RateMeStatus holds separate
     * strings never, later, rated and none, which are not these keys.
     */
    RATE_ME_TITLE                       ("rateMeTitle"),
    RATE_ME_MESSAGE                     ("rateMeMessage"),
    RATE_NOW_OPTION                     ("rateNowOption"),
    RATE_LATER_OPTION                   ("rateLaterOption"),
    RATE_NEVER_OPTION                   ("rateNeverOption"),
    REMOVE_ADS_POP_UP_TITLE             ("removeAdsPopUpTitle"),
    REMOVE_ADS_POP_UP_MESSAGE           ("removeAdsPopUpMessage"),
    GDPR_TITLE                          ("gdprTitle"),
    GDPR_INTRO_MESSAGE                  ("gdprIntroMessage"),
    GDPR_INTRO_MESSAGE_A                ("gdprIntroMessageA"),
    GDPR_INTRO_MESSAGE_B                ("gdprIntroMessageB"),
    GDPR_INTRO_MESSAGE_C                ("gdprIntroMessageC"),
    GDPR_PRIVACY_POLICY_LINK            ("gdprPrivacyPolicyLink"),
    /**
     * These two consent keys sit beside the GDPRStatus values consentTargeted and
     * consentUntargeted, but the strings differ, so a GDPRStatus value is not a bundle key.
     */
    GDPR_CONSENT_TARGETED_ADS           ("gdprConsentTargetedAds"),
    GDPR_CONSENT_NON_TARGETED_ADS       ("gdprConsentNonTargetedAds"),
    GDPR_PAY_FOR_APP                    ("gdprPayForApp"),
    GDPR_DECISION_MESSAGE_TARGETED      ("gdprDecisionMessageTargeted"),
    GDPR_DECISION_MESSAGE_NON_TARGETED  ("gdprDecisionMessageNonTargeted"),
    CONGRATULATIONS                     ("congratulations"),
    YOU_HAVE_COMPLETED                  ("youHaveCompleted"),
    STAY_TUNED                          ("stayTuned"),
    AD                                  ("ad"),
    TRY_NOW                             ("tryNow"),
    OPEN                                ("open"),
    /**
     * The last constant ends with a semicolon because the enum then declares a field and a
     * constructor.
     */
    CLOSE                               ("close");

    /**
     * Public and not final, read directly by callers such as LevelCategory; the constructor sets
     * it once per constant.
     */
    public String value;

    MyBundle(String value)
    {
        this.value = value;
    }
}
