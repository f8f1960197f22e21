/*
 * Presents a main menu in which each button opens a different screen, and shows the installed
 * version name. Every button gets its own instance of the inner listener class, which holds the
 * screen class to start and builds an explicit intent for it when clicked. The version lookup runs
 * once in onCreate, after the layout has been set.
 */
package com.draravel.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class Shortcuts extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        //选择程序 appButton
        View appShortcuts = findViewById(R.id.app_button);
        // Each listener instance is bound to exactly one target Activity class. Reusing the same
        // listener type with a different class is all a new menu entry needs.
        appShortcuts.setOnClickListener(new ShortcutsOnClickListener(AppShortcuts.class));
        
        //选择书签 bookmarkButton
        View bookmarkShortcuts = findViewById(R.id.bookmark_button);
        bookmarkShortcuts.setOnClickListener(new ShortcutsOnClickListener(BookmarkShortcuts.class));
        
        //选择电话本 contactButton
        View contactShortcuts = findViewById(R.id.contact_button);
        contactShortcuts.setOnClickListener(new ShortcutsOnClickListener(ContactShortcuts.class));
        
        //创建freeStyle模式 freeStyleButton
        View freestyleButton = findViewById(R.id.freestyle_button);
        freestyleButton.setOnClickListener(new ShortcutsOnClickListener(MixtureShortcuts.class));
        
        //创建交换设置 exchangeButton
        View exchangeButton = findViewById(R.id.exchange_button);
        exchangeButton.setOnClickListener(new ShortcutsOnClickListener(Exchange.class));
        
        //显示帮助 helpButton
        View helpButton = findViewById(R.id.help_button);
        helpButton.setOnClickListener(new ShortcutsOnClickListener(Help.class));
		
        //版本号 versionText
        TextView versionText = (TextView) findViewById(R.id.versionText);
		try {
			// The package name here is a fixed string, so the lookup only succeeds while it
			// matches the installed package.
			PackageInfo info = getPackageManager().getPackageInfo("com.draravel.shortcuts", 0);
			versionText.setText("Version: " + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("com.draravel.shortcuts", "package not found", e);
		}
    }
	
    
    /**
     * It is an inner class rather than a static one so that it can use Shortcuts.this as the
     * Context for the intent.
     */
    class ShortcutsOnClickListener implements View.OnClickListener {
    	
    	Class<?> activity;
    	
    	public ShortcutsOnClickListener(Class<?> activity){
    		this.activity = activity;
    	}
    	
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Builds an explicit intent by class, with no action or extras.
			intent.setClass(Shortcuts.this, activity);
			Shortcuts.this.startActivity(intent);
		}
    	
    }
}
