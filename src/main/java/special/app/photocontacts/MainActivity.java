/*
 * Runs the app's main screen: a five-tab bottom bar swaps fragments into one frame, and contacts
 * are loaded off the main thread and marked as favourites from saved ids before any view is wired
 * up. The loaded contacts, favourite ids and preference helper sit in static fields, and fragments
 * can read them through the getters. An integer state records the shown screen so repeated taps
 * don't reload it, and back handling walks from state 20 to 19 to the saved earlier state before
 * finishing. Two interstitial ads are used: one is shown as soon as it loads at start, and the
 * other is preloaded on each resume and shown on exit.
 */
package special.app.photocontacts;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

import special.app.photocontacts.fragment.FragmentContact;
import special.app.photocontacts.fragment.FragmentFar;
import special.app.photocontacts.fragment.FragmentKey;
import special.app.photocontacts.fragment.FragmentRec;
import special.app.photocontacts.fragment.FragmentSetting;
import special.app.photocontacts.item.ItemContact;
import special.app.photocontacts.item.ItemHistory;
import special.app.photocontacts.loaddata.LoadAllContact;
import special.app.photocontacts.service.ServiceContact;
import special.app.photocontacts.ultin.ShareUltil;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, InterstitialAdListener {
    private InterstitialAd interstitialAdOld;
    private InterstitialAd interstitialAd;
    private ImageView[] imMode;
    private TextView[] tvMode;
    /**
     * Static, so the load callbacks set it and anything holding the class can read it; it stays
     * null until the first load finishes.
     */
    public static ArrayList<ItemContact> arrAllContact;
    public static ArrayList<Integer> arrFar;
    public static ShareUltil shareUltil;
    /**
     * state is the code of the shown screen (the tabs use 1 to 5). stateOld keeps the state that
     * was in force when a state-19 screen was opened, so back can restore it.
     */
    private int state, stateOld;
    private ArrayList<ItemHistory> arrAllHistory;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must exist before the load callback reads the favourite ids from it.
        shareUltil = new ShareUltil(this);
        startService(new Intent(this, ServiceContact.class));
        showFbFullAd();
        initFBInterstitial(this);
        // initView runs only in this callback, so the tabs get no click listeners until contacts
        // are loaded. setColor and onClick depend on the arrays that initView fills.
        new LoadAllContact(this){
            @Override
            protected void onPostExecute(ArrayList<ItemContact> arrContact) {
                super.onPostExecute(arrContact);
                arrAllContact = arrContact;
                arrFar = shareUltil.getArrFar();
                // Checks each contact against every favourite id, and the first match marks it
                // liked and stops the inner loop. Cost grows with contacts times favourites.
                for (int i = 0; i < arrAllContact.size(); i++) {
                    for (int j = 0; j < arrFar.size(); j++) {
                        if (arrFar.get(j) == arrAllContact.get(i).getId()) {
                            arrAllContact.get(i).setLike(true);
                            break;
                        }
                    }
                }
                initView();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the exit ad on every resume so one can be ready when back leaves the app.
        loadFBInterstitial();
    }

    private void initView() {
        // The three arrays are parallel: index i holds the icon, label and clickable container of
        // the same tab, and the loop below relies on that pairing.
        int[] irIm = new int[]{R.id.im_con, R.id.im_far, R.id.im_key, R.id.im_rec, R.id.im_set};
        int[] irTv = new int[]{R.id.tv_con, R.id.tv_far, R.id.tv_key, R.id.tv_rec, R.id.tv_set};
        int[] irLl = new int[]{R.id.ll_con, R.id.ll_far, R.id.ll_key, R.id.ll_rec, R.id.ll_set};
        imMode = new ImageView[5];
        tvMode = new TextView[5];
        for (int i = 0; i < 5; i++) {
            imMode[i] = findViewById(irIm[i]);
            tvMode[i] = findViewById(irTv[i]);
            findViewById(irLl[i]).setOnClickListener(this);
        }
        // Starts on the first tab as state 1, highlighted and not added to the back stack.
        setColor(R.id.im_con, R.id.tv_con);
        showFragment(new FragmentContact(), 1, false, false);
    }

    public void showFragment(Fragment f, int newState, boolean isAdd, boolean isAniSlide) {
        // The same state means no transaction, so tapping tab 2 while state is 2 does nothing.
        // state starts at 0, so the first call always goes through.
        if (state != newState) {
            // Only entering state 19 saves the previous state, and onBackPressed restores it from
            // there.
            if (newState == 19) stateOld = state;
            state = newState;
            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            if (isAniSlide)
                fm.setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit, R.anim.anim_enter_pop, R.anim.anim_exit_pop);
            fm.replace(R.id.frame, f);
            // A freshly created fragment has no tag yet, so this back stack entry is unnamed.
            if (isAdd)
                fm.addToBackStack(f.getTag());
            fm.commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Each tab passes its own state number. Recents maps to 3 and keypad to 4, which differs
        // from their order in the arrays.
        switch (view.getId()) {
            case R.id.ll_con:
                setColor(R.id.im_con, R.id.tv_con);
                showFragment(new FragmentContact(), 1, false, false);
                break;
            case R.id.ll_far:
                setColor(R.id.im_far, R.id.tv_far);
                showFragment(new FragmentFar(), 2, false, false);
                break;
            case R.id.ll_rec:
                setColor(R.id.im_rec, R.id.tv_rec);
                showFragment(new FragmentRec(), 3, false, false);
                break;
            case R.id.ll_key:
                setColor(R.id.im_key, R.id.tv_key);
                showFragment(new FragmentKey(), 4, false, false);
                break;
            case R.id.ll_set:
                setColor(R.id.im_set, R.id.tv_set);
                showFragment(new FragmentSetting(), 5, false, false);
                break;
        }
    }

    private void setColor(int res, int txRes) {
        // Recolours all five tabs. The icon and label whose view ids match get blue and the rest
        // get grey, so both ids must be among the arrays set up in initView.
        for (int i = 0; i < imMode.length; i++) {
            if (imMode[i].getId() == res)
                imMode[i].setColorFilter(Color.parseColor("#057dfb"));
            else
                imMode[i].setColorFilter(Color.parseColor("#959595"));
            if (tvMode[i].getId() == txRes)
                tvMode[i].setTextColor(Color.parseColor("#057dfb"));
            else
                tvMode[i].setTextColor(Color.parseColor("#959595"));
        }
    }

    public ArrayList<ItemContact> getArrAllContact() {
        return arrAllContact;
    }

    public ArrayList<Integer> getArrFar() {
        return arrFar;
    }

    public ShareUltil getShareUltil() {
        return shareUltil;
    }

    public ArrayList<ItemHistory> getArrAllHistory() {
        return arrAllHistory;
    }

    public void setArrAllHistory(ArrayList<ItemHistory> arrAllHistory) {
        this.arrAllHistory = arrAllHistory;
    }

    @Override
    public void onBackPressed() {
        // Back from 20 pops to 19, and back from 19 pops again and restores stateOld. Any other
        // state finishes the activity and then tries the exit ad, which shows only if it has
        // already loaded.
        if (state == 20) {
            state = 19;
            super.onBackPressed();
        } else if (state == 19) {
            state = stateOld;
            super.onBackPressed();
        } else {
            finish();
            showFBInterstitial();
        }
    }

    public void updateContact() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Updating...");
        progressDialog.show();
        // The shared list is emptied at once, so readers see no contacts until the reload callback
        // assigns the new list.
        arrAllContact.clear();
        new LoadAllContact(this) {
            @Override
            protected void onPostExecute(ArrayList<ItemContact> arrContact) {
                super.onPostExecute(arrContact);
                arrAllContact = arrContact;
                // The fresh contacts get their like flags from the favourites list again.
                for (ItemContact itemContact : arrAllContact)
                    itemContact.setLike(arrFar.contains(itemContact.getId()));
                progressDialog.cancel();
                // After the reload, this goes back one screen following the state rules in
                // onBackPressed.
                onBackPressed();
            }
        }.execute();
    }

    private void showFbFullAd() {
        // The activity is this ad's listener, so onAdLoaded below shows it as soon as it arrives.
        // It uses the same placement string as the exit ad.
        interstitialAdOld = new InterstitialAd(this, getString(R.string.fb_interstitial));
        interstitialAdOld.setAdListener(this);
        interstitialAdOld.loadAd();
    }


    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Only the start ad is shown here; the exit ad has its own listener, whose onAdLoaded does
        // nothing.
        if (interstitialAdOld != null && interstitialAdOld.isAdLoaded())
            interstitialAdOld.show();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    private void initFBInterstitial(Context context) {
        //fb ad
        interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Reloads after each dismissal so a later exit can show another ad.
                loadFBInterstitial();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        });

    }


    private void loadFBInterstitial() {
        if (interstitialAd != null)
            interstitialAd.loadAd();
    }

    public void showFBInterstitial() {
        // Does nothing when the ad is not yet loaded, so leaving the app never waits for it.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }
}
