/*
 * Shows the credits screen in the saved language, with the game font on its three intro texts, and
 * opens the link from the facebook_url string resource in a viewer when its image button is
 * tapped. initialize must run first in onCreate, because it applies the locale, calls the
 * superclass onCreate and sets the layout that the later findViewById calls need.
 */
package com.belteza.monsterdefense;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;

import java.util.Locale;

public class CreditsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the layout, so the views looked up below exist only after this call.
        initialize(savedInstanceState, R.layout.credits);
        
        final Typeface font = FontChooser.getDefaultFont(this);
        applyFont(R.id.credits_introduction1, font);
        applyFont(R.id.credits_introduction2, font);
        applyFont(R.id.credits_introduction3, font);
        ImageButton button = (ImageButton)findViewById(R.id.gotoFacebookLink);
        
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system pick an app that can show the URL.
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_url))); 
                startActivity(i);
                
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
        // An empty setting keeps the device locale; any other value is used as a language code for
        // the base context's resources.
        if(!"".equals(language)) {
            Locale locale = new Locale(language);            
            Configuration config = new Configuration();            
            config.locale = locale;            
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // Called after the locale change so the layout set next is inflated in the chosen
        // language.
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }
    
}
