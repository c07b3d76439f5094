/*
 * Runs one quiz session. It builds a question order in the shared Constants singleton, shows each
 * question in a randomly chosen layout, pairs that layout with a question controller, an answer
 * controller and a row of hint buttons, and scores each answer in stars and coins. The position in
 * the order is persisted under "lastQuestionIndexValue", so a new session resumes where the last
 * one stopped. Shop, pause and out-of-coins dialogs share the isSomeDialogUp flag, which blocks
 * opening a second dialog, and each dismissal restarts the countdown from currentTimeLeft.
 * Interstitial callbacks from CMSMain decide whether a pause or home action ends in the pause
 * dialog or in finishing the activity.
 */
package com.zenlerix;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cms.CMSMain;
import com.cms.customComponents.CMSAutoResizeTextView;
import com.zenlerix.customComponents.OutOfCoinsDialog;
import com.zenlerix.customComponents.PauseDialog;
import com.zenlerix.customComponents.ProgressBarBackgroundDrawable;
import com.zenlerix.customComponents.ShopDialog;
import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.helpers.answersControllers.DecisionAnswerController;
import com.zenlerix.helpers.answersControllers.MasterAnswerController;
import com.zenlerix.helpers.answersControllers.WordsAnswerController;
import com.zenlerix.helpers.hint.AddLetterHint;
import com.zenlerix.helpers.hint.AddOneCorrect;
import com.zenlerix.helpers.hint.AddTimeHint;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.helpers.hint.RemoveWrongAnswerHint;
import com.zenlerix.helpers.hint.ScratchHint;
import com.zenlerix.helpers.hint.SharpenHint;
import com.zenlerix.helpers.hint.SkipHint;
import com.zenlerix.helpers.questionsControllers.HousesController;
import com.zenlerix.helpers.questionsControllers.MasterController;
import com.zenlerix.helpers.questionsControllers.NoCoverController;
import com.zenlerix.helpers.questionsControllers.OnlyTextController;
import com.zenlerix.helpers.questionsControllers.ScratchController;
import com.zenlerix.helpers.questionsControllers.SharpenController;
import com.zenlerix.models.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Receives callbacks from four sources: answer controllers, hint buttons, the coin store and
 * question controllers. Each callback routes back into the current question, its hints or the
 * timer state held here.
 */
public class PlayActivity extends MasterActivity implements MasterAnswerController.IAnswerListener, HintController.IHintListener, PreferencesManager.ICoinsListener, MasterController.IQuestionInterface
{
    /**
     * On the very first run this many lowest indices are kept in ascending order at the front.
     * Only the rest of the order is shuffled.
     */
    public static final int NUM_FIRST_EASY_QUESTIONS = 5;
    /**
     * Static, so its value is shared by every instance of this activity. startCountDownTimer sets
     * it and cancelCountDownTimer clears it, and the SKIP hint ends the question only while it is
     * true.
     */
    public static boolean isCountDownStarted;
    private LinearLayout floatingDificulityContainer;
    private RelativeLayout adView;
    public LinearLayout errorsContainer;
    private LinearLayout dificulityContainer;
    public RelativeLayout questionContainer;
    public RelativeLayout answerContainer;
    public LinearLayout helpContainer;
    private CMSAutoResizeTextView currentPlayStars;
    private CMSAutoResizeTextView generalCoins;
    private ImageView error3, error2, error1;
    private ImageView dificulityContainer3,dificulityContainer2,dificulityContainer1;
    int currentCoins;
    /**
     * Milliseconds still left on the current question. Every dialog dismissal restarts the timer
     * from this value, and the TIME hint raises it by 5000, capped at countDownTimerDuration.
     */
    public long currentTimeLeft;
    public ProgressBar seekBarTimeLeft;
    CountDownTimer countDownTimer;
     LayoutInflater mInflater;
     MasterAnswerController answerController;
     MasterController controller;
    int currentQuestionIndex;
    /**
     * Penalty counter for the current question. resetAllFactorThings sets it to 1, and each pause
     * dialog or shop opening adds one. In calculateAndSaveCoins the value 2 selects the configured
     * pause factor and 3 or more selects half of it.
     */
    public double factor;
    /**
     * Set when a pause or the shop was used on this question. Only then does the factor-based
     * penalty apply to the score.
     */
    public boolean usePauseOnCurrentQuestion = false;
    int currentCoinsInThisGame;
    View currentQuestionView;
    View currentAnswerView;
    public long timeForCalculation;
    ArrayList<HintController>hints;
    long countDownTimerDuration;
    long maxTimeForAnswer;
    long currentTimeOfCurrentQuestion;
    Question question;
    Question tmpQuestion;
    /**
     * Candidate question layouts. Each is inflated once and tagged with the string that
     * getControllerByView matches on, so the same View instance is reused whenever it is picked
     * again.
     */
    ArrayList<View>viewsToShow;
    boolean loadingNewTimeInProcess = false;
    public boolean isInputType = false;
    long inputTypeTimeDurationInMilliseconds;
    /**
     * True while the pause, shop or out-of-coins dialog is showing. Every dialog opener returns
     * early while it is set, so only one of them is up at a time.
     */
    boolean isSomeDialogUp;
    /**
     * Stays true until openFinishActivity runs. After that the pause dialog refuses to open and a
     * second call cannot start FinishActivity again.
     */
    boolean openFinishActivity;
    int livesLeft;
    /**
     * Lets onWindowFocusChanged do its one-time setup only on the first focus gain.
     */
    boolean firstIn = true;


    /**
     * Cleared while the shop or out-of-coins dialog is up, so that onPause and onResume do not
     * stack a pause dialog on top of it.
     */
    public boolean canOpenPauseDialog = true;
    /**
     * Set by onPause and read by onResume to show the pause dialog when the user comes back.
     */
    boolean openPauseAfterPause = false;
    /**
     * True between the interstitial display and hide callbacks. While it is set, onResume does not
     * open the pause dialog.
     */
    boolean interstitialIsShown = false;



    /**
     * Looks up every view this activity uses and wires the coin counter to the shop and the pause
     * icon to the pause flow. initDrawables runs last because it sets images on the error and
     * difficulty views found here.
     */
    private void findViews()
    {
        floatingDificulityContainer=findViewById(R.id.floatingDificulityContainer);
        adView=findViewById(R.id.adView);
        currentPlayStars=findViewById(R.id.currentPlayStars);
        LinearLayout coinsContainer=findViewById(R.id.generalCoinsContainer);
        coinsContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openShopDialog();
            }
        });
        generalCoins=findViewById(R.id.generalCoins);
        ImageView pauseButton=findViewById(R.id.pause);
        pauseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openPauseDialog();
            }
        });
        errorsContainer=findViewById(R.id.errorsContainer);
        error3=findViewById(R.id.error3);
        error2=findViewById(R.id.error2);
        error1=findViewById(R.id.error1);
        dificulityContainer=findViewById(R.id.dificulityContainer);
        dificulityContainer3=findViewById(R.id.dificulityContainer3);
        dificulityContainer2=findViewById(R.id.dificulityContainer2);
        dificulityContainer1=findViewById(R.id.dificulityContainer1);
        questionContainer=findViewById(R.id.questionContainer);
        answerContainer=findViewById(R.id.answerContainer);
        helpContainer=findViewById(R.id.helpContainer);
        seekBarTimeLeft = findViewById(R.id.seekBarTimeLeft);
        initDrawables();
    }

    /**
     * Builds the timer bar's progress image by stitching the left cap, a stretched middle and the
     * right cap into one bitmap as wide as the bar. Example: a 600 px bar with 20 px caps draws
     * the middle stretched from x=20 to x=580.
     */
    private void setProgressBar()
    {
        Bitmap leftImage = BitmapFactory.decodeResource(getResources(),R.drawable.counter_left);
        Bitmap middleImage = BitmapFactory.decodeResource(getResources(),R.drawable.counter_middle);
        Bitmap rightImage = BitmapFactory.decodeResource(getResources(),R.drawable.counter_right);
        // The bar has width 0 until it is laid out, and createBitmap rejects a zero width. This is
        // why the method is called from onWindowFocusChanged and not from onCreate.
        if(seekBarTimeLeft !=null&&seekBarTimeLeft.getWidth()>0)
        {
            // The canvas height comes from the right cap plus 10 px, and the middle slice is
            // stretched to that full height.
            Bitmap resultBitmap = Bitmap.createBitmap(seekBarTimeLeft.getWidth(), rightImage.getHeight()+10, rightImage.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(leftImage, 0, 0 , null);

            // left, top, right, bottom
            canvas.drawBitmap(middleImage, new Rect(0,0,middleImage.getWidth(),resultBitmap.getHeight()), new Rect(leftImage.getWidth(),0,seekBarTimeLeft.getWidth()-rightImage.getWidth(),resultBitmap.getHeight()), null);
            // The right cap is drawn flush against the bar's right edge.
            canvas.drawBitmap(rightImage, seekBarTimeLeft.getWidth()-rightImage.getWidth(), 0 , null);
            ProgressBarBackgroundDrawable background = new ProgressBarBackgroundDrawable(PlayActivity.this);
            background.setWidth(seekBarTimeLeft.getWidth());
            Drawable drawables[] = new Drawable[2];
            drawables[0] = background;
            // The ClipDrawable shows a left-anchored share of the stitched bitmap in proportion to
            // its level. The ProgressBar sets that level from progress/max, so the bar fills from
            // the left.
            drawables[1] = new ClipDrawable(new BitmapDrawable(getResources(), resultBitmap), Gravity.LEFT, ClipDrawable.HORIZONTAL);
            LayerDrawable layer = new LayerDrawable(drawables);
            // The background and progress ids are how ProgressBar finds which layer to draw behind
            // and which layer to clip.
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.progress);
        seekBarTimeLeft.setProgressDrawable(layer);
        }
    }

    /**
     * Resolves the counter and price images by resource name at runtime through getIdentifier. The
     * named drawables must therefore exist in this package.
     */
    private void initDrawables()
    {
        errorsContainer.setBackgroundResource(getResources().getIdentifier("question_counter_bg","drawable",getPackageName()));
        error3.setImageResource(getResources().getIdentifier("question_counter_correct","drawable",getPackageName()));
        error2.setImageResource(getResources().getIdentifier("question_counter_correct","drawable",getPackageName()));
        error1.setImageResource(getResources().getIdentifier("question_counter_correct","drawable",getPackageName()));

        dificulityContainer.setBackgroundResource(getResources().getIdentifier("question_price_bg","drawable",getPackageName()));
        dificulityContainer3.setImageResource(getResources().getIdentifier("question_price_coin","drawable",getPackageName()));
        dificulityContainer2.setImageResource(getResources().getIdentifier("question_price_coin","drawable",getPackageName()));
        dificulityContainer1.setImageResource(getResources().getIdentifier("question_price_coin","drawable",getPackageName()));
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers this activity as the coin listener, so coinsValueChanged refreshes the label
        // whenever the stored total changes.
        PreferencesManager.getInstance(getApplicationContext()).setMyListener(this);
        setContentView(R.layout.activity_play);
        findViews();


        mInflater = LayoutInflater.from(this);
        currentCoinsInThisGame=0;
        currentPlayStars.setText(String.valueOf(currentCoinsInThisGame));
        // "coinsEarnedValue" is the persistent coin total across games. currentCoinsInThisGame
        // only seeds the per-game stars label with 0.
        generalCoins.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue",0)));
        currentQuestionIndex = 0;
        inputTypeTimeDurationInMilliseconds = getResources().getInteger(R.integer.inputTypeTimeDurationInMilliseconds);
        isSomeDialogUp=false;
        openFinishActivity=true;
        openPauseAfterPause = false;
        isCountDownStarted=false;

    }

    /**
     * Classifies every question in the shared list. A question with exactly one answer becomes
     * INPUT_TYPE. Otherwise it becomes ONE_TO_N, or M_TO_N when more than one answer is correct.
     * Example: four answers with two correct gives M_TO_N with numberOfCorrectAnswers=2.
     * Input-type questions keep whatever numberOfCorrectAnswers they had before.
     */
    private void checkQuestionsType()
    {
        int i;
        for(i=0;i<Constants.getInstance().questions.size();i++)
        {
            // tmpQuestion is a field but serves only as the loop's current item here.
            tmpQuestion=Constants.getInstance().questions.get(i);
            if(tmpQuestion.answers.size()==1)
            {
                tmpQuestion.questionType=Constants.INPUT_TYPE;
            }
            else
            {
                tmpQuestion.questionType=Constants.ONE_TO_N;
                int correctAnswersNum=0;
                for(int j=0;j<tmpQuestion.answers.size();j++)
                {
                    if(tmpQuestion.answers.get(j).isCorrect())correctAnswersNum++;
                }
                if(correctAnswersNum>1)
                {
                    tmpQuestion.questionType=Constants.M_TO_N;
                }
                tmpQuestion.numberOfCorrectAnswers=correctAnswersNum;
            }

        }
    }

    /**
     * On the first run, indices 0..n−1 are built, the first NUM_FIRST_EASY_QUESTIONS in their
     * original order are placed ahead of the shuffled rest, and the result is saved. Later runs
     * reload the saved order instead. At least NUM_FIRST_EASY_QUESTIONS indices must exist, or
     * get(i) throws.
     */
    public void manageQuestions()
    {
        int numberOfQuestions;
        if(PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("isFirstTimeValue",true))
        {
            // With all questions unlocked the count is the full list. Otherwise it is
            // freeQuestionsPercent of the list, truncated. Example: 250 questions at 20 percent
            // gives (250/100.0)*20 = 50 indices.
            if(PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("unlockAllQuestionsValue",false))
                numberOfQuestions =Constants.getInstance().questions.size();
            else
                numberOfQuestions=(int)((Constants.getInstance().questions.size()/100.0f)* getResources().getInteger(R.integer.freeQuestionsPercent));

            for(int i=0;i<numberOfQuestions;i++)
            {
                Constants.getInstance().availableQuestions.add(i);
            }
            // Sorting makes positions 0..4 hold the five lowest indices, which become the fixed
            // easy opening.
            Collections.sort(Constants.getInstance().availableQuestions);

            ArrayList<Integer>tmpQuestions = new ArrayList<Integer>();
            for(int i=0;i<NUM_FIRST_EASY_QUESTIONS;i++)
            {
                tmpQuestions.add(Constants.getInstance().availableQuestions.get(i));
            }
            // removeAll drops every occurrence of the five easy indices, so none of them appears
            // again in the shuffled tail.
            Constants.getInstance().availableQuestions.removeAll(tmpQuestions);
            Collections.shuffle(Constants.getInstance().availableQuestions);

            tmpQuestions.addAll(Constants.getInstance().availableQuestions);

            Constants.getInstance().availableQuestions.clear();
            Constants.getInstance().availableQuestions.addAll(tmpQuestions);
            Constants.getInstance().saveQuestionsToXML(getApplicationContext());
            PreferencesManager.getInstance(getApplicationContext()).setBooleanValue("isFirstTimeValue",false);
        }
        else
        {
            Constants.getInstance().availableQuestions.clear();
            // Replaces the list object itself with the stored order. Any other reference to the
            // old list keeps only the cleared copy.
            Constants.getInstance().availableQuestions=PreferencesManager.getInstance(getApplicationContext()).getIntegerList("myQuestionsValue");
        }

        // The resume position saved by the pause dialog or getNextQuestion. It defaults to 0 on a
        // first session.
        currentQuestionIndex = PreferencesManager.getInstance(getApplicationContext()).getIntValue("lastQuestionIndexValue",0);
        // Both bounds are checked: the position must fall inside the order, and the index stored
        // there must fall inside the question list. If either check fails, question keeps its
        // previous value.
        if(Constants.getInstance().availableQuestions.size()>currentQuestionIndex&&Constants.getInstance().questions.size()>Constants.getInstance().availableQuestions.get(currentQuestionIndex))
        {
            question=Constants.getInstance().questions.get(Constants.getInstance().availableQuestions.get(currentQuestionIndex));
        }
    }

    /**
     * Starts a session. It zeroes the per-game star and coin totals in preferences, builds the
     * order and classifies the questions, shows the difficulty badges for the resumed question,
     * and places a randomly chosen layout in the question container. Building the controllers for
     * a question happens in getControllerByView.
     */
    public void startGame()
    {
        PreferencesManager.getInstance(getApplicationContext()).setIntValue("starsEarnedInCurrentGameTimeModeValue",0);
        PreferencesManager.getInstance(getApplicationContext()).setIntValue("coinsEarnedInCurrentGameValue",0);
        manageQuestions();
        checkQuestionsType();
        showDificulity();
        populateViewsToShow();
        // getNextTypeByRandom needs viewsToShow to be filled before this call;
        // getInputTypeViewsToShow fills it.
        currentQuestionView=getNextTypeByRandom();
        questionContainer.addView(currentQuestionView);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        currentQuestionView.setLayoutParams(llp);
    }

    /**
     * Clears the per-question penalty state, so the next score uses factor 1 and no pause factor.
     */
    public void resetAllFactorThings()
    {
        usePauseOnCurrentQuestion = false;
        factor = 1;
    }

    /**
     * Matches the current layout's tag to pick the question controller, the answer view with its
     * controller, and the hint set. The blocks are independent ifs. A tag that matches none leaves
     * controller and currentAnswerView from the previous question, and a null tag throws on
     * equals. The question field must already hold the new question, because the hints and
     * controllers read it.
     */
    public void getControllerByView()
    {
        // A fresh list on each question drops the previous question's hint buttons.
        hints = new ArrayList<>();
        if(currentQuestionView.getTag().equals("scratchType"))
        {
            isInputType = true;
            controller = new ScratchController(currentQuestionView);
            currentAnswerView = mInflater.inflate(R.layout.words_answer_item, null);
            answerController = new WordsAnswerController(currentAnswerView);
            hints.add(new ScratchHint(mInflater.inflate(R.layout.item_help, null)));
            hints.add(new AddLetterHint(mInflater.inflate(R.layout.item_help, null),question));
            hints.add(new SkipHint(mInflater.inflate(R.layout.item_help, null)));

        }

        if(currentQuestionView.getTag().equals("housesType"))
        {
            isInputType = true;
            controller = new HousesController(currentQuestionView,this);
            currentAnswerView = mInflater.inflate(R.layout.words_answer_item, null);
            answerController = new WordsAnswerController(currentAnswerView);
            hints.add(new AddTimeHint(mInflater.inflate(R.layout.item_help, null)));
            hints.add(new AddLetterHint(mInflater.inflate(R.layout.item_help, null),question));
            hints.add(new SkipHint(mInflater.inflate(R.layout.item_help, null)));
        }

        if(currentQuestionView.getTag().equals("sharpenType"))
        {
            isInputType = true;
            controller = new SharpenController(currentQuestionView);
            currentAnswerView = mInflater.inflate(R.layout.words_answer_item, null);
            answerController = new WordsAnswerController(currentAnswerView);
            hints.add(new SharpenHint(mInflater.inflate(R.layout.item_help, null)));
            hints.add(new AddLetterHint(mInflater.inflate(R.layout.item_help, null),question));
            hints.add(new SkipHint(mInflater.inflate(R.layout.item_help, null)));
        }

        if(currentQuestionView.getTag().equals("noCoverType"))
        {
            isInputType = true;
            controller = new NoCoverController(currentQuestionView);
            // When getImage() returns an empty string the answer is typed with word tiles.
            // Otherwise the question is answered by choosing among options.
            if(question.getImage().equals(""))
            {
                currentAnswerView = mInflater.inflate(R.layout.words_answer_item, null);
                answerController = new WordsAnswerController(currentAnswerView);
                hints.add(new AddLetterHint(mInflater.inflate(R.layout.item_help, null),question));
                hints.add(new SkipHint(mInflater.inflate(R.layout.item_help, null)));
            }
            else
            {
                currentAnswerView = mInflater.inflate(R.layout.decision_answer_item, null);
                answerController = new DecisionAnswerController(currentAnswerView);
                hints.add(new AddTimeHint(mInflater.inflate(R.layout.item_help, null)));
                // AddOneCorrect is offered when several answers are correct. Otherwise
                // RemoveWrongAnswer is offered only with more than two options. Example: a
                // two-option question with one correct answer gets just the time and skip hints.
                if(question.numberOfCorrectAnswers>1)
                {
                    hints.add(new AddOneCorrect(mInflater.inflate(R.layout.item_help, null),question));
                }
                else
                if(question.answers.size()>2)hints.add(new RemoveWrongAnswerHint(mInflater.inflate(R.layout.item_help, null),question));
                hints.add(new SkipHint(mInflater.inflate(R.layout.item_help, null)));
            }
        }


        // The only layout that sets isInputType false. It uses the text-only controller when there
        // is no image.
        if(currentQuestionView.getTag().equals("only_type"))
        {
            isInputType = false;
            if(question.getImage().equals(""))
            {
                controller = new OnlyTextController(currentQuestionView);
            }
            else
                controller = new NoCoverController(currentQuestionView);
            currentAnswerView = mInflater.inflate(R.layout.decision_answer_item, null);
            answerController = new DecisionAnswerController(currentAnswerView);
            hints.add(new AddTimeHint(mInflater.inflate(R.layout.item_help, null)));
            if(question.numberOfCorrectAnswers>1)
            {
                hints.add(new AddOneCorrect(mInflater.inflate(R.layout.item_help, null),question));
            }
            else
            if(question.answers.size()>2)hints.add(new RemoveWrongAnswerHint(mInflater.inflate(R.layout.item_help, null),question));
            hints.add(new SkipHint(mInflater.inflate(R.layout.item_help, null)));
        }

        // Clearing first keeps exactly one answer view in the container across questions.
        answerContainer.removeAllViews();
        answerContainer.addView(currentAnswerView);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        currentAnswerView.setLayoutParams(llp);
        // The question is set on the controller before the listeners are attached and before the
        // answers are bound, and setHints runs last, once the hint list is complete.
        controller.setQuestion(question,getApplicationContext());
        controller.setMyIQuestionInterface(this);
        answerController.setMyInstanceOfListener(this);
        answerController.setAnswers(question,getApplicationContext());
                setHints();
    }

    /**
     * set hints to help container
     */
    private void setHints()
    {
        // weightSum equals the hint count and each button has weight 1, so the buttons split the
        // row equally. Example: three hints each take a third, minus 7-unit scaled margins on both
        // sides. All buttons share the single lpp instance.
        helpContainer.removeAllViews();
        helpContainer.setWeightSum(hints.size());
        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT);
        lpp.weight = 1.0f;
        lpp.leftMargin=(int) (7*UIApplication.scale);
        lpp.rightMargin=(int) (7*UIApplication.scale);
        for(int i=0;i<hints.size();i++)
        {
            // Each hint reports back through useHint, notEnoughCoins and callHintsRefresh on this
            // activity.
            hints.get(i).setMyListener(this);
            hints.get(i).root.setLayoutParams(lpp);
            helpContainer.addView(hints.get(i).root);
        }
    }


    /**
     * Inflates one layout for each layout type enabled by a boolean resource and tags it for
     * getControllerByView.
     */
    public void getInputTypeViewsToShow()
    {
        viewsToShow = new ArrayList<>();
        if (getResources().getBoolean(R.bool.scratchType))
        {
            viewsToShow.add(mInflater.inflate(R.layout.scratch_question_item, null));
            viewsToShow.get(viewsToShow.size()-1).setTag("scratchType");
        }
        if (getResources().getBoolean(R.bool.housesType))
        {
            viewsToShow.add(mInflater.inflate(R.layout.house_question_item, null));
            viewsToShow.get(viewsToShow.size()-1).setTag("housesType");
        }
        if (getResources().getBoolean(R.bool.sharpenType))
        {
            viewsToShow.add(mInflater.inflate(R.layout.sharpen_question_item, null));
            viewsToShow.get(viewsToShow.size()-1).setTag("sharpenType");
        }
        if (getResources().getBoolean(R.bool.noCoverType))
        {
            viewsToShow.add(mInflater.inflate(R.layout.no_cover_question_item, null));
            viewsToShow.get(viewsToShow.size()-1).setTag("noCoverType");
        }

        // If no type flag is enabled, the no-cover layout is added as a fallback, so the random
        // pick always has at least one candidate.
        if(viewsToShow!=null&&viewsToShow.size()==0)
        {
            viewsToShow.add(mInflater.inflate(R.layout.no_cover_question_item, null));
            viewsToShow.get(viewsToShow.size() - 1).setTag("noCoverType");

        }
    }

    public void populateViewsToShow()
    {

    }

    /**
     * Picks uniformly among the candidates. An empty list makes nextInt throw. The returned View
     * is a shared instance, so callers must detach it from its old parent before adding it again.
     */
    public View getNextTypeByRandom()
    {
        Random rand = new Random();
        int index = rand.nextInt(viewsToShow.size());
        return viewsToShow.get(index);
    }

    public void showDificulity()
    {
        // question is still null when manageQuestions found no valid resume entry, and then all
        // badges are left as they are. Example: difficulty 2 shows badges 1 and 2 and hides badge
        // 3.
        if(question==null)return;

        // Shows badges dificulityContainer1..difficulty by id name, hides the rest, and skips any
        // id that is absent.
        for(int i=0;i<3;i++)
        {
            if(findViewById(getResources().getIdentifier("dificulityContainer"+(i+1),"id",getPackageName()))!=null)
            findViewById(getResources().getIdentifier("dificulityContainer"+(i+1),"id",getPackageName())).setVisibility(i<question.getDifficulty() ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Stops the timer and asks CMSMain for a pause interstitial. If no interstitial shows, the
     * dialog opens at once. Otherwise music pauses and the dialog opens later, from
     * takeoverADhiddenForActionID.
     */
    public void openPauseDialog()
    {
        if(isSomeDialogUp)
            return;

        // Once openFinishActivity has run, pausing is refused.
        if(!openFinishActivity)
            return;

        cancelCountDownTimer();
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_pause_button)))
            showPauseDialog();
        else
            musicOnPause();
    }
    PauseDialog pd;
    /**
     * The same guards are repeated because onResume and the ad-hidden callback reach this method
     * without going through openPauseDialog.
     */
    private void showPauseDialog()
    {
        if(isSomeDialogUp)
            return;

        if(!openFinishActivity)
            return;
        cancelCountDownTimer();
        isSomeDialogUp=true;
        SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_enter);
        pd = new PauseDialog(PlayActivity.this,PlayActivity.this);
        pd.show();
        UIApplication.isPause = true;
        pd.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                // Type 1 leaves the game. It saves the next position and wraps to 0 at the end of
                // the order. Example: with 50 entries, position 49 saves 0 and position 10 saves
                // 11. isSomeDialogUp stays set on this path, so no other dialog opens while the
                // activity closes.
                if(((PauseDialog)dialogInterface).type==1)
                {
                    finishCalled = true;
                    if((currentQuestionIndex+1)>=Constants.getInstance().availableQuestions.size())
                    {
                        PreferencesManager.getInstance(getApplicationContext()).setIntValue("lastQuestionIndexValue",0);
                    }
                    else
                    {
                        PreferencesManager.getInstance(getApplicationContext()).setIntValue("lastQuestionIndexValue",currentQuestionIndex+1);
                    }
                    if (!CMSMain.showInterstitialForActionID(PlayActivity.this, getString(R.string.cms_home_button)))
                        finish();
                    else
                        musicOnPause();
                }
                else
                {
                    // Any other dismissal resumes play: it restarts the timer from the remembered
                    // time and clears the dialog flag before starting again.
                    setCountDownTimer(currentTimeLeft);
                    isSomeDialogUp=false;
                    startCountDownTimer();
                    SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
                }
                // Runs on both branches, so music resumes after either choice.
                musicOnResume();
            }
        });
        // Each pause counts toward this question's score penalty. Two pauses leave factor at 3.
        usePauseOnCurrentQuestion = true;
        factor++;
    }



    /**
     * Opened when a hint cannot be paid for. It blocks the pause flow while up, and on dismissal
     * it restores the timer and the flags in the same order the shop dialog uses.
     */
    public void openOutOfCoinsDialog()
    {
        if(isSomeDialogUp)
            return;
        isSomeDialogUp=true;
        SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_enter);
        canOpenPauseDialog = false;
        cancelCountDownTimer();
        OutOfCoinsDialog ooc = new OutOfCoinsDialog(PlayActivity.this,PlayActivity.this);
        ooc.show();
        ooc.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                setCountDownTimer(currentTimeLeft);
                isSomeDialogUp=false;
                startCountDownTimer();
                canOpenPauseDialog = true;
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
            }
        });
    }

    public void setCountDownTimer(long millisInFuture) {}


    /**
     * The first focus gain is the earliest point where the bar has a real width, so the bar is
     * built and the controller learns its question is fully visible. Later focus changes are
     * ignored, and controller must already exist by then.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(firstIn)
        {
            firstIn = false;
            setProgressBar();
            controller.handleQuestionFullShown();
        }
    }


    /**
     * start countdownTimer
     */
    public void startCountDownTimer()
    {
        isCountDownStarted=true;
    }

    /**
     * cancel countdownTimer
     */
    public void cancelCountDownTimer()
    {
        isCountDownStarted=false;
    }


        /**
         * Opens the result screen at most once. finishCalled is set before finish() so that
         * onPause does not arm the pause dialog on the way out. The flag is cleared even when it
         * was already false.
         */
        public void openFinishActivity()
        {
            if(openFinishActivity)
            {
                cancelCountDownTimer();
                countDownTimer =null;
                startActivity(new Intent(PlayActivity.this, FinishActivity.class));
                finishCalled = true;
                finish();
                UIApplication.isPause = false;
            }
            openFinishActivity=false;
        }



    /**
     * Score = pauseFactor × (1 + (difficulty − 1) × 0.5) × (100 − elapsed × 100 /
     * maxTimeForAnswer), truncated to int, where elapsed = currentTimeOfCurrentQuestion −
     * currentTimeLeft. Example: difficulty 3 gives ×2, and 5000 ms used of 20000 gives 75, so the
     * score is 150 at pauseFactor 1. Elapsed time beyond the maximum makes the result negative,
     * for example −50 at 30000 of 20000.
     */
    public int calculateStarsEarnedInCurrentQuestion(float pauseFactor)
    {
        Log.i("TAG","currentTimeOfCurrentQuestion"+currentTimeOfCurrentQuestion);
        Log.i("TAG","currentTimeLeft"+currentTimeLeft);
        Log.i("TAG","maxTimeForAnswer"+maxTimeForAnswer);
        return ((int)(pauseFactor*(1+(((double)(question.getDifficulty()-1))*0.5f))*((100f-((float)(((currentTimeOfCurrentQuestion-currentTimeLeft)*100))/maxTimeForAnswer)))));
    }


    /**
     * Adds this question's stars to the per-game total and shows it, adds difficulty × 2 to the
     * per-game coins, then flies a copy of the price badge to the coin counter. The persistent
     * coin total is credited when that flight ends.
     */
    public void calculateAndSaveCoins()
    {
        int sum = PreferencesManager.getInstance(getApplicationContext()).getIntValue("starsEarnedInCurrentGameTimeModeValue",0);
        float pauseFactor;

        // factor of 3 or more halves the configured pause factor, and exactly 2 uses it as
        // configured. Example: a configured 0.8 gives 0.8 after one pause and 0.4 after two. With
        // usePauseOnCurrentQuestion false the factor is ignored and 1 is used.
        if(factor>=3)pauseFactor = Float.valueOf(getString(R.string.pauseFactorAfterSecondUsage))/2.0f;
        else
        {
            pauseFactor=1;
        }

        if(factor==2)pauseFactor = Float.valueOf(getString(R.string.pauseFactorAfterSecondUsage));

        if(usePauseOnCurrentQuestion)sum+=calculateStarsEarnedInCurrentQuestion(pauseFactor);
        else
        sum+=calculateStarsEarnedInCurrentQuestion(1);

        PreferencesManager.getInstance(getApplicationContext()).setIntValue("starsEarnedInCurrentGameTimeModeValue",sum);
        currentPlayStars.setText(String.valueOf(sum));
        sum=PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedInCurrentGameValue",0);
        // Coins scale with difficulty. Example: difficulty 3 adds 6.
        sum+= question.getDifficulty()*2;

        PreferencesManager.getInstance(getApplicationContext()).setIntValue("coinsEarnedInCurrentGameValue",sum);

        // The credit at the end of the animation is this snapshot plus difficulty × 2. The stored
        // total is not read again at that point.
        currentCoins = PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0);

            // Zero-duration animators jump the floating badge onto the fixed badge's root-relative
            // position before the flight. The y value is offset by the ad view's height, as in the
            // flight itself.
            ObjectAnimator snapX=ObjectAnimator.ofFloat(floatingDificulityContainer, "translationX",getRelativeLeft(dificulityContainer));
                 ObjectAnimator snapY=ObjectAnimator.ofFloat(floatingDificulityContainer, "translationY",getRelativeTop(dificulityContainer)-adView.getHeight());
             snapX.setDuration(0);
                     snapY.setDuration(0);
                    snapX.start();
            snapY.start();


        // Views named floatingDificulity1..3 are looked up by name, so each must exist in
        // the layout; those past the difficulty are hidden. A missing id returns null and the
        // setVisibility call throws.
        for(int i=0;i<3;i++)
        {
            findViewById(getResources().getIdentifier("floatingDificulity"+(i+1),"id",getPackageName())).setVisibility(i<question.getDifficulty() ? View.VISIBLE : View.GONE);
        }

        // Over 300 ms the badge moves from the price slot to the coin counter while shrinking to
        // 20 percent on both axes.
        ObjectAnimator flyX=ObjectAnimator.ofFloat(floatingDificulityContainer, "translationX",getRelativeLeft(dificulityContainer), getRelativeLeft(generalCoins));
        ObjectAnimator flyY=ObjectAnimator.ofFloat(floatingDificulityContainer, "translationY",getRelativeTop(dificulityContainer)-adView.getHeight(),getRelativeTop(generalCoins)-adView.getHeight());
        ObjectAnimator shrinkX=ObjectAnimator.ofFloat(floatingDificulityContainer, "scaleX",1.0f,0.2f);
        ObjectAnimator shrinkY=ObjectAnimator.ofFloat(floatingDificulityContainer, "scaleY",1.0f,0.2f);


        AnimatorSet scaleDrawer = new AnimatorSet();
        scaleDrawer.playTogether(flyX, flyY, shrinkX, shrinkY);
        scaleDrawer.setDuration(300);
        // coins are credited once the flying coins reach the counter
        flyY.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                ((View)((ObjectAnimator)animation).getTarget()).setVisibility(View.VISIBLE);
                // The fixed badge is hidden during the flight, so only the moving copy is visible.
                dificulityContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                ((View)((ObjectAnimator)animation).getTarget()).setVisibility(View.GONE);
                // Credits the coins to the persistent total and updates the label in one step,
                // once the badge arrives.
                PreferencesManager.getInstance(getApplicationContext()).setIntValue("coinsEarnedValue",currentCoins+question.getDifficulty()*2);
                generalCoins.setText(String.valueOf(currentCoins+question.getDifficulty()*2));
                dificulityContainer.setVisibility(View.VISIBLE);
            }

            // A cancelled flight hides the copy without crediting the coins.
            @Override
            public void onAnimationCancel(Animator animation)
            {
                ((View)((ObjectAnimator)animation).getTarget()).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation){}
        });
        scaleDrawer.start();
    }

    /**
     * Sums getLeft() up the parent chain until a direct child of the root view, giving the x
     * offset within the root. Example: a view at left 12 inside a parent at left 30, whose parent
     * is the root, returns 42. Translations are not included.
     */
    private int getRelativeLeft(View myView)
    {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft, summing getTop() for the y offset within the root.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Shrinks the question, answer and help containers to zero together. While they are invisible
     * it swaps in the next question, then grows them back. The new controller is told its question
     * is fully shown only after the grow-in ends.
     */
    public void animateAllViewsOnQuestionChange()
    {
        ObjectAnimator questionContainerAnimatorX=ObjectAnimator.ofFloat(questionContainer, "scaleX",1,0);
        ObjectAnimator questionContainerAnimatorY=ObjectAnimator.ofFloat(questionContainer, "scaleY",1,0);

        ObjectAnimator answerContainerAnimatorX=ObjectAnimator.ofFloat(answerContainer, "scaleX",1,0);
        ObjectAnimator answerContainerAnimatorY=ObjectAnimator.ofFloat(answerContainer, "scaleY",1,0);

        ObjectAnimator helpContainerAnimatorX=ObjectAnimator.ofFloat(helpContainer, "scaleX",1,0);
        ObjectAnimator helpContainerAnimatorY=ObjectAnimator.ofFloat(helpContainer, "scaleY",1,0);

        AnimatorSet scaleScaleOut = new AnimatorSet();
        scaleScaleOut.playTogether(questionContainerAnimatorX, questionContainerAnimatorY, answerContainerAnimatorX, answerContainerAnimatorY, helpContainerAnimatorX, helpContainerAnimatorY);
        scaleScaleOut.setDuration(getResources().getInteger(R.integer.scaleOutDuration));

        scaleScaleOut.setInterpolator(new LinearInterpolator());
        scaleScaleOut.start();

        scaleScaleOut.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.blup);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

                // The swap happens at zero scale, so the old content never shows with the new
                // controllers.
                showNextQuestion();

                ObjectAnimator questionContainerAnimatorX=ObjectAnimator.ofFloat(questionContainer, "scaleX",0,1);
                ObjectAnimator questionContainerAnimatorY=ObjectAnimator.ofFloat(questionContainer, "scaleY",0,1);

                ObjectAnimator answerContainerAnimatorX=ObjectAnimator.ofFloat(answerContainer, "scaleX",0,1);
                ObjectAnimator answerContainerAnimatorY=ObjectAnimator.ofFloat(answerContainer, "scaleY",0,1);

                ObjectAnimator helpContainerAnimatorX=ObjectAnimator.ofFloat(helpContainer, "scaleX",0,1);
                ObjectAnimator helpContainerAnimatorY=ObjectAnimator.ofFloat(helpContainer, "scaleY",0,1);

                AnimatorSet scaleScaleIn = new AnimatorSet();
                scaleScaleIn.playTogether(questionContainerAnimatorX, questionContainerAnimatorY, answerContainerAnimatorX, answerContainerAnimatorY, helpContainerAnimatorX, helpContainerAnimatorY);
                scaleScaleIn.setDuration(getResources().getInteger(R.integer.scaleInDuration));

                scaleScaleIn.setInterpolator(new LinearInterpolator());
                scaleScaleIn.start();

                scaleScaleIn.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // controller here is the one created by showNextQuestion during the swap.
                        controller.handleQuestionFullShown();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });

        SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.blup);
    }


    /**
     * Advances the position and persists it. Past the end it rebuilds the full order as a plain
     * shuffle without the easy opening, saves it and reclassifies the questions. Example: with 50
     * entries, position 49 becomes 50, wraps to 0 and reshuffles. An empty order or an
     * out-of-range stored index falls back to the last question; an empty question list makes that
     * fallback throw.
     */
    public Question getNextQuestion()
    {
        currentQuestionIndex++;
        if(currentQuestionIndex>=Constants.getInstance().availableQuestions.size())
        {
            currentQuestionIndex=0;
            Constants.getInstance().availableQuestions.clear();
            int numberOfQuestions = PreferencesManager.getInstance(getApplicationContext()).getBooleanValue("unlockAllQuestionsValue",false)?Constants.getInstance().questions.size():(int)((Constants.getInstance().questions.size()/100.0f)* getResources().getInteger(R.integer.freeQuestionsPercent));
            for(int i=0;i<numberOfQuestions;i++)
            {
                Constants.getInstance().availableQuestions.add(i);
            }
            Collections.shuffle(Constants.getInstance().availableQuestions);
            Constants.getInstance().saveQuestionsToXML(getApplicationContext());
            checkQuestionsType();
        }
        PreferencesManager.getInstance(getApplicationContext()).setIntValue("lastQuestionIndexValue",currentQuestionIndex);
        if(Constants.getInstance().availableQuestions.size()>currentQuestionIndex)
        {
            if(Constants.getInstance().questions.size()>Constants.getInstance().availableQuestions.get(currentQuestionIndex))
            return Constants.getInstance().questions.get(Constants.getInstance().availableQuestions.get(currentQuestionIndex));
            else
                return Constants.getInstance().questions.get(Constants.getInstance().questions.size()-1);
        }
        else
        return Constants.getInstance().questions.get(Constants.getInstance().questions.size()-1);
    }


    /**
     * question must be replaced first, because the difficulty badges and getControllerByView read
     * it. The container is cleared before the add because the picked layout may be the instance
     * that was already attached, and a view with a parent cannot be added again.
     */
    public void showNextQuestion()
    {
        question = getNextQuestion();
        showDificulity();
        populateViewsToShow();
        currentQuestionView=getNextTypeByRandom();

        questionContainer.removeAllViews();
        questionContainer.addView(currentQuestionView);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        llp.addRule(RelativeLayout.CENTER_IN_PARENT);
        currentQuestionView.setLayoutParams(llp);
        getControllerByView();
    }


    @Override
    public void  endOfQuestion(boolean correctAnswerGiven,boolean timeExpied)
    {

    }

    @Override
    public void answerIncorrect()
    {
        controller.showNativeIfExist();
    }

    @Override
    public void resetCountDownTimerButNotStartIt(boolean wrongAnswer) {
        cancelCountDownTimer();
    }

    @Override
    public void informQuestionToDisplayHimself() {
        controller.showNativeIfExist();
    }

    /**
     * Forwards the request only to AddOneCorrect hints. That hint type is present only when the
     * question has several correct answers.
     */
    @Override
    public void notifyHintToIncrement() {
        for (int i=0;i<hints.size();i++)
        {
            HintController hc = hints.get(i);
            if(hc instanceof AddOneCorrect)
            {
                hc.handleQuestionRequestToIncrementNumOfHints();
            }
        }
    }

    /**
     * Dispatches a hint by type. ANSWER and QUESTION hints go to the matching controller. TIME
     * hints add time. SKIP ends the question as timed out, but only while the countdown is
     * running.
     */
    @Override
    public void useHint(int type, HintController hint)
    {
        SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.use_help);
        switch (type)
        {
            case HintController.ANSWER_TYPE:
                answerController.hintRequested(hint);
                break;
            case HintController.QUESTION_TYPE:
                controller.hintRequested(hint);
                break;

            case HintController.TIME_TYPE:
                // Example: 8000 ms left with a 10000 ms duration gives 13000, which is capped to
                // 10000.
                long tmpTime = currentTimeLeft+5000;
                tmpTime=Math.min(tmpTime,countDownTimerDuration);

                cancelCountDownTimer();
                setCountDownTimer(tmpTime);
                // The bar's progress is in milliseconds, so it animates from its current value to
                // the new time. The timer restarts only after the 300 ms animation ends.
                ObjectAnimator animation = ObjectAnimator.ofInt(seekBarTimeLeft, "progress",seekBarTimeLeft.getProgress(), (int) tmpTime);
                // Stored before the animation runs, so a dialog opened meanwhile resumes from the
                // extended time.
                currentTimeLeft = tmpTime;
                animation.setDuration(300);
                animation.setInterpolator(new LinearInterpolator());
                animation.start();
                animation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startCountDownTimer();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                break;

            case HintController.SKIP_TYPE:
                if(isCountDownStarted)
                endOfQuestion(false,true);
                break;
        }
    }


    @Override
    public void notEnoughCoins()
    {
        openOutOfCoinsDialog();
    }

    /**
     * A hint that hid its own root is dropped, and the row is rebuilt so the remaining buttons
     * share the width. A hint that is still visible leaves the row unchanged.
     */
    @Override
    public void callHintsRefresh(HintController rootHint)
    {
        if(rootHint.root.getVisibility()== View.GONE)
        {
            hints.remove(rootHint);
            setHints();
        }
    }
    ShopDialog sp;
    /**
     * Works like the out-of-coins dialog, but dismissal also reclassifies all questions, and
     * opening the shop counts toward the score penalty just as a pause does.
     */
    public void openShopDialog()
    {
        if(isSomeDialogUp)
            return;
        isSomeDialogUp=true;
        SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_enter);
        canOpenPauseDialog = false;
        cancelCountDownTimer();
        sp = new ShopDialog(PlayActivity.this);
        sp.show();
        sp.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setCountDownTimer(currentTimeLeft);
                isSomeDialogUp=false;
                startCountDownTimer();
                canOpenPauseDialog = true;
                SoundManager.getInstance(getApplicationContext()).playSounds(R.raw.popup_exit);
                checkQuestionsType();
            }
        });

        factor++;
        usePauseOnCurrentQuestion = true;

    }

    @Override
    public void nativeAvaiableForActionID(String actionId)
    {
        super.nativeAvaiableForActionID(actionId);
    }

    /**
     * Reloads the persistent total, so changes made elsewhere, such as purchases or rewards, show
     * in the counter.
     */
    @Override
    public void coinsValueChanged()
    {
        generalCoins.setText(String.valueOf(PreferencesManager.getInstance(getApplicationContext()).getIntValue("coinsEarnedValue", 0)));
    }

    /**
     * When leaving without finishing and with no shop or out-of-coins dialog up, stops the timer
     * and arms the pause dialog for the return. The nested ifs act as one combined condition.
     */
    @Override
    public void onPause()
    {
        if(canOpenPauseDialog)
        if(!finishCalled)
        {
            cancelCountDownTimer();
            openPauseAfterPause = true;
        }
        super.onPause();
    }

    /**
     * Shows the pause dialog only when onPause armed it, no interstitial is covering the screen,
     * pausing is allowed and the activity is not finishing. isSomeDialogUp in showPauseDialog
     * prevents a second dialog if it is already up.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(openPauseAfterPause && !interstitialIsShown && canOpenPauseDialog && !finishCalled)
        {
            showPauseDialog();
        }
    }

    /**
     * Set on every exit path this class starts itself. It turns off the pause logic in onPause and
     * onResume.
     */
    boolean finishCalled = false;
    /**
     * Marks the interstitial as up, so the resume that follows it does not open the pause dialog
     * by itself.
     */
    @Override
    public void takeoverADdisplayedForActionID(String actionId)
    {
        interstitialIsShown = true;
        super.takeoverADdisplayedForActionID(actionId);
    }

    /**
     * Finishes whichever action the interstitial had interrupted: the pause action opens the pause
     * dialog and the home action finishes the activity. Other action ids only clear the flag.
     */
    @Override
    public void takeoverADhiddenForActionID(String actionId)
    {
        interstitialIsShown = false;
        super.takeoverADhiddenForActionID(actionId);
        if(actionId.equals(getString(R.string.cms_pause_button)))
        {
            showPauseDialog();
        }

        if(actionId.equals(getString(R.string.cms_home_button)))
        {
            finishCalled = true;
            finish();
        }
    }

    /**
     * Adds the watchVideo reward to the stored coin total and shows a toast, using the given
     * context for both resources and preferences. Example: a reward of 20 on a total of 100 stores
     * 120.
     */
    public void handleVideoShowed(Context context)
    {
        int coins = context.getResources().getInteger(R.integer.watchVideo);
        int tmpCoins = PreferencesManager.getInstance(context).getIntValue("coinsEarnedValue", 0);
        PreferencesManager.getInstance(context).setIntValue("coinsEarnedValue", (coins+tmpCoins));
        Toast.makeText(context, context.getString(R.string.notification_message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void videoRewardedForActionID(String actionId)
    {
        Log.i("TAG","Video odgledan");
        handleVideoShowed(this);
        super.videoRewardedForActionID(actionId);

    }

    /**
     * While a dialog is up, back gets the default handling. Otherwise it goes through the pause
     * flow, including its interstitial check.
     */
    @Override
    public void onBackPressed()
    {
        if(isSomeDialogUp)
            super.onBackPressed();
        else
            openPauseDialog();
    }

    @Override
    public void handleNotEnoughMoney()
    {
        openOutOfCoinsDialog();
    }

    /**
     * makes the first scratch hint in the help container blink
     */
    @Override
    public void informHintToBlink()
    {
        // Stops at the first ScratchHint. Only the scratch layout adds one, so on other layouts
        // nothing blinks.
        for(HintController hint : hints)
        {
            if(hint instanceof ScratchHint)
            {
                hint.blink();
                break;
            }
        }
    }
}
