/*
 * Lets the player spell the question's answer by tapping letter tiles, which fill the answer slots
 * from the left; tapping a filled slot sends its letter back, and the question ends once every
 * slot is full. setAnswers must run first: it builds one slot per character of the first answer's
 * text, and a shuffled tile list made of the word's uppercased letters padded with random letters.
 * slotTile links each slot to a tile position in letters, and the adapter's isVisible list marks
 * which tiles are still offered; putLetter, returnLetter and hintRequested keep the two in step.
 * checkIfAllSlotsFilled compares the spelled word and calls endQuestion.
 */
package com.zenlerix.helpers.answersControllers;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlerix.MainActivity;
import com.zenlerix.R;
import com.zenlerix.adapters.LettersAdapter;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.helpers.hint.AddLetterHint;
import com.zenlerix.helpers.hint.HintController;
import com.zenlerix.models.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Answer type where the word is spelled from letter tiles into answer slots
 */
public class WordsAnswerController extends MasterAnswerController implements LettersAdapter.IClickListener {
    private LinearLayout answerSlotsContainer;
    private RecyclerView lettersRecycler;
    private LettersAdapter lettersAdapter;
    private ArrayList<String> letters;
    private String answerWord;
    private TextView[] slots;
    // Tile position held by each slot, -1 while the slot is empty.
    private int[] slotTile;
    // Slots filled by a hint keep their letter for good.
    private boolean[] slotHinted;

    public WordsAnswerController(View root) {
        answerSlotsContainer = root.findViewById(R.id.answerSlotsContainer);
        lettersRecycler = root.findViewById(R.id.lettersRecycler);
    }

    @Override
    public void setAnswers(Question currentQuestion, Context mContext) {
        super.setAnswers(currentQuestion, mContext);
        // Only the first answer is spelled, and its length sets the sizes of slots, slotTile and
        // slotHinted, so index i in each refers to character i of answerWord.
        answerWord = currentQuestion.answers.get(0).getText();
        Context viewContext = answerSlotsContainer.getContext();

        // Clears slots left from an earlier call before the new ones are added.
        answerSlotsContainer.removeAllViews();
        slots = new TextView[answerWord.length()];
        slotTile = new int[answerWord.length()];
        slotHinted = new boolean[answerWord.length()];
        int slotSize = viewContext.getResources().getDimensionPixelSize(R.dimen.answerSlotSize);
        int slotMargin = viewContext.getResources().getDimensionPixelSize(R.dimen.answerSlotMargin);
        for (int i = 0; i < slots.length; i++) {
            TextView slot = new TextView(viewContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(slotSize, slotSize);
            lp.leftMargin = slotMargin;
            lp.rightMargin = slotMargin;
            slot.setLayoutParams(lp);
            slot.setGravity(Gravity.CENTER);
            slot.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewContext.getResources().getDimension(R.dimen.answerSlotTextSize));
            slot.setTypeface(MainActivity.typeface);
            slot.setTextColor(ContextCompat.getColor(viewContext, R.color.characterInAnswerColor));
            slot.setBackgroundResource(R.drawable.letter_empty);
            // Each slot's listener keeps its own position, so slotTapped knows which slot was
            // tapped.
            final int index = i;
            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slotTapped(index);
                }
            });
            slots[i] = slot;
            // Every slot starts empty.
            slotTile[i] = -1;
            answerSlotsContainer.addView(slot);
        }

        // The word's letters plus random extra ones, up to lettersTilesCount tiles.
        letters = new ArrayList<>();
        for (int i = 0; i < answerWord.length(); i++) {
            // Tiles are uppercased while answerWord keeps its case, which is why the letter checks
            // below use equalsIgnoreCase.
            letters.add(String.valueOf(answerWord.charAt(i)).toUpperCase());
        }
        Random rand = new Random();
        // A word with at least lettersTilesCount letters gets no extra tiles; otherwise, if the
        // count were 14, a six-letter word would get eight random letters from A to Z, which may
        // repeat the word's own letters.
        int tilesCount = viewContext.getResources().getInteger(R.integer.lettersTilesCount);
        while (letters.size() < tilesCount) {
            letters.add(String.valueOf((char) ('A' + rand.nextInt(26))));
        }
        // Shuffling keeps the word's letters from sitting in order among the tiles.
        Collections.shuffle(letters);
        lettersAdapter = new LettersAdapter(viewContext, letters, this);
        lettersRecycler.setLayoutManager(new GridLayoutManager(viewContext, viewContext.getResources().getInteger(R.integer.lettersTilesColumns)));
        lettersRecycler.setAdapter(lettersAdapter);
    }

    /**
     * Returns the leftmost slot with no tile, or -1 when all hold one; e.g. slotTile {4, -1, 2}
     * gives 1, so a slot emptied in the middle is refilled before later ones.
     */
    private int firstEmptySlot() {
        for (int i = 0; i < slotTile.length; i++) {
            if (slotTile[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Refuses a tile tap once the question has ended or every slot holds a letter; onClick uses
     * firstEmptySlot as an array index, which would be -1 in that second case.
     */
    @Override
    public boolean askForPermition() {
        return !questionEnded && firstEmptySlot() != -1;
    }

    /**
     * The tapped tile's letter goes to the first empty slot; the adapter hides the tile itself.
     */
    @Override
    public void onClick(int i, View v) {
        // i is the tapped tile's position in letters, not a slot number.
        int slot = firstEmptySlot();
        putLetter(slot, i);
        SoundManager.getInstance(mContext).playSounds(R.raw.move_letter_to_answer);
        // The tap that fills the last slot is what ends the question.
        checkIfAllSlotsFilled();
    }

    /**
     * Only records and shows the letter; hiding the tile is done by the adapter for a tap and by
     * hintRequested for a hint.
     */
    private void putLetter(int slot, int tile) {
        slotTile[slot] = tile;
        slots[slot].setText(letters.get(tile));
        slots[slot].setBackgroundResource(R.drawable.letter_btn);
    }

    /**
     * Empties the slot and shows its tile again.
     */
    private void returnLetter(int slot) {
        // The tile position is read from slotTile before it is reset to -1 below, so this order
        // must stay.
        lettersAdapter.isVisible.set(slotTile[slot], true);
        lettersAdapter.notifyItemChanged(slotTile[slot]);
        slotTile[slot] = -1;
        slots[slot].setText("");
        slots[slot].setBackgroundResource(R.drawable.letter_empty);
    }

    private void slotTapped(int slot) {
        // Hinted letters stay fixed, and an empty slot has no tile to return.
        if (questionEnded || slotHinted[slot] || slotTile[slot] == -1) {
            return;
        }
        returnLetter(slot);
        SoundManager.getInstance(mContext).playSounds(R.raw.move_letter_to_options);
    }

    private void checkIfAllSlotsFilled() {
        if (firstEmptySlot() != -1) {
            return;
        }
        // The word is read in slot order from the tiles; e.g. slots holding U, G, I, T, A, R give
        // "UGITAR", which does not match "GUITAR" and ends the question as wrong.
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < slots.length; i++) {
            word.append(letters.get(slotTile[i]));
        }
        endQuestion(word.toString().equalsIgnoreCase(answerWord), false);
    }

    /**
     * AddLetterHint puts the right letter into the first slot not yet given by a hint. A wrong
     * letter there goes back to its tile; the right letter's tile is taken from the free tiles,
     * or else from another slot that holds it.
     */
    @Override
    public void hintRequested(HintController hintController) {
        // Hints of any other kind leave the letters alone.
        if (questionEnded || !(hintController instanceof AddLetterHint)) {
            return;
        }
        int slot = -1;
        // Takes the leftmost slot not yet hinted, whether it is empty or already holds a letter.
        for (int i = 0; i < slotHinted.length; i++) {
            if (!slotHinted[i]) {
                slot = i;
                break;
            }
        }
        if (slot == -1) {
            return;
        }
        String letter = String.valueOf(answerWord.charAt(slot));
        // A wrong letter in that slot goes back to its tile, leaving the slot empty for the search
        // below.
        if (slotTile[slot] != -1 && !letters.get(slotTile[slot]).equalsIgnoreCase(letter)) {
            returnLetter(slot);
        }
        if (slotTile[slot] == -1) {
            int tile = -1;
            // First choice is the first tile still offered with the needed letter.
            for (int i = 0; i < letters.size(); i++) {
                if (lettersAdapter.isVisible.get(i) && letters.get(i).equalsIgnoreCase(letter)) {
                    tile = i;
                    break;
                }
            }
            if (tile == -1) {
                // Otherwise the letter is taken from another slot not fixed by a hint;
                // returnLetter shows that tile again, and the lines below hide it.
                for (int i = 0; i < slotTile.length; i++) {
                    if (i != slot && !slotHinted[i] && slotTile[i] != -1 && letters.get(slotTile[i]).equalsIgnoreCase(letter)) {
                        tile = slotTile[i];
                        returnLetter(i);
                        break;
                    }
                }
            }
            // The tile is hidden and redrawn before putLetter places its letter in the slot.
            lettersAdapter.isVisible.set(tile, false);
            lettersAdapter.notifyItemChanged(tile);
            putLetter(slot, tile);
        }
        // The slot is marked even when it already held the right letter, so the next hint moves on
        // to the following slot.
        slotHinted[slot] = true;
        // A hint may fill the last empty slot and so end the question.
        checkIfAllSlotsFilled();
    }
}
