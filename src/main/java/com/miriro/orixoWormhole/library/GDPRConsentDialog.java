/*
 * Full-screen modal dialog that asks the player how ads may be served and records the answer. Step
 * one shows a title, intro text, a privacy-policy link and three choices. The two ad choices store
 * a consent status in preferences, set the ad service's personalization flag, log an analytics
 * event and swap in step two, while the pay choice routes toward the store. Step two shows the
 * decision message with a close button. The constructor builds both tables hidden and untouchable;
 * display resets to step one and fades in, hide fades out, and isShown tracks which of the two was
 * last called.
 */
package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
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

public class GDPRConsentDialog extends AbstractPopUp{
    OrixoWormhole game;
    /**
     * Scale applied to both titles, the step-two message and the step-one texts and button labels.
     */
    private float fontScale = 0.8f;

    TextButton.TextButtonStyle textButtonStyle;
    Label.LabelStyle labelStyleMedium, labelStyleSmall, labelStyleSmallLink;

    /**
     * At most one of these is the window's child at a time, because goToStep1 and goToStep2 clear
     * the children before adding their table.
     */
    Table tableStep1, tableStep2;

    Label titleStep2, messageStep2;
    TextButton close;

    /**
     * Logical shown state, set at once by display and hide rather than when their fades finish.
     */
    private boolean isShown = false;

    public GDPRConsentDialog(OrixoWormhole game, Stage stage) {
        super(game);

        this.game = game;
        // Modal, fixed and sized to the stage, so the tinted window covers the whole stage and
        // blocks input to actors behind it.
        setModal(true);
        setMovable(false);
        setResizable(false);
        setWidth(stage.getWidth());
        setHeight(stage.getHeight());

        // Order matters: the tables' widths come from this window's width set just above, and both
        // content builders use the tables and styles made here. For a 1080-wide stage each table
        // is 918 wide.
        initializeTablesAndStyles();
        initializeTable1Content();
        initializeTable2Content();

        // Starts fully transparent, untouchable and invisible; display reverses all three.
        addAction(Actions.alpha(0));
        setTouchable(Touchable.disabled);
        setVisible(false);
    }


    private void initializeTablesAndStyles() {
        tableStep1 = new Table();
        tableStep1.setWidth(getWidth()*0.85f);
        tableStep1.setOrigin(Align.center);
        tableStep1.align(Align.center);

        tableStep2 = new Table();
        tableStep2.setWidth(getWidth()*0.85f);
        tableStep2.setOrigin(Align.center);
        tableStep2.align(Align.center);

        // Both backgrounds tint the same white unit pixel with the dialog background color.
        tableStep1.setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND));
        tableStep2.setBackground(new TextureRegionDrawable(new TextureRegion(game.assets.unitPixelTextureWhite)).tint(Utils.POP_UP_DIALOG_BACKGROUND));

        labelStyleMedium = new Label.LabelStyle();
        labelStyleMedium.font = game.mediumFont;
        labelStyleMedium.fontColor = Utils.WHITE;

        labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = game.smallFont;
        labelStyleSmall.fontColor = Utils.WHITE;

        labelStyleSmallLink = new Label.LabelStyle();
        labelStyleSmallLink.font = game.smallFont;
        labelStyleSmallLink.fontColor = Utils.HYPERLINK_COLOR;

        // One button texture serves both states: tinted WHITE when up and WHITE_OPACITY_60 when
        // pressed, with the font color following the same pair.
        TextureRegionDrawable buttonBackGround = new TextureRegionDrawable(new TextureRegion(game.assets.storeButtonTexture));

        textButtonStyle = new TextButton.TextButtonStyle();
        textButtonStyle.up = buttonBackGround.tint(Utils.WHITE);
        textButtonStyle.down = buttonBackGround.tint(Utils.WHITE_OPACITY_60);
        textButtonStyle.font = game.smallFont;
        textButtonStyle.fontColor = Utils.WHITE;
        textButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;
    }

    private void initializeTable1Content() {
        // Prints the stored consent status to standard output each time a dialog is built.
        System.out.println("CURRENT CONSENT: "+game.preferences.getGdprConsentStatus());

        Label title = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_TITLE.value), labelStyleMedium);
        title.setFontScale(fontScale);
        title.setTouchable(Touchable.disabled);

        Label introMessage = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_INTRO_MESSAGE.value), labelStyleSmall);
        introMessage.setFontScale(fontScale);
        introMessage.setTouchable(Touchable.disabled);
        introMessage.setWrap(true);

        Label privacyPolicyLink = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_PRIVACY_POLICY_LINK.value), labelStyleSmallLink);
        privacyPolicyLink.setWrap(true);
        privacyPolicyLink.setFontScale(fontScale);

        TextButton targetedAds = new TextButton(OrixoWormhole.myBundle.get(MyBundle.GDPR_CONSENT_TARGETED_ADS.value), textButtonStyle);
        TextButton nonTargetedAds  = new TextButton(OrixoWormhole.myBundle.get(MyBundle.GDPR_CONSENT_NON_TARGETED_ADS.value), textButtonStyle);
        TextButton payForApp  = new TextButton(OrixoWormhole.myBundle.get(MyBundle.GDPR_PAY_FOR_APP.value), textButtonStyle);
        targetedAds.getLabel().setFontScale(fontScale);
        nonTargetedAds.getLabel().setFontScale(fontScale);
        payForApp.getLabel().setFontScale(fontScale);
        // Fifty units of left and right padding keep each button's text away from its edges.
        targetedAds.getLabelCell().pad(0, 50, 0, 50);
        nonTargetedAds.getLabelCell().pad(0, 50, 0, 50);
        payForApp.getLabelCell().pad(0, 50, 0, 50);

        tableStep1.add(title).padBottom(50).padTop(100);
        tableStep1.row();
        // Wrapped labels need a preferred width to lay out, so the intro and link take the full
        // table width, with fifty units of padding on each side.
        tableStep1.add(introMessage).expandX().prefWidth(tableStep1.getWidth()).pad(0,50,50,50);
        tableStep1.row();
        tableStep1.add(privacyPolicyLink).expandX().prefWidth(tableStep1.getWidth()).pad(0,50,100,50);
        tableStep1.row();
        tableStep1.add(targetedAds).padBottom(25);
        tableStep1.row();
        tableStep1.add(nonTargetedAds).padBottom(25);
        tableStep1.row();
        tableStep1.add(payForApp).padBottom(100);

        // Each ad choice plays the click sound, which requires the current screen to be a
        // BaseScreen. It then saves its consent status, sets the ad personalization flag to match,
        // logs which button was pressed and moves to step two with its own message.
        targetedAds.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen)game.getScreen()).playSoundClick();
                game.preferences.setGdprConsentStatus(GDPRStatus.CONSENT_TARGETED.value);
                game.googleAdsServices.setPersonalizedStatus(true);
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "targetedAds");
                // Consent and personalization are stored before goToStep2 triggers its ad loading
                // calls.
                goToStep2(OrixoWormhole.myBundle.get(MyBundle.GDPR_DECISION_MESSAGE_TARGETED.value));
            }
        });
        nonTargetedAds.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen)game.getScreen()).playSoundClick();
                game.preferences.setGdprConsentStatus(GDPRStatus.CONSENT_UNTARGETED.value);
                game.googleAdsServices.setPersonalizedStatus(false);
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "nonTargetedAds");
                goToStep2(OrixoWormhole.myBundle.get(MyBundle.GDPR_DECISION_MESSAGE_NON_TARGETED.value));
            }
        });
        // Logs the choice without saving any consent, then routes by current screen: from the game
        // or main menu it transitions to the store, on the store screen it only hides the dialog,
        // and on any other screen nothing further happens.
        payForApp.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.GDPR_POPUP_EVENT.value, "payForAccess");

                if(game.getScreen() instanceof GameScreen){
                    ((GameScreen) game.getScreen()).transitionToStore();
                } else if (game.getScreen() instanceof StoreScreen){
                    hide();
                } else if (game.getScreen() instanceof MainMenuScreen){
                    ((MainMenuScreen) game.getScreen()).transitionToStore();
                }
            }
        });
        privacyPolicyLink.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the privacy policy page through the platform's URI handler.
                Gdx.net.openURI("https://www.developer.example/privacy-policy");
            }
        });
    }

    private void initializeTable2Content(){
        titleStep2 = new Label(OrixoWormhole.myBundle.get(MyBundle.GDPR_TITLE.value), labelStyleMedium);
        titleStep2.setFontScale(fontScale);
        titleStep2.setTouchable(Touchable.disabled);

        // Starts empty; goToStep2 fills it with the message for the chosen option.
        messageStep2 = new Label("", labelStyleSmall);
        messageStep2.setTouchable(Touchable.disabled);
        messageStep2.setWrap(true);
        messageStep2.setFontScale(fontScale);
        messageStep2.setAlignment(Align.center);

        close = new TextButton(OrixoWormhole.myBundle.get(MyBundle.CLOSE.value), textButtonStyle);
        close.getLabelCell().pad(0, 50, 0, 50);

        tableStep2.add(titleStep2).padBottom(50).padTop(100);
        tableStep2.row();
        tableStep2.add(messageStep2).expandX().prefWidth(tableStep2.getWidth()).pad(0,50,100,50);
        tableStep2.row();
        tableStep2.add(close).padBottom(100);

        // Closing plays the click sound and fades the dialog out; the consent was already stored
        // when step two was entered.
        close.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                ((BaseScreen)game.getScreen()).playSoundClick();
                hide();
            }
        });
    }





    /**
     * Clearing children first drops step two if it was left in place by an earlier display.
     */
    private void goToStep1(){
        clearChildren();
        add(tableStep1);
    }
    /**
     * Sets the message, swaps step two in for whatever content was present, then asks the game to
     * load interstitial, banner and rewarded ads and to show the banner. Being public, it can also
     * be called from outside the dialog.
     */
    public void goToStep2(String message){
        messageStep2.setText(message);

        clearChildren();
        add(tableStep2);

        game.tryToLoadInterstitialAds();
        game.tryToLoadBannerAds();
        game.tryToShowBannerAds();
        game.tryToLoadRewardedAds();
    }


    public void display() {

        // Every display restarts at step one, so a dialog reopened after a choice shows the three
        // options again.
        goToStep1();

        setTouchable(Touchable.enabled);
        setVisible(true);
        addAction(Actions.fadeIn(0.2f));
        isShown = true;
    }

    /**
     * Touch is cut off at once, so no button fires during the 0.2-second fade.
     */
    public void hide(){
        setTouchable(Touchable.disabled);
        // Hidden once the fade-out has run, so the fade shows.
        addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
        isShown = false;
    }

    public boolean isShown() {
        return isShown;
    }

}
