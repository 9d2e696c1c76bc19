/*
 * Shows the level-selection menu without billing: a difficulty picker, one button per level, info
 * texts with clickable links, and a link to a social page. Each method or listener opens its own
 * FilesManagerImpl, uses it and releases it. Clicking an accessible level writes the new-game
 * settings, including auto_save set to false, then opens HowToActivity for a result or starts
 * TowerGameActivity directly; onActivityResult starts the game once the how-to returns OK.
 * onResume re-reads level access and updates the buttons kept in the buttons map.
 */
package com.belteza.monsterdefense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.method.LinkMovementMethod;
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
import com.solsadex.android.util.FontChooser;
import com.solsadex.android.util.FontSpinnerAdapter;
import com.solsadex.game.GameControllerImpl;
import com.solsadex.game.LevelVO;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IntroductionActivity extends Activity {
    /**
     * Request code that onActivityResult checks to recognise the how-to screen's result.
     */
    private static final int SHOW_HOWTO_DIALOG_REQUEST = 0;
    /**
     * Sets how many map numbers go into AVAILABLE_MAPS; 30 gives 1:2:...:30: including a trailing
     * colon.
     */
    private static final int MAPS_COUNT = 30;
    
    /**
     * Maps each level name to its button for onResume; duplicate names leave only the last button
     * reachable.
     */
    private final Map<String, Button> buttons = new HashMap<String, Button>();
    /**
     * Nothing in this class sets this to false, so SHOW_ADS is always written as 1 here.
     */
    private boolean showAds = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any view lookup: it sets the locale, calls the superclass onCreate and
        // sets the layout.
        initialize(savedInstanceState, R.layout.introduction);
        final FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
        final Typeface font = FontChooser.getDefaultFont(this);
            
        applyFont(R.id.introduction, font);
        final Spinner difficultySpinner = (Spinner)findViewById(R.id.difficulty);
        difficultySpinner.setBackgroundResource(R.drawable.button);
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
                R.array.difficulty_labels, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The wrapper applies the game font to the spinner rows.
        difficultySpinner.setAdapter(new FontSpinnerAdapter(font, adapter));
        difficultySpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int pos,
                    long id) {
                FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
                // Saves the position index, so the meaning of each stored number follows the order
                // of difficulty_labels.
                fileManager.saveSetting("difficulty", String.valueOf(pos));
                fileManager.release();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Defaults to 1, the second entry, when nothing is saved; a non-numeric stored value would
        // throw NumberFormatException.
        final int difficulty = Integer.valueOf(fileManager.readSetting("difficulty", "1"));
        difficultySpinner.setSelection(difficulty);
        // Whether each level can be clicked comes from the accessibility returned here.
        final List<LevelVO> levels = GameControllerImpl.getLevels(fileManager, null);
        final LinearLayout linearLayout = (LinearLayout)findViewById(R.id.buttons_placeholder);
        String mapNamePrefix = getString(R.string.introduction_map);
        for(final LevelVO level: levels) {
            final Button button = new Button(this);
            button.setText(mapNamePrefix + " " + level.getName());
            button.setTypeface(font);
            button.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            button.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    final FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
                    try {
                        // Gives 20 ms of vibration; any exception, such as a missing vibrator
                        // service, is swallowed so the level still starts.
                        Vibrator vibrator = (Vibrator)IntroductionActivity.this.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(20);
                    }
                    catch(Exception exc)
                    {
                        //Vibrator is not enabled
                    }
                    // Every setting is written before an activity is launched, so the next screen
                    // finds them stored.
                    fileManager.saveSetting("new_game", "true");
                    fileManager.saveSetting("auto_save", "false");
                    fileManager.saveSetting("level", level.getName());
                    fileManager.saveSetting("save_slot", "");
                    String availableMaps = "";
                    // Every map number from 1 to MAPS_COUNT is listed regardless of access; three
                    // maps would give 1:2:3:.
                    for(int i = 1; i < MAPS_COUNT+1; i++)
                    {
                        availableMaps += String.valueOf(i) + ":";
                    }
                    fileManager.saveSetting("SHOW_ADS", showAds ? "1" : "0");
                    fileManager.saveSetting("AVAILABLE_MAPS", availableMaps);
                    // Missing means show the how-to; any stored value other than true, ignoring
                    // case, counts as false.
                    final boolean howto = Boolean.valueOf(fileManager.readSetting("howto", "true"));
                    fileManager.release();
                    // When the how-to is shown, the game waits for its RESULT_OK in
                    // onActivityResult.
                    if(howto) {
                        IntroductionActivity.this.startActivityForResult(new Intent(IntroductionActivity.this, HowToActivity.class), SHOW_HOWTO_DIALOG_REQUEST);
                    }
                    else {
                        IntroductionActivity.this.startActivity(new Intent(IntroductionActivity.this, TowerGameActivity.class));
                    }
                }
            });
            // Locked levels are shown but disabled until onResume finds them accessible.
            button.setClickable(level.isAccessible());
            button.setEnabled(level.isAccessible());
            button.setBackgroundResource(R.drawable.button);
            buttons.put(level.getName(), button);
            linearLayout.addView(button);
        }
        
        final TextView additionalInfo = prepareTextView(getText(R.string.introduction_additional_info), font);
        final TextView additionalInfo2 = prepareTextView(getText(R.string.introduction_game_ads), font);
        // Html.fromHtml turns the string's markup into styled text, and LinkMovementMethod makes
        // its links respond to taps.
        final TextView additionalInfo3 = prepareTextView(Html.fromHtml(getString(R.string.introduction_defensecraft_link)), font);
        additionalInfo3.setMovementMethod(LinkMovementMethod.getInstance());
        final TextView additionalInfo4 = prepareTextView(Html.fromHtml(getString(R.string.introduction_monsterdefensepremium_link)), font);
        additionalInfo4.setMovementMethod(LinkMovementMethod.getInstance());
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
        // The order of these calls sets the on-screen order beneath the level buttons.
        linearLayout.addView(additionalInfo);
        linearLayout.addView(gotoFacebookLink);
        linearLayout.addView(additionalInfo2);
        linearLayout.addView(additionalInfo3);
        linearLayout.addView(additionalInfo4);
        // Released after the difficulty and level reads are finished.
        fileManager.release();
    }

    /**
     * Creates a wrap-content text view in the game font with 10 px padding on every side.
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
        // Any result other than RESULT_OK, such as a cancel from the back key, leaves the menu
        // showing.
        if (requestCode == SHOW_HOWTO_DIALOG_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, TowerGameActivity.class));
            }
        }
    }

    
    @Override
    protected void onResume() {
        // Runs each time the menu returns to the foreground, so levels unlocked while playing
        // become clickable.
        final FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
        final List<LevelVO> levels = GameControllerImpl.getLevels(fileManager, null);
        for(final LevelVO level: levels) {
            // Assumes each returned level name already has a button from onCreate.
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
        // With a non-empty setting, the base context's resources switch to that language code
        // before the layout is inflated.
        if(!"".equals(language)) {
            Locale locale = new Locale(language);            
            Configuration config = new Configuration();            
            config.locale = locale;            
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // The superclass onCreate is called here, so onCreate must not call it a second time.
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }

}
