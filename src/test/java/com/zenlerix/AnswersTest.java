/*
 * Robolectric tests that drive the play screens through a fixed question order. play loads the
 * question bank, writes the preferences that set the order and start index, builds the activity
 * and idles the main looper. Helpers tap choice buttons by their text, swap in the houses cover to
 * reach the letter tiles, and spell words by clicking tiles. Each test moves the main looper's
 * clock forward with idleFor, often by NEXT, so delayed steps such as the end of a question run,
 * then checks lives, coins, stars, the time bar and which question is current.
 */
package com.zenlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.answersControllers.WordsAnswerController;
import com.zenlerix.helpers.hint.AddOneCorrect;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.models.Question;
import com.zenlerix.parsers.QuestionsParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Answering in the play screens: choice and letter answers, two correct answers, time out. */
public class AnswersTest extends TestSupport {

    // the answer's pause, the scale-out, then room for the coin flight
    private static final long NEXT = 700 + 250 + 350;

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads an integer preference, with 0 passed as the default.
     */
    private static int pref(String key) {
        return PreferencesManager.getInstance(ctx()).getIntValue(key, 0);
    }

    /**
     * The same objects the activity holds, so assertSame checks which question is current.
     */
    private static Question q(int i) {
        return Constants.getInstance().questions.get(i);
    }

    /**
     * Moves the main looper's clock forward and runs the tasks due in that time, such as the
     * delayed endOfQuestion call.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A play screen on the given question order, at its first question. */
    private static <T extends PlayActivity> T play(Class<T> type, Integer... order) throws Exception {
        // Fills the shared question list before the activity is built.
        new QuestionsParser(ctx(), Constants.getInstance().questions).loadQuestions();
        PreferencesManager p = PreferencesManager.getInstance(ctx());
        p.setBooleanValue("isFirstTimeValue", false);
        // The given indices become the question order, starting at its first entry.
        p.setIntegerList("myQuestionsValue", new ArrayList<>(Arrays.asList(order)));
        p.setIntValue("lastQuestionIndexValue", 0);
        p.setIntValue("scratchHintShowValue", 2);
        // The preferences are written before this, so they are in place when the activity is set
        // up.
        T a = Robolectric.buildActivity(type).setup().get();
        idle();
        return a;
    }

    /**
     * Clicks the first visible answer button whose text matches exactly; hidden buttons are
     * skipped.
     */
    private static void tap(PlayActivity a, String answer) {
        for (int id : new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
            TextView button = a.currentAnswerView.findViewById(id);
            if (button.getVisibility() == View.VISIBLE && button.getText().toString().equals(answer)) {
                button.performClick();
                return;
            }
        }
        fail("no button " + answer);
    }

    /** Shows the letter question under a houses cover, as showNextQuestion would. */
    private static RecyclerView houses(PlayActivity a) {
        // The timer is stopped while the views are swapped and started again once the new
        // controllers are set.
        a.cancelCountDownTimer();
        a.getInputTypeViewsToShow();
        for (View v : a.viewsToShow) {
            // Picks the cover view tagged "housesType" from the views the activity offers.
            if ("housesType".equals(v.getTag())) {
                a.currentQuestionView = v;
            }
        }
        a.questionContainer.removeAllViews();
        a.questionContainer.addView(a.currentQuestionView);
        a.getControllerByView();
        a.startCountDownTimer();
        idle();
        // The tile grid belongs to the answer view chosen with the new controllers.
        return a.currentAnswerView.findViewById(R.id.lettersRecycler);
    }

    private static TextView tile(RecyclerView tiles, int i) {
        return tiles.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.letter);
    }

    /** Position of a tile still offered with the letter; "" for any. */
    private static int find(RecyclerView tiles, String letter) {
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            TextView t = tile(tiles, i);
            if (t.getVisibility() == View.VISIBLE && (letter.isEmpty() || t.getText().toString().equals(letter))) {
                return i;
            }
        }
        throw new AssertionError("no tile " + letter);
    }

    /**
     * Each letter is looked up afresh; clicked tiles turn invisible, so a repeated letter takes a
     * different tile.
     */
    private static void spell(RecyclerView tiles, String word) {
        for (char c : word.toCharArray()) {
            tiles.findViewHolderForAdapterPosition(find(tiles, String.valueOf(c))).itemView.performClick();
        }
    }

    @Test
    public void timeModeChoiceAddsOrTakesTimeAndEndsOnce() throws Exception {
        PlayTimeModeActivity a = play(PlayTimeModeActivity.class, 0, 7, 9, 14);
        // the four answers share the answer area: each shows whole
        for (int id : new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
            View button = a.currentAnswerView.findViewById(id);
            assertTrue(button.getHeight() > 0 && button.getTop() >= 0 && button.getBottom() <= a.currentAnswerView.getHeight());
        }
        // After two seconds a wrong answer takes 3000 ms off the bar.
        idleFor(2000);
        int bar = a.seekBarTimeLeft.getProgress();
        tap(a, "4");
        idleFor(400);
        assertEquals(bar - 3000, a.seekBarTimeLeft.getProgress());
        assertSame(q(0), a.question);
        // the question has ended: the right answer now counts for nothing
        tap(a, "5");
        idleFor(NEXT);
        // The ignored tap earned neither stars nor coins.
        assertEquals(0, pref("starsEarnedInCurrentGameTimeModeValue"));
        assertEquals(0, pref("coinsEarnedValue"));
        assertSame(q(7), a.question);

        bar = a.seekBarTimeLeft.getProgress();
        // A right answer adds 5000 ms and earns four coins.
        tap(a, "Beethoven");
        idleFor(400);
        assertEquals(bar + 5000, a.seekBarTimeLeft.getProgress());
        idleFor(NEXT);
        assertTrue(pref("starsEarnedInCurrentGameTimeModeValue") > 0);
        assertEquals(4, pref("coinsEarnedValue"));
        assertSame(q(9), a.question);

        // near the top the reward is capped at the game's length
        tap(a, "4");
        idleFor(400);
        assertEquals(60000, a.seekBarTimeLeft.getProgress());
        idleFor(NEXT);
        int stars = pref("starsEarnedInCurrentGameTimeModeValue");
        assertSame(q(14), a.question);

        // past the answer time (four answers, 20 s) the time share is used up: a right answer adds no stars
        idleFor(21000);
        tap(a, "Crescendo");
        idleFor(NEXT);
        assertEquals(stars, pref("starsEarnedInCurrentGameTimeModeValue"));
    }

    @Test
    public void endlessChoiceWrongCostsALifeAndThirdEndsTheGame() throws Exception {
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, 0, 7, 9, 14);
        tap(a, "4");
        // Three lives at the start; the first wrong answer leaves two and marks the third counter
        // as wrong.
        assertEquals(2, a.livesLeft);
        ImageView error3 = a.findViewById(R.id.error3);
        assertSame(a.getDrawable(R.drawable.question_counter_wrong).getConstantState(), error3.getDrawable().getConstantState());
        idleFor(NEXT);
        tap(a, "Beethoven");
        idleFor(NEXT);
        assertEquals(2, a.livesLeft);
        assertEquals(4, pref("coinsEarnedValue"));

        tap(a, "8");
        idleFor(NEXT);
        // With one life left the game is still running.
        assertNull(shadowOf(a).getNextStartedActivity());
        tap(a, "Legato");
        assertEquals(0, a.livesLeft);
        idleFor(NEXT);
        // Only after the delay does the third wrong answer open FinishActivity, with coins
        // unchanged.
        assertEquals(FinishActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, pref("coinsEarnedValue"));
    }

    @Test
    public void twoCorrectAnswersCountEachAndAWrongOneEndsIt() throws Exception {
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, 11, 16, 0);
        HintController addOne = null;
        for (HintController h : a.hints) {
            if (h instanceof AddOneCorrect) {
                addOne = h;
            }
        }
        // The first of two correct answers counts as one use of the AddOneCorrect hint and keeps
        // the question on screen.
        tap(a, "Bach");
        assertEquals(1, addOne.numOfHintUsed);
        idleFor(NEXT);
        assertSame(q(11), a.question);
        tap(a, "Brahms");
        idleFor(NEXT);
        assertEquals(3, a.livesLeft);
        assertEquals(4, pref("coinsEarnedValue"));
        assertSame(q(16), a.question);

        // One right and then one wrong answer ends the question with a life lost and no coins.
        tap(a, "Condenser");
        tap(a, "Tweeter");
        assertEquals(2, a.livesLeft);
        idleFor(NEXT);
        assertEquals(4, pref("coinsEarnedValue"));
        assertSame(q(0), a.question);
        // an easy question after a hard one shows one coin badge, not three
        assertEquals(View.VISIBLE, a.findViewById(R.id.dificulityContainer1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dificulityContainer2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dificulityContainer3).getVisibility());
    }

    @Test
    public void lettersGoToSlotsAndBackAndTheWordIsChecked() throws Exception {
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, 1, 3, 0);
        // whichever cover endless mode picks, a letter question is spelled with tiles
        a.getInputTypeViewsToShow();
        for (View cover : a.viewsToShow) {
            a.currentQuestionView = cover;
            a.getControllerByView();
            assertTrue(String.valueOf(cover.getTag()), a.answerController instanceof WordsAnswerController);
        }
        RecyclerView tiles = houses(a);
        LinearLayout slots = a.currentAnswerView.findViewById(R.id.answerSlotsContainer);
        // Six slots, one per letter of the six-letter answer.
        assertEquals(6, slots.getChildCount());
        int g = find(tiles, "G");
        tiles.findViewHolderForAdapterPosition(g).itemView.performClick();
        assertEquals("G", ((TextView) slots.getChildAt(0)).getText().toString());
        assertEquals(View.INVISIBLE, tile(tiles, g).getVisibility());
        slots.getChildAt(0).performClick();
        idleFor(500);
        assertEquals("", ((TextView) slots.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, tile(tiles, g).getVisibility());

        // A misspelling fills all six slots and costs a life at once.
        spell(tiles, "UGITAR");
        assertEquals(2, a.livesLeft);
        // every slot is full: a further tile is refused
        int spare = find(tiles, "");
        tiles.findViewHolderForAdapterPosition(spare).itemView.performClick();
        assertEquals(View.VISIBLE, tile(tiles, spare).getVisibility());
        assertEquals("U", ((TextView) slots.getChildAt(0)).getText().toString());
        idleFor(NEXT);
        assertSame(q(3), a.question);

        // Spelling the answer right keeps the lives and earns two coins.
        spell(houses(a), "DRUMS");
        idleFor(NEXT);
        assertEquals(2, a.livesLeft);
        assertEquals(2, pref("coinsEarnedValue"));
        assertSame(q(0), a.question);
    }

    @Test
    public void runningOutOfTimeCostsALifeAndMovesOn() throws Exception {
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, 0, 7);
        // Four answers give 20 s; 200 ms before that no life is lost yet.
        idleFor(4 * 5000 - 200);
        assertEquals(3, a.livesLeft);
        // 100 ms past the limit the time out has taken a life, and the next question follows
        // without coins.
        idleFor(300);
        assertEquals(2, a.livesLeft);
        idleFor(NEXT);
        assertSame(q(7), a.question);
        assertEquals(0, pref("coinsEarnedValue"));
    }
}
