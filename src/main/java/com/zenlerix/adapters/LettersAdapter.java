/*
 * Shows letter tiles from a list of strings and lets each tile be used once. A tap first passes
 * the listener's permission check, then reports the tile position to the listener. After that it
 * hides the letter, swaps in the empty drawable and marks the tile as used in isVisible. Binding
 * reads isVisible, so recycled tiles keep their used or unused look.
 */
package com.zenlerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlerix.MainActivity;
import com.zenlerix.R;

import java.util.ArrayList;

public class LettersAdapter extends RecyclerView.Adapter<LettersAdapter.ItemHolder> {

    private ArrayList<String> myList;
    private LayoutInflater layoutInflater;
    private Context mContext;
    private IClickListener myInstance;
    /**
     * One flag per letter, sized to myList when the adapter is built and indexed by adapter
     * position; true means the letter is still shown. It is public, so outside code can read the
     * flags or set them before a rebind.
     */
    public ArrayList<Boolean> isVisible;

    public LettersAdapter(Context c,ArrayList<String> myList,IClickListener myInstance) {
        mContext = c;
        this.myList = myList;

        isVisible = new ArrayList<>();
        for(int i =0 ;i<myList.size();i++) isVisible.add(true);

        this.layoutInflater = LayoutInflater.from(mContext);
        this.myInstance = myInstance;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ItemHolder(layoutInflater.inflate(R.layout.item_letters,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder itemHolder, final int i) {

        itemHolder.letter.setText(myList.get(i));
        // The position is stored as a tag so the click listener reads it from the view at click
        // time.
        itemHolder.root.setTag(i);

        itemHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener can refuse the tap; a false return leaves the tile as it is.
                if(!myInstance.askForPermition()) return;

                // A tile that is already used is ignored, so each letter reports at most one click
                // until its flag is set back to true.
                if(view.findViewById(R.id.letter).getVisibility() == View.INVISIBLE){
                    return;
                }

                if(myInstance!=null){
                    myInstance.onClick((Integer)view.getTag(),view);
                }

                // The letter is hidden on the clicked view and also recorded in isVisible, so a
                // later rebind of this position keeps the tile empty.
                view.findViewById(R.id.letter).setVisibility(View.INVISIBLE);
                view.setBackgroundResource(mContext.getResources().getIdentifier("letter_empty", "drawable", mContext.getPackageName()));
                isVisible.set((Integer)view.getTag(),false);
            }
        });

        if(isVisible.get(i)){
            itemHolder.letter.setVisibility(View.VISIBLE);
            itemHolder.root.setBackgroundResource(mContext.getResources().getIdentifier("letter_btn", "drawable", mContext.getPackageName()));
        }
        else{
            itemHolder.letter.setVisibility(View.INVISIBLE);
            itemHolder.root.setBackgroundResource(mContext.getResources().getIdentifier("letter_empty", "drawable", mContext.getPackageName()));
        }

    }

    @Override
    public int getItemCount() {
        return myList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder{

        private TextView letter;
        private RelativeLayout root;

        ItemHolder(@NonNull View itemView) {
            super(itemView);

            root  = itemView.findViewById(R.id.root);
            root.setBackgroundResource(mContext.getResources().getIdentifier("letter_btn", "drawable", mContext.getPackageName()));

            letter = itemView.findViewById(R.id.letter);
            letter.setTypeface(MainActivity.typeface);
            letter.setTextColor(ContextCompat.getColor(mContext,R.color.characterInAnswerColor));

        }
    }


    /**
     * Implemented by the screen that owns the letters: askForPermition gates each tap, and onClick
     * receives the tile position and the tapped root view.
     */
    public interface IClickListener{

        public void onClick(int i,View v);
        public boolean askForPermition();

    }

}
