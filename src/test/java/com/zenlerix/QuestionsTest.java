/*
 * Opens the real play screens on chosen entries of the shipped questions, forces a given question
 * view type, and checks what the screen draws and how each hint changes the view, the timer and
 * the stored coins. play() parses the questions, writes a full question order, a start index and a
 * coin count to preferences, then builds the activity. show() swaps in the wanted view type as the
 * activity would, and hint() finds a hint's root view by its controller class. Drawing, scratching
 * and blinking are checked through Robolectric canvas and bitmap shadows, and time moves by
 * running main-looper tasks one by one or for a set duration.
 */
package com.zenlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlerix.customComponents.OutOfCoinsDialog;
import com.zenlerix.customComponents.ScratchView;
import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.hint.AddLetterHint;
import com.zenlerix.helpers.hint.AddTimeHint;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.helpers.hint.RemoveWrongAnswerHint;
import com.zenlerix.helpers.hint.ScratchHint;
import com.zenlerix.helpers.hint.SharpenHint;
import com.zenlerix.helpers.hint.SkipHint;
import com.zenlerix.parsers.QuestionsParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Each question type shows its question in the real play screens; hints work for their price. */
public class QuestionsTest extends TestSupport {

    // questions.json: 0 text question (answer "5" of four), 1 GUITAR with guitar.png, 2 piano.png with four answers
    private static final int TEXT = 0, GUITAR = 1, PIANO = 2;

    @Test
    public void scratchDrawsPictureUnderCoverAndScratchingRevealsUpToTheLimitThenTheHintBlinks() throws Exception {
        // 100 coins leave room for one 20-coin hint.
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, GUITAR, 100);
        ScratchView view = show(a, "scratchType").findViewById(R.id.scratchView);
        String drawn = drawn(view);
        int picture = drawn.indexOf("drawable/guitar");
        // The cover is drawn after the picture, so its bitmap comes later in the description and
        // lies on top.
        assertTrue(drawn, picture >= 0 && drawn.indexOf("drawable/scratch_bg") > picture);

        View hint = hint(a, ScratchHint.class);
        // The shadow of the cover canvas counts the lines scratched into it.
        ShadowCanvas cover = shadowOf(view.mFillCanvas);
        float w = view.getWidth(), h = view.getHeight();
        // A first full-width stroke at 5% of the height scratches one line, well under the limit.
        stroke(view, 0, h * 0.05f, w, h * 0.05f);
        assertEquals(1, cover.getLinePaintHistoryCount());
        assertEquals("no blink below the limit", 1f, lowestAlpha(hint), 0f);

        // Nine more strokes across the middles of rows 1..9, at 15%, 25% and so on up to 95% of
        // the height.
        for (int row = 1; row < 10; row++) {
            stroke(view, 0, h * (row + 0.5f) / 10, w, h * (row + 0.5f) / 10);
        }
        int lines = cover.getLinePaintHistoryCount();
        // Fewer than ten lines reached the cover: once the limit is scratched, further strokes
        // draw nothing.
        assertTrue("stops at 40%: " + lines, lines > 1 && lines < 10);
        assertTrue("ScratchHint blinks", lowestAlpha(hint) < 1f);

        hint.performClick(); // 10% more may be scratched, for 20 coins
        // 100 - 20 leaves 80.
        assertEquals(80, coins());
        stroke(view, 0, h * 0.95f, w, h * 0.95f);
        // Exactly one more line is allowed after the hint.
        assertEquals(lines + 1, cover.getLinePaintHistoryCount());

        a.informQuestionToDisplayHimself(); // answered: drawAll shows the picture uncovered
        drawn = drawn(view);
        assertTrue(drawn, drawn.contains("drawable/guitar") && !drawn.contains("scratch_bg"));
    }

    @Test
    public void scratchHandGuideStopsForGoodAtTheFirstScratch() throws Exception {
        // No coins needed: this test only watches the guide.
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, GUITAR, 0);
        ScratchView view = show(a, "scratchType").findViewById(R.id.scratchView);
        View hand = a.currentQuestionView.findViewById(R.id.grebGreb);
        // play() set the count to 2 to keep the guide off; 0 lets it run in this test.
        PreferencesManager.getInstance(a).setIntValue("scratchHintShowValue", 0);
        // shown in full twice, as on the first focus and again after a scale-in: one guide moves
        a.controller.handleQuestionFullShown();
        a.controller.handleQuestionFullShown();
        // Tasks are run one by one, because idle() would never end while the guide loops.
        frames(30);
        assertEquals(View.VISIBLE, hand.getVisibility());

        stroke(view, 0, 10, view.getWidth(), 10);
        // The first stroke hides the hand at once.
        assertEquals(View.GONE, hand.getVisibility());
        // After 100 more tasks the position must not change over the next 50: the guide's
        // animation has stopped, not only its view.
        frames(100);
        float x = hand.getTranslationX(), y = hand.getTranslationY();
        for (int i = 0; i < 10; i++) {
            frames(5);
            assertEquals(x, hand.getTranslationX(), 0f);
            assertEquals(y, hand.getTranslationY(), 0f);
        }
    }

    @Test
    public void houseQuestionCoversThePictureAndATapOpensAHouse() throws Exception {
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, GUITAR, 0);
        View question = show(a, "housesType");
        // The guitar picture lies under the houses.
        assertEquals(R.drawable.guitar, resourceOf(question.findViewById(R.id.imagePreview)));
        ViewGroup row = question.findViewById(R.id.row1);
        assertEquals(7, row.getChildCount());
        View house = row.getChildAt(3);
        assertEquals(View.VISIBLE, house.getVisibility());
        // A tapped house turns INVISIBLE, keeping its place in the row.
        house.performClick();
        assertEquals(View.INVISIBLE, house.getVisibility());
    }

    @Test
    public void sharpenQuestionStartsCoarseAndEachSharpenHintSharpensAStep() throws Exception {
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, GUITAR, 100);
        ImageView image = show(a, "sharpenType").findViewById(R.id.sharpenImage);
        // Edge columns of the original picture, the count that full sharpness must match.
        int sharp = edges(BitmapFactory.decodeResource(a.getResources(), R.drawable.guitar));
        int coarse = edges(shown(image));
        // Coarse must have under a tenth of the sharp edge columns: with 400 sharp, fewer than 40.
        assertTrue(coarse + " of " + sharp, coarse * 10 < sharp);

        // One step costs 20: 100 leaves 80, and the image is finer but not yet sharp.
        hint(a, SharpenHint.class).performClick();
        assertEquals(80, coins());
        int finer = edges(shown(image));
        assertTrue(coarse + " -> " + finer, finer > coarse && finer < sharp);

        // Once answered, the picture is shown at full sharpness.
        a.informQuestionToDisplayHimself();
        assertEquals(sharp, edges(shown(image)));
    }

    @Test
    public void noCoverShowsTheWholePictureOfAChoiceQuestionAndTimeModeShowsTextQuestions() throws Exception {
        // Without show(), the choice question at index 2 comes up in endless mode as noCoverType.
        PlayEndlessModeActivity endless = play(PlayEndlessModeActivity.class, PIANO, 0);
        View question = endless.currentQuestionView;
        assertEquals("noCoverType", question.getTag());
        assertEquals(View.VISIBLE, question.findViewById(R.id.noCoverImage).getVisibility());
        assertEquals(R.drawable.piano, resourceOf(question.findViewById(R.id.noCoverImage)));
        assertEquals(View.GONE, question.findViewById(R.id.noCoverText).getVisibility());

        // Time mode shows the text of the first question.
        PlayTimeModeActivity time = play(PlayTimeModeActivity.class, TEXT, 0);
        assertEquals("How many lines does a musical staff have?",
                ((TextView) time.questionContainer.findViewById(R.id.onlyText)).getText().toString());
    }

    @Test
    public void answerTimeAndSkipHintsWorkForTheirPriceAndWithoutCoinsOpenOutOfCoins() throws Exception {
        PlayTimeModeActivity a = play(PlayTimeModeActivity.class, TEXT, 200);
        View remove = hint(a, RemoveWrongAnswerHint.class);
        // The first removal costs 30 and hides one of four answers: 200 leaves 170.
        remove.performClick();
        assertEquals(3, shownAnswers(a).size());
        assertEquals(170, coins());
        remove.performClick(); // price doubled to 60; two answers must stay, so the hint is used up
        // The second costs 60: 170 leaves 110.
        assertEquals(2, shownAnswers(a).size());
        // The correct answer is never the one removed.
        assertTrue(shownAnswers(a).contains("5"));
        assertEquals(110, coins());
        assertEquals(View.GONE, remove.getVisibility());

        // Six seconds run, so the timer has counted down before time is added.
        run(6_000);
        long left = a.currentTimeLeft;
        hint(a, AddTimeHint.class).performClick();
        // AddTimeHint adds 5000 ms for 20 coins: 110 leaves 90.
        assertEquals(left + 5000, a.currentTimeLeft);
        assertEquals(90, coins());
        run(500); // the timer runs again once the bar has grown

        // Skip costs 50: 90 leaves 40.
        hint(a, SkipHint.class).performClick();
        assertEquals(40, coins());
        run(2000); // question 1 is a letter question, which time mode passes over
        // The screen passes over question 1 and lands on the piano question at index 2.
        assertEquals(R.drawable.piano, resourceOf(a.questionContainer.findViewById(R.id.noCoverImage)));

        PreferencesManager.getInstance(a).setIntValue("coinsEarnedValue", 0);
        left = a.currentTimeLeft;
        hint(a, AddTimeHint.class).performClick();
        // With zero coins the hint opens the out-of-coins dialog, and neither the time nor the
        // coins change.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OutOfCoinsDialog);
        assertEquals(left, a.currentTimeLeft);
        assertEquals(0, coins());
    }

    @Test
    public void addLetterHintFillsLettersInOrderButLeavesTheLastOne() throws Exception {
        // 1000 coins cover all five doubling prices.
        PlayEndlessModeActivity a = play(PlayEndlessModeActivity.class, GUITAR, 1000);
        show(a, "housesType");
        View addLetter = hint(a, AddLetterHint.class);
        for (int i = 0; i < 5; i++) {
            addLetter.performClick();
        }
        ViewGroup slots = a.answerContainer.findViewById(R.id.answerSlotsContainer);
        String word = "";
        for (int i = 0; i < slots.getChildCount(); i++) {
            // Slots are joined with "|", so an empty slot shows as nothing between two bars.
            word += ((TextView) slots.getChildAt(i)).getText() + "|";
        }
        // GUITAR has six slots: five taps fill G to A in order, and the last stays empty.
        assertEquals("G|U|I|T|A||", word);
        // Prices double from 25: 25 + 50 + 100 + 200 + 400 = 775, leaving 225.
        assertEquals(1000 - 25 - 50 - 100 - 200 - 400, coins());
        // The hint hides once only the last letter is left.
        assertEquals(View.GONE, addLetter.getVisibility());
    }

    /** Opens a play screen on the chosen question of questions.json with the given coins. */
    private static <T extends PlayActivity> T play(Class<T> mode, int question, int coins) throws Exception {
        // Reloads the bank into the shared Constants list, so indices match the file.
        new QuestionsParser(RuntimeEnvironment.getApplication(), Constants.getInstance().questions).loadQuestions();
        PreferencesManager prefs = PreferencesManager.getInstance(RuntimeEnvironment.getApplication());
        // An identity order, so the stored start index equals the index in the file.
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < Constants.getInstance().questions.size(); i++) {
            order.add(i);
        }
        // Not a first game, so the saved order below is used instead of a new shuffle.
        prefs.setBooleanValue("isFirstTimeValue", false);
        prefs.setIntegerList("myQuestionsValue", order);
        prefs.setIntValue("lastQuestionIndexValue", question);
        prefs.setIntValue("coinsEarnedValue", coins);
        // the scratch tutorial hand loops until scratched, which would keep idle() busy forever
        prefs.setIntValue("scratchHintShowValue", 2);
        // Built after every preference is written, since setup reads them.
        T activity = Robolectric.buildActivity(mode).setup().get();
        idle();
        return activity;
    }

    /** Endless mode picks the view type at random: puts the wanted one up as showNextQuestion does. */
    private static View show(PlayActivity a, String tag) {
        // Builds viewsToShow for the current question.
        a.getInputTypeViewsToShow();
        for (View view : a.viewsToShow) {
            if (tag.equals(view.getTag())) {
                // The timer is stopped before the swap and started again for the new view.
                a.cancelCountDownTimer();
                a.questionContainer.removeAllViews();
                // -1 is MATCH_PARENT for both width and height.
                a.questionContainer.addView(view, new RelativeLayout.LayoutParams(-1, -1));
                a.currentQuestionView = view;
                // Chooses the controller for the view just put up.
                a.getControllerByView();
                a.startCountDownTimer();
            }
        }
        idle();
        // If no view has the tag, the view already shown is returned.
        return a.currentQuestionView;
    }

    private static View hint(PlayActivity a, Class<? extends HintController> type) {
        // Returns the root of the first hint of that class; fails the test if none is offered.
        for (HintController hint : a.hints) {
            if (type.isInstance(hint)) {
                return hint.root;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not offered");
    }

    private static int coins() {
        // -1 when no coin count is stored.
        return PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getIntValue("coinsEarnedValue", -1);
    }

    private static void run(long ms) {
        // Moves the main looper's clock ms forward, running the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next n tasks, animation frames among them; idle() never ends while a guide loops. */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static void stroke(View view, float x0, float y0, float x1, float y1) {
        // One down and one move make a straight stroke from (x0, y0) to (x1, y1); no up event is
        // sent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
    }

    /** What the view paints: Robolectric's description of the bitmaps drawn, in order. */
    private static String drawn(View view) {
        // A bitmap the size of the view; Robolectric's shadow describes what was drawn on it.
        Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return shadowOf(out).getDescription();
    }

    /** The lowest alpha over the next frames; idle() would run a whole blink at once. */
    private static float lowestAlpha(View view) {
        float lowest = view.getAlpha();
        // Checks the alpha after each of 30 single tasks, catching the dip in a blink.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            lowest = Math.min(lowest, view.getAlpha());
        }
        return lowest;
    }

    private static int resourceOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static Bitmap shown(ImageView image) {
        // Throws ClassCastException if the image holds another kind of drawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Columns where the colour changes in some row: few for coarse blocks, many when sharp. */
    private static int edges(Bitmap b) {
        int edges = 0;
        // Counts column x once when any row differs from column x - 1, so the result is at most
        // width - 1.
        for (int x = 1; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                if (b.getPixel(x, y) != b.getPixel(x - 1, y)) {
                    edges++;
                    break;
                }
            }
        }
        return edges;
    }

    private static List<String> shownAnswers(PlayActivity a) {
        List<String> shown = new ArrayList<>();
        // Texts of the visible answer buttons, in button order.
        for (int id : new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
            TextView button = a.answerContainer.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                shown.add(button.getText().toString());
            }
        }
        return shown;
    }
}
