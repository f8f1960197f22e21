/*
 * Builds the settings screen in code: general display options, per-source special-tag switches, an
 * optional donate section and an about entry, all stored in the default shared preferences under
 * the keys set here. The list preferences keep their summaries in sync through getSummary, both
 * when the screen is built and on each change. The donate and activate entries launch activities
 * in a separate payment package, falling back to a download dialog when it is missing. A
 * successful result sets the donate flag and rebuilds the screen, which then leaves out the donate
 * section.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class Preferences extends PreferenceActivity {

	/**
	 * Dialog ids for showDialog and onCreateDialog, and request codes for startActivityForResult;
	 * onActivityResult acts only on these two request codes.
	 */
	private static final int DIALOG_ABOUT = 5;
	private static final int DIALOG_PAYMENT_DOWNLOAD = 6;
	private static final int REQUEST_PAYMENT = 1;
	private static final int REQUEST_ACTIVATOR = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hierarchy is also rebuilt after a successful payment, and each build reads the
		// donate flag afresh.
		setPreferenceScreen(createPreferenceHierarchy());
	}

	private PreferenceScreen createPreferenceHierarchy() {

		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		// General category
		PreferenceCategory generalCat = new PreferenceCategory(this);
		generalCat.setTitle(R.string.general);
		root.addPreference(generalCat);

		// show close option
		CheckBoxPreference checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey("showClose");
		checkBoxPref.setTitle(R.string.showClose);
		checkBoxPref.setSummary(R.string.showCloseDesc);
		// Default values apply only while the key has no stored value.
		checkBoxPref.setDefaultValue(false);
		generalCat.addPreference(checkBoxPref);

		// show favorite option
		CheckBoxPreference showStarPref = new CheckBoxPreference(this);
		showStarPref.setKey("showStar");
		showStarPref.setTitle(R.string.showStar);
		showStarPref.setSummary(R.string.showStarDesc);
		showStarPref.setDefaultValue(true);
		generalCat.addPreference(showStarPref);
		final CheckBoxPreference defaultStarPref = new CheckBoxPreference(this);
		defaultStarPref.setKey("defaultStar");
		defaultStarPref.setTitle(R.string.defaultStar);
		defaultStarPref.setSummary(R.string.defaultStarDesc);
		defaultStarPref.setDefaultValue(false);
		// Initial enabled state mirrors the stored showStar value, default true, and the listener
		// below keeps the two linked; disabling leaves the stored defaultStar value as it is.
		defaultStarPref.setEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showStar", true));
		generalCat.addPreference(defaultStarPref);

		showStarPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (Boolean.TRUE.equals(newValue)) {
					defaultStarPref.setEnabled(true);
				} else {
					defaultStarPref.setEnabled(false);
				}
				// Returning true lets the new value be saved.
				return true;
			}
		});

		// sorting option
		final ListPreference sortingPref = new ListPreference(this);
		sortingPref.setKey("sorting");
		sortingPref.setTitle(R.string.sorting);

		// Summary is computed from the stored value at build time, since the change listener only
		// runs on later changes.
		String actionType = PreferenceManager.getDefaultSharedPreferences(this).getString("sorting", "0");

		sortingPref.setSummary(getSummary(R.string.sortingDesc, actionType));

		sortingPref.setDefaultValue("0");

		sortingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the chosen entry value as a string, so choosing "1" shows the
				// alphabetic label.
				sortingPref.setSummary(getSummary(R.string.sortingDesc, newValue.toString()));

				return true;
			}
		});

		sortingPref.setEntries(new String[] { getString(R.string.sortingAlphabetic), getString(R.string.sortingStarFirst) });
		// Entry values pair with the entries by position: alphabetic is stored as 1 and star-first
		// as 0, the default.
		sortingPref.setEntryValues(new String[] { "1", "0" });

		sortingPref.setDialogTitle(R.string.sorting);

		generalCat.addPreference(sortingPref);

		// grid label lines
		final ListPreference labelPref = new ListPreference(this);
		labelPref.setKey("label_lines");
		labelPref.setTitle(R.string.grid_label);

		// Same default of 1 that the picker's decorateGridLabel reads, so an unset value means one
		// line in both places.
		String labelLine = PreferenceManager.getDefaultSharedPreferences(this).getString("label_lines", "1");

		labelPref.setSummary(getSummary(R.string.grid_label_desc, labelLine));

		labelPref.setDefaultValue("1");

		labelPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				labelPref.setSummary(getSummary(R.string.grid_label_desc, newValue.toString()));
				return true;
			}
		});

		labelPref.setEntries(new String[] { getString(R.string.no_label), getString(R.string.label_one), getString(R.string.label_two) });
		// 0 hides grid labels, 1 shows one line, 2 shows two lines.
		labelPref.setEntryValues(new String[] { "0", "1", "2" });

		labelPref.setDialogTitle(R.string.grid_label);

		generalCat.addPreference(labelPref);

		// ----------------------------------------

		// Application specific settings
		PreferenceCategory appCat = new PreferenceCategory(this);
		appCat.setTitle(R.string.applications);
		root.addPreference(appCat);

		// special tags
		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey("appSpecial");
		checkBoxPref.setTitle(R.string.showSpecialTags);
		checkBoxPref.setSummary(R.string.showAppSpecialTagsDesc);
		checkBoxPref.setDefaultValue(false);
		appCat.addPreference(checkBoxPref);

		// ----------------------------------------

		// Bookmarks specific settings
		PreferenceCategory bookmarkCat = new PreferenceCategory(this);
		bookmarkCat.setTitle(R.string.bookmarks);
		root.addPreference(bookmarkCat);

		// special tags
		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey("bookmarkSpecial");
		checkBoxPref.setTitle(R.string.showSpecialTags);
		checkBoxPref.setSummary(R.string.showBookmarkSpecialTagsDesc);
		checkBoxPref.setDefaultValue(false);
		bookmarkCat.addPreference(checkBoxPref);

		// ----------------------------------------

		// Contacts specific settings
		PreferenceCategory contactsCat = new PreferenceCategory(this);
		contactsCat.setTitle(R.string.contacts);
		root.addPreference(contactsCat);

		// special tags
		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey("contactSpecial");
		checkBoxPref.setTitle(R.string.showSpecialTags);
		checkBoxPref.setSummary(R.string.showContactSpecialTagsDesc);
		checkBoxPref.setDefaultValue(false);
		contactsCat.addPreference(checkBoxPref);

		// contact type
		checkBoxPref = new CheckBoxPreference(this);
		checkBoxPref.setKey("contactType");
		checkBoxPref.setTitle(R.string.contactType);
		checkBoxPref.setSummary(R.string.contactTypeDesc);
		checkBoxPref.setDefaultValue(true);
		contactsCat.addPreference(checkBoxPref);

		// ----------------------------------------

		// DONATE settings
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("donate", false)) {
			PreferenceCategory donateCat = new PreferenceCategory(this);
			donateCat.setTitle(R.string.donate);
			root.addPreference(donateCat);

			Preference donatePref = new Preference(this) {
				@Override
				protected void onClick() {
					showDonateDialog();
				}
			};
			donatePref.setTitle(R.string.donateTitle);
			donatePref.setSummary(R.string.donateDesc);
			donateCat.addPreference(donatePref);

			Preference activatorPref = new Preference(this) {
				@Override
				protected void onClick() {
					showActivatorDialog();
				}
			};
			activatorPref.setTitle(R.string.activateTitle);
			activatorPref.setSummary(R.string.activateDesc);
			donateCat.addPreference(activatorPref);
		}

		// ----------------------------------------

		// Misc settings
		PreferenceCategory aboutCat = new PreferenceCategory(this);
		aboutCat.setTitle(R.string.about);
		root.addPreference(aboutCat);

		// about
		Preference dlgPref = new Preference(this, null) {
			@Override
			protected void onClick() {
				showDialog(DIALOG_ABOUT);
			}
		};
		dlgPref.setTitle("About " + this.getText(R.string.app_name));
		aboutCat.addPreference(dlgPref);

		return root;
	}

	/**
	 * Builds the description, a space and the label of the stored value, choosing the mapping by
	 * the desc resource; sortingDesc with "1" gives the sorting description followed by the
	 * alphabetic label, and an unmatched value or other desc leaves just the description with a
	 * trailing space.
	 */
	private CharSequence getSummary(int desc, String actionType) {
		StringBuilder builder = new StringBuilder();
		builder.append(getString(desc));
		builder.append(" ");

		if (desc == R.string.sortingDesc) {
			if ("1".equals(actionType)) {
				builder.append(getString(R.string.sortingAlphabetic));
			} else if ("0".equals(actionType)) {
				builder.append(getString(R.string.sortingStarFirst));
			}
		}

		if (desc == R.string.grid_label_desc) {
			if ("0".equals(actionType)) {
				builder.append(getString(R.string.no_label));
			} else if ("1".equals(actionType)) {
				builder.append(getString(R.string.label_one));
			} else if ("2".equals(actionType)) {
				builder.append(getString(R.string.label_two));
			}
		}
		return builder.toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id falls through and returns null.
		Dialog dialog = null;
		if (id == DIALOG_ABOUT) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View about = inflater.inflate(R.layout.about, null, false);
			TextView versionText = (TextView) about.findViewById(R.id.versionText);

			// The version name is read from the installed package; if the lookup fails the error
			// is logged and the version text keeps its layout default.
			try {
				PackageInfo info = getPackageManager().getPackageInfo("com.draravel.shortcuts", 0);
				versionText.setText("Ver. " + info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("com.draravel.shortcuts", "package not found", e);
			}

			// The positive button opens a market search for this app, the negative one a market
			// search for the publisher's other apps.
			dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.aboutDesc).setView(about)
					.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("market://search?q=pname:com.draravel.shortcuts");
							intent.setData(uri);
							startActivity(intent);
						}
					}).setNegativeButton(R.string.more, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("http://market.android.com/search?q=pub:\"Sample Studio\"");
							intent.setData(uri);
							startActivity(intent);
						}
					}).create();

		} else if (id == DIALOG_PAYMENT_DOWNLOAD) {
			// Shown when the payment package is not installed; its positive button opens the
			// market listing for that package.
			dialog = new AlertDialog.Builder(this).setTitle(R.string.paymentRequired).setMessage(R.string.paymentDesc)
					.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.parse("market://search?q=pname:com.draravel.payment");
							intent.setData(uri);
							startActivity(intent);
						}
					}).setNegativeButton(R.string.cancel, null).create();
		}

		return dialog;
	}

	private void showDonateDialog() {
		if (checkPaymentPkg()) {

			Intent intent = new Intent();
			// Explicit component in the payment package, passed this app's package name under
			// PRODUCT_ID.
			intent.setClassName("com.draravel.payment", "com.draravel.payment.Payment");
			intent.putExtra("PRODUCT_ID", getPackageName());
			startActivityForResult(intent, REQUEST_PAYMENT);

		}

	}

	/**
	 * Returns true when the payment package is installed; otherwise it shows the download dialog
	 * as a side effect and returns false, so both callers just skip the launch.
	 */
	private boolean checkPaymentPkg() {
		try {
			getPackageManager().getPackageInfo("com.draravel.payment", 0);
		} catch (PackageManager.NameNotFoundException e) {
			showDialog(DIALOG_PAYMENT_DOWNLOAD);
			return false;
		}
		return true;
	}

	private void showActivatorDialog() {
		if (checkPaymentPkg()) {

			Intent intent = new Intent();
			intent.setClassName("com.draravel.payment", "com.draravel.payment.Activator");
			intent.putExtra("PRODUCT_ID", getPackageName());
			startActivityForResult(intent, REQUEST_ACTIVATOR);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != REQUEST_ACTIVATOR && requestCode != REQUEST_PAYMENT) {
			return;
		}

		switch (resultCode) {
		case Activity.RESULT_OK:
			// commit writes synchronously, so the flag is stored before the rebuild reads it
			// again.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("donate", true).commit();

			// rebuild preference screen
			setPreferenceScreen(createPreferenceHierarchy());
			break;

		case Activity.RESULT_CANCELED:
			Log.i("com.draravel.shortcuts", "payment/activator cancel");
			break;
		// Other result codes are ignored.
		default:
			break;
		}
	}
}
