/*
 * Binds a list of game center users to leaderboard rows inflated from a layout resource the caller
 * picks. Each row is styled from two things: its rank and whether it belongs to the local player.
 * A rank of "-2" turns the row into a dots-only separator, and a rank of "-1" blanks the rank
 * text. The local player's row gets the green tab and its own colors. The ViewHolder looks up the
 * four views once and applies the shared typeface and the other-player colors, which
 * onBindViewHolder then overrides per row.
 */
package com.zenlerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlerix.MainActivity;
import com.zenlerix.R;
import com.webelinxgamecenter.models.WBGCUser;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class LeaderboardAdapter extends RecyclerView.Adapter<LeaderboardAdapter.ViewHolder> {

    /**
     * Layout resource id inflated for every row, so other row layouts can be used as long as they
     * keep the same view ids.
     */
    private int leaderboardItem;
    /**
     * The adapter reads the caller's list directly, so later changes to it appear only after the
     * adapter is notified.
     */
    private ArrayList<WBGCUser> users;
    private LayoutInflater mInflater;
    private Context mContext;

    public LeaderboardAdapter(Context context, ArrayList<WBGCUser> users,int leaderboardItem) {

        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.users = users;
        this.leaderboardItem = leaderboardItem;
    }

    @NonNull
    @Override
    public LeaderboardAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(leaderboardItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderboardAdapter.ViewHolder holder, int position) {

        WBGCUser user = users.get(position);

        // Rows are recycled, so each branch sets the visibility of all three texts; otherwise a
        // separator row that was hidden would stay blank when rebound to a normal user.
        if(user.getRank().equals("-2")){

            holder.username.setVisibility(View.INVISIBLE);
            holder.score.setVisibility(View.INVISIBLE);
            holder.rank.setVisibility(View.INVISIBLE);
            holder.leaderBoardTab.setBackgroundResource(mContext.getResources().getIdentifier("leaderboard_dots", "drawable", mContext.getPackageName()));
        }
        else{

            holder.username.setVisibility(View.VISIBLE);
            holder.score.setVisibility(View.VISIBLE);
            holder.rank.setVisibility(View.VISIBLE);

            holder.username.setText(user.getName());
            holder.score.setText(user.getScore());
            // A rank of "-1" leaves the rank cell empty while the name and score stay visible.
            holder.rank.setText(user.getRank().equals("-1")?"":user.getRank());


            // Both branches set the background and all three colors, so a recycled local row does
            // not carry its green styling over to another user.
            if(user.isLocalUser()){

                // A local user still named exactly "Guest" has the score replaced by "??".
                if(user.getName().equals("Guest")){
                    holder.score.setText("??");
                }
                holder.leaderBoardTab.setBackgroundResource(mContext.getResources().getIdentifier("leaderboard_tab_green", "drawable", mContext.getPackageName()));
                holder.rank.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardMyPositionColor));
                holder.username.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardMyNameColor));
                holder.score.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardMyStarsColor));
            }
            else{
                holder.leaderBoardTab.setBackgroundResource(mContext.getResources().getIdentifier("leaderboard_tab", "drawable", mContext.getPackageName()));
                holder.rank.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardOthersPositionColor));
                holder.username.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardOthersNameColor));
                holder.score.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardOthersStarsColor));

            }

        }


    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Inner rather than static because the constructor reads mContext from the enclosing adapter
     * for its colors.
     */
    class ViewHolder extends RecyclerView.ViewHolder {



        private AutofitTextView rank;
        private LinearLayout leaderBoardTab;
        private AutofitTextView username;
        private AutofitTextView score;

        ViewHolder(View itemView) {
            super(itemView);

            rank = itemView.findViewById(R.id.rank);
            leaderBoardTab = itemView.findViewById(R.id.leaderBoardTab);
            username= itemView.findViewById(R.id.username);
            score = itemView.findViewById(R.id.score);

            // These default colors are overwritten on every bind of a normal row, so they only
            // stay in effect on separator rows, whose texts are hidden anyway.
            rank.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardOthersPositionColor));
            username.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardOthersNameColor));
            score.setTextColor(ContextCompat.getColor(mContext,R.color.leaderboardOthersStarsColor));

            rank.setTypeface(MainActivity.typeface);
            username.setTypeface(MainActivity.typeface);
            score.setTypeface(MainActivity.typeface);

        }
    }



}
