/*
 * Base class for question-type controllers. It holds the question root view, a listener for coin
 * and hint-blink signals, and empty hooks that subclasses override. setQuestion sets up an
 * optional overlay that shows the question text over an image question, toggled by showHideImage.
 * Subclasses assign root before calling setQuestion, which searches it.
 */
package com.zenlerix.helpers.questionsControllers;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlerix.MainActivity;
import com.zenlerix.R;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.models.Question;

/**
 * Master question controller
 */
public class MasterController {
    public RelativeLayout root;
    TextView questionText;
    RelativeLayout overElement;
    ImageView showHideImage;
    /**
     * Reset to false by each setQuestion, so the first tap on showHideImage shows overElement and
     * the next tap hides it again.
     */
    boolean isQuestionVisible;

    public interface IQuestionInterface {
        void handleNotEnoughMoney();

        void informHintToBlink();
    }

    public IQuestionInterface myIQuestionInterface;
    View viewOverQuestion;

    public void setQuestion(Question currentQuestion , Context mCOntext){
        isQuestionVisible = false;

        viewOverQuestion = root.findViewById(R.id.layoutOverMode);
        // Layouts without layoutOverMode skip the overlay entirely.
        if(viewOverQuestion != null) {
            // The overlay is used only when the question has both text and an image; text-only and
            // image-only questions hide it.
            if (currentQuestion.getText().equals("") || currentQuestion.getImage().equals("")) {
                viewOverQuestion.setVisibility(View.GONE);
            } else {
                viewOverQuestion.setVisibility(View.VISIBLE);
                questionText = viewOverQuestion.findViewById(R.id.questionText);
                questionText.setText(currentQuestion.getText());
                questionText.setTypeface(MainActivity.typeface);
                overElement = viewOverQuestion.findViewById(R.id.overElement);
                showHideImage = viewOverQuestion.findViewById(R.id.showHideImage);
                showHideImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isQuestionVisible = !isQuestionVisible;
                        if(isQuestionVisible){
                            overElement.setVisibility(View.VISIBLE);
                        }else{
                            overElement.setVisibility(View.GONE);
                        }

                    }
                });
            }
        }

    }

    /**
     * The hooks below do nothing here; subclasses override the ones their question type needs.
     */
    public void showNativeIfExist() {
    }

    public void setMyIQuestionInterface(IQuestionInterface myIQuestionInterface) {
        this.myIQuestionInterface = myIQuestionInterface;
    }

    public void hintRequested(HintController hintController) {
    }

    public void handleQuestionFullShown() {
    }
}
