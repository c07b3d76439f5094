/*
 * Holds game-wide state in one lazily created shared instance: mode and type codes, the loaded
 * question list, and the indices of questions the player may use. unlockAllQuestions stores an
 * unlock flag, then appends the indices of questions beyond the free share in random order and
 * persists the index list through PreferencesManager.
 */
package com.zenlerix.helpers;

import android.content.Context;

import com.zenlerix.R;
import com.zenlerix.models.Question;

import java.util.ArrayList;
import java.util.Collections;

public class Constants {

    public static final int HOUSE_TYPE = 8;
    public static final int LEADERBOARD = 3;
    public static final int MORE_QUESTIONS = 0;
    public static final int TIME_MODE = 1;
    public static final int ENDLESS_MODE = 2;
    public static final int INPUT_TYPE = 4;
    public static final int SCRATCH_TYPE = 7;
    public static final int SHARPEN_TYPE = 9;
    public static final int NO_COVER_TYPE = 10;

    public static final int ONE_TO_N = 5;
    public static final int M_TO_N = 6;

    private static Constants ourInstance;
    public ArrayList<Question> questions = new ArrayList<>();

    public ArrayList<Integer> availableQuestions = new ArrayList<>();
    public int SELECTED_MODE;

    public int TYPE;

    private Constants() {
    }

    /**
     * Created on first call; every later call returns the same object, so its lists are shared by
     * all callers.
     */
    public static Constants getInstance() {
        if (ourInstance == null) {
            ourInstance = new Constants();
        }
        return ourInstance;
    }

    public void saveQuestionsToXML(Context ctx) {
        // Saved under the same key that unlockAllQuestions reads back when its list is empty.
        PreferencesManager.getInstance(ctx).setIntegerList("myQuestionsValue", availableQuestions);
    }

    public void unlockAllQuestions(Context ctx) {
        PreferencesManager.getInstance(ctx).setBooleanValue("unlockAllQuestionsValue", true);
        // Before the first game of this run the list is still empty: the saved one is taken first.
        // With none saved yet, only the flag is set and the first game takes every question.
        if (getInstance().availableQuestions.size() == 0) {
            getInstance().availableQuestions = PreferencesManager.getInstance(ctx).getIntegerList("myQuestionsValue");
        }
        if (getInstance().availableQuestions.size() > 0) {
            int count = getInstance().questions.size();
            ArrayList<Integer> list = new ArrayList<>();
            // Questions beyond the free percentage are the ones to unlock
            float perc = (count / 100f) * ctx.getResources().getInteger(R.integer.freeQuestionsPercent);
            // The cast truncates, so with 37 questions at 25 percent perc is 9.25 and indices 9
            // through 36 are added.
            for (int i = (int) perc; i < count; i++) {
                list.add(i);
            }
            Collections.shuffle(list);
            // Appended after the existing indices, which keep their order ahead of the shuffled
            // ones.
            for (int i = 0; i < list.size(); i++) {
                getInstance().availableQuestions.add(list.get(i));
            }
            getInstance().saveQuestionsToXML(ctx);
        }
    }
}
