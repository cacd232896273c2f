package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.GDPRStatus;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.screens.BaseScreen;
import com.miriro.orixoWormhole.screens.GameScreen;
import com.miriro.orixoWormhole.screens.MainMenuScreen;
import com.miriro.orixoWormhole.screens.StoreScreen;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.services.FirebaseServices;

/**
 * Two-step consent popup that only ever shows one step table at a time. Step 1 offers targeted
 * ads, non-targeted ads or paying for the app. Step 2 shows the message for the choice made and a
 * close button.
 */
public class GDPRConsentWindow extends AbstractWindow {

    //Table 1 = Step 1 / Table 2 = Step 2
    Table tableStep1;
    Table tableStep2;

    Label titleStep2;
    Label messageStep2;

    TextButton close;

    TextButton.TextButtonStyle textButtonStyle;
    Label.LabelStyle labelStyleMedium;
    Label.LabelStyle labelStyleSmall;

    private float fontScaleDefault = .7f;
    private float fontScaleBigger = .8f;


    // ******************************************************************************** CLASS METHODS

    public GDPRConsentWindow(OrixoWormhole myGame, Stage stage) {
        super(myGame, stage, false);

        // Order matters: the content builders use the styles and the step tables' widths set up
        // here.
        initializeTablesAndStyles();
        initializeTable1Content();
        initializeTable2Content();

        // by default displays what is on table 1 aka step 1
        add(tableStep1);

        // Sizes the window to step 1 before hiding it. It stays hidden until display() is called,
        // which rebuilds step 1 anyway.
        pack();
        hide(true);
    }

    private void initializeTablesAndStyles(){
        // Table Step 1
        tableStep1 = new Table();
        // Set before any content is added, because the wrapped message cells take this width as
        // their prefWidth. For example, a 1000-wide window gives 900, minus 50 padding on each
        // side.
        tableStep1.setWidth(this.getWidth() * .9f);
        tableStep1.setOrigin(Align.center);
        tableStep1.align(Align.center);

        // Table Step 2
        tableStep2 = new Table();
        tableStep2.setWidth(this.getWidth() * .9f);
        tableStep2.setOrigin(Align.center);
        tableStep2.align(Align.center);

        labelStyleMedium = new Label.LabelStyle();
        labelStyleMedium.font = myGame.mediumFont;
        labelStyleMedium.fontColor = Utils.WHITE;

        labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = myGame.smallFont;
        labelStyleSmall.fontColor = Utils.WHITE;

        TextureRegionDrawable buttonSkin = new TextureRegionDrawable(new TextureRegion( myGame.assets.levelPackButtonTexture));

        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = buttonSkin.tint(Utils.WHITE);
        textButtonStyle.down = buttonSkin.tint(Utils.WHITE_OPACITY_60);
        textButtonStyle.font = myGame.smallFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;

    }

    private void initializeTable1Content(){

        // Runs once when the window is built, so it logs the stored status at that moment, not
        // each time the popup is shown.
        System.out.println("CURRENT CONSENT: " + myGame.preferences.getGdprConsentStatus());

        /*
         *  in this order:
         *   Title
         *   Message first paragraph
         *   Message second paragraph
         *   Message third paragraph
         *   Privacy Policy redirection
         *   Action Button A
         *   Action Button B
         *   Action Button C
         */

        // Title
        Label title = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_TITLE.value), labelStyleMedium);
        title.setFontScale(fontScaleDefault);
        title.setTouchable(Touchable.disabled);

        Label message1 = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_INTRO_MESSAGE_A.value), labelStyleSmall);
        message1.setFontScale(fontScaleDefault);
        message1.setTouchable(Touchable.disabled);
        // A wrapped Label has no useful preferred width of its own, so the cell's prefWidth below
        // is what sets its line length.
        message1.setWrap(true);

        Label message2 = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_INTRO_MESSAGE_B.value), labelStyleSmall);
        message2.setFontScale(fontScaleDefault);
        message2.setTouchable(Touchable.disabled);
        message2.setWrap(true);

        Label message3 = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_INTRO_MESSAGE_C.value), labelStyleSmall);
        message3.setFontScale(fontScaleDefault);
        message3.setTouchable(Touchable.disabled);
        message3.setWrap(true);

        // Left touchable, unlike the other labels, because it carries the click listener that
        // opens the privacy policy.
        Label privacyPolicyLabel = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_PRIVACY_POLICY_LINK.value), labelStyleSmall);
        privacyPolicyLabel.setWrap(true);
        privacyPolicyLabel.setFontScale(fontScaleDefault);

        // ACTION A (Targeted Ads)
        AbstractPopUpButton targetedAds = new AbstractPopUpButton(OrixoWormhole.myBundle.get(MyBundle.GDPR_CONSENT_TARGETED_ADS.value), textButtonStyle);
        targetedAds.getLabel().setFontScale(fontScaleBigger);

        // ACTION B (Non Targeted Ads)
        AbstractPopUpButton nonTargetedAds = new AbstractPopUpButton(OrixoWormhole.myBundle.get(MyBundle.GDPR_CONSENT_NON_TARGETED_ADS.value), textButtonStyle);
        nonTargetedAds.getLabel().setFontScale(fontScaleBigger);

        // ACTION C (Pay For App)
        AbstractPopUpButton payForApp = new AbstractPopUpButton(OrixoWormhole.myBundle.get(MyBundle.GDPR_PAY_FOR_APP.value), textButtonStyle);
        payForApp.getLabel().setFontScale(fontScaleBigger);

        // insert Title
        Cell cell = tableStep1.add(title);
        cell.padBottom(50);
        cell.padTop(100);

        tableStep1.row();

        // insert Message (pretty much a paragraph, so text wrapping must be done)

        Cell cell1 = tableStep1.add(message1);
        cell1.expandX();
        cell1.prefWidth(tableStep1.getWidth());
        cell1.pad(0, 50, 50, 50); // top left bottom right

        tableStep1.row();

        Cell cell2 = tableStep1.add(message2);
        cell2.expandX();
        cell2.prefWidth(tableStep1.getWidth());
        cell2.pad(0, 50, 50, 50); // top left bottom right

        tableStep1.row();

        Cell cell3 = tableStep1.add(message3);
        cell3.expandX();
        cell3.prefWidth(tableStep1.getWidth());
        cell3.pad(0, 50, 50, 50);

        tableStep1.row();

        Cell cellPrivacyPolicy = tableStep1.add(privacyPolicyLabel);
        cellPrivacyPolicy.expandX();
        cellPrivacyPolicy.prefWidth(tableStep1.getWidth());
        cellPrivacyPolicy.pad(0, 50, 100, 50);

        tableStep1.row();

        // action A
        tableStep1.add(targetedAds).padBottom(25);

        tableStep1.row();

        // action B
        tableStep1.add(nonTargetedAds).padBottom(25);

        tableStep1.row();

        // action C
        tableStep1.add(payForApp).padBottom(100);

        // Packing replaces the width set earlier with the content's preferred size. The cells had
        // already copied the earlier width as their prefWidth.
        tableStep1.pack();

        // CALL TO ACTIONS: what does clicking on the buttons do?

        targetedAds.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen) myGame.getScreen()).playSoundClick(); // sound effect

                myGame.preferences.setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value); // update status in Preferences file
                myGame.googleAdsServices.setPersonalizedStatus(true); // tell the ads service to use personalized ads

                // ANALYTICS
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "targetedAds");

                // switch to step 2, showing the message for this decision

                goToStep2(OrixoWormhole.myBundle.get(MyBundle.GDPR_DECISION_MESSAGE_TARGETED.value));
            }
        });

        // Same sequence as the targeted choice, with personalization turned off before any ad is
        // loaded.
        nonTargetedAds.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen) myGame.getScreen()).playSoundClick(); // sound effect

                myGame.preferences.setGdprConsentStatus(GDPRStatus.CONSENT_UNTARGETED.value); // update status in Preferences file
                myGame.googleAdsServices.setPersonalizedStatus(false); // tell the ads service to use non-personalized ads

                // ANALYTICS
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "nonTargetedAds");

                // switch to step 2, showing the message for this decision

                goToStep2(OrixoWormhole.myBundle.get(MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED.value));
            }
        });

        // Stores no consent status and loads no ads. The popup is hidden only when the current
        // screen is a StoreScreen. On GameScreen and MainMenuScreen it asks the screen to move to
        // the store, and on any other screen it only logs the event.
        payForApp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // ANALYTICS
                myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "payForAccess");

                // CLOSE GDPR to go to Store screen

                // if you're in the game, display the store
                if (myGame.getScreen() instanceof GameScreen) ((GameScreen) myGame.getScreen()).transitionToStore();
                // if you were already in the store Window, then simply close GDPR popup
                else if (myGame.getScreen() instanceof StoreScreen) hide(false);
                    // if you're in the Main Menu Screen, it calls transitionToStore on itself
                else if (myGame.getScreen() instanceof MainMenuScreen) ((MainMenuScreen) myGame.getScreen()).transitionToStore();


            }
        });

        // Opens the privacy policy outside the game through the platform's URI handler. The
        // consent status is left unchanged.
        privacyPolicyLabel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://www.studio.example/privacy-policy");
            }
        });

    }

    /**
     * Builds step 2 with an empty message. The text is filled in by goToStep2 for whichever choice
     * was made.
     */
    private void initializeTable2Content(){

        /*
         *  in this order:
         *   Title
         *   Message (depends on step A, B or C)
         *   Button Close Popup
         */

        // TITLE
        titleStep2 = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_TITLE.value), labelStyleMedium);
        this.titleStep2.setFontScale(fontScaleDefault);
        titleStep2.setTouchable(Touchable.disabled);

        // MESSAGE (PERSONALIZED ADS)
        messageStep2 = new Label("", labelStyleSmall);
        messageStep2.setTouchable(Touchable.disabled);
        messageStep2.setFontScale(fontScaleDefault);
        messageStep2.setWrap(true);
        messageStep2.setAlignment(Align.center);

        // BUTTON CLOSE POPUP
        this.close = new TextButton(OrixoWormhole.myBundle.get(MyBundle.CLOSE.value), textButtonStyle);
        // Pads the label inside the button, so the button is 100 wider than its text.
        close.getLabelCell().pad(0, 50, 0, 50); // top left bottom right

        // insert title
        Cell cell = tableStep2.add(titleStep2);
        cell.padBottom(50);
        cell.padTop(100);

        tableStep2.row();

        // insert message (we'll adjust the message depending on the GDPR choice)
        Cell cell1 = tableStep2.add(messageStep2);
        cell1.expandX();
        // careful the order matters, it expands you first, but then you need to actually using prefWidth to extend
        // the actual text to that width
        cell1.prefWidth(tableStep2.getWidth());
        cell1.pad(0, 50, 100, 50); // top left bottom right

        tableStep2.row();

        // button close popup
        tableStep2.add(close).padBottom(100);

        tableStep2.pack();

        // close popup action
        this.close.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {

                ((BaseScreen) myGame.getScreen()).playSoundClick(); // sound effect

                // CLOSE GDPR
                hide(false);
            }
        });

    }

    /**
     * clearChildren drops whichever step table is showing. pack must come before refreshPosition,
     * so the position is worked out from the new size.
     */
    private void goToStep1(){
        clearChildren();
        this.add(tableStep1);
        pack();

        refreshPosition();
    }

    /**
     * Each call also starts loading interstitial, banner and rewarded ads. Call it only after the
     * consent status and ad personalization have been set, or the requests use the previous value.
     */
    public void goToStep2(String message){
        // set the message depending on the decision
        messageStep2.setText(message);
        // display the good layout (tableStep1 or tableStep2)
        clearChildren();
        // Re-packed because the message text, and so the wrapped height, changes with each choice.
        this.add(tableStep2);
        pack();

        // after the user made their choice, we can now start making ad request
        // because we can hereby send an ad request constituted by the correct personalized ads value

        refreshPosition();

        // ADS LOADING
        myGame.tryToLoadInterstitialAds();
        myGame.tryToLoadBannerAds();
        myGame.tryToShowBannerAds();
        myGame.tryToLoadRewardedAds();
    }

    @Override
    public void display(boolean instant) {
        // Always resets to step 1, so reopening the popup after a choice starts the consent flow
        // over.
        goToStep1();
        super.display(instant);
    }




}
