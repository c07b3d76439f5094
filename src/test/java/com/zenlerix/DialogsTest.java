/*
 * Drives the dialogs that the menu and finish screens open: the shop with its coin-priced unlock
 * and daily reward, the name dialog that leads to the leaderboard, and the rater offered after a
 * game. Each test stores consent first so no consent dialog covers the menu, then opens dialogs by
 * clicking real views. It checks both what a dialog shows and what it writes to shared preferences
 * and the Constants question list. ShadowDialog.getLatestDialog is how each step finds the dialog
 * just opened, so every check runs before another dialog can appear.
 */
package com.zenlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cms.CMSMain;
import com.zenlerix.customComponents.LeaderboardDialog;
import com.zenlerix.customComponents.RaterDialog;
import com.zenlerix.customComponents.ShopDialog;
import com.zenlerix.customComponents.UsernameDialog;
import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.WGCenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** The shop, the name dialog before the leaderboard, and the rater, as the screens open them. */
public class DialogsTest extends TestSupport {

    /**
     * Set anew before each test by setUpContext.
     */
    private Context context;

    @Before
    public void setUpContext() {
        context = RuntimeEnvironment.getApplication();
        CMSMain.setConsent(context, true); // a returning player: no consent dialog on top
    }

    /**
     * Raw SharedPreferences, so tests can use contains() and defaults such as -1 that show whether
     * a key was written at all.
     */
    private SharedPreferences prefs() {
        return PreferencesManager.getInstance(context).getPref();
    }

    private MainActivity menu() {
        // windowFocusChanged(true) delivers the focus event a device sends once the window is
        // shown, and idle() then runs what setup and focus queued.
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        idle();
        return menu;
    }

    private static String label(MainActivity menu) {
        return ((TextView) menu.findViewById(R.id.coinsEarned)).getText().toString();
    }

    @Test
    public void shopUnlocksAllQuestionsOnlyWithEnoughCoins() {
        PreferencesManager.getInstance(context).setIntValue("coinsEarnedValue", 99); // price is 100
        // a returning player: the free questions are saved, but no game has loaded them yet
        ArrayList<Integer> free = new ArrayList<>(Arrays.asList(3, 0, 1, 2, 4, 5, 6, 7, 8, 9));
        PreferencesManager.getInstance(context).setIntegerList("myQuestionsValue", free);
        MainActivity menu = menu();
        // The view tagged 0 in the central container, which must hide once every question is
        // unlocked.
        View moreQuestionsTab = ((LinearLayout) menu.findViewById(R.id.centralContainer)).findViewWithTag(0);
        // Tapping the coin counter opens the shop.
        menu.findViewById(R.id.coinsEarnedContainer).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop instanceof ShopDialog);
        View unlock = shop.findViewById(R.id.unlockQuestionsContainer);

        // 99 is below the price: a toast explains, and the unlock flag, coins, saved list and tab
        // all stay as they were.
        unlock.performClick();
        assertEquals(context.getString(R.string.no_enough_coins_message), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("unlockAllQuestionsValue", false));
        assertEquals(99, prefs().getInt("coinsEarnedValue", -1));
        assertEquals(free, PreferencesManager.getInstance(context).getIntegerList("myQuestionsValue"));
        assertEquals(View.VISIBLE, moreQuestionsTab.getVisibility());

        PreferencesManager.getInstance(context).setIntValue("coinsEarnedValue", 100); // exactly the price
        // Paying exactly the price succeeds, so the check is coins >= price, and 100 - 100 leaves
        // 0.
        unlock.performClick();
        assertEquals(0, prefs().getInt("coinsEarnedValue", -1));
        assertTrue(prefs().getBoolean("unlockAllQuestionsValue", false));
        // 20 questions, half free: indices 10..19 join the 10 saved ones, which keep their order
        assertEquals(20, Constants.getInstance().availableQuestions.size());
        assertEquals(free, Constants.getInstance().availableQuestions.subList(0, 10));
        // The extended list is also saved, so later games load all 20 questions.
        assertEquals(Constants.getInstance().availableQuestions, PreferencesManager.getInstance(context).getIntegerList("myQuestionsValue"));
        // The unlock row and the menu tab both hide, and the menu label shows the new balance
        // without a resume.
        assertEquals(View.GONE, unlock.getVisibility());
        assertEquals(View.GONE, moreQuestionsTab.getVisibility());
        assertEquals("0", label(menu));

        // back closes the shop; reopened, it no longer offers the unlock
        shop.findViewById(R.id.back).performClick();
        // The dismissal is checked only after idle() has run what the back tap queued.
        idle();
        assertFalse(shop.isShowing());
        // The coin counter must still open the shop after the first one was closed.
        menu.findViewById(R.id.coinsEarnedContainer).performClick();
        Dialog reopened = ShadowDialog.getLatestDialog();
        // A new dialog instance is shown; the closed one is not reused.
        assertTrue(reopened != shop && reopened.isShowing());
        assertEquals(View.GONE, reopened.findViewById(R.id.unlockQuestionsContainer).getVisibility());
    }

    @Test
    public void dailyRewardIsCollectedOncePerInterval() {
        MainActivity menu = menu();
        menu.findViewById(R.id.dailyRewardContainer).performClick();
        Dialog shop = ShadowDialog.getLatestDialog();
        assertTrue(shop instanceof ShopDialog);
        View reward = shop.findViewById(R.id.dailyRewardContainer);
        // The bonus amount is read from resources, so the test does not depend on its value.
        int bonus = context.getResources().getInteger(R.integer.dailyRewardCoins);

        reward.performClick();
        reward.performClick(); // same interval: pays nothing
        idle();
        // With no coins stored beforehand, two taps give exactly one bonus, and the menu label
        // shows it.
        assertEquals(bonus, prefs().getInt("coinsEarnedValue", -1));
        assertEquals(String.valueOf(bonus), label(menu));
        // After collecting, the shop shows the time left to the next reward.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.timeLeft).getVisibility());
    }

    @Test
    public void guestRegistersNameThenSeesLeaderboard() {
        MainActivity menu = menu();
        // A score is submitted for the guest identity first, so the board has one row to show once
        // a name is set.
        WGCenter.getInstance(context).getWbgcWorker()
                .submitScoreWithRank(context.getString(R.string.disciplineIDTimeMode), "7", true, WGCenter.identityID);
        idle();
        ((LinearLayout) menu.findViewById(R.id.centralContainer)).findViewWithTag(3).performClick();
        // With no stored username, the tab tagged 3 opens the name dialog, not the board.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertTrue(nameDialog instanceof UsernameDialog);

        ((EditText) nameDialog.findViewById(R.id.usernameEditText)).setText("Alice");
        // Confirming closes the name dialog, stores the name and opens the board in its place.
        nameDialog.findViewById(R.id.confirm).performClick();
        idle();

        assertFalse(nameDialog.isShowing());
        assertEquals("Alice", prefs().getString("usernameValue", null));
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof LeaderboardDialog);
        assertTrue(board.isShowing());
        RecyclerView list = board.findViewById(R.id.usersList);
        // One row: the score submitted above, now listed under the chosen name.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Alice", ((TextView) list.getChildAt(0).findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void renameFromTheNameDialogOpensTheLeaderboardOnMenuAndFinishScreen() {
        // commit() writes synchronously, so the menu built next already sees a stored name.
        prefs().edit().putString("usernameValue", "Alice").commit();
        // With a name already stored, the dialog opens on a rename; the same helper then checks
        // the finish screen.
        menu().openUernameDialog();
        renameThenSeeLeaderboard("Bob");
        Robolectric.buildActivity(FinishActivity.class).setup().get().openUernameDialog();
        renameThenSeeLeaderboard("Carol");
    }

    /**
     * Confirms a new name in the latest name dialog and checks that it reaches the score worker
     * and that a leaderboard opens.
     */
    private void renameThenSeeLeaderboard(String name) {
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertTrue(nameDialog instanceof UsernameDialog);
        ((EditText) nameDialog.findViewById(R.id.usernameEditText)).setText(name);
        nameDialog.findViewById(R.id.confirm).performClick();
        idle();

        assertFalse(nameDialog.isShowing());
        assertEquals(name, WGCenter.getInstance(context).getWbgcWorker().getUserName());
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board instanceof LeaderboardDialog);
        assertTrue(board.isShowing());
        // Closed and idled, so nothing from this board is left showing when the next screen opens
        // its own dialog.
        board.dismiss();
        idle();
    }

    /** Finishes a game at the third high score; returns the rater if FinishActivity offered it. */
    private RaterDialog finishAtThirdHighScore() {
        // The stored high-score count is set before the finish screen is built, so its setup sees
        // 3.
        prefs().edit().putInt("numOfHighScoresValue", 3).commit();
        Robolectric.buildActivity(FinishActivity.class).setup();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a showing rater counts; a closed or absent one gives null, which is how tests see
        // that it was not offered.
        return latest instanceof RaterDialog && latest.isShowing() ? (RaterDialog) latest : null;
    }

    /** Taps the star: all five have their room in the panel and take taps. */
    private Intent rate(RaterDialog rater, int stars) {
        // Layout is run first, so the sizes read below are real.
        idle();
        RatingBar bar = rater.findViewById(R.id.ratingBar);
        // The MEASURED_STATE_TOO_SMALL bit would mean the bar got less width than it asked for,
        // leaving some stars clipped.
        assertEquals(0, bar.getMeasuredWidthAndState() & View.MEASURED_STATE_TOO_SMALL);
        // x is the centre of the chosen star: on a 500-pixel bar of 5 stars, stars = 2 gives 500 *
        // 1.5 / 5 = 150.
        float x = bar.getWidth() * (stars - 0.5f) / bar.getNumStars(), y = bar.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, make one tap that sets the rating.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(stars, bar.getRating(), 0f);
        rater.findViewById(R.id.rate).performClick();
        assertFalse(rater.isShowing());
        // After any rating the rater is disabled for good.
        assertTrue(prefs().getBoolean("APP_RATER_DISABLED", false));
        // The activity started by the rate button, or null if none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void highRatingOpensStorePageAndRaterIsNotOfferedAgain() {
        // Five stars send the player to the store page of this package.
        Intent store = rate(finishAtThirdHighScore(), 5);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        // A later finish at the same count offers no rater.
        assertNull(finishAtThirdHighScore());
    }

    @Test
    public void lowRatingMailsFeedback() {
        // Two stars open a mail to the feedback address instead of the store.
        Intent mail = rate(finishAtThirdHighScore(), 2);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + context.getString(R.string.feedbackMail), mail.getDataString());
    }

    @Test
    public void laterAsksAgainButNeverStopsTheRater() {
        RaterDialog rater = finishAtThirdHighScore();
        assertNotNull(rater);
        rater.findViewById(R.id.later).performClick();
        assertFalse(rater.isShowing());
        // contains(), not getBoolean: the key must be absent, not just false.
        assertFalse(prefs().contains("APP_RATER_DISABLED"));

        rater = finishAtThirdHighScore();
        assertNotNull(rater);
        rater.findViewById(R.id.never).performClick();
        assertFalse(rater.isShowing());
        assertTrue(prefs().getBoolean("APP_RATER_DISABLED", false));
        // Never starts no activity, then keeps the rater away from the next finish.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(finishAtThirdHighScore());
    }
}
