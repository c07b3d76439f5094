/*
 * Shows the game center's all-time scores for one discipline and lets the player switch discipline
 * tabs or change their username. onCreate inflates the layout, then findViews decides which tabs
 * exist and which discipline starts selected. Next the dialog registers as the worker's listener
 * and requests scores. Results arrive in onGetScoreFinish, which rebuilds the adapter and scrolls
 * to the local player. Tab taps and a successful rename repeat the request with
 * currentDisciplineID, onStop removes the listener, and the host gets rank and username updates
 * through IRefreshScoreAndName.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlerix.R;
import com.zenlerix.adapters.LeaderboardAdapter;
import com.zenlerix.helpers.Constants;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.helpers.WGCenter;
import com.wang.avi.AVLoadingIndicatorView;
import com.webelinxgamecenter.WebelinxGameCenter;
import com.webelinxgamecenter.models.WBGCUser;

import java.util.ArrayList;

/**
 * Shows the all-time leaderboard for the time or endless discipline and receives the game center
 * callbacks while it is shown, because it registers itself as the listener.
 */
public class LeaderboardDialog extends Dialog implements WebelinxGameCenter.WebelinxGameCenterInterface {

    private AVLoadingIndicatorView progressBar;
    private RecyclerView usersList;
    private ImageView changeUsername,timeMode, endlessMode;
    private LeaderboardAdapter adapter;
    private UsernameDialog usernameDialog;
    private IRefreshScoreAndName myInstance;
    /**
     * Discipline id sent with every score request; findViews and the tab clicks set it, and the
     * rename path reuses it to reload the same board.
     */
    private String currentDisciplineID;


    private void findViews(){


        progressBar = findViewById(R.id.progressBar);


        ImageView back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        timeMode = findViewById(R.id.timeMode);
        endlessMode = findViewById(R.id.endlessMode);
        // With time mode off in resources, the time tab is hidden and endless is selected. The
        // endless check below runs afterwards, so if both flags were off, the time id assigned
        // there is the one kept.
        if(!getContext().getResources().getBoolean(R.bool.timeMode)){
            timeMode.setVisibility(View.INVISIBLE);
            currentDisciplineID = getContext().getString(R.string.disciplineIDEndlessMode);
            endlessMode.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_on", "drawable", getContext().getPackageName()));

        }
        else{
            timeMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.getInstance(getContext()).playSounds(R.raw.click);
                    timeMode.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_on", "drawable", getContext().getPackageName()));
                    endlessMode.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_off", "drawable", getContext().getPackageName()));
                    currentDisciplineID = getContext().getString(R.string.disciplineIDTimeMode);
                    // The list is hidden and the spinner shown until onGetScoreFinish answers;
                    // only a successful, non-empty answer brings the list back.
                    usersList.setVisibility(View.INVISIBLE);
                    WGCenter.getInstance(getContext()).getWbgcWorker().getScore(currentDisciplineID,"alltime", WGCenter.identityID,true);
                    progressBar.setVisibility(View.VISIBLE);

                }
            });
        }

        if(!getContext().getResources().getBoolean(R.bool.endlessMode)){
            endlessMode.setVisibility(View.INVISIBLE);
            currentDisciplineID = getContext().getString(R.string.disciplineIDTimeMode);
            timeMode.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_on", "drawable", getContext().getPackageName()));

        }
        else{
            endlessMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SoundManager.getInstance(getContext()).playSounds(R.raw.click);
                    endlessMode.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_on", "drawable", getContext().getPackageName()));
                    timeMode.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_off", "drawable", getContext().getPackageName()));
                    currentDisciplineID = getContext().getString(R.string.disciplineIDEndlessMode);
                    usersList.setVisibility(View.INVISIBLE);
                    WGCenter.getInstance(getContext()).getWbgcWorker().getScore(currentDisciplineID,"alltime", WGCenter.identityID,true);
                    progressBar.setVisibility(View.VISIBLE);

                }
            });
        }

        // ako su oba ukljucena deo koji hajlajtuje time/endless
        if(getContext().getResources().getBoolean(R.bool.endlessMode) && getContext().getResources().getBoolean(R.bool.timeMode)){

            // ako je "selectedmode" iz menija bio endless oznacavamo i u dijalogu

            currentDisciplineID = Constants.getInstance().SELECTED_MODE==Constants.ENDLESS_MODE ? getContext().getString(R.string.disciplineIDEndlessMode) : getContext().getString(R.string.disciplineIDTimeMode);

            // When both tabs exist, the starting tab follows SELECTED_MODE; any value other than
            // ENDLESS_MODE selects time mode.
            if(Constants.getInstance().SELECTED_MODE==Constants.ENDLESS_MODE){
                endlessMode.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_on", "drawable", getContext().getPackageName()));
                timeMode.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_off", "drawable", getContext().getPackageName()));
            }
            else{
                timeMode.setBackgroundResource(getContext().getResources().getIdentifier("time_mode_tab_on", "drawable", getContext().getPackageName()));
                endlessMode.setBackgroundResource(getContext().getResources().getIdentifier("endless_mode_tab_off", "drawable", getContext().getPackageName()));

            }
        }


        // The tab listeners above read usersList only when tapped, which happens after findViews
        // has finished assigning it here.
        usersList = findViewById(R.id.usersList);

        changeUsername = findViewById(R.id.changeUsername);
        changeUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUernameDialog();
            }
        });

        initDrawables();
    }

    private void initDrawables(){

        changeUsername.setImageResource(getContext().getResources().getIdentifier("change_name", "drawable", getContext().getPackageName()));

    }

    /**
     * The new dialog is kept in usernameDialog so that onChangeUsernameFinish can dismiss it when
     * the rename result arrives; the dismiss listener does nothing.
     */
    private void openUernameDialog(){

        usernameDialog = new UsernameDialog(getContext());
        usernameDialog.show();
        usernameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

    }

    public LeaderboardDialog(Context context) {
        super(context, R.style.AnimatingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_leaderboard);
        // findViews must run before the score request because it sets currentDisciplineID. The
        // listener is set before the request so the answer reaches this dialog.
        findViews();
        WGCenter.getInstance(getContext()).getWbgcWorker().setListener(this);
        WGCenter.getInstance(getContext()).getWbgcWorker().getScore(currentDisciplineID,"alltime",WGCenter.identityID,true);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once dismissed, the dialog lets go of the game center's answers.
        WGCenter.getInstance(getContext()).getWbgcWorker().setListener(null);
    }

    /**
     * Host callback for rank and username changes; it may stay null, and then those results are
     * not passed on.
     */
    public void setMyInstance(IRefreshScoreAndName myInstance){
        this.myInstance = myInstance;
    }

    @Override
    public void onRegisterFinish(boolean success) {

    }

    @Override
    public void onGetScoreFinish(boolean success, final ArrayList<WBGCUser> users) {

        Log.i("LeaderboardActivity","vratio listu igraca");
        if(success){

            // A successful but empty list keeps the spinner visible and the list hidden.
            if(users.size()>0){

                usersList.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // uklanja prvi element iz liste
                users.remove(0);

            }

            // On failure adapter keeps any earlier instance, or null on the first load. The scroll
            // loop then reads users, so a null list is swallowed by the catch.
            adapter = new LeaderboardAdapter(getContext(),users,R.layout.item_leaderboard);
        }
        else{

            Toast.makeText(getContext(),getContext().getString(R.string.loadingLeaderboardError),Toast.LENGTH_SHORT).show();
        }

        // The adapter and layout manager are set again on every answer, including failures, where
        // the earlier adapter is reattached.
        usersList.setAdapter(adapter);
        usersList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        usersList.setHasFixedSize(true);
        try{
            // Positions count from after the first entry was removed. A local user that arrived at
            // index 5 is therefore scrolled to row 4. Only the first local entry is used.
            for(int i=0; i< users.size(); i++){
                if(users.get(i).isLocalUser()){
                    usersList.scrollToPosition(i);
                    break;
                }
            }
        }
        catch (Exception e){}

    }

    @Override
    public void onSubmitScoreFinish(boolean success, String rank) {

        // Only the rank is forwarded to the host; the success flag is not passed on.
        if(myInstance!=null){
            myInstance.onSubmitScore(rank);
        }

    }

    @Override
    public void onChangeUsernameFinish(boolean success) {

        // Rename results are handled only while the username dialog is still showing; otherwise
        // they are ignored.
        if(usernameDialog!=null && usernameDialog.isShowing()){
            usernameDialog.dismiss();
            if(success){
                // On success the new name is stored in preferences, the current board is reloaded
                // so its row shows the new name, and then the host is told.
                PreferencesManager.getInstance(getContext()).setStringValue("usernameValue",WGCenter.getInstance(getContext()).getWbgcWorker().getUserName());
                WGCenter.getInstance(getContext()).getWbgcWorker().getScore(currentDisciplineID,"alltime",WGCenter.identityID,true);

                if(myInstance!=null){
                    myInstance.onUsernameChanged(WGCenter.getInstance(getContext()).getWbgcWorker().getUserName());
                }
            }
            else{
                Toast.makeText(getContext(),getContext().getString(R.string.registerUserError),Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Callbacks from this dialog to its host: the new username after a rename, and the rank after
     * a score submit.
     */
    public interface IRefreshScoreAndName{

        public void onUsernameChanged(String username);
        public void onSubmitScore(String rank);
        public void onScoreGet(int score);
    }

}
