/*
 * Checks the shared layer that the screens stand on by driving real activities under Robolectric.
 * It covers the question bank loaded from the shipped questions file, the coin label tied to
 * stored preferences, the question order one game saves and the next reads back, the sound and
 * music switches, and the consent dialog with its withdraw link. Each test builds activities
 * through ActivityController, reads state back through the PreferencesManager and Constants
 * singletons, and inspects Robolectric shadows of SoundPool, MediaPlayer and AlertDialog. What one
 * activity leaves in those singletons is what a later activity in the same test reads, so the
 * order of builds and lifecycle calls inside each test matters.
 */
package com.zenlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import com.cms.CMSMain;
import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.models.Answer;
import com.zenlerix.models.Question;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/** The core the screens stand on: questions file, preferences, sounds, consent. */
public class CoreTest extends TestSupport {

    /**
     * The Robolectric application, used as the context for the singleton getters and for resource
     * lookups.
     */
    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static PreferencesManager prefs() {
        return PreferencesManager.getInstance(ctx());
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if a's layout has no such id.
     */
    private static String label(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void menuLoadsShippedQuestionsOnceWithUsableLetterQuestionsAndEnoughFree() {
        // The first menu loads the bank from the shipped file.
        Robolectric.buildActivity(MainActivity.class).setup();
        // the menu is made again (rotation, back from a game): the bank is replaced, not appended
        Robolectric.buildActivity(MainActivity.class).setup();
        ArrayList<Question> questions = Constants.getInstance().questions;

        // 20 is the entry count of the shipped file; a second setup that appended would give 40.
        assertEquals(20, questions.size());
        assertEquals("How many lines does a musical staff have?", questions.get(0).getText());
        // An empty image name means no picture, and the loop below relies on getImage() never
        // returning null.
        assertEquals("", questions.get(0).getImage());
        assertEquals("guitar.png", questions.get(1).getImage());
        int letterQuestions = 0;
        for (Question q : questions) {
            // Each question needs at least one answer marked correct, and its difficulty must lie
            // in 1..3.
            int correct = 0;
            for (Answer a : q.answers) {
                correct += a.isCorrect() ? 1 : 0;
            }
            assertTrue(q.getText(), correct >= 1);
            assertTrue(q.getText(), q.getDifficulty() >= 1 && q.getDifficulty() <= 3);
            if (q.getImage().length() > 0) {
                // The drawable name is the file name up to its first dot, so guitar.png looks up
                // guitar; getIdentifier returns 0 when no such drawable exists.
                String name = q.getImage().split("\\.")[0];
                assertNotEquals(q.getImage(), 0, ctx().getResources().getIdentifier(name, "drawable", ctx().getPackageName()));
            }
            // A single answer marks a letter question: that answer must be correct, upper-case
            // letters only, and it must come with a picture.
            if (q.answers.size() == 1) {
                letterQuestions++;
                assertTrue(q.answers.get(0).isCorrect());
                assertTrue(q.answers.get(0).getText(), q.answers.get(0).getText().matches("[A-Z]+"));
                assertTrue(q.getText(), q.getImage().length() > 0);
            }
        }
        assertEquals(6, letterQuestions);
        // manageQuestions puts the first five questions first: the free share must hold them
        int free = (int) (questions.size() / 100f * ctx().getResources().getInteger(R.integer.freeQuestionsPercent));
        assertTrue(free >= PlayActivity.NUM_FIRST_EASY_QUESTIONS);
    }

    @Test
    public void coinLabelOfTheScreenOnTopFollowsEveryCoinChange() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The coin label is checked only after idle() has run the work that setup queued.
        idle();
        // No lifecycle call comes between this write and the check, so the label must follow the
        // stored key by itself.
        prefs().setIntValue("coinsEarnedValue", 150);
        assertEquals("150", label(main.get(), R.id.coinsEarned));
        // The rewarded-video callback adds 20 coins: 150 becomes 170.
        main.get().handleVideoShowed(main.get());
        assertEquals("170", label(main.get(), R.id.coinsEarned));

        // The menu is paused and stopped but not destroyed, as it is under a screen opened on top.
        main.pause().stop();
        ActivityController<PlayEndlessModeActivity> play = Robolectric.buildActivity(PlayEndlessModeActivity.class).setup();
        idle();
        // The play screen starts from the stored value that the menu last showed.
        assertEquals("170", label(play.get(), R.id.generalCoins));
        prefs().setIntValue("coinsEarnedValue", 40);
        assertEquals("40", label(play.get(), R.id.generalCoins));
        // another key does not reach the label
        prefs().setIntValue("lastQuestionIndexValue", 3);
        assertEquals("40", label(play.get(), R.id.generalCoins));

        // back on the menu, the menu is told again
        play.pause().stop().destroy();
        // restart().resume() brings the stopped menu back to the front; its label must follow
        // writes again after the play screen was destroyed.
        main.restart().resume();
        prefs().setIntValue("coinsEarnedValue", 75);
        assertEquals("75", label(main.get(), R.id.coinsEarned));
    }

    @Test
    public void questionOrderSavedByFirstGameIsReadBackByTheNext() {
        // The menu setup loads the bank that the play screen orders.
        Robolectric.buildActivity(MainActivity.class).setup();
        // the scratch tutorial hand loops until scratched, which would keep setup's idling busy
        prefs().setIntValue("scratchHintShowValue", 2);
        // This first game builds the question order and saves it.
        ActivityController<PlayEndlessModeActivity> first = Robolectric.buildActivity(PlayEndlessModeActivity.class).setup();
        // A copy, so the first game's order can be compared with what later games load.
        ArrayList<Integer> saved = new ArrayList<>(Constants.getInstance().availableQuestions);
        // 10 free questions (50% of 20): 0..4 first, then the other five shuffled, each once
        assertEquals(10, saved.size());
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), saved.subList(0, 5));
        // A set of the same size proves that no index appears twice.
        assertEquals(10, new HashSet<>(saved).size());
        // The first-time flag is cleared, so the next game reads the saved order instead of
        // building a new one.
        assertFalse(prefs().getBooleanValue("isFirstTimeValue", true));
        first.pause().stop().destroy();

        // 9 is the last of the ten free positions, so the next game must show the question saved
        // at position 9.
        prefs().setIntValue("lastQuestionIndexValue", 9);
        ActivityController<PlayEndlessModeActivity> second = Robolectric.buildActivity(PlayEndlessModeActivity.class).setup();
        assertNotSame(saved, Constants.getInstance().availableQuestions);
        assertEquals(saved, Constants.getInstance().availableQuestions);
        assertEquals(saved, prefs().getIntegerList("myQuestionsValue"));
        // Identity check: the question shown is the bank entry that the saved order names at
        // position 9.
        assertSame(Constants.getInstance().questions.get(saved.get(9)), second.get().question);
    }

    @Test
    public void soundSwitchedOffOnTheMenuStaysSilent() throws Exception {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // soundPool is private in SoundManager; reflection reaches it so that its Robolectric
        // shadow can report which resources were played.
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(SoundManager.getInstance(ctx())));
        View soundToggle = menu.findViewById(R.id.sound);

        // Turns sound off; the stored flag must be false right after the tap.
        soundToggle.performClick();
        assertFalse(prefs().getBooleanValue("isSoundOnValue", true));
        // With sound off, neither this toggle's click nor the direct playSounds call below may
        // reach the pool.
        menu.findViewById(R.id.music).performClick();
        SoundManager.getInstance(ctx()).playSounds(R.raw.correct);
        assertFalse(pool.wasResourcePlayed(R.raw.click));
        assertFalse(pool.wasResourcePlayed(R.raw.correct));

        // switched on again, the toggle's own click is heard
        soundToggle.performClick();
        assertTrue(pool.wasResourcePlayed(R.raw.click));
        // Exactly one click playback, from the tap that turned sound back on, so the silent taps
        // were not held back and played later.
        assertEquals(1, pool.getResourcePlaybacks(R.raw.click).size());
    }

    @Test
    public void musicStopsWithTheScreenAndResumesOnAFreshPlayerThatReplacesTheOld() {
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        // The app keeps its music player in a static field on UIApplication, and the menu's setup
        // has already started it.
        MediaPlayer playing = UIApplication.mediaPlayer;
        assertTrue(playing.isPlaying());

        // Pausing the menu must stop the player it started.
        menu.pause();
        assertFalse(playing.isPlaying());
        // Resume starts a new MediaPlayer instead of restarting the stopped one.
        menu.resume();
        assertNotSame(playing, UIApplication.mediaPlayer);
        assertTrue(UIApplication.mediaPlayer.isPlaying());
        // the stopped player is let go, not left holding its native resources
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void consentAskedOnFirstStartAndWithdrawLinkAsksAgain() {
        // With no consent answer stored, the first menu opens the consent dialog.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity menu = first.get();
        // the start interstitial was unavailable: no loading overlay left over the menu
        assertNull(menu.findViewById(R.id.loadingOverlay));
        // The withdraw link stays hidden until the player has answered.
        assertEquals(View.GONE, menu.findViewById(R.id.withdrawT).getVisibility());
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(consent);
        assertTrue(consent.isShowing());
        // Accepting closes the dialog and, with no new start, reveals the link.
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(consent.isShowing());
        // the options come with the answer: the link is offered on this start already
        assertEquals(View.VISIBLE, menu.findViewById(R.id.withdrawT).getVisibility());
        first.pause().stop().destroy();

        // next app start: no question, the withdraw link is offered
        CMSMain.startCMS(false, false);
        // After startCMS the new menu finds the stored answer: the latest dialog is still the one
        // already accepted, so no second dialog was made.
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertSame(consent, ShadowAlertDialog.getLatestAlertDialog());
        View withdraw = menu.findViewById(R.id.withdrawT);
        assertEquals(View.VISIBLE, withdraw.getVisibility());

        // Tapping withdraw opens a new consent dialog.
        withdraw.performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(consent, again);
        assertTrue(again.isShowing());
        // While the question is open again, shouldShowWithdraw reports false.
        assertFalse(CMSMain.shouldShowWithdraw());
        // Declining hides the link that the same menu had been showing.
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.GONE, withdraw.getVisibility());
    }
}
