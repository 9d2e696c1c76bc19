/*
 * Shows a dialog that promotes other games, hiding any that are installed or that the user has
 * already clicked. Installed package names containing a fixed prefix are collected and merged with
 * the space-separated list stored under the "clicked_promo" setting. Each of the four entries is
 * shown only when its package, or for the last one either of two packages, is absent from that
 * set; a click opens the link from string resources and appends the package to the stored list.
 * The dialog appears only when at least one entry remains, and its skip button dismisses it.
 */
package com.solsadex.android.engine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.android.util.FontChooser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class Promo {

	/**
	 * Puts the delimiter between items and none after the last: ["a", "b"] with " " gives "a b",
	 * and an empty collection gives an empty string.
	 */
	private static String join(Collection<String> s, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		Iterator<String> iter = s.iterator();
		while (iter.hasNext()) {
			buffer.append(iter.next());
			if (iter.hasNext()) {
				buffer.append(delimiter);
			}
		}
		return buffer.toString();
	}
	
	/**
	 * ctx, filesManager, clickedPackages and dialog are final so the anonymous click listeners can
	 * capture them.
	 */
	public void open(final Context ctx) {
		List<ApplicationInfo> packages = ctx.getPackageManager().getInstalledApplications( PackageManager.GET_META_DATA);
		Set<String> packagesName = new HashSet<String>();
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.contains("com.belteza.")) {
				packagesName.add(packageInfo.packageName);
			}
		}
		final FilesManagerImpl filesManager = new FilesManagerImpl(ctx);
		// The setting is a single string of package names separated by spaces, and split turns it
		// back into separate names.
		String[] clickedPromo = filesManager.readSetting("clicked_promo", "").split(" ");
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size, while the
		// click handlers add to it.
		final List<String> clickedPackages = new ArrayList<String>(Arrays.asList(clickedPromo));
		
		// games already installed or already clicked are not promoted again
		packagesName.addAll(clickedPackages);
		
		final Dialog dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.promo_screen);

		Button button = (Button) dialog.findViewById(R.id.ad_skip_button);
		button.setTypeface(FontChooser.getDefaultFont(ctx));
		
		ImageButton downloadButton;
		// Counts the entries left visible; only this count decides whether the dialog is shown.
		int visiblePromo = 0;
		if (!packagesName.contains("com.belteza.forgottentales")) {
			visiblePromo++;
			downloadButton = (ImageButton) dialog.findViewById(R.id.promo_forgotten_tales);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.forgotten_tales_link)));
					ctx.startActivity(i);
					// Each click adds this game to the list read when the dialog opened and saves
					// it, so every entry clicked in one dialog is kept.
					clickedPackages.add("com.belteza.forgottentales");
					filesManager.saveSetting("clicked_promo", join(clickedPackages, " "));
				}
			});
		} else {
			// A hidden entry's whole layout is set to GONE so it leaves no empty space in the
			// dialog.
			dialog.findViewById(R.id.promo_forgotten_tales_layout).setVisibility(View.GONE);
		}
		if (!packagesName.contains("com.belteza.medievaldefense")) {
			visiblePromo++;
			downloadButton = (ImageButton) dialog.findViewById(R.id.promo_medieval_defense);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.medieval_defense_link)));
					ctx.startActivity(i);
					clickedPackages.add("com.belteza.medievaldefense");
					filesManager.saveSetting("clicked_promo", join(clickedPackages, " "));
				}
			});
		} else {
			dialog.findViewById(R.id.promo_medieval_defense_layout).setVisibility(View.GONE);
		}
		if (!packagesName.contains("com.belteza.medievalempires")) {
			visiblePromo++;
			downloadButton = (ImageButton) dialog.findViewById(R.id.promo_medieval_empires);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.medieval_empires_link)));
					ctx.startActivity(i);
					clickedPackages.add("com.belteza.medievalempires");
					filesManager.saveSetting("clicked_promo", join(clickedPackages, " "));
				}
			});
		} else {
			dialog.findViewById(R.id.promo_medieval_empires_layout).setVisibility(View.GONE);
		}
		// This entry stays hidden if either of two packages is present, but a click records only
		// the first of them.
		if (!packagesName.contains("com.belteza.defensecraftfree") && !packagesName.contains("com.belteza.defensecraft")) {
			visiblePromo++;
			downloadButton = (ImageButton) dialog.findViewById(R.id.promo_defense_craft);
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.defense_craft_link)));
					ctx.startActivity(i);
					clickedPackages.add("com.belteza.defensecraftfree");
					filesManager.saveSetting("clicked_promo", join(clickedPackages, " "));
				}
			});
		} else {
			dialog.findViewById(R.id.promo_defense_craft_layout).setVisibility(View.GONE);
		}
		
		// Skipping only closes the dialog; nothing is saved, so the same entries appear next time.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();		
			}
		});

		// With nothing left to promote the dialog is never shown.
		if (visiblePromo > 0) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
}
