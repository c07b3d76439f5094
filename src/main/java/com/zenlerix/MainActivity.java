/*
 * The main menu of a quiz game. It adds endless, time and leaderboard buttons to a central
 * container according to boolean resources, and it may add an unlock-more-questions tab there too.
 * It shows the coin balance and a daily reward countdown, and it opens shop, username and
 * leaderboard dialogs. Coins and the unlock status are read from PreferencesManager under
 * "coinsEarnedValue" and "unlockAllQuestionsValue" each time they are needed, so every callback
 * shows the stored value. DRManager drives the countdown through onTimeTick and onTimeFinish, game
 * center results arrive through onRegisterFinish and onChangeUsernameFinish, and native, takeover
 * and rewarded ads arrive through CMSMain callbacks overridden from MasterActivity.
 */
package com.zenlerix;

import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cms.CMSMain;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.drmanager.helpers.DRManager;
import com.drmanager.helpers.DRObserver;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlerix.customComponents.LeaderboardDialog;
import com.zenlerix.customComponents.ShopDialog;
import com.zenlerix.customComponents.UsernameDialog;
import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.LoadingManagerNEW;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.helpers.WGCenter;
import com.zenlerix.parsers.QuestionsParser;
import com.webelinxgamecenter.WebelinxGameCenter;
import com.webelinxgamecenter.models.WBGCUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MainActivity extends MasterActivity implements DRObserver, WebelinxGameCenter.WebelinxGameCenterInterface,PreferencesManager.ICoinsListener,ShopDialog.IQuestionsListener {
	/**
	 * Loaded in onCreate from the bundled font asset before initColors and the tab styling use it;
	 * being static, it is shared by every instance of this activity.
	 */
	public static Typeface typeface;
	/**
	 * Each of these buttons is created in code. The endless and time buttons exist only when their
	 * boolean resource is true, so each may stay null.
	 */
	ImageView endlessImageView,timeImageView,leaderboardImageView;
	private LinearLayout dailyRewardContainer, centralContainer;
	private RelativeLayout nativeContainer;
	private CMSAutoResizeTextView timeLeft, coinsForDailyReward, coinsEarned;
	private ImageView sound, music;
	TextView privacyPolicyTextView;
	/**
	 * Inflated only on the first window focus, and only when questions are still locked and
	 * buyMoreQuestions is true. Otherwise it stays null, which is why most uses check it first.
	 */
	private View tabAddMoreQuestions;
	boolean canClickOnTabAddMoreQuestions;// sprecava dvostruki klik
	/**
	 * True while a native ad sits in nativeContainer; showNativeAd does nothing until
	 * removeNativeAd clears it.
	 */
	boolean  nativeShowed=false;
	/**
	 * Set true at the end of onCreate and false when the trim callback reports that the UI is
	 * hidden.
	 */
	boolean isAppOpened=false;
	/**
	 * Shared guard for the username, shop and leaderboard dialogs: each opener returns at once
	 * while it is set, and the mode buttons and the back key check it too. Each dialog's dismiss
	 * listener clears it.
	 */
	boolean isDialogShown = false;

	/**
	 * Handles the OK button of the mode warning in onCreate; the AlertDialog already closes itself
	 * on a button click, so nothing else is needed.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};
	/**
	 * Lets onWindowFocusChanged build the unlock tab only once, even though focus changes many
	 * times.
	 */
	boolean firstInit = true;
	/**
	 * Set when a mode button starts a game and cleared in onResume, so a second tap before this
	 * screen returns cannot launch a second game activity.
	 */
	boolean isOnePicked = false;
	int dailyRewardCoins;
	ShopDialog sp;
	/**
	 * Dispatches on the Integer tag each central button carries, one of the Constants mode values.
	 * A view with a non-Integer or missing tag would fail the cast or the unboxing.
	 */
	View.OnClickListener clickOnCenterElements = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int type = (int) v.getTag();
			switch (type){
				// The unlock price is deducted from the stored balance before the unlock. For
				// example, if getMoreQuestions were 100 and the balance 120, 20 is stored and
				// shown; with a balance of 90, only the toast appears and nothing changes.
				case Constants.MORE_QUESTIONS:
					SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
					int coinsEarnedFromApplication = PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0);
					if (coinsEarnedFromApplication >= getResources().getInteger(R.integer.getMoreQuestions)) {
						PreferencesManager.getInstance(getApplicationContext()).setIntValue("coinsEarnedValue", coinsEarnedFromApplication - getResources().getInteger(R.integer.getMoreQuestions));
						coinsEarned.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
						Constants.getInstance().unlockAllQuestions(getApplicationContext());
						tabAddMoreQuestions.setVisibility(View.GONE);
					} else {
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_enough_coins_message), Toast.LENGTH_SHORT).show();
					}
					break;
				case Constants.TIME_MODE:
					// Both flags must be clear, so a game cannot start while a dialog is open or
					// after a game was already picked.
					if(!isOnePicked && !isDialogShown) {
						isOnePicked = true;
						Constants.getInstance().SELECTED_MODE = Constants.TIME_MODE;
						startActivity(new Intent(MainActivity.this, PlayTimeModeActivity.class));
						SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
						UIApplication.isPause=false;
					}
					break;
				case Constants.ENDLESS_MODE:
					if(!isOnePicked && !isDialogShown) {
						isOnePicked = true;
						Constants.getInstance().SELECTED_MODE = Constants.ENDLESS_MODE;
						startActivity(new Intent(MainActivity.this, PlayEndlessModeActivity.class));
						SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
						UIApplication.isPause=false;
					}
					break;
				case Constants.LEADERBOARD:
					SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_enter);
					// "Guest" is the default when no username is stored. Such a user registers
					// first, and onRegisterFinish then opens the leaderboard if registration
					// succeeds.
					if(PreferencesManager.getInstance(getApplicationContext()).getStringValue("usernameValue","Guest").equals("Guest")){
						openUernameDialog();
					}else{
						if(isNetworkAvailable(getApplicationContext())){
							openLeaderboard();
						}else{
							Toast.makeText(MainActivity.this,getString(R.string.registerUserError),Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	UsernameDialog usernameDialog;

	/**
	 * Must run after setContentView, because it looks up views in the inflated layout. It also
	 * wires their handlers and sets the sound and music icons from the stored settings.
	 */
	private void findViews() {
		dailyRewardContainer = findViewById(R.id.dailyRewardContainer);
		// The platform click sound is turned off, because openShopDialog plays its own popup
		// sound.
		dailyRewardContainer.setSoundEffectsEnabled(false);
		dailyRewardContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShopDialog();
			}
		});
		timeLeft = findViewById(R.id.timeLeft);
		coinsForDailyReward = findViewById(R.id.coinsForDailyReward);
		coinsEarned = findViewById(R.id.coinsEarned);
		LinearLayout coinsEarnedContainer = findViewById(R.id.coinsEarnedContainer);
		coinsEarnedContainer.setSoundEffectsEnabled(false);
		coinsEarnedContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShopDialog();
			}
		});
		centralContainer= findViewById(R.id.centralContainer);
		nativeContainer= findViewById(R.id.nativeContainer);
		music = findViewById(R.id.music);
		sound = findViewById(R.id.sound);
		sound.setSoundEffectsEnabled(false);

		boolean musicValue = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isMusicOnValue", true);
		music.setSoundEffectsEnabled(false);
		// The drawable name is built as "music_on" or "music_off" and resolved by name, so those
		// drawables must exist under exactly these names.
		music.setImageResource(getResources().getIdentifier("music" + "_" + (musicValue ? "on" : "off"), "drawable", getPackageName()));
		music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
				boolean musicValue = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isMusicOnValue", true);
				// The icon shows the state after the toggle, so it is picked from the opposite of
				// the value read before the preference is flipped.
				music.setImageResource(getResources().getIdentifier("music" + "_" + (musicValue ? "off" : "on"), "drawable", getPackageName()));
				if(musicValue){
					PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicOnValue",false);
					try{
						// Only the shared background player is stopped here; any exception it
						// throws is swallowed.
						UIApplication.mediaPlayer.stop();
					}catch (Exception e){
					}
				}else{
					PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isMusicOnValue",true);
					try {
						// A new player is created rather than restarting the old one, which is
						// released, because a MediaPlayer that has been stopped cannot start again
						// without being prepared. Errors from the shared player are ignored so a
						// tap never crashes the screen.
						if (!UIApplication.mediaPlayer.isPlaying()) {
							UIApplication.mediaPlayer.release();
							UIApplication.mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bg_music);
							UIApplication.mediaPlayer.setLooping(true);
							UIApplication.mediaPlayer.setVolume(100, 100);
							UIApplication.mediaPlayer.start();
						}
					}catch (Exception e){
					}
				}
			}
		});
		// The stored sound setting is pushed into SoundManager here, so effects follow it from the
		// first screen draw.
		boolean soundValue = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isSoundOnValue", true);
		sound.setImageResource(getResources().getIdentifier("sound" + "_" + (soundValue ? "on" : "off"), "drawable", getPackageName()));
		SoundManager.getInstance(getApplicationContext()).setSoundState(soundValue);
		sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean soundValue = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isSoundOnValue", true);
				// The icon, the SoundManager state and the stored preference are all switched to
				// the opposite of the value just read, keeping the three in step.
				sound.setImageResource(getResources().getIdentifier("sound" + "_" + (soundValue ? "off" : "on"), "drawable", getPackageName()));
				SoundManager.getInstance(getApplicationContext()).setSoundState(!soundValue);
				PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isSoundOnValue",!soundValue);
				SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
			}
		});
		// Read once from resources; the label text in onCreate reads the same integer again.
		dailyRewardCoins = getResources().getInteger(R.integer.dailyRewardCoins);
	}
	/**
	 * Order matters: questions are parsed into the shared Constants list first; a parse failure is
	 * only printed and the menu still opens. The coins listener is set before the views are found,
	 * and the font is loaded before initColors styles the labels.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		QuestionsParser parser = new QuestionsParser(getApplicationContext(), Constants.getInstance().questions);
		try {
			parser.loadQuestions();
		} catch (Exception e) {
			e.printStackTrace();
		}
		PreferencesManager.getInstance(getApplicationContext()).setMyListener(this);
		findViews();
		initSounds();
		typeface = Typeface.createFromAsset(getAssets(), "MyriadPro-Bold.otf");
		privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
		privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=getString(R.string.privacyPolicyURL);
				// An empty privacyPolicyURL resource leaves the link inert. A failed launch, such
				// as no app able to open the URL, is ignored.
				if (url.length() > 0) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
					}
				}
			}
		});

		// dailyRewardTime is stored in seconds and converted to milliseconds here; for example,
		// 3600 becomes 3,600,000.
		DRManager.getInstance().initDRManager(getApplicationContext(),0,getResources().getInteger(R.integer.dailyRewardTime)*1000,R.drawable.ic_launcher,getString(R.string.notification_title),getString(R.string.notification_message),getString(R.string.notification_message),0);
		coinsForDailyReward.setText(String.valueOf(getResources().getInteger(R.integer.dailyRewardCoins)));
		refreshMainActivity();
		// Buttons are appended in a fixed order (endless, time, leaderboard), and the unlock tab
		// is added later on first focus, so it always comes last.
		if(getResources().getBoolean(R.bool.endlessMode)) {
			endlessImageView = new ImageView(this);
			endlessImageView.setImageResource(getResources().getIdentifier("endless_mode_btn", "drawable", getPackageName()));
			// Vertical padding is 8 units scaled by the shared scale factor; with a scale of 2
			// that is 16 pixels top and bottom.
			endlessImageView.setPadding(0, (int) (8 * UIApplication.scale), 0, (int) (8 * UIApplication.scale));
			centralContainer.addView(endlessImageView);
			endlessImageView.setTag(Constants.ENDLESS_MODE);
			endlessImageView.setSoundEffectsEnabled(false);
			endlessImageView.setOnClickListener(clickOnCenterElements);
		}
		if(getResources().getBoolean(R.bool.timeMode)) {
			timeImageView = new ImageView(this);
			timeImageView.setImageResource(getResources().getIdentifier("time_mode_btn", "drawable", getPackageName()));
			timeImageView.setPadding(0, (int) (8 * UIApplication.scale), 0, (int) (8 * UIApplication.scale));
			centralContainer.addView(timeImageView);
			timeImageView.setTag(Constants.TIME_MODE);
			timeImageView.setSoundEffectsEnabled(false);
			timeImageView.setOnClickListener(clickOnCenterElements);
		}
		// Shows an alert only when both mode flags are off and checkFromGooglePlay returns false.
		if(!getResources().getBoolean(R.bool.endlessMode) && !getResources().getBoolean(R.bool.timeMode) && !CMSHelperFunctions.checkFromGooglePlay(getApplicationContext()) ){
			new AlertDialog.Builder(this)
					.setMessage("I ENDLESS MOD I TIME MOD SU ISKLJUCENI !!!")
					.setNeutralButton("OK",dialogClickListener)
					.show();
		}
		leaderboardImageView = new ImageView(this);
		leaderboardImageView.setImageResource(getResources().getIdentifier("leaderboard_btn", "drawable", getPackageName()));
		leaderboardImageView.setPadding(0, (int) (8 * UIApplication.scale), 0, (int) (8 * UIApplication.scale));
		centralContainer.addView(leaderboardImageView);
		leaderboardImageView.setTag(Constants.LEADERBOARD);
		leaderboardImageView.setOnClickListener(clickOnCenterElements);

		// This activity becomes the game center listener here, and again in onResume.
		WGCenter.getInstance(this).getWbgcWorker().setListener(this);

		// If the reward can already be collected, the collect image is shown and the countdown
		// hidden. setBackgroundResource stays true, so a later tick switches back to the countdown
		// image.
		if (DRManager.getInstance().isDailyRewardAvailable(getApplicationContext())) {
			dailyRewardContainer.setBackgroundResource(getResources().getIdentifier("daily_reward_collect", "drawable", getPackageName()));
			timeLeft.setVisibility(View.GONE);
			setBackgroundResource = true;
		}
		initColors();
		// TRIM_MEMORY_UI_HIDDEN is reported when the app's whole UI leaves the screen. Music is
		// paused then, rather than on this activity's own onPause.
		trimMemoryCallbacks = new ComponentCallbacks2() {
			@Override
			public void onConfigurationChanged(Configuration newConfig) {

			}
			@Override
			public void onLowMemory() {

			}
			@Override
			public void onTrimMemory(int level) {
				if(level==TRIM_MEMORY_UI_HIDDEN){
					musicOnPause();
					isAppOpened=false;
				}

			}
		};
		registerComponentCallbacks(trimMemoryCallbacks);
		isAppOpened = true;
	}

	// Registered in onCreate and unregistered in onDestroy, so a finished menu is not kept by the
	// app's list of callbacks.
	ComponentCallbacks2 trimMemoryCallbacks;

	@Override
	protected void onDestroy() {
		unregisterComponentCallbacks(trimMemoryCallbacks);
		super.onDestroy();
	}

	/**
	 * True means the container shows the collect image. The first onTimeTick swaps in the
	 * countdown image once and clears it, so later ticks only update the text.
	 */
	boolean setBackgroundResource = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (firstInit) {
			firstInit = false;
			// The tab appears only while questions are locked and the buyMoreQuestions resource
			// allows selling them.
			if (!PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("unlockAllQuestionsValue", false) && getResources().getBoolean(R.bool.buyMoreQuestions)) {
				canClickOnTabAddMoreQuestions = true;
				tabAddMoreQuestions = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_tab_add_more_questions, null);
				tabAddMoreQuestions.setBackgroundResource(getResources().getIdentifier("get_more_questions_btn", "drawable", getPackageName()));
				// On screens over 6 and up to 9 inches the width is cut by 10%. For example, with
				// scale 2 and 7 inches the size is 275*2*0.9 = 495 by 128 pixels; at 5 inches it
				// is 550 by 128.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (275 * UIApplication.scale*(UIApplication.inches>6 && UIApplication.inches<=9 ? .9f : 1)), (int) (64 * UIApplication.scale));
				lp.gravity = Gravity.CENTER;
				tabAddMoreQuestions.setLayoutParams(lp);
				// Vertical padding follows the same size band: 11 scaled units in that band, 8
				// otherwise.
				tabAddMoreQuestions.setPadding(0, (int) ((UIApplication.inches > 6 && UIApplication.inches <= 9 ? 11 : 8) * UIApplication.scale), 0, (int) ((UIApplication.inches>6 && UIApplication.inches<=9 ? 11 : 8) * UIApplication.scale));
				tabAddMoreQuestions.setTag(Constants.MORE_QUESTIONS);
				tabAddMoreQuestions.setSoundEffectsEnabled(false);
				((TextView) tabAddMoreQuestions.findViewById(R.id.coinsNeededTextView)).setTypeface(typeface);
				((TextView) tabAddMoreQuestions.findViewById(R.id.coinsNeededTextView)).setTextColor(ContextCompat.getColor(this,R.color.shopRewardForVideoColor));
				centralContainer.addView(tabAddMoreQuestions);
				tabAddMoreQuestions.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rechecks the stored unlock flag as well, since the shop dialog can
						// unlock questions while the tab is still on screen.
						if (canClickOnTabAddMoreQuestions && !PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("unlockAllQuestionsValue", false)) {
							// The flag is cleared for the length of the handler and set again at
							// its end.
							canClickOnTabAddMoreQuestions = false;
							int coinsEarnedFromApplication = PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0);
							// Same deduction as the MORE_QUESTIONS branch of
							// clickOnCenterElements. Here, when coins are short, the shop can also
							// open, depending on openShopDialogAfterNotEnoughCoins.
							if (coinsEarnedFromApplication >= getResources().getInteger(R.integer.getMoreQuestions)) {
								PreferencesManager.getInstance(getApplicationContext()).setIntValue("coinsEarnedValue", coinsEarnedFromApplication - getResources().getInteger(R.integer.getMoreQuestions));
								Constants.getInstance().unlockAllQuestions(getApplicationContext());
								tabAddMoreQuestions.setVisibility(View.GONE);
								if (coinsEarned != null) {
									coinsEarned.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
									coinsEarned.invalidate();

								}
								tabAddMoreQuestions.invalidate();
							} else {
								Toast.makeText(getApplicationContext(),getString(R.string.no_enough_coins_message),Toast.LENGTH_SHORT).show();
								if (getResources().getBoolean(R.bool.openShopDialogAfterNotEnoughCoins)) {
									openShopDialog();
								}
							}
							SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.click);
							canClickOnTabAddMoreQuestions = true;
						}
					}
				});
			}
		}
	}
	/**
	 * Needs typeface to be loaded already, so onCreate calls it only after createFromAsset.
	 */
	private void initColors(){
		timeLeft.setTextColor(ContextCompat.getColor(this,R.color.timeColor));
		coinsForDailyReward.setTextColor(ContextCompat.getColor(this,R.color.rewardCoinsColor));
		coinsEarned.setTextColor(ContextCompat.getColor(this,R.color.coinsColor));
		timeLeft.setTypeface(typeface);
		coinsForDailyReward.setTypeface(typeface);
		coinsEarned.setTypeface(typeface);
	}
	private void initSounds() {
		// Loads the fifteen sound effects whose raw IDs are passed to playSounds from here on.
		SoundManager.getInstance(getApplicationContext()).init(15);
		SoundManager.getInstance(getApplicationContext()).loadSounds(R.raw.scretch, R.raw.add_coins, R.raw.blup, R.raw.click, R.raw.correct, R.raw.high_score, R.raw.move_letter_to_answer,
				R.raw.move_letter_to_options, R.raw.open_house, R.raw.out_of_coins, R.raw.popup_enter, R.raw.popup_exit, R.raw.time_up, R.raw.use_help, R.raw.wrong);
	}

	/**
	 * Opens the dialog at most once at a time; registration or renaming then reports back through
	 * onRegisterFinish or onChangeUsernameFinish.
	 */
	public void openUernameDialog() {
		if(!isDialogShown) {
			usernameDialog = new UsernameDialog(this);
			usernameDialog.show();
			isDialogShown = true;
			usernameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isDialogShown = false;
					SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
				}
			});
		}
	}
	/**
	 * This activity is set as the dialog's questions listener, so an unlock made in the shop
	 * reaches onQuestionsUnlocked and hides the tab.
	 */
	public void openShopDialog() {
		if(!isDialogShown) {
			SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_enter);
			sp = new ShopDialog(this);
			sp.setMyListener(this);
			sp.show();
			isDialogShown = true;
			sp.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isDialogShown = false;
					SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
				}
			});
		}
	}

	/**
	 * A native ad is placed only if the container is taller than a fifth of the screen height;
	 * with HEIGHT 1920 it must be over 384 pixels.
	 */
	@Override
	public void nativeAvaiableForActionID(String actionID) {
		super.nativeAvaiableForActionID(actionID);
		if(nativeContainer != null && (nativeContainer.getHeight() > UIApplication.HEIGHT/5f)){
			showNativeAd();
		}
	}

	/**
	 * Called from onCreate, when the tab does not exist yet, so at that point only the coin label
	 * is updated.
	 */
	public void refreshMainActivity() {
		coinsEarned.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
		if (tabAddMoreQuestions != null) {
			if (!PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("unlockAllQuestionsValue", false)){
				((TextView) tabAddMoreQuestions.findViewById(R.id.coinsNeededTextView)).setTypeface(typeface);
				((TextView) tabAddMoreQuestions.findViewById(R.id.coinsNeededTextView)).setTextColor(ContextCompat.getColor(this,R.color.shopRewardForVideoColor));
			}else{
				tabAddMoreQuestions.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Refreshes state that other screens may have changed while this one was hidden: coins, sound
	 * and music icons, and the unlock status. It also re-registers this activity as the daily
	 * reward, game center and coins listener.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(coinsEarned!=null){
			coinsEarned.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
		}
		// Allows a mode button to start a game again after returning from one.
		isOnePicked = false;
		// Pairs with DRManager.onStop in onStop, so the countdown ticks reach this screen only
		// while it is visible.
		DRManager.getInstance().onResume(this);
		WGCenter.getInstance(this).getWbgcWorker().setListener(this);
		PreferencesManager.getInstance(getApplicationContext()).setMyListener(this);
		if (sound != null) {
			boolean soundValue = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isSoundOnValue", true);
			sound.setImageResource(getResources().getIdentifier("sound" + "_" + (soundValue ? "on" : "off"), "drawable", getPackageName()));
			boolean musicValue = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isMusicOnValue", true);
			music.setImageResource(getResources().getIdentifier("music" + "_" + (musicValue ?  "on" : "off"), "drawable", getPackageName()));
		}
		if(coinsEarned!=null){
			coinsEarned.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
		}
		coinsEarned.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
		if(tabAddMoreQuestions!=null){
			if (!PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("unlockAllQuestionsValue", false)){
				((TextView) tabAddMoreQuestions.findViewById(R.id.coinsNeededTextView)).setTypeface(typeface);
				((TextView) tabAddMoreQuestions.findViewById(R.id.coinsNeededTextView)).setTextColor(ContextCompat.getColor(this,R.color.shopRewardForVideoColor));

			}else{
				tabAddMoreQuestions.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onStop() {
		// The reward manager is stopped before super.onStop. The native ad is dropped when the
		// screen is only hidden and CMSMain asks for it; clearing nativeShowed then lets a new ad
		// be placed later.
		DRManager.getInstance().onStop(this);
		super.onStop();
		if(!this.isFinishing() && CMSMain.shouldRemoveNativeAd()){
			removeNativeAd();
		}
	}

	/**
	 * Called by DRManager while the reward is pending; the remaining time is shown through
	 * convertMini.
	 */
	@Override
	public void onTimeTick(long millisUntilFinished) {
		timeLeft.setText(convertMini(millisUntilFinished));
		timeLeft.setVisibility(View.VISIBLE);
		if(setBackgroundResource){
			dailyRewardContainer.setBackgroundResource(getResources().getIdentifier("daily_reward", "drawable", getPackageName()));
			setBackgroundResource=false;
		}
	}
	@Override
	public void onTimeFinish() {
		dailyRewardContainer.setBackgroundResource(getResources().getIdentifier("daily_reward_collect", "drawable", getPackageName()));
		timeLeft.setVisibility(View.GONE);
		setBackgroundResource=true;
	}
	/**
	 * Formats a duration by treating it as milliseconds from the epoch in UTC, so the hour, minute
	 * and second fields equal the duration. For example, 5,400,000 ms (at least an hour) gives
	 * "01:30" as HH:mm, and 90,000 ms gives "01:30" as mm:ss. A duration of 25 hours wraps to
	 * "01:00".
	 */
	public static String convertMini(long timeInMilis) {

		TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
		SimpleDateFormat utcFormat;

		if (timeInMilis >= 1000 * 60 * 60) {
			utcFormat = new SimpleDateFormat("HH:mm");
		} else {
			utcFormat = new SimpleDateFormat("mm:ss");
		}

		utcFormat.setTimeZone(utcTimeZone);
		return  utcFormat.format(new Date(timeInMilis));
	}

	/**
	 * Adds the watchVideo reward to the stored balance and shows the notification message as a
	 * toast. The coin label is not changed here directly.
	 */
	public void handleVideoShowed(Context context) {
		int coins = context.getResources().getInteger(R.integer.watchVideo);
		int coinsValue = PreferencesManager.getInstance(context).getIntValue("coinsEarnedValue", 0);
		PreferencesManager.getInstance(context).setIntValue("coinsEarnedValue", coinsValue + coins);
		Toast.makeText(context,context.getString(R.string.notification_message),Toast.LENGTH_LONG).show();
	}
	@Override
	public void takeoverADhiddenForActionID(String actionID) {
		// When the exit interstitial started from onBackPressed is closed, music is paused and the
		// menu finishes.
		if(actionID.equalsIgnoreCase(getString(R.string.cms_app_exit))){
			musicOnPause();
			finish();
		}
		super.takeoverADhiddenForActionID(actionID);
	}
	@Override
	public void takeoverADdisplayedForActionID(String actionID) {
		super.takeoverADdisplayedForActionID(actionID);
	}

	@Override
	public void videoRewardedForActionID(String actionID) {
		Log.i("TAG", "Video odgledan");
		handleVideoShowed(this);
		super.videoRewardedForActionID(actionID);
	}
	/**
	 * Guarded by isDialogShown like the other dialogs; the popup exit sound plays on dismiss.
	 */
	public void openLeaderboard() {
		if(!isDialogShown) {
			LeaderboardDialog ld = new LeaderboardDialog(this);
			ld.show();
			isDialogShown = true;
			ld.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
					isDialogShown = false;
				}
			});
		}
	}
	@Override
	public void onGetScoreFinish(boolean success, ArrayList<WBGCUser> users) {

	}
	@Override
	public void onRegisterFinish(boolean success) {
		// The dialog is closed and the flag is cleared right away, so that openLeaderboard below
		// is not blocked.
		if(usernameDialog != null && usernameDialog.isShowing()){
			usernameDialog.dismiss();
			isDialogShown = false;
		}

		if(success){
			if(isNetworkAvailable(getApplicationContext())){
				// Saving the registered name means the next leaderboard tap skips the username
				// dialog.
				PreferencesManager.getInstance(getApplicationContext()).setStringValue("usernameValue",WGCenter.getInstance(getApplicationContext()).getWbgcWorker().getUserName());
				openLeaderboard();
			}else{
				Toast.makeText(MainActivity.this,getString(R.string.registerUserError),Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(MainActivity.this,getString(R.string.registerUserError),Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onChangeUsernameFinish(boolean success) {
		// As in onRegisterFinish, the flag is cleared here too, so openLeaderboard below is not
		// blocked by the closing dialog.
		if(usernameDialog != null && usernameDialog.isShowing()){
			usernameDialog.dismiss();
			isDialogShown = false;
		}

		if(success){
			if(isNetworkAvailable(getApplicationContext())){
				PreferencesManager.getInstance(getApplicationContext()).setStringValue("usernameValue",WGCenter.getInstance(getApplicationContext()).getWbgcWorker().getUserName());
				openLeaderboard();
			}else{
				Toast.makeText(MainActivity.this,getString(R.string.registerUserError),Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(MainActivity.this,getString(R.string.registerUserError),Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onSubmitScoreFinish(boolean success, String message) {
	}

	/**
	 * Counts as online only when an active network exists and reports itself connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}

	@Override
	public void onBackPressed() {
		if(isDialogShown){
			super.onBackPressed();
		}else{
			// When no exit interstitial is shown, the menu finishes at once. When one is shown,
			// music pauses and takeoverADhiddenForActionID finishes the menu after the ad closes.
			if(!CMSMain.showExitInterstitialForActionID(this,getString(R.string.cms_app_exit))) {
				finish();
			}else{
				musicOnPause();
			}
		}
	}

	@Override
	public void coinsValueChanged() {
		if(tabAddMoreQuestions!=null){
			if (!PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("unlockAllQuestionsValue", false)){
				((TextView) tabAddMoreQuestions.findViewById(R.id.coinsNeededTextView)).setTypeface(typeface);
				((TextView) tabAddMoreQuestions.findViewById(R.id.coinsNeededTextView)).setTextColor(ContextCompat.getColor(this,R.color.shopRewardForVideoColor));
			}else{
				tabAddMoreQuestions.setVisibility(View.GONE);
			}
		}
		coinsEarned.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
	}

	@Override
	public void onQuestionsUnlocked() {
		if(tabAddMoreQuestions!=null){
			tabAddMoreQuestions.setVisibility(View.GONE);
		}
		if(coinsEarned!=null){
			coinsEarned.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
		}
	}

	/**
	 * Runs at most once until removeNativeAd. It wraps the inflated ad layout in the container
	 * class each network needs (NativeAdLayout for Facebook, UnifiedNativeAdView for AdMob, a
	 * plain RelativeLayout otherwise), styles it from resources, hands the views to
	 * prepareNativeAdView and reports the ad as used.
	 */
	private void showNativeAd() {
		if(!nativeShowed && getResources().getBoolean(R.bool.nativeHome)){
			CMSAd nativeAd = CMSMain.getNativeAdForActionID(this,getString(R.string.cms_native));
			if(nativeAd!=null){
				LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if(inflater != null){
					nativeContainer.setVisibility(View.VISIBLE);
					nativeContainer.removeAllViews();
					nativeShowed = true;
					View adView = inflater.inflate(R.layout.native_ad_item, null);
					ViewGroup adLayout;
					if(nativeAd instanceof CMSAdFacebook){
						adLayout = new NativeAdLayout(this);
					}else if(nativeAd instanceof CMSAdAdmob){
						adLayout = new UnifiedNativeAdView(this);
					}else{
						adLayout = new RelativeLayout(this);
					}

					adLayout.addView(adView);
					RelativeLayout mediaContainer = adLayout.findViewById(R.id.mediaContainer);
					TextView nativeTitleTextView = adLayout.findViewById(R.id.nativeTitle);
					TextView nativeCallToActionTextView = adLayout.findViewById(R.id.nativeCTA);
					RelativeLayout adLabelContainer = adLayout.findViewById(R.id.nativeAdLabelContainer);
					RelativeLayout mustIncludeContainer = adLayout.findViewById(R.id.nativeMustIncludeContainer);
					GradientDrawable drawable = new GradientDrawable();
					drawable.setShape(GradientDrawable.RECTANGLE);
					if(getResources().getBoolean(R.bool.nativeHomeCtaRadius)){
						float radius = CMSHelperFunctions.convertDpToPixel(5f,this);
						// Eight values give the x and y radius for each of the four corners, so
						// all corners get the same 5dp rounding.
						drawable.setCornerRadii(new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
					}
					drawable.setColor(ContextCompat.getColor(this, R.color.nativeHomeCtaBgdColor));
					if(getResources().getBoolean(R.bool.nativeHomeCtaStroke)){
						drawable.setStroke((int)CMSHelperFunctions.convertDpToPixel(3f,this),ContextCompat.getColor(this, R.color.nativeHomeCtaStrokeColor));
					}
					nativeCallToActionTextView.setBackground(drawable);
					nativeCallToActionTextView.setTextColor(ContextCompat.getColor(this,R.color.nativeHomeCtaTextColor));
					nativeTitleTextView.setTextColor(ContextCompat.getColor(this,R.color.nativeHomeTitleColor));
					adLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.nativeHomeBgdColor));
					// Only the title, the call-to-action and the media area respond to clicks on
					// the ad.
					List<View> clickableViews = new ArrayList<>();
					clickableViews.add(nativeTitleTextView);
					clickableViews.add(nativeCallToActionTextView);
					clickableViews.add(mediaContainer);
					nativeAd.prepareNativeAdView(this,adLayout,null,mediaContainer,nativeTitleTextView,nativeCallToActionTextView,adLabelContainer,mustIncludeContainer,clickableViews);
					nativeContainer.addView(adLayout);
					CMSMain.nativeAdUsed(this,nativeAd.getAdID());
				}
			}
		}
	}
	/**
	 * Clears the flag so showNativeAd can place a new ad on the next availability callback.
	 */
	private void removeNativeAd(){
		nativeShowed = false;
		nativeContainer.setVisibility(View.GONE);
		nativeContainer.removeAllViews();
	}

	@Override
	public void nativeDidClick(String actionID) {
		super.nativeDidClick(actionID);
		removeNativeAd();
	}

	@Override
	public void optionsReady() {
		super.optionsReady();
		TextView withdraw = findViewById(R.id.withdrawT);
		if(CMSMain.shouldShowWithdraw()){
			withdraw.setPaintFlags(withdraw.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
			withdraw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoadingManagerNEW.getInstance().withdrawConsent(MainActivity.this,MainActivity.this);
				}
			});
			withdraw.setVisibility(View.VISIBLE);

		}else{
			withdraw.setVisibility(View.GONE);
		}
	}
}
