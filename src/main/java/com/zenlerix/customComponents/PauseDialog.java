/*
 * Shows the in-game pause menu for a PlayActivity, with resume and home buttons, music and sound
 * toggles, and an optional native ad. onCreate sets the layout, then findViews wires the controls,
 * then showNativeAd fills the ad container; findViews must run first because it assigns the
 * container that showNativeAd uses. Music and sound on/off states are stored in PreferencesManager
 * under "isMusicOnValue" and "isSoundOnValue", both defaulting to true. The music toggle also acts
 * on the shared UIApplication.mediaPlayer. The public type field records which button closed the
 * dialog.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.zenlerix.PlayActivity;
import com.zenlerix.R;
import com.zenlerix.UIApplication;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;

import java.util.ArrayList;
import java.util.List;

public class PauseDialog extends Dialog {

    /**
     * Set to -1 by resume and 1 by home just before dismiss; any other way of closing leaves it
     * unchanged, starting at 0.
     */
    public int type;
    private RelativeLayout container;
    /**
     * Used for preferences, resources, sounds and ad lookups, rather than the Context handed to
     * the Dialog constructor.
     */
    private PlayActivity mActivity;
    private ImageView music, sound;

    /**
     * Find components
     */
    private void findViews() {
        ImageView btnResume = findViewById(R.id.resume);
        ImageView btnHome = findViewById(R.id.home);

        container = findViewById(R.id.nativeAdContainer);

        btnResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = -1;
                dismiss();
            }
        });

        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the home path clears the application-wide pause flag; resume leaves it as
                // it is.
                UIApplication.isPause = false;
                type = 1;
                dismiss();
            }
        });

        music = findViewById(R.id.music);
        sound = findViewById(R.id.sound);

        boolean status = PreferencesManager.getInstance(mActivity).getBooleanValue("isMusicOnValue", true);
        // The icon is resolved by name at runtime, "music_on" or "music_off", from the app's own
        // package.
        music.setImageResource(mActivity.getResources().getIdentifier("music_" + (status ? "on" : "off"), "drawable", mActivity.getPackageName()));

        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(mActivity).playSounds(R.raw.click);
                boolean musicStatus = PreferencesManager.getInstance(mActivity).getBooleanValue("isMusicOnValue", true);

                // The icon is flipped to the opposite of the stored state, and the preference is
                // then written with that same new state, so both agree after the click. Example:
                // stored true gives icon "music_off", preference false, and the player stopped.
                music.setImageResource(mActivity.getResources().getIdentifier("music_" + (musicStatus ? "off" : "on"), "drawable", mActivity.getPackageName()));
                if (musicStatus)
                {
                    PreferencesManager.getInstance(mActivity).setBooleanValue("isMusicOnValue", false);
                    try
                    {
                        // Any exception from stopping is swallowed, so the preference and icon
                        // change still stand.
                        UIApplication.mediaPlayer.stop();
                    }
                    catch (Exception ignored)
                    {
                    }
                }
                else
                {
                    PreferencesManager.getInstance(mActivity).setBooleanValue("isMusicOnValue", true);
                    try
                    {
                        // A stopped player is released and replaced with a new looping instance
                        // rather than restarted, because a stopped MediaPlayer cannot start again
                        // without being prepared.
                        if (!UIApplication.mediaPlayer.isPlaying())
                        {
                            // If the player is still playing, this branch does nothing beyond
                            // saving the preference.
                            UIApplication.mediaPlayer.release();
                            UIApplication.mediaPlayer = MediaPlayer.create(mActivity, R.raw.bg_music);
                            UIApplication.mediaPlayer.setLooping(true);
                            UIApplication.mediaPlayer.setVolume(100, 100);
                            UIApplication.mediaPlayer.start();
                        }
                    }
                    catch (Exception ignored)
                    {
                    }
                }

            }
        });

        // The status variable is reused here for the sound setting. It follows the same name-based
        // icon scheme as music.
        status = PreferencesManager.getInstance(mActivity).getBooleanValue("isSoundOnValue", true);
        sound.setImageResource(mActivity.getResources().getIdentifier("sound_" + (status ? "on" : "off"), "drawable", mActivity.getPackageName()));
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean soundStatus = PreferencesManager.getInstance(mActivity).getBooleanValue("isSoundOnValue", true);

                sound.setImageResource(mActivity.getResources().getIdentifier("sound_" + (soundStatus ? "off" : "on"), "drawable", mActivity.getPackageName()));
                // Unlike the music toggle, the click here is played only after the new state has
                // been passed to SoundManager and saved.
                SoundManager.getInstance(mActivity).setSoundState(!soundStatus);
                PreferencesManager.getInstance(mActivity).setBooleanValue("isSoundOnValue", !soundStatus);
                SoundManager.getInstance(mActivity).playSounds(R.raw.click);
            }
        });
    }

    public PauseDialog(Context context, PlayActivity activity) {
        // Applies the AnimatingDialog style. The activity is kept separately for all later
        // lookups.
        super(context, R.style.AnimatingDialog);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pause);
        // Must precede showNativeAd, which dereferences container.
        findViews();
        showNativeAd();
    }

    private void showNativeAd() {
        // Gated by a resource flag. On any early return the container keeps the visibility set in
        // the layout.
        if (!mActivity.getResources().getBoolean(R.bool.nativePause)) return;
        // A null result means no native ad is available for the configured action id, so nothing
        // is shown.
        CMSAd nativeAd = CMSMain.getNativeAdForActionID(mActivity, mActivity.getString(R.string.cms_native));
        if (nativeAd == null) return;

        LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        // The container is made visible and cleared only once both an ad and an inflater are
        // available.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        View adView = inflater.inflate(R.layout.native_ad_item, null);

        ViewGroup viewGroup;
        // The root wrapper matches the ad's class: Facebook ads get a NativeAdLayout, AdMob ads a
        // UnifiedNativeAdView, and any other type a plain RelativeLayout.
        if(nativeAd instanceof CMSAdFacebook) viewGroup = new NativeAdLayout(mActivity);
        else if(nativeAd instanceof CMSAdAdmob) viewGroup = new UnifiedNativeAdView(mActivity);
        else viewGroup = new RelativeLayout(mActivity);

        viewGroup.addView(adView);

        // These views are looked up through the wrapper, which works only after the inflated item
        // has been added to it.
        RelativeLayout mediaViewContainer = viewGroup.findViewById(R.id.mediaContainer);
        TextView txtTitle = viewGroup.findViewById(R.id.nativeTitle);
        TextView txtCta = viewGroup.findViewById(R.id.nativeCTA);
        RelativeLayout sourceContainer = viewGroup.findViewById(R.id.nativeAdLabelContainer);
        RelativeLayout mustIncludeContainer = viewGroup.findViewById(R.id.nativeMustIncludeContainer);

        GradientDrawable ctaDrawable = new GradientDrawable();
        ctaDrawable.setShape(GradientDrawable.RECTANGLE);
        if(mActivity.getResources().getBoolean(R.bool.nativePauseCtaRadius))
        {
            float radius= CMSHelperFunctions.convertDpToPixel(5, mActivity);
            // A 5 dp radius is applied to every corner; setCornerRadii takes an x,y pair per
            // corner, so it needs 8 values.
            ctaDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        }
        ctaDrawable.setColor(ContextCompat.getColor(mActivity, R.color.nativePauseCtaBgdColor));
        if(mActivity.getResources().getBoolean(R.bool.nativePauseCtaStroke))
            ctaDrawable.setStroke((int)CMSHelperFunctions.convertDpToPixel(3, mActivity), ContextCompat.getColor(mActivity, R.color.nativePauseCtaStrokeColor));
        txtCta.setBackground(ctaDrawable);
        txtCta.setTextColor(ContextCompat.getColor(mActivity, R.color.nativePauseCtaTextColor));

        txtTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.nativePauseTitleColor));
        viewGroup.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.nativePauseBgdColor));

        // The title, CTA and media area are the views registered as clickable for the ad.
        List<View> clickables=new ArrayList<>();
        clickables.add(txtTitle);
        clickables.add(txtCta);
        clickables.add(mediaViewContainer);

        // The ad binds its content into the prepared views before the wrapper is attached to the
        // visible container.
        nativeAd.prepareNativeAdView(mActivity, viewGroup, null, mediaViewContainer, txtTitle, txtCta, sourceContainer, mustIncludeContainer, clickables);
        container.addView(viewGroup);
        // The ad is reported as used only after it has been added to the container.
        CMSMain.nativeAdUsed(mActivity, nativeAd.getAdID());
    }

}
