package com.miriro.orixoWormhole.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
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
import com.miriro.orixoWormhole.enums.RateMeStatus;
import com.miriro.orixoWormhole.screens.BaseScreen;
import com.miriro.orixoWormhole.utils.Utils;

/**
 * Rating prompt with three choices. Each choice stores a RateMeStatus and hides the window.
 */
public class RateMeWindow extends AbstractWindow {
	
	private Label title;
	private Label message;
	
	private TextButton rateMe;
	private TextButton maybeLater;
	private TextButton never;
	
	public RateMeWindow(final OrixoWormhole myGame, Stage stage) {

		super(myGame, stage, false);
		
		Label.LabelStyle mediumLabelStyle = new Label.LabelStyle();
    	mediumLabelStyle.font = myGame.mediumFont;
    	mediumLabelStyle.fontColor = Utils.WHITE;
    	
    	Label.LabelStyle smallLabelStyle = new Label.LabelStyle();
    	smallLabelStyle.font = myGame.smallFont;
    	smallLabelStyle.fontColor = Utils.WHITE;

		title = new Label(OrixoWormhole.myBundle.get(MyBundle.RATE_ME_TITLE.value), mediumLabelStyle);
		// Font scale 0.7 matches the GDPR title, while the message keeps its full size.
		title.setTouchable(Touchable.disabled); // so that when you click on the title, it clicks under it
		title.setAlignment(Align.center);
		title.setFontScale(0.7f);

		message = new Label(OrixoWormhole.myBundle.get(MyBundle.RATE_ME_MESSAGE.value), smallLabelStyle);
		message.setTouchable(Touchable.disabled);
		message.setWrap(true);
		message.setAlignment(Align.center);
		
		
		TextureRegionDrawable buttonSkin = new TextureRegionDrawable(new TextureRegion( myGame.assets.levelPackButtonTexture));
		TextButtonStyle levelPackButtonStyle = new TextButtonStyle();
		levelPackButtonStyle.up = buttonSkin.tint(Utils.WHITE);
		levelPackButtonStyle.down = buttonSkin.tint(Utils.WHITE_OPACITY_60);
		levelPackButtonStyle.font = myGame.smallFont;
		levelPackButtonStyle.fontColor = Utils.WHITE;
		levelPackButtonStyle.downFontColor = Utils.WHITE_OPACITY_60;
		
		TextureRegionDrawable gameTextureButton = new TextureRegionDrawable(new TextureRegion( myGame.assets.unitPixelTextureWhite));
		
		rateMe = new AbstractPopUpButton(OrixoWormhole.myBundle.get(MyBundle.RATE_NOW_OPTION.value), levelPackButtonStyle);
		maybeLater = new AbstractPopUpButton(OrixoWormhole.myBundle.get(MyBundle.RATE_LATER_OPTION.value), levelPackButtonStyle);
		never = new AbstractPopUpButton(OrixoWormhole.myBundle.get(MyBundle.RATE_NEVER_OPTION.value), levelPackButtonStyle);
		
		rateMe.addListener(new ClickListener(){
			@Override
	        public void clicked(InputEvent event, float x, float y) {
	        	
	        	 // Only Android and iOS open a store page. On any other platform the status is
	        	 // still recorded as RATED.
	        	 if(Gdx.app.getType().equals(Application.ApplicationType.Android)){
	        		 Gdx.net.openURI("http://play.google.com/store/apps/details?id=APP_PACKAGE_ID");
	        	 }
	        	 else if(Gdx.app.getType().equals(Application.ApplicationType.iOS)){
					 Gdx.net.openURI("https://itunes.apple.com/app/idAPP_STORE_ID");
	        	 }
	        	 ((BaseScreen) myGame.getScreen()).playSoundClick();
	        	// be sure to write down the rateMeStatus to rated to avoid this pop up again
	        	myGame.preferences.setRateMeStatus(RateMeStatus.RATED.value);
	        	hide(false);
	        }
		});
		
		// The click sound and the LATER status both come from maybeLaterAction.
		maybeLater.addListener(new ClickListener(){
			@Override
	        public void clicked(InputEvent event, float x, float y) {
	        	maybeLaterAction();
	        	hide(false);
	        }
		});
		
		never.addListener(new ClickListener(){
			@Override
	        public void clicked(InputEvent event, float x, float y) {
	        	((BaseScreen) myGame.getScreen()).playSoundClick();
	        	
	        	// be sure to write down the rateMeStatus to never to avoid this pop up again
	        	myGame.preferences.setRateMeStatus(RateMeStatus.NEVER.value);
	        	hide(false);
	        }
		});
		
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
		cell1.prefWidth(getWidth());
		// The wrapped message depends on this prefWidth for its line length. Padding is 50 on each
		// side.
		cell1.pad(60, 50, 50, 50); // top left bottom right

		row();
		
		// the pads allow us to create more space between the elements
		add(rateMe).padBottom(25);
		row();
		add(maybeLater).padBottom(25);
		row();
		add(never).padBottom(80);
		
		pack();
		
		// by default not displayed
		hide(true);
		
	}
	
	/**
	 * True only when the stored required count is above 60. A count of exactly 60 returns false.
	 */
	public boolean hasExceededPopUpCount(){
		
		return myGame.preferences.getRateMeRequiredLevelCompleteCountToDisplay() > 60;
		
	}
	
	/**
	 * Public, so the same LATER handling can be run without clicking the button. It does not hide
	 * the window itself.
	 */
	public void maybeLaterAction(){
		((BaseScreen) myGame.getScreen()).playSoundClick();
    	// be sure to write down the rateMeStatus to "later" to avoid this pop up again
    	myGame.preferences.setRateMeStatus(RateMeStatus.LATER.value);
	}
	

	@Override
	public void display(boolean instant) {
		// The flag is set after showing and is never cleared here, so it stays true for the rest
		// of the session.
		super.display(instant);
		myGame.rateMeShownOnceDuringSession = true;
	}
	

}
