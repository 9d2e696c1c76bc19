/*
 * Shows the how-to-play screen that the level menus open for a result before a game starts. It
 * applies the saved language and game font, lets the player turn off the "howto" setting with a
 * checkbox that saves every change immediately, and returns RESULT_OK when the OK button is
 * pressed. The calling menu starts the game only on that result, so leaving with the back key
 * returns to the menu without starting play.
 */
package com.belteza.monsterdefense;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;

import java.util.Locale;

/**
 * The Class HowToActivity.
 */
public class HowToActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this must
        // precede initialize, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initialize(savedInstanceState, R.layout.howto);
         
        final Typeface font = FontChooser.getDefaultFont(this);
        applyFont(R.id.howto_text1_1, font);
        applyFont(R.id.howto_text1_2, font);
        applyFont(R.id.howto_text2, font);
        applyFont(R.id.howto_text3, font);
        applyFont(R.id.howto_text4, font);
        applyFont(R.id.howto_text5, font);
        applyFont(R.id.howto_text6, font);
        applyFont(R.id.howto_text7, font);
        applyFont(R.id.howto_text8, font);
        applyFont(R.id.howto_text9, font);
        applyFont(R.id.howto_text10, font);
        applyFont(R.id.howto_text11, font);
        applyFont(R.id.howto_text12, font);
        applyFont(R.id.howto_text13, font);
        applyFont(R.id.howto_text14, font);
        // Each checkbox change writes the "howto" setting at once, so unchecking it makes the
        // menus skip this screen on the next level click.
        final CheckBox howtoCheckBox = (CheckBox)findViewById(R.id.CheckBoxHowTo);
        howtoCheckBox.setTypeface(font);
        howtoCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean value) {
                FilesManagerImpl fileManager = new FilesManagerImpl(getBaseContext());
                fileManager.saveSetting("howto", String.valueOf(value));
                fileManager.release();
            }
        });
        // The listener is attached first, so if this call changes the state it also writes
        // howto=true; the box therefore starts checked each time the screen opens.
        howtoCheckBox.setChecked(true);
        final Button howtoOkButton = (Button)findViewById(R.id.ButtonOkHowTo);
        howtoOkButton.setTypeface(font);
        howtoOkButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The caller's onActivityResult checks for this result code before starting the
                // game.
                HowToActivity.this.setResult(Activity.RESULT_OK);
                HowToActivity.this.finish();
            }
        });
        
    }
    
    
    /**
     * Apply font.
     *
     * @param resourceId the resource id
     * @param font the font
     */
    private void applyFont(int resourceId, Typeface font) {
        ((TextView)findViewById(resourceId)).setTypeface(font);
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
        // An empty setting leaves the device locale; otherwise the stored language code is applied
        // to the base context's resources.
        if(!"".equals(language)) {
            Locale locale = new Locale(language);            
            Configuration config = new Configuration();            
            config.locale = locale;            
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // Runs after the title feature request and the locale change, and before the layout is
        // set.
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }
    
}
