/*
 * Shows the level-selection menu: a difficulty picker, one button per level, an optional button to
 * buy ad removal, and a link to a social page. Settings go through short-lived FilesManagerImpl
 * instances, each opened, used and released within one method or listener. Clicking an accessible
 * level writes the new-game settings, then either opens HowToActivity for a result or starts
 * TowerGameActivity at once; onActivityResult starts the game after an OK. Billing callbacks from
 * the superclass set billingSupported and showAds. onResume re-reads level access to refresh the
 * buttons kept in the buttons map.
 */
package com.belteza.monsterdefense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.inappbilling.BillingAdapter;
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.FontSpinnerAdapter;
import com.solsadex.game.GameControllerImpl;
import com.solsadex.game.LevelVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingIntroductionActivity extends BillingAdapter {
    /**
     * Request code that onActivityResult matches to know a result came from HowToActivity.
     */
    private static final int SHOW_HOWTO_DIALOG_REQUEST = 0;
    /**
     * Upper bound for the map list written on each level click; with 30 the saved string is
     * 1:2:...:30: with a trailing colon.
     */
    private static final int MAPS_COUNT = 30;

    /**
     * Level buttons keyed by level name so onResume can update them; if two levels share a name,
     * the later button replaces the earlier one and only that one is refreshed.
     */
    private final Map<String, Button> buttons = new HashMap<String, Button>();
    private Typeface font;
    private Button buyButton;
    /**
     * Item id passed to buyItem and looked for in the owned items, so both uses depend on this one
     * string.
     */
    private final String DISABLE_ADS = "disable_ads";
    /**
     * Starts true on every new instance and turns false only once the owned items include
     * DISABLE_ADS; copied into the SHOW_ADS setting on each level click.
     */
    private boolean showAds = true;
    /**
     * Set by onBillingSupported; only its value at the check in onCreate decides whether the buy
     * button is created.
     */
    private boolean billingSupported;
    /**
     * Holds the buy button, level buttons and info views; kept as a field so onOwnedItemsChange
     * can remove the buy button later.
     */
    private LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: it applies the saved language and runs the superclass onCreate before
        // setContentView, so the views looked up below exist and use that locale.
        initialize(savedInstanceState, R.layout.introduction);
        final FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
        font = FontChooser.getDefaultFont(this);
        applyFont(R.id.introduction, font);
        final Spinner difficultySpinner = (Spinner)findViewById(R.id.difficulty);
        difficultySpinner.setBackgroundResource(R.drawable.button);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
                R.array.difficulty_labels, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Wraps the resource adapter so the spinner rows use the game font.
        difficultySpinner.setAdapter(new FontSpinnerAdapter(font, adapter));
        difficultySpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int pos,
                    long id) {
                FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
                // Stores the selected position index, not the label, so the order of
                // difficulty_labels fixes what each stored number means.
                fileManager.saveSetting("difficulty", String.valueOf(pos));
                fileManager.release();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        linearLayout = (LinearLayout)findViewById(R.id.buttons_placeholder);
        
        // initialize has already run the superclass onCreate, so billing support reported during
        // that call is seen here; a later report does not add the button.
        if(billingSupported) {
            buyButton = new Button(this);
            buyButton.setText(R.string.disable_ads);
            buyButton.setBackgroundResource(R.drawable.button);
            buyButton.setTypeface(font);
            buyButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            buyButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    try
                    {
                        // A NullPointerException from the purchase call is treated as the market
                        // being unavailable, and the error dialog is shown instead.
                        buyItem(DISABLE_ADS);
                    }
                    catch(NullPointerException exc) {
                        initialiseMarket();
                    }
                }
            });
            // Added before the level buttons, so it sits at the top of the list.
            linearLayout.addView(buyButton);
        }
        
        // A missing setting defaults to 1, the second spinner entry; a stored value that is not a
        // number would throw NumberFormatException here.
        final int difficulty = Integer.valueOf(fileManager.readSetting("difficulty", "1"));
        difficultySpinner.setSelection(difficulty);
        // The accessibility each level reports here decides whether its button can be clicked.
        final List<LevelVO> levels = GameControllerImpl.getLevels(fileManager, null);
        String mapNamePrefix = getString(R.string.introduction_map);
        for(final LevelVO level: levels) {
            final Button button = new Button(this);
            button.setText(mapNamePrefix + " " + level.getName());
            button.setTypeface(font);
            button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            button.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Opened for this click only and released before the next activity starts.
                    final FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
                    try {
                        Vibrator vibrator = (Vibrator)BillingIntroductionActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrates for 20 ms as feedback; any failure, such as no vibrator
                        // service, is caught so the click still goes on.
                        vibrator.vibrate(20);
                    }
                    catch(Exception exc)
                    {
                        //Vibrator is not enabled
                    }
                    // All of these settings are stored before any activity is started, so
                    // whichever activity follows finds them already written.
                    fileManager.saveSetting("new_game", "true");
                    fileManager.saveSetting("level", level.getName());
                    fileManager.saveSetting("save_slot", "");
                    String availableMaps = "";
                    // Lists every map number whatever the level access is; with three maps the
                    // loop would give 1:2:3:.
                    for(int i = 1; i < MAPS_COUNT+1; i++)
                    {
                        availableMaps += String.valueOf(i) + ":";
                    }
                    fileManager.saveSetting("SHOW_ADS", showAds ? "1" : "0");
                    fileManager.saveSetting("AVAILABLE_MAPS", availableMaps);
                    // Defaults to showing the how-to; Boolean.valueOf turns any value other than
                    // true (ignoring case) into false.
                    final boolean howto = Boolean.valueOf(fileManager.readSetting("howto", "true"));
                    fileManager.release();
                    // With the how-to on, the game starts only once HowToActivity returns
                    // RESULT_OK, which onActivityResult handles.
                    if(howto) {
                        BillingIntroductionActivity.this.startActivityForResult(new Intent(BillingIntroductionActivity.this, HowToActivity.class), SHOW_HOWTO_DIALOG_REQUEST);
                    }
                    else {
                        BillingIntroductionActivity.this.startActivity(new Intent(BillingIntroductionActivity.this, TowerGameActivity.class));
                    }
                }
            });
            // Inaccessible levels stay visible but disabled; onResume reapplies both flags.
            button.setClickable(level.isAccessible());
            button.setEnabled(level.isAccessible());
            button.setBackgroundResource(R.drawable.button);
            buttons.put(level.getName(), button);
            linearLayout.addView(button);
        }
        
        final TextView additionalInfo = prepareTextView(getText(R.string.introduction_additional_info), font);
        final ImageButton gotoFacebookLink = new ImageButton(this);
        gotoFacebookLink.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        gotoFacebookLink.setPadding(10, 10, 10, 10);
        gotoFacebookLink.setBackgroundResource(R.drawable.go_to_facebook);
        gotoFacebookLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url))); 
                startActivity(i);
            }
        });
        linearLayout.addView(additionalInfo);
        linearLayout.addView(gotoFacebookLink);
        // Released only after every read in this method is done.
        fileManager.release();
    }

    /**
     * Builds a wrap-content text view in the game font, with 10 px padding on each side, for the
     * info lines.
     */
    private TextView prepareTextView(CharSequence text, Typeface font) {
        final TextView textView = new TextView(this);
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView.setTypeface(font);
        textView.setText(text);
        textView.setPadding(10, 10, 10, 10);
        return textView;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Leaving HowToActivity without OK, for example with the back key (RESULT_CANCELED), keeps
        // the player on this menu.
        if (requestCode == SHOW_HOWTO_DIALOG_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, TowerGameActivity.class));
            }
        }
    }

    
    @Override
    protected void onResume() {
        // Re-reads the levels each time the menu comes back to the foreground, so levels unlocked
        // during play become clickable.
        final FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
        final List<LevelVO> levels = GameControllerImpl.getLevels(fileManager, null);
        for(final LevelVO level: levels) {
            // Expects every level name returned here to have a button stored by onCreate.
            final Button button = buttons.get(level.getName());
            button.setClickable(level.isAccessible());
            button.setEnabled(level.isAccessible());
            button.setBackgroundResource(R.drawable.button);
        }
        fileManager.release();
        super.onResume();
    }

    /**
     * Apply font.
     *
     * @param id the id
     * @param font the font
     */
    private void applyFont(int id, Typeface font) {
        ((TextView)findViewById(id)).setTypeface(font);
    }
    
    /**
     * Initialize.
     *
     * @param savedInstanceState the saved instance state
     * @param layoutId the layout id
     */
    private void initialize(Bundle savedInstanceState, int layoutId) {
        final FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
        String language = fileManager.readSetting("language", "");        
        fileManager.release();
        // An empty language setting keeps the device locale; otherwise the base context's
        // resources switch to the stored language code before any layout is inflated.
        if(!"".equals(language)) {
            Locale locale = new Locale(language);            
            Configuration config = new Configuration();            
            config.locale = locale;            
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // Runs the superclass onCreate here, so callers must not call it again.
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }    

    @Override
    protected void onBillingSupported(boolean value) {
        // Only records the flag; the views are not rebuilt when it changes.
        this.billingSupported = value;
    }
    
    @Override
    protected void onOwnedItemsChange(ArrayList<String> value) {
        // Owning ad removal disables ads for later game starts and drops the buy button if one was
        // created; other owned items change nothing here.
        if (value.contains(DISABLE_ADS)) {
            showAds = false;
            if(buyButton != null)
            {
                linearLayout.removeView(buyButton);
            }
        }
    }

    private void initialiseMarket() {
                
        // The dialog's single button opens a market search through an ACTION_VIEW intent.
        new AlertDialog.Builder(this)
                .setTitle(R.string.market_error_title)
                .setNeutralButton(R.string.market_error_button, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search")); 
                        startActivity(intent);
                        
                    }})
                .setMessage(R.string.market_error_text)
                .show();
                
    }
}
