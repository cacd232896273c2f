/*
 * Builds a popup that offers the player a route to the store or a way to dismiss it, and logs each
 * choice as an analytics event under the same event name. The constructor lays out a title, a
 * wrapped message and two buttons in rows, packs the window and leaves it hidden, so other code
 * must call display to show it. The store button casts the current screen to GameScreen, so it
 * must only be clicked while a game screen is showing.
 */
package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.orixoWormhole.OrixoWormhole;
import com.miriro.orixoWormhole.enums.MyBundle;
import com.miriro.orixoWormhole.screens.BaseScreen;
import com.miriro.orixoWormhole.screens.GameScreen;
import com.miriro.orixoWormhole.utils.Utils;
import com.miriro.orixoWormhole.utils.services.FirebaseServices;

public class RemoveAdsWindow extends AbstractWindow {
	
	private Label title;
	private Label message;
	
	private TextButton store;
	private TextButton close;
	
	public static int TOTAL_LEVEL_COMPLETE_COUNT_THRESHOLD_TO_SHOW = 20;
	
	public RemoveAdsWindow(final OrixoWormhole myGame, Stage stage) {

		super(myGame, stage, true);
		
		this.myGame = myGame;
		
		Label.LabelStyle mediumLabelStyle = new Label.LabelStyle();
    	mediumLabelStyle.font = myGame.mediumFont;
    	mediumLabelStyle.fontColor = Utils.WHITE;
    	
    	Label.LabelStyle smallLabelStyle = new Label.LabelStyle();
    	smallLabelStyle.font = myGame.smallFont;
    	smallLabelStyle.fontColor = Utils.WHITE;
		
		// TITLE
		title = new Label(OrixoWormhole.myBundle.get(MyBundle.REMOVE_ADS_POP_UP_TITLE.value), mediumLabelStyle);
		title.setTouchable(Touchable.disabled); // so that when you click on the title, it clicks under it
		// Wrapping lets a long localized title break over lines; it gets its width from the cell's
		// prefWidth set below.
		title.setWrap(true);
		title.setAlignment(Align.center);
		title.setFontScale(.8f);
		
		// MESSAGE
		message = new Label(OrixoWormhole.myBundle.get(MyBundle.REMOVE_ADS_POP_UP_MESSAGE.value), smallLabelStyle);
		message.setTouchable(Touchable.disabled); //idem than title
		message.setWrap(true);
		message.setAlignment(Align.center);
		
		TextureRegionDrawable buttonSkin = new TextureRegionDrawable(new TextureRegion( myGame.assets.levelPackButtonTexture));
		TextButtonStyle levelPackButtonStyle = new TextButtonStyle();
		levelPackButtonStyle.up = buttonSkin.tint(Utils.WHITE);
		levelPackButtonStyle.down = buttonSkin.tint(Utils.WHITE_OPACITY_60);
		levelPackButtonStyle.font = myGame.smallFont;
		levelPackButtonStyle.fontColor = Utils.WHITE;
		levelPackButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;
		
		// Both buttons share one style: full white when up, 60% opacity for both skin and text
		// while pressed.
		store = new AbstractPopUpButton(OrixoWormhole.myBundle.get(MyBundle.STORE_LABEL.value), levelPackButtonStyle);
		close = new AbstractPopUpButton(OrixoWormhole.myBundle.get(MyBundle.CLOSE.value), levelPackButtonStyle);
		
		store.addListener(new ClickListener(){
			@Override
	        public void clicked(InputEvent event, float x, float y) {
				// Logged before the screen switch, so the event is recorded even though the window
				// goes away straight after.
				myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "remove");
	        	((GameScreen) myGame.getScreen()).transitionToStore();
	        	// Hidden with the instant flag because the store transition is already taking
	        	// over. The close button passes false instead.
	        	hide(true);
	        }
		});
		
		close.addListener(new ClickListener(){
			@Override
	        public void clicked(InputEvent event, float x, float y) {
				myGame.firebaseServices.logSingleStringParamEvent(FirebaseServices.AnalyticsEvents.REMOVE_ADS_POPUP_EVENT.value, "close");
	        	((BaseScreen) myGame.getScreen()).playSoundClick();
	        	hide(false);
	        }
		});
		
		// insert title
		Cell cell = add(title);
		cell.expandX();
		// careful the order matters, it expands you first, but then you need to actually using prefWidth to extend
		// the actual text to that width
		cell.prefWidth(getWidth());
		cell.pad(80, 50, 0, 50); // top left bottom right
		
		row();
		// insert message
		Cell cell1 = add(message);
		cell1.expandX();
		// The width is the window's width before pack; the 50-unit side pads sit inside it, so the
		// wrapped text is narrower than the window.
		cell1.prefWidth(getWidth());
		cell1.pad(60, 50, 50, 50); // top left bottom right

		row();
		
		// the pads allow us to create more space between the elements
		add(store).padBottom(25);
		
		row();
		
		add(close).padBottom(80);
		
		// Sizes the window to fit its rows, which refreshes the width that later layout reads.
		pack();
		
		// by default not displayed
		hide(true);
		
	}

}
