/*
 * Hosts the tower game inside an Android activity and rebuilds the engine and controller on every
 * resume from persisted settings. The stored language is applied before the activity is created.
 * On resume, saved flags, slot, level, ad preference, map list and difficulty are read. A
 * controller is then started over a new engine. On pause, both objects are released and nulled, so
 * the other callbacks check for null before touching them. The level objectives dialog is built
 * from string resources found by name, and closing it posts a dialog-closed event to the engine's
 * task queue.
 */
package com.solsadex.android.engine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;
import com.solsadex.game.GameController;
import com.solsadex.game.LevelParameters;
import com.solsadex.game.event.Event;
import com.solsadex.game.task.Executable;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TowerGameActivity extends Activity {

	/** Instance of the engine */
	private Engine engine;
	/** Instance of the controller */
	private GameController gameController;

	/**
	 * Entry point of the activity. Applies the saved language before creating
	 * the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		initialize(savedInstanceState);
	}

	/**
	 * Runs on every return to the foreground, so each visible period gets a fresh engine and
	 * controller, because the pause handler discards the previous ones.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Keeps the display on while the game is visible; passing the same value as flag and mask
		// sets only that bit.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		FilesManagerImpl fm = new FilesManagerImpl(getBaseContext());
		boolean isNewGame = Boolean.valueOf(fm.readSetting("new_game", "true"));
		String saveSlot = fm.readSetting("save_slot", "auto");
		// The level key depends on the slot, so the default slot reads the setting named levelauto
		// and falls back to level 1.
		String slotLevel = fm.readSetting("level" + saveSlot, "1");
		String showAdsSettings = fm.readSetting("SHOW_ADS", "1");
		boolean showAds = showAdsSettings.equals("1");
		String maps = fm.readSetting("AVAILABLE_MAPS", "");
		// Maps are stored as one colon-separated string, e.g. "a:b" gives [a, b].
		List<String> mapsList = Arrays.asList(maps.split(":"));
		int difficulty = Integer.valueOf(fm.readSetting("difficulty", "1"));
		fm.release();
		
		// An unset setting gives "", and "".split(":") yields [""], so the first element is
		// checked as well as emptiness; a value of ":" splits to an empty list.
		if (mapsList.isEmpty() || mapsList.get(0).equals("")) {
			Toast.makeText(this, "请先点击新游戏!", Toast.LENGTH_LONG).show();
			
			// Without maps there is nothing to play, so the activity closes after a long toast
			// instead of building an engine.
			finish();
			return;
		}
		
		engine = new Engine(this, showAds);
		
		
		try {
			// If the controller cannot be created, the activity finishes, leaving engine set but
			// gameController null.
			gameController = GameController.createInstance(engine, mapsList);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		gameController.start(isNewGame, saveSlot, slotLevel, new LevelParameters(difficulty));
	}

	/**
	 * Lifecycle method triggered when the App goes to background
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// Pause the engine
		if (this.engine != null) {
			this.engine.onPause();

			// Release resources that are no longer necessary
			if (gameController != null) {
				// The controller is released before the engine it was created over.
				gameController.release();
			}
			engine.release();

			// Nulling both makes onKeyDown, onCreateDialog and onLowMemory skip engine work until
			// the next resume rebuilds them.
			this.gameController = null;
			this.engine = null;
		}
	}

	/**
	 * Overriden method that handles the keys being pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The engine gets the first chance at each key; only unhandled keys reach the default
		// activity behaviour.
		if (this.engine != null && this.engine.onKeyDown(keyCode, event)) {
			return true;
		}

		// Delegates event to parent if the current engine did not handle it
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the objectives dialog for the level text reported by the notifications manager, or
	 * the empty start dialog when there is no engine or no matching resource.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		if (this.engine != null) {
			final Dialog dialog = new Dialog(this.engine.getContext());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.setContentView(R.layout.level_objectives);
			String level = engine.getNotificationsManager()
					.getDialogText();
			
			LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.buttons_placeholder);
			mainLayout.setGravity(Gravity.LEFT);
			TextView textView = null;
			boolean lastElementWasImage = false;
			
			//设置界面字体
			final Typeface tf = FontChooser.getDefaultFont(this);
			
			//获取资源名字，就是关卡的objectives
			boolean hasLevelText = false;
			// Scans every generated string resource by reflection and keeps those whose name
			// starts with the level prefix plus level plus suffix; each match becomes either an
			// image or text.
			for (Field property : R.string.class.getFields()) {
				String propName = property.getName();
				
				String levelPrefix = EngineStatics.LEVEL_NAME_PREFIX + level + EngineStatics.LEVEL_NAME_SUFFIX;
				if (propName.startsWith(levelPrefix)) {
					hasLevelText = true;
					try {
						String resourceText = getString(property.getInt(null));
						// Only the first MARKET_LINK placeholder in each resource is replaced with
						// the market_link string.
						resourceText = resourceText.replaceFirst("MARKET_LINK", getString(R.string.market_link));
						// A resource whose text ends in .jpg or .png is treated as an asset path
						// and shown as a padded image; if the asset cannot be read, the image is
						// skipped.
						if (resourceText.endsWith(".jpg") || resourceText.endsWith(".png")) { //Resource is image
							try {
								BufferedInputStream buf = new BufferedInputStream(this.getAssets().open(resourceText));
								
								final Bitmap bitMap = BitmapFactory.decodeStream(buf);
								buf.close();
								
								LinearLayout outside = new LinearLayout(dialog.getContext());
								
								ImageView imageView = new ImageView(dialog.getContext());
								imageView.setImageBitmap(bitMap);

								outside.setGravity(Gravity.LEFT);
								outside.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
								outside.setPadding(10, 10, 10, 10);
								outside.addView(imageView);
								
								mainLayout.addView(outside);

								lastElementWasImage = true;
								
							} catch (IOException ioe) {
							}
						} else { //Resource is text
							
							// Consecutive text resources share one TextView, and an image forces a
							// new one: text, text, image, text gives one view holding the first
							// two strings, the image, then a second view.
							if (textView == null || lastElementWasImage) {
								textView = new TextView(dialog.getContext());
								textView.setAutoLinkMask(Linkify.WEB_URLS);
								textView.setTypeface(tf);
								textView.setGravity(Gravity.LEFT);
								mainLayout.addView(textView);
								
								lastElementWasImage = false;
								textView.setText(resourceText);
							} else {
								textView.setText(textView.getText() + resourceText);
							}

							
							
						}
					} catch (Exception e) {
					}
				}
			}
			// Matches with no readable content still count as level text, so a dialog with no
			// content views can be shown.
			if (!hasLevelText) {
				return createEmptyStartDialog();
			} else {
				// Cancelling, for example with the back key, and pressing OK both queue the same
				// dialog-closed event for the engine's playable with zero delay, so the game
				// resumes either way.
				dialog.setOnCancelListener(new OnCancelListener()
				{
					@Override
					public void onCancel(final DialogInterface dialog)
					{
						if (engine != null) {
							Executable executable = engine.getExecutable();
							if (executable != null) {
								executable.addTask(engine.getPlayable(), Event.DialogClosedEvent, 0L);
							}
						}
						dialog.dismiss();
					}
				});
				
				Button buttonOk = (Button) dialog.findViewById(R.id.ButtonOk);
				buttonOk.setTypeface(tf);
				buttonOk.setBackgroundResource(R.drawable.button);
				buttonOk.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(final View v)
					{
						if (engine != null) {
							Executable executable = engine.getExecutable();
							if (executable != null) {
								executable.addTask(engine.getPlayable(), Event.DialogClosedEvent, 0L);
							}
						}
						dialog.dismiss();
					}
				});
				
				// The dialog is shown here and also returned to the framework.
				dialog.show();
			}
			return dialog;
		} 
		
		return createEmptyStartDialog();
	}

	/**
	 * Fallback dialog with a fixed layout whose OK and cancel paths post the same dialog-closed
	 * event as the objectives dialog.
	 */
	private Dialog createEmptyStartDialog() {
		final Typeface tf = FontChooser.getDefaultFont(this);
		
		//Start Dialog...
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setContentView(R.layout.empty_start_dialog);
		dialog.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				if (engine != null) {
					Executable executable = engine.getExecutable();
					if (executable != null) {
						executable.addTask(engine.getPlayable(), Event.DialogClosedEvent, 0L);
					}
				}
				dialog.dismiss();
			}
		});
		
		Button buttonOk = (Button) dialog.findViewById(R.id.emptystartdialog_button_ok);
		buttonOk.setTypeface(tf);
		buttonOk.setBackgroundResource(R.drawable.button);
		buttonOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (engine != null) {
					Executable executable = engine.getExecutable();
					if (executable != null) {
						executable.addTask(engine.getPlayable(), Event.DialogClosedEvent, 0L);
					}
				}
				dialog.dismiss();
			}
		});
		
		dialog.show();
		return dialog;
	}
	
	/**
	 * The saved language is applied to the base context resources before super.onCreate, so
	 * resources loaded afterwards use it; an empty setting keeps the device locale.
	 */
	private void initialize(Bundle savedInstanceState) {
		FilesManagerImpl fm = new FilesManagerImpl(this.getBaseContext());
		
		//Change locale:
		String language = fm.readSetting("language", "");
		fm.release();
		if (!"".equals(language)) {
			Locale locale = new Locale(language);
			Configuration config = new Configuration();
			config.locale = locale;
			this.getBaseContext().getResources().updateConfiguration(config,     
					this.getBaseContext().getResources().getDisplayMetrics());
		}
	
		super.onCreate(savedInstanceState);
	}

	
	
	/**
	 * Forwards low-memory notices to the engine only while one exists; the base implementation is
	 * not called.
	 */
	@Override
	public void onLowMemory() {
		if (engine != null) {
			engine.onLowMemory();
		}
	}
}
